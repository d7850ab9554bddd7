/*
 * Fills the attributetype combo of a code rule form with the code segment types and checks type
 * rules when a row's type changes. It also turns a stored attribute id into a readable field name.
 * The form plugin gives access to the view, and the data model supplies entry values; both are set
 * once in the constructor. init and rebuild both lead to rebuildAttributeType. The serial number
 * option is always offered, and the check code option only when the rule's ischeckcode flag is
 * true.
 */
package kd.bos.coderule.newedit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.CodeRuleSysBizObject;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码段类型的下拉选项工具类
 */
public class AttributetypeUtil {

    /**
     * 表单插件
     */
    private AbstractFormPlugin formPlugin;

    /**
     * 数据模型
     */
    private IDataModel dataModel;

    public AttributetypeUtil(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
    }

    /**
     * 初始化
     */
    public void init() {
        // Check code is left out here because init reads no ischeckcode value.
        this.rebuildAttributeType(true, false);
    }

    /**
     * Serial number is always passed as true, so only the rule's ischeckcode boolean makes this
     * list differ from the one built by init.
     */
    public void rebuild(DynamicObject dynamicObject) {
        // 是否可以编辑流水号
        boolean isserialNumber = true;
        // 是否编辑校验码
        boolean ischeckcode = dynamicObject.getBoolean("ischeckcode");
        this.rebuildAttributeType(isserialNumber, ischeckcode);
    }

    private void rebuildAttributeType(boolean isserialNumber, boolean ischeckcode) {

        // The cast assumes the attributetype control is a ComboEdit; any other control type throws
        // ClassCastException.
        ComboEdit comboEdit = this.formPlugin.getView().getControl("attributetype");

        // A capacity of 8 covers the at most seven items added below.
        List<ComboItem> data = new ArrayList<>(8);
        // 添加每种类型的下拉选项
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("随机码", "AttributetypeUtil_0", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER.getTypeStr()));

