/*
 * Tests how PandaHelper.dealFieldZw appends a field's caption to a builder. A plain field adds its
 * caption. A basedata path adds its caption and, when the sub-field exists on the referenced
 * entity, "." plus the sub-field's caption.
 */
package kd.tmc.fbd.common.helper;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.*;
import kd.bos.servicehelper.DataStore;

class PandaHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    static String zw(String field, IDataEntityProperty prop) {
        StringBuilder str = new StringBuilder("[");
        PandaHelper.dealFieldZw(field, asList(prop), str);
        return str.toString();
    }

    @Test
    void dealFieldZwAppendsPlainFieldName() {
        assertEquals("[金额", zw("amount", new FieldProp("amount", "金额")));
    }

    @Test
    void dealFieldZwAddsBasedataSubField() {
        MainEntityType org = new MainEntityType("bos_org");
        // A property with a null name comes first in the list, so the sub-field lookup must get
        // past nameless properties.
        org.getProperties().addAll(asList(new FieldProp(null, "?"), new FieldProp("number", "编码"), new FieldProp("name", "名称")));
        BasedataProp prop = new BasedataProp("org", "组织", org);
        assertEquals("[组织.名称", zw("org.name", prop));
        // An unknown sub-field, or a dotted path on a plain field, adds only the top caption.
        assertEquals("[组织", zw("org.absent", prop));
        assertEquals("[金额", zw("amount.scale", new FieldProp("amount", "金额")));
    }
}
