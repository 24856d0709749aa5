/*
 * Imports datasource definitions from an XML file whose name comes from the inherited getFileName.
 * Each entry of the util:map with id jndiEntries whose key starts with java:comp/env/jdbc/ becomes
 * a DataSourceImResource carrying driver, URL, user and password. The namespace prefixes the XPath
 * needs are set up once in the constructor. Other resource types yield an empty list.
 */
package org.obrinix.ui.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.stp.im.resources.AbstractAskFileBasedResourceImporter;
import org.eclipse.stp.im.resources.IImResource;
import org.eclipse.stp.im.resources.datasources.DataSourceImResource;
import org.obrinix.utils.ObrinixLogger;

public class ObrinixCfgFileResourceImporter extends AbstractAskFileBasedResourceImporter {

	/**
	 * Prefix-to-URI map through which the XPath resolves util:, filled by initNamespacesJndi from
	 * the constructor.
	 */
	protected Map<String, String> smxJndiNamespaces = null;
	
	public ObrinixCfgFileResourceImporter() {
		initNamespacesJndi();
	}
	
	public List<IImResource> importResources(String resourceType) {
		
		// The type is compared ignoring case, so DataSource or DATASOURCE also match; a null type
		// throws.
		if (resourceType.equalsIgnoreCase("datasource" )) {
			return importDataSources();
		}
		return new ArrayList<IImResource>();
	}

	private void initNamespacesJndi () {
	    smxJndiNamespaces = new HashMap<String,String>();
	    smxJndiNamespaces.put("jencks","http://jencks.org/2.0");
	    smxJndiNamespaces.put("amq","http://activemq.org/config/1.0");
	    smxJndiNamespaces.put("amqra","http://activemq.org/ra/1.0");
	    smxJndiNamespaces.put("util","http://www.springframework.org/schema/util");
	    smxJndiNamespaces.put("soapenv","http://schemas.xmlsoap.org/soap/envelope/");
	    smxJndiNamespaces.put("xsd","http://www.w3.org/2001/XMLSchema");
	    smxJndiNamespaces.put("xsi","http://www.w3.org/2001/XMLSchema-instance");
	}
	
	/**
	 * Returns an empty list when no file name is set. A parse failure, or an entry missing one of
	 * the four property elements (selectSingleNode then yields null and valueOf throws), shows a
	 * warning and returns the resources built before the failure.
	 */
	public List<IImResource> importDataSources() {
		String fileName = getFileName();
		List<IImResource> listDsBean = new ArrayList<IImResource>();
		if (fileName == null) return listDsBean;
		try {
			// DTD loading, DTD declarations and external entities are all switched off, so the
			// parser reads only the file itself.
			SAXReader reader = new SAXReader(false);
			reader.setValidation(false);
			reader.setIncludeExternalDTDDeclarations(false);
			reader.setIncludeInternalDTDDeclarations(false);
			String loadDtdFeature   = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
			reader.setFeature( loadDtdFeature, false );            
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document jndiDocument = reader.read(fileName); 
			// util: resolves through smxJndiNamespaces; beans and entry carry no prefix, so they
			// match only elements without a namespace.
			XPath xPathExpression = new DefaultXPath( "/beans/util:map[@id='jndiEntries']/entry");
			xPathExpression.setNamespaceURIs(smxJndiNamespaces);
			@SuppressWarnings("unchecked")
			List<Node> entryNodes = xPathExpression.selectNodes(jndiDocument);
			// An empty match only informs the user, and the method then returns an empty list.
			if (entryNodes.size() == 0) {
				MessageDialog.openInformation(null, "ObrinixCfgFileResourceImporter", 
						" File " + fileName + " does not contain any datasource definition !");
			}
		      Node propNode = null;
		      for (Node en : entryNodes) {
		    	  String nodeKey = en.valueOf("@key");
		    	  // Example: key java:comp/env/jdbc/orders gives the resource name orders; entries
		    	  // with other keys are skipped.
		    	  if (nodeKey.startsWith("java:comp/env/jdbc/")) {
					  String name = nodeKey.substring("java:comp/env/jdbc/".length());
		    		  propNode = en.selectSingleNode("bean/property[@name='driverClassName']");
		    		  String driverClassName = propNode.valueOf("@value");
		    		  propNode = en.selectSingleNode("bean/property[@name='url']");
		    		  String jdbcUrl = propNode.valueOf("@value");
		    		  propNode = en.selectSingleNode("bean/property[@name='username']");
		    		  String user = propNode.valueOf("@value");
		    		  propNode = en.selectSingleNode("bean/property[@name='password']");
		    		  String password = propNode.valueOf("@value");
		    		  IImResource res = new DataSourceImResource(name);
		    		  res.setProperty(DataSourceImResource.DATASOURCE_URL, jdbcUrl);
		    		  res.setProperty(DataSourceImResource.DATASOURCE_DRIVER, driverClassName);
		    		  res.setProperty(DataSourceImResource.DATASOURCE_USER, user);
		    		  res.setProperty(DataSourceImResource.DATASOURCE_PASSWORD, password);
		    		  listDsBean.add(res);
		    	  }
		    	                        
		      }						
		} catch (Exception e) {
			MessageDialog.openWarning(null, "ObrinixCfgFileResourceImporter", 
					" Cannot get Datasources from " + fileName);
			ObrinixLogger.error("org.obrinix.ui",e.getMessage(), e);
		}
		return listDsBean;
	}

}
