/*
 * Imports datasource definitions by posting a SOAP request to the URL in the utilities plug-in
 * preference P_SMX_GET_RESOURCES and reading the DATASOURCE elements of the reply. Each element's
 * name, url, driver, user and password attributes become a DataSourceImResource. The namespace map
 * built in the constructor lets the XPath resolve soapenv:. Other resource types yield an empty
 * list. Errors show a warning dialog and return the list as filled so far.
 */
package org.obrinix.ui.resource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.stp.im.resources.IImResource;
import org.eclipse.stp.im.resources.IImResourceImporter;
import org.eclipse.stp.im.resources.datasources.DataSourceImResource;
import org.obrinix.utils.ObrinixLogger;
import org.obrinix.utils.ObrinixUtilsActivator;

public class ObrinixOnLineResourceImporter implements IImResourceImporter {

	protected Map<String, String> smxJndiNamespaces = null;

	public ObrinixOnLineResourceImporter() {
		initNamespacesJndi();
	}

	public List<IImResource> importResources(String resourceType) {

		if (resourceType.equalsIgnoreCase("datasource")) {
			return importDataSources();
		}
		return new ArrayList<IImResource>();
	}

	private void initNamespacesJndi() {
		smxJndiNamespaces = new HashMap<String, String>();
		smxJndiNamespaces.put("jencks", "http://jencks.org/2.0");
		smxJndiNamespaces.put("amq", "http://activemq.org/config/1.0");
		smxJndiNamespaces.put("amqra", "http://activemq.org/ra/1.0");
		smxJndiNamespaces.put("util", "http://www.springframework.org/schema/util");
		smxJndiNamespaces.put("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		smxJndiNamespaces.put("xsd", "http://www.w3.org/2001/XMLSchema");
		smxJndiNamespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		
	}

	/**
	 * The request asks for the DATASOURCES item inside a SOAP envelope with an empty SOAPAction
	 * header. The connection is released in finally, whichever way the call ends.
	 */
	public List<IImResource> importDataSources() {
		List<IImResource> listDsBean = new ArrayList<IImResource>();
		
		// asks the configured ServiceMix endpoint for its datasources via SOAP
		String strURL = ObrinixUtilsActivator.getDefault().getPluginPreferences().getString("P_SMX_GET_RESOURCES");
		PostMethod post = new PostMethod(strURL);
		String soapBodyContent = "<REQUESTED_RESOURCES><ITEM id='DATASOURCES'/></REQUESTED_RESOURCES>";
		RequestEntity entity = new StringRequestEntity(getSoapRequestForXmlString(soapBodyContent));
		post.setRequestEntity(entity);
		post.setRequestHeader("SOAPAction", "");
		HttpClient httpclient = new HttpClient();

		try {
			// An error status is a failure, whatever the body of the response holds.
			int result = httpclient.executeMethod(post);
			System.out.println("Response status code: " + result);
			if (result != HttpStatus.SC_OK) {
				throw new HttpException("Response status code: " + result);
			}
			System.out.println("Response body: ");
			// The body is read as a string and parsed from memory; a reply without the expected
			// path gives an empty list, not an error.
			String soapResponse = post.getResponseBodyAsString();
			// SOAP messages carry no DTD; refuse one to keep out external entities
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document dom = reader.read(new StringReader(soapResponse));
			// DATASOURCES and DATASOURCE are unprefixed, so they must carry no namespace in the
			// reply; only soapenv: is resolved through smxJndiNamespaces.
			XPath xPathExpression = new DefaultXPath("/soapenv:Envelope/soapenv:Body/DATASOURCES/DATASOURCE");
			xPathExpression.setNamespaceURIs(smxJndiNamespaces);
			@SuppressWarnings("unchecked")
			List<Node> dsNodes = xPathExpression.selectNodes(dom);
			IImResource res = null;
			for (Node dsNode : dsNodes) {
				// A missing attribute yields an empty string from valueOf, so the property is set
				// to empty rather than skipped.
				res = new DataSourceImResource(dsNode.valueOf("@name"));
				res.setProperty(DataSourceImResource.DATASOURCE_URL, dsNode.valueOf("@url"));
				res.setProperty(DataSourceImResource.DATASOURCE_DRIVER, dsNode.valueOf("@driver"));
				res.setProperty(DataSourceImResource.DATASOURCE_USER, dsNode.valueOf("@user"));
				res.setProperty(DataSourceImResource.DATASOURCE_PASSWORD, dsNode.valueOf("@password"));
				listDsBean.add(res);
			}
			return listDsBean;
			
		} catch (Exception e) {
			MessageDialog.openWarning(null, "ObrinixOnLineResourceImporter", " Cannot Get Datasources from ServiceMix ");
			ObrinixLogger.error("org.obrinix.ui",e.getMessage(), e);
		} finally {
			// Release the connection.
			post.releaseConnection();
		}

		return listDsBean;

	}

	/**
	 * Wraps xmlString unchanged in a SOAP 1.1 Envelope and Body, with the soapenv, xsd and xsi
	 * namespaces declared. The content is not escaped, so it must be well-formed XML. Example:
	 * <A/> becomes the XML declaration followed by <soapenv:Envelope
	 * ...><soapenv:Body><A/></soapenv:Body></soapenv:Envelope>.
	 */
	public static String getSoapRequestForXmlString(String xmlString) {
		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		sb.append("<soapenv:Body>");
		sb.append(xmlString);
		sb.append("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");

		return sb.toString();

	}

}
