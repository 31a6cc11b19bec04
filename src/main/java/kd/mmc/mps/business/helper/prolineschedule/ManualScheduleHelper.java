/*
 * Supplies the shared metadata lookups and small utilities behind manual production-line
 * scheduling. The merge dimensions from getMergeDimension drive both getMergeDimensionMap and
 * updateMergeKeyByFilter, which recomputes stored merge keys through MergeKeyHelper and writes
 * them back in one batch update. The static maps are filled once at class load and only read
 * afterwards; orderToPlanFieldMap converts an order field name into the matching plan field name
 * for MergeKeyHelper. Other methods build scheduling date windows, read field metadata for the
 * manual scheduling entity, build filters and bill numbers for the current workspace parameter,
 * split lists into chunks and filter plans by data source.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.mmc.mps.common.consts.MpsPlanErrors;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;
import kd.mmc.mps.common.enums.SchedulePlanDataSourceEnum;
import kd.mmc.mps.common.model.ManualDateModel;

/**
 * 手动排产helper
 */
public class ManualScheduleHelper {
	private static final Log logger = LogFactory.getLog(ManualScheduleHelper.class);

	/**
	 * Maps each unscheduled-order field to the schedule-plan field holding the same value; every
	 * key maps to itself except sourceunit, which maps to unit.
	 */
	private static Map<String, String> orderToPlanFieldMap = new HashMap<>(16);

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is at index 0 and Saturday (7) at
	 * index 6.
	 */
	private static String[] weekDayNames;

	private static String UNSCHEDULEDORDERS = "mps_unscheduledorders";

	static {

		// 维度字段映射关系
		orderToPlanFieldMap.put("productorg", "productorg");
		orderToPlanFieldMap.put("demandorg", "demandorg");
		orderToPlanFieldMap.put("sourcebilltype", "sourcebilltype");
		orderToPlanFieldMap.put("sourcebillno", "sourcebillno");
		orderToPlanFieldMap.put("sourcebillid", "sourcebillid");
		orderToPlanFieldMap.put("sourceseq", "sourceseq");
		orderToPlanFieldMap.put("sourcebillentryid", "sourcebillentryid");
		orderToPlanFieldMap.put("materiel", "materiel");
		orderToPlanFieldMap.put("auxiliary", "auxiliary");
		orderToPlanFieldMap.put("configure", "configure");
		orderToPlanFieldMap.put("tracknumber", "tracknumber");
		orderToPlanFieldMap.put("orderqty", "orderqty");
		orderToPlanFieldMap.put("sourceunit", "unit");
		orderToPlanFieldMap.put("baseunit", "baseunit");
		orderToPlanFieldMap.put("demanddate", "demanddate");

		// 星期名称，下标对应 Calendar.DAY_OF_WEEK - 1
		String sunday = ResManager.loadKDString("周日", "ManualScheduleHelper_0", "mmc-mps-business");
		String monday = ResManager.loadKDString("周一", "ManualScheduleHelper_1", "mmc-mps-business");
		String tuesday = ResManager.loadKDString("周二", "ManualScheduleHelper_2", "mmc-mps-business");
		String wednesday = ResManager.loadKDString("周三", "ManualScheduleHelper_3", "mmc-mps-business");
		String thursday = ResManager.loadKDString("周四", "ManualScheduleHelper_4", "mmc-mps-business");
		String friday = ResManager.loadKDString("周五", "ManualScheduleHelper_5", "mmc-mps-business");
		String saturday = ResManager.loadKDString("周六", "ManualScheduleHelper_6", "mmc-mps-business");
		weekDayNames = new String[] {sunday, monday, tuesday, wednesday, thursday, friday, saturday};
	}

	private static String planQueryField =
			"orderqty, datasource, unscheduledqty, assaginedqty, scheduledunlockqty, locknum, pushnum, "
					+ "appointline, calcline";

	/**
	 * 需要合并的维度，必须与数据库中的字段对应
	 * @return 合并维度列表
	 */
	public static List<String> getMergeDimension() {
		// A new mutable list is built on every call, so callers may change it without affecting
		// later calls.
		List<String> mergeList = new ArrayList<>(10);
		// 生产组织
		mergeList.add("productorg");
		// 来源单据类型
		mergeList.add("sourcebilltype");
		// 物料
		mergeList.add("materiel");
		// 来源单据计量单位
		mergeList.add("sourceunit");
		// 跟踪号不需要合并
		return mergeList;
	}

