/*
 * Tests SubscribeHelper against the in-memory DataStore. One test checks that an entity's
 * operations come back as key and caption pairs in the order they were registered. The other
 * checks that subscribed operation keys are collected from the enabled templates of one data
 * source, leaving out the template whose id is passed.
 */
package kd.tmc.fbd.common.helper;

import static kd.tmc.fbd.common.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.*;

class SubscribeHelperTest {

    @BeforeEach
    void setUp() {
        // Templates saved by one test would otherwise be counted in the getSubscribeOps sets of
        // the next test.
        DataStore.clear();
    }

    /**
     * Saves a subscription template and returns its generated id, so a test can pass that id as
     * the template to leave out; enable is "1" or "0" and ops is a comma-separated key list or
     * null.
     */
    static long tpl(String source, String enable, String ops) {
        return saved("fbd_subscribetpl", "datasource", source, "enable", enable, "subscribeop", ops).getLong("id");
    }

    @Test
    void getOperateItemsGivesKeysAndCaptions() {
        EntityMetadataCache.addDataEntityOperate("fbd_optest", "save", Collections.singletonMap(Lang.get().toString(), "保存"));
        EntityMetadataCache.addDataEntityOperate("fbd_optest", "audit", Collections.singletonMap(Lang.get().toString(), "审核"));
        // "delete" has a caption only under en_US, not under the current language, yet the
        // expected text still reads Delete for it.
        EntityMetadataCache.addDataEntityOperate("fbd_optest", "delete", Collections.singletonMap("en_US", "Delete"));
        assertEquals("save=保存,audit=审核,delete=Delete", SubscribeHelper.getOperateItems("fbd_optest").stream().map(i -> i.getValue() + "=" + i.getCaption().getLocaleValue()).collect(Collectors.joining(",")));
    }

    @Test
    void getSubscribeOpsOfOtherEnabledTemplates() {
        // Leaving out template own, the other enabled ds1 templates give audit and submit: the
        // empty segment in "audit,,submit" adds nothing, and so do the null list, the disabled
        // delete template and the ds2 template; with id 0 nothing is left out, so save joins and
        // the repeated audit collapses in the set.
        long own = tpl("ds1", "1", "save,audit");
        tpl("ds1", "1", "audit,,submit");
        tpl("ds1", "1", null);
        tpl("ds1", "0", "delete");
        tpl("ds2", "1", "unaudit");
        assertEquals(new HashSet<>(Arrays.asList("audit", "submit")), SubscribeHelper.getSubscribeOps("ds1", own));
        assertEquals(new HashSet<>(Arrays.asList("save", "audit", "submit")), SubscribeHelper.getSubscribeOps("ds1", 0));
    }
}
