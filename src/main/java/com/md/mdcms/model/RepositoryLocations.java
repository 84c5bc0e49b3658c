package com.md.mdcms.model;

import java.io.Serializable;
import java.util.List;

/**
 * The repository list of the oldest releases, read once from the serialized repository file and
 * turned into Repository objects (RepositoryController.usersAsRepositories).
 */
public class RepositoryLocations implements Serializable {

	private static final long serialVersionUID = 4113787212574021470L;

	/**
	 * This is null when the serialized object holds no user list, so callers must check before
	 * iterating.
	 */
	private List<User> users;

	public List<User> getUsers() {
		return users;
	}
}
