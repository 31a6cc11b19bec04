/*
 * Provides static helpers for the production-line scheduling workbench. These cover unit
 * conversion with the target unit's rounding, a permission check per operation key, unsaved-data
 * detection per page, and clearing assigned lines from unscheduled orders. The core path builds
 * the scheduling grid: getWorkCalendatModelByOrgId makes per-line daily calendar models from saved
 * calendars or the calendar service, getFillDimensionList turns plan dates into paired show and
 * store columns, and initManualWorkCalendarDy fills grid rows from manual schedule records fetched
 * by getScheduleplanManual through getManualScheduleFilter. getCapacityLoadRate reuses that filter
 * to compute load rate and remaining capacity per line, day and shift. Shared day keys come from
 * the static yy/M/d formatter and getDateKey, and the MPS_SCHEDULEWORKBENCH_EXT plugin point can
 * supply display text and extra fields.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;
import kd.mmc.mps.common.enums.ScheduleDateValidateTypeEnum;
import kd.mmc.mps.common.model.FillDimensionModel;
import kd.mmc.mps.common.model.ManualDateModel;
import kd.mmc.mps.common.model.ManualSchedulPlanCalResultModel;
import kd.mmc.mps.common.model.ManualSchedulPlanModel;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;
import kd.mmc.mps.common.model.ManualShiftModel;
import kd.mmc.mps.common.model.ManualWorkCalendarModel;
import kd.mmc.mps.mservice.plan.ScheduleWorkbenchService;
import kd.mmc.mps.mservice.plan.ScheduleWorkbenchServiceImpl;

/**
 * 排产表单工具类
 */
public class SchedulePlanHelper {
	private static final Log logger = LogFactory.getLog(SchedulePlanHelper.class);
	/**
	 * Entry key used when building grid rows in initManualWorkCalendarDy and when getEntryKey maps
	 * page2, page3 and page5 to their grid.
	 */
	private static String KEY_ENTRYENTITY = "entryentity";
	/**
	 * Builds the date part of record keys in initManualWorkCalendarDy and of group keys in
	 * getCapacityLoadRate: two-digit year, month and day without padding. The pattern has no
	 * underscore, so keys built with it split on "_" into their parts. Grid property names must
	 * begin with the same date text for the lookups to match. Each thread has its own formatter.
	 */
	private static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yy/M/d"));
	/**
	 * Class-wide set that getFillDimensionList adds every generated date column string to; it is
	 * shared by all callers of this class.
	 */
	private static Set<String> scheduleDateList = new HashSet<>(16);
	/**
	 * Suffix that marks the store column of a date and shift; initManualWorkCalendarDy tests for
	 * it to choose between writing JSON and writing display text.
	 */
	private static String STORE_END_FLAG = "_store";
	private static String SHOW_END_FLAG = "_show";
	/**
	 * Extension point name passed to PluginProxy.create, under which plugins can take over
	 * ScheduleWorkbenchService calls for display text and extra fields.
	 */
	private static final String MPS_SCHEDULEWORKBENCH_EXT = "MPS_SCHEDULEWORKBENCH_EXT";

