package org.eclipse.wb.swt.ex1;

/**
 * A directed, labelled connection between two nodes of the example graph.
 */
public class MyConnection {

	private final String id;
	private final String label;
	private final MyNode source;
	private final MyNode destination;

	/**
	 * The endpoints are kept as given. The connection runs from source to destination.
	 */
	public MyConnection(String id, String label, MyNode source, MyNode destination) {
		this.id = id;
		this.label = label;
		this.source = source;
		this.destination = destination;
	}

	public MyNode getSource() {
		return source;
	}

	public MyNode getDestination() {
		return destination;
	}
}
