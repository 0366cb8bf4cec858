// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Queries over the in-memory store; orderBy is like "a,b desc". */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return DataStore.query(entity, fields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.load(entity, filters, null).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return DataStore.find(entity, pk) != null;
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entity, "id", filters, orderBy, top)) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, fields, filters, orderBy, -1);
    }

    /**
     * The algoKey argument is ignored in this stub, whereas the platform passes it on with the
     * query as the key of the resulting data set.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy, int top) {
        Iterator<DynamicObject> rows = DataStore.query(entity, fields, filters, orderBy, top).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject line = rows.next();
                return new Row() {
                    @Override
                    public String getString(String field) {
                        return line.getString(field);
                    }

                    @Override
                    public Long getLong(String field) {
                        return line.get(field) == null ? null : line.getLong(field);
                    }
                };
            }

            @Override
            public Iterator<Row> iterator() {
                return this;
            }

            @Override
            public void close() {
                // nothing held open
            }
        };
    }
}
