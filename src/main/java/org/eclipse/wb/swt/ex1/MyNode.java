package org.eclipse.wb.swt.ex1;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the example graph: an id, a name and the nodes it points to.
 */
public class MyNode {

	private final String id;
	private final String name;
	private final List<MyNode> connectedTo = new ArrayList<MyNode>();

	public MyNode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The list itself, not a copy: adding to it adds an edge.
	 */
	public List<MyNode> getConnectedTo() {
		return connectedTo;
	}
}
