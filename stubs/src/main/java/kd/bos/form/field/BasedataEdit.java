/*
 * Stand-in for the platform's base-data field control. openF7() is the user opening its picker:
 * the listeners may narrow the list, and the picker lists the base entity's rows that pass.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BasedataEdit extends Control {

    private final String baseEntityId;

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, String baseEntityId) {
        super(key);
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public DynamicObjectCollection openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(baseEntityId);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, parameter);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        return QueryServiceHelper.query(baseEntityId, "id, number, name",
                parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }
}
