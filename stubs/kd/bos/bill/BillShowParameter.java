// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.bill;

import kd.bos.form.OpenStyle;

/** What a bill form is opened with. */
public class BillShowParameter {

    private Object pkId;
    private String formId;
    private final OpenStyle openStyle = new OpenStyle();
    private BillOperationStatus billStatus;
    private OperationStatus status;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
