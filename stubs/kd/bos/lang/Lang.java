// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.lang;

/** Languages; the stand-in runs in simplified Chinese. */
public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
