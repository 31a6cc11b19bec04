/*
 * Extension contract for the manual schedule workbench, which lets a form adjust schedule
 * quantities on the order rows of an "entryentity" grid. The hooks with defaults add nothing: no
 * extra fields, filters, dimension groups or field mappings. The abstract methods form the
 * per-edit flow. A caller validates the edit, reads the selected merge key, and finds the order
 * row for that key. From the row it reads the material and copies row values into a temporary plan
 * entry or detail model. It then turns the changed property into schedule info and writes the new
 * quantities back.
 */
package kd.mmc.mps.mservice.plan;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.orm.query.QFilter;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;

public interface ScheduleWorkbenchService {

    /**
     * 获取计划订单分录扩展字段
     *
     * @return
     */
    default List getOrderDetailExtFields() {
        // This empty list is shared and cannot be changed, so callers must copy it before adding
        // to it.
        return Collections.emptyList();
    }

    /**
     * 填充订单extField字段
     *
     * @param dataEntity 数据源
     */
    default void setDataEntity(DynamicObjectCollection dataEntity) {
    }

    /**
     * 查询条件
     *
     * @param view
     * @return
     */
    default List<QFilter> setOrderQfilter(IFormView view) {
        // An empty list means the order query gets no extra conditions.
        return Collections.emptyList();
    }


    /**
     * 添加处理按周维度索引
     *
     * @param key
     * @return
     */
    default List<EntryFieldGroupAp> addHandleWeekDimension(String key) {
        // Every group-returning default yields an empty list, so the grid layout is left as it is.
        return Collections.emptyList();
    }

    /**
     * 添加处理常规维度索引
     *
     * @return
     */
    default List<EntryFieldGroupAp> addHandleNormalDimension() {
        return Collections.emptyList();
    }

    /**
     * 添加非工作日展示索引
     *
     * @param key 排程维度
     * @return
     */
    default List<EntryFieldGroupAp> addNonWorkingDayGroups(String key) {
        return Collections.emptyList();
    }

    /**
     * 重新核算待排计划
     *
     * @param view
     * @param param
     */
    void updateScheduleQty(IFormView view, Map<String, String> param);

    /**
     * The shown implementation returns a message to display when the edit is rejected, and null
     * when the edit may go ahead.
     */
    String validatepropertyChanged(IFormView view, PropertyChangedArgs e);

    /**
     * 获取选中的合并主键
     *
     * @param view
     * @return
     */
    String getSelectMergeKey(IFormView view);

    /**
     * 获取订单行，需要从订单行取相应的值(因为需要更新，直接修改订单行，所以使用订单行数组取)
     *
     * @param view
     * @param mergeKey
     * @return
     */
    DynamicObject getOrderDyn(IFormView view, String mergeKey);

    /**
     * 从订单行业务字段取物料属性
     *
     * @param orderDyn
     * @return
     */
    DynamicObject getOrderMaterial(IFormView view, DynamicObject orderDyn);

    /**
     * 设置临时排程表的字段
     *
     * @param view
     * @param orderDyn
     * @param tempEntryDyn
     */
    void setTempPlanMatInfo(IFormView view, DynamicObject orderDyn, DynamicObject tempEntryDyn);

    /**
     * 设置排程详情模型的字段
     *
     * @param view
     * @param orderDyn
     * @param detailModel
     */
    void setDetailModelMatInfo(IFormView view, DynamicObject orderDyn, ManualScheduleDetailModel detailModel);

    /**
     * 获取排程详情模型转换后的值
     *
     * @param detailModel
     * @return
     */
    String getDetailModelShowValue(ManualScheduleDetailModel detailModel);

    /**
     * 从事件中获取排程数量以及客户值
     *
     * @param view
     * @param args
     * @return
     */
    Map<String, Object> getScheduleInfo(IFormView view, PropertyChangedArgs args);

    /**
     * 添加扩展字段，k：字段名，v：字段编码
     */
    default Map<String, String> putFields() {
        // The empty map is unmodifiable, and it adds no extension fields.
        return Collections.emptyMap();
    }

}
