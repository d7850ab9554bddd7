/*
 * Stand-in for the platform's toolbar. clickItem(itemKey) is the user's click on an item.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /**
     * Calls only itemClick, unlike the platform, which first raises beforeItemClick, which can
     * cancel it.
     */
    public void clickItem(String itemKey) {
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        itemClickListeners.forEach(listener -> listener.itemClick(evt));
    }
}
