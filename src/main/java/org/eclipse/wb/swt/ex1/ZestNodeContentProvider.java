/*
 * Gives Zest graph connections by linking each String entity to its neighbours in
 * ZestGraphDataExamples.s, forming a chain.
 */
package org.eclipse.wb.swt.ex1;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.zest.core.viewers.IGraphEntityContentProvider;

public class ZestNodeContentProvider extends ArrayContentProvider implements IGraphEntityContentProvider {

	// a node is connected to its neighbours in the example list
	@Override
	public Object[] getConnectedTo(Object entity) {
		if(entity instanceof String){
			int index = ZestGraphDataExamples.s.indexOf(entity);
			List <String>l = new ArrayList<String>();
			// An entity missing from the list has index -1. It skips this branch but still links
			// to the list's first element below.
			if(index > 0){
				l.add(ZestGraphDataExamples.s.get(index - 1));
			}
			if(index < ZestGraphDataExamples.s.size() - 1){
				l.add(ZestGraphDataExamples.s.get(index + 1));
			}
			return l.toArray();
		}
		// Entities that are not Strings get null rather than an empty array.
		return null;
	}

}
