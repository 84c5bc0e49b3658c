/*
 * Adds a parent/child tree to the model contract: each node links to a parent, holds children and
 * tracks whether it is expanded. Each node also names the class, header class and server functions
 * used to load its children. addTriggerObjectFields lets a node copy fields from another model, as
 * IH does under renamed ids.
 */
package com.md.mdcms.model;

import java.util.ArrayList;
import java.util.List;

public interface ITreeObject extends IModel {
	public void add(ITreeObject child);
	public void addIfNotExists(ITreeObject child);
	public void remove(ITreeObject child);
	public void setParent(ITreeObject parent);
	public ITreeObject getParent();
	public void setChildren(Object[] children);
	public TreeObject[] getChildren();
	public void clearChildren();
	public void clearChildrenLeavePending();
	
	/**
	 * Describe how children are loaded: IH returns IHObject as child class, IHObjectHeader as
	 * header class and C.HSTO.LST as child list function.
	 */
	public Class<?> getCHILD_CLASS();
	public Class<?> getCHILD_HEADER_CLASS();
	public String getCHILD_LIST_FUNCTION();
	public String getCHILD_DETAIL_FUNCTION();
	
	public void setSessionId(Integer sessionId);
	public Integer getSessionId();
	
	public void setThread(String thread);
	public String getThread();
	
	public boolean isAllowedTo(String function);
	public String toString();
	public void setTreeObject(ITreeObject parent, boolean isHeader);
	public void setResponseOperation(Operation response, boolean isHeader);
	public boolean isExpanded();
	public void setExpanded(boolean expanded);
	public void addTriggerObjectFields(IModel triggerObject);
	public void handleExpand(boolean isCalledBySystem);
	public void setNextOutOperation(Operation parentsNextOutOperation);
	public Operation getNextRequestOperation();
	public void setMoreObjectsOnServer(boolean b);
	public void setMoreObjectsInModel(boolean b);
	public boolean hasChildren();
	public boolean hasPendingObject();
	public void createAdditionalElements();
	public void addChild(ITreeObject child);
	public void setChildren(ArrayList<ITreeObject> children);
	public void addAsChild(IFSFileObject model);
	public int getChildrenLength();
	public boolean hasChildAndIsExpanded();
	public boolean specialIFSHandling(List<Row> rows, String prefsKey);
	public Object getChildObject();
	public Object removeHeaderIfLastChild();
	public int hashCodeObjLibTyp();

}
