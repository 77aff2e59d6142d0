/*
 * Modal dialog that edits the column pairs of one foreign key of the TableDesigner's table model.
 * The constructor picks the key by the designer's selected index. createDialogArea builds the
 * widgets, then initialize fills one combo with the key's source-table columns and the other with
 * the designed table's columns, and loads the existing pairs into linkTable. Two lowercase name
 * sets mirror the table rows, so addLink can refuse a column already paired on either side. Only
 * okPressed writes back to the key, joining the rows into its two comma-separated lists; closing
 * any other way leaves the key as it was.
 */
package com.prisavik.sqledge.helper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ForeignKeyColumnsDialog extends Dialog
{
	private TableDesigner database;
	private ForeignKey foreignKey;

	/**
	 * The widgets are public fields; the anonymous listeners and the static onAddPressed and
	 * onRemovePressed reach them through the dialog instance.
	 */
	public Combo primaryCombo;
	public Combo foreignCombo;

	public Table linkTable;
	public Button addButton;
	public Button removeButton;

	/**
	 * Lowercased names of the source columns now shown in linkTable. loadLinks, addLink and
	 * removeLink keep these in step with the rows so addLink can detect repeats.
	 */
	private HashSet primaryLinked;
	private HashSet foreignLinked;

	public ForeignKeyColumnsDialog(Shell shell, TableDesigner database)
	{
		super(shell);
		// SWT.RESIZE makes the shell resizable; getInitialSize still fixes the starting size.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.database = database;
		// The key is fetched once here and edited in place by okPressed.
		this.foreignKey = (ForeignKey) database.getTableModel().getForeignKeys().get(database.getSelectedForeignKey());
		primaryLinked = new HashSet();
		foreignLinked = new HashSet();
	}

	public Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.verticalSpacing = 6;
		// Three grid columns. Row one holds both headings, with the second spanning two cells. Row
		// two holds the two combos and a filler label. Row three holds the table, spanning two
		// cells, and the button column.
		gridLayout1.numColumns = 3;
		gridLayout1.marginWidth = 6;
		gridLayout1.marginHeight = 6;
		gridLayout1.horizontalSpacing = 6;
		container.setLayout(gridLayout1);

		Label label1 = new Label(container, SWT.NONE);
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 1;
		label1.setLayoutData(gridData1);
		label1.setText("Primary column:");

		Label label2 = new Label(container, SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 2;
		label2.setLayoutData(gridData2);
		label2.setText("Foreign key column:");

		this.primaryCombo = new Combo(container, SWT.READ_ONLY);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.horizontalSpan = 1;
		gridData3.widthHint = 60;
		this.primaryCombo.setLayoutData(gridData3);

		this.foreignCombo = new Combo(container, SWT.READ_ONLY);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
		gridData4.horizontalSpan = 1;
		gridData4.widthHint = 60;
		this.foreignCombo.setLayoutData(gridData4);

		// The empty label takes the third cell of the combo row, so the table starts on the next
		// row.
		Label label3 = new Label(container, SWT.NONE);
		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 1;
		label3.setLayoutData(gridData5);
		label3.setText("");

		this.linkTable = new Table(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		GridData gridData6 = new GridData(GridData.FILL_BOTH);
		gridData6.verticalAlignment = SWT.TOP;
		gridData6.horizontalSpan = 2;
		gridData6.widthHint = 180;
		gridData6.heightHint = 160;
		this.linkTable.setLayoutData(gridData6);
		this.linkTable.setHeaderVisible(false);
		this.linkTable.setLinesVisible(true);
		// Remove follows the selection: it is enabled only while a row is selected.
		this.linkTable.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				int index = ForeignKeyColumnsDialog.this.linkTable.getSelectionIndex();
				boolean sel = (index > -1);
				ForeignKeyColumnsDialog.this.removeButton.setEnabled(sel);
			}
		});

		TableColumn column1 = new TableColumn(linkTable, SWT.NONE);
		column1.setWidth(170);
		column1.setText("Primary table columns");

		TableColumn column2 = new TableColumn(linkTable, SWT.NONE);
		column2.setWidth(170);
		column2.setText("Foreign key table columns");

		Composite composite1 = new Composite(container, SWT.NONE);
		GridData gridData7 = new GridData(GridData.FILL_VERTICAL);
		gridData7.horizontalSpan = 1;
		gridData7.verticalAlignment = SWT.TOP;
		composite1.setLayoutData(gridData7);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.verticalSpacing = 6;
		gridLayout2.marginWidth = 0;
		gridLayout2.marginHeight = 0;
		gridLayout2.horizontalSpacing = 0;
		composite1.setLayout(gridLayout2);

		this.addButton = new Button(composite1, SWT.NONE);
		GridData gridData8 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData8.widthHint = 60;
		this.addButton.setLayoutData(gridData8);
		this.addButton.setText("Add");
		this.addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Both buttons route through the static handlers to the private addLink and
				// removeLink.
				onAddPressed(ForeignKeyColumnsDialog.this);
			}
		});

		this.removeButton = new Button(composite1, SWT.NONE);
		GridData gridData9 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData9.widthHint = 60;
		this.removeButton.setLayoutData(gridData9);
		this.removeButton.setText("Remove");
		this.removeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onRemovePressed(ForeignKeyColumnsDialog.this);
			}
		});

		// Must run after every widget above exists, because it fills the combos and linkTable.
		initialize();

		return container;
	}

	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Select Foreign Key Columns");
	}

	/**
	 * Fills one combo with a table's column names. The designed table is read from the in-memory
	 * model, so its unsaved columns appear. Any other table is fetched through the connection, and
	 * a missing connection or table leaves the combo empty. Blank names are skipped. Any exception
	 * is shown in an error dialog and may leave the combo partly filled.
	 */
	private void populateCombo(String databaseName, String tableName, Combo combo)
	{
		try
		{
			combo.removeAll();

			TableInfo tableInfo = null;
			if (tableName.equals(database.getTableName()))
			{
				tableInfo = database.getTableModel();
			}
			else
			{
				ConnectionInfo dbInfo = database.getConnection();
				if (dbInfo == null)
				{
					return;
				}
				tableInfo = dbInfo.getTable(databaseName, tableName);
			}
			if (tableInfo == null)
			{
				return;
			}

			List columns = tableInfo.getColumns();
			for (Iterator iter = columns.iterator(); iter.hasNext();)
			{
				ColumnInfo3 column = (ColumnInfo3) iter.next();
				String name = column.getName();
				if (!SqlUtil.isEmpty(name))
					combo.add(name);
			}
			// The first entry is preselected so Add works without the user touching the combo.
			if (columns.size() > 0)
			{
				combo.select(0);
			}
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(getShell(), ex.getLocalizedMessage());
		}
	}

	/**
	 * Rebuilds the rows and both sets from the key's stored lists. Tokens are paired by position
	 * and pairing stops at the shorter list. For example, "id,code" against "cust_id" gives the
	 * single row id to cust_id. Tokens are not trimmed, so "a, b" yields " b". If either list is
	 * empty, no rows are added.
	 */
	private void loadLinks()
	{
		this.linkTable.removeAll();

		primaryLinked.clear();
		foreignLinked.clear();

		String primaryColumns = foreignKey.getSourceColumnList();
		String linkedColumns = foreignKey.getTargetColumnList();

		if (SqlUtil.isEmpty(primaryColumns) || SqlUtil.isEmpty(linkedColumns))
		{
			return;
		}
		StringTokenizer st1 = new StringTokenizer(primaryColumns, ",");
		StringTokenizer st2 = new StringTokenizer(linkedColumns, ",");
		while (st1.hasMoreTokens() && st2.hasMoreTokens())
		{
			String primary = st1.nextToken();
			String linked = st2.nextToken();

			TableItem newItem = new TableItem(linkTable, SWT.NONE);
			newItem.setText(0, primary);
			newItem.setText(1, linked);

			primaryLinked.add(primary.toLowerCase());
			foreignLinked.add(linked.toLowerCase());
		}
	}

	private void populateCombos()
	{
		// The primary side lists the key's source table and the foreign side lists the table being
		// designed; both lookups pass the designer's name as the database name.
		populateCombo(database.getName(), foreignKey.getSourceTable(), this.primaryCombo);
		populateCombo(database.getName(), database.getTableName(), this.foreignCombo);
		loadLinks();
	}

	public Point getInitialSize()
	{
		Point p = super.getInitialSize();
		// Fixed starting size of 430 by 276, whatever the computed preferred size.
		p.x = 430;
		p.y = 276;

		return p;
	}

	public void okPressed()
	{
		// save links
		int itemCount = linkTable.getItemCount();
		// At least one pair is required; returning here keeps the dialog open.
		if (itemCount < 1)
		{
			ErrorDialogs.showError(getShell(), "Please select linked primary and foreign key columns, and add them to the related column list.");
			return;
		}

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		// Rows are rejoined in table order, so position keeps the pairing that loadLinks reads
		// back. For example, rows (id, cust_id) and (code, cust_code) give "id,code" and
		// "cust_id,cust_code".
		for (int i = 0; i < itemCount; i++)
		{
			if (i > 0)
			{
				sb1.append(",");
				sb2.append(",");
			}

			TableItem ti = linkTable.getItem(i);
			String column1 = ti.getText(0);
			String column2 = ti.getText(1);

			sb1.append(column1);
			sb2.append(column2);
		}
		foreignKey.setSourceColumnList(sb1.toString());
		foreignKey.setTargetColumnList(sb2.toString());

		// The dialog closes with OK only after the key has been updated.
		super.okPressed();
	}

	private void initialize()
	{
		populateCombos();
	}

	private void addLink()
	{
		// Does nothing unless both combos have a selection, for example when a table has no
		// columns.
		int index = primaryCombo.getSelectionIndex();
		if (index < 0)
		{
			return;
		}
		String primaryColumn = primaryCombo.getItem(index);

		index = foreignCombo.getSelectionIndex();
		if (index < 0)
		{
			return;
		}

		String foreignColumn = foreignCombo.getItem(index);
		// The check ignores case, so "ID" is rejected when "id" is already paired.
		if (primaryLinked.contains(primaryColumn.toLowerCase()))
		{
			ErrorDialogs.showError(getShell(), "The primary column is already linked to another foreign key column. "
					+ "Please choose a different primary column.");
			return;
		}
		if (foreignLinked.contains(foreignColumn.toLowerCase()))
		{
			ErrorDialogs.showError(getShell(), "The foreign key column is already linked to another primary column. "
					+ "Please choose a different foreign key column.");
			return;
		}

		TableItem newItem = new TableItem(linkTable, SWT.NONE);
		newItem.setText(0, primaryColumn);
		newItem.setText(1, foreignColumn);

		primaryLinked.add(primaryColumn.toLowerCase());
		foreignLinked.add(foreignColumn.toLowerCase());
	}

	private void removeLink()
	{
		int index = linkTable.getSelectionIndex();
		if (index < 0)
		{
			return;
		}
		TableItem rowItem = linkTable.getItem(index);
		String column = rowItem.getText(0);
		String foreignColumn = rowItem.getText(1);

		primaryLinked.remove(column.toLowerCase());
		foreignLinked.remove(foreignColumn.toLowerCase());
		linkTable.remove(index);

		// The selection moves to the row that now sits at the removed index, or else to the new
		// last row. With three rows, removing index 2 selects index 1. Remove is disabled here
		// because a programmatic select does not raise the selection listener.
		if (linkTable.getItemCount() > index)
		{
			linkTable.select(index);
		}
		else
		{
			if (linkTable.getItemCount() > 0)
			{
				linkTable.select(linkTable.getItemCount() - 1);
			}
			else
			{
				this.removeButton.setEnabled(false);
			}
		}
	}

	/**
	 * Static entry points called by the Add and Remove button listeners.
	 */
	public static void onAddPressed(ForeignKeyColumnsDialog context)
	{
		context.addLink();
	}

	public static void onRemovePressed(ForeignKeyColumnsDialog context)
	{
		context.removeLink();
	}

}
