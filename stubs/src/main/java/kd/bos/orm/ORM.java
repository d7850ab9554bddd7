/*
 * Stand-in for the platform's ORM on the H2 database. Each entity names its table in its metadata;
 * field x is column fx, the primary key fid; entry rows lie in their own table with fentryid,
 * the parent's fid and fseq. A base-data column holds the referenced primary key and loads as
 * that record. Records are loaded whole and filtered and sorted in memory.
 */
package kd.bos.orm;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class ORM {

    private static final AtomicLong IDS = new AtomicLong(1000000L);

    /**
     * Makes the tables of every entity whose metadata file names one.
     */
    public static void createTables() {
        try {
            Enumeration<URL> folders = ORM.class.getClassLoader().getResources("metadata");
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                File[] files = "file".equals(folder.getProtocol()) ? new File(folder.toURI()).listFiles() : null;
                for (File file : files == null ? new File[0] : files) {
                    String number = file.getName().replace(".json", "");
                    JsonNode metadata = EntityMetadataCache.readMetadata(number);
                    if (metadata.has("table")) {
                        createTable(EntityMetadataCache.getDataEntityType(number), null);
                    }
                }
            }
        } catch (java.io.IOException | URISyntaxException e) {
            throw new KDException(e, new ErrorCode("ORM", e.getMessage()));
        }
    }

    private static void createTable(DynamicObjectType type, String parentPkType) {
        StringJoiner columns = new StringJoiner(", ");
        if (parentPkType != null) {
            columns.add("fid " + sqlType(parentPkType));
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                createTable(((EntryProp) property).getItemType(), fieldType(type.getProperties().get("id")));
            } else {
                columns.add(column(property, parentPkType != null) + " " + sqlType(fieldType(property))
                        + ("id".equals(property.getName()) ? " primary key" : ""));
            }
        }
        DB.update(DBRoute.base, "create table if not exists " + type.getAlias() + " (" + columns + ")", new Object[0]);
    }

    private static String sqlType(String fieldType) {
        switch (fieldType) {
            case "long":
                return "bigint";
            case "integer":
                return "int";
            case "boolean":
                return "boolean";
            case "date":
                return "timestamp";
            default:
                return "varchar";
        }
    }

    private static String fieldType(IDataEntityProperty property) {
        return ((DynamicProperty) property).getFieldType();
    }

    private static String column(IDataEntityProperty property, boolean isEntry) {
        return "id".equals(property.getName()) ? (isEntry ? "fentryid" : "fid") : "f" + property.getName();
    }

    private static List<Map<String, Object>> rows(String sql, Object... params) {
        return DB.query(DBRoute.base, sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /**
     * The whole records that pass every filter, sorted by "field [asc|desc], ..." when given.
     */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy) {
        Map<String, DynamicObject> loaded = new HashMap<>();
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : rows("select fid from " + type.getAlias())) {
            DynamicObject object = loadByPk(type, row.get("fid"), loaded);
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(object))) {
                objects.add(object);
            }
        }
        if (StringUtils.isNotBlank(orderBy)) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(getValue(a, parts[0]), getValue(b, parts[0]));
                order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
            }
            objects.sort(order);
        }
        return objects;
    }

    /**
     * One whole record, or null when none has that key. A record met twice while loading is one
     * object, so base data that refers to itself loads.
     */
    public static DynamicObject loadByPk(MainEntityType type, Object pk, Map<String, DynamicObject> loaded) {
        String key = type.getName() + "#" + pk;
        if (loaded.containsKey(key)) {
            return loaded.get(key);
        }
        List<Map<String, Object>> rows = rows("select * from " + type.getAlias() + " where fid = ?", pk);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject object = new DynamicObject(type);
        loaded.put(key, object);
        read(object, rows.get(0), false, loaded);
        return object;
    }

    private static void read(DynamicObject object, Map<String, Object> row, boolean isEntry, Map<String, DynamicObject> loaded) {
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection entryRows = object.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> entryRow : rows("select * from " + entryRows.getDynamicObjectType().getAlias()
                        + " where fid = ? order by fseq", object.getPkValue())) {
                    read(entryRows.addNew(), entryRow, true, loaded);
                }
                continue;
            }
            Object value = row.get(column(property, isEntry));
            if (value != null && property instanceof BasedataProp) {
                value = loadByPk(((BasedataProp) property).getComplexType(), value, loaded);
            } else if (value != null && "multilang".equals(fieldType(property))) {
                value = new LocaleString(value.toString());
            }
            object.set(property.getName(), value);
        }
    }

    /**
     * Writes the record and replaces its entry rows; a record or row without a key gets a new one.
     */
    public static void save(DynamicObject object) {
        write(object, null);
    }

    private static void write(DynamicObject object, Object parentPk) {
        DynamicObjectType type = object.getDataEntityType();
        if (object.getPkValue() == null || "".equals(object.getPkValue())) {
            long id = IDS.incrementAndGet();
            object.set("id", "text".equals(fieldType(type.getProperties().get("id"))) ? String.valueOf(id) : Long.valueOf(id));
        }
        boolean isEntry = parentPk != null;
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (isEntry) {
            columns.add("fid");
            values.add(parentPk);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                columns.add(column(property, isEntry));
                values.add(toDb(object.get(property.getName())));
            }
        }
        DB.update(DBRoute.base, "merge into " + type.getAlias() + " (" + String.join(", ", columns) + ") key ("
                + (isEntry ? "fentryid" : "fid") + ") values (" + "?, ".repeat(columns.size() - 1) + "?)", values.toArray());
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection entryRows = object.getDynamicObjectCollection(property.getName());
                DB.update(DBRoute.base, "delete from " + entryRows.getDynamicObjectType().getAlias() + " where fid = ?",
                        new Object[]{object.getPkValue()});
                for (int i = 0; i < entryRows.size(); i++) {
                    entryRows.get(i).set("seq", i + 1);
                    write(entryRows.get(i), object.getPkValue());
                }
            }
        }
    }

    private static Object toDb(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
    }

    public static int delete(MainEntityType type, QFilter[] filters) {
        List<DynamicObject> objects = load(type, filters, null);
        for (DynamicObject object : objects) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp) {
                    DB.update(DBRoute.base, "delete from " + ((EntryProp) property).getItemType().getAlias() + " where fid = ?",
                            new Object[]{object.getPkValue()});
                }
            }
            DB.update(DBRoute.base, "delete from " + type.getAlias() + " where fid = ?", new Object[]{object.getPkValue()});
        }
        return objects.size();
    }

    /**
     * The fields of a select list; a field that the entity does not have is an error.
     */
    public static List<String> checkFields(DynamicObjectType type, String selectFields) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            field = field.trim();
            DynamicObjectType current = type;
            for (String name : field.split("\\.")) {
                IDataEntityProperty property = current == null ? null : current.getProperties().get(name);
                if (property == null) {
                    throw new KDException(new ErrorCode("ORM", "entity " + type.getName() + " has no field " + field));
                }
                current = property instanceof BasedataProp ? ((BasedataProp) property).getComplexType()
                        : property instanceof EntryProp ? ((EntryProp) property).getItemType() : null;
            }
            fields.add(field);
        }
        return fields;
    }

    /**
     * The value at a field path, dotted through base data.
     */
    public static Object getValue(DynamicObject object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(name) : null;
        }
        return value;
    }

    /**
     * Flat rows of the selected fields: a base-data field gives its primary key, a multi-language
     * field its current text.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> fields = checkFields(type, selectFields);
        DynamicObjectType rowType = new DynamicObjectType();
        rowType.setName(entity);
        for (String field : fields) {
            DynamicSimpleProperty property = new DynamicSimpleProperty();
            property.setName(field);
            rowType.getProperties().add(property);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject object : load(type, filters, orderBy)) {
            DynamicObject row = result.addNew();
            for (String field : fields) {
                row.set(field, toDb(getValue(object, field)));
            }
        }
        return result;
    }
}
