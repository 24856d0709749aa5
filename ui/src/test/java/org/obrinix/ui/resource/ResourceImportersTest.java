/*
 * Writes datasource resources through ObrinixResourceConfigurator into a temporary Spring beans
 * file, then reads them back in two ways. The file importer reads the file directly, and the
 * online importer is pointed through the P_SMX_GET_RESOURCES property at an HTTP server started by
 * ResourcesEndpoint. The tests compare every property of every resource in order and check that
 * XML markup in values survives the round trip. They also check that types other than datasource
 * import nothing, and that an empty file or an unreachable server imports nothing and shows one
 * message each.
 */
package org.obrinix.ui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.stp.im.resources.IImResource;
import org.dom4j.io.SAXReader;
import org.eclipse.stp.im.resources.datasources.DataSourceImResource;
import org.junit.Test;
import org.obrinix.ui.UiTestSupport;

import com.sun.net.httpserver.HttpServer;

import standin.servicemix.ResourcesEndpoint;

public class ResourceImportersTest extends UiTestSupport {

	/**
	 * The password differs per id, so a swapped resource would fail the comparison.
	 */
	private static IImResource datasource(String id, String url) {
		IImResource resource = new DataSourceImResource(id);
		resource.setProperty(DataSourceImResource.DATASOURCE_URL, url);
		resource.setProperty(DataSourceImResource.DATASOURCE_DRIVER, "org.hsqldb.jdbc.JDBCDriver");
		resource.setProperty(DataSourceImResource.DATASOURCE_USER, "SA");
		resource.setProperty(DataSourceImResource.DATASOURCE_PASSWORD, "pw-" + id);
		return resource;
	}

	/**
	 * The configurator's datasource section is wrapped in a util:map with id jndiEntries inside a
	 * beans root; the file is removed when the JVM exits.
	 */
	private static String jndiFile(List<IImResource> resources) throws Exception {
		File file = File.createTempFile("jndi", ".xml");
		file.deleteOnExit();
		String section = new ObrinixResourceConfigurator().getConfiguration(resources, "datasource");
		Files.write(file.toPath(), ("<beans xmlns:util='http://www.springframework.org/schema/util'>"
				+ "<util:map id='jndiEntries'>" + section + "</util:map></beans>").getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Overrides getFileName so the importer reads the given temporary file.
	 */
	private static ObrinixCfgFileResourceImporter fileImporter(final String fileName) {
		return new ObrinixCfgFileResourceImporter() {
			protected String getFileName() {
				return fileName;
			}
		};
	}

	/**
	 * Builds one string per resource with its id, URL, driver, user and password; comparing the
	 * toString of two such lists checks both order and every property.
	 */
	private static String describe(List<IImResource> resources) {
		List<String> described = new ArrayList<String>();
		for (IImResource resource : resources) {
			described.add(resource.getId() + " " + resource.getProperty(DataSourceImResource.DATASOURCE_URL) + " "
					+ resource.getProperty(DataSourceImResource.DATASOURCE_DRIVER) + " "
					+ resource.getProperty(DataSourceImResource.DATASOURCE_USER) + " "
					+ resource.getProperty(DataSourceImResource.DATASOURCE_PASSWORD));
		}
		return described.toString();
	}

	@Test
	public void configuredDatasourcesAreImportedFromTheFileAndFromServiceMix() throws Exception {
		List<IImResource> written = Arrays.asList(datasource("auditDS", "jdbc:hsqldb:mem:audit"),
				datasource("labDS", "jdbc:hsqldb:mem:lab"));
		String jndi = jndiFile(written);
		assertEquals(describe(written), describe(fileImporter(jndi).importResources("DataSource")));

		// Port 0 lets the system choose a free port, which is read back for the property.
		HttpServer serviceMix = ResourcesEndpoint.start(0, jndi);
		try {
			System.setProperty("P_SMX_GET_RESOURCES", "http://127.0.0.1:" + serviceMix.getAddress().getPort() + "/");
			assertEquals(describe(written), describe(new ObrinixOnLineResourceImporter().importResources("datasource")));
		} finally {
			serviceMix.stop(0);
		}
	}

	@Test
	public void valuesHoldingXmlMarkupAreWrittenEscapedAndImportedBack() throws Exception {
		// The URL holds an ampersand and the password a less-than sign and a double quote, which
		// must be escaped to keep the file valid XML.
		List<IImResource> written = Arrays.asList(datasource("schedulingDS", "jdbc:mysql://db/scheduling?useSSL=true&serverTimezone=UTC"));
		written.get(0).setProperty(DataSourceImResource.DATASOURCE_PASSWORD, "Sch<ed\"42");
		String jndi = jndiFile(written);
		// SAXReader throws if the written file is not well-formed XML.
		new SAXReader().read(jndi);
		assertEquals(describe(written), describe(fileImporter(jndi).importResources("datasource")));
	}

	@Test
	public void otherResourceTypesAreNotImported() throws Exception {
		String jndi = jndiFile(Arrays.asList(datasource("auditDS", "jdbc:hsqldb:mem:audit")));
		assertTrue(fileImporter(jndi).importResources("queue").isEmpty());
		assertTrue(new ObrinixOnLineResourceImporter().importResources("queue").isEmpty());
		// Other types get a placeholder comment instead of configuration.
		assertEquals("<!-- NOT YET IMPLEMENTED -->", new ObrinixResourceConfigurator().getConfiguration(null, "queue"));
	}

	@Test
	public void aFileWithoutDatasourcesOrAStoppedServiceMixImportNothingAndSaySo() throws Exception {
		List<String> messages = new ArrayList<String>();
		answerNextMessage("OK", messages);
		assertTrue(fileImporter(jndiFile(new ArrayList<IImResource>())).importResources("datasource").isEmpty());

		HttpServer stopped = ResourcesEndpoint.start(0, "none.xml");
		// Stopped at once so the importer finds nothing listening on that port.
		stopped.stop(0);
		System.setProperty("P_SMX_GET_RESOURCES", "http://127.0.0.1:" + stopped.getAddress().getPort() + "/");
		answerNextMessage("OK", messages);
		assertTrue(new ObrinixOnLineResourceImporter().importResources("datasource").isEmpty());
		// The file importer's message ends with the no-datasource text, while the online
		// importer's message is matched exactly.
		assertTrue(messages.get(0).endsWith("does not contain any datasource definition !"));
		assertEquals(" Cannot Get Datasources from ServiceMix ", messages.get(1));
	}
}
