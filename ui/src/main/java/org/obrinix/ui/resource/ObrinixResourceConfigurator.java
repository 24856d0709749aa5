/*
 * Only the datasource type yields configuration text; every other type gets a fixed placeholder
 * comment.
 */
package org.obrinix.ui.resource;

import java.util.List;

import org.eclipse.stp.im.resources.IImResource;
import org.eclipse.stp.im.resources.IImResourceConfigurator;
import org.eclipse.stp.im.resources.datasources.DataSourceImResource;

/**
 * Turns imported resources into a jndi.xml snippet in the same entry/bean/property layout that
 * ObrinixCfgFileResourceImporter reads.
 */
public class ObrinixResourceConfigurator implements IImResourceConfigurator {

	public String getConfiguration(List<IImResource> resourceList,
			String resourceType) {
		
		if (resourceType.equalsIgnoreCase("datasource")) {
			return getConfigurationForDatasources(resourceList);
		} else {
			return notYetImplemented();
		}
	}
	
	/**
	 * Each resource becomes one entry keyed java:comp/env/jdbc/ plus its id, holding a
	 * commons-dbcp BasicDataSource bean with the same id and four properties. Example: id orders
	 * with driver org.h2.Driver gives key java:comp/env/jdbc/orders, bean id orders and
	 * driverClassName org.h2.Driver.
	 */
	protected String getConfigurationForDatasources (List<IImResource> resourceList) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("<!-- INSERT THIS SECTION IN jndi.xml FILE UNDER OBRINIX_HOME\\conf\\")
		.append(" folder -->\n");
		// Ids and property values are written XML-escaped. An empty list yields only the header comment.
		for (IImResource imResource: resourceList) {
			sBuf.append("<entry key=\"java:comp/env/jdbc/")
				.append(escape(imResource.getId())).append("\">\n");
			sBuf.append("  <bean id=\"")
			.append(escape(imResource.getId())).append("\"\n");
			sBuf.append("      class=\"org.apache.commons.dbcp.BasicDataSource\"\n");
			sBuf.append("      destroy-method=\"close\">\n");
			sBuf.append("      <property name=\"driverClassName\" value=\"")
			.append(escape(imResource.getProperty(DataSourceImResource.DATASOURCE_DRIVER))).append("\"/>\n");
			sBuf.append("      <property name=\"url\" value=\"")
			.append(escape(imResource.getProperty(DataSourceImResource.DATASOURCE_URL))).append("\"/>\n");
			sBuf.append("      <property name=\"username\" value=\"")
		     .append(escape(imResource.getProperty(DataSourceImResource.DATASOURCE_USER))).append("\"/>\n");
			sBuf.append("      <property name=\"password\" value=\"")
		     .append(escape(imResource.getProperty(DataSourceImResource.DATASOURCE_PASSWORD))).append("\"/>\n");
			sBuf.append("  </bean>\n"); 
			sBuf.append("</entry>\n");
		}
		return sBuf.toString();
	}
	
	/**
	 * String.valueOf turns a null value into the text null. The ampersand is replaced first so
	 * that the entities added afterwards are not escaped again. Example: a&"b becomes
	 * a&amp;&quot;b.
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected String notYetImplemented () {
		return "<!-- NOT YET IMPLEMENTED -->";
	}

}
