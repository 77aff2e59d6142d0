package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A connection defined in the registry is saved to conninfo.txt in the configuration area
 * and read back as the program reads it at start.
 */
public class ConnectionRegistryTest {

	@Test
	public void definedConnectionIsSavedAndReadBack() throws Exception {
		File file = new File(ConfigurationArea.get(), ConnectionRegistry.CONNECTION_FILE_NAME);
		file.delete();
		// Behind the licence gate: getSynchronizedInstance() verifies the licence, then creates
		// the registry and loads it; the test starts from there.
		ConnectionRegistry registry = new ConnectionRegistry();
		registry.loadConnections();
		assertTrue(registry.getConnections().isEmpty());

		// what the connection list dialog and its wizard do for "Add"
		DatabaseConnection conn = registry.newConnection();
		conn.setDriverDirty(true);
		conn.setConnectionName(" local pg ");
		conn.setProviderId(4);
		conn.setServerHost("localhost");
		conn.setServerPort("5432");
		conn.setDatabaseName("postgres");
		conn.setDriverClassName(DatabaseType.driverClassOf(4));
		conn.setUrl(DatabaseType.buildUrl(4, "localhost", "5432", "postgres"));
		conn.setUserName("postgres");
		conn.setPassword("secret");
		conn.setDriverDirty(false);
		registry.addConnection(conn);
		// the dialog's OK
		registry.saveConnections();
		registry.commitChanges();
		assertTrue(file.exists());

		ConnectionRegistry reread = new ConnectionRegistry();
		reread.loadConnections();
		assertEquals(1, reread.getConnections().size());
		DatabaseConnection c = reread.getConnectionByName("local pg");
		assertEquals(1, c.getConnectionId());
		assertEquals(4, c.getProviderId());
		assertEquals("org.postgresql.Driver", c.getDriverClassName());
		assertEquals("jdbc:postgresql://localhost:5432/postgres", c.getUrl());
		assertEquals("postgres", c.getUserName());
		assertEquals("secret", c.getPassword());
		assertEquals("localhost", c.getServerHost());
		assertEquals("5432", c.getServerPort());
		assertEquals("postgres", c.getDatabaseName());
		// the next connection gets the next id
		assertEquals(2, reread.newConnection().getConnectionId());

		// the dialog's Delete of the last connection, then OK: it stays deleted
		reread.removeConnection("local pg");
		reread.saveConnections();
		ConnectionRegistry afterDelete = new ConnectionRegistry();
		afterDelete.loadConnections();
		assertTrue(afterDelete.getConnections().isEmpty());
	}
}
