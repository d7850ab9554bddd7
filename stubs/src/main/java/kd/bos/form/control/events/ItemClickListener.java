/*
 * Stand-in for the platform's item-click listener of a toolbar.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
