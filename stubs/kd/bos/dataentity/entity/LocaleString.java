// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.dataentity.entity;

/** A text in the current language. */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
