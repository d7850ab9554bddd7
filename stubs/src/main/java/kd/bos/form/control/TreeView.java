/*
 * Stand-in for the platform's tree control. It keeps the nodes added and the focused node, whose
 * data (id, parentid, text, isParent) the tree state gives. clickNode and doubleClickNode are the
 * user's clicks, which focus the node first; expanding and redrawing have nothing to show here.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    private final List<TreeNode> nodes = new ArrayList<>();

    private final TreeState treeState = new TreeState();

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void focusNode(TreeNode node) {
        Map<String, Object> focusNode = new HashMap<>();
        focusNode.put("id", node.getId());
        focusNode.put("parentid", node.getParentid());
        focusNode.put("text", node.getText());
        focusNode.put("isParent", node.getChildren() != null && !node.getChildren().isEmpty());
        treeState.focusNode = focusNode;
    }

    /**
     * Both ids are ignored in this stub, and the event carries neither of them. The platform's
     * tree node event gives the clicked node's id and its parent's id.
     */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this);
        treeNodeClickListeners.forEach(listener -> listener.treeNodeClick(evt));
    }

    public void showNode(String nodeId) {
    }

    public void expand(String nodeId) {
    }

    public void updateNode(TreeNode node) {
    }

    public void clickNode(String nodeId) {
        TreeNode node = findNode(nodeId);
        focusNode(node);
        treeNodeClick(node.getParentid(), nodeId);
    }

    public void doubleClickNode(String nodeId) {
        TreeNode node = findNode(nodeId);
        focusNode(node);
        TreeNodeEvent evt = new TreeNodeEvent(this);
        treeNodeClickListeners.forEach(listener -> listener.treeNodeDoubleClick(evt));
    }

    private TreeNode findNode(String nodeId) {
        for (TreeNode root : nodes) {
            TreeNode node = root.getTreeNode(nodeId);
            if (node != null) {
                return node;
            }
        }
        throw new IllegalArgumentException("no tree node " + nodeId);
    }

    public static class TreeState {

        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
