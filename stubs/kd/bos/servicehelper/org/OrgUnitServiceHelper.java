// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.org.model.OrgParam;

/** Keeps the org duties in force, in the order they were applied. */
public class OrgUnitServiceHelper {

    private static final List<OrgParam> DUTIES = new ArrayList<>();

    public static void addDuty(List<OrgParam> params) {
        DUTIES.addAll(params);
    }

    public static void deleteDuty(List<OrgParam> params) {
        DUTIES.removeAll(params);
    }

    /** Stand-in only: the duties in force, to read back or clear. */
    public static List<OrgParam> getDuties() {
        return DUTIES;
    }
}
