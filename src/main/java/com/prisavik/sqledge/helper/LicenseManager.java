package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.prisavik.sqledge.license.LicenseServer;

/**
 * The licence model. The licence and the agreement text come only from the licence server:
 * verify() passes only when the server grants a licence for the registered user. The user name,
 * e-mail and chosen licence type are kept in license.txt in the configuration area.
 */
public class LicenseManager
{
	private static final String FILE_NAME = "license.txt";

	private static LicenseManager instance = null;

	private String userName = "";
	private String email = "";
	// 0 is a trial licence, 1 a full one
	private int licenseType = 0;
	// the licence the server granted; null while it has granted none
	private Properties license = null;

	public static synchronized LicenseManager getInstance()
	{
		if (instance == null)
		{
			instance = new LicenseManager();
			instance.load();
		}
		return instance;
	}

	private void load()
	{
		try
		{
			List lines = FileStore.readLines(FILE_NAME);
			if (lines.size() == 3)
			{
				userName = (String) lines.get(0);
				email = (String) lines.get(1);
				licenseType = Integer.parseInt((String) lines.get(2));
			}
		}
		catch (Exception e)
		{
			// nothing saved yet
		}
	}

	private Properties send(String command, String user, String mail) throws Exception
	{
		Properties args = new Properties();
		args.setProperty("user", user);
		args.setProperty("email", mail);
		args.setProperty("type", Integer.toString(licenseType));
		return LicenseServer.send(command, args);
	}

	/**
	 * Asks the licence server for the licence of the registered user.
	 * 
	 * @throws Exception when the server grants none.
	 */
	public void verify() throws Exception
	{
		license = null;
		license = send("verify", userName, email);
	}

	public boolean isTrial()
	{
		return licenseType == 0;
	}

	public void setLicenseType(int type)
	{
		licenseType = type;
	}

	/**
	 * @return the agreement text from the server, or the reason it sent none.
	 */
	public String fetchRemoteText()
	{
		try
		{
			return send("text", userName, email).getProperty("text", "");
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	/**
	 * Registers the user with the licence server.
	 * 
	 * @return null when the server granted a licence, else its answer.
	 */
	public String register(String user, String mail)
	{
		try
		{
			license = send("register", user, mail);
			userName = user;
			email = mail;
			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	private String getLicenseValue(String key, String none)
	{
		return license == null ? none : license.getProperty(key, none);
	}

	public String getUserName()
	{
		return userName;
	}

	public String getProductName()
	{
		return getLicenseValue("product", "");
	}

	public String getVersion()
	{
		return getLicenseValue("version", "");
	}

	public String getExpiryDate()
	{
		return getLicenseValue("expiry", "");
	}

	public int getCopies()
	{
		return Integer.parseInt(getLicenseValue("copies", "0"));
	}

	/**
	 * Keeps the registered user name, e-mail and licence type for the next start.
	 */
	public void saveCredentials() throws Exception
	{
		List lines = new ArrayList();
		lines.add(userName);
		lines.add(email);
		lines.add(Integer.toString(licenseType));
		FileStore.writeLines(FILE_NAME, lines);
	}
}
