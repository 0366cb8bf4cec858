// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The orgs granted to each user. */
public class PermissionServiceHelper {

    private static final Map<Long, List<Long>> USER_ORGS = new HashMap<>();

    public static List<Long> getUserOrgs(long userId) {
        return new ArrayList<>(USER_ORGS.getOrDefault(userId, new ArrayList<>()));
    }

    /** Stand-in only: grants the orgs to the user, as the platform's permission setup would. */
    public static void setUserOrgs(long userId, List<Long> orgIds) {
        USER_ORGS.put(userId, new ArrayList<>(orgIds));
    }
}
