/*
 * Plain mutable holder pairing a list of TreeObject nodes with a message and an operation; fields
 * start null and the list is stored and returned by reference.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TreeObject;

import java.util.List;

public class RepositoryBranch {

	private List<TreeObject> treeObjects;
	private MdMessage mdMessage;
	private Operation operation;
	
	public List<TreeObject> getTreeObjects() {
		return treeObjects;
	}
	public void setTreeObjects(List<TreeObject> treeObjects) {
		this.treeObjects = treeObjects;
	}
	public MdMessage getMdMessage() {
		return mdMessage;
	}
	public void setMdMessage(MdMessage mdMessage) {
		this.mdMessage = mdMessage;
	}
	public Operation getOperation() {
		return operation;
	}
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
}
