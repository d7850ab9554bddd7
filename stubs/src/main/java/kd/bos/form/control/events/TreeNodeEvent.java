/*
 * Stand-in for the platform's click on a tree node.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {

    private final String parentNodeId;

    private final String nodeId;

    public TreeNodeEvent(Object source, String parentNodeId, String nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public String getNodeId() {
        return nodeId;
    }
}