	/**
	 * 获取维度字段对象，字段名称：字段属性 的Map
	 * @return 维度字段map
	 */
	public static Map<String, IDataEntityProperty> getMergeDimensionMap() {
		Map<String, IDataEntityProperty> mergeDimensionMap = new HashMap<>(16);
		List<String> mergeDimension = getMergeDimension();
		// Values are read from the entryentity properties of the unscheduled-orders entity; a
		// dimension absent there is mapped to null.
		Map<String, IDataEntityProperty> entityFieldPropMap = getEntityFieldPropMap(UNSCHEDULEDORDERS, "entryentity");
		for (String fieldKey : mergeDimension) {
			mergeDimensionMap.put(fieldKey, entityFieldPropMap.get(fieldKey));
		}
		return mergeDimensionMap;
	}

	/**
	 * 获取实体字段属性Map，包含主表字段及指定分录的字段；
	 * @param docEntityKey
	 *            单据字段
	 * @param entryName
	 *            当前界面分录
	 * @return 实体字段属性Map
	 */
	public static Map<String, IDataEntityProperty> getEntityFieldPropMap(final String docEntityKey,
			final String entryName) {
		// Header and entry fields with these names are never added to the result.
		List<String> excludedFields = new ArrayList<>();
		Map<String, IDataEntityProperty> propertyMap = new HashMap<>(16);
		excludedFields.add("id");
		excludedFields.add("seq");

		MainEntityType mainType = EntityMetadataCache.getDataEntityType(docEntityKey);
		DataEntityPropertyCollection properties = mainType.getProperties();
		for (IDataEntityProperty property : properties) {
			String name = property.getName();
			// Entry properties are never added themselves; only the fields of the entry named
			// entryName are added, and every other entry is skipped by the continue.
			if (property instanceof EntryProp) {
				if (StringUtils.isNotBlank(entryName) && entryName.equals(name)) {
					DataEntityPropertyCollection entryProperties =
							((EntryProp)property)._collectionItemPropertyType.getProperties();
					for (IDataEntityProperty entryProperty : entryProperties) {
						String fieldName = entryProperty.getName();
						if (!excludedFields.contains(fieldName)) {
							// Header and entry fields share one map, so on a name clash whichever
							// comes later in property order replaces the earlier one.
							propertyMap.put(fieldName, entryProperty);
						}
					}
				}
				continue;
			}
			if (!excludedFields.contains(name)) {
				propertyMap.put(name, property);
			}
		}
		return propertyMap;
	}

