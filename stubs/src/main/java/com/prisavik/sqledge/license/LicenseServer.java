package com.prisavik.sqledge.license;

import java.util.Properties;

/**
 * Stands in for the licence server, which is not part of this program. The real server is
 * reached over the network; this stand-in answers in process and refuses every request: it
 * grants no licence, takes no registration and sends no text.
 */
public class LicenseServer
{
	/**
	 * Sends one request to the licence server.
	 * 
	 * @param command what is asked ("verify", "register", "text").
	 * @param args the request's values (user name, e-mail, licence type).
	 * @return the server's answer; never, since this stand-in refuses.
	 * @throws Exception the server's refusal.
	 */
	public static Properties send(String command, Properties args) throws Exception
	{
		throw new Exception("The license server refused the " + command + " request.");
	}
}
