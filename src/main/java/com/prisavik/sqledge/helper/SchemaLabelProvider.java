package com.prisavik.sqledge.helper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the database trees: the explorer's DatabaseTreeNode and the DbTreeNode of the
 * object pickers. The text is the node name, the icon follows the node type. The images come from
 * the shared ImageRegistry, so this provider disposes none of them.
 */
public class SchemaLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof DatabaseTreeNode)
			return ((DatabaseTreeNode) element).getName();
		if (element instanceof DbTreeNode)
			return ((DbTreeNode) element).getName();
		return super.getText(element);
	}

	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		if (element instanceof DatabaseTreeNode)
			descriptor = getDescriptor((DatabaseTreeNode) element);
		else if (element instanceof DbTreeNode)
			descriptor = getDescriptor((DbTreeNode) element);
		if (descriptor == null)
			return null;
		return ImageRegistry.getInstance().getImage(descriptor);
	}

	/**
	 * A node that is not visible is an invalid procedure or package part, or a disabled trigger:
	 * it gets the error icon. Selected column and index nodes are primary key parts.
	 */
	private ImageDescriptor getDescriptor(DatabaseTreeNode node) {
		switch (node.getType()) {
			case DatabaseTreeNode.DATABASES:
				return ImageRegistry.DATABASES_ICON;
			case DatabaseTreeNode.DATABASE:
				return ImageRegistry.DATABASE_ICON;
			case DatabaseTreeNode.SCHEMAS:
			case DatabaseTreeNode.SCHEMA:
				return ImageRegistry.SCHEMA_ICON;
			case DatabaseTreeNode.TABLE:
			case DatabaseTreeNode.VIEW:
			case DatabaseTreeNode.SYNONYM:
				return ImageRegistry.TABLE_ICON;
			case DatabaseTreeNode.COLUMN:
				return node.isSelected() ? ImageRegistry.PK_COLUMN_ICON : ImageRegistry.COLUMN_ICON;
			case DatabaseTreeNode.INDEX:
				return node.isSelected() ? ImageRegistry.PRIMARY_KEY_ICON : ImageRegistry.INDEX_ICON;
			case DatabaseTreeNode.SEQUENCE:
				return ImageRegistry.SEQUENCE_ICON;
			case DatabaseTreeNode.STORED_PROCEDURE:
				return node.isVisible() ? ImageRegistry.PROCEDURE_ICON : ImageRegistry.PROCEDURE_ERROR_ICON;
			case DatabaseTreeNode.TRIGGER:
				return node.isVisible() ? ImageRegistry.TRIGGER_ICON : ImageRegistry.TRIGGER_ERROR_ICON;
			case DatabaseTreeNode.PACKAGE:
				return ImageRegistry.PACKAGE_ICON;
			case DatabaseTreeNode.PACKAGE_HEADER:
			case DatabaseTreeNode.PACKAGE_BODY:
				return node.isVisible() ? ImageRegistry.PACKAGE_ICON : ImageRegistry.PROCEDURE_ERROR_ICON;
			default:
				// the folders: Tables, Views, Synonyms, Sequences, Stored Procedures, Packages,
				// Columns, Indexes and Triggers
				return ImageRegistry.TABLES_ICON;
		}
	}

	/**
	 * Table, view and synonym nodes carry the kinds KIND_PROCEDURES, KIND_FUNCTIONS and
	 * KIND_TRIGGERS (see DbTreeNode.getChildren).
	 */
	private ImageDescriptor getDescriptor(DbTreeNode node) {
		switch (node.getKind()) {
			case DbTreeNode.KIND_SCHEMA:
				return ImageRegistry.SCHEMA_ICON;
			case DbTreeNode.KIND_TABLES:
			case DbTreeNode.KIND_VIEWS:
			case DbTreeNode.KIND_SYNONYMS:
				return ImageRegistry.TABLES_ICON;
			case DbTreeNode.KIND_PROCEDURES:
			case DbTreeNode.KIND_FUNCTIONS:
			case DbTreeNode.KIND_TRIGGERS:
				return ImageRegistry.TABLE_ICON;
			case DbTreeNode.KIND_COLUMN:
				return ImageRegistry.COLUMN_ICON;
			default:
				return null;
		}
	}
}
