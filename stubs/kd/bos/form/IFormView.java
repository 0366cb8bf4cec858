// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.form;

import kd.bos.bill.BillShowParameter;

public interface IFormView {

    void showTipNotification(String tip);

    void showForm(BillShowParameter parameter);

    void setVisible(Boolean visible, String... keys);
}
