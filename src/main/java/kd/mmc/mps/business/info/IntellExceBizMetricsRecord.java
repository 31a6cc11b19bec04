/*
 * Accumulates elapsed milliseconds over one or more timed spans and reports the total, with a data
 * count, number and entity, as a string label map. Each span needs recordStartTime called before
 * calQueryTime, and each such pair adds its span to the running total.
 */
package kd.mmc.mps.business.info;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 智能异常处理业务指标记录
 */
public class IntellExceBizMetricsRecord {
    private  long queryTime  = 0;
    private  long startTime  = 0;
    private  String number;
    private String idcount;
    private String entity;

    public  void recordStartTime(){
        this.startTime = System.currentTimeMillis();
    }
    public  void calQueryTime(){
        // The result is added to, not assigned, so repeated start/stop pairs sum up. For example,
        // spans of 120 ms and 80 ms give a total of 200.
        this.queryTime += System.currentTimeMillis() - startTime;
    }
    public Map<String, String> getLabels(){
        Map<String, String> labels = new HashMap<>();
        // The cost label holds the accumulated total, not the last span.
        labels.put("cost", String.valueOf(this.getQueryTime()));
        // Any of the three labels below is null until its setter has been called.
        labels.put("dataCount", this.idcount);
        labels.put("number", this.number);
        labels.put("entity", this.entity);
        return labels;
    }
    public long getQueryTime() {
        return queryTime;
    }

    public void setIdcount(String idcount) {
        this.idcount = idcount;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
