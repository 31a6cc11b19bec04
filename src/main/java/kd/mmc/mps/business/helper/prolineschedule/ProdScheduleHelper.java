/*
 * Builds a filter on unit id that covers a material's base unit, its other units, and every unit
 * reachable from them through conversion records. It finds those units by querying the conversion
 * records again and again, each time widening the set of unit ids, until the number of records
 * found stops growing.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ProdScheduleHelper {
	/**
	 * 根据物料获取所有的单位，再由单位转换关系获取到所有相关单位
	 * 比如：查到的单位转换关系有：g-斤，斤-吨 那么最后返回的过滤就是 id in (g, 斤, 吨, 物料自身单位)。
	 */
	public static QFilter getUnitQFilter(Long materialId){
		List<Long> unitIds = new ArrayList<>(10);
		DynamicObject material = QueryServiceHelper.queryOne("bd_material", "id,baseunit",
				new QFilter[]{new QFilter("id", "=", materialId)});
		Long baseunitId = material.getLong("baseunit");
		// The base unit is always in the result, even if no conversion record names it.
		unitIds.add(baseunitId);
		// 获取所有的多单位
		DynamicObjectCollection multiMeasureUnits = QueryServiceHelper.query("bd_multimeasureunit", "id,measureunitid",
				new QFilter[]{new QFilter("materialid_id", "=", materialId)});
		for (DynamicObject dynamicObject : multiMeasureUnits) {
			Long measureunitid = dynamicObject.getLong("measureunitid");
			unitIds.add(measureunitid);
		}
		// 根据多单位获取到单位转换关系
		QFilter unitFilter = new QFilter("srcmuid.id", "in", unitIds);
		unitFilter.or("desmuid.id","in",unitIds);
		DynamicObjectCollection measureUnitConvs = QueryServiceHelper.query("bd_measureunitconv", "id,srcmuid.id,desmuid.id",
				new QFilter[]{unitFilter});
		// 将涉及到的所有单位取出来
		List<Long> srcmuids = measureUnitConvs.stream().map(obj -> obj.getLong("srcmuid.id")).collect(Collectors.toList());
		List<Long> desmuids = measureUnitConvs.stream().map(obj -> obj.getLong("desmuid.id")).collect(Collectors.toList());
		// The first record count is the baseline for deciding whether the chain is still growing.
		int size = measureUnitConvs.size();

		// 再将涉及到的单位继续迭代查询，直到转换关系数量不再增加
		QFilter convFilter = new QFilter("srcmuid.id", "in", srcmuids);
		convFilter.or("srcmuid.id","in",desmuids);
		convFilter.or("desmuid.id", "in", srcmuids);
		convFilter.or("desmuid.id","in",desmuids);
		DynamicObjectCollection chainConvs = QueryServiceHelper.query("bd_measureunitconv", "id,srcmuid.id,desmuid.id",
				new QFilter[]{convFilter});
		List<Long> chainSrcIds = chainConvs.stream().map(obj -> obj.getLong("srcmuid.id")).collect(Collectors.toList());
		List<Long> chainDesIds = chainConvs.stream().map(obj -> obj.getLong("desmuid.id")).collect(Collectors.toList());
		int chainSize = chainConvs.size();
		// Each round adds one more hop. For example, with base unit g and records g-斤 and 斤-吨: the
		// first query finds g-斤 (size 1), the chain query finds both records (chainSize 2), and
		// the next round finds 2 again. Size then becomes 2, and the loop ends.
		while(size < chainSize){
			convFilter = new QFilter("srcmuid.id", "in", chainSrcIds);
			convFilter.or("desmuid.id","in",chainSrcIds);
			convFilter.or("srcmuid.id", "in", chainDesIds);
			convFilter.or("desmuid.id","in",chainDesIds);
			chainConvs = QueryServiceHelper.query("bd_measureunitconv", "id,srcmuid.id,desmuid.id",
					new QFilter[]{convFilter});
			size = chainSize;
			chainSize = chainConvs.size();
			chainSrcIds = chainConvs.stream().map(obj -> obj.getLong("srcmuid.id")).collect(Collectors.toList());
			chainDesIds = chainConvs.stream().map(obj -> obj.getLong("desmuid.id")).collect(Collectors.toList());
		}
		// 此处将物料所有的单位加入过来，包括未转换的物料单位
		QFilter baseunitFilter = new QFilter("id", "in", chainSrcIds);
		baseunitFilter.or("id", "in", chainDesIds);
		baseunitFilter.or("id", "in", unitIds);
		return baseunitFilter;
	}
}
