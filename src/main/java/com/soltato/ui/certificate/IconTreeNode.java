package com.soltato.ui.certificate;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * JTree의 Item 버튼을 출력하기 위한 클래스
 */
public final class IconTreeNode extends DefaultMutableTreeNode {

    private Icon icon = null;
    private String name;

    public IconTreeNode() {
        this(null);
    }

    /**
     * Creates a tree node with the given user object.
     *
     * @param userObject an Object provide by the user that constitutes the node's data
     */
    public IconTreeNode(Object userObject) {
        this(userObject, true, null);
    }

    /**
     * Creates a tree node with the given user object that allows children.
     *
     * @param userObject  an Object provide by the user that constitutes the node's data
     * @param allowsChild ignored, children are always allowed
     * @param icon        ignored
     */
    private IconTreeNode(Object userObject, boolean allowsChild, Icon icon) {
        super(userObject, true);
    }

    /**
     * Return the icon of the tree node.
     *
     * @return icon to render
     */
    public final Icon getIcon() {
        return icon;
    }

    /**
     * 출력될 버튼의 Name을 가져온다.
     *
     * @return the name to render for non-items.
     */
    public final String getDisplayName() {
        // The display name is the text after the last "." of userObject: "a.b.Sign" gives "Sign".
        // Without a dot, the setName value is returned, which is null if setName was never called.
        // userObject must be non-null.
        String str = this.userObject.toString();
        int index = str.lastIndexOf(".");
        if (index != -1) {
            return str.substring(index + 1);
        } else {
            return name;
        }
    }

    /**
     * 노드의 Name을 설정한다.
     *
     * @param s the name for this node
     */
    public final void setName(String s) {
        name = s;
    }
}
