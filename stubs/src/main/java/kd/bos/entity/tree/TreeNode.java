/*
 * Stand-in for the platform's tree node: an id, its parent's id, a text and child nodes. Nodes are
 * found by id within a depth (the node itself is depth 0), or by the text they contain, in tree
 * order.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

public class TreeNode {

    private String id;

    private String parentid;

    private String text;

    private List<TreeNode> children;

    private boolean isOpened;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public TreeNode getTreeNode(String id) {
        return getTreeNode(id, Integer.MAX_VALUE);
    }

    public TreeNode getTreeNode(String id, int depth) {
        if (StringUtils.equals(this.id, id)) {
            return this;
        }
        if (depth > 0 && children != null) {
            for (TreeNode child : children) {
                TreeNode node = child.getTreeNode(id, depth - 1);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    public List<TreeNode> getTreeNodeListByText(List<TreeNode> list, String text, int max) {
        if (list.size() < max && this.text != null && this.text.contains(text)) {
            list.add(this);
        }
        if (children != null) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(list, text, max);
            }
        }
        return list;
    }
}
