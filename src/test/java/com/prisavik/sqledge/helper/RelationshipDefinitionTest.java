package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A table relationship defined through the wizard's model is saved to relation.txt in the
 * configuration area and read back by DbSchemaCache as the program reads it at start.
 */
public class RelationshipDefinitionTest {

	@Test
	public void definedRelationshipIsSavedAndReadBack() throws Exception {
		File file = new File(ConfigurationArea.get(), DbSchemaCache.RELATIONSHIP_FILE);
		file.delete();
		// Behind the licence gate: getInstance() verifies the licence, then creates the store and
		// loads it; the test starts from there.
		DbSchemaCache store = new DbSchemaCache();
		store.load();
		assertTrue(store.getRelationships().isEmpty());

		// what RelationshipsDialog's "Add" hands to the wizard
		TableRelation relation = new TableRelation(-1, -1, "", "", new ArrayList(), new ArrayList());
		relation.setDeferred(true);
		relation.setNullable(false);
		// what the master, detail and column pages write into it on Finish
		relation.setTableId(1);
		relation.setQualifiedMasterTable("shop.orders");
		relation.setKeyId(2);
		relation.setQualifiedForeignTable("shop.order_lines");
		List mappings = new ArrayList();
		mappings.add(new ColumnMapping("", "", relation.getMasterTable(), "id", relation.getForeignTable(), "order_id", "", "", 0));
		mappings.add(new ColumnMapping("", "", relation.getMasterTable(), "region", relation.getForeignTable(), "region", "", "", 1));
		relation.setColumns(mappings);
		relation.setNullable(true);
		// the dialog adds it, and its Close saves the store
		relation.setDeferred(false);
		store.addRelationship(relation);
		store.save();
		assertTrue(file.exists());

		DbSchemaCache reread = new DbSchemaCache();
		reread.load();
		assertEquals(1, reread.getRelationships().size());
		List found = reread.findByMaster(1, "shop", "orders", null);
		assertEquals(1, found.size());
		TableRelation r = (TableRelation) found.get(0);
		assertEquals(2, r.getKeyId());
		assertEquals("shop", r.getForeignSchema());
		assertEquals("order_lines", r.getForeignTable());
		assertEquals("id, region", r.getMasterColumnsText());
		assertEquals("order_id, region", r.getForeignColumnsText());
		assertEquals(1, reread.findByDetail(2, "shop", "order_lines", null).size());
		// the other connection's tables are not linked
		assertTrue(reread.findByMaster(2, "shop", "orders", null).isEmpty());
	}

	@Test
	public void failedSaveIsReported() throws Exception {
		File file = new File(ConfigurationArea.get(), DbSchemaCache.RELATIONSHIP_FILE);
		file.delete();
		DbSchemaCache store = new DbSchemaCache();
		store.load();
		// a directory in the file's place makes the write fail
		file.mkdir();
		try {
			store.save();
			fail("the failed write must reach the caller");
		} catch (RuntimeException expected) {
		} finally {
			file.delete();
		}
	}
}
