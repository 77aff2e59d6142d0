/*
 * Shows a resizable dialog that edits the column list of one index or primary key of a table. The
 * constructor takes the index definition from the table model at the table's selected position.
 * createDialogArea builds two multi-select lists with transfer and reorder buttons, then fills
 * them through loadColumns. okPressed joins the right-hand list into a comma-separated string and
 * stores it back on that definition. Six arrow images are created in the constructor and disposed
 * in close, so they live exactly as long as the dialog.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ColumnSelectDialog extends Dialog {

   /**
    * Supplies both the column names shown in the lists and the selected index position used to
    * find the definition being edited.
    */
   private TableSchema table;
	/**
	 * The index being edited. It is set once in the constructor and read by configureShell,
	 * okPressed and loadColumns.
	 */
	private DbIndex keyDefinition = null;
	/**
	 * Both lists stay null until createDialogArea runs, so the move helpers must not be called
	 * before the dialog area exists.
	 */
	public List availableList;
	public List selectedList;
	private Image upImage;
	private Image downImage;
	private Image removeImage;
	private Image addImage;
	private Image removeAllImage;
	private Image addAllImage;
	
   public ColumnSelectDialog(Shell shell, TableSchema table) {
      super(shell);
      int style = this.getShellStyle();
      style = style | SWT.RESIZE;
      setShellStyle(style);
		this.table = table;
		DbObject model = table.getTableModel();
	
		// The element at the table's selected index must exist and be a DbIndex, otherwise this
		// cast or lookup throws and the dialog is never built.
		keyDefinition = (DbIndex)model.getAllElements().get(this.table.getSelectedIndex());
		// The buttons need the images when createDialogArea runs, which is why they are created
		// here and released in close.
		upImage = ImageRegistry.ARROW_UP_ICON.createImage();
		downImage = ImageRegistry.ARROW_DOWN_ICON.createImage();
		removeImage = ImageRegistry.ARROW_LEFT_ICON.createImage();
		addImage = ImageRegistry.ARROW_RIGHT_ICON.createImage();
		removeAllImage = ImageRegistry.ARROW2_LEFT_ICON.createImage();
		addAllImage = ImageRegistry.ARROW2_RIGHT_ICON.createImage();
   }

   /**
    * Lays out a six-column grid. The first row holds two labels spanning three columns each. The
    * second row holds the available list (two columns), the transfer-button panel (one), the
    * selected list (two) and the reorder panel (one), which also adds up to six.
    */
   public Control createDialogArea(Composite parent) {
      Composite area = (Composite)super.createDialogArea(parent);
      GridLayout areaLayout = new GridLayout();
      areaLayout.verticalSpacing = 6;
      areaLayout.numColumns = 6;
      areaLayout.marginWidth = 6;
      areaLayout.marginHeight = 6;
      areaLayout.horizontalSpacing = 6;
      area.setLayout(areaLayout);
      
      Label strip = new Label(area, SWT.NONE);
      GridData gd = new GridData();
      gd.horizontalSpan = 3;
      strip.setLayoutData(gd);
      strip.setText("Available columns:");
      
      strip = new Label(area, SWT.NONE);
      gd = new GridData();
      gd.horizontalSpan = 3;
      strip.setLayoutData(gd);
      strip.setText("Selected columns:");
      
      availableList = new List(area, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
      gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
      gd.horizontalSpan = 2;
      gd.widthHint = 180;
      gd.heightHint = 120;
      availableList.setLayoutData(gd);
      // Double-clicking an available column does the same as the Select button.
      availableList.addMouseListener(new MouseAdapter() {
         public void mouseDoubleClick(MouseEvent e) {
               ColumnSelectDialog.runAddSelected(ColumnSelectDialog.this);
         }
      });
      
      // The panel's default single-column GridLayout stacks the four transfer buttons vertically.
      Composite panel = new Composite(area, SWT.NONE);
      panel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
      GridLayout layout = new GridLayout();
      panel.setLayout(layout);
      Button addButton = new Button(panel, SWT.NONE);
      addButton.setToolTipText("Select");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      addButton.setLayoutData(gd);
      addButton.setImage(addImage);
      addButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runAddSelected(ColumnSelectDialog.this);
         }
      });
      Button removeButton = new Button(panel, SWT.NONE);
      removeButton.setToolTipText("Unselect");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      removeButton.setLayoutData(gd);
      removeButton.setImage(removeImage);
      removeButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runRemoveSelected(ColumnSelectDialog.this);
         }
      });
      Button addAllButton = new Button(panel, SWT.NONE);
      addAllButton.setToolTipText("Select all");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      addAllButton.setLayoutData(gd);
      addAllButton.setImage(addAllImage);
      addAllButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runAddAll(ColumnSelectDialog.this);
         }
      });
      Button removeAllButton = new Button(panel, SWT.NONE);
      removeAllButton.setToolTipText("Unselect all");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      removeAllButton.setLayoutData(gd);
      removeAllButton.setImage(removeAllImage);
      removeAllButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runRemoveAll(ColumnSelectDialog.this);
         }
      });

      selectedList = new List(area, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
      gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
      gd.horizontalSpan = 2;
      gd.widthHint = 180;
      gd.heightHint = 120;
      selectedList.setLayoutData(gd);
      // Double-clicking a selected column sends it back, the same as the Unselect button.
      selectedList.addMouseListener(new MouseAdapter() {
         public void mouseDoubleClick(MouseEvent e) {
               ColumnSelectDialog.runRemoveSelected(ColumnSelectDialog.this);
         }
      });

      // The up and down buttons in this panel act only on the selected list, whose order becomes
      // the column order that is saved.
      panel = new Composite(area, SWT.NONE);
      panel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
      layout = new GridLayout();
      layout.verticalSpacing = 6;
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      layout.horizontalSpacing = 0;
      panel.setLayout(layout);
      Button upButton = new Button(panel, SWT.NONE);
      upButton.setToolTipText("Move field up");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      upButton.setLayoutData(gd);
      upButton.setImage(upImage);
      upButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runMoveUp(ColumnSelectDialog.this);
         }
      });
      Button downButton = new Button(panel, SWT.NONE);
      downButton.setToolTipText("Move field down");
      gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
      gd.widthHint = 30;
      downButton.setLayoutData(gd);
      downButton.setImage(downImage);
      downButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            ColumnSelectDialog.runMoveDown(ColumnSelectDialog.this);
         }
      });
      
		// Must run after both lists are created, because it clears and then fills them.
		loadColumns();
      return area;
   }

   public void configureShell(Shell shell) {
      super.configureShell(shell);
      // keyDefinition was already set by the constructor, so it is available by the time the shell
      // is configured.
      shell.setText(keyDefinition.isPrimaryKey() ? "Select Primary Key Columns" : "Select Index Columns");
   }

   /**
    * Appends the chosen available items to the end of the selected list in ascending index order.
    * It then removes them from the highest index down, so earlier removals do not shift the
    * positions still to be removed. Afterwards it reselects near the old spot. For example, with
    * [a,b,c,d] and {1,3} chosen, [a,c] remain and index 1 (c) is selected. With {2,3} chosen,
    * index 2 is past the end of the two remaining items, so the last item is selected instead.
    */
   private void addSelected() {
   	int[] selection = availableList.getSelectionIndices();
   	if (selection == null || selection.length < 1) return;
   	for (int i = 0; i < selection.length; i++) {
   		selectedList.add(availableList.getItem(selection[i]));
   	}
   	for (int i = selection.length - 1; i >= 0; i--) {
   		availableList.remove(selection[i]);
   	}
   	int count = availableList.getItemCount();
   	if (count > 0) {
   		if (selection[0] < count)
   			availableList.setSelection(selection[0]);
   		else
   			availableList.setSelection(count - 1);
   	}   	
   }

   /**
    * Mirror of addSelected. Returned columns are appended to the end of the available list rather
    * than put back in their table order.
    */
   private void removeSelected() {
   	int[] selection = selectedList.getSelectionIndices();
   	if (selection == null || selection.length < 1) return;
   	for (int i = 0; i < selection.length; i++) {
   		String item = selectedList.getItem(selection[i]);
   		availableList.add(item);
   	}
   	for (int i = selection.length - 1; i >= 0; i--) {
   		selectedList.remove(selection[i]);
   	}
   	int count = selectedList.getItemCount();
   	if (count > 0) {
   		if (selection[0] < count)
   			selectedList.setSelection(selection[0]);
   		else
   			selectedList.setSelection(count - 1);
   	}
   }

   /**
    * Moves every available column, in its current order, to the end of the selected list. No
    * selection is set afterwards.
    */
   private void addAll() {
   	String[] items = availableList.getItems();
   	for (int i = 0; i < items.length; i++) {
   		selectedList.add(items[i]);
   	}
   	availableList.removeAll();
   }

   /**
    * Copies every selected column back to the available list in order, then empties the selected
    * list from the end.
    */
   private void removeAll() {
   	int count = selectedList.getItemCount();
   	for (int i = 0; i < count; i++) {
   		String item = selectedList.getItem(i);
   		availableList.add(item);
   	}
   	for (int i = count - 1; i >= 0; i--) {
   		selectedList.remove(i);
   	}
   }
   
   /**
    * Shifts each selected item up one place. This relies on the indices being in ascending order,
    * so an adjacent run moves as a block. For example, [a,b,c,d] with {1,2} selected becomes
    * [b,a,c,d] and then [b,c,a,d], leaving {0,1} selected. Nothing moves if the first selected
    * item is already at the top.
    */
   private void moveUp() {
   	int[] selection = selectedList.getSelectionIndices();
   	if (selection == null || selection.length < 1) return;
   	if (selection[0] == 0) return;
   	for (int i = 0; i < selection.length; i++) {
   		String item = selectedList.getItem(selection[i]);
   		selectedList.remove(selection[i]);
   		selection[i]--;
   		selectedList.add(item, selection[i]);
   	}
   	selectedList.setSelection(selection);
   }
   
   /**
    * Works like moveUp but walks the selection from the highest index down, so each item moves
    * into the slot the next one has not yet left. Nothing moves if the last selected item is
    * already at the bottom.
    */
   private void moveDown() {
   	int[] selection = selectedList.getSelectionIndices();
   	if (selection == null || selection.length < 1) return;
   	if (selection[selection.length - 1] == selectedList.getItemCount() - 1) return;
   	for (int i = selection.length - 1; i >= 0; i--) {
   		String item = selectedList.getItem(selection[i]);
   		selectedList.remove(selection[i]);
   		selection[i]++;
   		selectedList.add(item, selection[i]);
   	}
   	selectedList.setSelection(selection);   	
   }
   
   public Point getInitialSize() {
      // The computed preferred size is replaced by a fixed 512 by 300.
      Point size = super.getInitialSize();
      size.x = 512;
      size.y = 300;
      return size;
   }

   /**
    * With nothing selected, an error is shown and the method returns before super.okPressed, so
    * the dialog stays open. Otherwise the columns are joined with bare commas, for example [ID,
    * NAME] gives "ID,NAME".
    */
   public void okPressed() {
      Point size = getShell().getSize();
      String[] selection = selectedList.getItems();
      if (selection == null || selection.length < 1) {
         ErrorReporter.showError(keyDefinition.isPrimaryKey() ? "Please select the primary key columns." : "Please select the index columns.");
         return;
      }
      StringBuffer keyLine = new StringBuffer();
      for (int i = 0; i < selection.length; i++) {
         if (i > 0)
            keyLine.append(",");
         keyLine.append(selection[i]);
      }
      keyDefinition.getColumnText();
      keyDefinition.setColumnText(keyLine.toString());
      super.okPressed();
   }
   
   /**
    * Splits the stored column text on commas without trimming, so "ID, NAME" yields " NAME", which
    * does not match a column named NAME. Stored columns go to the selected list in their stored
    * order, even if the table no longer has them. Table columns that match no stored entry go to
    * the available list in table order. Empty text leaves the selected list empty.
    */
   private void loadColumns() {
   	availableList.removeAll();
   	selectedList.removeAll();
   	String keyList = this.keyDefinition.getColumnText();
   	ArrayList keyItems = new ArrayList();
   	if (!SqlStrings.isEmpty(keyList)) {
			StringTokenizer tokenizer = new StringTokenizer(keyList, ",");
			while (tokenizer.hasMoreTokens()) {
				keyItems.add(tokenizer.nextToken());
			}
   	}
   	java.util.List allColumns = this.table.getDataColumnNames();
   	for (int i = 0; i < allColumns.size(); i++) {
   		if (!keyItems.contains(allColumns.get(i).toString()))
   			availableList.add(allColumns.get(i).toString());
   	}
   	// Preselects the first available column so the Select button works without clicking first.
   	if (availableList.getItemCount() > 0)
   		availableList.setSelection(0);
   	for (int i = 0; i < keyItems.size(); i++) {
   		selectedList.add((String)keyItems.get(i));
   	}
   }

   
   /**
    * Disposes the images on every close, including Cancel. Disposal errors are swallowed so the
    * shell still closes.
    */
   public boolean close() {
      try {
      	upImage.dispose();
      	downImage.dispose();
      	removeImage.dispose();
      	addImage.dispose();
      	removeAllImage.dispose();
      	addAllImage.dispose();
      } catch (Exception e) {
      	// Ignore
      }
      return super.close();
   }
   
	/**
	 * These static wrappers let the anonymous listeners reach the private move methods of the
	 * given dialog.
	 */
	public static void runAddSelected(ColumnSelectDialog dialog) {
		dialog.addSelected();
	}

	public static void runRemoveSelected(ColumnSelectDialog dialog) {
		dialog.removeSelected();
	}

	public static void runAddAll(ColumnSelectDialog dialog) {
		dialog.addAll();
	}

	public static void runRemoveAll(ColumnSelectDialog dialog) {
		dialog.removeAll();
	}

	public static void runMoveUp(ColumnSelectDialog dialog) {
		dialog.moveUp();
	}

	public static void runMoveDown(ColumnSelectDialog dialog) {
		dialog.moveDown();
	}
   
}
