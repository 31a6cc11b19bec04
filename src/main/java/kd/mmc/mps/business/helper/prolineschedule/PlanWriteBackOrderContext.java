/*
 * Gathers the schedule plans being written back and the orders they touch, holds that state across
 * the write-back, then saves the changed orders and logs the changes. Calls must run in order.
 * setPlanInfo fills the merge-key set, the merge-key-to-line map and the two plan maps.
 * setOrderInfo reads the order ids and merge keys from those maps to load orders and their line
 * priorities. Callers then put changed orders in the save set and results in the model list, and
 * saveChangeOrder saves and logs them once.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mps.common.model.PlanWriteBackOrderDetailModel;
import kd.mmc.mps.common.model.PlanWriteBackOrderModel;

/**
 * @Description 排产计划反写待排产订单上下文
 * 用于保存计划反写的上下文数据（计划、订单、订单优先级、待保存订单等），方便业务获取。
 */
public class PlanWriteBackOrderContext {
	private static final Log logger = LogFactory.getLog(PlanWriteBackOrderContext.class);
	/**
	 * The operation key set on this object appears only in the log lines written by
	 * logSingleChangeInfo.
	 */
	private String operationKey;
	/**
	 * ctxId is passed on to the order lookup in setOrderInfo, and paramId to the priority lookup.
	 */
	private long ctxId = 0L;
	private long paramId = 0L;
	/**
	 * 排产计划聚合键
	 */
	private Set<String> mergeKeySet = new HashSet<>(10);
	/**
	 * key：聚合键
	 * value：产线ID
	 */
	private Map<String, List<Long>> mergeKeyToLineIdMap = new HashMap<>(16);
	/**
	 * 存储来源订单ID不为0的计划
	 * key：订单ID
	 * value：
	 *  key：产线ID
	 *  value：计划
	 */
	private Map<Long, Map<Long, List<DynamicObject>>> autoPlanMap = new HashMap<>(16);
	/**
	 * 存储来源订单ID为0的计划
	 * key：聚合键
	 * value：
	 *  key：产线ID
	 *  value：计划
	 */
	private Map<String, Map<Long, List<DynamicObject>>> manualPlanMap = new HashMap<>(16);

	/**
	 * key：聚合键
	 * value：订单ID
	 */
	private Map<String, List<Long>> mergeKeyToOrderIdMap = new HashMap<>(16);
	/**
	 * Keyed by order id and filled only by setOrderInfo from the loaded orders.
	 */
	private Map<Long, DynamicObject> orderMap = new HashMap<>(16);
	/**
	 * 订单的产线优先级
	 * key：聚合键
	 * value：
	 *  key：订单ID
	 *  value：产线ID集合
	 */
	private Map<String, Map<Long, Set<Long>>> orderPriorityMap = new HashMap<>(16);
	/**
	 * Orders in this set are what saveChangeOrder saves in one call; there is no setter, so
	 * callers add through getSaveOrderList.
	 */
	private Set<DynamicObject> saveOrderList = new HashSet<>(10);
	/**
	 * Left null until getWriteBackModelList first creates it.
	 */
	private List<PlanWriteBackOrderModel> writeBackModelList;
	/**
	 * paramId comes before ctxId here, the reverse of the field order, so swapped arguments
	 * compile without error.
	 */
	public PlanWriteBackOrderContext(long paramId, long ctxId) {
		this.ctxId = ctxId;
		this.paramId = paramId;
	}

