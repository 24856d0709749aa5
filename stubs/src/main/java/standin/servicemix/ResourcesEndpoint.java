/*
 * Stand-in for the resources endpoint of a running ServiceMix: a small HTTP server on 127.0.0.1
 * that answers a SOAP request for the DATASOURCES item with the datasources defined in a jndi.xml
 * file (the entries of its util:map "jndiEntries"), read again on each request.
 *
 *   ResourcesEndpoint PORT JNDI_XML
 */
package standin.servicemix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ResourcesEndpoint {

	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String JDBC_KEY = "java:comp/env/jdbc/";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Serving the datasources of " + args[1] + " at http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, final String jndiFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				byte[] body;
				try {
					body = answer(new SAXReader().read(exchange.getRequestBody()), jndiFile).getBytes("UTF-8");
				} catch (Exception e) {
					status = 500;
					body = String.valueOf(e).getBytes("UTF-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	static String answer(Document request, String jndiFile) throws Exception {
		Document response = DocumentHelper.createDocument();
		Element body = response.addElement("soapenv:Envelope", SOAP_ENVELOPE).addElement("soapenv:Body", SOAP_ENVELOPE);
		if (request.selectSingleNode("//ITEM[@id='DATASOURCES']") == null) {
			return response.asXML();
		}
		Element datasources = body.addElement("DATASOURCES");
		XPath entries = DocumentHelper.createXPath("/beans/util:map[@id='jndiEntries']/entry");
		entries.setNamespaceURIs(Collections.singletonMap("util", "http://www.springframework.org/schema/util"));
		for (Object o : entries.selectNodes(new SAXReader().read(new File(jndiFile)))) {
			Node entry = (Node) o;
			String key = entry.valueOf("@key");
			if (key.startsWith(JDBC_KEY)) {
				datasources.addElement("DATASOURCE")
						.addAttribute("name", key.substring(JDBC_KEY.length()))
						.addAttribute("url", property(entry, "url"))
						.addAttribute("driver", property(entry, "driverClassName"))
						.addAttribute("user", property(entry, "username"))
						.addAttribute("password", property(entry, "password"));
			}
		}
		return response.asXML();
	}

	private static String property(Node entry, String name) {
		return entry.valueOf("bean/property[@name='" + name + "']/@value");
	}
}
