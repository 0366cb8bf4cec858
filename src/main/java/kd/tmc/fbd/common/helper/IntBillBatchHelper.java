/*
 * Opens a bill in view mode in a new main tab, given its primary key and form id. If the record no
 * longer exists, a tip is shown instead of the form.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class IntBillBatchHelper {

    /**
     * 查看单据
     * @param pkid 单据主键
     * @param formId 单据标识
     * @param formView
     */
    public static void showIntRevBillForm(Object pkid,String formId, IFormView formView) {
        // Checks first, so that a deleted bill produces a tip instead of a form that fails to
        // load.
        boolean exists = TmcDataServiceHelper.exists(pkid, formId);
        if (!exists) {
            formView.showTipNotification(ResManager.loadKDString("数据已不存在，请检查。", "IntBillBatchHelper_1", "tmc-fbd-common"));
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkid);
        parameter.setFormId(formId);
        // The bill and the form are both set to VIEW, so the opened page is read-only.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setStatus(OperationStatus.VIEW);
        formView.showForm(parameter);
    }



}
