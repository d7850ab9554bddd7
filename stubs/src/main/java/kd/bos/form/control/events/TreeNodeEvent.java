/*
 * Stand-in for the platform's click on a tree node.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {

    public TreeNodeEvent(Object source) {
        super(source);
    }
}
