// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;

/** The view the platform hands to a plug-in: here it keeps what it was told, for reading back. */
public class SimpleFormView implements IFormView {

    private String tip;
    private BillShowParameter shownForm;
    private final Map<String, Boolean> visible = new HashMap<>();

    @Override
    public void showTipNotification(String tip) {
        this.tip = tip;
    }

    @Override
    public void showForm(BillShowParameter parameter) {
        this.shownForm = parameter;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public String getTip() {
        return tip;
    }

    public BillShowParameter getShownForm() {
        return shownForm;
    }

    /** Null when the control's visibility was never set. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }
}
