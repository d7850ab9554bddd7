/*
 * Shows a tree of a business object's fields in a pop-up form and sends the picked leaf's field
 * path and display text back to the parent form. afterBindData builds one of two trees. The newer
 * one reads entity metadata directly. The older one goes through property maps, or builds a fixed
 * system-field tree. Either way, the finished tree is serialized into the page cache under the
 * entity number. The return step and the search step both read the tree back from there, so the
 * tree must be built before either runs. Search walks its matches one at a time across Enter
 * presses, using page-cache keys scoped by page id. Returning closes the form; choosing the
 * bill-number field first asks for confirmation.
 */
package kd.bos.coderule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 业务对象树插件
 *
 */
public class CodeRuleAttrTreeEditPlugin extends AbstractFormPlugin implements ClickListener, TreeNodeClickListener,
    SearchEnterListener {

    /**
     * 树
     */
    public static final String ATTRTREE = "attrtree";
    /**
     * 当前分录的行号(编码单据时候使用)
     */
    public static final String CURRENT_ROW = "currentRow";
    /**
     * ATTRIBUTETYPE is both the custom-parameter key the form is opened with and a page-cache key
     * that getPropsList reads back. DT_NAME keys the base entity id in the maps built by
     * getPropsList. TEXT is read from the focused-node map.
     */
    private static final String ATTRIBUTETYPE = "attributetype";
    private static final String DISPLAYNAME = "displayname";
    private static final String ALIAS = "alias";
    private static final String DT_NAME = "dtName";
    private static final String TEXT = "text";
    private static final String SEARCH_AP = "searchap";

    private static final String BOS_CODERULE = "bos-coderule";

    @Override
    public void initialize() {
        // Both the return button and a double-click on a node lead to returnRowDataToParent.
        this.addClickListeners("btnreturndata");
        /**
         * 树节点事件
         */
        TreeView tree = this.getControl(ATTRTREE);
        // Single clicks are received but do nothing; only double clicks return data.
        tree.addTreeNodeClickListener(this);
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        final Search search = this.getView().getControl(SEARCH_AP);
        if (search != null) {
            search.addEnterListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        final Button btn = (Button)evt.getSource();
        // The key is compared without regard to case, so any button with this key triggers the
        // return.
        if ("btnreturndata".equalsIgnoreCase(btn.getKey())) {
            this.returnRowDataToParent();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {

    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent evt) {
        // A double-click returns whatever node is focused; returnRowDataToParent rejects non-leaf
        // nodes.
        this.returnRowDataToParent();
    }

    /**
     * 按系统参数、编码段来源和属性类型选择旧版或新版属性树
     */
    @Override
    public void afterBindData(EventObject e) {
        // Any non-null value for this custom parameter counts as coming from a sequence segment;
        // the value itself is never read.
        boolean fromSeqSegment = getView().getFormShowParameter().getCustomParam("fromSeqSegmen") != null;
        // 属性类型
        int attributeType = (Integer)this.getView().getFormShowParameter().getCustomParam(ATTRIBUTETYPE);
        // The attributetype parameter must be present, because unboxing a missing value to int
        // throws NullPointerException; 64 selects the system-field tree.
        boolean isSystemField = (64 == attributeType);
        Map<String, String> parameter = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
        String attributeTreeOld = parameter.get("SVC_CODERULE_ATTRIBUTE_TREE_OLD");
        // The older tree is used if any one of three conditions holds: the cached system parameter
        // parses as true, the call comes from a sequence segment, or the tree is for system
        // fields. Only when none holds is the metadata-based tree built.
        if (Boolean.parseBoolean(attributeTreeOld) || fromSeqSegment || isSystemField) {
            initTree();
            return;
        }
        initTreeNew();
    }

    /**
     * Top-level simple fields become leaves under the root. Each base-data field, other than flex
     * fields, becomes a branch holding the simple fields of its base entity.
     */
    private void initTreeNew() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 实体编码
        String entityNumber = (String)formShowParameter.getCustomParam("dynamicObjectType");
        // 类型
        int attributeType = (Integer)formShowParameter.getCustomParam(ATTRIBUTETYPE);
        // Cached so later steps on this page can read the attribute type back.
        this.getPageCache().put(ATTRIBUTETYPE, "" + attributeType);
        // 只过滤日期类型
        boolean isOnlyDateType = 2 == attributeType;
        // 取得数据模型type
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection entityProperties = mainEntityType.getProperties();
        // 属性树
        TreeNode root = new TreeNode();
        // The root id "0" is the marker buildSimplePropTreeNodes uses to leave top-level ids
        // unprefixed, and returnRowDataToParent uses it to tell top-level leaves apart.
        root.setId("0");
        root.setText(ResManager.loadKDString("全部", "CodeRuleAttrTreeEditPlugin_0", BOS_CODERULE));
        List<TreeNode> children = buildSimplePropTreeNodes(isOnlyDateType, entityProperties, root);
        List<IComplexProperty> complexProperties = entityProperties.getComplexProperties(false);
        for (IComplexProperty complexProperty : complexProperties) {
            // FlexProp is excluded even though it is a BasedataProp.
            if (complexProperty instanceof BasedataProp && !(complexProperty instanceof FlexProp)) {
                LocaleString displayName = complexProperty.getDisplayName();
                if (displayName == null) {
                    continue;
                }
                BasedataProp basedataProp = (BasedataProp)complexProperty;
                // A base-data field with no base entity id is skipped, since its base entity's
                // metadata could not be looked up.
                if (StringUtils.isBlank(basedataProp.getBaseEntityId())) {
                    continue;
                }
                // Node text is the localized display name followed by the field name in
                // parentheses, for example "Customer(customer)". The node id is the bare field
                // name.
                String nodeName = complexProperty.getDisplayName().getLocaleValue() + "(" + complexProperty.getName() + ")";
                TreeNode treeNode = new TreeNode(root.getId(), complexProperty.getName(), nodeName);
                buildBaseDataPropTreeNodes(complexProperty, treeNode, isOnlyDateType);
                children.add(treeNode);
            }

        }
        // Children are attached before serializing, so the cached JSON holds the whole tree for
        // later lookups in returnRowDataToParent and search.
        TreeView treeView = getControl(ATTRTREE);
        root.setChildren(children);
        root.setIsOpened(true);

        // 存入缓存
        getPageCache().put(entityNumber, SerializationUtils.toJsonString(root));
        treeView.addNode(root);
    }

    /**
     * Returns a new mutable list, and callers append further nodes to it. Fields without a display
     * name are dropped. When only dates are wanted, anything not a DateTimeProp is dropped.
     */
    private List<TreeNode> buildSimplePropTreeNodes(boolean isOnlyDateType,
        DataEntityPropertyCollection entityProperties, TreeNode parent) {
        List<TreeNode> treeNodes = new ArrayList<TreeNode>(8);
        // 根节点下的所有属性
        List<ISimpleProperty> simpleProperties = entityProperties.getSimpleProperties(false);
        for (ISimpleProperty simpleProperty : simpleProperties) {
            LocaleString displayName = simpleProperty.getDisplayName();
            if (displayName == null) {
                continue;
            }
            if (isOnlyDateType && !(simpleProperty instanceof DateTimeProp)) {
                continue;
            }
            String propertyName = simpleProperty.getName();
            String nodeName = simpleProperty.getDisplayName().getLocaleValue() + "(" + propertyName + ")";
            String id = parent.getId();
            // Under a non-root parent, the id becomes a dotted path. For example, parent
            // "customer" and field "name" give "customer.name", while under root "0" the id stays
            // "name".
            if (!StringUtils.equals("0", id)) {
                propertyName = id + "." + propertyName;
            }
            TreeNode treeNode = new TreeNode(id, propertyName, nodeName);
            treeNodes.add(treeNode);
        }
        return treeNodes;
    }

    /**
     * Loads the base entity named by the field's base entity id and fills the parent node with
     * that entity's simple fields.
     */
    private void buildBaseDataPropTreeNodes(IComplexProperty complexProperty, TreeNode parent,
        boolean isOnlyDateType) {
        // 将复杂属性转换成基础资料类型
        BasedataProp basedataProp = (BasedataProp)complexProperty;
        String baseEntityId = basedataProp.getBaseEntityId();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
        DataEntityPropertyCollection entityProperties = mainEntityType.getProperties();
        List<TreeNode> children = buildSimplePropTreeNodes(isOnlyDateType, entityProperties, parent);
        parent.setChildren(children);
        // 若物料存在二级属性
        BasedataEntityType type = (BasedataEntityType)basedataProp.getComplexType();
        // Only a MaterielProp whose base type reports master id type 2 gets an extra nested level
        // for its master-id field.
        if (complexProperty instanceof MaterielProp && type.getMasteridType() == 2) {
            String masterIdPropName = type.getMasteridPropName();
            // The master-id field is looked up by name among the base entity's own properties. It
            // must itself be base data with a display name, or no extra level is added.
            IDataEntityProperty property = entityProperties.get(masterIdPropName);
            if (!(property instanceof BasedataProp)) {
                return;
            }
            LocaleString displayName = property.getDisplayName();
            if (displayName == null) {
                return;
            }

            String nodeName = property.getDisplayName().getLocaleValue() + "(" + property.getName() + ")";
            // The id nests under the parent, for example "material.masterid".
            // buildSimplePropTreeNodes then prefixes its children with this id, giving
            // "material.masterid.name".
            TreeNode materielPropNode = new TreeNode(parent.getId(), parent.getId() + "." + property.getName(), nodeName);
            DataEntityPropertyCollection properties = ((BasedataProp)property).getComplexType().getProperties();
            materielPropNode.setChildren(buildSimplePropTreeNodes(isOnlyDateType, properties, materielPropNode));
            // The master-id node is appended to the parent's child list only when it has at least
            // one child. For example, it is left out when a date-only filter finds no dates.
            if (CollectionUtils.isNotEmpty(materielPropNode.getChildren())) {
                children.add(materielPropNode);
            }
        }
    }

    /**
     * Older tree, built from the property maps returned by getPropsList. Top-level nodes get
     * parent id "0", but the root itself is given no id.
     */
    private void initTree() {
        TreeView tree = this.getControl(ATTRTREE);
        // 实体编码
        String dtName = (String)this.getView().getFormShowParameter().getCustomParam("dynamicObjectType");
        // 类型
        int attributetype = (Integer)this.getView().getFormShowParameter().getCustomParam(ATTRIBUTETYPE);
        // This must be written before getPropsList runs, because getPropsList reads the attribute
        // type from the page cache to apply the date filter.
        this.getPageCache().put(ATTRIBUTETYPE, "" + attributetype);
        boolean fromSeqSegmen = this.getView().getFormShowParameter().getCustomParam("fromSeqSegmen") != null;
        // 属性树
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "CodeRuleAttrTreeEditPlugin_0", BOS_CODERULE));
        List<TreeNode> children = new ArrayList<TreeNode>();

        // 若为系统字段,构建系统字段树
        if (64 == attributetype) {
            // System fields replace the business-object fields entirely; no metadata is read for
            // them.
            buildSysTree(children);
        } else {// 业务对象字段
            // Simple fields (type 4) are listed only when the call is not from a sequence segment.
            // In that case only base-data fields appear.
            List<Map<String, Object>> propList = getPropsList(4, dtName);
            Iterator<Map<String, Object>> iter = null;
            if (CollectionUtils.isNotEmpty(propList)) {
                iter = propList.iterator();
                // 如果不是编码段单据编号总是显示全部
                if (!fromSeqSegmen) {
                    while (iter.hasNext()) {
                        Map<String, Object> map = iter.next();
                        TreeNode node = new TreeNode();
                        node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                        node.setId((String)map.get(ALIAS));
                        // The fromSeqSegmen test here is always true inside this branch. A
                        // non-null base entity id makes the node a branch of that entity's simple
                        // fields.
                        if (map.get(DT_NAME) != null && !fromSeqSegmen) {
                            this.intiSecTree(node, (String)map.get(DT_NAME));
                        }
                        node.setParentid("0");
                        children.add(node);
                    }
                }
            }

            // Base-data fields (type 8) are always listed. They get second-level children only
            // when the call is not from a sequence segment.
            propList = getPropsList(8, dtName);
            if (CollectionUtils.isNotEmpty(propList)) {
                iter = propList.iterator();
                while (iter.hasNext()) {
                    Map<String, Object> map = iter.next();
                    TreeNode node = new TreeNode();
                    node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                    node.setId((String)map.get(ALIAS));
                    if (map.get(DT_NAME) != null && !fromSeqSegmen) {
                        this.intiSecTree(node, (String)map.get(DT_NAME));
                    }
                    node.setParentid("0");
                    children.add(node);
                }
            }
        }

        // The finished tree is serialized into the page cache under dtName, which is the key
        // returnRowDataToParent and search read.
        root.setChildren(children);
        root.setIsOpened(true);

        // 存入缓存
        getPageCache().put(dtName, SerializationUtils.toJsonString(root));
        tree.addNode(root);
    }

    /**
     * 初始化二级树
     */
    private void intiSecTree(TreeNode parent, String dtName) {
        // Only simple fields (type 4) of the base entity are added, so the tree stops at two
        // levels. The date-only filter in getPropsList also applies here.
        List<Map<String, Object>> propList = getPropsList(4, dtName);
        List<TreeNode> children = new ArrayList<>(8);
        if (CollectionUtils.isNotEmpty(propList)) {
            Iterator<Map<String, Object>> iter = propList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> map = iter.next();

                TreeNode node = new TreeNode();
                node.setText(map.get(DISPLAYNAME) + " (" + map.get(ALIAS) + ")");
                // Child ids are dotted paths under the parent, for example "customer.name".
                node.setId(parent.getId() + "." + map.get(ALIAS));
                node.setParentid(parent.getId());
                children.add(node);
            }
        }
        parent.setChildren(children);
    }

    /**
     * Builds two branches, org-city and operator, from CodeRuleSysBizObject. Each branch collects
     * the enum entries whose key starts with the branch key plus a dot.
     */
    private void buildSysTree(List<TreeNode> children) {
        String operator = CodeRuleSysBizObject.OPERATOR.getKey();
        String orgcity = CodeRuleSysBizObject.ORGCITY.getKey();
        TreeNode nodeOperator = new TreeNode("0", operator, CodeRuleSysBizObject.OPERATOR.getValue());
        TreeNode nodeOrgCity = new TreeNode("0", orgcity, CodeRuleSysBizObject.ORGCITY.getValue());

        String operatorKey = operator + ".";
        String orgcityKey = orgcity + ".";
        // An entry matching neither prefix is ignored. This includes the two branch entries
        // themselves, since their keys lack the trailing dot.
        for (CodeRuleSysBizObject node : CodeRuleSysBizObject.values()) {
            if (node.getKey().startsWith(operatorKey)) {
                nodeOperator.addChild(new TreeNode(operator, node.getKey(), node.getValue()));
                continue;
            }
            if (node.getKey().startsWith(orgcityKey)) {
                nodeOrgCity.addChild(new TreeNode(orgcity, node.getKey(), node.getValue()));
                continue;
            }
        }
        // Org-city is added before operator, which sets their display order.
        children.add(nodeOrgCity);
        children.add(nodeOperator);

    }

    /**
     * 获取字段集合
     *
     * @param type 字段类型， 4:文本＋整型＋日期（值类型），8:基础信息
     */
    private List<Map<String, Object>> getPropsList(int type, String dtName) {
        // Returns null for any type other than 4 or 8. Otherwise each map holds the field name
        // under ALIAS and the display name under DISPLAYNAME, plus the base entity id under
        // DT_NAME for base-data fields.
        DynamicProperty prop;
        Map<String, Object> propValue;
        // Display names are read in the current request's language.
        String langName = RequestContext.get().getLang().name();
        List<? extends DynamicProperty> propsList = null;
        /*
         * 对不同类型的字段进行取值
         */
        switch (type) {
            case 4:
                propsList = this.getTextProperties(dtName);
                break;
            case 8:
                propsList = this.getBasedataProperties(dtName);
                break;
            default:
                return null;
        }

        List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>(8);
        Iterator<? extends DynamicProperty> iter = propsList.iterator();
        while (iter.hasNext()) {
            // The page cache must already hold ATTRIBUTETYPE; for type 4 with value "2", only
            // DateTimeProp fields are kept.
            prop = iter.next();
            // 若只签编辑时间,则过滤文本属性
            if (type == 4 && getPageCache().get(ATTRIBUTETYPE).equals(CodeRuleEntryTypeEnum.TYPE_DATE_FIELD.getTypeStr())
                && !(prop instanceof DateTimeProp)) {
                continue;
            }
            // Fields without a display name are skipped, as in the newer tree.
            if (prop.getDisplayName() == null) {
                continue;
            }
            propValue = new HashMap<String, Object>();
            propValue.put(ALIAS, prop.getName());
            propValue.put(DISPLAYNAME, prop.getDisplayName().get(langName));
            if (prop instanceof BasedataProp) {
                // The DT_NAME entry is what initTree checks to decide whether to build a second
                // level.
                propValue.put(DT_NAME, ((BasedataProp)prop).getBaseEntityId());
            }
            returnList.add(propValue);
        }
        return returnList;
    }

    /**
     * 获取文本 + 数字,日期字段实现类list
     */
    private List<DynamicSimpleProperty> getTextProperties(String dtName) {
        // Every simple property is cast to DynamicSimpleProperty, so a simple property of any
        // other class would throw ClassCastException.
        DataEntityPropertyCollection entitySet = this.getProperties(dtName);
        List<ISimpleProperty> simpleFileds = entitySet.getSimpleProperties(false);

        List<DynamicSimpleProperty> textProList = new ArrayList<DynamicSimpleProperty>(simpleFileds.size());
        for (ISimpleProperty sproperty : simpleFileds) {
            textProList.add((DynamicSimpleProperty)sproperty);
        }
        return textProList;
    }

    /**
     * Keeps only the complex properties that are BasedataProp, so flex fields are included here as
     * well.
     */
    private List<BasedataProp> getBasedataProperties(String dtName) {
        List<BasedataProp> basedataProList = new ArrayList<BasedataProp>();
        DataEntityPropertyCollection entitySet = this.getProperties(dtName);
        List<IComplexProperty> complexFileds = entitySet.getComplexProperties(false);
        for (IComplexProperty cproperty : complexFileds) {
            if (cproperty instanceof BasedataProp) {
                basedataProList.add((BasedataProp)cproperty);
            }
        }
        return basedataProList;
    }

    /**
     * 获取实体对应的属性对象集合
     */
    private DataEntityPropertyCollection getProperties(String dtName) {
        // Instantiates an empty object of the entity type and reads the properties from that
        // object's type.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType(dtName);
        DynamicObject dynaObj = new DynamicObject(dt);
        return dynaObj.getDataEntityType().getProperties();
    }

    /**
     * Takes the focused node from the tree state, which is set by a double-click or by focusNode
     * during search. Only a node whose isParent flag is present and false is accepted; any other
     * focused node gets the pick-a-child tip.
     */
    @SuppressWarnings("unchecked")
    private void returnRowDataToParent() {
        Map<String, Object> returnData = new HashMap<String, Object>();
        TreeView tree = this.getControl(ATTRTREE);
        // A null result means no node is focused yet.
        Map<String, Object> map = tree.getTreeState().getFocusNode();
        if (map == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择业务对象属性。", "CodeRuleAttrTreeEditPlugin_1", BOS_CODERULE));
            return;
        }
        Object isParent = map.get("isParent");
        if (isParent != null && !Boolean.parseBoolean(isParent.toString())) {
            String dtName = (String)this.getView().getFormShowParameter().getCustomParam("dynamicObjectType");
            String number = (String)map.get("id");
            // The node id, for example "customer.name", is returned as the field path.
            returnData.put("valueatribute", number);

            // The current row is passed back unchanged when the caller supplied it.
            if (this.getView().getFormShowParameter().getCustomParam(CURRENT_ROW) != null) {
                returnData.put(CURRENT_ROW, this.getView().getFormShowParameter().getCustomParam(CURRENT_ROW));
            }

            // 属性显示名称
            if (!"0".equals(map.get("parentid"))) {
                // The display text is built from ancestors, read from the tree cached under
                // dtName, so this needs the tree built in afterBindData.
                TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(dtName), TreeNode.class);
                // 根节点为单据,则parent为单据头下属性,父父为单据
                TreeNode node = root.getTreeNode((String)map.get("parentid"), 2);
                String parentId = node.getParentid();
                String parentName = "";
                // A grandparent is prepended only when it is not the root. For the master-id
                // level, this gives "Material(material).Master(masterid).Name(name)".
                if (!"0".equals(parentId)) {
                    parentName = root.getTreeNode(parentId, 3).getText() + ".";
                }
                // For a leaf "Name(name)" whose parent "Customer(customer)" sits directly under
                // root, the result is "Customer(customer).Name(name)".
                returnData.put("valueatributeshow", parentName + node.getText() + "." + map.get(TEXT));
            } else {
                // Top-level leaves return just their own text.
                returnData.put("valueatributeshow", map.get(TEXT));
            }

            // 是否编号标识,编号下的子属性无需提示
            boolean isBillno = this.isBillNo(number, dtName);
            if (isBillno) {
                this.getView().showConfirm(
                        String.format(ResManager.loadKDString("业务对象属性选择了“%s”，请确认是否继续。", "CodeRuleAttrTreeEditPlugin_3", BOS_CODERULE),
                                map.get(TEXT)),
                        ResManager.loadKDString("说明：编码段中包含单据编号，在生成编号时可能会出现死循环，请慎重选择。", "CodeRuleAttrTreeEditPlugin_4", BOS_CODERULE),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        new ConfirmCallBackListener("choose_billno", this));
                // The return data is stashed so confirmCallBack can send it once the user
                // confirms. The form stays open until then.
                this.getPageCache().put("choose_billno_data", SerializationUtils.toJsonString(returnData));
                return;
            }

            // 关闭当前动态表单
            this.getView().returnDataToParent(returnData);
            // Returning and then closing ends the pick.
            this.getView().close();
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择下级节点。", "CodeRuleAttrTreeEditPlugin_2", BOS_CODERULE), 2000);
        }
    }

    /**
     * 判定当前节点是否为业务实体的单据编号
     */
    private boolean isBillNo(String number, String dtName) {
        // False for any entity type that is not a BillEntityType. Otherwise compares the selected
        // id with the bill-number field name.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dtName);
        if (mainEntityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType)mainEntityType;
            return StringUtils.equals(number, billEntityType.getBillNo());
        }
        return false;
    }

    /**
     * Acts only on the bill-number prompt and only when the result is Yes. Otherwise the form
     * stays open and nothing is returned.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent closedEvent) {
        super.confirmCallBack(closedEvent);
        // 选择了单据编号
        if (StringUtils.equals("choose_billno", closedEvent.getCallBackId())
            && closedEvent.getResult() == MessageBoxResult.Yes) {
            // Reads the data stashed by returnRowDataToParent and returns it as a Map.
            String billNoData = this.getPageCache().get("choose_billno_data");
            this.getView().returnDataToParent(SerializationUtils.fromJsonString(billNoData, Map.class));
            this.getView().close();
        }
    }

    /**
     * Each Enter focuses the next match, wrapping around after the last. Matches are capped at 100
     * per search. The match list and position are kept in the page cache between presses, under
     * keys prefixed with the page id.
     */
    @Override
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        String dtName = (String)this.getView().getFormShowParameter().getCustomParam("dynamicObjectType");
        // Search needs both the entity number and the cached tree; without either it returns
        // silently.
        if (StringUtils.isBlank(dtName)) {
            return;
        }
        String tree = this.getPageCache().get(dtName);
        if (StringUtils.isBlank(tree)) {
            return;
        }
        TreeNode rootNode = SerializationUtils.fromJsonString(tree, TreeNode.class);
        IPageCache pageCache = this.getView().getService(IPageCache.class);

        // The four keys hold the remaining match list, the full match list, the last search text
        // and the index of the next match to show.
        String searchNodesCacheKey = getView().getPageId() + "_searchNodes";// 用于保存下一次要搜索到的节点
        String matchNodesCacheKey = getView().getPageId() + "_matchNodes";// 用于保存搜索到的节点(全量数据,用于和searchNodesCache进行当前条件搜索状态判断)
        String oldSearchTextCacheKey = getView().getPageId() + "_oldSearchText";// 用于保存搜索文本
        String searchIndexCacheKey = getView().getPageId() + "_searchIndex"; // 当前搜索到了第几个值(做多到100个值循环)

        String searchNodesCache;
        String oldSearchText = pageCache.get(oldSearchTextCacheKey); // 获取最后一次使用的输入字符
        // The new text is stored before the comparison below, so the next press compares against
        // this one.
        pageCache.put(oldSearchTextCacheKey, searchText); // 将本次输入的字符存入缓存

        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        List<TreeNode> treeNodes;
        // Since && binds tighter than ||, the search is rerun when the text changed from a
        // previous non-null text, or when no match list is cached yet. Either way the index is
        // reset to 0.
        if (oldSearchText != null && !oldSearchText.equals(searchText) || StringUtils.isBlank(matchNodesCache)) {
            // 如果字符串有变化或还没进入全量数据进行搜索
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<TreeNode>(), searchText, 100);// 搜索所有匹配节点
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        } else {
            // 如果没有变化
            searchNodesCache = pageCache.get(searchNodesCacheKey);
            // With unchanged text, the remaining list is used if present, falling back to the full
            // match list.
            if (StringUtils.isBlank(searchNodesCache)) {
                // 如果缓存中搜索到的节点为空,说明已经搜索完了
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                // 如果缓存中搜索到的节点不为空,说明条件相同
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        }
        // With no match, the search is run again and stored with index 0, then the not-found tip
        // is shown.
        if (treeNodes.isEmpty()) {
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 100);// 搜索所有匹配节点
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
            getView().showTipNotification(
                    ResManager.loadKDString("已完成搜索，没有找到搜索项。", "CodeRuleAttrTreeEditPlugin_5", BOS_CODERULE));
        } else {
            TreeView treeView = this.getControl(ATTRTREE);
            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                // The index wraps. With 3 matches, presses show indexes 0, 1 and 2, the index then
                // equals 3 and resets, so the fourth press shows 0.
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                this.focusNode(treeView, rootNode, treeNodes.get(indexCache));
                // The stored index always points at the next match to show.
                indexCache += 1;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                this.focusNode(treeView, rootNode, treeNodes.get(0));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            // The current list is written back so the next press with the same text reuses it.
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * Expands every ancestor so the node can be shown, then focuses it. The treeNodeClick call is
     * what makes the focused node's data available, per the existing note.
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        this.expandParents(treeView, rootNode, treeNode);// 逐层展开父节点，这样保证能激活树中的该节点
        treeView.showNode(treeNode.getParentid());
        treeView.focusNode(treeNode); // 激活该节点
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId()); // 需要调用该方法，否则无法带出树节点的数据包，即使该节点是激活状态
    }

    /**
     * Recurses to the top first, so ancestors are expanded from the top down. The node is updated
     * only when its parent is the root, or when it has no parent that can be found.
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        String parentId = node.getParentid();
        if (StringUtils.isNotBlank(parentId)) {
            TreeNode p = rootNode.getTreeNode(parentId);
            if (p != null) {
                this.expandParents(treeView, rootNode, p);
                treeView.expand(parentId);
                // Compares by reference with the root passed in, so only a top-level node is
                // updated inside the loop.
                if (p == rootNode) {
                    treeView.updateNode(node);// 只更新rootNode，不然会出现问题
                }
                return;
            }
        }
        // Reached when the node has no parent id or its parent is not found in the cached tree.
        treeView.updateNode(node);
    }
}
