/*
 * Prints the tree's columns to standard output each time an event arrives, in their current
 * display order, with each column's header text and "fieldName" data.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdConstants;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeColumnsControlListener implements Listener, MdConstants {
	private TreeViewer viewer;
	public TreeColumnsControlListener(TreeViewer viewer) {
		this.viewer = viewer; 
	}
	public void handleEvent(Event event) {
		System.out.println("Control " + event.widget);
		TreeColumn[] column = viewer.getTree().getColumns();
		int[] columnOrder = viewer.getTree().getColumnOrder();
		// getColumnOrder lists creation indices in display order: for {2,0,1} the third-created
		// column prints first.
		for (int coli: columnOrder) { 
			System.out.println("==============================");
			System.out.println("coli: " + coli);
			System.out.println("Text: " + column[coli].getText());
			System.out.println("FieldName: " + column[coli].getData("fieldName"));
			System.out.println("==============================");
		}
	}

}
