/*
 * A graph node holding an id, a display name and a list of connected nodes. It is built either
 * from given strings, or from a model object whose MDSTAT field value becomes the id and whose
 * looked-up drop-down text becomes the name.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.IModel;

import java.util.ArrayList;
import java.util.List;

public class MdGraphNode implements MdConstants {

	private final String id;
	private final String name;
	private final IModel  modelObject;

	private List<MdGraphNode> connections;

	public MdGraphNode(String id, String name) {
		this.id = id;
		this.name = name;
		this.modelObject = null;

		connections = new ArrayList<MdGraphNode>();
	}

	public MdGraphNode(IModel modelObject) {
		this.modelObject = modelObject;
		id = this.modelObject.getFieldValue("MDSTAT");

		// The name is the MDSTAT value translated through the session's MDSTAT drop-down data, so
		// modelObject must be non-null and carry a usable session id.
		SelectItemData sid = MdStore.getDdl(this.modelObject.getSessionId(), "MDSTAT", true);
		name = sid.getDdlValue(modelObject.getFieldValue("MDSTAT"));
		connections = new ArrayList<MdGraphNode>();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list rather than a copy, so callers add connections by changing it
	 * directly.
	 */
	public List<MdGraphNode> getConnectedTo() {
		return connections;
	}

	public IModel getModelObject() {
		return modelObject;
	}

	public IModel getData() {
		return modelObject;
	}

}	// public class MdGraphNode implements MdConstants {
