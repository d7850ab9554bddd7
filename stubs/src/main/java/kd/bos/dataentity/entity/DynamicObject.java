/*
 * Stand-in for the platform's dynamic object: the values of one record of an entity type, keyed by
 * property name. A new object starts with false, 0 or an empty entry for boolean, number and entry
 * properties.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObject {

    private final DynamicObjectType type;

    /**
     * Values sit in a plain map, so get and set in this stub take any key: a name outside the type
     * gives null or is added. The platform throws for a name that is not a property of the type.
     */
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = null;
            if (property instanceof EntryProp) {
                value = new DynamicObjectCollection(((EntryProp) property).getItemType());
            } else if (property instanceof DynamicProperty) {
                String fieldType = ((DynamicProperty) property).getFieldType();
                if ("boolean".equals(fieldType)) {
                    value = Boolean.FALSE;
                } else if ("integer".equals(fieldType)) {
                    value = 0;
                } else if ("long".equals(fieldType) && !"id".equals(property.getName())) {
                    value = 0L;
                }
            }
            values.put(property.getName(), value);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object value = values.get(key);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }
}
