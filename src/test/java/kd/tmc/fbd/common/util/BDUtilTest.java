/*
 * Tests the BDUtil lookups over records kept in the in-memory DataStore: account books and
 * accounting systems, org structure trees, business units, permitted accounting orgs, duplicate
 * checks, licence run mode and assist group filters. Small builders save books, org structure
 * nodes and accounts and return their generated ids. tree sets up the org hierarchy that several
 * tests share.
 */
package kd.tmc.fbd.common.util;

import static kd.tmc.fbd.common.TestData.*;
import static java.util.Arrays.asList;
import static kd.tmc.fbd.common.util.BDUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbd.common.TestData;

class BDUtilTest {
    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * Builds an unsaved object with the given id and fields; it serves both as a reference and,
     * with id 0, as a new record.
     */
    static DynamicObject ref(String entity, long id, Object... kv) {
        return set(obj(entity, "id", id), kv);
    }

    static long save(DynamicObject o) {
        return TestData.save(o).getLong("id");
    }

    /**
     * The pairs are applied after id 0, so a caller can set its own id, as the bos_org records do.
     */
    static long save(String entity, Object... kv) {
        return save(ref(entity, 0, kv));
    }

    static long book(long org, long type, String accountType, boolean bizUnit) {
        return save("gl_accountbook", "org", ref("bos_org", org), "bookstype", ref("gl_bookstype", type, "accounttype", accountType),
                "isbizunit", bizUnit);
    }

    /**
     * The regex strips everything up to the last "!", so "A!B!C" gives org number C; the view
     * schema number is the view id as text.
     */
    static long node(long org, String longNumber, int level, int view) {
        return save("bos_org_structure", "org", ref("bos_org", org, "number", longNumber.replaceAll(".*!", "")), "longnumber", longNumber,
                "level", level, "view", ref("bos_org_viewschema", view, "number", "" + view));
    }

    /**
     * View 10 holds A(1) over B(2) over C(3) and A over D(4); org 3 also has a node in view 20.
     * The nodes are saved child-first, and the id returned is C's node in view 10.
     */
    static long tree() {
        node(3, "0!C", 2, 20);
        long c = node(3, "A!B!C", 3, 10);
        node(4, "A!D", 2, 10);
        node(2, "A!B", 2, 10);
        node(1, "A", 1, 10);
        return c;
    }

    static String names(String entity, List<QFilter> filters) {
        return QueryServiceHelper.query(entity, "name", filters.toArray(new QFilter[0])).stream().map(r -> r.getString("name"))
                .collect(Collectors.joining(","));
    }

    static long acct(long... items) {
        DynamicObject o = ref("bd_accountview", 0);
        for (long i : items) {
            // An item of 0 leaves asstactitem null, and it reads back as id 0.
            o.getDynamicObjectCollection("checkitementry").addNew().set("asstactitem", i == 0 ? null : ref("bd_asstacttype", i));
        }
        return save(o);
    }

    static List<Long> items(long acct) {
        return BusinessDataServiceHelper.loadSingle(acct, "bd_accountview").getDynamicObjectCollection("checkitementry").stream()
                .map(r -> r.getLong("asstactitem.id")).collect(Collectors.toList());
    }

    @Test
    void accountBookLookUps() {
        // Org 1 has book a (type 11, account type "2", not a business unit) and book b (type 12,
        // account type "1", business unit); org 2 has one book of each kind.
        long a = book(1, 11, "2", false), b = book(1, 12, "1", true);
        book(2, 12, "1", false);
        long c = book(2, 12, "1", true);
        book(3, 12, "1", true);
        book(4, 12, "1", false);
        DynamicObject sys = ref("bd_accsys", 0);
        sys.getDynamicObjectCollection("entryentity").addNew().set("bookid", c);
        sys.getDynamicObjectCollection("entryentity").addNew().set("bookid", a);
        sys.getDynamicObjectCollection("orgentry").addNew().set("orgentryid", 2L);
        long s = save(sys);
        DynamicObject main = getBookFromAccSys(1L);
        // Of org 1's books, b is returned, with org, books type and account type as flat ids and
        // values.
        assertEquals(asList(b, 1L, 12L, "1"), asList(main.get("id"), main.get("org"), main.get("bookstype"), main.get("accounttype")));
        assertTrue(getBookFromAccSys(1L, "id,isbizunit").getBoolean("isbizunit"));
        // Book ids come back in row order c, a; with true, the org entry ids come back instead.
        assertArrayEquals(new Long[] {c, a}, getEntryIdFromAccSys(s, false));
        assertArrayEquals(new Long[] {2L}, getEntryIdFromAccSys(s, true));
        assertEquals(c, getBookInfoByAccSys(s, 2, 12).getLong("id"));
        // Org 1's type 12 book b is not listed in the system, so the lookup gives null, while org
        // 2's listed book c is found.
        assertNull(getBookInfoByAccSys(s, 1, 12));
        assertTrue(isBizUnit(3));
        assertFalse(isBizUnit(4));
        // Org 9 has no book at all, which counts as not a business unit.
        assertFalse(isBizUnit(9));
    }

    @Test
    void getBizOrgFromAccSysGivesBizOrgs() {
        for (long[] r : new long[][] {{5, 1, 10}, {6, 1, 20}, {7, 2, 10}}) {
            save("bos_org_orgrelation", "fromorg", ref("bos_org", r[0]), "toorg", ref("bos_org", r[1]),
                    "typerelation", ref("bos_org_typerelation", r[2], "totype", "" + r[2], "fromtype", "01"));
        }
        // Only the relation into org 1 with type 10 is returned, and its orgtype is the relation's
        // fromtype "01".
        assertEquals(asList("5:01"), getBizOrgFromAccSys(1L).stream().map(r -> r.get("fromorg") + ":" + r.get("orgtype")).collect(Collectors.toList()));
    }

