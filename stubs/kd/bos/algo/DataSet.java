// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.algo;

import java.util.Iterator;

/** Rows of a query, read once. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