	/**
	 * 获取实体分录字段key集合
	 *
	 * @param docEntityKey docEntityKey
	 * @param entryName    分录名称
	 * @return 字段key列表
	 */
	public static List<String> getEntryFieldKeyList(final String docEntityKey, final String entryName) {
		// Unlike getEntityFieldPropMap, billno is also excluded here.
		List<String> excludedFields = new ArrayList<>();
		excludedFields.add("id");
		excludedFields.add("billno");
		excludedFields.add("seq");
		List<String> resultList = new ArrayList<>(16);

		MainEntityType mainType = EntityMetadataCache.getDataEntityType(docEntityKey);
		DataEntityPropertyCollection properties = mainType.getProperties();
		for (IDataEntityProperty property : properties) {
			if (property instanceof EntryProp) {
				// Only entry fields are collected; if entryName is blank or no entry matches it,
				// the result is an empty list.
				if (StringUtils.isNotBlank(entryName) && entryName.equals(property.getName())) {
					DataEntityPropertyCollection entryProperties =
							((EntryProp)property)._collectionItemPropertyType.getProperties();
					for (IDataEntityProperty entryProperty : entryProperties) {
						String fieldName = entryProperty.getName();
						if (!excludedFields.contains(fieldName)) {
							resultList.add(fieldName);
						}
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * 格式化日期
	 *
	 * @param date 日期
	 * @param format 日期格式
	 * @return 指定格式的日期字符串
	 */
	public static String formatDate(Date date, String format) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// cannot be shared safely between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 格式化日期
	 *
	 * @param date 日期
	 * @return yy/M/d格式日期字符串
	 */
	public static String formatDate(Date date) {
		// Produces a two-digit year with unpadded month and day, for example 2024-03-05 becomes
		// 24/3/5.
		return formatDate(date, "yy/M/d");
	}

	/**
	 * 按指定格式解析日期字符串，解析失败时返回当前日期
	 *
	 * @param dateStr 日期字符串
	 * @param format 日期格式
	 * @return 日期
	 */
	public static Date parseDate(String dateStr, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(dateStr);
		} catch (ParseException e) {
			// A parse failure never reaches the caller; the date string is logged and the current
			// time is returned in its place.
			logger.error("解析日期异常", dateStr);
			return new Date();
		}
	}

	/**
	 * 解析日期字符串，yy/M/d格式
	 *
	 * @param dateStr yy/M/d格式日期字符串
	 * @return 日期
	 */
	public static Date parseDate(String dateStr) {
		return parseDate(dateStr, "yy/M/d");
	}

	/**
	 * 取订单字段映射的排产字段
	 *
	 * @param orderField 单据字段
	 * @return 排产字段
	 */
	public static String getPlanFieldByOrder(String orderField) {
		return orderToPlanFieldMap.get(orderField);
	}

	/**
	 * 更新合并键，只有排产计划和未排产订单用
	 *
	 * @param filter
	 *            filter
	 * @param entityName
	 *            实体
	 */
	public static void updateMergeKeyByFilter(QFilter filter, String entityName) {
		List<String> mergeDimension = getMergeDimension();
		updateMergeKeyByFilter(filter, entityName, mergeDimension);
	}

	/**
	 * 更新合并键，只有排产计划和未排产订单用
	 *
	 * @param filter
	 *            filter
	 * @param entityName
	 *            实体
	 */
	public static void updateMergeKeyByFilter(QFilter filter, String entityName, List<String> mergeDimensionList) {
		String tableName = "";
		// Only these two entities have a known table; for any other entity the method returns
		// without querying or updating anything.
		if (StringUtils.equals(entityName, UNSCHEDULEDORDERS)) {
			tableName = "t_mps_unscheduledorders";
		} else if (StringUtils.equals(entityName, "mps_schedulplan_s")) {
			tableName = "t_mps_scheduleplans1";
		} else {
			return;
		}
		// mergeDimensionList must be mutable: id is added only to build the query column list and
		// is removed again before the key is computed, so the key never depends on the row id.
		mergeDimensionList.add("id");
		String queryField = String.join(",", mergeDimensionList);
		mergeDimensionList.remove("id");
		List<Object[]> updateParams = new ArrayList<>(16);
		try (DataSet dataSet =
				QueryServiceHelper.queryDataSet("updateMergeKeyByFilter", entityName, queryField, new QFilter[] {filter},
						null, -1)) {
			while (dataSet.hasNext()) {
				Row next = dataSet.next();
				// Each row's key comes from its dimension columns only, matching the keys
				// MergeKeyHelper computes elsewhere for the same dimensions.
				String mergeKey = MergeKeyHelper.calKeyStr(next, mergeDimensionList);
				updateParams.add(new Object[] {mergeKey, next.get("id")});
			}
		}
		if (CollectionUtils.isNotEmpty(updateParams)) {
			// All rows are updated in one batch on the scm route; each parameter pair is the new
			// merge key followed by the row id.
			DB.executeBatch(DBRoute.of("scm"), "update  " + tableName + " set fmergekey = ? where fid = ?", updateParams);
		}
	}

	/**
	 * 获取分录字段名与数据库字段名的映射
	 * 
	 * @param type
	 *            为haveentry时字段名带分录前缀
	 * @return 不含有子分录的字段
	 */
	public static Map<String, String> getFieldToTableMap(String type) {
		MainEntityType mpsScheduleplanManual = EntityMetadataCache.getDataEntityType("mps_scheduleplan_manual");
		Map<String, EntityType> allEntities = mpsScheduleplanManual.getAllEntities();
		EntityType entryEntityType = allEntities.get("entryentity");
		Map<String, IDataEntityProperty> entryfields = entryEntityType.getFields();

		Map<String, String> fieldToTableMap = new HashMap<>(entryfields.size());
		for (IDataEntityProperty value : entryfields.values()) {
			// rowstatus is skipped, so it never appears in the mapping.
			if (StringUtils.equals(value.getName(), "rowstatus")) {
				continue;
			}
			// With type "haveentry" the key is prefixed, for example qty becomes entryentity.qty;
			// any other value, including null, keeps the bare field name.
			String name = StringUtils.equals(type, "haveentry") ? "entryentity." + value.getName() : value.getName();
			String alias = value.getAlias();
			fieldToTableMap.put(name, alias);
		}

		return fieldToTableMap;
	}

	/**
	 * 获取排产字段名称
	 * 
	 * @return 不含有子分录的字段
	 */
	public static List<String> getSchedulePlanField() {
		MainEntityType mpsScheduleplanManual = EntityMetadataCache.getDataEntityType("mps_scheduleplan_manual");
		Map<String, EntityType> allEntities = mpsScheduleplanManual.getAllEntities();
		EntityType entryEntityType = allEntities.get("entryentity");
		Map<String, IDataEntityProperty> entryfields = entryEntityType.getFields();

		List<String> fieldList = new ArrayList<>(16);
		for (IDataEntityProperty value : entryfields.values()) {
			if (StringUtils.equals(value.getName(), "rowstatus")) {
				continue;
			}
			// Basedata fields are listed with an _id suffix so that queries return the referenced
			// id instead of the object.
			if (value instanceof BasedataProp) {
				fieldList.add(value.getName() + "_id");
			} else {
				fieldList.add(value.getName());
			}
		}
		// 单据id
		fieldList.remove("planid");
		// 排序
		fieldList = fieldList.stream().sorted().collect(Collectors.toList());

		// id 主键
		fieldList.add("id");
		fieldList.add("billno");
		return fieldList;
	}

	/**
	 * 获取手动排产中有过修改的临时数据的过滤条件
	 * 
	 * @return 过滤条件
	 */
	public static QFilter getTempDataFilter(IFormView view) {
		// Selects only rows marked as inserted, updated or deleted, limited to the current
		// workspace's parameter.
		QFilter qFilter = new QFilter("entryentity.rowstatus", "in", Arrays.asList(ManualDetailStatusEnum.INSERT.getValue(),
				ManualDetailStatusEnum.UPDATE.getValue(),ManualDetailStatusEnum.DELETE.getValue()));
		long paramId = SchedulePlanHelper.getWordSpaceParamId(view);
		qFilter.and(new QFilter("paramid", "=", paramId));
		return qFilter;
	}

	/**
	 * 生成批次编码
	 * 
	 * @param count
	 *            生成个数
	 * @return 批次号
	 */
	public static String[] getBillNos(String orgId, int count) {

		// An empty new plan object is passed only as the code rule's context for generating count
		// batch numbers.
		DynamicObject schedulePlan =
				BusinessDataServiceHelper.newDynamicObject("mps_schedulplan_s");
		return CodeRuleServiceHelper.getBatchNumber("mps_schedulplan_s", schedulePlan, orgId,
				count);
	}

	/**
	 * 获取当前参数生产组织
	 * @param view
	 * @return 生产组织
	 */
	public static String getOrgId(IFormView view) {
		long paramId = SchedulePlanHelper.getWordSpaceParamId(view);
		DynamicObject paramDyn = SchedulePlanHelper.queryComputeParam(paramId, "produceorg");
		return paramDyn.getString("produceorg");
	}

	/**
	 * 获取参数对应的临时排产表的ID
	 * 
	 * @return long
	 */
	public static long getTempDataId(long paramId) {
		// 查询临时排产表
		List<Object> manualIdList = QueryServiceHelper.queryPrimaryKeys("mps_scheduleplan_manual",
				new QFilter[] {new QFilter("paramid", "=", paramId)}, null, 1);
		// The query is capped at one key, and 0 is returned when the parameter has no temporary
		// scheduling record.
		return CollectionUtils.isNotEmpty(manualIdList) ? (Long)manualIdList.get(0) : 0L;
	}

	/**
	 * 获取当前参数产品计划开始日期和有效天数构成日期列表
	 * 
	 * @param paramId
	 *            当前参数Id
	 * @param isDetail
	 *            是否明细标识
	 * @return List<ManualDateModel>
	 */
	public static List<ManualDateModel> getScheduleDateList(Long paramId, Boolean isDetail) {
		// 根据选择的参数查询产品计划开始日期和日期窗口
		DynamicObject paramDyn = SchedulePlanHelper.queryComputeParam(paramId, "id,number,produceorg,proplansch,proplandate,plandays");
		// A missing parameter record is treated as a business error, not as an empty date list.
		if (paramDyn == null) {
			throw new KDBizException(MpsPlanErrors.noPlanScheme());
		}
		int planDays = paramDyn.getInt("plandays");
		Date startDate = paramDyn.getDate("proplandate");
		// plandays sets the number of entries; with 0 the loop never runs and an empty list is
		// returned.
		List<ManualDateModel> dateList = new ArrayList<>(planDays);
		if (startDate == null) {
			startDate = new Date();
		}
		Calendar calendar = Calendar.getInstance();

		for (int i = 0; i < planDays; i++) {
			// The calendar is reset to the start date on every pass and i days are added, so each
			// date is start + i rather than the running sum of earlier additions.
			calendar.setTime(startDate);
			calendar.add(Calendar.DATE, i);
			ManualDateModel dateModel = new ManualDateModel();
			String formatStr = formatDate(calendar.getTime());
			dateModel.setDate(calendar.getTime());
			dateModel.setDateStr(formatStr);
			if (isDetail) {
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				String weekDayName = weekDayNames[dayOfWeek - 1];
				// Detail mode adds the weekday name, for example 24/3/5 followed by a space and
				// the weekday name.
				dateModel.setDateOfWeekStr(formatStr.concat(" ").concat(weekDayName));
			}
			dateList.add(dateModel);
		}
		return dateList;
	}

	/**
	 * 将集合分成固定长度的一个个子集合
	 * 
	 * @param list
	 *            originalList
	 * @param size
	 *            子集合元素个数
	 * @return partition list
	 */
	public static <T> List<List<T>> partitionList(List<T> list, int size) {
		List<List<T>> lists = new ArrayList<>(10);
		// A non-positive size or an empty input yields an empty list instead of an error.
		if (size <= 0 || CollectionUtils.isEmpty(list)) {
			return lists;
		}
		if (list.size() < size) {
			// A list shorter than size is returned itself as the only chunk, not as a copy.
			lists.add(list);
		} else {
			int times = list.size() / size;
			// The count is rounded up: 10 elements with size 3 give 10/3 = 3, plus 1 for the
			// remainder, so 4 chunks covering [0,3), [3,6), [6,9) and [9,10).
			times = (list.size() % size != 0) ? (times + 1) : times;
			for (int i = 0; i < times; i++) {
				int startIndex = i * size;
				int endIndex = Math.min(startIndex + size, list.size());
				// Chunks are subList views that share the input list's storage.
				lists.add(list.subList(startIndex, endIndex));
			}
		}
		return lists;
	}

	/**
	 * 获取BigDecimal值
	 * 
	 * @param dynamicObject
	 *            DynamicObject
	 * @param fieldName
	 *            字段名称
	 * @return 返回BigDecimal类型
	 */
	public static BigDecimal getBigDecimalVal(DynamicObject dynamicObject, String fieldName) {
		BigDecimal value = dynamicObject.getBigDecimal(fieldName);
		// A null quantity is read as zero, so callers can do arithmetic without checking for null.
		return value == null ? BigDecimal.ZERO : value;
	}

	/**
	 * 根据数据来源过滤排产计划
	 *
	 * @param schedulePlanArray 排产计划数组
	 * @return 过滤后的排产计划数组
	 */
	public static DynamicObject[] filterSchedulePlanByDataSource(DynamicObject[] schedulePlanArray) {
		// 过滤数据来源为“调整无订单”和“新增”的排产计划
		return Arrays.stream(schedulePlanArray).filter(schedulePlan -> {
			String dataSource = schedulePlan.getString("datasource");
			// A plan with a blank data source is kept, as is any source other than these two values.
			return StringUtils.isBlank(dataSource) || !dataSource.equals(SchedulePlanDataSourceEnum.ADJUST_NO_ORDER.getValue())
					&& !dataSource.equals(SchedulePlanDataSourceEnum.INSERT.getValue());
		}).toArray(DynamicObject[]::new);
	}
}
