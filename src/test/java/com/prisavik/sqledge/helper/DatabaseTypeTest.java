package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The connection wizard's database types: list position against type code, and the empty JDBC
 * URL and driver of types it has no template for.
 */
public class DatabaseTypeTest {

	/** A known type's URL and driver are checked where the connection wizard uses them (ConnectionRegistryTest). */
	@Test
	public void otherAndUnknownTypesLeaveUrlAndDriverEmpty() {
		assertEquals("", DatabaseType.buildUrl(1000, "h", "1", "d"));
		assertEquals("", DatabaseType.driverClassOf(99));
	}

	@Test
	public void listPositionsAreNotTypeCodes() {
		int pos = DatabaseType.indexOfType(4);
		assertEquals(4, DatabaseType.typeAt(pos));
		assertEquals(-1, DatabaseType.indexOfType(99));
		assertEquals(1000, DatabaseType.typeAt(-1));
		assertEquals(1000, DatabaseType.typeAt(DatabaseType.getAll().size()));
	}
}
