package com.md.mdcms.model;

import java.io.Serializable;

/**
 * The connection settings of a user in the oldest repository file format (see
 * RepositoryLocations). Ports are kept as text; "" means none.
 */
public class RepositoryLocation implements Serializable {

	/**
	 * Keep this number, the field names and the field types unchanged: default serialization
	 * matches them when the oldest files are read.
	 */
	private static final long serialVersionUID = 2650718263425390218L;

	private String host;
	private String port;
	private String environment;
	private String nickname;
	private String proxyServer;
	private String proxyServerPort;
	private boolean defaultRepository;
	private String aspGroup;

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public String getProxyServerPort() {
		return proxyServerPort;
	}

	public boolean isDefaultRepository() {
		return defaultRepository;
	}

	public String getAspGroup() {
		return aspGroup;
	}
}
