/*
 * Edits one JdbcProvider in a resizable JFace dialog with a name field, a read-only combo of
 * database types, and a list of driver JAR or ZIP paths with Browse and Delete buttons.
 * createDialogArea builds the widgets and then fills them from the provider when an existing one
 * is edited. Nothing is written to the provider until OK. okPressed validates the inputs, copies
 * the load mode, name and paths into the provider, and only then lets the dialog close. Widget
 * listeners reach the private handlers through small static methods that take the dialog instance.
 */
package com.prisavik.sqledge.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

public class JdbcProviderDialog extends Dialog 
{
	/**
	 * The dialog edits this object in place, so the caller sees the accepted values after the
	 * dialog returns.
	 */
	private JdbcProvider provider;
	/**
	 * Chooses the shell title and whether loadExistingFiles copies the provider's current values
	 * into the widgets.
	 */
	private boolean isNewProvider;
	/**
	 * Names the entered name must not match; null turns the duplicate check off.
	 */
	private java.util.List existingNames;
	
	private org.eclipse.swt.widgets.List driverFileList;
	private Text nameText;
	private Combo driverTypeCombo;
	private Button deleteButton;
	
	public JdbcProviderDialog(IWorkbenchWindow window, JdbcProvider provider, java.util.List existingNames, boolean isNewProvider) 
	{
		super(window.getShell());
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.provider = provider;
		this.isNewProvider = isNewProvider;
		this.existingNames = existingNames;
	}
	
