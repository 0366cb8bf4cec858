// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper.basedata;

import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** True when another saved row of the entity has all of the given field values. */
    public static boolean chectDuplicate(String entity, Map<String, String> fieldValues, long createOrgId, long id) {
        QFilter filter = new QFilter("id", QCP.not_equals, id);
        for (Map.Entry<String, String> field : fieldValues.entrySet()) {
            filter.and(field.getKey(), QCP.equals, field.getValue());
        }
        return QueryServiceHelper.exists(entity, filter.toArray());
    }
}
