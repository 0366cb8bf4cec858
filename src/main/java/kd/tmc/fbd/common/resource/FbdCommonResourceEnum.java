/*
 * Holds the localized messages that explain why a surety, surety-append, surety-release or
 * settlement bill cannot produce a payment or receipt bill. Each constant pairs a default Chinese
 * text with a resource ID equal to the constant's own name, and callers read the text through
 * loadKDString.
 */
package kd.tmc.fbd.common.resource;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * Module           :财务云-资金管理-公共类
 * Description      :全局资源定义 
 */
public enum FbdCommonResourceEnum {
    
	Surety2PayBillWriteBackService_0(new LangBridge("单据非已审核，不允许生成付款单。","Surety2PayBillWriteBackService_0")),
	
	Surety2PayBillWriteBackService_1(new LangBridge("业务状态非已存入，不允许生成付款单。","Surety2PayBillWriteBackService_1")),
	
	Surety2PayBillWriteBackService_3(new LangBridge("活期账户冻结为是不允许生成付款单。","Surety2PayBillWriteBackService_3")),
	
	Surety2PayBillWriteBackService_4(new LangBridge("EAS升级过来的数据不能生成付款单。","Surety2PayBillWriteBackService_4")),
	
	SuretyAppend2PayBillWriteBackService_0(new LangBridge("单据非已审核，不允许生成付款单。","SuretyAppend2PayBillWriteBackService_0")),
	
	SuretyAppend2PayBillWriteBackService_2(new LangBridge("活期账户冻结为是不允许生成付款单。","SuretyAppend2PayBillWriteBackService_2")),
	
	SuretyRelease2PayBillWriteBackService_0(new LangBridge("单据非已审核，不允许生成付款单。","SuretyRelease2PayBillWriteBackService_0")),
	
	SuretyRelease2PayBillWriteBackService_2(new LangBridge("非抵扣存出不允许生成付款单。","SuretyRelease2PayBillWriteBackService_2")),
	
	SuretyRelease2PayBillWriteBackService_3(new LangBridge("活期账户冻结为否且保证金账户为空不允许生成付款单。","SuretyRelease2PayBillWriteBackService_3")),
	
	SuretyRelease2RecBillWriteBackService_0(new LangBridge("单据非已审核，不允许生成收款单。","SuretyRelease2RecBillWriteBackService_0")),
	
	SuretyRelease2RecBillWriteBackService_1(new LangBridge("非保证金存出，不允许生成收款单。","SuretyRelease2RecBillWriteBackService_1")),
	
	SuretyRelease2RecBillWriteBackService_2(new LangBridge("活期账户冻结为是，不允许生成收款单。","SuretyRelease2RecBillWriteBackService_2")),
	
	SuretySettleInt2RecBillWriteBackService_0(new LangBridge("收益单类别不为收益，不允许生成收款单。","SuretySettleInt2RecBillWriteBackService_0"));;
	
    
    /**
     * Set once by the constructor and read by both loadKDString methods.
     */
    private LangBridge bridge;

    private FbdCommonResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }

    
    public String loadKDString() {
        return this.bridge.loadKDString();
    }

   
    /**
     * The localized text is used as a String.format pattern, so a literal percent sign in a
     * translation would be read as a format specifier. The default texts shown contain no
     * specifiers, so any arguments passed are ignored for them.
     */
    public String loadKDString(Object... args) {
        return String.format(this.bridge.loadKDString(), args);
    }

    /**
     * Fixes the resource group to "tmc-fbd-common" for every message, so the lookup is scoped to
     * the same group that BDUtil passes to ResManager.
     */
    private static class LangBridge extends MultiLangEnumBridge {
        private final static String SYSTEMTYPE = "tmc-fbd-common";

        public LangBridge(String description, String resourceID) {
            super(description, resourceID, LangBridge.SYSTEMTYPE);
        }
    }
}
