// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);
}
