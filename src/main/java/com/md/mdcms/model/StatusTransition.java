/*
 * Lists status transitions and turns them into graph nodes for a view. getNodes rebuilds the nodes
 * field with one node per list row and links rows at fixed positions. The private helpers decide
 * from MDSTAT and MDFSTS whether a status gets a node. They search the nodes field that the last
 * getNodes or getNodes2 call left behind. getNodes2 builds the same link pattern over six fixed
 * nodes instead of list data.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.views.model.MdGraphConnection;
import com.md.mdcms.views.model.MdGraphNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusTransition extends CustomFieldWithProjectTask {

	public static Logger LOG = LogManager.getLogger(StatusTransition.class);

	private static final long serialVersionUID = 4377306375032742557L;

	public static final String LIST_FUNCTION = "C.STRN.LST";
	public static final String UPDATE_FUNCTION = "C.STRN.UPD";

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	/**
	 * This holds the links from the last getNodes or getNodes2 call and is replaced on each call.
	 */
	private List<MdGraphConnection> connections;

	/**
	 * This stays null until getNodes or getNodes2 runs, and getGraphNodeFor skips its search while
	 * it is null.
	 */
	private List<MdGraphNode> nodes;

	public StatusTransition() {
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Status: ");
		sb.append(getFieldValue("MDSTAT"));
		sb.append("\n");
		sb.append("From: ");
		sb.append(getFieldValue("MDFSTS"));
		sb.append("\n");
		sb.append("To:   ");
		sb.append(getFieldValue("MDTGTS"));
		return sb.toString();
	}

	/**
	 * Finds the node whose id equals the model's MDSTAT value by a linear scan. Only when create
	 * is true does a miss go on to createGraphNode, which may still return null.
	 */
	private MdGraphNode getGraphNodeFor(IModel modelObject, boolean create) {
		String statusValue = modelObject.getFieldValue("MDSTAT");
		MdLog.logDebug(LOG, "getGraphNodeFor: " + statusValue);
		if (nodes != null) {
			for (MdGraphNode graphNode : nodes) {
				String nodeStatusValue = graphNode.getId();
				if (nodeStatusValue.equals(statusValue)) {
					return graphNode;
				}
			}
		}
		if (create) {
			return createGraphNode(modelObject);
		}
		return null;
	}

	private MdGraphNode createGraphNode(IModel modelObject) {
		Integer sessionId = modelObject.getSessionId();
		MdStore.getDdl(sessionId, "MDSTAT", true);
		String statusValue = modelObject.getFieldValue("MDSTAT");
		MdLog.logDebug(LOG, "createGraphNode - before creation: " + statusValue);
		String transitionsFromStatusValue = modelObject.getFieldValue("MDFSTS");
		String transitionsToStatusValue = modelObject.getFieldValue("MDTGTS");
		// Status "1" always gets a node. Any other status needs a non-blank MDFSTS that is "*ALL"
		// or that names at least one status already holding a node.
		if (!statusValue.equals("1")) {
			// a status other than "1" needs a predecessor node
			if (transitionsFromStatusValue.trim().equals("") || transitionsFromStatusValueNoNode(transitionsFromStatusValue)) {
				MdLog.logDebug(LOG, "createGraphNode - no fromStatus values - do not create: " + statusValue);
				return null;
			}
		}		
		MdLog.logDebug(LOG, "createGraphNode - ok - create: " + statusValue);
		MdGraphNode graphNode = new MdGraphNode(modelObject);
		if (statusValue.equals("1")) {
		}
		if (transitionsToStatusValue.trim().equals("")) {
		}
		return graphNode;
	}

	private boolean transitionsFromStatusValueNoNode(
			String transitionsFromStatusValues) {
		// An empty list of from-statuses counts as having no predecessor node.
		if (transitionsFromStatusValues.equals("")) {
			return true;
		}
		String[] transitionsFromStatusValueSplit = {transitionsFromStatusValues};
		if (transitionsFromStatusValues.contains(",")) {
			transitionsFromStatusValueSplit = transitionsFromStatusValues.split(",");
		}
		// "*ALL" is checked on the whole string, so "*ALL" inside a comma list is treated as a
		// plain status value.
		if (transitionsFromStatusValues.equals("*ALL")) {
			return false;
		}
		// Entries are compared as they stand after the split, without trimming. For example, "2,3"
		// with a node for status 3 already present returns false at the second entry, so the
		// caller creates the node.
		for (String transitionFromStatusValue : transitionsFromStatusValueSplit) {
			IModel objectModel = getObjectModelForStatus(transitionFromStatusValue);
			// The lookup passes create as false, so checking predecessors never builds new nodes.
			MdGraphNode predecessorsNode = getGraphNodeFor(objectModel, false);
			if (predecessorsNode != null) {
				return false;
			}			
		}
		return true;
	}

	/**
	 * Returns the first row whose MDSTAT equals the given value, or null if no row matches.
	 */
	private IModel getObjectModelForStatus(String toStatusValue) {
		List<IModel> modelObjects = getList();
		for (IModel modelObject : modelObjects) {
			String statusValue = modelObject.getFieldValue("MDSTAT");
			if (statusValue.equals(toStatusValue)) {
				return modelObject;
			}
		}
		return null;
	}

	public List<MdGraphNode> getNodes() {
	    this.nodes = new ArrayList<>();
	    // at first load the MDSTAT DDL
	    MdStore.getDdl(getSessionId(), "MDSTAT", true);
	    // first create the nodes
	    List<IModel> modelObjects = getList();
	    MdGraphNode node = null;
        // Nodes follow list order, because the connections below refer to rows by position.
        for (IModel modelObject : modelObjects) {
            node = new MdGraphNode(modelObject);
            this.nodes.add(node);
        }
        // now create fixed connections between the nodes
        this.connections = new ArrayList<>();
        // The connections use positions 0 to 4, so with fewer than five rows
        // no connections are added.
        if (this.nodes.size() < 5) { return this.nodes; }
        // Fixed links by position: 0 to 1, 0 to 4, 2 to 1, and 1 to 3. Row 4 and any row after it
        // have no outgoing links.
        MdGraphConnection connect = new MdGraphConnection("1", "1", this.nodes.get(0), this.nodes.get(1));
        this.connections.add(connect);
        connect = new MdGraphConnection("2", "2", this.nodes.get(0), this.nodes.get(4));
        this.connections.add(connect);
        connect = new MdGraphConnection("3", "3", this.nodes.get(2), this.nodes.get(1));
        this.connections.add(connect);
        connect = new MdGraphConnection("4", "3", this.nodes.get(1), this.nodes.get(3));
        this.connections.add(connect);
        // Each link is also added to its source node's connectedTo list.
        for (MdGraphConnection connection : connections) {
        	// register each destination at its source
        	connection.getSource().getConnectedTo().add(connection.getDestination());
        }
	    return this.nodes;
	}

	public List<MdGraphNode> getNodes2() {
	    // This builds the same link pattern as getNodes over six nodes made from fixed string
	    // pairs. The sixth node gets no link.
	    this.nodes = new ArrayList<>();
	    // first create the nodes
        MdGraphNode node = new MdGraphNode("1", "Hamburg");
        this.nodes.add(node);
        node = new MdGraphNode("2", "Frankfurt");
        this.nodes.add(node);
        node = new MdGraphNode("3", "Berlin");
        this.nodes.add(node);
        node = new MdGraphNode("4", "Munich");
        this.nodes.add(node);
        node = new MdGraphNode("5", "Eppelheim");
        this.nodes.add(node);
        node = new MdGraphNode("6", "Ahrensboek");
        this.nodes.add(node);

        // now create fixed connections between the nodes
        this.connections = new ArrayList<>();
        MdGraphConnection connect = new MdGraphConnection("1", "1", this.nodes.get(0), this.nodes.get(1));
        this.connections.add(connect);
        connect = new MdGraphConnection("2", "2", this.nodes.get(0), this.nodes.get(4));
        this.connections.add(connect);
        connect = new MdGraphConnection("3", "3", this.nodes.get(2), this.nodes.get(1));
        this.connections.add(connect);
        connect = new MdGraphConnection("4", "3", this.nodes.get(1), this.nodes.get(3));
        this.connections.add(connect);
        for (MdGraphConnection connection : connections) {
        	// register each destination at its source
        	connection.getSource().getConnectedTo().add(connection.getDestination());
        }
	    return this.nodes;
	}

}