    @Test
    void getAcctOrgFilterKeepsPermittedOrgsOfType() {
        RequestContext.get().setUserId("501");
        PermissionServiceHelper.setUserOrgs(501L, asList(1L, 2L));
        for (long id = 1; id < 4; id++) {
            save("bos_org", "id", id, "name", "o" + id, "fisaccounting", id == 2 ? "0" : "1");
        }
        // User 501 may see orgs 1 and 2, but org 2 is not accounting ("0") and org 3 is not
        // permitted, which leaves o1.
        assertEquals("o1", names("bos_org", asList(getAcctOrgFilter("fisaccounting"))));
    }

    @Test
    void repetitionMapsAndSqlLists() {
        long t1 = save("fbd_suretytype", "number", "T1");
        Map<String, String> code = Collections.singletonMap("number", "T1");
        assertEquals("编码已存在。", isRepetition(ref("fbd_suretytype", 0, "number", "T1"), code));
        // The stored record itself is not its own duplicate, so it gets an empty message.
        assertEquals("", isRepetition(BusinessDataServiceHelper.loadSingle(t1, "fbd_suretytype"), code));
        DynamicObject a = ref("x", 1), b = ref("x", 2), a2 = ref("x", 1);
        // Keyed by id, a2 replaces a under key 1 but keeps that key's first position.
        assertEquals(asList(a2, b), new ArrayList<>(getDynamicDatas(new DynamicObject[] {a, b, a2}).values()));
        assertSame(b, getDynamicDatas(new ExtendedDataEntity[] {new ExtendedDataEntity(b)}).get(2L));
        assertEquals("1,2,3", convertListToStringSqlResult(asList(1, 2, 3)));
        // An empty list gives '' so that an SQL IN list stays valid.
        assertEquals("''", convertListToStringSqlResult(asList()));
    }

    @Test
    void orgStructureAndBizUnitLookUps() {
        long c = tree();
        // Org 3's view 10 node is returned, not its view 20 node.
        assertEquals(c, getOrgInfo(3L).getLong("id"));
        assertEquals(asList(1L, 2L, 3L), getAllSuperiorOrgIds(3L, true));
        assertEquals(asList(1L, 2L), getAllSuperiorOrgIds("3", false));
        // Org 77 has no node, so with true only the org itself comes back.
        assertEquals(asList(77L), getAllSuperiorOrgIds(77L, true));
        assertEquals(asList(4L, 2L, 3L), getAllSubordinateOrgs(1L, false));
        // A!BB begins with the text A!B; the next expectation shows org 5 is still not taken as
        // under B.
        node(5, "A!BB", 2, 10);
        assertEquals(asList(2L, 3L), getAllSubordinateOrgs(2L, true));
        book(1, 12, "1", true);
        long b2 = book(2, 12, "1", true);
        book(3, 12, "1", true);
        book(4, 12, "1", false);
        // Orgs 1-3 have business-unit books; org 4's book is not one, and org 5 has none.
        assertEquals(asList(1L, 2L, 3L), getAllBizUnit(asList(1L), null));
        // The extra filter drops book b2, so only org 3 remains under org 2.
        assertEquals(asList(3L), getAllBizUnit(asList(2L), new QFilter("id", "!=", b2)));
    }

    @Test
    void getRunModeCodeFollowsLicence() {
        save("lic_license", "industry", "Standard");
        assertEquals(1, getRunModeCode());
        save("lic_license", "industry", "Galaxy");
        // After a second licence, with industry "Galaxy", is saved, the run mode becomes 2.
        assertEquals(2, getRunModeCode());
    }

    @Test
    void fixAccountAssgrpDropsRepeatedItemsPerAccount() {
        long a = acct(1, 2, 1, 0, 1), b = acct(1);
        fixAccountAssgrp();
        // Repeats are dropped per account and first occurrences keep their order, so 1,2,1,0,1
        // becomes 1,2,0.
        assertEquals(asList(1L, 2L, 0L), items(a));
        assertEquals(asList(1L), items(b));
    }

    @Test
    void assgrpFilterTakesSharedAndSuperiorGroups() {
        tree();
        // Each row is name, flexid, ctrlstrategy and createorg.
        Object[][] groups = {{"g1", 2, "5", 4}, {"g2", 2, "6", 2}, {"g3", 2, "6", 3}, {"g4", 2, "6", 4}, {"g5", 1, "5", 1}, {"g6", 2, "6", 1}, {"g7", 2, "5", 1}};
        for (Object[] g : groups) {
            save("bd_asstacttype", "name", g[0], "flexid", g[1], "ctrlstrategy", g[2], "createorg", g[3]);
        }
        List<QFilter> filters = new ArrayList<>(asList(new QFilter("createorg.id", "=", 3L), new QFilter("name", "!=", "g7")));
        assgrpFilter(filters);
        // Strategy "5" groups pass from any org and strategy "6" groups only from org 3's
        // superiors 1 and 2 or org 3 itself, so g4 (org 4) drops out; flexid 1 excludes g5, and
        // the kept name filter excludes g7.
        assertEquals("g1,g2,g3,g6", names("bd_asstacttype", filters));
        List<QFilter> none = new ArrayList<>();
        assgrpFilter(none);
        // With no org filter, only the strategy "5" groups with flexid 2 remain.
        assertEquals("g1,g7", names("bd_asstacttype", none));
    }
}
