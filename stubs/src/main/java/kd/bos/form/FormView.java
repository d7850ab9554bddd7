/*
 * Stand-in for the platform's form view. It opens a form from classpath metadata/<formId>.json:
 * {"number", "model": entity number, "fields": extra model fields (with "entry" for an entry's),
 * "plugins": class names, "controls": [{"key", "type": "button" | "toolbar" | "tree" | "search"
 * | "panel"}]}, with a control for each model field (ComboEdit for combo, BasedataEdit for base
 * data). It fires initialize, registerListener, afterCreateNewData and afterBindData, and the
 * opened form counts as unchanged. A form without metadata opens as a bare view that only keeps
 * its show parameter. The view keeps what plug-ins ask of it for the run to read, and offers the
 * user's side: controls are clicked through getControl, values changed through getModel, confirms
 * answered with answerConfirm, and a form closed with close (a shown form after
 * returnDataToParent).
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private static int pageCount;

    private final String pageId = "page" + (++pageCount);

    private final FormShowParameter parameter;

    private final Map<String, String> cache = new HashMap<>();

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<String> confirms = new ArrayList<>();

    private ConfirmCallBackListener confirmListener;

    private final Map<String, Boolean> visible = new HashMap<>();

    private final Map<String, Boolean> enabled = new HashMap<>();

    private final List<FormView> shownForms = new ArrayList<>();

    private OperationStatus status;

    private FormDataModel model;

    private Object returnData;

    private boolean closed;

    private int viewUpdates;

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.status = parameter.getStatus();
        JsonNode form = EntityMetadataCache.readMetadata(parameter.getFormId());
        if (form == null) {
            return;
        }
        model = new FormDataModel(modelType(form), evt -> plugins.forEach(plugin -> plugin.propertyChanged(evt)));
        addFieldControls(model.getDataEntity().getDataEntityType());
        for (JsonNode control : form.path("controls")) {
            String key = control.path("key").asText();
            switch (control.path("type").asText()) {
                case "button":
                    controls.put(key, new Button(key));
                    break;
                case "toolbar":
                    controls.put(key, new Toolbar(key));
                    break;
                case "tree":
                    controls.put(key, new TreeView(key));
                    break;
                case "search":
                    controls.put(key, new Search(key));
                    break;
                default:
                    controls.put(key, new Control(key));
            }
        }
        for (JsonNode className : form.path("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className.asText()).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make plug-in " + className.asText(), e);
            }
        }
        EventObject evt = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(evt));
        plugins.forEach(plugin -> plugin.afterCreateNewData(evt));
        plugins.forEach(plugin -> plugin.afterBindData(evt));
        model.setDataChanged(false);
    }

    private static DynamicObjectType modelType(JsonNode form) {
        ObjectNode model = form.has("model") ? EntityMetadataCache.readMetadata(form.path("model").asText()).deepCopy()
                : JsonNodeFactory.instance.objectNode().put("number", form.path("number").asText());
        for (JsonNode field : form.path("fields")) {
            ObjectNode target = model;
            for (JsonNode entry : model.path("fields")) {
                if (entry.path("key").asText().equals(field.path("entry").asText())) {
                    target = (ObjectNode) entry;
                }
            }
            (target.has("fields") ? (ArrayNode) target.get("fields") : target.putArray("fields")).add(field);
        }
        return EntityMetadataCache.buildType(model);
    }

    private void addFieldControls(DynamicObjectType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            String key = property.getName();
            if (property instanceof EntryProp) {
                addFieldControls(((EntryProp) property).getItemType());
            } else if (property instanceof BasedataProp) {
                controls.put(key, new BasedataEdit(key, ((BasedataProp) property).getBaseEntityId()));
            } else {
                controls.put(key, "combo".equals(((DynamicProperty) property).getFieldType()) ? new ComboEdit(key) : new Control(key));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Only the page cache is served in this stub, and any other requested type gives null; the
        // platform's view offers further services through this call.
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is ignored in this stub, and the message is recorded just like a tip without
        // one; on the platform the delay sets how long the tip stays shown.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
        confirmListener = listener;
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        // The detail text and the confirm type are dropped in this stub; only the message and the
        // listener are kept, while the platform's confirm box also shows the detail.
        showConfirm(message, options, listener);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(new FormView(parameter));
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /**
     * Closes the form unless a plug-in cancels; the plug-in that showed it gets its close callback.
     */
    @Override
    public void close() {
        BeforeClosedEvent evt = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(evt));
        if (evt.isCancel()) {
            return;
        }
        closed = true;
        CloseCallBack closeCallBack = parameter.getCloseCallBack();
        if (closeCallBack != null) {
            closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), returnData));
        }
    }

    @Override
    public void updateView() {
        // This stub only counts the call, so a run can check that a refresh was asked for; the
        // platform's view sends the refreshed form to the client.
        viewUpdates++;
    }

    /**
     * The user answers the last confirm shown.
     */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, true);
    }

    public OperationStatus getStatus() {
        return status;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getViewUpdates() {
        return viewUpdates;
    }
}
