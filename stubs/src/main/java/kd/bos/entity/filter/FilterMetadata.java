/*
 * Stand-in for the platform's filter setup: the compare types it offers for a field, by the
 * field's type: 67 equal, 83 not equal, 17 greater, 19 less, 105 equal to any of, 59 contains.
 * Each call gives a new list that the caller may narrow.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class FilterMetadata {

    public static List<CompareTypeDto> getCompareTypes(IDataEntityProperty property) {
        List<CompareTypeDto> compareTypes = new ArrayList<>();
        compareTypes.add(new CompareTypeDto("67"));
        String fieldType = ((DynamicProperty) property).getFieldType();
        if ("boolean".equals(fieldType)) {
            return compareTypes;
        }
        compareTypes.add(new CompareTypeDto("83"));
        if ("date".equals(fieldType) || "integer".equals(fieldType) || "long".equals(fieldType)) {
            compareTypes.add(new CompareTypeDto("17"));
            compareTypes.add(new CompareTypeDto("19"));
        } else {
            compareTypes.add(new CompareTypeDto("105"));
            if (!(property instanceof BasedataProp)) {
                compareTypes.add(new CompareTypeDto("59"));
            }
        }
        return compareTypes;
    }
}
