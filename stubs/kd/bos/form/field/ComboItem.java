// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** An item of a drop-down list. */
public class ComboItem {

    private String value;
    private LocaleString caption;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