	/**
	 * 获取预测数量 - 根据指定的物料、源单位、源数量、目标单位计算目标数量
	 * 该方法执行单位换算，将源数量从源单位转换为目标单位，并根据目标单位的精度进行处理
	 * @param materialId 物料ID，用于查询特定物料的单位换算关系
	 * @param srcUnit 源单位ID，表示源数量的单位，可为空
	 * @param srcQty 源数量，需要转换的数量，可为空或为零值
	 * @param desUnit 目标单位对象，包含转换后的单位信息和精度设置，可为空
	 * @return 返回转换后的目标数量，如果任一参数为空或源数量为零时返回零值
	 */
	public static BigDecimal getDesQtyConv(Long materialId, Long srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
		// Stays zero unless every input is present, srcQty is non-zero and a usable conversion
		// exists. Example: srcQty 10, numerator 1, denominator 3, target precision 2 and
		// precisionaccount "1" give 10 × 1 ÷ 3 = 3.33.
		BigDecimal desQty = BigDecimal.ZERO;

		// 检查输入参数是否有效，只有所有参数都有效且源数量不为零时才进行转换计算
		if (materialId == null||srcUnit==null|| desUnit==null|| srcQty==null ||srcQty.compareTo(BigDecimal.ZERO)==0) {
			return desQty;
		} else {
			// 获取目标单位ID
			Long desUnitID = desUnit.getLong("id");

			// 如果源单位和目标单位相同，则无需转换，直接返回原数量
			if (srcUnit.equals(desUnitID)) {
				// With equal units the quantity comes back exactly as given; the target unit's
				// precision is not applied on this path.
				desQty = srcQty;
			} else {
				// 查询源单位和目标单位之间的转换关系
				DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnit, desUnitID);

				// 如果存在转换关系，则进行数量转换
				if (muConv != null) {
					// 获取分子和分母，用于计算转换后的数量
					int numerator = muConv.getInt("numerator");
					// The multiplication happens before the division, so rounding to the unit's
					// precision is applied once, at the end. For example, 5 × 12 ÷ 1 gives 60.
					int denominator = muConv.getInt("denominator");

					// 避免除零错误，只有当分母不为零时才进行计算
					if(denominator!=0){
						// 计算公式：目标数量 = 源数量 × 分子 ÷ 分母
						desQty = srcQty.multiply(new BigDecimal(numerator))
								.divide(new BigDecimal(denominator), getPrecision(desUnit), getPrecisionType(desUnit));									
					}
				}
			}
		}
		// When no conversion record exists or its denominator is 0, the zero set at the start is
		// what is returned.
		return desQty;
	}
	/**
	 * 计量单位精度位数 默认10位
	 * @param unit
	 * @return
	 */
	public static int getPrecision(DynamicObject unit) {
		// Defaults to 10 decimal places when no unit is given; a unit whose precision is 0 rounds
		// to whole numbers.
		int precision = 10;
		if (unit != null) {
			precision = unit.getInt("precision");
		}
		return precision;
	}
	/**
	 * 计量单位精度方式 默认四舍五入
	 * @param unit
	 * @return
	 */
	public static int getPrecisionType(DynamicObject unit) {
		// Returns the int rounding constants that BigDecimal.divide(value, scale, int) accepts.
		// Codes "1", "2" and "3" mean half-up, down and up; a null unit, a blank code or any other
		// code falls back to half-up. getRoundingModeByType applies the same mapping but returns
		// RoundingMode.
		int precisionType = BigDecimal.ROUND_HALF_UP;
		if (unit != null) {
			if (StringUtils.isNotBlank(unit.get("precisionaccount"))) {
				String precisionAccount = unit.getString("precisionaccount");
				switch (precisionAccount) {
				case "1":
					precisionType = BigDecimal.ROUND_HALF_UP;
					break;
				case "2":
					precisionType = BigDecimal.ROUND_DOWN;
					break;
				case "3":
					precisionType = BigDecimal.ROUND_UP;
					break;
				}
			}
		}
		return precisionType;
	}
	/**
	 * 检查当前用户是否具有特定权限，如果没有权限，则返回相应的错误信息
	 * 此方法用于验证用户是否拥有执行特定操作的权限，通过检查操作键对应的权限ID
	 * 并使用权限服务来验证当前用户在指定应用和表单下是否具有该权限
	 * 
	 * @param opKey 操作键，用于确定要检查的权限类型具体的操作
	 * @param formid 表单ID，指定权限校验的目标表单
	 * @param appid 应用ID，指定权限校验的目标应用
	 * @return 如果当前用户有权限，则返回空字符串；如果没有权限，则返回相应的错误信息
	 */
	public static String checkPremission(String opKey, String formid, String appid) {
		// 根据操作键获取对应的权限ID和错误信息
		Tuple<String, String> premissionIDAndMsg = getPremissionIDAndMsg(opKey);
		// An empty id means getPremissionIDAndMsg has no entry for this operation key, so the
		// check passes without calling the permission service. This applies to every key not
		// listed there.
		String premissionID = premissionIDAndMsg.item1;
		// 如果权限ID为空，则默认有权限
		if (premissionID == null || premissionID.length()==0) {
			return "";
		}
		// 使用权限服务检查当前用户在指定应用和表单下是否具有该权限
		boolean result = PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), appid, formid,
				premissionID);
		// 如果用户有权限，则返回空字符串；否则返回错误信息
		if (result) {
			return "";
		} else {
			// On denial, the caller gets the localized message that was paired with the permission
			// id for this operation.
			return premissionIDAndMsg.item2;
		}

	}
	/**
	 * 根据操作键获取相应的权限ID和错误信息
	 * 该方法通过操作键映射到具体的权限ID和错误提示信息，用于权限验证失败时的提示
	 * 
	 * @param opKey 操作键，用于标识需要检查权限的具体操作
	 * @return 返回一个包含权限ID和错误信息的元组
	 */
	private static Tuple<String, String> getPremissionIDAndMsg(String opKey) {
		// 初始化权限ID和错误信息变量
		String id = "";
		// Both values start empty, so the default branch returns an empty id, which
		// checkPremission treats as permitted.
		String msg = "";
		
		// 根据操作键为不同的操作设置相应的权限ID和错误信息
		// 每个case分支对应一个具体的操作权限
		switch (opKey) {
		// 保存操作
		case "tosave":
			// Each case pairs a permission item id, passed unchanged to
			// PermissionServiceHelper.checkPermission, with a message loaded by resource key from
			// the mmc-mps-business project.
			id = "4V6/H/AN7/P3";
			msg = ResManager.loadKDString("当前账号无\"保存\"权限，请联系管理处理。", "SchedulePlanHelper_0", "mmc-mps-business", new Object[0]);
			break;
		// 获取订单操作
		case "getorder":
			id = "4V6/ORMQIKQC";
			msg = ResManager.loadKDString("当前账号无\"获取待排产订单\"权限，请联系管理处理。", "SchedulePlanHelper_1", "mmc-mps-business", new Object[0]);
			break;
		// 分线操作
		case "splitline":
			id = "4V6/XDVIP3SN";
			msg=ResManager.loadKDString("当前账号无\"分线\"权限，请联系管理处理。", "SchedulePlanHelper_2", "mmc-mps-business", new Object[0]);
			break;
		// 排产操作
		case "producted":
			id = "4V601EVY5P/Q";
			msg = ResManager.loadKDString("当前账号无\"排产\"权限，请联系管理处理。", "SchedulePlanHelper_3", "mmc-mps-business", new Object[0]);
			break;
		// 锁定操作
		case "lock":
			id = "4V607Q4OB42I";
			msg = ResManager.loadKDString("当前账号无\"锁定\"权限，请联系管理处理。", "SchedulePlanHelper_4", "mmc-mps-business", new Object[0]);
			break;
		// 解锁操作
		case "unlock":
			id = "4V60B4J23KQC";
			msg = ResManager.loadKDString("当前账号无\"解锁\"权限，请联系管理处理。", "SchedulePlanHelper_5", "mmc-mps-business", new Object[0]);
			break;
		// 投放操作
		case "drop":
		// drop and dropset share one permission id and message, and trackup and trackdown below
		// share another, so granting one grants both.
		case "dropset":
			id = "4V61D=RW+4/O";
			msg = ResManager.loadKDString("当前账号无\"投放\"权限，请联系管理处理。", "SchedulePlanHelper_6", "mmc-mps-business", new Object[0]);
			break;
		// 联查操作
		case "trackup":
		case "trackdown":
			id = "4V61ILG9ZOJS";
			msg = ResManager.loadKDString("当前账号无\"联查\"权限，请联系管理处理。", "SchedulePlanHelper_7", "mmc-mps-business", new Object[0]);
			break;
		// 导入数据操作
		case "importdata":
			id = "4V64WMAZZA2X";
			msg = ResManager.loadKDString("当前账号无\"导入\"权限，请联系管理处理。", "SchedulePlanHelper_8", "mmc-mps-business", new Object[0]);
			break;
		// 导出分录操作
		case "exportentry":
			id = "4V64Z1Y2IV38";
			msg = ResManager.loadKDString("当前账号无\"导出\"权限，请联系管理处理。", "SchedulePlanHelper_9", "mmc-mps-business", new Object[0]);
			break;
		// 删除行操作
		case "deleterow":
			id = "4VU6+1RMHGJR";
			msg = ResManager.loadKDString("当前账号无\"删行\"权限，请联系管理处理。", "SchedulePlanHelper_10", "mmc-mps-business", new Object[0]);
			break;
		// 清空产线操作
		case "clearline":
			id = "4VU60M2IP/YY";
			msg = ResManager.loadKDString("当前账号无\"清空生产线\"权限，请联系管理处理。", "SchedulePlanHelper_11", "mmc-mps-business", new Object[0]);
			break;
		// 齐套分析操作
		case "kittinganalysis":
			id = "4X1WPFZCCSFY";
			msg = ResManager.loadKDString("当前账号无\"齐套分析\"权限，请联系管理处理。", "SchedulePlanHelper_14", "mmc-mps-business", new Object[0]);
			break;
		// 分析条件设置操作
		case "proplankitanalyset":
			id = "4X1WTC2Z04+3";
			msg = ResManager.loadKDString("当前账号无\"分析条件设置\"权限，请联系管理处理。", "SchedulePlanHelper_15", "mmc-mps-business", new Object[0]);
			break;
		default:
			break;
		}
		
		// 返回权限ID和错误信息组成的元组
		return new Tuple<>(id, msg);
	}
	/**
	 * 根据ID查询计算参数对象
	 * 该方法通过唯一的ID从数据库中检索一个DynamicObject对象，该对象包含了计算所需的参数信息
	 * 
	 * @param id 计算参数的唯一标识符，用于在数据库中查询特定的计算参数对象
	 * @return 返回一个DynamicObject类型的对象，如果找到则包含计算参数的详细信息，如果找不到则返回null
	 */
	public static DynamicObject queryComputeParam(long id) {
		// 调用重载的queryComputeParam方法，查询生产组织ID、计划日期和计划天数
		return queryComputeParam(id, "produceorg.id,proplandate,plandays");
	}
	/**
	 * 查询计算参数
	 * 
	 * 此方法通过给定的ID查询特定的计算参数对象，并根据提供的字段进行筛选
	 * 它主要用于获取已保存的计算参数，以便进行后续的数据处理或计算
	 * 
	 * @param id 计算参数的唯一标识符，用于在数据库中定位特定的参数组
	 * @param field 指定需要查询的字段名称，允许调用者根据需要获取特定的数据项
	 * @return 返回一个DynamicObject对象，该对象封装了查询到的计算参数，如果找不到对应id的参数，则返回null
	 */
	public static DynamicObject queryComputeParam(long id, String field) {
	    // 构造查询过滤器，用于匹配特定id的计算参数
	    QFilter filter = new QFilter("id", "=", id);
	    // 调用查询服务，根据过滤器和字段筛选条件查询计算参数对象
	    return QueryServiceHelper.queryOne("mps_proplanparamset", field, new QFilter[] { filter });
	}

	/**
	 * 清理指定待排产订单中的产线信息
	 * 该方法通过给定的订单ID映射，查询并清理与这些订单ID相关联的条目的产线信息
	 * 仅处理排产状态为"A"的待排产订单
	 * 
	 * @param srcOrderIDMap 源订单ID映射表，其中key为待排产订单ID，value为该订单下需要清理产线信息的条目ID列表
	 * @return 返回成功清理产线信息的待排产订单ID集合
	 */
	public static Set<Long> clearLine(Map<Long, List<Long>> srcOrderIDMap) {
		// 根据待排产订单ID构建查询过滤器
		QFilter qFilter = new QFilter("id", "in", srcOrderIDMap.keySet());

		// 查询指定待排产订单，获取其产线相关信息
		DynamicObject[] needDeleteOrders = BusinessDataServiceHelper.load("mps_unscheduledorders",
				"id,schedustatus,appointline,calcline,peopleappointline", new QFilter[] { qFilter });
		// 初始化需要保存的待排产订单动态对象映射表
		Map<Long, DynamicObject> needSaveOrderObj = new HashMap<>(16);

		// 遍历待排产订单进行产线信息清理
		for (DynamicObject order : needDeleteOrders) {
			// 获取订单状态
			String schedustatus = order.getString("schedustatus");
			// 仅清理排产状态为"A"的订单的产线信息
			if ("A".equals(schedustatus)) {
				// 取该订单对应的条目ID列表
				List<Long> entryIds = srcOrderIDMap.get(order.getLong("id"));
				// 获取订单的条目集合
				DynamicObjectCollection entryList = order.getDynamicObjectCollection("entryentity");
				// 遍历条目，清除需要清理的产线信息
				for (DynamicObject row : entryList) {
					// Entry ids are matched against the caller's list for this order; entries not
					// in the list keep their line fields.
					long entryId = row.getLong("id");
					// 对在清理列表中的条目，将其产线信息清空
					if (entryIds.contains(entryId)) {
						// Clearing both the appointed and the calculated line, and resetting the
						// manual-appointment flag, leaves the entry with no line at all. That is
						// the state checkUnOrderExsit reports through its noLine joiner.
						row.set("appointline", null);
						row.set("calcline", null);
						row.set("peopleappointline", false);
					}
				}
				// 将清理后的订单对象添加到需要保存的映射表中
				needSaveOrderObj.put(order.getLong("id"), order);
			}
		}

		// 批量保存清理后的待排产订单信息
		if (needSaveOrderObj.size() > 0) {
			// Only status A orders reach this batch save. Orders in any other status are left
			// unchanged and are absent from the returned set, so callers can tell which orders
			// were actually cleared.
			SaveServiceHelper.save(needSaveOrderObj.values().toArray(new DynamicObject[0]));
		}

		// 返回成功清理产线信息的待排产订单ID集合
		return needSaveOrderObj.keySet();

	}
	/**
	 * 预留的分录字段创建方法，当前不做任何处理
	 * 
	 * @param entry 一个EntryAp对象，用于表示表单中的条目属性
	 */
	public static void createEntryField(EntryAp entry) {
	}
	/**
	 * 预留的组织字段构造方法，当前未实现
	 * 
	 * @param sourceKey 源键
	 * @param allFieldsKeyValues 字段键值对集合
	 * @return 始终返回null
	 */
	private static EntryFieldAp getOrgField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {
		return null;
	}
		
	/**
	 * 预留的基础资料字段构造方法，当前未实现
	 * 
	 * @param sourceKey 源字段的键
	 * @param allFieldsKeyValues 字段映射表
	 * @return 始终返回null
	 */
	private static EntryFieldAp getBaseDataField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {
		return null;
	}
	/**
	 * 预留的文本字段构造方法，当前未实现
	 * 
	 * @param sourceKey 字段的键值
	 * @param allFieldsKeyValues 字段集合
	 * @return 始终返回null
	 */
	private static EntryFieldAp getTextField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {
		return null;
	}
	/**
	 * 预留的整数字段构造方法，当前未实现
	 * 
	 * @param sourceKey 源字段的键
	 * @param allFieldsKeyValues 字段实体属性集合
	 * @return 始终返回null
	 */
	private static EntryFieldAp getIntegertField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {

		return null;
	}
	/**
	 * 预留的物料字段构造方法，当前未实现
	 * 
	 * @param sourceKey 源字段的键
	 * @param allFieldsKeyValues 字段映射表
	 * @return 始终返回null
	 */
	private static EntryFieldAp getMaterialField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {
		return null;
	}

	/**
	 * 预留的弹性域字段构造方法，当前未实现
	 * 
	 * @param sourceKey 源字段的键
	 * @param allFieldsKeyValues 字段映射表
	 * @return 始终返回null
	 */
	private static EntryFieldAp getFlexField(String sourceKey, Map<String, IDataEntityProperty> allFieldsKeyValues) {

		return null;
	}
	/**
	 * 预留的字段属性对象创建方法，当前未实现
	 * 
	 * @param key 字段的键
	 * @param displayName 字段的显示名称
	 * @return 始终返回null
	 */
	private static EntryFieldAp createFieldAp(String key, LocaleString displayName) {
		return null;
	}
	/**
	 * 预留的待排产订单查询方法，当前未实现
	 * 
	 * @param unScheduleBillRowIds 待排产订单ID集合
	 * @return 始终返回null
	 */
	public static Map<Long, DynamicObject> getUnScheduleObjs(Set<Long> unScheduleBillRowIds) {
		return null;
	}
	/**
	 * 预留的解锁数据处理方法，当前不做任何处理
	 * @param unScheduledRow 待排产单据行的动态对象
	 * @param manualDeDy 投入计划的动态对象
	 * @param lockNumSum 锁定数量合计
	 * @param scheduleQty 投入计划数量
	 * @return 始终返回true
	 */
	public static boolean handlerUnLockData( DynamicObject unScheduledRow, DynamicObject manualDeDy, BigDecimal lockNumSum, BigDecimal scheduleQty) {

	    return true;

	}

	/**
	 * 预留的锁定数据处理方法，当前不做任何处理
	 *
	 * @param unScheduleRow 待排产单据行的动态对象
	 * @param manualDetailRow 投入计划的动态对象
	 * @param lockNumSum 锁定数量合计
	 * @param scheduleQty 投入计划的数量
	 * @return 始终返回false
	 */
	public static boolean handlerLockData(DynamicObject unScheduleRow, DynamicObject manualDetailRow, BigDecimal lockNumSum,BigDecimal scheduleQty) {

		return false;

	}
	/**
	 * 预留的转投入方法，当前不做任何处理
	 * 
	 * @param manualDeDy 投入计划的动态对象
	 * @param unScheduleRow 待排单据映射
	 * @param isUnlock 是否解锁
	 * @return 始终返回false
	 */
	public static boolean turnInput(DynamicObject manualDeDy, Map<Long, DynamicObject> unScheduleRow , boolean isUnlock) {

		return false;

	}
	/**
	 * 判断在实体条目中选中的待排订单数量是否满足要求
	 * @param entryEntity 分录集合
	 * @param rowIndex 发生变更的行索引
	 * @return 返回确认结果，如果满足要求则返回空字符串，否则返回相应的错误消息
	 */
	public static String judgeUnScheduledqty(DynamicObjectCollection entryEntity, int rowIndex) {
		// 获取指定行的动态对象
		DynamicObject changeRow = entryEntity.get(rowIndex);
		// 获取当前行的分配数量和锁数量
		BigDecimal assaginedqty = changeRow.getBigDecimal("assaginedqty");
		// A row's assigned quantity may not fall below its locked quantity; for example, 30
		// assigned with 40 locked fails.
		BigDecimal locknum = changeRow.getBigDecimal("locknum");
		// 检查分配数量是否小于锁数量
		if (assaginedqty.compareTo(locknum) < 0) {
			return ResManager.loadKDString("分配数量不能小于锁定数量。", "SchedulePlanHelper_12", "mmc-mps-business", new Object[0]);
		}
		// 获取对应的单据ID
		long dataid = changeRow.getLong("dataid");
		// 初始化总和为零
		BigDecimal sum = BigDecimal.ZERO;
		// 根据单据ID过滤，并累加分配数量
		List<DynamicObject> sameOrderRows = entryEntity.stream().filter(t->dataid==t.getLong("dataid"))
		.collect(Collectors.toList());
		// The sum covers every row of the same source order, including the changed row. For
		// example, rows of one order with 30 and 50 assigned give 80, which fails against an order
		// quantity of 70.
		for (DynamicObject row : sameOrderRows) {
			sum = sum.add(row.getBigDecimal("assaginedqty"));
		}
		// 获取订单数量
		BigDecimal orderqty = changeRow.getBigDecimal("orderqty");
		// 检查订单数量是否小于分配数量总和
		if (orderqty.compareTo(sum) < 0) {
			return ResManager.loadKDString("对应待排订单的分配数量总和不能超过订单数量。", "SchedulePlanHelper_13", "mmc-mps-business", new Object[0]);
		}
		// 验证通过，返回空字符串
		return "";
	}
	/**
	 * 检查实体集合中是否有修改行
	 * 
	 * @param entryEntity 实体集合，包含需要检查的实体对象
	 * @param selectRows 选中的行索引数组，用于检查这些行是否被修改
	 * @return 返回一个布尔值，表示选中的行中是否有任何修改
	 */
	public static boolean checkCollectionModify(DynamicObjectCollection entryEntity, int[] selectRows) {
		// 初始化变量，用于确定需要检查的行数
		int countSize = selectRows.length > 0 ? selectRows.length : entryEntity.size();
		// 遍历需要检查的行
		for (int i = 0; i < countSize; i++) {
			// 根据是否有选中行，获取对应的实体对象
			DynamicObject row = selectRows.length > 0 ? entryEntity.get(selectRows[i])
					: entryEntity.get(i);
			// 检查实体是否被修改，如果有修改则返回true
			if (row.getBoolean("ismodify")) {
				// Returns at the first flagged row. An empty selectRows array means every row was
				// scanned, so a grid with no rows and no selection yields false.
				return true;
			}
		}
		return false;
	}
	/**
	 * 检查页面和条目关键字是否存在未保存数据
	 * 
	 * @param childView 子视图，用于获取页面相关信息和数据
	 * @param pageKey 页面的关键字，用于判断是否存在未保存的数据
	 * @return 如果指定页面和关键字下存在未保存数据，则返回true，否则返回false
	 */
	public static boolean checkUnSaveData(IFormView childView,String pageKey) {
		// The adjust page is not checked through its view model; it counts as unsaved when any
		// mps_scheduleplan_manual record matches the filter from
		// ManualScheduleHelper.getTempDataFilter.
		if("adjustpage".equals(pageKey)) {
			QFilter tempDataFilter = ManualScheduleHelper.getTempDataFilter(childView);
			return QueryServiceHelper.exists("mps_scheduleplan_manual",new QFilter[]{tempDataFilter});
		}
		// Other pages map through getModifyFieldKey and getEntryKey. page1 reads one header flag,
		// page3 counts flagged rows only, and page2, page4 and page5 go to checkEntryUnSaveData.
		// Any other key has no modify field and returns false.
		IDataModel model = childView.getModel();
		String mdfKey = getModifyFieldKey(pageKey);
		String entryKey = getEntryKey(pageKey);
		if(mdfKey != null) {
			if("page1".equals(pageKey)) {
				// page1 has no entry key; its ischange value is parsed from its string form, so
				// only text equal to "true" in any letter case counts as changed.
				return Boolean.parseBoolean(model.getValue(mdfKey).toString());
			}else if("page3".equals(pageKey)) {
				if(entryKey != null) {
					//勾选过但没有保存的算
					DynamicObjectCollection entryEntity = model.getEntryEntity(entryKey);
					// Unlike checkEntryUnSaveData, rows with dataid 0 do not count here; only rows
					// whose ismodif flag is set do.
					List<DynamicObject> changedRows = entryEntity.stream().filter(t -> (t.getBoolean(mdfKey))).collect(Collectors.toList());
					return changedRows.size() > 0;
				}
			}else{
				return checkEntryUnSaveData(model,entryKey,mdfKey);
			}
		}
		
		return false;
	}
	/**
	 * 
	 * @param childViewModel
	 * @param pageKey
	 * @deprecated
	 * @return 始终返回false
	 */
	@Deprecated
	public static boolean checkUnSaveData(IDataModel childViewModel,String pageKey) {
		return false;
	}

	/**
	 * 检查数据模型中是否存在未保存的数据
	 * 
	 * @param childViewModel 数据模型，用于获取实体数据
	 * @param entryKey 实体键，指定实体集合的键
	 * @param mdfKey 修改标志字段的键，用于判断实体是否被修改
	 * @return 如果存在未保存的数据则返回true，否则返回false
	 */
	public static boolean checkEntryUnSaveData(IDataModel childViewModel, String entryKey, String mdfKey) {
		if(entryKey != null) {
			//勾选过但没有保存的、新增过的 都算
			DynamicObjectCollection entryEntity = childViewModel.getEntryEntity(entryKey);
			// A row counts if its modify flag is set or its dataid is 0, meaning the row carries
			// no backing record id; one such row is enough to return true.
			List<DynamicObject> changedRows = entryEntity.stream().filter(t -> (t.getBoolean(mdfKey)) || (t.getLong("dataid") == 0)).collect(Collectors.toList());
			return changedRows.size() > 0;
		}
		return false;
	}
	/**
	 * 根据页面标识获取相应的条目键
	 * 此函数的主要作用是根据传入的页面标识符返回相应的条目键，以便于后续处理与该页面相关的数据
	 * 
	 * @param pageKey 页面标识符，用于确定要获取的条目键
	 * @return 根据页面标识符返回相应的条目键，如果无法匹配则返回null
	 */
	private static String getEntryKey(String pageKey) {
		// page2, page3 and page5 share the entryentity grid, while page4 uses orderentry. page1
		// and unknown keys get null, which callers treat as having no entry to check.
		switch (pageKey) {
		case "page2":
			return KEY_ENTRYENTITY;
		case "page3":
			return KEY_ENTRYENTITY;
		case "page4":
			return "orderentry";
		case "page5":
			return KEY_ENTRYENTITY;
		}
		return null;
	}

	/**
	 * 根据页面标识获取修改字段的键名
	 * @param pageKey 页面标识，用于区分不同的页面
	 * @return 返回相应页面的修改字段键名，若页面标识无效则返回null
	 */
	private static String getModifyFieldKey(String pageKey) {
		// The flag name differs per page: ismodif on page2 and page3, ismodify on page4 and page5,
		// and the header field ischange on page1. Unknown pages get null, so checkUnSaveData
		// returns false for them.
		switch (pageKey) {
		case "page1":
			return "ischange";
		case "page2":
			return "ismodif";
		case "page3":
			return "ismodif";
		case "page4":
			return "ismodify";
		case "page5":
			return "ismodify";
		}
		return null;
	}
	/**
	 * 删除指定参数下的生产日历和产能数据
	 * @param tag 标记参数，当前未使用
	 * @param paramid 参数ID，用于指定要删除数据的特定参数
	 */
	public static void deleteCaldenrData(boolean tag,long paramid) {
		// 构造查询过滤器，用于匹配paramid等于指定参数ID的数据
		QFilter filter=new QFilter("paramid", "=", paramid);
		// 调用删除服务，根据过滤器条件删除mps_prodctcalandcapacity表中的数据
		DeleteServiceHelper.delete("mps_prodctcalandcapacity", new QFilter [] {filter});
	}
	/**
	 * 禁用当前用户修改过的规则数据
	 * 它首先构造一个查询过滤器来查找修改人为当前用户且规则状态为启用的数据
	 * 然后加载符合条件的数据，并将其规则状态更新为禁用，最后保存更新后的数据
	 */
	public static void deleteRuleData() {
		// 构造查询过滤器，用于筛选修改人为当前用户且规则状态为启用的数据
		QFilter filter = new QFilter("enable", "=", "1");
		// Only rule sets that are enabled and were last modified by the current user are picked
		// up.
		filter.and(new QFilter("modifier", "=", UserServiceHelper.getCurrentUserId()));
		// 加载满足条件的生产线规则数据
		DynamicObject[] ruleSets = BusinessDataServiceHelper.load("mps_prolineruleset", "enable", filter.toArray());
		// 将加载的每条数据的规则状态更新为禁用
		for (DynamicObject dynamicObject : ruleSets) {
			// Records are disabled by setting enable to "0" and then saving them; nothing is
			// removed from the database.
			dynamicObject.set("enable", "0");
		}
		// 保存更新后的规则数据
		if (ruleSets.length > 0) {
			// The save is skipped when no records matched, so a user with no enabled rules causes
			// no write.
			SaveServiceHelper.save(ruleSets);
		}
	}
	/**
	 * 获取工作台计算参数ID
	 * 此方法通过父级视图的页面缓存中的"computparamid"参数来获取参数ID
	 * 如果"computparamid"存在且非空，则将其转换为长整型返回；否则，返回0
	 * 
	 * @param view 当前表单视图对象，用于获取父级视图的页面缓存
	 * @return 返回参数ID，如果"computparamid"不存在或为空，则返回0
	 */
	public static long getWordSpaceParamId(IFormView view) {
		// 从父级视图的页面缓存中获取"computparamid"参数
		IPageCache pageCache = view.getParentView().getPageCache();
		// The id is read from the parent view's page cache, so this must run in a view that has a
		// parent. A missing or empty entry gives 0, while non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		String computparamid = pageCache.get("computparamid");
		// 判断"computparamid"是否存在且非空，如果是，则转换为长整型；否则，返回0
		return computparamid != null && computparamid.length() != 0 ? Long.parseLong(computparamid) : 0L;
	}
	/**
	 * 检查所选行对应的待排产订单分录是否仍然存在
	 * 
	 * @param entryEntity 待排产订单的实体集合
	 * @param selectRows 选择的行索引数组，用于确定要检查的行范围
	 * @param noLine 用于存储没有产线的订单信息的字符串，如果为null，则不进行是否存在没有产线的订单信息的记录
	 * @return 返回一个字符串，包含所有已不存在的订单编号，如果都存在，则返回一个空字符串
	 */
	public static String checkUnOrderExsit(DynamicObjectCollection entryEntity, int[] selectRows,StringJoiner noLine) {
		// 初始化一个映射表，用于存储选择的订单的编号和对应的键值
		Map<String, String> indexMap = new HashMap<>(8);
		// 初始化一个集合，用于存储选择的待排产订单的ID
		Set<Long> ids = new HashSet<>(8);
		// 以"订单id_分录id"为键，订单编号为值
		for (int index : selectRows) {
			// Keys take the form orderId_entryId; for example, order 100 entry 7 gives "100_7".
			// Two selected rows with the same key keep only the later row's bill number.
			DynamicObject row = entryEntity.get(index);
			String billno = row.getString("billno");
			long id = row.getLong("dataid");
			long entryid = row.getLong("entryid");
			ids.add(id);
			indexMap.put(id+ "_" + entryid, billno);
		}
		// 查询选择的待排产订单的详细信息
		DynamicObjectCollection query = QueryServiceHelper.query("mps_unscheduledorders", "id,entryentity.id,entryentity.calcline,entryentity.appointline", new QFilter[] { new QFilter("id","in",ids)});
		//如果有传入的noLine集合，就进行 是否存在没有产线的订单信息的记录
		if(noLine != null){
			// The query returns one row per entry, so each row yields an orderId_entryId key.
			// Entries whose calculated and appointed line are both 0 count as having no line, and
			// the bill numbers of the selected ones are added to noLine.
			Set<String> noLineID = query.stream().filter(t->t.getLong("entryentity.calcline")==0&&t.getLong("entryentity.appointline")==0)
					.map(t->t.getLong("id") + "_" + t.getLong("entryentity.id")).collect(Collectors.toSet());
			for (Map.Entry<String, String> indexEntry : indexMap.entrySet()) {
				if(noLineID.contains(indexEntry.getKey())){
					noLine.add(indexEntry.getValue());
				}
			}
		}
		// 将查询结果中的订单ID和分录ID组合成键值
		Set<String> existKeys = query.stream().map(t->t.getLong("id") + "_" + t.getLong("entryentity.id")).collect(Collectors.toSet());
		// 遍历存在的键值，从映射表中移除
		for (String str : existKeys) {
			// Removing every key that still exists leaves only selected entries that are gone. For
			// example, with 100_1 and 100_2 selected and only 100_1 returned, the bill number of
			// 100_2 remains.
			indexMap.remove(str);
		}
		//将剩余的映射表中的订单编号连接成一个字符串，指定逗号分隔
		StringJoiner sj = new StringJoiner(",");
        // An empty result means every selected entry still exists. Names appear in HashMap
        // iteration order, not in selection order.
        indexMap.values().stream().forEach(t->sj.add(t));
		// 返回连接后的字符串，如果都存在，返回空字符串
		return sj.toString();
	}
	/**
	 * 根据组织ID查询生产线规则映射
	 * 
	 * 此方法通过组织ID查询产线规则，并将其转换为一个映射关系，其中键是产线编号，值是相应的规则对象
	 * 这样做是为了方便快速查找特定产线的规则信息，避免重复查询数据库
	 * 
	 * @param orgId 组织ID，用于筛选产线规则
	 * @return 返回一个映射对象，键为产线编号，值为对应的规则对象
	 */
	public static Map<Long, DynamicObject> queryProductLineRuleByOrgId(Long orgId) {
		// 根据组织ID获取产线规则的查询过滤器
		QFilter filter = getProductLineQFilter(orgId);
		// 查询符合条件的产线规则，并按审核时间降序排列
		DynamicObjectCollection query = QueryServiceHelper.query("mps_prolineruledef",
				"id,prolinenum.id,shiftwork.id,auditortime", filter.toArray(), "auditortime desc");
		// 初始化产线编号到规则对象的映射
		Map<Long, DynamicObject> map = new HashMap<>(16);
		// 遍历查询结果，将每个产线编号和其对应的最新规则对象添加到映射中
		for (DynamicObject obj : query) {
			// Rows arrive newest audit first, so the first rule seen for a line is kept and older
			// rules for the same line are skipped. Each line id therefore maps to its most
			// recently audited rule.
			DynamicObject dynamicObject = map.get(obj.getLong("prolinenum.id"));
			if (dynamicObject != null) {
				continue;
			}
			map.put(obj.getLong("prolinenum.id"), obj);
		}

		return map;
	}
	/**
	 * 根据组织ID查询所有工作中心
	 * 
	 * 本函数通过给定的组织ID，查询与该组织相关的生产线规则，并返回这些规则中包含的所有工作中心信息
	 * 查询结果按照审核时间降序排列，以便优先处理最新的规则
	 * 
	 * @param orgId 组织ID，用于限定查询的范围
	 * @return 返回一个列表，其中包含了与给定组织ID相关的所有工作中心信息
	 */
	public static List<DynamicObject> getAllWorkCenterByOrgId(Long orgId) {
		// 构造查询过滤器，用于筛选特定组织ID下的生产线规则
		QFilter filter = getProductLineQFilter(orgId);

		// 查询生产线规则数据库，获取符合条件的工作中心信息，并按照审核时间降序排列
		DynamicObjectCollection query = QueryServiceHelper.query("mps_prolineruledef",
				"prolinenum.id id,prolinenum.name name", filter.toArray(), "auditortime desc");
		// Returns one row per matching rule, with the line's id and name aliased as id and name; a
		// line with several matching rules appears several times.
		return query;
	}

	/**
	 * 根据工作日历参数ID获取工作日历模型列表
	 * 
	 * 此方法通过给定的参数ID，查询并构建一个工作日历模型列表这个列表包含了特定的工作日历信息，
	 * 包括日期、是否为工作日以及班次信息
	 * 主要用于工作日历的配置和管理
	 * 
	 * @param paramId 工作日历参数的ID，用于查询特定的工作日历设置
	 * @return 返回一个ManualWorkCalendarModel对象的列表，每个对象代表了一段时间内的工作安排
	 */
	public static List<ManualWorkCalendarModel> getWorkCalendatModelByOrgId(long paramId) {
		// 根据参数ID查询工作日历参数，获取生产组织、计划日期和计划天数信息
		DynamicObject paramDyn = queryComputeParam(paramId, "produceorg, proplandate, plandays");
		// Starts with every line that has an active rule. Lines are removed as saved calendar
		// records are found for them, so whatever remains afterwards needs a generated calendar.
		Map<Long, DynamicObject> productLineMap = queryProductLineRuleByOrgId(paramDyn.getLong("produceorg"));

		// 根据参数ID获取对应的工作日历主键
		QFilter paramFilter = new QFilter("paramid", "=", paramId);
		// Primary keys are queried first and full records are then loaded by key, so each calendar
		// record is available together with its entryentity shift rows.
		List<Object> pkList = QueryServiceHelper.queryPrimaryKeys("mps_prodctcalandcapacity",
				new QFilter[] { paramFilter }, "", -1);
		DynamicObject[] workingCalendars = BusinessDataServiceHelper.load(pkList.toArray(new Object[0]),
				EntityMetadataCache.getDataEntityType("mps_prodctcalandcapacity"));

		// 构建工作日历模型列表
		List<ManualWorkCalendarModel> workCalendarModelList = new ArrayList<>(10);
		// 遍历查询到的工作日历，构建工作日历模型
		for (DynamicObject workingCalendar : workingCalendars) {
			// Each saved calendar record becomes one model for its line and day; a record with no
			// date produces no model and does not remove its line from the map.
			ManualWorkCalendarModel workCalendarModel = new ManualWorkCalendarModel();
// 创建一个班制模型列表，用于存储具体的班制信息
			List<ManualShiftModel> shiftModels = new ArrayList<>(16);
//			获取条目日历的生产线ID
			long productLineId = workingCalendar.getDynamicObject("prolinenum").getLong("id");
//			设置工作日历模型的生产线编号
			workCalendarModel.setProLineId(productLineId);
//			获取日期信息，并转换为短日期格式
			Date date = getShortData(workingCalendar.getDate("date"));
//			如果日期不为空，则继续执行
			if (date != null) {
//				设置工作日历模型的日期
				workCalendarModel.setDate(date.getTime());
//				设置工作日历模型的工作日标志
				workCalendarModel.setWorkDay(workingCalendar.getBoolean("isworkday"));

//				获取条目集合中的动态对象集合
				DynamicObjectCollection dynamicObjectCollection = workingCalendar
						.getDynamicObjectCollection("entryentity");
//				创建一个映射，用于存储按班次ID分组的条目集合
				Map<Long, List<DynamicObject>> shiftMap = new LinkedHashMap<>(10);
				// Entries are grouped by shift id in first-seen order (LinkedHashMap), so each
				// ManualShiftModel receives all entries of one shift and the shift order follows
				// the stored entries.
				for (DynamicObject dynamicObject : dynamicObjectCollection) {
					List<DynamicObject> dynamicObjects = shiftMap
							.computeIfAbsent(dynamicObject.getLong("shitfwork.id"), k -> new ArrayList<>(10));
					dynamicObjects.add(dynamicObject);
				}

// 将映射中的每组条目集合转换为班制模型，并添加到班制模型列表中
				for (List<DynamicObject> shiftList : shiftMap.values()) {
// 创建班制模型并添加到列表中
					shiftModels.add(new ManualShiftModel(shiftList, false));
				}
//				设置工作日历模型的班制模型列表
				workCalendarModel.setShiftModels(shiftModels);
//				将工作日历模型添加到列表中
				workCalendarModelList.add(workCalendarModel);
//				从映射中移除已处理的生产线
				productLineMap.remove(productLineId);
			}

		}
//		检查映射中是否还有未处理的生产线
		if (productLineMap.size() != 0) {
			// 获取计划开始日期，并转换为短日期格式
			Date planDate = paramDyn.getDate("proplandate");
			// For lines without saved calendars, the calendar service is queried from one day
			// before the plan date for planDays days. The models generated below start at the plan
			// date itself.
			planDate = getShortData(planDate);
// 从paramDyn对象中获取计划天数
			int planDays = paramDyn.getInt("plandays");

			// 设置开始日期为计划日期的前一天
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(planDate);
			calendar.add(Calendar.DATE, -1);
			Date beginDate = calendar.getTime();

			// 获取生产线ID列表
			List<Object> productLineIds = productLineMap.keySet().stream().map(x -> (Object) x)
					.collect(Collectors.toList());

			// 获取工作日信息映射表
			Map<Long, JSONObject> workDayInfo = getWorkDayInfo(productLineIds, beginDate, planDays);
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// queryClassSystem maps each remaining line to the shift system of its rule; lines
			// whose shift system is not among the loaded records get no generated entries.
			Map<Long, DynamicObject> proToClassSystem = queryClassSystem(productLineMap);
// 遍历产线与班制的映射，生成对应的工作日历条目
			for (Map.Entry<Long, DynamicObject> mapEntry : proToClassSystem.entrySet()) {
				Long productLineId = mapEntry.getKey();
//				设置当前日期为计划日期
				cal.setTime(planDate);
				DynamicObject shiftDyn = mapEntry.getValue();
//				获取指定生产线ID的工作日信息
				JSONObject jsonObject = workDayInfo.get(productLineId);
// 遍历计划天数，生成工作日历条目
				for (int i = 0; i < planDays; i++) {
					String dateStr = sdf.format(cal.getTime());
					// Service data is read by yyyy-MM-dd day strings, matching the local sdf here.
					// A line with no service data gets type "4" for every day; a line with data
					// but no value for a day gets null.
					String workDayType = jsonObject == null ? "4" : jsonObject.getString(dateStr);
// 添加工作日历条目到列表中
					workCalendarModelList
							.add(new ManualWorkCalendarModel(shiftDyn, cal.getTime(), workDayType, productLineId));
// 加1天到当前日期
					cal.add(Calendar.DATE, 1);
				}

			}

		}

		return workCalendarModelList;
	}
	/**
	 * 根据生产线规则集合查询班制映射表
	 * 
	 * 此方法主要目的是通过给定的生产线规则集合，查询并构建一个映射表，该映射表将生产线编号与相应的班制信息相关联
	 * 这样做可以更方便地根据生产线编号获取相关的班制信息
	 * 
	 * @param productLineRules 生产线规则集合，每个元素包含生产线编号和班制信息
	 * @return 返回一个映射表，键为生产线编号，值为对应的班制信息
	 */
	public static Map<Long, DynamicObject> queryClassSystem(Map<Long, DynamicObject> productLineRules) {
		// 检查输入的生产线规则集合是否为空，如果为空，则返回一个空的映射表
		if (productLineRules == null || productLineRules.size() == 0) {
			// Empty or null input returns an empty map without loading anything.
			return new HashMap<>(2);
		}

		// 初始化用于存储最终结果的映射表及其相关数据结构
		Map<Long, DynamicObject> proToClassSystem = new HashMap<>(productLineRules.size());
		Map<Long, List<Long>> shiftIdToProIds = new HashMap<>(productLineRules.size());
		Set<Long> classids = new HashSet<>(16);

		// 遍历生产线规则集合，提取班制ID并构建相关映射关系
		for (DynamicObject dynamicObject : productLineRules.values()) {
			long shiftId = dynamicObject.getLong("shiftwork.id");
			classids.add(shiftId);
			List<Long> proIdList = shiftIdToProIds.computeIfAbsent(shiftId, k -> new ArrayList<>());
			proIdList.add(dynamicObject.getLong("prolinenum.id"));
		}

		// 加载班制信息
		DynamicObjectType classSystemType = ORM.create().newDynamicObject("mpdm_classsystem").getDynamicObjectType();
		// The dynamic type is taken from a newly created mpdm_classsystem object, and all
		// collected ids are loaded in one call.
		DynamicObject[] classSystems = BusinessDataServiceHelper.load(classids.toArray(), classSystemType);

		// 将班制ID映射到生产线编号
		for (DynamicObject obj : classSystems) {
			long id = obj.getLong("id");
			List<Long> proIds = shiftIdToProIds.get(id);
			if (proIds == null || proIds.isEmpty()) {
				continue;
			}

			for (Long proId : proIds) {
				proToClassSystem.put(proId, obj);
			}
		}
		return proToClassSystem;
	}

	/**
	 * 创建一个基于组织ID的产品线标识过滤器
	 * 
	 * 此方法用于构建一个过滤器对象，用于查询特定组织下的产品线信息
	 * 它主要关注产品线的状态和启用情况，确保只获取到有效且可用的产品线信息
	 * 
	 * @param orgId 组织ID，用于标识特定的组织
	 * @return QFilter 返回构建好的过滤器对象
	 */
	private static QFilter getProductLineQFilter(Long orgId) {
		// 创建一个基本的过滤器，用于筛选状态为"C"的产品线
		QFilter filter = new QFilter("status", "=", "C");
		// 进一步筛选出启用状态为"1"的产品线
		filter.and(new QFilter("enable", "=", "1"));
		// 基于组织ID，使用基础数据服务助手创建并附加一个额外的过滤条件
		filter.and(BaseDataServiceHelper.getBaseDataFilter("mps_prolineruledef", orgId));

		// Shared by queryProductLineRuleByOrgId and getAllWorkCenterByOrgId, so both see the same
		// rules: status C, enabled, and within the base-data filter for orgId.
		return filter;
	}

	/**
	 * 获取传入日期的短日期（只包含年、月、日）
	 * 
	 * 此方法主要用于去除日期中的时间部分，只保留日期信息例如，将"2020-07-01 12:34:56"转换为"2020-07-01"
	 * 这在需要忽略具体时间、只关注日期的情况下非常有用
	 * 
	 * @param date 传入的日期，可以包含时间信息
	 * @return 返回去除时间部分后的短日期对象，如果传入的日期为空，则返回null
	 */
	public static Date getShortData(Date date) {
		// 创建一个日历对象，用于处理日期的加减运算
		Calendar calendar = Calendar.getInstance();
		// 如果日期为空，则直接返回传入的日期对象
		if (date == null) {
			return date;
		}
		// 将日历对象的时间设置为传入的日期
		calendar.setTime(date);
		// 设置日历对象的时间部分为0点0分0秒0毫秒，以获取当天的第一个时间点
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// Time fields are zeroed in the JVM default time zone, so two Dates on the same local day
		// produce equal results and can serve as day keys.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 返回处理后的短日期对象
		return calendar.getTime();
	}

	/**
	 * 获取生产线工作日信息
	 * 
	 * 本函数主要用于根据生产线ID列表、开始时间以及计划天数，获取相应生产线在指定时间范围内的工作日信息 它通过调用外部的日历服务来获取这些信息，并将结果存储在一个映射中返回
	 * 
	 * @param productLineIds 生产线ID列表，用于指定需要查询的生产线
	 * @param startDateTime 开始时间，用于指定查询的起始时间
	 * @param planDay 计划天数，用于计算查询的结束时间
	 * @return 返回一个映射，键为生产线ID，值为该生产线的工作日信息JSON对象
	 */
	public static Map<Long, JSONObject> getWorkDayInfo(List<Object> productLineIds, Date startDateTime, int planDay) {

		// 初始化用于存储结束时间的日历实例
		Calendar cal = Calendar.getInstance();
		// The end date is start plus planDay days. For example, a start one day before the plan
		// date with 7 plan days ends six days after the plan date.
		cal.setTime(startDateTime);
		// 在开始时间的基础上增加计划天数，得到结束时间
		cal.add(Calendar.DATE, planDay);
		// 初始化用于存储每个生产线工作日信息的映射
		Map<Long, JSONObject> map = new HashMap<>(16);

		// 遍历产品线ID列表，为每个产品线获取工作日信息
		for (Object productLineId : productLineIds) {
			// 调用日历服务，获取指定产品线在指定时间范围内的工作日信息
			JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("bd", "mpdm", "ICalendarService",
					"getCalendarData", new Object[] { (Long) productLineId, "C", "A", null, startDateTime, cal.getTime() });

			// 检查日历服务调用是否成功，如果不成功则记录日志并继续下一个产品线
			boolean success = result.getBoolean("issuccessful");
			// A failed call for one line is logged at info level and skipped, so that line has no
			// map entry and getWorkCalendatModelByOrgId falls back to type "4" for it.
			if (!success) {

				logger.info("生产线id: " + productLineId.toString() + "查询为空，原因：" + result.getString("msg"));

				continue;
			}

			// 解析返回的工作日信息，并存储到映射中
			JSONArray dataArr = result.getJSONArray("data");

			// 将解析后的工作日信息存储到映射中，以生产线ID为键
			map.put((Long) productLineId, dataArr.getJSONObject(0).getJSONObject("workdateentry"));

		}

		// Each value is the workdateentry object from the first element of the service's data
		// array; getWorkCalendatModelByOrgId reads it by yyyy-MM-dd day strings.
		return map;
	}

	/**
	 * 生成日期键
	 * 
	 * 此方法主要用于将Date对象转换为一个标准格式的日期字符串作为日期的键它使用Calendar类来获取年、月、日信息，
	 * 然后将其格式化为一个字符串，格式为"YYYY-MM-DD"这样做的目的是为了方便地存储和比较日期，以及在集合中使用日期作为键
	 * 
	 * @param date 需要转换的日期对象
	 * @return 返回一个格式化后的日期字符串，作为日期的键
	 */
	public static String getDateKey(Date date) {
		// 初始化一个Calendar实例，用于获取日期的年月日信息
		Calendar cal = Calendar.getInstance();
		// 将Calendar实例的时间设置为传入的日期
		cal.setTime(date);

		// 使用Calendar实例获取年、月、日信息，并将其格式化为字符串
		// 月份需要加1，因为Calendar中的月份是从0开始计数的
		String value = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));

		// Month and day are zero-padded, for example month 3 and day 5 become "-03-05".
		// getFillDimensionList builds keys with this method both from calendar-model millis and
		// from plan dates, so time of day never affects a match.
		return value;
	}

	/**
	 * 初始化手动工作日历动态对象
	 * 
	 * @param entityType 实体类型，定义动态对象的属性和结构
	 * @param productLineId 生产线ID，标识特定的生产线
	 * @param paramId 参数ID，用于查询排班计划和日期信息
	 * @param manualWorkCalendarModel 手动工作日历模型列表，用于获取具体的班次信息
	 * @return 返回一个动态对象，该对象包含了生产线的详细排班计划信息
	 */
	public static DynamicObject initManualWorkCalendarDy(MainEntityType entityType, Long productLineId, Long paramId,
			List<ManualWorkCalendarModel> manualWorkCalendarModel) {
		// 创建动态对象实例
		DynamicObject dynamicObject = new DynamicObject(entityType);
		// 获取动态对象的条目集合
		DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection(KEY_ENTRYENTITY);
		// 获取条目集合的动态对象类型
		DynamicObjectType entryentityType = entryCol.getDynamicObjectType();
		// 查询排班计划
		DataSet scheduleplanManual = getScheduleplanManual(paramId, productLineId, manualWorkCalendarModel);

		// 初始化排班计划映射和手动排班详情模型映射
		Map<String, List<ManualScheduleDetailModel>> scheduleplanManualMap = new HashMap<>(16);
		// Both maps receive the same detail model objects but in separate lists per key, because
		// store columns and show columns each consume their own list from the front as rows are
		// filled.
		Map<String, List<ManualScheduleDetailModel>> manualScheduleDetailModelMap = new HashMap<>(16);

		// 遍历排班计划，填充映射数据
		for (Row row : scheduleplanManual.copy()) {

			Long shitfclass = row.getLong("shitfclass");
			Date scheduledate = row.getDate("scheduledate");
			String mergeKey = row.getString("mergekey");
			Integer scheduleSeq = row.getInteger("scheduleseq");
			String unitname = row.getString("unitname");
			Date starttime = row.getDate("starttime");
			Date endtime = row.getDate("endtime");
			BigDecimal scheduleQty = row.getBigDecimal("scheduleqty");
			// The key is the yy/M/d date plus the shift id, for example "<yy>/3/5_42". Grid
			// property names must start with the same date text and shift id for the lookups below
			// to match.
			String key = sdf.get().format(scheduledate) + "_" + shitfclass.toString();
			ManualScheduleDetailModel detailModel = new ManualScheduleDetailModel();
			detailModel.setMergeKey(mergeKey);
			detailModel.setStatus(row.getString("rowstatus"));
			detailModel.setPlanId(row.getLong("planid"));
			detailModel.setScheduleSeq(scheduleSeq);
			detailModel.setScheduleQty(scheduleQty);
			detailModel.setRemark(row.getString("remark"));
			detailModel.setCustomValue(row.getString("customvalue"));
			detailModel.setMaterialName(row.getString("materielname"));
			detailModel.setUnitName(unitname);
			detailModel.setPrecision(row.getInteger("precision"));
			String type = row.getString("precisionaccount");
			detailModel.setRoundingMode(getRoundingModeByType(type));
			detailModel.setBizType(row.getString("biztype"));
			detailModel.setBeginDate(starttime);
			detailModel.setEndDate(endtime);

			// 填充手动排班详情模型映射
			List<ManualScheduleDetailModel> manualScheduleDetailModels = manualScheduleDetailModelMap.get(key);
			// Records are appended in query order, which is ascending scheduleseq, so a record's
			// position in its list decides which grid row it lands in.
			if (manualScheduleDetailModels == null) {
				manualScheduleDetailModels = new ArrayList<>();
			}
			manualScheduleDetailModels.add(detailModel);
			manualScheduleDetailModelMap.put(key, manualScheduleDetailModels);

			// 填充排班计划映射
			List<ManualScheduleDetailModel> scheduleplanManualList = scheduleplanManualMap.get(key);
			if (scheduleplanManualList == null) {
				scheduleplanManualList = new ArrayList<>(16);
			}
			scheduleplanManualList.add(detailModel);
			scheduleplanManualMap.put(key, scheduleplanManualList);

		}
		// 计算最大行数
		int maxRowCount = calculateMaxRowCount(scheduleplanManual.copy());
		scheduleplanManual.close();
		// maxRowCount is the largest number of records sharing one date and shift, and the grid
		// never has fewer than 10 rows. For example, 3 records in the busiest shift still give 10
		// rows.
		if (maxRowCount < 10) {
			maxRowCount = 10;
		}

		// 生成动态对象的条目数据
		int seq = 1;
		// Keyed by 0-based row index; each value lists the show fields in that row whose record
		// has a business type other than A.
		Map<Integer, List<String>> disableMap = new HashMap<>(16);

		// 遍历条目数据，填充动态对象
		for (int x = 0; x < maxRowCount; x++) {
			// 创建新的条目动态对象
			DynamicObject entryRow = new DynamicObject(entryentityType);
			// Every property of the entry type is visited for every row, so each date and shift
			// column receives at most one record per row.
			DataEntityPropertyCollection properties = entryRow.getDynamicObjectType().getProperties();

			// 遍历条目属性，填充动态对象的属性值
			List<String> disableList = new ArrayList<>(10);
			for (IDataEntityProperty property : properties) {

				String propName = property.getName();

				// 处理排产日期列，填入行序号
				if (propName.equals("plandate")) {
					// The plandate column holds the 1-based row number (1, 2, 3, …), not a date.
					entryRow.set("plandate", seq);
					seq++;
				} else {
					// 判断动态对象行中是否使用的动态属性
					if (!propName.contains("_")) { // 非动态属性进行下一次循环
						// Properties without an underscore are not date and shift columns and stay
						// empty.
						continue;
					}

					// Only the first two underscore parts are used, so "<date>_<shift>" and
					// "<date>_<shift>_store" resolve to the same record key.
					String[] key = propName.split("_");
					String dateKey = key[0];
					String shiftKey = key[1];
					String mapKey = dateKey + "_" + shiftKey;

					// 处理存储标识
					if (propName.contains(STORE_END_FLAG)) {
						// 取出对应的存储对象
						List<ManualScheduleDetailModel> manualScheduleDetailModels = manualScheduleDetailModelMap
								.get(mapKey);

						// 校验对应的字段属性
						if (null == manualScheduleDetailModels || manualScheduleDetailModels.size() == 0) {
							continue;
						} else {
							if (manualScheduleDetailModelMap.containsKey(mapKey)) {
								// The store cell gets the whole detail model as JSON. Removing the
								// head of the list means the next row receives the next record of
								// this date and shift.
								ManualScheduleDetailModel detailModel = manualScheduleDetailModels.get(0);
								String modelString = SerializationUtils.toJsonString(detailModel);
								entryRow.set(propName, modelString);
								manualScheduleDetailModels.remove(0);
							}
						}
					}

					// 处理显示标识
					else {
						// 判断排产日历表中是否包含这个关键字
						if (scheduleplanManualMap.containsKey(mapKey)) {

							// 取出对应的存储对象
							List<ManualScheduleDetailModel> scheduleplanManualList = scheduleplanManualMap
									.get(mapKey);
							if (null == scheduleplanManualList || scheduleplanManualList.size() == 0) {
								continue;
							}

							// 取出存储对象的元素
							ManualScheduleDetailModel detailModel = scheduleplanManualList.get(0);
							// A record whose business type is not A has its show cell marked for
							// disabling in this row.
							if (!StringUtils.equals(detailModel.getBizType(), "A")) {
								disableList.add(propName);
							}
							// 设置对应的显示值
							String value = getDetailModelShowValue(detailModel);
							// Display text comes from the extension-aware getDetailModelShowValue.
							// Removing the head keeps show columns in step with store columns row
							// by row.
							entryRow.set(propName, value);
							scheduleplanManualList.remove(0);

						}
					}

				}

			}

			// key=清单中动态对象字段行索引,value=disable的字段key集合
			if (CollectionUtils.isNotEmpty(disableList)) {
				// Rows without disabled cells are left out of the map, so an absent index means
				// every cell in that row stays enabled.
				disableMap.put(x, disableList);
			}

			// 排班计划条目增加排班清单
			entryCol.add(entryRow);
		}

		// Serialized to Base64 only after all rows are built, so disableinfo covers every row of
		// the grid.
		dynamicObject.set("disableinfo", SerializationUtils.serializeToBase64(disableMap));

		return dynamicObject;
	}
	/**
	 * 根据详情模型获取显示值
	 *
	 * @param detailModel 详情模型，包含详细信息
	 * @return 显示值字符串，如果无法获取详情则返回null
	 */
	public static String getDetailModelShowValue(ManualScheduleDetailModel detailModel) {
		// The AtomicReference carries the value out of the lambda, which cannot assign a local
		// variable; if the callback never runs, the method returns null.
		AtomicReference<String> reference = new AtomicReference<>();
		// 创建插件代理，用于调用服务接口
		PluginProxy<ScheduleWorkbenchService> pluginProxy = PluginProxy.create(new ScheduleWorkbenchServiceImpl(),
				ScheduleWorkbenchService.class, MPS_SCHEDULEWORKBENCH_EXT, null);
		// 调用服务接口的getDetailModelShowValue方法，获取详情模型的显示值
		pluginProxy.callReplaceIfPresent(service -> {
			String msg = service.getDetailModelShowValue(detailModel);
			reference.set(msg);
			// 返回获取到的显示值
			return reference.get();
		});
		return reference.get();

	}
	/**
	 * 根据类型获取舍入模式
	 * 
	 * 本函数的作用是将特定的类型字符串转换为对应的RoundingMode对象，以便于在数值计算中使用
	 * RoundingMode枚举提供了几种不同的舍入方式，用于控制数值的舍入规则
	 * 
	 * @param type 类型字符串，用于确定使用哪种舍入模式
	 * @return RoundingMode 舍入模式，根据不同的类型字符串返回对应的舍入模式
	 */
	public static RoundingMode getRoundingModeByType(String type) {
//		判断类型是否为"1"
		if (StringUtils.equals(type, "1")) {
			// Uses the same codes as getPrecisionType: null, blank or unknown codes fall back to
			// HALF_UP.
			return RoundingMode.HALF_UP;
		}
//		判断类型是否为"2"
		else if (StringUtils.equals(type, "2")) {
			return RoundingMode.DOWN;
		}
//		判断类型是否为"3"
		else if (StringUtils.equals(type, "3")) {
			return RoundingMode.UP;
		} else {
//			所有情况都不满足时
			return RoundingMode.HALF_UP;
		}
	}
	/**
	 * 生产计划查询
	 * 根据提供的参数ID、产品线ID和手动工作日历模型列表，查询并返回相应的生产计划数据
	 * 
	 * @param paramId 参数ID，用于查询特定的生产计划
	 * @param productLineId 产品线ID，用于筛选特定产品线的生产计划
	 * @param manualWorkCalendarModelList 手动工作日历模型列表，用于确定哪些班次需要包含在查询结果中
	 * @return 返回符合条件的生产计划数据集
	 */
	private static DataSet getScheduleplanManual(Long paramId, Long productLineId,
			List<ManualWorkCalendarModel> manualWorkCalendarModelList) {

		// 获取日期列表
		List<ManualDateModel> dateList = ManualScheduleHelper.getScheduleDateList(paramId, false);
		// 获取填充维度列表
		List<FillDimensionModel> fillDimensionList = getFillDimensionList(productLineId, paramId,
				manualWorkCalendarModelList);
		// 初始化班次ID列表
		Set<Long> shiftIdList = getShiftIdList(fillDimensionList);
// 初始化计划日期列表
		List<Date> planDateList = new ArrayList<>(16);
// 遍历日期列表，提取日期并加入计划日期列表
		for (ManualDateModel manualDateModel : dateList) {
//			获取日期
			Date date = manualDateModel.getDate();
//			将日期加入计划日期列表
			planDateList.add(date);
		}

// 初始化产品线ID列表
		Set<Long> productLineIdList = new HashSet<>(1);
//		将产品线ID加入列表
		productLineIdList.add(productLineId);
//		获取手动排产过滤器
		QFilter[] manualScheduleFilter = getManualScheduleFilter(planDateList, productLineIdList, shiftIdList, paramId);
// 定义查询字段
		String selectFields = "entryentity.materiel material,entryentity.materiel.name materielname,entryentity.shitfclass shitfclass,"
				+ "entryentity.scheduledate scheduledate,entryentity.rowstatus rowstatus,entryentity.planid planid,"
				+ "entryentity.scheduleseq scheduleseq,entryentity.scheduleqty scheduleqty,entryentity.unit unit,"
				+ "entryentity.unit.name unitname,entryentity.unit.precisionaccount precisionaccount,entryentity.unit.precision precision,"
				+ "entryentity.biztype biztype,entryentity.mergekey mergekey,entryentity.starttime starttime," + "entryentity.endtime endtime,entryentity.remark remark,entryentity.customvalue customvalue";

// 执行查询并返回结果
		return QueryServiceHelper.queryDataSet("getScheduleplanManualAlgo", "mps_scheduleplan_manual", selectFields,
				manualScheduleFilter, "entryentity.scheduleseq");
	}
	/**
	 * 获取填充维度列表，用于手动工作日历模型中生成日期和班次信息
	 * 
	 * @param productLineId 产品线ID，标识特定的生产线
	 * @param paramId 参数ID，用于获取日期列表
	 * @param calendarModels 手动工作日历模型列表，包含特定日期的工作信息
	 * @return 返回一个填充维度列表，包括排产日期及每日的班次和工作状态
	 */
	public static List<FillDimensionModel> getFillDimensionList(Long productLineId, Long paramId,
			List<ManualWorkCalendarModel> calendarModels) {
		// 初始化填充维度列表
		List<FillDimensionModel> fillDimensionList = new ArrayList<>(16);
		// 创建排产日期填充维度模型，并设置其不作为周列
		FillDimensionModel fillDimensionModel = new FillDimensionModel("plandate",
				ResManager.loadKDString("排产日期", "SchedulePlanHelper_16", "mmc-mps-business", new Object[0]), new TextField());
		// The first column is the plain-text plandate column, which is not a week column;
		// initManualWorkCalendarDy fills it with row numbers.
		fillDimensionModel.setIsWeekColumn(false);
		fillDimensionList.add(fillDimensionModel);
		// 获取排班日期列表
		List<ManualDateModel> dateList = ManualScheduleHelper.getScheduleDateList(paramId, false);

		// 构建当前产线的日期键到日历模型的映射，用于快速查找特定日期的工作日历信息
		Map<String, ManualWorkCalendarModel> calendarMap = new HashMap<>();
		for (ManualWorkCalendarModel model : calendarModels) {
			// Only models for this line are kept, keyed by day; a later model for the same day
			// overwrites an earlier one.
			if (model.getProLineId() == productLineId.longValue()) {
				String dateKey = getDateKey(new Date(model.getDate()));
				calendarMap.put(dateKey, model);
			}
		}
		// 遍历日期列表，为每个日期创建填充维度模型，并关联班次和工作状态信息
		if (CollectionUtils.isNotEmpty(dateList)) {
			for (ManualDateModel manualDateModel : dateList) {
				// 获取当前日期并计算对应的周几
				Date manualDate = manualDateModel.getDate();
				String weekdayChinese = getWeekdayChinese(manualDate);
				// 创建显示列和存储列的字段维度模型
				scheduleDateList.add(manualDateModel.getDateStr());
				// Each plan date adds a pair of columns: a text-area show column named after the
				// date string and captioned with the weekday, and a text store column with the
				// _store suffix on both its name and its caption.
				FillDimensionModel fillDimension = new FillDimensionModel(manualDateModel.getDateStr(),
						manualDateModel.getDateStr() + weekdayChinese, new TextAreaField());
				FillDimensionModel fillDimensionStore = new FillDimensionModel(
						manualDateModel.getDateStr() + STORE_END_FLAG,
						manualDateModel.getDateStr() + weekdayChinese + STORE_END_FLAG, new TextField());
				// 设置字段属性
				fillDimension.setIsWeekColumn(true);
				fillDimensionStore.setIsWeekColumn(true);
				// 设置工作日历模型关联
				String currentDateKey = getDateKey(manualDate);

				ManualWorkCalendarModel matched = calendarMap.get(currentDateKey);
				// A date with no calendar model for this line still gets its columns, but without
				// a model, so getShiftIdList collects no shift ids for it.
				if (matched != null) {
					fillDimension.setManualWorkCalendarModel(matched);
					fillDimensionStore.setManualWorkCalendarModel(matched);
				}

				fillDimensionList.add(fillDimension);
				fillDimensionList.add(fillDimensionStore);

			}
		}

		return fillDimensionList;
	}
	/**
	 * 获取传入日期的中文星期字符串
	 * 
	 * @param date 需要获取中文星期的日期
	 * @return 返回日期对应的中文星期，如：周一、周二等 如果传入的日期为null，则返回null
	 */
	public static String getWeekdayChinese(Date date) {
		// 如果传入的日期为空，则返回null
		if (date == null) {
			return null;
		}

		// 初始化一个Calendar实例，并设置为传入的日期
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// 获取日期对应的星期几的整数值，周日为1，周一为2，以此类推
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
// 定义中文星期字符串数组，顺序与Calendar中的星期常量保持一致
		String monday = ResManager.loadKDString("周一", "SchedulePlanHelper_17", "mmc-mps-business", new Object[0]);
		String tuesday = ResManager.loadKDString("周二", "SchedulePlanHelper_18", "mmc-mps-business", new Object[0]);
		String wednesday = ResManager.loadKDString("周三", "SchedulePlanHelper_19", "mmc-mps-business", new Object[0]);
		String thursday = ResManager.loadKDString("周四", "SchedulePlanHelper_20", "mmc-mps-business", new Object[0]);
		String friday = ResManager.loadKDString("周五", "SchedulePlanHelper_21", "mmc-mps-business", new Object[0]);
		String saturday = ResManager.loadKDString("周六", "SchedulePlanHelper_22", "mmc-mps-business", new Object[0]);
		String sunday = ResManager.loadKDString("周日", "SchedulePlanHelper_23", "mmc-mps-business", new Object[0]);
		// Array order follows Calendar.DAY_OF_WEEK, which runs from Sunday = 1 to Saturday = 7; so
		// Monday, value 2, reads index 1. Labels are loaded again on every call.
		String[] weekDays = { sunday, monday, tuesday, wednesday, thursday, friday, saturday };

		// 根据获取到的星期几的整数值，返回对应的中文星期字符串
		return weekDays[dayOfWeek - 1];
	}
	/**
	 * 计算数据集中按日期和班次分组后的每组最大记录数
	 * 
	 * @param dataSet 数据集，包含待处理的数据记录
	 * @return 返回按日期和班次分组后，每组的最大记录数如果输入数据集为空，则返回10作为默认值
	 */
	private static int calculateMaxRowCount(DataSet dataSet) {
		// 初始化一个用于按日期和班次分组的计数映射表
		Map<String, Integer> groupCountMap = new HashMap<>();
//		如果数据集为空，则返回默认值10
		if (dataSet == null) {
			// A null data set returns 10 at once; an empty one returns 0, which the caller then
			// raises to 10.
			return 10;
		}
//		遍历数据集中的每一行
		for (Row row : dataSet) {
			Date scheduledate = row.getDate("scheduledate");
			Long shitfclass = row.getLong("shitfclass");
//			初始化分组键
			String groupKey = "";
//			如果排班日期不为空，则使用日期作为分组键的一部分
			if (scheduledate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				groupKey = sdf.format(scheduledate);
			}
			// Groups by yyyy-MM-dd and shift id, with "null" standing in for a missing shift. For
			// example, three rows for one day and shift plus one row for another give counts 3 and
			// 1, so the result is 3.
			groupKey += "_" + (shitfclass != null ? shitfclass : "null");
//			更新分组计数
			Integer count = groupCountMap.getOrDefault(groupKey, 0);
			groupCountMap.put(groupKey, count + 1);
		}
//		遍历分组计数，找到最大计数
		int maxCount = 0;
		for (Integer count : groupCountMap.values()) {
			if (count > maxCount) {
				maxCount = count;
			}
		}
//		返回最大计数
		return maxCount;
	}
	/**
	 * 获取指定条件下生产线的负载率
	 * 
	 * @param productLineIds 生产线ID集合
	 * @param shiftIds 班次ID集合
	 * @param planDateList 计划日期列表
	 * @param materialId 物料ID，不为空时一并用于查询产线规则
	 * @param paramId 参数ID，用于特定排产计划的查询
	 * @return 返回一个映射，键为生产线、日期和班次的组合标识，值为该组合下的负载率计算结果
	 */
	public static Map<String, ManualSchedulPlanCalResultModel> getCapacityLoadRate(Set<Long> productLineIds,
			Set<Long> shiftIds, List<Date> planDateList, Long materialId, Long paramId) {
		// 初始化结果映射
		Map<String, ManualSchedulPlanCalResultModel> result = new HashMap<>(16);
		// 获取手动排产过滤器
		QFilter[] manualScheduleFilter = getManualScheduleFilter(planDateList, productLineIds, shiftIds, paramId);
		// 查询排程计划数据集

		DataSet schedulplanDs = QueryServiceHelper.queryDataSet("schedulplanAlgo", "mps_scheduleplan_manual",
				"id,entryentity.shitfclass shiftclass,entryentity.starttime starttime,entryentity.endtime endtime,entryentity.materiel materiel,entryentity.scheduleqty scheduleqty,entryentity.scheduleline scheduleline,entryentity.scheduledate scheduledate", manualScheduleFilter,
				null);
		// 初始化物料集合
		Set<Long> materialSet = new HashSet<>(16);
		// 遍历排程计划数据集，收集物料
		for (Row row : schedulplanDs.copy()) {
			// This first pass collects the materials found in the filtered plan rows. With none,
			// the result is empty and no shift, rule or changeover data is queried.
			Long materiel = row.getLong("materiel");
			materialSet.add(materiel);
		}
		// 如果物料集合为空，则直接返回结果
		if (materialSet.size() == 0) {
			return result;
		}
		// 如果物料ID不为空，则添加到物料集合中
		if (null != materialId) {
			// The caller's material joins the set only after that check, so it widens the rule
			// query but never creates results on its own.
			materialSet.add(materialId);
		}
		QFilter qShiftId = new QFilter("id", "in", shiftIds);
		DataSet shiftDs = QueryServiceHelper.queryDataSet("shiftAlgo", "mpdm_workshifts",
				"id,entryentity.workstarttime workstarttime,entryentity.workendtime workendtime", new QFilter[] { qShiftId },
				null);
		// 初始化班次工作时间映射（单位：秒）
		Map<Long, BigDecimal> shiftTimeMap = new HashMap<>();
		// 遍历班次数据集，获取班次开始和结束时间，累计工作秒数
		for (Row row : shiftDs) {
			// Start and end are treated as seconds from midnight; an end before the start crosses
			// midnight. For example, 79200 to 21600 becomes 79200 to 108000, which is 28800
			// seconds or 8 hours.
			BigDecimal workstarttime = row.getBigDecimal("workstarttime");
			BigDecimal workendtime = row.getBigDecimal("workendtime");
			// 跨天班次，结束时间加一天
			if (workendtime.compareTo(workstarttime) < 0) {
				workendtime = workendtime.add(BigDecimal.valueOf(24 * 60 * 60));
			}
			BigDecimal workSecond = workendtime.subtract(workstarttime);
			Long shiftId = row.getLong("id");
			BigDecimal workTime = shiftTimeMap.getOrDefault(shiftId, BigDecimal.ZERO);
			// A shift with several working periods sums them, so its total is the working time
			// across all of its entry rows.
			shiftTimeMap.put(shiftId, workTime.add(workSecond));

		}

		QFilter qProductLineRule = new QFilter("prolinenum", "in", productLineIds);
		QFilter qMaterial = new QFilter("m_entryentity.pronum", "in", materialSet);
		QFilter qStatus = new QFilter("status", "=", "C");
		QFilter qEnable = new QFilter("enable", "=", "1");
		// 查询生产线规则数据
		DataSet scheduleRuleDs = QueryServiceHelper.queryDataSet("prolineruledefAlgo", "mps_prolineruledef",
				"id prolineruledefId,prochangerules,prolinenum,m_entryentity.pronum pronum,mutexrules,m_entryentity.beat beat,m_entryentity.beattime beattime,m_entryentity.timeunit timeunit,capacitytype,m_entryentity.propreparhours propreparhours,m_entryentity.workhourunit workhourunit,m_entryentity.dayoutput dayoutput",
				new QFilter[] { qProductLineRule, qMaterial, qStatus, qEnable }, null);
		// 初始化切换规则ID集合
		Set<Long> changeRuleList = new HashSet<>(16);
		// 遍历生产线规则数据集，获取切换规则ID
		for (Row row : scheduleRuleDs.copy()) {
			// Collects the changeover rule ids referenced by the matched rules, which limits the
			// loss query further down.
			Long changeRuleId = row.getLong("prochangerules");
			changeRuleList.add(changeRuleId);
		}
		// 将生产计划和生产线规则进行联接
		DataSet orderDs = schedulplanDs.leftJoin(scheduleRuleDs).on("materiel", "pronum").on("scheduleline", "prolinenum")
				.select(schedulplanDs.getRowMeta().getFieldNames(), scheduleRuleDs.getRowMeta().getFieldNames()).finish();
		// 初始化分组映射
		Map<String, List<ManualSchedulPlanModel>> groupMap = new HashMap<>(16);
		// 初始化生产线每日工作时间映射和每日产量映射（用于日产能计算）
		Map<String, BigDecimal> dailyCapacityMap = new HashMap<>();  // 生产线+日期 → 当日工作时间（小时）
		Map<String, BigDecimal> dayOutputMap = new HashMap<>();      // 生产线+日期 → 日产量（用于日产能计算）
		// 遍历生产计划和生产线规则联接集合，构造ManualSchedulPlanModel并分组
		for (Row row : orderDs) {
			Long productLineId = row.getLong("scheduleline");
			Date scheduleDate = row.getDate("scheduledate");
			Long shiftClass = row.getLong("shiftclass");
			// The group key is line_date_shift with sdf's yy/M/d date, for example
			// "12_<yy>/3/5_42". The daily key drops the shift, and the groups are split back into
			// exactly three parts below.
			String key = productLineId + "_" + sdf.get().format(scheduleDate) + "_" + shiftClass; // 包含班次信息
			String dailyKey = productLineId + "_" + sdf.get().format(scheduleDate); // 用于日产能计算的键（不包含班次）

			ManualSchedulPlanModel manualSchedulPlanModel = new ManualSchedulPlanModel();
			manualSchedulPlanModel.setId(row.getLong("id"));
			manualSchedulPlanModel.setMaterialId(row.getLong("materiel"));
			manualSchedulPlanModel.setScheduleQty(row.getBigDecimal("scheduleqty"));
			manualSchedulPlanModel.setStartTime(row.getDate("starttime"));
			manualSchedulPlanModel.setEndTime(row.getDate("endtime"));
			manualSchedulPlanModel.setShiftClassId(row.getLong("shiftclass"));
			manualSchedulPlanModel.setScheduleLineId(row.getLong("scheduleline"));
			manualSchedulPlanModel.setScheduleDate(row.getDate("scheduledate"));
			manualSchedulPlanModel.setProChangeRule(row.getLong("prochangerules"));

			String capacitytype = row.getString("capacitytype");
			manualSchedulPlanModel.setCapacitytype(row.getString("capacitytype"));
			// 收集日产量用于日产能计算
			if ("C".equals(capacitytype)) {
				BigDecimal dayOutput = row.getBigDecimal("dayoutput");
				// Only daily-output (type C) rules record a day output; a later row for the same
				// line and day overwrites an earlier one.
				dayOutputMap.put(dailyKey, dayOutput);
			}

			BigDecimal beatTime = row.getBigDecimal("beattime");
			if (beatTime != null) {
				String timeUnit = row.getString("timeunit");
				// Beat time and preparation hours are normalized to hours through convertToHours,
				// each using the unit stored on its own rule.
				manualSchedulPlanModel.setBeatTime(convertToHours(beatTime, timeUnit));
			}

			manualSchedulPlanModel.setBeat(row.getBigDecimal("beat"));

			BigDecimal prepareHours = row.getBigDecimal("propreparhours");
			if (prepareHours != null) {
				String workHourUnit = row.getString("workhourunit");
				manualSchedulPlanModel.setPrepareHours(convertToHours(prepareHours, workHourUnit));
			}
			// 按"产线+日期+班次"分组
			if (!groupMap.containsKey(key)) {
				groupMap.put(key, new ArrayList<>());
			}
			groupMap.get(key).add(manualSchedulPlanModel);
		}

		// 为每个生产线-日期汇总当日班次工作时间（用于日产能计算）
		for (Map.Entry<String, List<ManualSchedulPlanModel>> entry : groupMap.entrySet()) {
			String groupKey = entry.getKey();
			List<ManualSchedulPlanModel> modelList = entry.getValue();
			String[] keyParts = groupKey.split("_");
			// For each group whose first record is type C, that shift's working hours are added to
			// the line-day total. For example, two type C shifts of 8 hours each on one day give
			// 16 hours.
			if (keyParts.length >= 3) {
				String productLineId = keyParts[0];
				String scheduleDate = keyParts[1];
				String shiftClassId = keyParts[2];
				String dailyKey = productLineId + "_" + scheduleDate;

				if (modelList != null && !modelList.isEmpty()) {
					// 检查第一个记录的 capacitytype 来决定计算方式
					ManualSchedulPlanModel firstModel = modelList.get(0);
					if ("C".equals(firstModel.getCapacitytype())) {
						// 计算当日每个班次时间（小时）并汇总
						Long shiftId = Long.parseLong(shiftClassId);
						BigDecimal shiftWorkTime = shiftTimeMap.getOrDefault(shiftId, BigDecimal.ZERO);
						// Shift times are stored in seconds, so unit code C divides them by 3600.
						shiftWorkTime = convertToHours(shiftWorkTime, "C"); // 秒转换为小时
						dailyCapacityMap.merge(dailyKey, shiftWorkTime, BigDecimal::add);
					}
				}
			}
		}

		// 构造切换损耗
		QFilter qChangeRuleId = new QFilter("id", "in", changeRuleList);
		DataSet changeRuleDs = QueryServiceHelper.queryDataSet("changeRuleAlgo", "mps_exchangerule",
				"id,entryentity.prepronum prepronum,entryentity.afterpronum afterpronum,entryentity.changeloss changeloss,entryentity.timeunit timeunit", new QFilter[] { qChangeRuleId }, null);

		// 初始化"规则_前物料_后物料"到切换损耗（小时）的映射
		Map<String, BigDecimal> changeLossMap = new HashMap<>();
		// 遍历切换规则数据集，构造切换损耗映射
		for (Row row : changeRuleDs) {
			Long id = row.getLong("id");
			Long prepronum = row.getLong("prepronum");
			Long afterpronum = row.getLong("afterpronum");
			BigDecimal changeloss = row.getBigDecimal("changeloss");
			String timeunit = row.getString("timeunit");
			BigDecimal changeLossInHours = convertToHours(changeloss, timeunit);
			String key = id + "_" + prepronum + "_" + afterpronum;
			// The loss key is rule_previousMaterial_nextMaterial and the value is in hours; for
			// example, rule 9 switching from material 1 to 2 gives "9_1_2". Losses are
			// directional, so the reverse switch needs its own entry.
			changeLossMap.put(key, changeLossInHours);
		}
		// 遍历分组映射，计算负载率
		for (Map.Entry<String, List<ManualSchedulPlanModel>> entry : groupMap.entrySet()) {
			String groupKey = entry.getKey();
			List<ManualSchedulPlanModel> modelList = entry.getValue();
			if (modelList == null || modelList.isEmpty()) {
				continue;
			}

			// 初始化总耗时
			BigDecimal totalTime = BigDecimal.ZERO;
			// 按开始时间排序排产明细
			modelList.sort(Comparator.comparing(ManualSchedulPlanModel::getStartTime));

			// Records were sorted by start time, so changeovers follow the actual run sequence;
			// the first record of a group never incurs a loss.
			Long lastMaterialId = null;
			// 遍历排产明细，计算每条明细的耗时并累加
			for (ManualSchedulPlanModel model : modelList) {
				Long currentMaterialId = model.getMaterialId();
				// 获取生产切换规则
				Long proChangeRule = model.getProChangeRule();
				BigDecimal changeLoss = BigDecimal.ZERO;
				// 如果与前一条明细的物料不同，则计算切换损耗
				if (lastMaterialId != null && !lastMaterialId.equals(currentMaterialId)) {
					// The current record's rule id is used for the lookup; when no entry exists
					// for the pair, the loss stays 0.
					String changeLossKey = proChangeRule + "_" + lastMaterialId + "_" + currentMaterialId;
					if (changeLossMap.containsKey(changeLossKey)) {
						changeLoss = changeLossMap.get(changeLossKey);
					}
				}
				lastMaterialId = currentMaterialId;

				BigDecimal prepareHour = model.getPrepareHours() == null ? BigDecimal.ZERO : model.getPrepareHours();
				BigDecimal scheduleQty = model.getScheduleQty() == null ? BigDecimal.ZERO : model.getScheduleQty();

				// 根据产能类型计算生产耗时
				BigDecimal produceTime = BigDecimal.ZERO;
				String capacityType = model.getCapacitytype();
				if ("C".equals(capacityType)) {
					// 日产能：使用预计算的当日工作时间和日产量计算单位工时
					Long productLineId = model.getScheduleLineId();
					Date scheduleDate = model.getScheduleDate();
					String dailyKey = productLineId + "_" + sdf.get().format(scheduleDate);

					BigDecimal dayOutput = dayOutputMap.get(dailyKey);
					BigDecimal totalDailyWorkHours = dailyCapacityMap.get(dailyKey);
					
					// Daily output: hours per unit are the day's total shift hours divided by the
					// day output, to 6 places. For example, 16 hours and 400 units give 0.04, so
					// 100 units take 4 hours. If either value is missing or not positive,
					// production time stays 0.
					if (dayOutput != null && dayOutput.compareTo(BigDecimal.ZERO) > 0 && 
					    totalDailyWorkHours != null && totalDailyWorkHours.compareTo(BigDecimal.ZERO) > 0) {
						// 计算每单位产量的工时
						BigDecimal unitWorkHour = totalDailyWorkHours.divide(dayOutput, 6, RoundingMode.HALF_UP);
						// 计算生产耗时 = 每单位工时 × 计划数量
						produceTime = unitWorkHour.multiply(scheduleQty);
					}
				} else {
					// 节拍产能：按节拍向上取整后乘以节拍时间
					BigDecimal beatTime = model.getBeatTime() == null ? BigDecimal.ZERO : model.getBeatTime();
					BigDecimal beat = model.getBeat() == null ? BigDecimal.ONE : model.getBeat();
					// Beat: quantity divided by beat is rounded up to whole cycles and then
					// multiplied by beat time. For example, 25 units, beat 10 and beat time 0.5
					// hours give 3 cycles and 1.5 hours. A missing beat counts as 1, a missing
					// beat time as 0.
					produceTime = (scheduleQty.divide(beat, 0, RoundingMode.UP)).multiply(beatTime);
				}

				// 累加到总时间
				totalTime = totalTime.add(changeLoss).add(prepareHour).add(produceTime);

			}
			ManualSchedulPlanModel firstModel = modelList.get(0);
			Long shiftClassId = firstModel.getShiftClassId();
			// Capacity is the working time of the group's own shift only, converted from seconds
			// to hours.
			BigDecimal totalWorkHour = shiftTimeMap.getOrDefault(shiftClassId, BigDecimal.ZERO);
			totalWorkHour = convertToHours(totalWorkHour, "C");

			// 1. 计算负载率：总耗时 / 班次工作时间 * 100
			BigDecimal loadRate = BigDecimal.ZERO;
			if (totalWorkHour.compareTo(BigDecimal.ZERO) > 0) {
				// The ratio is rounded to 4 places before multiplying by 100, then to 2 places;
				// for example, 6 hours against 8 gives 0.7500 × 100 = 75.00. A shift with no
				// working time keeps a rate of 0.
				loadRate = totalTime.divide(totalWorkHour, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
				loadRate = loadRate.setScale(2, RoundingMode.HALF_UP);
			}

			// 2. 计算剩余产能：班次工作时间 - 总耗时
			BigDecimal remainCapacity = totalWorkHour.subtract(totalTime).setScale(2, RoundingMode.HALF_UP);
			// For example, 10 hours of work against an 8-hour shift gives −2.00, which is reported
			// as 0.
			if (remainCapacity.compareTo(BigDecimal.ZERO) < 0) {
				remainCapacity = BigDecimal.ZERO; // 剩余产能不能为负数
			}

			// 构造结果模型并放入结果映射
			ManualSchedulPlanCalResultModel manualSchedulPlanCalResultModel = new ManualSchedulPlanCalResultModel();
			manualSchedulPlanCalResultModel.setLoadRate(loadRate);
			manualSchedulPlanCalResultModel.setRemainCapacity(remainCapacity);
			// Results use the same line_date_shift key as the groups, so callers must build that
			// key the same way to read them.
			result.put(groupKey, manualSchedulPlanCalResultModel);

		}

		return result;
	}

	// 辅助方法：根据时间单位将时间转换为小时
	private static BigDecimal convertToHours(BigDecimal value, String timeUnit) {
		if (value == null) {
			return BigDecimal.ZERO;
		}

		// Beyond the codes noted inline, a null value becomes 0 and any unknown code returns the
		// value unchanged. Division is to 10 places; for example, 90 with code B gives 1.5.
		if (timeUnit == null || "A".equals(timeUnit)) { // "A"表示小时
			return value;
		} else if ("B".equals(timeUnit)) { // "B"表示分钟
			return value.divide(new BigDecimal("60"), 10, RoundingMode.HALF_UP);
		} else if ("C".equals(timeUnit)) { // "C"表示秒
			return value.divide(new BigDecimal("3600"), 10, RoundingMode.HALF_UP);
		}

		return value;
	}

	/**
	 * 从填充维度列表中提取班次ID列表
	 * 
	 * 此方法的主要作用是遍历传入的填充维度列表，从中提取所有唯一的班次ID，并将这些ID存储在一个集合中返回
	 * 这样做是为了获取某一特定时间段内所有相关的班次信息
	 * 
	 * @param fillDimensionList 填充维度列表，包含多个填充维度模型
	 * @return Set<Long> 返回一个包含所有唯一班次ID的集合
	 */
	public static Set<Long> getShiftIdList(List<FillDimensionModel> fillDimensionList) {
// 初始化一个Set<Long>类型的集合，用于存储班次ID
		Set<Long> shiftIdList = new HashSet<>(16);
// 遍历填充维度列表，以填充维度为单位进行处理
		for (FillDimensionModel fillDimension : fillDimensionList) {
// 获取当前填充维度的人工工作日历模型
			ManualWorkCalendarModel manualWorkCalendarModel = fillDimension.getManualWorkCalendarModel();
// 检查人工工作日历模型是否为空，避免空指针异常
			if (null != manualWorkCalendarModel) {
// 获取工作日历模型中的所有班次信息
				List<ManualShiftModel> shiftModels = manualWorkCalendarModel.getShiftModels();
// 检查班次列表大小，确保有班次信息需要处理
				if (shiftModels.size() > 0) {
// 遍历每个班次模型，以提取和存储每个班次的ID
					for (ManualShiftModel shiftModel : shiftModels) {
// 获取当前班次模型的ID，并添加到班次ID集合中
						long shiftId = shiftModel.getShiftId();
						// Collects distinct shift ids across all columns; the plandate column and
						// dates without a calendar model add nothing.
						shiftIdList.add(shiftId);
					}
				}
			}
		}
// 返回包含所有唯一班次ID的集合
		return shiftIdList;
	}

	/**
	 * 获取手工排产的计划Filter
	 * 
	 * @param planDateList       计划日期列表
	 * @param productLineIds     产线id集合
	 * @param shiftIds           班次id集合
	 * @param paramId            计划方案id
	 * @return QFilter[]
	 */
	private static QFilter[] getManualScheduleFilter(List<Date> planDateList, Set<Long> productLineIds, Set<Long> shiftIds,
			Long paramId) {
		// planDateList must not be empty, because Collections.max and min throw
		// NoSuchElementException on an empty list. The date range is inclusive from the earliest
		// to the latest plan date, whatever gaps lie between them.
		Date maxScheduleDate = Collections.max(planDateList);
		Date minScheduleDate = Collections.min(planDateList);
		QFilter qProduct = new QFilter("entryentity.scheduleline", "in", productLineIds);
		QFilter qShiftClass = new QFilter("entryentity.shitfclass", "in", shiftIds);
		// Rows marked deleted and rows with a scheduled quantity of zero or less are excluded from
		// both the grid and the load-rate calculation.
		QFilter qRowStatus = new QFilter("entryentity.rowstatus", "!=", ManualDetailStatusEnum.DELETE.getValue());
		QFilter qParamid = new QFilter("paramid", "=", paramId);
		QFilter qScheduleqty = new QFilter("entryentity.scheduleqty", ">", 0);
		QFilter qDate = new QFilter("entryentity.scheduledate", ">=", minScheduleDate)
				.and(new QFilter("entryentity.scheduledate", "<=", maxScheduleDate));
		return new QFilter[] { qProduct, qShiftClass, qRowStatus, qParamid, qDate, qScheduleqty };
	}
	/**
	 * 获取生产计划操作选项
	 * 
	 * 本函数用于创建并配置一个生产计划操作选项对象，用于在生产计划处理过程中传递必要的参数
	 * 它主要负责初始化生产计划的操作选项，包括来源界面、参数ID、上下文ID以及权限判断等关键信息
	 * 
	 * @param fromWorkBench 来源工作台，标识操作来源的界面
	 * @param paramId 参数ID，用于识别特定的生产计划参数
	 * @param ctxId 上下文ID，提供操作的上下文信息
	 * @param ishasright 权限判断，标识当前用户是否有权限执行操作
	 * @return 创建并配置好的生产计划操作选项对象
	 */
	public static OperateOption getScheduleOp(String fromWorkBench, String paramId,String ctxId, String ishasright) {
//		创建生产计划操作选项对象
		OperateOption operateOption = OperateOption.create();
//		设置来源工作台参数
		operateOption.setVariableValue("fromWorkBench", fromWorkBench);
//		设置生产计划参数ID
		operateOption.setVariableValue("paramId", paramId);
//		设置上下文ID参数
		operateOption.setVariableValue("ctxId", ctxId);
//		设置权限判断参数
		operateOption.setVariableValue("ishasright", ishasright);

//		返回操作选项对象
		return operateOption;
	}
	/**
	 * 获取错误详细信息
	 * 该方法用于将操作结果中的错误或验证信息整合成一个详细的错误报告
	 *
	 * 参数:
	 * optResult - 操作结果对象，包含错误或验证信息
	 *
	 * 返回值:
	 * String - 包含所有错误或验证信息的字符串
	 */
	public static String getErrDetail(OperationResult optResult) {
		StringBuilder errDetail = new StringBuilder();
		// The top-level message comes first, followed by each error or validation message, all
		// joined without separators.
		if (optResult.getMessage() != null) {
			errDetail.append(optResult.getMessage());
		}
		List<IOperateInfo> allErrorOrValidateInfo = optResult.getAllErrorOrValidateInfo();
		for (IOperateInfo info : allErrorOrValidateInfo) {
			errDetail.append(info.getMessage());
		}
		return errDetail.toString();
	}

	/**
	 * 获取排产日期校验类型
	 * 该方法从系统参数中获取排产日期的校验类型，用于确定在排产时日期的合法性校验方式
	 * 如果无法从系统参数中获取，则默认返回强制校验类型
	 * 
	 * @return 排产日期的校验类型，以字符串形式返回
	 */
	public static String getScheduleDateValidateType() {
		// 从系统参数中获取排产日期校验类型的参数值
		Object scheduleDateValidateType = SystemParamServiceHelper.getBillParameter("mps_schedulplan_s","scheduledatevalidatetype");
		// 如果没有配置参数值，则返回强制校验类型的枚举值
		if (scheduleDateValidateType == null) {
			// An unset parameter defaults to the FORCE value; otherwise the stored value's string
			// form is returned unchanged.
			return ScheduleDateValidateTypeEnum.FORCE.getValue();
		}
		// 返回参数值转换后的字符串形式
		return scheduleDateValidateType.toString();
	}

	/**
	 * 获取排程计划的扩展字段
	 * 
	 * 本函数主要用于收集排程计划的相关扩展字段，并将这些字段以键值对的形式存储在Map中返回
	 * 它通过插件代理机制来调用相关服务，以获取可能的扩展字段
	 * 
	 * @return 包含排程计划扩展字段的Map对象
	 */
	public static Map<String, String> getExtFieldsForSchedulePlan() {

		// 创建插件代理，用于调用排程工作台的服务
		PluginProxy<ScheduleWorkbenchService> pluginProxy = PluginProxy.create(new ScheduleWorkbenchServiceImpl(),
				ScheduleWorkbenchService.class, MPS_SCHEDULEWORKBENCH_EXT);

		// 调用代理服务获取扩展字段信息
		List<Map<String, String>> maps = pluginProxy.callReplaceIfPresent(service -> {
			if (null != service) {
				// 返回排程工作台服务中定义的字段信息
				return service.putFields();
			}
			// 如果没有相关服务，返回一个空的Map
			return new HashMap<>(2);
		});

		// 初始化一个Map，用于存储排程计划的扩展字段
		Map<String, String> extFields = new HashMap<>(8);
		// 将获取的字段信息合并到extFields中
		if (null != maps && maps.size() > 0) {
			// Maps from all contributing services are merged in list order, so a later map's value
			// wins for a duplicate key; a null or empty result yields an empty map.
			for (Map<String, String> map : maps) {
				extFields.putAll(map);
			}
		}

		// 返回排程计划的扩展字段Map
		return extFields;
	}

}
