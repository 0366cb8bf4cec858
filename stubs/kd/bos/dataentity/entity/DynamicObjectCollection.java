// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

/** The rows of an entry, or the rows of a query. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final String rowType;

    public DynamicObjectCollection(String rowType) {
        this.rowType = rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new MainEntityType(rowType));
        add(row);
        return row;
    }
}
