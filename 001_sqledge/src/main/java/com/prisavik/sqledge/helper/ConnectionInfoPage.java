/*
 * Collects a JDBC driver class, connection URL, user name and password into a shared
 * DatabaseConnection, and checks them by opening a test connection before the wizard moves on.
 * When the page is entered going forward, canAdvance(true) copies the stored values into the four
 * text fields. canGoBack writes the field contents back into the connection object; with showError
 * true it also validates them and runs testConnection under a busy cursor. getPreviousPage chooses
 * the wizard's options or details page from the registered provider's version.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ConnectionInfoPage extends WizardPage implements ValidatingWizardPage2
{
    /**
     * Owning wizard, read only by getPreviousPage to reach its optionsPage and detailsPage fields.
     */
    private ConnectionWizard wizard;
    /**
     * Shared connection settings, both read into the fields by loadFields and overwritten from
     * them by canGoBack.
     */
    private DatabaseConnection connectionInfo;
    private Text driverText;
    private Text urlText;
    private Text userNameText;
    private Text passwordText;
    
    public ConnectionInfoPage(ConnectionWizard wizard, DatabaseConnection connectionInfo)
    {
        super("EnterUserName");
        setTitle("Enter connection information");
        setDescription("Please enter the database connection information.");
        this.connectionInfo = connectionInfo;
        this.wizard = wizard;
    }
    
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE); 
        GridLayout gridLayout3 = new GridLayout();
        gridLayout3.verticalSpacing = 6;
        gridLayout3.numColumns = 2;
        gridLayout3.marginWidth = 6;
        gridLayout3.marginHeight = 6;
        gridLayout3.horizontalSpacing = 6;
        
        panel.setLayout(gridLayout3);
        setControl(panel);
        
        new Label(panel, SWT.NONE).setText("Driver class name:");
        driverText = new Text(panel, SWT.BORDER);
        GridData gd_nlsSettingsPage5 = new GridData(GridData.FILL_HORIZONTAL); 
        driverText.setLayoutData(gd_nlsSettingsPage5);
                
        new Label(panel, SWT.NONE).setText("Connection URL:");
        urlText = new Text(panel, SWT.BORDER);
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        new Label(panel, SWT.NONE).setText("User name:");
        userNameText = new Text(panel, SWT.BORDER);
        userNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        new Label(panel, SWT.NONE).setText("Password:");
        passwordText = new Text(panel, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));        
        // The page starts incomplete and becomes complete only when canAdvance(true) runs.
        setPageComplete(false);
    }

    /**
     * An exception on any of the four fields stops the copy there and is ignored, leaving that
     * field and the later ones as they were.
     */
    private void loadFields()
    {
        try
        {
            driverText.setText(connectionInfo.getDriverClassName());
            urlText.setText(connectionInfo.getUrl());
            userNameText.setText(connectionInfo.getUserName());
            passwordText.setText(connectionInfo.getPassword());
        }
        catch (Exception x)
        {
            
        }
    }
    
    /**
     * With showError false the fields are saved unchecked and the page goes incomplete again, so
     * this path always returns true. Otherwise the driver name must be non-empty and a qualified
     * identifier, and the URL non-empty; the first failing check shows an error, focuses that
     * field and returns false.
     */
    public boolean canGoBack(boolean showError)
    {
        if(!showError)
        {
            connectionInfo.setDriverClassName(driverText.getText());
            connectionInfo.setUrl(urlText.getText());
            connectionInfo.setUserName(userNameText.getText());
            connectionInfo.setPassword(passwordText.getText());
            setPageComplete(false);
            return true;
        }
        
        if(StringUtils.isEmpty(driverText.getText()))
        {
            ErrorReporter.showError(getShell(), "Please enter the Driver Class Name.");
            driverText.setFocus();
            return false;
        }
        if(!StringUtils.isQualifiedIdentifier(driverText.getText()))
        {
            ErrorReporter.showError(getShell(), "Please enter a valid driver class name.");
            driverText.setFocus();
            return false;
        }
        if(StringUtils.isEmpty(urlText.getText()))
        {
            ErrorReporter.showError(getShell(), "Please enter the Connection URL.");
            urlText.setFocus();
            return false;
        }

        try
        {
            connectionInfo.setDriverClassName(driverText.getText());
            connectionInfo.setUrl(urlText.getText());
            connectionInfo.setUserName(userNameText.getText());
            connectionInfo.setPassword(passwordText.getText());
            // Both values are reset because the test below reports its outcome through them. On
            // success lenient stays true; on failure it becomes false and the exception message is
            // stored as the current schema.
            connectionInfo.setLenient(true);
            connectionInfo.setCurrentSchema("");
            
            // busyCursorWhile blocks until the runnable ends; anything it throws reaches the outer
            // catch, which shows that message and returns false.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() 
            {
                public void run(IProgressMonitor monitor)
                {
                	try
                	{
	                    connectionInfo.testConnection();
	                	connectionInfo.setLenient(true);
	                    monitor.done();
                	}
                	catch(Throwable th)
                	{
                        monitor.done();
	                	connectionInfo.setLenient(false);
	                	connectionInfo.setCurrentSchema(th.getMessage());
                	}
                }
            });            
        }
        catch (Throwable x)
        {
            ErrorReporter.showError(getShell(), x.getMessage());
            return false;
        } 
        
        if(!connectionInfo.isLenient())
        {
            ErrorReporter.showError(getShell(), connectionInfo.getCurrentSchema());
        }
                
        // True only when testConnection finished without throwing.
        return connectionInfo.isLenient();
    }
    
    public boolean canAdvance(boolean moveForward)
    {
        if(moveForward)
        {
        	loadFields();
            driverText.setFocus();
            setPageComplete(true);
        }
        return true;
    }
    
    /**
     * A provider with a version below 1000 leads back to the options page. A higher version, or
     * any exception during the lookup, leads back to the details page.
     */
    public IWizardPage getPreviousPage()
    {
        try
        {
            if(JdbcProviderRegistry.getInstance().findProviderById(connectionInfo.getProviderId()).getVersion() < 1000)
            {
                return wizard.optionsPage;
            }
        }
        catch (Exception e)
        {
        }
        return wizard.detailsPage;
    }
}
