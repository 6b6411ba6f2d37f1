// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.util.Properties;

import com.netty.web.server.exception.WebException;

/** Server settings from the properties file: port, webName, controllerPackages (comma-separated). */
public class WebConfig {
	private final int port;
	private final String webName;
	private final String[] controllerPackages;

	public WebConfig(Properties p) {
		String port = p.getProperty("port");
		if (port == null) {
			throw new WebException("server config has no port");
		}
		this.port = Integer.parseInt(port.trim());
		this.webName = p.getProperty("webName", "").trim();
		String packages = p.getProperty("controllerPackages", "").trim();
		this.controllerPackages = packages.isEmpty() ? new String[0] : packages.split("\\s*,\\s*");
	}

	public int getPort() {
		return port;
	}

	public String getWebName() {
		return webName;
	}

	public String[] getControllerPackages() {
		return controllerPackages;
	}
}
