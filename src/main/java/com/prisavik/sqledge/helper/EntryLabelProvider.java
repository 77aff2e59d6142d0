/*
 * Supplies the icon, the text and the font for each tree node shown in a two-column entry view.
 * Flagged nodes get the hierarchy icon and a bold font; other nodes get an error, warning or info
 * icon chosen by their kind.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for entry view.
 *
 */
public class EntryLabelProvider extends LabelProvider
    implements ITableLabelProvider, IFontProvider {

    public EntryLabelProvider() {
        super();
    }

    /**
     * @param element a tree node
     * @param columnIndex index of the column
     * @return image of the node
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Only the first column carries an icon; every other column gets null.
        if (columnIndex != 0) {
            return null;
        }

        TreeNode node  = (TreeNode) element;
        Image    image = null;

        // The flag is checked before the kind, so a flagged node shows the hierarchy icon whatever
        // its kind is.
        if (node.isFlagged()) {
            image =
                ImageRegistry.getInstance()
                    .getImage(ImageRegistry.HIERARCHY_TASK_ICON);

            return image;
        }

        // Kind 2 maps to the error icon, 1 to the warning icon and 0 to the info icon; any other
        // kind leaves the image null.
        if (node.getKind() == 2) {
            image =
                ImageRegistry.getInstance()
                    .getImage(ImageRegistry.ERROR_TASK_ICON);
        } else if (node.getKind() == 1) {
            image =
                ImageRegistry.getInstance()
                    .getImage(ImageRegistry.WARN_TASK_ICON);
        } else if (node.getKind() == 0) {
            image =
                ImageRegistry.getInstance()
                    .getImage(ImageRegistry.INFO_TASK_ICON);
        }

        return image;
    }

    /**
     * @param element TreeNode
     * @param columnIndex index of the column
     * @return the text of the node at the column
     */
    public String getColumnText(Object element, int columnIndex) {
        String r = null;

        // Only columns 0 (name) and 1 (value) have text; for example, index 2 or -1 returns null
        // before the element is cast.
        if ((columnIndex < 0) || (columnIndex >= 2)) {
            return null;
        }

        TreeNode node = (TreeNode) element;

        if (columnIndex == 0) {
            r = node.getName();
        } else if (columnIndex == 1) {
            r = node.getValue();
        }

        return r;
    }

    /**
     * @param element a TreeNode
     * @return Font
     */
    public Font getFont(Object element) {
        TreeNode node = (TreeNode) element;

        // Flagged nodes use the bold variant of the JFace default font; returning null lets the
        // viewer use its normal font.
        if (node.isFlagged()) {
            FontRegistry registry = JFaceResources.getFontRegistry();
            Font         font     = registry.getBold(JFaceResources.DEFAULT_FONT);

            return font;
        } else {
            return null;
        }
    }
}