	/**
	 * 
	 * @param planDyns：需要反写的计划
	 */
	public void setPlanInfo(DynamicObject[] planDyns) {
		// Each plan adds its line id under its merge key and goes into exactly one of the two plan
		// maps, chosen by its source order id.
		for (DynamicObject dataEntity : planDyns) {
			String mergeKey = dataEntity.getString("mergekey");
			long lineId = PlanWriteBackOrderHelper.getDynamicObjectLongValue(dataEntity, "scheduleline");
			mergeKeySet.add(mergeKey);
			// Lines are appended per plan, so a line holding several plans of one merge key
			// appears several times in this list.
			List<Long> lineIdList = mergeKeyToLineIdMap.computeIfAbsent(dataEntity.getString("mergekey"), k -> new ArrayList<>(10));
			lineIdList.add(lineId);
			long orderId = dataEntity.getLong("sourceorderid");
			// A source order id of 0 means the plan has no order of its own, so it is grouped by
			// merge key rather than by order.
			if(orderId == 0) {
				// 无来源订单的计划
				// key：聚合键；value：产线
				Map<Long, List<DynamicObject>> lineToPlanMap = manualPlanMap.computeIfAbsent(mergeKey, k -> new HashMap<>(16));
				// key：产线；value：计划
				List<DynamicObject> planDynList = lineToPlanMap.computeIfAbsent(lineId, k -> new ArrayList<>(10));
				planDynList.add(dataEntity);
			} else {
				// 有来源订单的计划
				// key：订单ID；value：产线
				Map<Long, List<DynamicObject>> lineToPlanMap = autoPlanMap.computeIfAbsent(orderId, k -> new HashMap<>(16));
				// key：产线；value：计划
				List<DynamicObject> planDynList = lineToPlanMap.computeIfAbsent(lineId, k -> new ArrayList<>(10));
				planDynList.add(dataEntity);
			}
		}
	}

	/**
	 * 将排产计划所对应的订单取出，根据聚合键进行分组存放。便于后续查找
	 */
	public void setOrderInfo() {
		// Reads autoPlanMap keys and mergeKeySet, so setPlanInfo must run first or no orders are
		// loaded.
		List<DynamicObject> orderList = PlanWriteBackOrderHelper.getOrderByMergeKey(autoPlanMap.keySet(), mergeKeySet, ctxId);
		for (DynamicObject orderDyn : orderList) {
			String mergeKey = orderDyn.getString("mergekey");
			List<Long> orderIdList = mergeKeyToOrderIdMap.computeIfAbsent(mergeKey, k -> new ArrayList<>(10));
			long orderId = orderDyn.getLong("id");
			orderIdList.add(orderId);
			// If an order id comes back twice, orderMap keeps the last object but the id list
			// holds it twice.
			orderMap.put(orderId, orderDyn);
		}
		// 获取订单的产线优先级
		orderPriorityMap = PlanWriteBackOrderHelper.getOrderPriority(mergeKeyToOrderIdMap, mergeKeyToLineIdMap, paramId);
	}

	/**
	 * 统一保存需要修改的订单
	 */
	public void saveChangeOrder() {
		// With no changed orders, nothing is saved and nothing is logged; logging happens only
		// after the save call returns.
		if(getSaveOrderList().size() != 0) {
			SaveServiceHelper.save(getSaveOrderList().toArray(new DynamicObject[0]));
			logChangeInfo();
		}
	}

	/**
	 * 记录计划反写订单的具体信息
	 */
	private void logChangeInfo() {
		for (PlanWriteBackOrderModel writeBackOrderModel : getWriteBackModelList()) {
			logSingleChangeInfo(writeBackOrderModel);
		}
	}

