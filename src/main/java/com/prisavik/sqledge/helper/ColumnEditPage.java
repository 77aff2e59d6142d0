/*
 * Wizard page that shows a TableSchema's column definitions as rows of a seven-column table and
 * lets each cell be edited in place. createControl builds the table, attaches the viewer, its
 * providers and a Delete context menu, then creates the columns and their cell editors, and leaves
 * the page incomplete. canAdvance loads the model's table as viewer input and, when validating,
 * completes the page; canGoBack(true) runs the model's column check and refuses to leave on the
 * row it reports. The cell modifier converts between editor values and ColumnDefinition fields,
 * and marking a row changes how its Nullable cell is labelled.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * カラム編集画面のためのクラス
 */
public class ColumnEditPage extends WizardPage implements ValidatingWizardPage2{
	
	 // テーブル列定義
	private static final int COL_NAME = 0, COL_TYPE = 1, COL_SIZE = 2,
	         COL_DECIMAL_DIGITS = 3, COL_NULLABLE = 4, COL_DEFAULT = 5,
	         COL_EXTRA_PROPERTIES = 6;

	// モデルオブジェクト
	private TableSchema model;
	
	// TableViewer
	private LazyLoadingTableViewer tableViewer; 
	
	// テーブルフィールド
	public Table table;
	
