/*
 * Each call builds a new ErrorCode under the key mps.noPlanScheme, with a localized message for
 * plan parameters that lead to no plan scheme.
 */
package kd.mmc.mps.common.consts;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 主生产计划错误码
 */
public class MpsPlanErrors {
    /**
     * 计划参数不存在，无法取得计划方案
     */
    public static ErrorCode noPlanScheme() {
        return new ErrorCode("mps.noPlanScheme",
                ResManager.loadKDString("未找到计划参数对应的计划方案。", "MpsPlanErrors_0", "mmc-mps-common"));
    }
}
