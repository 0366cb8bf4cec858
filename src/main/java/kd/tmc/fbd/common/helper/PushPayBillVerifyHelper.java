/*
 * Checks a surety, release or append bill before a payment bill is pushed from it. Each method
 * returns the localized message of the first failed check, in a fixed order, or null when every
 * check passes. All three methods first require audited status. Release and append bills also read
 * the frozen flag, and the release bill the settlement account, through their source bill
 * "suretybill".
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.tmc.fbd.common.enums.BillStatusEnum;
import kd.tmc.fbd.common.resource.FbdCommonResourceEnum;
import kd.tmc.fbp.common.enums.ReleaseSourceEnum;
import kd.tmc.fbp.common.enums.SuretyBizStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述 推付款单校验
 */
public class PushPayBillVerifyHelper {

    /**
     * 担保服务单校验
     * @param bizBill
     * @return string
     */
    public static String verifySuretyBill(DynamicObject bizBill){
        // Audit status is checked before anything else, so an unaudited bill always gets this
        // message whatever its other fields hold.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), bizBill.getString("billstatus"))){
            return FbdCommonResourceEnum.Surety2PayBillWriteBackService_0.loadKDString();
        }else if(!StringUtils.equals(SuretyBizStatusEnum.SURETY_DONE.getValue(),bizBill.getString("bizstatus"))){
            // 只能推付款已出担保的担保服务！
            return FbdCommonResourceEnum.Surety2PayBillWriteBackService_1.loadKDString();
        }else if(bizBill.getBoolean("isfinaccountfrozen")){
            // 金融账信息已冻结，禁止重复推付款结算！
            return FbdCommonResourceEnum.Surety2PayBillWriteBackService_3.loadKDString();
        }else if (EmptyUtil.isNoEmpty(bizBill.getString("eassrcid"))){
            // 只能推付款EAS源头为空的数据！
            return FbdCommonResourceEnum.Surety2PayBillWriteBackService_4.loadKDString();
        }
        // Null means the bill may be pushed.
        return null;
    }

    /**
     * 担保解保单校验
     * @param bizBill
     * @return String
     */
    public static String verifySuretyReleaseBill(DynamicObject bizBill){
        // After the repay-all test passes, this fails when the source bill's financial account is
        // not frozen and it has no settlement account.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), bizBill.getString("billstatus"))){
            return FbdCommonResourceEnum.SuretyRelease2PayBillWriteBackService_0.loadKDString();
        }else if (!ReleaseSourceEnum.isRepayAll(bizBill.getString("releasesource"))){
            // 释放来源不为退保，禁止推付款应付！
            return FbdCommonResourceEnum.SuretyRelease2PayBillWriteBackService_2.loadKDString();
        }else if (ReleaseSourceEnum.isRepayAll(bizBill.getString("releasesource"))
                && !bizBill.getBoolean(String.join(".","suretybill","isfinaccountfrozen"))
                &&  EmptyUtil.isEmpty(bizBill.get(String.join(".","suretybill","settleaccount")))){
            // 释放来源为退保，且未冻结/未结清的，禁止推付款结算！
            return FbdCommonResourceEnum.SuretyRelease2PayBillWriteBackService_3.loadKDString();
        }
        return null;
    }

    /**
     * 担保续保单校验
     * @param bizBill
     * @return String
     */
    public static String verifySuretyAppendBill(DynamicObject bizBill){
        // Only two checks apply here: audited status and a source surety bill whose financial
        // account is not frozen.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), bizBill.getString("billstatus"))){
            return FbdCommonResourceEnum.SuretyAppend2PayBillWriteBackService_0.loadKDString();
        }else if (bizBill.getBoolean(String.join(".","suretybill","isfinaccountfrozen"))){
            // 来源担保服务金融账已冻结，禁止推付款结算！
            return FbdCommonResourceEnum.SuretyAppend2PayBillWriteBackService_2.loadKDString();
        }
        return null;
    }

}
