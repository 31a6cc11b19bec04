/*
 * Turns a record's merge dimensions into a fixed-length key, so records with equal dimension
 * values share one key. The three calKeyStr overloads read values from a plan DynamicObject, a
 * query Row or a plain map. Each sorts the column names, drops empty values, joins the rest as
 * "name:value," and hashes the text with SHA-256, returning it Base64-encoded. Because columns are
 * sorted, field order in the input never changes the key.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;

/**
 * 订单合并维度帮助类
 */
public class MergeKeyHelper {
	/**
	 * 设置排产计划数据合并键
	 * 
	 * @param dyn
	 *            排产计划数据DynamicObject
	 */
	public static void calKeyStr(DynamicObject dyn) {
		Map<String, IDataEntityProperty> mergeDimensionMap = ManualScheduleHelper.getMergeDimensionMap();
		// 分录的字段有序排列
		List<String> keyCols = ManualScheduleHelper.getMergeDimension().stream().sorted().collect(Collectors.toList());
		StringBuilder sb = new StringBuilder();
		for (String keyCol : keyCols) {
			IDataEntityProperty property = mergeDimensionMap.get(keyCol);
			Object value = null;
			// Basedata dimensions contribute their long id, not the object, so the key text
			// matches the id read from query rows.
			if (property instanceof BasedataProp) {
				value = PlanWriteBackOrderHelper
						.getDynamicObjectLongValue(dyn, ManualScheduleHelper.getPlanFieldByOrder(keyCol));
			} else {
				// The plan field name is used, so sourceunit is read from the unit field.
				value = dyn.get(ManualScheduleHelper.getPlanFieldByOrder(keyCol));
			}
			if (!isDbDefaultValue(value)) {
				// Example: productorg 100, materiel 200, blank sourcebilltype and sourceunit 0
				// give "materiel:200,productorg:100," before hashing.
				sb.append(keyCol).append(':').append(value).append(',');
			}
		}
		dyn.set("mergekey", getKeyStr(sb.toString()));
	}

	/**
	 * 根据配置要合并的字段，根据kd.bos.algo.Row 计算唯一键，
	 * 
	 * 
	 * @param row
	 *            kd.bos.algo.Row
	 * @param keyCols
	 *            合并字段
	 * @return 订单的唯一键
	 */
	public static String calKeyStr(Row row, List<String> keyCols) {
		// 分录的字段有序排列
		keyCols = keyCols.stream().sorted().collect(Collectors.toList());
		StringBuilder sb = new StringBuilder();
		for (String keyCol : keyCols) {
			Object value = row.get(keyCol);
			if (!isDbDefaultValue(value)) {
				sb.append(keyCol).append(':').append(value).append(',');
			}
		}
		return getKeyStr(sb.toString());
	}

	/**
	 * 根据配置要合并的字段
	 *
	 * @param dimensionMap
	 *            自定义维度数据
	 * @return 订单的唯一键
	 */
	public static String calKeyStr(Map<String, Object> dimensionMap) {
		StringBuilder sb = new StringBuilder();
		List<String> keyCols = dimensionMap.keySet().stream().sorted().collect(Collectors.toList());
		for (String keyCol : keyCols) {
			// 排产计划和订单表中没有库存状态字段,mergekey 跳过
			if ("invlevelid".equals(keyCol)) {
				continue;
			}
			Object value = dimensionMap.get(keyCol);
			if (value instanceof DynamicObject) {
				// Object values are replaced by their primary key so they hash the same as the
				// plain ids read from rows.
				value = ((DynamicObject)value).getPkValue();
			}
			if (!isDbDefaultValue(value)) {
				sb.append(keyCol).append(':').append(value).append(',');
			}
		}
		return getKeyStr(sb.toString());
	}

	/**
	 * Empty values are treated as missing: null, blank strings, BigDecimal equal to zero (so 0.00
	 * counts) and any other value whose text is "0". A zero value and a missing value therefore
	 * give the same key.
	 */
	private static boolean isDbDefaultValue(Object value) {
		if (value == null) {
			return true;
		}
		if (value.getClass() == String.class) {
			return StringUtils.isBlank((String)value);
		} else if (value.getClass() == BigDecimal.class) {
			return ((BigDecimal)value).compareTo(BigDecimal.ZERO) == 0;
		} else {
			return value.toString().equals("0");
		}
	}

	/**
	 * 使用SHA-256摘要算法，计算字符串的摘要信息，并使用Base64进行编码。
	 * 
	 * @param message
	 *            字符串 sb
	 * @return sb 摘要
	 */
	private static String getKeyStr(String message) {
		return getSHA256Base64Str(message);
	}

	private static String getSHA256Base64Str(String message) {
		try {
			// 创建SHA-256摘要
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// 对输入进行摘要计算
			digest.update(message.getBytes(StandardCharsets.UTF_8));
			// 定义元素数组，用于接收生成的摘要值
			byte[] computation = digest.digest();
			// 将二进制数据使用Base64编码表示
			return Base64.getEncoder().encodeToString(computation);
		} catch (NoSuchAlgorithmException e1) {
			// Any failure to obtain the SHA-256 digest is reported as a business exception that
			// includes the unhashed key text.
			throw new KDBizException(String.format("MergeKeyHelper:[%s] args:[%s]", e1.getMessage(), message));
		}
	}
}
