package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Enter the database server information.
 */
public class ServerPage extends WizardPage implements WizardStep
{
	private ConnectionInfo info;			// SQL connection information.
	private Text hostText;				// Host.
	private Text portText;				// Port.
	private Text databaseText;			// Database.
	private Label hostLabel;			// Host field label.
	private Label portLabel;			// Port field label.
	private Label databaseLabel;			// Database field label.

	/**
	 * Constructor for ServerPage.
	 * @param info The SQL connection information.
	 */
	public ServerPage(ConnectionInfo info)
	{
		super("EnterServer");
		setTitle("Enter database server information");
		setDescription("Please enter the database server information.");
		this.info = info;
	}

	/**
	 * Creates the page.
	 * @param parent The parent composite.
	 */
	public void createControl(Composite parent)
	{ 
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		container.setLayout(layout);
		setControl(container);

		hostLabel = new Label(container, SWT.NONE);
		hostLabel.setText("Oracle host string:");
		hostText = new Text(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		hostText.setLayoutData(gd);

		portLabel = new Label(container, SWT.NONE);
		portLabel.setText("Server port:");
		portText = new Text(container, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		portText.setLayoutData(gd);

		databaseLabel = new Label(container, SWT.NONE);
		databaseLabel.setText("Database name:");
		databaseText = new Text(container, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		databaseText.setLayoutData(gd);

		// Next is always enabled; the fields are checked in leavePage instead.
		setPageComplete(true);
	}

	/**
	 * Update the fields with the database information
	 * used by this model.
	 */
	private void updateFields()
	{
		// Any failure, such as an unknown provider id, leaves the fields partly set and is not
		// reported.
		try
		{
			hostText.setText(info.getHost());

			JdbcProvider provider = JdbcProviders.getInstance().findProviderById(info.getProviderId());
			int mode = provider.getLoadMode();
			boolean show = true;
			
			// Load mode 3 needs only a host string.
			if (mode == 3)
			{
				hostLabel.setText("Oracle host string:");
				portText.setText("");
				databaseText.setText("");
				show = false;
			}
			else
			{
				hostLabel.setText("Server name:");
				portText.setText(info.getPort());
				databaseText.setText(info.getDatabase());
				// Mode 0 asks for a SID in the database field; other modes ask for a database
				// name.
				if (mode == 0)
				{
					databaseLabel.setText("Oracle SID:");
				}
				else
				{
					databaseLabel.setText("Database name:");
				}
			}
			
			portLabel.setVisible(show);
			portText.setVisible(show);
			databaseLabel.setVisible(show);
			databaseText.setVisible(show);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Called when leaving the page.
	 * @param forward True to advance to the next page.
	 * @return boolean True if can advance.
	 */
	public boolean leavePage(boolean forward)
	{
		if (forward)
		{
			try
			{
				JdbcProvider provider = JdbcProviders.getInstance().findProviderById(info.getProviderId());
				// In load mode 3 only the host is required; port and database may be empty.
				boolean jdbc = provider.getLoadMode() == 3;
				
				String host = hostText.getText();
				if (host != null) host = host.trim();
				if (SqlUtil.isEmpty(host))
				{
					String text = (jdbc) ? "Please enter the Oracle host string." : "Please enter the server name.";
					ErrorDialogs.showError(getShell(), text);
					hostText.setFocus();
					return false;
				}

				String port = portText.getText();
				if (port != null) port = port.trim();
				if (!jdbc && SqlUtil.isEmpty(port))
				{
					ErrorDialogs.showError(getShell(), "Please enter the server port.");
					portText.setFocus();
					return false;
				}

				String database = databaseText.getText();
				if (database != null) database = database.trim();
				// Info is saved only after all required fields pass; any failed check keeps the
				// page.
				if (jdbc || !SqlUtil.isEmpty(database))
				{
					info.setHost(host);
					info.setPort(port);
					info.setDatabase(database);
					info.save();
					return true;
				}
				else
				{
					String text = provider.usesSharedLoader() ? "Please enter the Oracle SID." : "Please enter the database name.";
					ErrorDialogs.showError(getShell(), text);
					databaseText.setFocus();
					return false;
				}
			}
			catch (Exception e)
			{
				ErrorDialogs.showError(getShell(), e.getMessage());
				return false;
			}
		}
		else
		{
			// Going back stores the raw, untrimmed text without checks and without saving.
			info.setHost(hostText.getText());
			info.setPort(portText.getText());
			info.setDatabase(databaseText.getText());
			return true;
		}
	}

	/**
	 * Called when entering the page.
	 * @param forward True if coming from the previous page.
	 * @return boolean True if can enter the page.
	 */
	public boolean enterPage(boolean forward)
	{
		// Fields reload from info only when coming forward, so edits survive a return from a later
		// page.
		if (forward)
		{
			updateFields();
			hostText.setFocus();
		}

		return true;
	}
}
