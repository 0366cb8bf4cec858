// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.algo;

public interface Row {

    String getString(String field);

    Long getLong(String field);
}
