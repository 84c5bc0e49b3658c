/*
 * Stand-in for Zest (GEF) org.eclipse.zest.core.viewers.EntityConnectionData, which Maven Central
 * does not serve: the connection between two entities of an entity content provider.
 */
package org.eclipse.zest.core.viewers;

/**
 * No equals or hashCode here, unlike Zest, which compares source and dest.
 */
public final class EntityConnectionData {

	public final Object source;
	public final Object dest;

	public EntityConnectionData(Object source, Object dest) {
		this.source = source;
		this.dest = dest;
	}
}
