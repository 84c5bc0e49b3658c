/*
 * Holds the repository list for Simple XML, which maps it as an inline element list.
 * getRepositories creates an empty list when none is set.
 */
package com.md.mdcms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Wrap the Repository List in a handy way.
 */
public class Repositories implements Serializable {

	private static final long serialVersionUID = -8219257979352958788L;

	@ElementList(inline=true)
	private List<Repository> repositories;

	public List<Repository> getRepositories() {
		if (repositories == null) {
			repositories = new ArrayList<Repository>();
		}
		return repositories;
	}

	public void setRepositories(List<Repository> repositories) {
		this.repositories = repositories;
	}
	
	/**
	 * Reads the field directly, so the list must already exist, for example after getRepositories;
	 * the same holds for deserialize.
	 */
	public void prepareToSerialize() {
		for (Repository rep : repositories) {
			rep.prepareToSerialize();
		}
	}
	
	public void deserialize() {
		for (Repository rep : repositories) {
			rep.deserialize();
		}
	}
}