        // Each item pairs a localized label with the string code stored as the segment type.
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("常量", "AttributetypeUtil_1", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_FIX_TEXT.getTypeStr()));

        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("系统日期", "AttributetypeUtil_2", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_SYSTEM_TIME_FIELD.getTypeStr()));

        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("业务对象日期", "AttributetypeUtil_3", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_DATE_FIELD.getTypeStr()));

        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("业务对象字段", "AttributetypeUtil_4", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_ITEM_FIELD.getTypeStr()));

        // The serial number option, value 16, is added only when the flag is set.
        if (isserialNumber) {
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("流水号", "AttributetypeUtil_5", "bos-coderule")), CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr()));
        }

        // The check code option, value 128, is added only when the rule enables check codes.
        if (ischeckcode) {
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("校验码", "AttributetypeUtil_6", "bos-coderule")), CodeRuleEntryTypeEnum.CHECK_CODE.getTypeStr()));
        }

        // This replaces the whole item list, so calling rebuild again does not duplicate options.
        comboEdit.setComboItems(data);

    }

    /**
     * 验证编码类型唯一性
     */
    public boolean validateAttributetypes(PropertyChangedArgs e, String proName, int row, int rowCount, CodeRuleEntryTypeEnum typeEnum) {

        // 不同编码类型，需要互相校验不能同时存在的类型
        if (typeEnum == CodeRuleEntryTypeEnum.TYPE_SEQ) {
            // 此行修改成流水号时，校验是否已经存在流水号，存在则不允许改
            for (int i = 0; i < rowCount; i++) {
                // The edited row itself is skipped, so keeping the same type does not count as a
                // duplicate. Cells are compared as text, so an empty cell becomes "null" and
                // matches nothing.
                if (i != row && CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr().equalsIgnoreCase(String.valueOf(dataModel.getValue(proName, i)))) {
                    this.formPlugin.getView().showTipNotification(ResManager.loadKDString("已存在“流水号”类型的编码段。", "AttributetypeUtil_8", "bos-coderule"), 2000);
                    return false;
                }

                // 选择流水号，不可能存在随机码，否则流水号不唯一
                if (CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER.getTypeStr().equalsIgnoreCase(String.valueOf(dataModel.getValue(proName, i)))) {
                    // This check does not skip the edited row, so a random segment in any row
                    // blocks the change to serial number.
                    this.formPlugin.getView().showTipNotification(ResManager.loadKDString("“随机号”与“流水号”类型的编码段不能同时存在。", "AttributetypeUtil_9", "bos-coderule"), 2000);
                    return false;
                }
            }
        } else if (typeEnum == CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER) {
            // 此行修改随机号时
            for (int i = 0; i < rowCount; i++) {

                // This mirrors the serial number case: a second random segment in another row is
                // refused.
                if (i != row && CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER.getTypeStr().equalsIgnoreCase(String.valueOf(dataModel.getValue(proName, i)))) {
                    this.formPlugin.getView().showTipNotification(ResManager.loadKDString("已存在“随机号”类型的编码段。", "AttributetypeUtil_10", "bos-coderule"), 2000);
                    return false;
                }

                // 选择随机号时，不可以存在流水号
                if (CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr().equalsIgnoreCase(String.valueOf(dataModel.getValue(proName, i)))) {
                    // This uses the same message as the serial number branch, because the two
                    // types exclude each other in either order.
                    this.formPlugin.getView().showTipNotification(ResManager.loadKDString("“随机号”与“流水号”类型的编码段不能同时存在。", "AttributetypeUtil_9", "bos-coderule"), 2000);
                    return false;
                }
            }
        } else if (typeEnum == CodeRuleEntryTypeEnum.CHECK_CODE) {
            // Check code must be in the last row: with rowCount 5, only row 4 passes. This shows
            // an error notification rather than a timed tip.
            if (row != rowCount - 1) {
                this.formPlugin.getView().showErrorNotification(ResManager.loadKDString("“校验码”只能被设置为最后一段。", "AttributetypeUtil_11", "bos-coderule"));
                return false;
            }
        }

        // Reached when no rule was broken, and always reached for the other segment types, which
        // have no restriction here.
        return true;

    }

    /**
     * 属性名称根据规则拼接
     *
     * @param bizobjectId 业务对象，后台编号
     * @param attrId      属性ID
     */
    public String getAttrNameById(int attributetype, String bizobjectId, String attrId) {

        // 获取当前用户语言
        String langName = RequestContext.get().getLang().name();
        // for 组织、操作人的关联字段取值
        if (StringUtils.isNotBlank(attrId) && CodeRuleEntryTypeEnum.TYPE_LIST_FIELD.getTypeStr().equals("" + attributetype)) {
            // This branch is taken only for the list field type; the int is turned into text so it
            // can be compared with the enum's string code. The name is built from the owner's
            // label, a dot, and the field's label.
            StringBuilder name = new StringBuilder();
            // An id starting with the OPERATOR key gets the operator label; every other id is
            // treated as an organization field.
            if (attrId.startsWith(CodeRuleSysBizObject.OPERATOR.getKey())) {
                name.append(CodeRuleSysBizObject.OPERATOR.getValue());
            } else {
                name.append(CodeRuleSysBizObject.ORGCITY.getValue());
            }
            name.append('.');
            // The id is turned into an enum constant name: a value written as x.y becomes X_Y.
            // Enum valueOf throws IllegalArgumentException when no constant has that name.
            name.append(CodeRuleSysBizObject.valueOf(attrId.replace('.', '_').toUpperCase()).getValue());
            return name.toString();
        } else {
            // An empty DynamicObject is built only to reach the business object's property
            // collection.
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(bizobjectId);
            DynamicObject dynaObj = new DynamicObject(dt);

            DataEntityPropertyCollection entitySet = dynaObj.getDataEntityType().getProperties();

            if (StringUtils.isNotBlank(attrId) && attrId.contains(".")) {

                // An id written as a.b gives two parts and a.b.c gives three. A fourth part or
                // more falls into the two-part branch and is ignored.
                String[] splitField = attrId.split("\\.");
                String firstName = splitField[0];
                String secondName = splitField[1];

                RefObject<IDataEntityProperty> firstRefObject = new RefObject<>();
                boolean hasFirstProp = entitySet.tryGetValue(firstName, firstRefObject);
                IDataEntityProperty firstProp = firstRefObject.getValue();

                // The first part must be a base data field, because its base entity supplies the
                // second part; otherwise an empty name is returned.
                if (!hasFirstProp || !(firstProp instanceof BasedataProp)) {
                    return "";
                }
                String baseEntityId = ((BasedataProp) firstProp).getBaseEntityId();
                // The second part is looked up in the metadata of the referenced base entity, not
                // in the current business object.
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                RefObject<IDataEntityProperty> secondRefObject = new RefObject<>();
                boolean hasSecondProp = dataEntityType.getProperties().tryGetValue(secondName, secondRefObject);
                if (!hasSecondProp) {
                    return "";
                }
                IDataEntityProperty secondProp = secondRefObject.getValue();

                // The third part is resolved in the second field's complex type, so the second
                // field must also be base data.
                if (splitField.length == 3) {
                    if (!(secondProp instanceof BasedataProp)) {
                        return "";
                    }
                    RefObject<IDataEntityProperty> thirdRefObject = new RefObject<>();
                    boolean hasThirdProp = ((BasedataProp) secondProp).getComplexType().getProperties().tryGetValue(splitField[2], thirdRefObject);
                    if (!hasThirdProp) {
                        return "";
                    }
                    // The display names are joined with dots in the request locale, following the
                    // same path as the id.
                    return firstProp.getDisplayName().getLocaleValue() + "." + secondProp.getDisplayName().getLocaleValue() + "." + thirdRefObject.getValue().getDisplayName().getLocaleValue();
                } else {
                    return firstProp.getDisplayName().getLocaleValue() + "." + secondProp.getDisplayName().getLocaleValue();
                }
            }

            // for 其他字段取值
            List<ISimpleProperty> simpleFileds = entitySet.getSimpleProperties(false);
            // A plain id matches a simple property by name, ignoring case. A null id never
            // matches, since equalsIgnoreCase(null) is false. The cast assumes each simple
            // property is a DynamicProperty.
            for (ISimpleProperty property : simpleFileds) {
                if (property.getName().equalsIgnoreCase(attrId)) {
                    DynamicProperty prop = (DynamicProperty) property;
                    // The display name is read for the user's language, keyed by the language
                    // enum's name.
                    return prop.getDisplayName().get(langName);
                }
            }
            // An unknown or blank id gives an empty string, the same result as the failed path
            // lookups above.
            return "";
        }
    }


}