	private void logSingleChangeInfo(PlanWriteBackOrderModel writeBackOrderModel) {
		// stripTrailingZeros then toPlainString prints 100.00 as "100" rather than "1E+2", and
		// 12.500 as "12.5".
		logger.info(String.format("排产计划反写待排产订单，操作编码：%1$s，产线id：%2$s，数量：%3$s",getOperationKey(),
				Long.toString(writeBackOrderModel.getScheduleLineId()),
				writeBackOrderModel.getScheduleQty().stripTrailingZeros().toPlainString()));
		for (PlanWriteBackOrderDetailModel detailModel : writeBackOrderModel.getPlanDetailList()) {
			// Plan details are logged only when the quantity actually changed.
			if(detailModel.getAfterQty().compareTo(detailModel.getBeforeQty()) == 0) {
				continue;
			}
			logger.info(String.format("计划变更详情，排产计划编码：%1$s，更改前数量：%2$s，更改后数量：%3$s",detailModel.getBillNo(),
					detailModel.getBeforeQty().stripTrailingZeros().toPlainString(),
					detailModel.getAfterQty().stripTrailingZeros().toPlainString()));
		}
		for (PlanWriteBackOrderDetailModel detailModel : writeBackOrderModel.getOrderDetailList()) {
			// Order details, like plan details, are logged only when the quantity changed.
			if(detailModel.getAfterQty().compareTo(detailModel.getBeforeQty()) == 0) {
				continue;
			}
			logger.info(String.format("计划变更详情，待排产订单编码：%1$s，更改前数量：%2$s，更改后数量：%3$s",detailModel.getBillNo(),
					detailModel.getBeforeQty().stripTrailingZeros().toPlainString(),
					detailModel.getAfterQty().stripTrailingZeros().toPlainString()));
		}
	}

	/**
	 * 打印具体有变更的数量
	 */
	public void logErrorChangeInfo(PlanWriteBackOrderModel writeBackOrderModel){
		// Writes the same log lines for one model without saving anything.
		logSingleChangeInfo(writeBackOrderModel);
	}

	public Set<String> getMergeKeySet() {
		return mergeKeySet;
	}

	public void setMergeKeySet(Set<String> mergeKeySet) {
		this.mergeKeySet = mergeKeySet;
	}

	public Map<String, List<Long>> getMergeKeyToLineIdMap() {
		return mergeKeyToLineIdMap;
	}

	public void setMergeKeyToLineIdMap(Map<String, List<Long>> mergeKeyToLineIdMap) {
		this.mergeKeyToLineIdMap = mergeKeyToLineIdMap;
	}

	public Map<Long, Map<Long, List<DynamicObject>>> getAutoPlanMap() {
		return autoPlanMap;
	}

	public void setAutoPlanMap(Map<Long, Map<Long, List<DynamicObject>>> autoPlanMap) {
		this.autoPlanMap = autoPlanMap;
	}

	public Map<String, Map<Long, List<DynamicObject>>> getManualPlanMap() {
		return manualPlanMap;
	}

	public void setManualPlanMap(Map<String, Map<Long, List<DynamicObject>>> manualPlanMap) {
		this.manualPlanMap = manualPlanMap;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public long getCtxId() {
		return ctxId;
	}

	public void setCtxId(long ctxId) {
		this.ctxId = ctxId;
	}

	public long getParamId() {
		return paramId;
	}

	public void setParamId(long paramId) {
		this.paramId = paramId;
	}

	public Map<String, List<Long>> getMergeKeyToOrderIdMap() {
		return mergeKeyToOrderIdMap;
	}

	public void setMergeKeyToOrderIdMap(Map<String, List<Long>> mergeKeyToOrderIdMap) {
		this.mergeKeyToOrderIdMap = mergeKeyToOrderIdMap;
	}

	public Map<Long, DynamicObject> getOrderMap() {
		return orderMap;
	}

	public void setOrderMap(Map<Long, DynamicObject> orderMap) {
		this.orderMap = orderMap;
	}

	public Map<String, Map<Long, Set<Long>>> getOrderPriorityMap() {
		return orderPriorityMap;
	}

	public void setOrderPriorityMap(Map<String, Map<Long, Set<Long>>> orderPriorityMap) {
		this.orderPriorityMap = orderPriorityMap;
	}

	public Set<DynamicObject> getSaveOrderList() {
		return saveOrderList;
	}

	public List<PlanWriteBackOrderModel> getWriteBackModelList() {
		// The list is created on first use; callers add models through the list this returns.
		if(writeBackModelList == null) {
			writeBackModelList = new ArrayList<>(10);
		}
		return writeBackModelList;
	}
}
