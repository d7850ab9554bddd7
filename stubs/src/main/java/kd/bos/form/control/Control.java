/*
 * Stand-in for the platform's control of a form. click() is the user's click.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Calls only click, unlike the platform, which first raises beforeClick, where a listener can
     * cancel it.
     */
    public void click() {
        EventObject evt = new EventObject(this);
        clickListeners.forEach(listener -> listener.click(evt));
    }
}
