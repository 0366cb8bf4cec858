/*
 * Part of the small replacement of the treasury platform library written for this project.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Loading and saving of data objects, handed on to the host platform's services.
 */
public final class TmcDataServiceHelper {

    private TmcDataServiceHelper() {
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entity, fields, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        return BusinessDataServiceHelper.load(ids, type);
    }

    /** The object with the given id, or null when there is none. */
    public static DynamicObject loadSingle(Object id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity);
    }

    public static boolean exists(Object pk, String entity) {
        return QueryServiceHelper.exists(entity, pk);
    }

    public static void save(DynamicObject[] objects) {
        SaveServiceHelper.save(objects);
    }
}