	@Override
	public Control createDialogArea(Composite parent) 
	{
		// The grid has four equal columns. Each caption spans all four, each input spans three,
		// and a blank one-cell label fills the fourth so the next caption starts a new row.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		
		Label descLabel = new Label(composite, SWT.NONE);
		GridData gdesc = new GridData(GridData.GRAB_HORIZONTAL);
		gdesc.horizontalSpan = 4;
		descLabel.setLayoutData(gdesc);
		descLabel.setText("JDBC provider name:");
		
		nameText = new Text(composite, SWT.BORDER);
		GridData gtext = new GridData(GridData.FILL_HORIZONTAL);
		gtext.horizontalSpan = 3;
		nameText.setLayoutData(gtext);

		Label emptyLabel = new Label(composite, SWT.RIGHT);
		emptyLabel.setText("");//$NON-NLS-1$
		GridData gempty = new GridData();
		gempty.horizontalAlignment = SWT.BEGINNING;
		gempty.grabExcessHorizontalSpace = false;
		emptyLabel.setLayoutData(gempty);
		
		Label typeLabel = new Label(composite, SWT.NONE);
		GridData gtype = new GridData(GridData.GRAB_HORIZONTAL);
		gtype.horizontalSpan = 4;
		typeLabel.setLayoutData(gtype);
		typeLabel.setText("Database driver type:");
		
		driverTypeCombo = new Combo(composite, SWT.READ_ONLY);		
		GridData gcombo = new GridData(GridData.FILL_HORIZONTAL);
		gcombo.horizontalSpan = 3;
		driverTypeCombo.setLayoutData(gcombo);
		
		// Needs the combo to exist already; it reads the provider's load mode to preselect the
		// matching entry.
		populateDriverTypes();

		Label emptyLabel2 = new Label(composite, SWT.RIGHT);
		emptyLabel2.setText("");//$NON-NLS-1$
		GridData gempty2 = new GridData();
		gempty2.horizontalAlignment = SWT.BEGINNING;
		gempty2.grabExcessHorizontalSpace = false;
		emptyLabel2.setLayoutData(gempty2);		
		
		Label driversLabel = new Label(composite, SWT.NONE);
		GridData gdrivers = new GridData(GridData.GRAB_HORIZONTAL);
		gdrivers.horizontalSpan = 4;
		driversLabel.setLayoutData(gdrivers);
		driversLabel.setText("Driver files:");
		
		driverFileList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		driverFileList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				JdbcProviderDialog.handleDriverSelection(JdbcProviderDialog.this);								
			}
		
		});
		GridData gdata = new GridData(GridData.FILL_BOTH);
		gdata.horizontalSpan = 3;
		driverFileList.setLayoutData(gdata);
		
		Composite buttonsComp = new Composite(composite, SWT.NONE);
		buttonsComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.numColumns = 1;
		buttonsLayout.marginHeight = 0;
		buttonsLayout.verticalSpacing = 6;
		buttonsComp.setLayout(buttonsLayout);
		
		Button browseBtn = new Button(buttonsComp, SWT.NONE);
		GridData gbrowseBtn = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gbrowseBtn.widthHint = 75;
		browseBtn.setLayoutData(gbrowseBtn);
		browseBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				JdbcProviderDialog.handleBrowse(JdbcProviderDialog.this);								
			}
		
		});
		browseBtn.setText("Browse...");
		
		deleteButton = new Button(buttonsComp, SWT.NONE);
		GridData gdeleteBtn = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gdeleteBtn.widthHint = 75;
		deleteButton.setLayoutData(gdeleteBtn);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				handleDelete(JdbcProviderDialog.this);								
			}
		
		});
		deleteButton.setText("Delete");
		// Stays disabled until updateDeleteButton sees a list selection.
		deleteButton.setEnabled(false);

		// Runs last because it writes into nameText and driverFileList, which must already exist.
		loadExistingFiles();

		return composite;
	}
	
	private void populateDriverTypes()
	{
		// Any exception is dropped here and may leave the combo with no selection, which okPressed
		// then reports as no type selected.
		try
        {
			// Combo entries follow the order of DatabaseType.getTypes(), so okPressed can map a
			// combo index back to a type id with DatabaseType.getTypeIdAt.
			driverTypeCombo.removeAll();
        
			java.util.List types = DatabaseType.getTypes();
        
			for(Iterator i=types.iterator(); i.hasNext();)
					driverTypeCombo.add(((DatabaseType) i.next()).getName());
        
			int ind = DatabaseType.indexOfType(this.provider.getLoadMode());
			driverTypeCombo.select(ind);
        }
        catch(Exception ex)
        {
        }
	}
		
	@Override
	public void createButtonsForButtonBar(Composite parent) 
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	public void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		if (isNewProvider)
		{
			newShell.setText("New JDBC Provider");
		}
		else 
		{
			newShell.setText("Edit JDBC Provider");
		}
	}
	
	@Override
	public Point getInitialSize() 
	{
		Point sz = super.getInitialSize();
		// A fixed 400 by 300 size replaces whatever size the base class computed.
		sz.x = 400;
		sz.y = 300;

		return sz;
	}
	
	@Override
	public void okPressed() 
	{
		// Checks run in order: non-empty name, selected type, name not already used, then at least
		// one driver file. Each failure shows a message and returns, leaving the dialog open, and
		// an exception does the same with its own message.
		try
        {
			String name = nameText.getText();
			if(SqlUtil.isEmpty(name))
			{
        		ErrorDialogs.showError(getShell(),"Please enter the JDBC provider name.");
				nameText.setFocus(); 
				return;
			}
						
			int dbIndex = driverTypeCombo.getSelectionIndex();
			if(dbIndex < 0)
			{
        		ErrorDialogs.showError(getShell(),"Please select a database type.");
				driverTypeCombo.setFocus(); 
				return;
			}
			
			int newLoadMode = DatabaseType.getTypeIdAt(dbIndex);
			this.provider.setLoadMode(newLoadMode);
			
			if(this.existingNames != null && this.existingNames.contains(name))
			{
        		ErrorDialogs.showError(getShell(), "The JDBC provider name already exists. Please enter a different name.");
				return;
			}
			else if(driverFileList.getItemCount() < 1)
			{
        		ErrorDialogs.showError(getShell(), "Please enter driver libary files.");
				return;
			}
			
			this.provider.setDriverName(name);
			this.provider.setJarPaths(driverFileList.getItems());
        }
        catch(Exception ex)
        {
        	ErrorDialogs.showError(getShell(), ex.getMessage());
			return;
        }
		// Reached only when every check passed; closes the dialog with the OK return code.
		super.okPressed();				
	}
	
	private void updateDeleteButton()
	{
		// This only enables the button; deleteSelectedFile disables it again once the list is
		// empty.
		if(driverFileList.getSelectionIndex() > -1)
			deleteButton.setEnabled(true);
	}
	
	private void browseDriverFiles()
	{
		String fullFileName = null;
		Display display = Display.getCurrent();
		FileDialog fileDlg = new FileDialog(display.getActiveShell(), SWT.OPEN | SWT.MULTI);
		fileDlg.setText("Open File");
		String[] filterExtns = {"*.jar","*.zip"};
		fileDlg.setFilterExtensions(filterExtns);
		fileDlg.open();

		// getFileNames returns bare names relative to getFilterPath, so each is joined to that
		// folder, e.g. folder /opt/lib and name a.jar give /opt/lib/a.jar; an empty result adds
		// nothing.
		String[] fileNames = fileDlg.getFileNames();
		String fileNamePath = fileDlg.getFilterPath();
		if (fileNames != null && fileNames.length > 0) {
			ArrayList list = new ArrayList(fileNames.length);
			for (int x = 0; x < fileNames.length; x++) {
				fullFileName = fileNamePath+File.separator+ fileNames[x];
				list.add(fullFileName);				
			}
			addDriverFiles(list);
		}
	}
	
	private void deleteSelectedFile()
	{
		int selIndex = driverFileList.getSelectionIndex();
		if(selIndex > -1)
		{
			// The same index is reselected, or the last item when the removed one was last, e.g.
			// deleting index 2 of 3 items selects index 1.
			driverFileList.remove(selIndex);
			
			if(driverFileList.getItemCount() > 0)	
				driverFileList.setSelection((selIndex >= driverFileList.getItemCount()) ? driverFileList.getItemCount()-1 : selIndex);
			else
				deleteButton.setEnabled(false);
		}
	}
	
	private void loadExistingFiles()
	{
		// Only an existing provider has values to show; a new one starts with empty fields.
		if(isNewProvider == false)
		{
			nameText.setText(provider.getDriverName());
			
			java.util.List jarPaths = provider.getJarPaths();
			if(jarPaths != null)
				addDriverFiles(jarPaths);
		}
	}
	
	private void addDriverFiles(java.util.List files)
	{
		if (files != null && files.size() >= 1) 
		{
			//only add the JARs/ZIPs that are 
			// not already in the driver file list
			
			String[] fileList = driverFileList.getItems();
			// Paths already shown are removed from the passed list itself, so the caller's list
			// loses those entries before the rest are appended.
			for(int x = 0; x < fileList.length; x++)			
				files.remove(fileList[x]);
			
			for(int y = 0; y < files.size(); y++)			
				driverFileList.add((String) files.get(y));			
		}
	}	
	
	
	/**
	 * Called from the list's selection listener; this method and the two below route listener
	 * events to the private methods through the dialog instance.
	 */
	public static void handleDriverSelection(JdbcProviderDialog dlg)
	{
		dlg.updateDeleteButton();
	}
	
	public static void handleBrowse(JdbcProviderDialog dlg)
	{
		dlg.browseDriverFiles();
	}
	
	public static void handleDelete(JdbcProviderDialog dlg)
	{
		dlg.deleteSelectedFile();
	}
}
