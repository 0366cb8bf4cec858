// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.dataentity.utils;

/** Hands on to commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
