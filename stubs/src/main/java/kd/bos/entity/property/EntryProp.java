/*
 * Stand-in for the platform's entry: rows of its own type, stored in their own table.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private final DynamicObjectType itemType = new DynamicObjectType();

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
