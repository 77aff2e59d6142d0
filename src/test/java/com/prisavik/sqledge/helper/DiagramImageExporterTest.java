package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * A diagram holding a table is exported to PNG and SVG through DiagramImageExporter, which draws
 * it offscreen with the diagram's own edit parts.
 * Needs an X display (xvfb-run).
 */
public class DiagramImageExporterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The diagram parts take their icons from the program's bundle. */
	@BeforeClass
	public static void platform() throws Exception {
		RunningPlatform.start();
	}

	/**
	 * A table of a database that is not defined here, read the way an .erd file gives it, is put
	 * on a diagram and exported.
	 */
	@Test
	public void tableDiagramIsWrittenAsPngAndSvg() throws Exception {
		try {
			ConnectionRegistry.getLoadedInstance();
		} catch (Exception outsideWorkbench) {
			// no connection file here: the registry stays empty
		}
		File xml = folder.newFile("customers.xml");
		FileWriter out = new FileWriter(xml);
		out.write("<table databaseId=\"3\" schema=\"public\" name=\"customers\" type=\"1\"><columns>"
				+ "<column name=\"id\" type=\"int4\" size=\"10\" jtype=\"4\" required=\"1\"/></columns></table>");
		out.close();
		XmlReader reader = new XmlReader();
		reader.loadXMLFile(xml);
		HashMap databases = new HashMap();
		databases.put(new Integer(3), new DatabaseInfo(3, "shop", new SqlDialect("PostgreSQL", 15, 0)));
		FieldNode table = FieldNode.fromXml((XmlElement2) reader.getRootElement(), new ProblemCollector(), databases);
		table.setLocation(new Point(20, 30));
		table.setFillColor(0x0000FF); // red, stored as 0x00BBGGRR
		ModelDiagram diagram = new ModelDiagram();
		diagram.addTable(table);
		PreferencesHint hint = new PreferencesHint("SqlEdgeErd");

		File png = folder.newFile("diagram.png");
		new DiagramImageExporter().exportDiagram(diagram, png, ImageFileFormat.PNG, new NullProgressMonitor(), hint);
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		// The image is the table with a 10 pixel margin on each side; the table's fill shows
		// just inside its top left corner.
		assertTrue(image.getWidth() > 20 && image.getHeight() > 20);
		assertEquals(0xFFFFFF, image.getRGB(2, 2) & 0xFFFFFF);
		assertEquals(0xFF0000, image.getRGB(14, 14) & 0xFFFFFF);

		File svg = folder.newFile("diagram.svg");
		new DiagramImageExporter().exportDiagram(diagram, svg, ImageFileFormat.SVG, new NullProgressMonitor(), hint);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg);
		assertEquals("svg", document.getDocumentElement().getTagName());
		assertEquals("0 0 " + image.getWidth() + " " + image.getHeight(), document.getDocumentElement().getAttribute("viewBox"));
		assertTrue(document.getElementsByTagName("text").getLength() > 0);
	}
}
