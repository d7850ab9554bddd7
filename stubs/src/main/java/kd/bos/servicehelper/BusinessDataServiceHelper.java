/*
 * Stand-in for the platform's business data service: whole records with their entry rows and
 * base data.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // Only checks that each listed field exists, then loads the whole record with all its
        // fields, entry rows and base data. The platform's loadSingle loads just the selected
        // fields. When several records pass the filters, this returns the first one in table
        // order.
        ORM.checkFields(type, selectFields);
        List<DynamicObject> objects = ORM.load(type, filters, null);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return ORM.loadByPk(EntityMetadataCache.getDataEntityType(entity), pk, new HashMap<>());
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        // The selected fields are only checked here; the record is still loaded whole, unlike the
        // platform, which loads just those fields.
        ORM.checkFields(EntityMetadataCache.getDataEntityType(entity), selectFields);
        return loadSingle(pk, entity);
    }
}
