/*
 * Dialog for listing and editing the table relationships held in a RelationshipRegistry. They are
 * shown as a four-column table of master table, detail table and their column lists. The Add,
 * Modify and Delete buttons go through buttonPressed to methods that either open a
 * TableRelationshipWizard in a RelationshipWizardDialog or remove the selected row. Table rows
 * keep the same order as relations.getRelations(), so a row index is also a registry index. Close
 * saves the registry and keeps the dialog open if saving throws.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;

public class TableRelationsDialog extends Dialog
{
	private IWorkbenchWindow window;
	private ConnectionRegistry connections;
	private RelationshipRegistry relations;
	
	private static final int ADD_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int MODIFY_BUTTON_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int DELETE_BUTTON_ID = IDialogConstants.CLIENT_ID + 3;
	
	private Table relationTable;
	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	
	public TableRelationsDialog(IWorkbenchWindow _window, ConnectionRegistry _connections, RelationshipRegistry _relations)
	{
		super(_window.getShell());
		
		this.window = _window;
		this.connections = _connections;
		this.relations = _relations;
		
		this.deleteButton = null;
		this.modifyButton = null;
		this.addButton = null;
	}
	
	/**
	 * The final refresh passes true because the button bar, and so the buttons, is created after
	 * this method returns.
	 */
	public Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		dialogArea.setLayout(layout);
		
		////////////////////////////////
		// Table column relationships //
		Group grpTableRelationships = new Group(dialogArea, SWT.NONE);
		
		GridLayout relationshipsLayout = new GridLayout();
		relationshipsLayout.marginWidth = 6;
		relationshipsLayout.marginHeight = 6;
		relationshipsLayout.numColumns = 1;
		relationshipsLayout.horizontalSpacing = 4;
		grpTableRelationships.setLayout(relationshipsLayout);
		grpTableRelationships.setText("Table Relationships");
		GridData relationshipsGd = new GridData(GridData.FILL_BOTH);
		grpTableRelationships.setLayoutData(relationshipsGd);
		
		// relationship table
		relationTable = new Table(grpTableRelationships, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData tableGd = new GridData(GridData.FILL_BOTH);
		relationTable.setLayoutData(tableGd);
		relationTable.setHeaderVisible(true);
		relationTable.setLinesVisible(true);
		// Modify and Delete follow the selection directly here. The static accessors below give
		// this anonymous class access to the private fields.
		relationTable.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int selIndex = TableRelationsDialog.getRelationTable(TableRelationsDialog.this).getSelectionIndex();
				
				TableRelationsDialog.getModifyButton(TableRelationsDialog.this).setEnabled(selIndex > -1);
				TableRelationsDialog.getDeleteButton(TableRelationsDialog.this).setEnabled(selIndex > -1);
			}
		});
		
		// column header
		TableColumn masterTableColumn = new TableColumn(relationTable, SWT.NONE);
		masterTableColumn.setWidth(120);
		masterTableColumn.setText("Master table");
		TableColumn detailTableColumn = new TableColumn(relationTable, SWT.NONE);
		detailTableColumn.setWidth(120);
		detailTableColumn.setText("Detail table");
		TableColumn masterColumnsColumn = new TableColumn(relationTable, SWT.NONE);
		masterColumnsColumn.setWidth(210);
		masterColumnsColumn.setText("Master table columns");
		TableColumn detailColumnsColumn = new TableColumn(relationTable, SWT.NONE);
		detailColumnsColumn.setWidth(210);
		detailColumnsColumn.setText("Detail table columns");
		
		this.refreshTable(true);
		
		return dialogArea;
	}
	
	// Add add/modify/delete buttons to the button bar
	public void createButtonsForButtonBar(Composite parent)
	{
		addButton = createButton(parent, ADD_BUTTON_ID, "&Add", false);
		addButton.setEnabled(true);
		
		modifyButton = createButton(parent, MODIFY_BUTTON_ID, "&Modify", false);
		modifyButton.setEnabled(false);
		
		deleteButton = createButton(parent, DELETE_BUTTON_ID, "&Delete", false);
		deleteButton.setEnabled(false);
		
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
	}
	
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Define Table Relationships");
	}
	
	/**
	 * Overrides the computed size entirely, so the dialog always opens at 720x480.
	 */
	public Point getInitialSize()
	{
		Point size = super.getInitialSize();
		size.x = 720;
		size.y = 480;
		return size;
	}
	
	public void buttonPressed(int buttonId)
	{
		if (ADD_BUTTON_ID == buttonId) {
			addRelation();
		} else if (MODIFY_BUTTON_ID == buttonId) {
			modifyRelation();
		} else if (DELETE_BUTTON_ID == buttonId) {
			deleteRelation();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * On a save failure, the error is shown and super.okPressed is skipped, so the dialog stays
	 * open with unsaved edits still in the registry.
	 */
	public void okPressed()
	{
		try
		{
			relations.save();
		}
		catch (Exception ex)
		{
			showMessage("Error", ex.getMessage());
			return;
		}
		
		super.okPressed();
	}
	
	/**
	 * The relation starts with cascade update true and cascade delete false. After the wizard
	 * closes, it is added only if its cascade-delete flag is true, and cascade update is then set
	 * to false. Otherwise, nothing is added.
	 */
	private void addRelation()
	{
		try
		{
			ForeignKey relation = new ForeignKey(-1, -1, "", "", new ArrayList(), new ArrayList());
			relation.setCascadeUpdate(true);
			relation.setCascadeDelete(false);
			
			// The whole current list is passed as the existing relations for the wizard to compare
			// against.
			TableRelationshipWizard relationWizard = new TableRelationshipWizard(
				  window
				, connections
				, relation
				, relations.getRelations()
				, null
			);
			relationWizard.updateWindowTitle();
			
			RelationshipWizardDialog relationDlg = new RelationshipWizardDialog(
				  window.getShell()
				, relationWizard
			);
			relationDlg.open();
			
			if (relation.isCascadeDelete())
			{
				relation.setCascadeUpdate(false);
				relations.addRelation(relation);
				refreshTable(false);
			}
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * The wizard edits a copy of the selected relation, so the stored one is only changed through
	 * setRelation. Both cascade flags are cleared before the wizard opens, and the copy replaces
	 * the original only if the cascade-delete flag is true afterwards.
	 */
	private void modifyRelation()
	{
		try
		{
			int index = relationTable.getSelectionIndex();
			if (relationTable.getSelectionIndex() < 0) return;
			
			ForeignKey relation = relations.getRelation(index);
			if (relation == null) return;
			relation = relation.copy();
			
			relation.setCascadeUpdate(false);
			relation.setCascadeDelete(false);
			
			// the wizard gets all relations except the one being edited
			java.util.List otherRelations = new ArrayList(relations.getRelations());
			otherRelations.remove(index);
						
			TableRelationshipWizard relationWizard = new TableRelationshipWizard(
				  window
				, connections
				, relation
				, otherRelations
				, null
			);
			relationWizard.updateWindowTitle();
			
			RelationshipWizardDialog relationDlg = new RelationshipWizardDialog(
				  window.getShell()
				, relationWizard
			);
			relationDlg.open();
			
			if (relation.isCascadeDelete())
			{
				relations.setRelation(index, relation);
				refreshTable(false);
			}
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * The registry entry and the table row are removed at the same index. The selection then stays
	 * at that index or moves to the new last row. For example, with 4 rows, deleting index 3
	 * leaves 3 rows and selects index 2.
	 */
	private void deleteRelation()
	{
		try
		{
			int index = relationTable.getSelectionIndex();
			if (relationTable.getSelectionIndex() < 0) return;
			
			relations.removeRelation(index);
			relationTable.remove(index);
			
			if (relationTable.getItemCount() > 0)
			{
				if (index < relationTable.getItemCount()) {
					relationTable.select(index);
				} else {
					relationTable.select(relationTable.getItemCount() - 1);
				}
			}
			else
			{
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Rebuilds all rows from the registry. A table label gets the matching connection name in
	 * brackets: the connection is looked up with getUpdateRule for the master side and
	 * getDeleteRule for the detail side, giving for example "dbo.Orders [Sales]". The label is
	 * left bare when no connection is found.
	 */
	private void refreshTable(boolean suppressUpdateButtons)
	{
		java.util.List allRelations = relations.getRelations();
		relationTable.removeAll();
		
		for (int i=0; i < allRelations.size(); ++i)
		{
			ForeignKey relation = (ForeignKey)allRelations.get(i);
			TableItem t = new TableItem(relationTable, SWT.NONE);
			
			String leftTableColumn = relation.getQualifiedSourceTable();
			ConnectionInfo leftConnection = connections.findConnectionById(relation.getUpdateRule());
			if (leftConnection != null)
			{
				leftTableColumn += " [" + leftConnection.getName() + "]";
			}
			
			String rightTableColumn = relation.getQualifiedTargetTable();
			ConnectionInfo rightConnection = connections.findConnectionById(relation.getDeleteRule());
			if (rightConnection != null)
			{
				rightTableColumn += " [" + rightConnection.getName() + "]";
			}
			
			t.setText(0, leftTableColumn);
			t.setText(1, rightTableColumn);
			t.setText(2, relation.getSourceColumnList());
			t.setText(3, relation.getTargetColumnList());
		}
		
		// On later refreshes, removeAll has cleared the selection, so the modify and delete
		// buttons end up disabled.
		if (suppressUpdateButtons) return;
		
		if (   relationTable.getItemCount() < 1
		    || relationTable.getSelectionIndex() < 0
		   )
		{
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	private void showMessage(String caption, String msgText) {
		MessageDialog.openInformation(
			  window.getShell()
			, caption
			, msgText
		);
	}

	/**
	 * Static accessors used by the anonymous selection listener in createDialogArea.
	 */
	public static Table getRelationTable(TableRelationsDialog _this) {
		return _this.relationTable;
	}
	public static Button getModifyButton(TableRelationsDialog _this) {
		return _this.modifyButton;
	}
	public static Button getDeleteButton(TableRelationsDialog _this) {
		return _this.deleteButton;
	}
}