	// コンテントプロバイダ
	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	// コンテントプロバイダクラス(TableViewerに対して要素を提供)
	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * The empty typed array makes toArray return a ColumnDefinition[] sized to the item list.
		 */
		private ColumnDefinition[] elements = new ColumnDefinition[0];
		/**
		 * Any DbObject input clears a tooltip left on the table; other inputs change nothing here.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof DbObject) {
				table.setToolTipText(null);
			}
		}
		public void dispose() {
		}
		/**
		 * Rows come from getItems, the same list canGoBack indexes into, so a reported row index
		 * matches the shown row. Any input that is not a DbObject gives an empty table.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof DbObject) {
				return ((DbObject) parent).getItems().toArray(this.elements);
			}
			return new Object[0];
		}
	}

	// ラベルプロバイダクラス(ラベルプロバイダ)
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * A null element shows blank and an element that is not a ColumnDefinition falls back to
		 * the plain label text.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj == null) {
				return "";
			} else if (obj instanceof ColumnDefinition) {
				ColumnDefinition columnInfo = (ColumnDefinition) obj;
				// A negative size or scale means unset and is shown blank.
				if (index == ColumnEditPage.COL_SIZE) {
					if (columnInfo.getSize() < 0) {
						return "";
					}
				} else if (index == ColumnEditPage.COL_DECIMAL_DIGITS) {
					if (columnInfo.getScale() < 0) {
						return "";
					}
				} else if (index == ColumnEditPage.COL_NULLABLE) {
					// A row not yet edited shows blank instead of "Yes"; "No" is always shown.
					if (columnInfo.isMarked()) {
						return columnInfo.isNullable() ? "Yes" : "No";
					} else {
						return columnInfo.isNullable() ? "" : "No";
					}
				}
				// Other columns, and a size or scale of zero or more, use the definition's own
				// text for the column index, so COL_ constants double as attribute indexes.
				return columnInfo.valueAt(index);
			} else {
				return getText(obj);
			}
		}
		/**
		 * getImage always returns null, so no cell has an icon.
		 */
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return null;
		}
		/**
		 * Returning false means no property update relabels a row; modify writes the edited cell's
		 * text itself.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
	}

	// コンストラクタ
	public ColumnEditPage(CreateTableWizard parent, TableSchema model) {
		super("EnterColumns");
		setTitle("Enter column information");
		setDescription("Please enter the column information.");
		this.model = model;
	}

	/**
	 * 列(要素、カラム情報)削除メニューを追加する。
	 */
	private void addDeleteMenu() {

		// The Delete action is the only menu entry and acts on the current selection through
		// deleteSelectedColumn.
		MenuManager menuMgr = new MenuManager("OptMenuColumn");
		menuMgr.add(new Action("Delete"){
					{
						setId("deletecolumn");
					}

		    		public void run() {
		    			deleteSelectedColumn();
					}
				});
		// The menu is attached to the viewer's control, so tableViewer must already exist when
		// this runs.
		Menu pmenu = menuMgr.createContextMenu(this.tableViewer.getControl());
		this.tableViewer.getControl().setMenu(pmenu);
	}

	// TableColumn にセットする各列の幅
	private static int[] columnWidths = { 20, 16, 8, 8, 8, 10, 20 };
	
	// 各列の見出し文字列
	private static String[] columnHeaders = { "Name", "Type", "Size", "Decimal Digits", "Nullable", "Default", "Extra Properties" };

	/**
	 * 列の設定と作成
	 */
	private void createColumns() {
		// The column count comes from columnWidths, so columnHeaders needs at least as many
		// entries.
		int numberColumns = columnWidths.length;
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);
		TableLayout layout = new TableLayout();
		this.table.setLayout(layout);
		
		int ix;
		for (ix = 0; ix < numberColumns; ++ix) {
			TableColumn col = new TableColumn(this.table, 0);
			// Widths are relative weights with an 80-pixel minimum. The weights sum to 90, so Name
			// and Extra Properties each get about 22% of the width and Size about 9%.
			layout.addColumnData(new ColumnWeightData(columnWidths[ix], 80, true));
			col.setText(columnHeaders[ix]);
			// 16384 is the value of SWT.LEFT.
			col.setAlignment(16384);
			col.setResizable(true);
		}
		// Editors are indexed by column position, so they are created only after the columns
		// exist.
		createCellEditors();
	}
	
	private void createCellEditors() {
		int numberColumns = columnWidths.length;

		Table table = this.tableViewer.getTable();
		table.setEnabled(true);
		CellEditor[] cellEditors = new CellEditor[numberColumns];
		CellEditor nameEditor = new TextCellEditor(table);
		cellEditors[COL_NAME] = nameEditor;
		// The type combo lists model.getColumnNames(). A combo index is mapped back with
		// indexOfColumn, getColumnName and getColumnType.
		ComboBoxCellEditor typeEditor = new ComboBoxCellEditor(table, this.model.getColumnNames(), 8);
		cellEditors[COL_TYPE] = typeEditor;
		IntegerCellEditor sizeEditor = new IntegerCellEditor(table);
		cellEditors[COL_SIZE] = sizeEditor;
		IntegerCellEditor decimalDigitsEditor = new IntegerCellEditor(table);
		cellEditors[COL_DECIMAL_DIGITS] = decimalDigitsEditor;
		// Combo index 0 is "No" and 1 is "Yes". getValue and modify use the same mapping.
		ComboBoxCellEditor nullableEditor = new ComboBoxCellEditor(table, new String[] { "No", "Yes" }, 8);
		cellEditors[COL_NULLABLE] = nullableEditor;
		CellEditor defaultEditor = new TextCellEditor(table);
		cellEditors[COL_DEFAULT] = defaultEditor;
		CellEditor commentsEditor = new TextCellEditor(table);
		cellEditors[COL_EXTRA_PROPERTIES] = commentsEditor;

		for (int i = 0; i < numberColumns; ++i) {
			this.tableViewer.addTraverseHandling(cellEditors[i]);
		}
		this.tableViewer.setColumnCount(numberColumns);
		this.tableViewer.setCellEditors(cellEditors);
		// canModify always returns true, so every cell of every row is editable.
		this.tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				ColumnDefinition dbColumn = (ColumnDefinition) element;

				// The property is read as the column index in decimal; any other string throws
				// NumberFormatException.
				int index = Integer.parseInt(property);
				if (index == COL_TYPE) {
					// The type name is converted to its position in the model's type list.
					return ColumnEditPage.getModel(ColumnEditPage.this).indexOfColumn(dbColumn.getTypeName());
				}
				// Size
				if (index == COL_SIZE) {
					// Any negative length is passed to the editor as -1.
					int size = dbColumn.getSize();
					if (size < 0) {
						return new Integer(-1);
					} else {
						return new Integer(size);
					}
				}
				// Decimal Digits
				if (index == COL_DECIMAL_DIGITS) {
					int digits = dbColumn.getScale();
					// Any negative scale is passed to the editor as -1.
					if (digits < 0) {
						return new Integer(-1);
					} else {
						return new Integer(digits);
					}
				}
				// Nullable
				if (index == COL_NULLABLE) {
					// 1 and 0 match the Yes and No positions in the nullable combo.
					return dbColumn.isNullable() ? new Integer(1) : new Integer(0);
				}
				// Name, Default and Extra Properties are edited as the definition's text for that
				// column.
				return dbColumn.valueAt(index);
			}

			public void modify(Object element, String property, Object value) {
				TableItem tableItem = null;
				Object data = null;			
				// The modifier receives the table item and the ColumnDefinition is its data; an
				// item without data is ignored.
				if (element instanceof Item) {
					data = ((Item) element).getData();
					ColumnDefinition dbColumn = (ColumnDefinition) data;
					if (dbColumn == null) {
						return;
					}
					int index = Integer.parseInt(property);
					// The SQL type is only filled in for the type column.
					int sqlType = -1;
					String newText = "";
					// A null value leaves newText empty. For Size or Decimal Digits that empty
					// text is later stored as -1.
					if (value != null ) {
						if (index == COL_TYPE) {
							// The combo index picks both the type name and its SQL type from the
							// model's type list.
							int newIndex = ((Integer) value).intValue();
							newText = ColumnEditPage.getModel(ColumnEditPage.this).getColumnName(newIndex);
							sqlType = ColumnEditPage.getModel(ColumnEditPage.this).getColumnType(newIndex);
						} else if (index == COL_SIZE) {
							// A value that is not an Integer is rejected with a message and
							// nothing changes.
							if ((value instanceof Integer)) {
								// The Integer becomes text here, for example 12 becomes "12", and
								// is parsed back to an int further down.
								newText = value.toString();
							} else {
								ErrorReporter.showError("Column size must be a integer.");
								return;
							}
						} else if (index == COL_DECIMAL_DIGITS) {
							if ((value instanceof Integer)) {
								newText = value.toString();
							} else {
								ErrorReporter.showError("Number of decimal digits must be a"
												+ " integer.");
								return;
							}
						} else if (index == COL_NULLABLE) {
							Integer comboValueInt = (Integer) value;
							// Combo index 0 means "No"; any other index means "Yes".
							newText = comboValueInt.intValue() == 0 ? "No" : "Yes";
						} else {
							if (value instanceof String) {
								newText = (String) value;
							} else {
								newText = value.toString();
							}
						}
					}
					if (newText != null) {
						// Trimming means " id " and "id" compare equal below, so padding alone
						// never marks a row.
						newText = newText.trim();
					}
					// Returning here on unchanged text keeps the row from being marked as
					// included.
					String oldText = dbColumn.valueAt(index);
					if (oldText != null) {
						if (oldText.equals(newText)) {
							return;
						}
					}
					// メイン処理
					if (index == COL_NAME) {
						dbColumn.setName(newText);
					} else if (index == COL_TYPE) {
						dbColumn.setTypeName(newText);
						// The SQL type is set with the name, so the two stay in step for every
						// type edit.
						dbColumn.setJdbcType(sqlType);
					} else if ((index == COL_SIZE)
							|| (index == COL_DECIMAL_DIGITS)) {
						int val = 0;
						// A blank size or scale is stored as -1 and the cell is shown empty.
						if (SqlStrings.isEmpty(newText)) {
							val = -1;
						} else {
							// newText here is either empty or an Integer's text, so this parse
							// only sees digits with an optional minus sign.
							val = Integer.valueOf(newText).intValue();
						}
						if (index == COL_SIZE) {
							dbColumn.setSize(val);
						} else {
							dbColumn.setScale(val);
						}
						// Any negative number, for example -3, is stored as -3 but its cell is
						// shown blank, matching the label provider.
						if (val < 0) {
							newText = "";
						}
					} else if (index == COL_NULLABLE) {
						// This reads as (non-null and "No") ? false : true. The column is nullable
						// unless the text is "No" in any letter case.
						dbColumn.setNullable((newText != null)
								&& ("No".equalsIgnoreCase(newText)) ? false : true);
					} else if (index == COL_DEFAULT) {
						dbColumn.setDefaultValue(newText);
					} else if (index == COL_EXTRA_PROPERTIES) {
						dbColumn.setComment(newText);
					}
					// 新規に変更したことを設定
					dbColumn.setMarked(true);
				
					if (element instanceof TableItem) {
						tableItem = (TableItem) element;
					}
					if (tableItem != null){
						// Only the edited cell is rewritten; the viewer is not refreshed.
						tableItem.setText(index, newText);
					}
				}
			}
		});
	}
	
	/**
	 * フォーカスをテーブルに設定する。
	 */
	public void setFocusToTable() {
		this.tableViewer.getControl().setFocus();
	}
	
	/**
	 * ＵＩを構築する。
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 1;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		container.setLayout(layout);
		setControl(container);
		
		// SWT.SINGLE allows one selected row, so deleteSelectedColumn works with a single index.
		this.table = new Table(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		// 128 is SWT.TOP, which replaces the fill alignment set by FILL_BOTH.
		data.verticalAlignment = 128;
		data.horizontalSpan = 1;
		data.widthHint = 180;
		data.heightHint = 360;
		this.table.setLayoutData(data);
		// The viewer must exist before addDeleteMenu and createColumns, since both use it.
		this.tableViewer = new LazyLoadingTableViewer(table);
		this.tableViewer.setContentProvider(this.contentProvider);
		this.tableViewer.setLabelProvider(new ViewLabelProvider());
		// メニューの追加
		addDeleteMenu();
		createColumns();
		// The page starts incomplete; only canAdvance(true) completes it.
		setPageComplete(false);
	}
	
	/**
	 * 入力チェックを行い、エラーが発生した場合は該当行を選択してエラーを表示し、false を返す。
	 */
	public boolean canGoBack(boolean validating) {
		if (validating) {
    		// -1 means every column is valid; any other value is the position of the failing row
    		// in getItems.
    		int ix = this.model.validateColumns();
    		if (ix > -1) {
				ColumnDefinition col = (ColumnDefinition)this.model.getTableModel().getItems().get(ix);
				// The failing row is selected and scrolled into view before the model's message is
				// shown.
				this.tableViewer.setSelection(new StructuredSelection(col), true);
    			ErrorReporter.showError(this.getShell(), this.model.getErrorMessage());
       			return false;
    		}
    	}else{
    		// Going back without validation only clears the completion flag.
    		setPageComplete(false);
    	}
		return true;
	}
	
	public boolean canAdvance(boolean validating) {
		// Rows are reloaded from the model on every entry, so edits made on other pages show up
		// here.
		this.tableViewer.setInput(this.model.getTableModel());
		if (validating) {
			setPageComplete(true);
		}
		return true;
	}
	
	public void deleteSelectedColumn(){
		// The selection index is used as the model row position; nothing is removed when no row is
		// selected.
		int ix = this.table.getSelectionIndex();
		if (ix < 0) {
			return;
		}
		this.model.removeColumnRow(ix);
		// Resetting the input drops the removed row and realigns the remaining row positions with
		// the model.
		this.tableViewer.setInput(this.model.getTableModel());
	}
	
	/**
	 * Static accessor that the anonymous cell modifier uses to reach the model.
	 */
	public static TableSchema getModel(ColumnEditPage page) {
		return page.model;
	}
}
