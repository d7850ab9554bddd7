/*
 * Stand-in for the platform's data model of an open form, over one dynamic object of the form's
 * entity (an entry's id and seq give way to the header's). A value that changes marks the model
 * changed and is told to the listener (the form's plug-ins); a base-data field set to a primary
 * key loads that record. An entry's current row is the first until one is chosen, and stays
 * within the rows.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    private final Map<String, String> entryOfField = new HashMap<>();

    private final Map<String, Integer> currentRows = new HashMap<>();

    private final Consumer<PropertyChangedArgs> listener;

    private boolean dataChanged;

    public FormDataModel(DynamicObjectType type, Consumer<PropertyChangedArgs> listener) {
        this.dataEntity = new DynamicObject(type);
        this.listener = listener;
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                for (IDataEntityProperty field : ((EntryProp) property).getItemType().getProperties()) {
                    if (type.getProperties().get(field.getName()) == null) {
                        entryOfField.put(field.getName(), property.getName());
                    }
                }
            }
        }
    }

    @Override
    public Object getValue(String key) {
        String entryKey = entryOfField.get(key);
        return entryKey == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String key, int row) {
        String entryKey = entryOfField.get(key);
        if (entryKey == null) {
            return dataEntity.get(key);
        }
        return row < 0 || row >= getEntryRowCount(entryKey) ? null : getEntryRowEntity(entryKey, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entryKey = entryOfField.get(key);
        setValue(key, value, entryKey == null ? -1 : getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = entryOfField.get(key);
        DynamicObject target = entryKey == null ? dataEntity : getEntryRowEntity(entryKey, row);
        IDataEntityProperty property = target.getDataEntityType().getProperties().get(key);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) property).getBaseEntityId());
        }
        Object oldValue = target.get(key);
        target.set(key, value);
        if (!Objects.equals(oldValue, value)) {
            dataChanged = true;
            listener.accept(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(entryKey == null ? -1 : row, oldValue, value)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /**
     * Adds a blank row and tells the listener nothing, unlike the platform, which raises
     * afterAddRow to the form's plug-ins.
     */
    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(row, new DynamicObject(rows.getDynamicObjectType()));
        dataChanged = true;
        return row;
    }

    /**
     * Removes the row and tells the listener nothing, unlike the platform, which raises
     * beforeDeleteRow and afterDeleteRow to the plug-ins.
     */
    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        dataChanged = true;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return Math.min(currentRows.getOrDefault(entryKey, 0), getEntryRowCount(entryKey) - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
