/*
 * Immutable edge: all four fields are final, set once in the constructor and exposed only through
 * getters, so an edge's source and destination never change after creation.
 */
package com.md.mdcms.views.model;

/**
 * A directed, labelled edge between two nodes of a status transition graph.
 */
public class MdGraphConnection {

	private final String id;
	private final String label;
	private final MdGraphNode source;
	private final MdGraphNode destination;

	public MdGraphConnection(String id, String label, MdGraphNode source, MdGraphNode destination) {
		this.id = id;
		this.label = label;
		this.source = source;
		this.destination = destination;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public MdGraphNode getSource() {
		return source;
	}

	public MdGraphNode getDestination() {
		return destination;
	}
}
