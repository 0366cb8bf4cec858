// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The model the platform hands to a plug-in: here it wraps one data object. */
public class SimpleDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public SimpleDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }
}
