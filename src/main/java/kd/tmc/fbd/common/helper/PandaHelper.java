/*
 * Appends the localized display name of a field to a StringBuilder, taking the first entry of the
 * property list as the field's property. For a dotted field on a basedata property, the display
 * name of the sub-property named by the second segment is added after a ".".
 */
package kd.tmc.fbd.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;

public class PandaHelper {

    public static void dealFieldZw(String field, List<IDataEntityProperty> prop, StringBuilder str) {
        //获取到字段描述
        if (field.contains(".")) {
            IDataEntityProperty iDataEntityProperty = prop.get(0);
            str.append(iDataEntityProperty.getDisplayName().getLocaleValue());
            if (iDataEntityProperty instanceof BasedataProp) {
                DataEntityPropertyCollection subProperties = ((BasedataProp) iDataEntityProperty).getDynamicComplexPropertyType().getProperties();
                // Only the text after the first dot is matched. For "a.b.c" the sub-property "b"
                // is looked up, and if nothing matches, only the first name is appended.
                List<IDataEntityProperty> matched = subProperties.stream().filter(s -> s.getName() != null && s.getName().equals(field.split("\\.")[1])).collect(Collectors.toList());
                if (matched.size() > 0) {
                    IDataEntityProperty subProperty = matched.get(0);
                    str.append(".").append(subProperty.getDisplayName().getLocaleValue());
                }
            }
        } else {
            IDataEntityProperty iDataEntityProperty = prop.get(0);
            str.append(iDataEntityProperty.getDisplayName().getLocaleValue());
        }
    }
}
