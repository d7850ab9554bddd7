/*
 * Stand-in for the platform's property list of an entity type, looked up by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public boolean tryGetValue(String name, RefObject<IDataEntityProperty> property) {
        property.setValue(get(name));
        return property.getValue() != null;
    }

    /**
     * This stub ignores onlyDbProperty here and in getComplexProperties and returns every matching
     * property, unlike the platform, which with true keeps only database-stored properties.
     */
    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        List<ISimpleProperty> properties = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof ISimpleProperty) {
                properties.add((ISimpleProperty) property);
            }
        }
        return properties;
    }

    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        List<IComplexProperty> properties = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof IComplexProperty) {
                properties.add((IComplexProperty) property);
            }
        }
        return properties;
    }
}
