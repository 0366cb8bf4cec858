/*
 * Checks release and interest settlement bills before a receipt bill is pushed from them. Each
 * method returns the localized message of the first failed check, in order, or null when all pass.
 * Both methods check audited status first and a frozen financial account on the source bill
 * "suretybill" last.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.tmc.fbd.common.enums.BillStatusEnum;
import kd.tmc.fbd.common.enums.RevenueTypeEnum;
import kd.tmc.fbd.common.resource.FbdCommonResourceEnum;
import kd.tmc.fbp.common.enums.ReleaseSourceEnum;

/**
 * @描述 推收款单校验
 */
public class PushRecBillVerifyHelper {

    /**
     * 担保解保单校验
     * @param bizBill
     * @return String
     */
    public static String verifySuretyReleaseBill(DynamicObject bizBill){
        // In order, the release bill must be audited, its release source must pass isSurety, and
        // the source bill's account must not be frozen.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), bizBill.getString("billstatus"))){
            return FbdCommonResourceEnum.SuretyRelease2RecBillWriteBackService_0.loadKDString();
        }else if (!ReleaseSourceEnum.isSurety(bizBill.getString("releasesource"))){
            // 释放来源不为违约索赔，禁止推收款应收！
            return FbdCommonResourceEnum.SuretyRelease2RecBillWriteBackService_1.loadKDString();
        }else if ( bizBill.getBoolean(String.join(".","suretybill","isfinaccountfrozen"))){
            // 来源担保服务金融账已冻结，禁止推收款结算！
            return FbdCommonResourceEnum.SuretyRelease2RecBillWriteBackService_2.loadKDString();
        }
        return null;
    }

    /**
     * 担保结息单校验
     * @param bizBill 结息单
     * @return string
     */
    public static String verifySuretySettleIntBill(DynamicObject bizBill) {
        // The unaudited and frozen cases reuse the release bill's messages. Only the revenue-type
        // failure has a message of its own.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), bizBill.getString("billstatus"))){
            return FbdCommonResourceEnum.SuretyRelease2RecBillWriteBackService_0.loadKDString();
        }else if (!StringUtils.equals(RevenueTypeEnum.REVENUE.getValue(), bizBill.getString("revenuetype"))){
            // 利息类型不为收息，禁止推收款结算！
            return FbdCommonResourceEnum.SuretySettleInt2RecBillWriteBackService_0.loadKDString();
        }else if ( bizBill.getBoolean(String.join(".","suretybill","isfinaccountfrozen"))){
            // 来源担保服务金融账已冻结，禁止推收款结算！
            return FbdCommonResourceEnum.SuretyRelease2RecBillWriteBackService_2.loadKDString();
        }
        return null;
    }
}
