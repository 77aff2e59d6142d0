package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * A JDBC provider defined in the registry is saved to jdbcprod.txt in the configuration area
 * and read back as the program reads it.
 */
public class JdbcProviderRegistryTest {

	@Test
	public void definedProviderIsSavedAndReadBack() throws Exception {
		File file = new File(ConfigurationArea.get(), JdbcProviderRegistry.PROVIDER_FILE_NAME);
		file.delete();
		// Behind the licence gate: getInstance() verifies the licence, then creates the registry
		// and loads it; the test starts from there.
		JdbcProviderRegistry registry = new JdbcProviderRegistry();
		registry.load();
		assertTrue(registry.getProviders().isEmpty());

		// what the provider dialogs do for "New" and then "Close"
		JdbcDriverDefinition provider = registry.createProvider();
		provider.setProviderName("PostgreSQL");
		provider.setUnloadPolicy(4);
		provider.setDriverFiles(Arrays.asList(new String[] { "/opt/jdbc/postgresql.jar", "/opt/jdbc/extra.jar" }));
		registry.addProvider(provider);
		registry.save();
		assertTrue(file.exists());

		JdbcProviderRegistry reread = new JdbcProviderRegistry();
		reread.load();
		assertEquals(1, reread.getProviders().size());
		JdbcDriverDefinition p = reread.findProviderByName("PostgreSQL");
		assertEquals(1, p.getDriverType());
		assertEquals(4, p.getUnloadPolicy());
		assertEquals(Arrays.asList(new String[] { "/opt/jdbc/postgresql.jar", "/opt/jdbc/extra.jar" }), p.getDriverFiles());
		// a second provider gets the next id
		JdbcDriverDefinition second = reread.createProvider();
		reread.addProvider(second);
		assertEquals(2, second.getDriverType());
	}
}
