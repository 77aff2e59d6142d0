/*
 * Provides the wizard page where the primary key and indexes of a table being created are listed
 * and edited in a three-column table of name, index kind and member columns. createControl builds
 * the SWT table and wraps it in a LazyLoadingTableViewer with the content and label providers
 * below. It then adds a Delete context menu and the columns with their cell editors; these steps
 * run in that order because each uses controls made before it. The viewer's input, the model's
 * table model, is set only in canAdvance or after a delete, and edits pass from the cell editors
 * through the cell modifier straight into the DbIndex objects. canGoBack validates the indexes
 * through the model and selects the first bad row.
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

public class IndexEditPage extends WizardPage implements ValidatingWizardPage2{
	
	// TableViewer 列定義
	public static final int COL_NAME = 0, COL_TYPE = 1, COL_COLUMNS = 2;
	
	// インデックス種別の表示文字列
	private static final String PRIMARY_KEY_LABEL = "primary key";
	private static final String UNIQUE_INDEX_LABEL = "unique index";
	private static final String NON_UNIQUE_INDEX_LABEL = "non-unique index";

	// モデルオブジェクト
	private TableSchema model;
	
	// TableViewer(テーブルフィールド)
	private LazyLoadingTableViewer tableViewer;
	
	// Table(テーブルフィールド コントロール)
	public Table table;
	
	// コンテントプロバイダ
	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	// コンテントプロバイダクラス(TableViewerに対して要素を提供)
	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Zero-length array used only so that toArray returns a DbIndex array; a new array is
		 * allocated on every call.
		 */
		private DbIndex[] elements = new DbIndex[0];
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof DbObject) {
				table.setToolTipText(null);
			}
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			if (parent instanceof DbObject) {
				return ((DbObject) parent).getAllElements().toArray(this.elements);
			}
			return new Object[0];
		}
	}
	
	// ラベルプロバイダクラス(ラベルプロバイダ)
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			if (obj == null) {
				return "";
			} else if (obj instanceof DbIndex) {
				DbIndex index1 = (DbIndex) obj;
				if (index == IndexEditPage.COL_TYPE) {
					// The Type cell is left empty for an index that is neither a primary key,
					// unique, nor marked changed.
					if (index1.isPrimaryKey() || index1.isUnique() || index1.isChanged()) {
						return index1.getAttribute(COL_COLUMNS);
					} else {
						return "";
					}
				} else if (index == IndexEditPage.COL_COLUMNS) {
					return index1.getColumnText();
				} else {
					return index1.getName();
				}
			} else {
				// Elements that are not DbIndex fall back to the plain label text.
				return getText(obj);
			}
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return null;
		}
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
	}

	// コンストラクタ
	public IndexEditPage(CreateTableWizard parent, TableSchema model) {
		super("EnterIndex");
		setTitle("Enter primary key and indexes");
		setDescription("Please enter the primary key and indexes.");
		this.model = model;
	}

	/**
	 * 列(要素、インデックス情報)削除メニューを追加する。
	 */
	private void addDeleteMenu() {
		MenuManager menuMgr = new MenuManager("OptMenuColumnPK");
		
		Action action = new Action("Delete") {
			public void run() {
				deleteSelectedIndex();
			}	
		};
		action.setId("deletecolumn");
		menuMgr.add(action);
		// Needs tableViewer to exist already, which createControl ensures by creating it first.
		Menu pmenu = menuMgr.createContextMenu(this.tableViewer.getControl());
		this.tableViewer.getControl().setMenu(pmenu);
	}
	
	// TableColumn にセットする各列の幅
	private static int[] columnWidths = { 10, 10, 15 };
	
	// 各列の見出し文字列
	private static String[] columnHeaders =	{ "Name", "Type", "Columns" };
	
	/**
	 * 各列の表示設定
	 */
	private void createColumns() {
		// The header array sets the column count, so columnWidths must have at least as many
		// entries.
		int numberColumns = columnHeaders.length;
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);
		TableLayout layout = new TableLayout();
		this.table.setLayout(layout);
		
		int ix;
		for (ix = 0; ix < numberColumns; ++ix) {
			TableColumn col = new TableColumn(this.table, 0);
			// Widths are relative weights of 10:10:15 with a minimum of 80 pixels each, so the
			// Columns column takes the largest share of extra width.
			layout.addColumnData(new ColumnWeightData(columnWidths[ix], 80, true));
			col.setText(columnHeaders[ix]);
			col.setAlignment(16384);
			col.setResizable(true);
		}
		// Cell editors are set up after the columns and use tableViewer, so this depends on
		// createControl having created the viewer first.
		createCellEditors();
	}
	
	private void createCellEditors() {
		int numberColumns = columnHeaders.length;

		Table table = this.tableViewer.getTable();
		table.setEnabled(true);
		CellEditor[] cellEditors = new CellEditor[numberColumns];
		CellEditor nameEditor = new TextCellEditor(table);
		cellEditors[COL_NAME] = nameEditor;
		// The label order fixes the combo index (0 primary key, 1 unique, 2 non-unique), which
		// getValue and modify both rely on.
		String[] indexTypes = new String[3];
		indexTypes[0] = PRIMARY_KEY_LABEL;
		indexTypes[1] = UNIQUE_INDEX_LABEL;
		indexTypes[2] = NON_UNIQUE_INDEX_LABEL;
		ComboBoxCellEditor typeEditor = new ComboBoxCellEditor(table, indexTypes, 8);
		cellEditors[COL_TYPE] = typeEditor;
		// The columns editor is given the model so it can offer the table's columns for selection.
		CellEditor columnsEditor = new ItemSelectionCellEditor(table, this.tableViewer,
				this.model);
		cellEditors[COL_COLUMNS] = columnsEditor;

		for (int i = 0; i < numberColumns; ++i) {
			this.tableViewer.addTraverseHandling(cellEditors[i]);
		}
		this.tableViewer.setColumnCount(numberColumns);
		this.tableViewer.setCellEditors(cellEditors);
		this.tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				DbIndex dbIndex = null;
				dbIndex = (DbIndex) element;
				// The property string is parsed as the column number, so the viewer's column
				// properties must be "0", "1" and "2" to match the COL_ constants; any other
				// string throws NumberFormatException.
				int index = Integer.parseInt(property);

				if (index == COL_TYPE) {
					// Primary key is tested before unique, so an index flagged as both is shown as
					// primary key.
					if (dbIndex.isPrimaryKey())
						return new Integer(0);
					if (dbIndex.isUnique()) {
						return new Integer(1);
					}
					return new Integer(2);
				}
				
				if (index == COL_COLUMNS) {
					return dbIndex.getColumnText();
				}
				
				return dbIndex.getName();
			}

			public void modify(Object element, String property, Object value) {
				TableItem tableItem = null;
				Object data = null;			
				if (element instanceof Item) {
					data = ((Item) element).getData();
					
					DbIndex dbIndex = (DbIndex) data;
					
					// Rows with no DbIndex attached are ignored.
					if (dbIndex == null) {
						return;
					}
					int index = Integer.parseInt(property);
					String newText = "";
					// A null value leaves the new text empty.
					if (value != null) {
						if (index == COL_TYPE) {
							// Turns the combo index back into a label; any value other than 0 or
							// 1, including a negative one, becomes non-unique.
							int typeValue = ((Integer) value).intValue();
							if (typeValue == 0)
								newText = PRIMARY_KEY_LABEL;
							else if (typeValue == 1)
								newText = UNIQUE_INDEX_LABEL;
							else
								newText = NON_UNIQUE_INDEX_LABEL;
						} else {
							if (value instanceof String) {
								newText = (String) value;
							} else {
								newText = value.toString();
							}
						}
					}
					if (newText != null) {
						newText = newText.trim();
					}
					// If the trimmed text equals the current attribute for that column, the method
					// returns early and the index is not marked changed.
					String oldText = dbIndex.getAttribute(index);
					if (oldText != null) {
						if (oldText.equals(newText)) {
							return;
						}
					}
					//メイン処理
					if (index == COL_NAME) {
						dbIndex.setName(newText);
					} else if (index == COL_COLUMNS) {
						dbIndex.setColumnText(newText);
					} else if (index == COL_TYPE) {
						// Choosing a kind always clears the other flag, so primary key and unique
						// never stay set together.
						if (IndexEditPage.PRIMARY_KEY_LABEL.equalsIgnoreCase(newText)) {
							dbIndex.setUnique(false);
							dbIndex.setPrimaryKey(true);
						} else if (IndexEditPage.UNIQUE_INDEX_LABEL.equalsIgnoreCase(newText)) {
							dbIndex.setPrimaryKey(false);
							dbIndex.setUnique(true);
						} else {
							dbIndex.setPrimaryKey(false);
							dbIndex.setUnique(false);
						}
					}
					// 新規に変更したことを設定
					dbIndex.setChanged(true);
					// The cell text is updated in place rather than by refreshing the viewer; for
					// the Type column it shows the label, for example "unique index".
					if (element instanceof TableItem) {
						tableItem = (TableItem) element;
					}
					if (tableItem != null){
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
		tableViewer.getControl().setFocus();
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
		
		this.table = new Table(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL |
				 SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalAlignment = 128;
		data.horizontalSpan = 1;
		data.widthHint = 180;
		data.heightHint = 360;
		this.table.setLayoutData(data);
		// The viewer is created before addDeleteMenu and createColumns, because both use it.
		this.tableViewer = new LazyLoadingTableViewer(table);
		this.tableViewer.setContentProvider(this.contentProvider);
		this.tableViewer.setLabelProvider(new ViewLabelProvider());
		// メニューの追加
		addDeleteMenu();
		createColumns();
		// The page starts incomplete; canAdvance marks it complete when called with validating
		// set.
		setPageComplete(false);
	}
	
	/**
	 * 入力チェックを行い、エラーが発生した場合は該当行を選択してエラーを表示し、false を返す。
	 */
	public boolean canGoBack(boolean validating) {
		if (validating) {
    		// validateIndexes returns the row number of the first invalid index, or -1. That
    		// number is used as a position in the table model's element list, which is the same
    		// list the viewer shows.
    		int ix = this.model.validateIndexes();
    		if (ix > -1) {
				DbIndex idx = (DbIndex)this.model.getTableModel().getAllElements().get(ix);
				this.tableViewer.setSelection(new StructuredSelection(idx), true);
    			ErrorReporter.showError(this.getShell(), this.model.getErrorMessage());
       			return false;
    		}
    	}else{
    		// Leaving without validation marks the page incomplete but still allows going back.
    		setPageComplete(false);
    	}
		return true;
	}
	
	public boolean canAdvance(boolean validating) {
		// The input is reset on every call, so the table shows the model's current indexes.
		this.tableViewer.setInput(this.model.getTableModel());
		if (validating) {
			setPageComplete(true);
		}
		return true;
	}
	
	public void deleteSelectedIndex() {
		// The selected row number is passed to the model as its row index, which matches because
		// the viewer lists the model's elements in order. With nothing selected the index is -1
		// and nothing happens.
		int ix = this.table.getSelectionIndex();
		if (ix < 0){
			return;
		}
		this.model.removeIndexRow(ix);
		// Resetting the input redraws the table without the removed row.
		this.tableViewer.setInput(this.model.getTableModel());
	}

}
