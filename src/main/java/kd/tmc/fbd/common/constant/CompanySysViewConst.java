/*
 * Holds one shared id, 10, for the default functional organisation view, and the throwing private
 * constructor blocks instances.
 */
package kd.tmc.fbd.common.constant;

/**
 * 公司体系视图常量
 */
public class CompanySysViewConst {

    /**
     * 默认职能组织视图id（组织结构按视图 10 读取）
     */
    public static final Long DEFAULT_FUN_ORG_VIEW_ID = 10L;

    private CompanySysViewConst() {
        throw new IllegalStateException("Constant class");
    }
}
