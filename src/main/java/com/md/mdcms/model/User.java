package com.md.mdcms.model;

import java.io.Serializable;

/**
 * A user of a repository location in the oldest repository file format (see RepositoryLocations).
 */
public class User implements Serializable {

	/**
	 * A fixed serialization id: changing it stops files written with this class from being read
	 * back.
	 */
	private static final long serialVersionUID = -6964440405618937455L;

	private String userId;
	private String password;
	private RepositoryLocation repositoryLocation;

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public RepositoryLocation getRepositoryLocation() {
		return repositoryLocation;
	}
}
