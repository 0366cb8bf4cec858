// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

/** A field that refers to base data of another entity type. */
public class BasedataProp extends FieldProp {

    private final MainEntityType complexType;

    public BasedataProp(String name, String displayName, MainEntityType complexType) {
        super(name, displayName);
        this.complexType = complexType;
    }

    public MainEntityType getDynamicComplexPropertyType() {
        return complexType;
    }
}
