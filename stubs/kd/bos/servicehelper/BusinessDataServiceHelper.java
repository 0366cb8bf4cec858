// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Loads whole copies of saved objects; the field list is not needed to read them. */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new MainEntityType(entity));
    }

    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = DataStore.find(type.getName(), id);
            if (obj != null) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return DataStore.load(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.find(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return DataStore.find(entity, pk);
    }
}
