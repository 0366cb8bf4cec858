// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.orm.query;

/** Compare operators of a filter. */
public class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String like = "like";
}
