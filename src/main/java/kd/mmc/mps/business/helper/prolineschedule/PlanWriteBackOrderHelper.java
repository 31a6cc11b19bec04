/*
 * Writes production-line schedule plan quantities back onto pending-schedule orders
 * (mps_unscheduledorders) and checks whether a plan's quantity may grow. Manual plans are grouped
 * by merge key and line, and auto plans by order and line, into write-back models held in a
 * PlanWriteBackOrderContext. getOrderPriority must fill the context's priority map before
 * getSortOrderIdByModel and scheduleQtySubtractWriteBack can find the orders of a manual model.
 * Decreases then move quantity from scheduled-unlocked back to unscheduled on the orders' entries,
 * filling the context's save list. saveNonSourceOrder creates new non-source orders when no
 * existing order absorbs a plan's quantity.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;
import kd.mmc.mps.common.enums.ManualOriginStatusEnum;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;
import kd.mmc.mps.common.model.PlanWriteBackOrderDetailModel;
import kd.mmc.mps.common.model.PlanWriteBackOrderModel;
import kd.mpscmm.msplan.business.helper.PriorityCalculationHelper;

public class PlanWriteBackOrderHelper {
	private static final Log logger = LogFactory.getLog(PlanWriteBackOrderHelper.class);
	/**
	 * Fields loaded by getOrderByMergeKey; entry fields such as unscheduledqty are listed without
	 * the entryentity prefix.
	 */
	private static String orderQueryField = "billno,mergekey, orderqty, datasource, unscheduledqty, assaginedqty, "
			+ "scheduledunlockqty, locknum, pushnum, appointline, calcline, schedustatus, productorg";
	/**
	 * Process-wide cache for the over-limit parameter, keyed by the parameter name and the org id
	 * and filled on the first call to getAllowScheduleQtyOverLimit for that org.
	 */
	private static Map<String, String> cacheMap = new ConcurrentHashMap<>(16);
	private static final String ALLOWSCHEDULEQTYOVERLIMIT = "allowscheduleqtyoverlimit";

	/**
	 * 判断排产计划超量下单
	 */
	public static String judgeOverOrderQty(ManualScheduleDetailModel detailModel, BigDecimal newScheduleQty,
			Long paramId) {
		// A null return means the change is allowed; plans without an id are never checked.
		if (detailModel.getPlanId() == null || detailModel.getPlanId() == 0L) {
			return null;
		}
		// Only the increase over the stored quantity is checked, so a decrease or no change
		// returns null at once.
		BigDecimal addQty = newScheduleQty.subtract(detailModel.getScheduleQty());
		if (addQty.compareTo(BigDecimal.ZERO) <= 0) {
			return null;
		}
		DynamicObject planDyn = QueryServiceHelper.queryOne("mps_schedulplan_s",
				"sourceorderid, billno, scheduleline", new QFilter[] { new QFilter("id", "=", detailModel.getPlanId()) });
		// Plans with no source order have no order quantity to exceed.
		if (planDyn == null || planDyn.getLong("sourceorderid") == 0L) {
			return null;
		}

		// Each row is one entry of the source order, with header fields such as orderqty and
		// productorg repeated on every row.
		DynamicObjectCollection orderColl = QueryServiceHelper.query("mps_unscheduledorders",
				"productorg, orderqty, entryentity.unscheduledqty unscheduledqty, "
						+ "entryentity.assaginedqty assaginedqty, entryentity.appointline appointline, entryentity.calcline calcline",
				new QFilter[] { new QFilter("id", "=", planDyn.getLong("sourceorderid")) });
		if (CollectionUtils.isEmpty(orderColl)) {
			return ResManager.loadKDString("排产计划：%s 对应的待排产订单未找到。", "PlanWriteBackOrderHelper_0", "mmc-mps-business",
					new Object[] { planDyn.getString("billno") });
		}
		// Stored scheduleqty of every plan from the same source order, keyed by plan id, used
		// below as the baseline for edits not yet saved.
		DynamicObjectCollection planColl = QueryServiceHelper.query("mps_schedulplan_s", "id, scheduleqty",
				new QFilter[] { new QFilter("sourceorderid", "=", planDyn.getLong("sourceorderid")) });
		Map<Long, BigDecimal> originQtyMap = planColl.stream()
				.collect(Collectors.toMap(x -> x.getLong("id"), x -> x.getBigDecimal("scheduleqty")));

		QFilter qFilter = new QFilter("paramid", "=", paramId);
		qFilter.and(new QFilter("entryentity.planid", "in", originQtyMap.keySet()));
		qFilter.and(new QFilter("entryentity.rowstatus", "=", ManualDetailStatusEnum.UPDATE.getValue()));
		DynamicObjectCollection tempColl = QueryServiceHelper.query("mps_scheduleplan_manual",
				"entryentity.planid planid,entryentity.scheduleqty scheduleqty,entryentity.scheduleline scheduleline",
				new QFilter[] { qFilter });
		Map<Long, BigDecimal> lineQtyMap = new HashMap<>(10);
		for (DynamicObject tempDyn : tempColl) {
			long planId = tempDyn.getLong("planid");
			BigDecimal otherAddQty = tempDyn.getBigDecimal("scheduleqty")
					.subtract(originQtyMap.getOrDefault(planId, BigDecimal.ZERO));
			long lineId = tempDyn.getLong("scheduleline");
			otherAddQty = otherAddQty.add(lineQtyMap.getOrDefault(lineId, BigDecimal.ZERO));
			lineQtyMap.put(lineId, otherAddQty);
		}

		// Remaining = order qty minus every lined entry's assigned qty, plus unscheduled qty on
		// this plan's line, plus any negative unscheduled qty left after pending edits. E.g.
		// orderqty 100; line A assigned 60, unscheduled 10; line B assigned 40, unscheduled 5 with
		// pending +8. For a plan on A: 100-60+10 = 50, then 50-40-3 = 7.
		BigDecimal remain = orderColl.get(0).getBigDecimal("orderqty");
		for (DynamicObject orderEntryDyn : orderColl) {
			// The appointed line takes precedence over the calculated line; entries with neither
			// are skipped, so their assigned qty is never subtracted.
			long lineId = orderEntryDyn.getLong("appointline");
			if (lineId == 0L) {
				lineId = orderEntryDyn.getLong("calcline");
			}
			if (lineId == 0L) {
				continue;
			}
			BigDecimal assaginedQty = orderEntryDyn.getBigDecimal("assaginedqty");
			BigDecimal unscheduledQty = orderEntryDyn.getBigDecimal("unscheduledqty");
			remain = remain.subtract(assaginedQty);
			// 减去检查的单据的排产数量
			BigDecimal remove = lineQtyMap.getOrDefault(lineId, BigDecimal.ZERO);
			unscheduledQty = unscheduledQty.subtract(remove);
			// A pending edit that exceeds the line's unscheduled qty consumes quantity from the
			// shared remainder.
			if (unscheduledQty.compareTo(BigDecimal.ZERO) < 0) {
				remain = remain.add(unscheduledQty);
			}
			if (lineId == planDyn.getLong("scheduleline")
					&& unscheduledQty.compareTo(BigDecimal.ZERO) > 0) {
				remain = remain.add(unscheduledQty);
			}
		}

		// With remaining 7, an increase of 5 passes and an increase of 8 continues to the
		// parameter check.
		if (remain.compareTo(addQty) >= 0) {
			return null;
		}
		Long orgId = orderColl.get(0).getLong("productorg");
		// The overflow message is returned only when the parameter is not "true"
		// (case-insensitive); otherwise the excess is accepted.
		if (!"true".equalsIgnoreCase(getAllowScheduleQtyOverLimit(orgId))) {
			return ResManager.loadKDString("排产计划：%1$s 对应的待排产订单可反写的数量不足"
							+ "，剩余可反写数量：%2$s，本次反写数量：%3$s。",
					"PlanWriteBackOrderHelper_1", "mmc-mps-business", new Object[] { planDyn.getString("billno"),
							remain.stripTrailingZeros().toPlainString(), addQty.stripTrailingZeros().toPlainString(), });
		}
		return null;
	}

	/**
	 * 排产计划数量扣减反写
	 *
	 * @param context
	 * @param writeBackModel
	 */
	public static void scheduleQtySubtractWriteBack(PlanWriteBackOrderContext context,
			PlanWriteBackOrderModel writeBackModel) {
		// Handles a decrease: scheduleQty is negative, so needWriteQty is the positive amount to
		// give back. The order list is reversed for negative quantities, so the lowest-priority
		// orders are drained first.
		List<Long> orderIds = getSortOrderIdByModel(context, writeBackModel);
		BigDecimal needWriteQty = writeBackModel.getScheduleQty().negate();
		for (Long orderId : orderIds) {
			BigDecimal beforeQty = needWriteQty;
			DynamicObject orderDyn = context.getOrderMap().get(orderId);
			if (orderDyn == null) {
				continue;
			}
			// Stops before the next order once everything has been written back; an order missing
			// from the context is skipped without affecting the amount.
			if (needWriteQty.compareTo(BigDecimal.ZERO) <= 0) {
				break;
			}
			DynamicObjectCollection entryColl = orderDyn.getDynamicObjectCollection("entryentity");
			for (DynamicObject entryDyn : entryColl) {
				// An entry matches if either its appointed or its calculated line equals the
				// model's line.
				long appointLineId = entryDyn.getLong("appointline.id");
				long calcLineId = entryDyn.getLong("calcline.id");
				if (appointLineId != writeBackModel.getScheduleLineId()
						&& calcLineId != writeBackModel.getScheduleLineId()) {
					continue;
				}
				BigDecimal scheduledUnLockQty = getDynamicBigDecimalValue(entryDyn, "scheduledunlockqty");
				BigDecimal writeBackQty = needWriteQty;
				// Takes at most the entry's scheduled-unlocked qty. E.g. need 15 with unlocked 10
				// leaves unlocked 0 and need 5; a next entry with unlocked 8 is left at 3 and need
				// becomes 0. Later matching entries then get a zero write-back.
				if (writeBackQty.compareTo(scheduledUnLockQty) > 0) {
					needWriteQty = needWriteQty.subtract(scheduledUnLockQty);
					writeBackQty = scheduledUnLockQty;
				} else {
					needWriteQty = BigDecimal.ZERO;
				}
				entryDyn.set("scheduledunlockqty", scheduledUnLockQty.subtract(writeBackQty));

				BigDecimal unScheduledQty = getDynamicBigDecimalValue(entryDyn, "unscheduledqty");
				BigDecimal newUnScheduledQty = unScheduledQty.add(writeBackQty);
				// The same amount is returned to unscheduled, floored at zero.
				entryDyn.set("unscheduledqty",
						newUnScheduledQty.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : newUnScheduledQty);
				// Every matching entry adds its order to the save list, so one order can appear
				// several times.
				context.getSaveOrderList().add(orderDyn);
			}
			// Records how much this order absorbed (need before minus need after), which can be
			// zero.
			writeBackModel.getOrderDetailList().add(new PlanWriteBackOrderDetailModel(
					orderDyn.getString("billno"), beforeQty.subtract(needWriteQty), BigDecimal.ZERO));
		}
		// Any amount no order could absorb is logged and reported through the context rather than
		// thrown.
		if (needWriteQty.compareTo(BigDecimal.ZERO) > 0) {
			logger.info("排产计划数量未全部反写完");
			context.logErrorChangeInfo(writeBackModel);
		}
	}

	/**
	 * 构建手工排产的反写数据
	 *
	 * @param context
	 */
	public static void addManualPlanWriteBackModel(PlanWriteBackOrderContext context) {
		// Manual plans are keyed merge key → line → plans; the model keeps orderId unset, so
		// orders are later resolved through the priority map.
		for (Entry<String, Map<Long, List<DynamicObject>>> manualPlanEntry : context.getManualPlanMap().entrySet()) {
			String mergeKey = manualPlanEntry.getKey();
			for (Entry<Long, List<DynamicObject>> manualLinePlanEntry : manualPlanEntry.getValue().entrySet()) {
				Long lineId = manualLinePlanEntry.getKey();
				PlanWriteBackOrderModel writeBackModel = new PlanWriteBackOrderModel();
				writeBackModel.setPlanDynList(manualLinePlanEntry.getValue());
				BigDecimal scheduleQty = BigDecimal.ZERO;
				for (DynamicObject planDyn : manualLinePlanEntry.getValue()) {
					BigDecimal qty = getDynamicBigDecimalValue(planDyn, "scheduleqty");
					scheduleQty = scheduleQty.add(qty);
					writeBackModel.getPlanDetailList()
							.add(new PlanWriteBackOrderDetailModel(planDyn.getString("billno"), qty, BigDecimal.ZERO));
				}
				// Groups whose plans sum to zero produce no model.
				if (scheduleQty.compareTo(BigDecimal.ZERO) == 0) {
					continue;
				}
				writeBackModel.setMergeKey(mergeKey);
				writeBackModel.setScheduleLineId(lineId);
				writeBackModel.setScheduleQty(scheduleQty);
				context.getWriteBackModelList().add(writeBackModel);
			}
		}
	}

	/**
	 * 构建自动排产的反写数据
	 *
	 * @param context
	 */
	public static void addAutoPlanWriteBackModel(PlanWriteBackOrderContext context) {
		// Auto plans are keyed source order id → line → plans, so each model targets exactly one
		// order.
		for (Entry<Long, Map<Long, List<DynamicObject>>> autoPlanEntry : context.getAutoPlanMap().entrySet()) {
			Long orderId = autoPlanEntry.getKey();
			for (Entry<Long, List<DynamicObject>> autoLinePlanEntry : autoPlanEntry.getValue().entrySet()) {
				Long lineId = autoLinePlanEntry.getKey();
				PlanWriteBackOrderModel writeBackModel = new PlanWriteBackOrderModel();
				writeBackModel.setPlanDynList(autoLinePlanEntry.getValue());
				BigDecimal scheduleQty = BigDecimal.ZERO;
				for (DynamicObject planDyn : autoLinePlanEntry.getValue()) {
					BigDecimal qty = getDynamicBigDecimalValue(planDyn, "scheduleqty");
					scheduleQty = scheduleQty.add(qty);
					writeBackModel.getPlanDetailList()
							.add(new PlanWriteBackOrderDetailModel(planDyn.getString("billno"), qty, BigDecimal.ZERO));
				}
				// A missing order fails the whole run, even when the group's total is zero,
				// because this check comes before the zero skip.
				if (!context.getOrderMap().containsKey(orderId)) {
					throw new KDBizException(
							ResManager.loadKDString("排产计划：%s 未找到对应的待排产订单。", "PlanWriteBackOrderHelper_2", "mmc-mps-business",
									new Object[] { String.join(",", writeBackModel.getPlanNoList()) }));
				}
				if (scheduleQty.compareTo(BigDecimal.ZERO) == 0) {
					continue;
				}
				writeBackModel.setOrderId(orderId);
				writeBackModel.setScheduleLineId(lineId);
				writeBackModel.setScheduleQty(scheduleQty);
				context.getWriteBackModelList().add(writeBackModel);
			}
		}
	}

	/**
	 * An orderId of 0 marks a manual model: its orders are the ranked ids for its merge key and
	 * line, or an empty list if none were ranked. An auto model yields just its own order.
	 * Negative quantities reverse the order so decreases start from the lowest priority.
	 */
	public static List<Long> getSortOrderIdByModel(PlanWriteBackOrderContext context,
			PlanWriteBackOrderModel writeBackModel) {
		List<Long> orderIds = new ArrayList<>(10);
		if (writeBackModel.getOrderId() == 0L) {
			orderIds.addAll(context.getOrderPriorityMap().getOrDefault(writeBackModel.getMergeKey(), new HashMap<>(1))
					.getOrDefault(writeBackModel.getScheduleLineId(), new HashSet<>(1)));
		} else {
			orderIds.add(writeBackModel.getOrderId());
		}
		if (writeBackModel.getScheduleQty().compareTo(BigDecimal.ZERO) < 0) {
			Collections.reverse(orderIds);
		}
		return orderIds;
	}

	/**
	 * 保存非源头的待排产订单
	 *
	 * @param writeBackModelList
	 * @param planQtyMap
	 */
	public static void saveNonSourceOrder(List<PlanWriteBackOrderModel> writeBackModelList,
			Map<Long, BigDecimal> planQtyMap) {
		// Builds one new order per model from the model's first plan and saves all of them in a
		// single batch call.
		List<DynamicObject> saveData = new ArrayList<>(writeBackModelList.size());
		for (PlanWriteBackOrderModel writeBackModel : writeBackModelList) {
			DynamicObject planDyn = writeBackModel.getPlanDynList().get(0);
			DynamicObject unScheduledOrder = new DynamicObject(
					EntityMetadataCache.getDataEntityType("mps_unscheduledorders"));
			// Copies each merge dimension from the plan field mapped to it; dimensions with no
			// mapped plan field stay unset.
			for (String field : ManualScheduleHelper.getMergeDimension()) {
				String planField = ManualScheduleHelper.getPlanFieldByOrder(field);
				if (StringUtils.isBlank(planField)) {
					continue;
				}
				Object value = planDyn.get(planField);
				unScheduledOrder.set(field, value);
			}
			unScheduledOrder.set("mergekey", planDyn.getString("mergekey"));
			unScheduledOrder.set("billstatus", "A");
			unScheduledOrder.set("demandorg", planDyn.get("demandorg"));
			unScheduledOrder.set("baseunit", planDyn.get("baseunit"));

			// The bill number comes from the coding rule using productorg, so productorg must
			// already have been copied by the merge-dimension loop above.
			unScheduledOrder.set("billno", CodeRuleServiceHelper.getNumber("mps_unscheduledorders", unScheduledOrder,
					Long.toString(getDynamicObjectLongValue(unScheduledOrder, "productorg"))));
			Long id = planDyn.getLong("id");

			// The quantity comes from planQtyMap by the first plan's id and defaults to zero. It
			// becomes the order qty and the single entry's assigned and scheduled-unlocked qty,
			// all on the plan's schedule line.
			BigDecimal reverseQty = planQtyMap.getOrDefault(id, BigDecimal.ZERO);
			writeBackModel.getOrderDetailList().add(new PlanWriteBackOrderDetailModel(
					unScheduledOrder.getString("billno"), reverseQty, BigDecimal.ZERO));
			// 排产数量、反写数量
			DynamicObjectCollection entryColl = unScheduledOrder.getDynamicObjectCollection("entryentity");
			DynamicObject entryDyn = entryColl.addNew();
			entryDyn.set("appointline", getDynamicObjectLongValue(planDyn, "scheduleline"));
			entryDyn.set("assaginedqty", reverseQty);
			unScheduledOrder.set("orderqty", reverseQty);
			unScheduledOrder.set("schedustatus", "A");
			unScheduledOrder.set("creator", RequestContext.get().getCurrUserId());
			unScheduledOrder.set("datasource", ManualOriginStatusEnum.NONSOURCE.getValue());
			entryDyn.set("scheduledunlockqty", reverseQty);
			saveData.add(unScheduledOrder);
		}
		SaveServiceHelper.save(saveData.toArray(new DynamicObject[0]));
	}

	/**
	 * 根据条件取待排产订单
	 *
	 * @param mergeKeySet
	 * @param ctxId
	 * @return
	 */
	public static List<DynamicObject> getOrderByMergeKey(Set<Long> orderIdSet, Set<String> mergeKeySet, long ctxId) {
		// Selects orders in status A, B or C that are either in orderIdSet, or have a listed merge
		// key and belong to ctxId or are non-source orders. Results are loaded oldest first by
		// createtime.
		List<DynamicObject> orderList = new ArrayList<>(10);
		QFilter mergeQFilter = new QFilter("mergekey", "in", mergeKeySet);
		QFilter typeQFilter = new QFilter("ctxid", "=", ctxId)
				.or("datasource", "=", ManualOriginStatusEnum.NONSOURCE.getValue());
		QFilter idQFilter = new QFilter("id", "in", orderIdSet);
		QFilter statusQFilter = new QFilter("schedustatus", "in", Arrays.asList("A", "B", "C"));
		QFilter allQFilter = statusQFilter.and(idQFilter.or(mergeQFilter.and(typeQFilter)));
		DynamicObject[] orderDyns = BusinessDataServiceHelper.load("mps_unscheduledorders", orderQueryField,
				new QFilter[] { allQFilter }, "createtime");
		if (orderDyns.length == 0) {
			return orderList;
		}
		return Arrays.stream(orderDyns).collect(Collectors.toList());
	}

	/**
	 * 获取排序的优先级
	 *
	 * @param mergeKeyToOrderIdMap
	 * @param mergeKeyToLineIdMap
	 * @param paramId
	 * @return
	 */
	public static Map<String, Map<Long, Set<Long>>> getOrderPriority(Map<String, List<Long>> mergeKeyToOrderIdMap,
			Map<String, List<Long>> mergeKeyToLineIdMap, long paramId) {
		// Returns merge key → line → order ids in priority order; an empty input gives an empty
		// map.
		Map<String, Map<Long, Set<Long>>> orderPriorityMap = new HashMap<>(mergeKeyToOrderIdMap.size());
		if (mergeKeyToOrderIdMap.size() == 0) {
			return orderPriorityMap;
		}

		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("mps_unscheduledorders");
		Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
		List<String> orderFieldList = new ArrayList<>(10);
		// Builds a select list of every header field and every entry field (prefixed with the
		// entry key), so any field a priority model sorts on is present in the data set.
		for (Entry<String, EntityType> entityTypeEntry : allEntities.entrySet()) {
			String key = entityTypeEntry.getKey();
			EntityType entryEntityType = entityTypeEntry.getValue();
			Map<String, IDataEntityProperty> entryfields = entryEntityType.getFields();
			for (IDataEntityProperty value : entryfields.values()) {
				String name = StringUtils.equals(key, "mps_unscheduledorders") ? value.getName()
						: key + "." + value.getName();
				orderFieldList.add(name);
			}
		}
		orderFieldList.add("id");

		List<Long> allOrderIdList = new ArrayList<>(10);
		mergeKeyToOrderIdMap.values().forEach(allOrderIdList::addAll);
		QFilter qFilter = new QFilter("id", "in", allOrderIdList);
		// Non-source orders are excluded from sorting; they reach the result only through the
		// append at the end of the loop.
		qFilter.and("datasource", "!=", ManualOriginStatusEnum.NONSOURCE.getValue());
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(PlanWriteBackOrderHelper.class.getName(),
				"mps_unscheduledorders", String.join(",", orderFieldList), new QFilter[] { qFilter }, null, -1);) {
			// The session's compute parameter supplies the production org used for line rules and
			// the default priority model.
			DynamicObject computeDyn = SchedulePlanHelper.queryComputeParam(paramId,
					"produceorg, proplansch.requirepriomodel requirepriomodel");
			long priorityId = computeDyn.getLong("requirepriomodel");
			Map<Long, Long> linePriorityModelMap = new HashMap<>(16);
			for (Entry<String, List<Long>> mergeKeyToOrderIdEntry : mergeKeyToOrderIdMap.entrySet()) {
				String mergeKey = mergeKeyToOrderIdEntry.getKey();
				Map<Long, Set<Long>> lineToOrderIdMap = orderPriorityMap.computeIfAbsent(mergeKey,
						k -> new HashMap<>(16));
				List<Long> orderIdList = mergeKeyToOrderIdEntry.getValue();
				if (CollectionUtils.isEmpty(orderIdList)) {
					continue;
				}
				Map<String, Object> paramMap = new HashMap<>(2);
				paramMap.put("idlist", orderIdList);
				// Each step sorts a copy, because reading a DataSet consumes it and the base set
				// is reused for every merge key and line.
				DataSet orderDataSet = dataSet.copy().filter("id in idlist", paramMap);
				List<Long> lineIdList = mergeKeyToLineIdMap.getOrDefault(mergeKey, new ArrayList<>());
				for (Long lineId : lineIdList) {
					Set<Long> sortOrderIdList = lineToOrderIdMap.computeIfAbsent(lineId, k -> new LinkedHashSet<>(10));
					if (!linePriorityModelMap.containsKey(lineId)) {
						// A line's own rule in mps_prolineruledef takes precedence; a result of 0
						// falls back to the parameter's model. The choice is cached per line
						// across merge keys.
						long linePriorityId = getPriorityModel(lineId, computeDyn.getLong("produceorg"));

						linePriorityId = linePriorityId == 0L ? priorityId : linePriorityId;
						linePriorityModelMap.put(lineId, linePriorityId);
					}
					Long linePriorityId = linePriorityModelMap.get(lineId);
					DataSet sortDataSet = PriorityCalculationHelper.sortByDataSet(linePriorityId, orderDataSet.copy());
					while (sortDataSet.hasNext()) {
						sortOrderIdList.add(sortDataSet.next().getLong("id"));
					}
					// Appending every input id puts orders the sort did not return at the end in
					// their given order; the LinkedHashSet keeps ranked ids where the sort placed
					// them.
					sortOrderIdList.addAll(orderIdList);
				}
			}
		}
		return orderPriorityMap;
	}

	/**
	 * Reads a reference field's id from the loaded object, or from the "<field>_id" property (e.g.
	 * productorg_id) when the object is absent or its id is 0.
	 */
	public static long getDynamicObjectLongValue(DynamicObject dynamicObject, String field) {
		Object value = dynamicObject.get(field);
		long longValue = 0L;
		if (value instanceof DynamicObject) {
			longValue = ((DynamicObject) value).getLong("id");
		}
		if (longValue == 0L) {
			longValue = dynamicObject.getLong(field.concat("_id"));
		}
		return longValue;
	}

	/**
	 * A null object or null value both read as zero, so callers can do arithmetic without null
	 * checks.
	 */
	public static BigDecimal getDynamicBigDecimalValue(DynamicObject dynamicObject, String field) {
		if (dynamicObject == null) {
			return BigDecimal.ZERO;
		}
		BigDecimal bigDecimal = dynamicObject.getBigDecimal(field);
		return bigDecimal == null ? BigDecimal.ZERO : bigDecimal;
	}

	private static long getPriorityModel(long productLineId, long orgId) {
		QFilter orgFilter = new QFilter("createorg", "=", orgId);
		QFilter productFilter = new QFilter("prolinenum", "=", productLineId);
		DynamicObject defDyn = QueryServiceHelper.queryOne("mps_prolineruledef", "demandlevel",
				new QFilter[] { orgFilter, productFilter });
		// 0 means no line rule exists, which getOrderPriority treats as "use the default model".
		return defDyn == null ? 0L : defDyn.getLong("demandlevel");
	}

	/**
	 * Returns the parameter as a string, defaulting to "false" when it is not set. The loaded
	 * value is cached, so each org's parameter is read only on its first call.
	 */
	public static String getAllowScheduleQtyOverLimit(final Long orgId) {
		String allowScheduleQtyOverLimit = cacheMap.get(ALLOWSCHEDULEQTYOVERLIMIT + orgId);
		if (allowScheduleQtyOverLimit ==null) {
			String allowOverLimit = "false";
			AppParam appParam = new AppParam("2XSPP0ASE8UG", orgId);
			Map<String, Object> appParamMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
			if (appParamMap.get(ALLOWSCHEDULEQTYOVERLIMIT) != null) {
				allowOverLimit = appParamMap.get(ALLOWSCHEDULEQTYOVERLIMIT).toString();
			}
			cacheMap.put(ALLOWSCHEDULEQTYOVERLIMIT + orgId, allowOverLimit);
			return allowOverLimit;
		}
		return allowScheduleQtyOverLimit;
	}
}
