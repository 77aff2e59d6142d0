package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The connection wizard's database types: list position against type code, and the JDBC URL and
 * driver each type gives.
 */
public class DatabaseTypeTest {

	@Test
	public void urlAndDriverFollowTheType() {
		assertEquals("jdbc:postgresql://localhost:5432/sqledge",
				DatabaseType.buildUrl(4, "localhost", "5432", "sqledge"));
		assertEquals("org.postgresql.Driver", DatabaseType.driverClassOf(4));
		assertEquals("3306", DatabaseType.defaultPortOf(2));
		// "Other" and unknown types leave URL and driver empty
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
