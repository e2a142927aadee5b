/*
 * Draws each JTree node with the default label, selection and icon, then swaps in a custom icon.
 * The icon comes from the node itself or from the tree's "JTree.icons" client-property map, keyed
 * by the node's display name.
 */
package com.soltato.ui.certificate;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * IconTreeCellRenderer 는 DefaultTreeCellRenderer 의 subtype 으로
 * tree node 의 아이콘을 결정한다.
 * <p>JTree에 부여될 renderer
 */
public final class IconTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * IconTreeNode 에 icon이 넣어져 있으면 그 icon을 사용한다.
     * null인 경우는 JTree.icons 에서 icon을 구한다.
     *
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent
     */
    @Override
    public final Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // Must run first; it sets the text and colors and a default icon, which every early return
        // keeps.
        super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);

        // Every node must be an IconTreeNode, otherwise the cast throws ClassCastException.
        Icon icon = ((IconTreeNode) value).getIcon();
        if (icon == null) {
            Hashtable icons = (Hashtable) tree.getClientProperty(
                    "JTree.icons");
            // For a user object "a.b.Leaf" the lookup key is "Leaf".
            String name = ((IconTreeNode) value).getDisplayName();
            if (icons != null && name != null) {
                icon = (Icon) icons.get(name);
                if (icon == null) {
                    // With no mapped icon, the default icon set by the superclass stays.
                    return this;
                }
            } else {
                return this;
            }
        }

        setIcon(icon);

        return this;
    }

}
