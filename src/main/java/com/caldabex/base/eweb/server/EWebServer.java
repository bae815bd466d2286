/*
 * Wraps an embedded Jetty server that serves one web application directory under one context path
 * on one port. The constructor builds a non-blocking connector on the port and attaches a
 * WebAppContext to the server, and startup and shutdown then start and stop it. The setters only
 * update stored fields, so changing them after construction does not reconfigure the server.
 */
package com.caldabex.base.eweb.server;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * 嵌入式web容器服务器
 * @category 基础类库
 * @name 嵌入式web服务器
 */
public class EWebServer {
	public EWebServer(String webApp, String context, int port) {
		setWebApp(webApp);
		setContextPath(context);
		setPort(port);

		// The port is set on the connector because the connector, not the server, binds the
		// socket.
		Connector connector = new SelectChannelConnector();
		connector.setPort(port);

		server = new Server();
		server.setConnectors(new Connector[] { connector });

		// registers the web application with the server
		new WebAppContext(server, webApp, context);
	}

	public EWebServer(String webApp, String context) {
		// Uses the default port 18080.
		this(webApp, context, 18080);
	}

	public EWebServer() {
		this("C:\\irandoo\\webapps\\WebRoot", "/", 18080);
	}

	public void startup() throws Exception {
		server.start();
	}

	public void shutdown() throws Exception {
		server.stop();
	}

	public void setWebApp(String webApp) {
		this.webApp = webApp;
	}

	public String getWebApp() {
		return this.webApp;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getContextPath() {
		return this.contextPath;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	private String webApp;
	private String contextPath;
	private int port;
	private Server server;

	public static void main(String[] args) throws Exception {
		EWebServer eserver = new EWebServer("C:\\Users\\Administrator\\Desktop\\tmp\\webapps\\test", "/test", 18080);
		eserver.startup();
	}
}
