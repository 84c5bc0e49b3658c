/*
 * Builds a fixed graph of four named nodes and four connections, pairing them 1-2, 2-3, 3-4 and
 * 4-1, and exposes both lists through getters and setters. The constructor fills the nodes, then
 * the connections, then the connected-to lists. The setters replace a list without touching any
 * node's connected-to list.
 */
package org.eclipse.wb.swt.ex1;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeModelContentProvider {

public static Logger LOG = LogManager.getLogger(NodeModelContentProvider.class);
	
	private List<MyNode> nodes = new ArrayList<MyNode>();
	private List<MyConnection> connections;

	public NodeModelContentProvider() {

		MyNode node1 = new MyNode("1", "Zürich 0");
		nodes.add(node1);

		MyNode node2 = new MyNode("2", "Bern 1");
		nodes.add(node2);

		MyNode node3 = new MyNode("3", "Genf 2");
		nodes.add(node3);

		MyNode node4 = new MyNode("4", "Basel 3");
		nodes.add(node4);

		connections = new ArrayList<MyConnection>();

		MyConnection connection = new MyConnection("1", "1", node1, node2);
		connections.add(connection);

		connection = new MyConnection("2", "2", node2, node3);
		connections.add(connection);

		connection = new MyConnection("3", "3", node3, node4);
		connections.add(connection);

		connection = new MyConnection("4", "4", node4, node1);
		connections.add(connection);

		// Runs only after all four connections exist, adding each connection's destination to its
		// source's connected-to list.
		for (MyConnection myConnection : connections) {
			myConnection.getSource().getConnectedTo().add(myConnection.getDestination());
		}
	}

	public List<MyConnection> getConnections() {
		return connections;
	}
	public void setConnections(List<MyConnection> connections) {
		this.connections = connections;
	}
	
	public List<MyNode> getNodes() {
		return nodes;
	}
	public void setNodes(List<MyNode> nodes) {
		this.nodes = nodes;
	}
}
