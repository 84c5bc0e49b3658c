/*
 * Adaptable Eclipse item exposing its user and repository location.
 */
package com.md.mdcms.model;

import org.eclipse.core.runtime.IAdaptable;

public interface IRepositoryItem extends IAdaptable {
	public User getUser();
	public RepositoryLocation getRepositoryLocation();
}
