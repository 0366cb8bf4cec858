/*
 * Tests IntBillBatchHelper.showIntRevBillForm against a simple form view. For a stored bill it
 * expects a view-only bill form in a new main tab and no tip. Once the bill is deleted, it expects
 * a tip and no form.
 */
package kd.tmc.fbd.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import kd.bos.bill.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.*;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.operation.*;

class IntBillBatchHelperTest {
    private static final String BILL = "fbd_suretyintbill";

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void showIntRevBillFormOpensOrTips() {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(BILL);
        SaveServiceHelper.save(new DynamicObject[] {o});
        SimpleFormView view = new SimpleFormView();
        IntBillBatchHelper.showIntRevBillForm(o.getPkValue(), BILL, view);
        BillShowParameter p = view.getShownForm();
        // The pk id and form id are checked together as one concatenated string.
        assertEquals(o.getPkValue() + BILL, p.getPkId() + p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        assertEquals(BillOperationStatus.VIEW + "" + OperationStatus.VIEW, p.getBillStatus() + "" + p.getStatus());
        assertNull(view.getTip());
        // Deleting the same id checks that the helper looks for the bill before opening a form.
        DeleteServiceHelper.delete(BILL, new QFilter("id", "=", o.getPkValue()).toArray());
        view = new SimpleFormView();
        IntBillBatchHelper.showIntRevBillForm(o.getPkValue(), BILL, view);
        assertEquals("数据已不存在，请检查。", view.getTip());
        assertNull(view.getShownForm());
    }
}
