/*
 * Tests the company view helper against the in-memory store. It covers appending and merging
 * authorisation rows per view, stamping views with a modifier and time, recognising view 10 as the
 * default, and syncing organisation duties. Each test starts from a cleared store and an empty
 * duty list.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static java.util.Arrays.asList;
import static kd.tmc.fbd.common.helper.CompanySysViewHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

class CompanySysViewHelperTest {
    /**
     * Entity keys for view authorisation rows and for view schemes.
     */
    private static final String AUTH = "fbd_companysysauth", SCH = "fbd_companysysviewsch";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        OrgUnitServiceHelper.getDuties().clear();
    }

    static long save(String entity, Object... kv) {
        return saved(entity, kv).getLong("id");
    }

    static long auth(long view, String type, Object who, String def) {
        // The member goes into a field named after the type, authuser or authrole, so each row
        // holds one kind of member.
        return save(AUTH, "companysysview", view, "authtype", type, "auth" + type, who, "defaultuser", def);
    }

    static List<String> rows(long view) {
        // Renders each row of a view as "type:member:defaultflag", sorted so the order of saving
        // does not matter.
        return QueryServiceHelper.query(AUTH, "authtype,authuser.id,authrole.id,defaultuser", new QFilter("companysysview", "=", view).toArray()).stream()
                .map(r -> r.getString("authtype") + ":" + r.getString("auth" + r.getString("authtype") + ".id") + ":" + r.getString("defaultuser"))
                .sorted().collect(Collectors.toList());
    }

    static OrgParam duty(long id) {
        OrgParam p = new OrgParam();
        p.setId(id);
        return p;
    }

    @Test
    void appendKeepsRowsAndAddsOthersAsN() {
        auth(1, "user", 1L, "D");
        auth(1, "role", "r1", "N");
        // Existing rows keep their flags, so user 1 in view 1 stays D, and every new user or role
        // is added with N; view 2 starts empty, so all four of its rows are N.
        appendCompanySysViewAuth(asList(1L, 2L), asList(1L, 4L), asList("r1", "r2"));
        assertEquals(asList("role:r1:N", "role:r2:N", "user:1:D", "user:4:N"), rows(1));
        assertEquals(asList("role:r1:N", "role:r2:N", "user:1:N", "user:4:N"), rows(2));
    }

    @Test
    void mergeDeletesStaleRowsAndMarksDefaultUser() {
        auth(1, "user", 1L, "D");
        long kept = auth(1, "user", 2L, "N");
        auth(1, "role", "r1", "N");
        auth(2, "user", 1L, "N");
        // View 1 must end with exactly users 2 and 3 and role r2. User 1 and role r1 are deleted,
        // user 2's row keeps its id, and only default user 3 gets D. View 2 is not listed and is
        // left unchanged.
        mergeCompanySysViewAuth(asList(1L), asList(2L, 3L), asList("r2"), 3L);
        assertEquals(asList("role:r2:N", "user:2:N", "user:3:D"), rows(1));
        assertTrue(QueryServiceHelper.exists(AUTH, (Object) kept));
        assertEquals(asList("user:1:N"), rows(2));
        // Merging again with user 2 as default moves the D flag from user 3 to user 2.
        mergeCompanySysViewAuth(asList(1L), asList(2L, 3L), asList("r2"), 2L);
        assertEquals(asList("role:r2:N", "user:2:D", "user:3:N"), rows(1));
        // An empty user list with a null default removes every user row and leaves only the role.
        mergeCompanySysViewAuth(asList(1L), asList(), asList("r2"), null);
        assertEquals(asList("role:r2:N"), rows(1));
    }

    @Test
    void modifyCompanyViewStampsModifier() {
        long a = save(SCH), b = save(SCH);
        // Taken before the call, so each modifytime must be at or after it.
        Date before = new Date();
        modifyCompanyView(asList(a, b), 7L);
        for (long id : new long[] {a, b}) {
            DynamicObject v = BusinessDataServiceHelper.loadSingle(id, SCH);
            assertEquals(7L, v.getLong("modifier"));
            assertFalse(v.getDate("modifytime").before(before));
        }
    }

    @Test
    void idDefaultViewIdIsTrueOnlyForView10() {
        assertTrue(idDefaultViewId(10L));
        assertFalse(idDefaultViewId(11L));
    }

    @Test
    void syncOrgUnitDutyDeletesThenAdds() {
        OrgParam old = duty(1), keep = duty(2), a = duty(3), b = duty(4), c = duty(5);
        OrgUnitServiceHelper.addDuty(asList(old, keep));
        List<OrgParam> del = new ArrayList<>(asList(old));
        // The expected lists show each tuple's duty appended to the delete list in tuple order,
        // and old removed from the duties. The duties are then added grouped by ascending code: 1
        // gives b and old, 2 gives a, and 3 gives c, so old is deleted and added back.
        syncOrgUnitDuty(del, asList(new Tuple<>(2, a), new Tuple<>(1, b), new Tuple<>(3, c), new Tuple<>(1, old)));
        assertEquals(asList(keep, b, old, a, c), OrgUnitServiceHelper.getDuties());
        assertEquals(asList(old, a, b, c, old), del);
    }
}
