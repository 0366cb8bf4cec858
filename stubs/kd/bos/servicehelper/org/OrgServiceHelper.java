// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Org look-ups worked out from the saved bos_org_structure rows (org, longnumber, view). */
public class OrgServiceHelper {

    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        DynamicObjectCollection nodes = QueryServiceHelper.query("bos_org_structure", "org,longnumber",
                new QFilter[] {new QFilter("view.number", QCP.equals, viewNumber)});
        List<Long> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            if (includeSelf && !result.contains(orgId)) {
                result.add(orgId);
            }
            for (DynamicObject node : nodes) {
                if (node.getLong("org") != orgId) {
                    continue;
                }
                String prefix = node.getString("longnumber") + "!";
                for (DynamicObject sub : nodes) {
                    if (sub.getString("longnumber").startsWith(prefix) && !result.contains(sub.getLong("org"))) {
                        result.add(sub.getLong("org"));
                    }
                }
            }
        }
        return result;
    }
}
