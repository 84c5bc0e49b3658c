/*
 * Stand-in for Zest (GEF) org.eclipse.zest.core.viewers.IGraphEntityContentProvider, which Maven
 * Central does not serve: a content provider whose elements are the nodes of a graph and which
 * names, for each node, the nodes it is connected to.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public interface IGraphEntityContentProvider extends IStructuredContentProvider {

	Object[] getConnectedTo(Object entity);
}
