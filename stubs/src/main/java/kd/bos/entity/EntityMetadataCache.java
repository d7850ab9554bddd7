/*
 * Stand-in for the platform's metadata cache. An entity type is built from the classpath file
 * metadata/<number>.json: {"number", "type": "bill" | "base" | "", "table", "pkType": "long" |
 * "text", "billNo", "mainOrg", "masteridType", "masteridPropName", "fields": [{"key", "type",
 * "caption", "baseEntity", "table" and "fields" for an entry}]}. Every type gets a primary key
 * "id"; every entry also gets "seq".
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MaterielProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            JsonNode metadata = readMetadata(number);
            if (metadata == null) {
                throw new IllegalArgumentException("no metadata for entity " + number);
            }
            type = buildType(metadata);
            TYPES.put(number, type);
        }
        return type;
    }

    /**
     * The metadata file of an entity or form, or null when there is none.
     */
    public static JsonNode readMetadata(String number) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json")) {
            return in == null ? null : new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MainEntityType buildType(JsonNode metadata) {
        MainEntityType type;
        if ("bill".equals(metadata.path("type").asText())) {
            BillEntityType billType = new BillEntityType();
            billType.setBillNo(metadata.path("billNo").asText(null));
            billType.setMainOrg(metadata.path("mainOrg").asText(null));
            type = billType;
        } else if ("base".equals(metadata.path("type").asText())) {
            BasedataEntityType baseType = new BasedataEntityType();
            baseType.setMasteridType(metadata.path("masteridType").asInt());
            baseType.setMasteridPropName(metadata.path("masteridPropName").asText(null));
            type = baseType;
        } else {
            type = new MainEntityType();
        }
        fill(type, metadata.path("number").asText(), metadata, metadata.path("pkType").asText("long"));
        return type;
    }

    private static void fill(DynamicObjectType type, String name, JsonNode metadata, String pkType) {
        type.setName(name);
        type.setAlias(metadata.path("table").asText(null));
        type.getProperties().add(property(new DynamicSimpleProperty(), "id", pkType, null));
        for (JsonNode field : metadata.path("fields")) {
            String fieldType = field.path("type").asText("text");
            DynamicProperty property;
            switch (fieldType) {
                case "date":
                    property = new DateTimeProp();
                    break;
                case "basedata":
                case "materiel":
                case "flex":
                    BasedataProp basedataProp = "basedata".equals(fieldType) ? new BasedataProp()
                            : "materiel".equals(fieldType) ? new MaterielProp() : new FlexProp();
                    basedataProp.setBaseEntityId(field.path("baseEntity").asText());
                    property = basedataProp;
                    break;
                case "entry":
                    EntryProp entryProp = new EntryProp();
                    fill(entryProp.getItemType(), field.path("key").asText(), field, "long");
                    entryProp.getItemType().getProperties().add(property(new DynamicSimpleProperty(), "seq", "integer", null));
                    property = entryProp;
                    break;
                default:
                    property = new DynamicSimpleProperty();
            }
            String caption = field.path("caption").asText(null);
            type.getProperties().add(property(property, field.path("key").asText(), fieldType,
                    caption == null ? null : new LocaleString(caption)));
        }
    }

    private static DynamicProperty property(DynamicProperty property, String name, String fieldType, LocaleString caption) {
        property.setName(name);
        property.setFieldType(fieldType);
        property.setDisplayName(caption);
        return property;
    }
}
