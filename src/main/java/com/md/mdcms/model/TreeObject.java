/*
 * A node of a lazily loaded model tree, keeping a parent link, an ordered child list and an
 * expanded flag. Children not yet loaded are stood for by a PendingObject as first child;
 * handleExpand replaces the children with those loaded through ListDataController and, when
 * doExpandCall is false, does the same for each loaded child that reports itself expanded.
 * Equality uses the USROBJ, USRLIB and USRTYP field values when both sides have all three, and
 * otherwise falls back to Model. Child classes and list or detail function names are looked up as
 * function properties.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ListDataController;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;

public class TreeObject extends Model implements IAdaptable, ITreeObject {

	private static Logger LOG = LogManager.getLogger(TreeObject.class);

	private static final long serialVersionUID = -3036826261160316780L;

	private ITreeObject parent;

	private ArrayList<ITreeObject> children;

	private boolean expanded;

	/**
	 * Each node gets its own random uuid and starts with an empty child list.
	 */
	public TreeObject() {
		super();
		uuid = UUID.randomUUID();
		children = new ArrayList<>();
	}

	/**
	 * Decides by the three key fields only when obj is a TreeObject and all six values are
	 * non-null; any other case falls through to Model.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TreeObject) {
			ITreeObject to = (ITreeObject) obj;
			String usrobj1 = to.getFieldValue("USROBJ");
			String usrlib1 = to.getFieldValue("USRLIB");
			String usrtyp1 = to.getFieldValue("USRTYP");
			String usrobj2 = this.getFieldValue("USROBJ");
			String usrlib2 = this.getFieldValue("USRLIB");
			String usrtyp2 = this.getFieldValue("USRTYP");
			if (usrobj1 != null && usrobj2 != null && usrlib1 != null && usrlib2 != null && usrtyp1 != null
					&& usrtyp2 != null) {
				if (usrobj1.equals(usrobj2) && usrlib1.equals(usrlib2) && usrtyp1.equals(usrtyp2)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return super.equals(obj);
	}

	/**
	 * Sums the hash codes of the same three keys equals uses, so equal keys give equal values; if
	 * any key is missing it falls back to the inherited hashCode.
	 */
	@Override
	public int hashCodeObjLibTyp() {
		int hashCode = 0;
		String usrobj = this.getFieldValue("USROBJ");
		String usrlib = this.getFieldValue("USRLIB");
		String usrtyp = this.getFieldValue("USRTYP");
		if (usrobj != null && usrlib != null && usrtyp != null) {
			hashCode = usrobj.hashCode() + usrlib.hashCode() + usrtyp.hashCode();
		} else {
			hashCode = super.hashCode();
		}
		return hashCode;
	}

	/**
	 * BeanUtils copies each same-named readable property of the source onto this node; copy
	 * failures are only logged, and the pending child is still added.
	 */
	@Override
	public void setTreeObject(ITreeObject treeObject, boolean withPendingObject) {
		try {
			BeanUtils.copyProperties(this, treeObject);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InvocationTargetException e) {
			MdLog.logError(e);
		}
		if (withPendingObject) {
			add(new PendingObject());
		}
	}

	/**
	 * A null operation is ignored; with fillTreeObject false the operation is stored without the
	 * inherited processing.
	 */
	@Override
	public void setResponseOperation(Operation inOperation, boolean fillTreeObject) {
		if (inOperation != null) {
			if (fillTreeObject) {
				// within TreeObject
				super.setResponseOperation(inOperation);
			} else {
				// only keep the operation
				this.responseOperation = inOperation;
			}
		}
	}

	/**
	 * Creates an expand model from the screen, grid name and expand keys of the
	 * response operation.
	 */
	public static ExpandModel getExpandModel(Operation responseOperation) {
		ExpandModel expandModel = null;
		// A null operation yields null rather than an empty model.
		if (responseOperation != null) {
			String[] expandKeys = responseOperation.getExpandKeys();
			String screen = responseOperation.getScreen();
			String gridName = responseOperation.getGridName();
			expandModel = new ExpandModel(screen, gridName, expandKeys);
		}
		return expandModel;
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Sets the child's parent link back to this node; the list must already exist, which add and
	 * addIfNotExists make sure of.
	 */
	@Override
	public void addChild(ITreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	@Override
	public void add(ITreeObject child) {
		if (children == null) {
			children = new ArrayList<ITreeObject>();
		}
		addChild(child);
	}

	/**
	 * The duplicate check in exists casts both the new and the existing children to
	 * FileInformation, so this only works for children of that type.
	 */
	@Override
	public void addIfNotExists(ITreeObject child) {
		if (children == null) {
			children = new ArrayList<ITreeObject>();
		}
		if (!exists(child)) {
			addChild(child);
		}
	}

	/**
	 * Appends to the existing children instead of replacing them; every element must be an
	 * ITreeObject.
	 */
	@Override
	public void setChildren(Object[] incomingChildren) {
		for (int i = 0; i < incomingChildren.length; i++) {
			add((ITreeObject) incomingChildren[i]);
		}
	}

	public void removeChild(ITreeObject child) {
		children.remove(child);
	}

	@Override
	public void remove(ITreeObject treeObject) {
		removeChild((TreeObject) treeObject);
	}

	/**
	 * Returns a fresh array on each call, so changing the array does not change the child list.
	 */
	@Override
	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[children.size()]);
	}

	@Override
	public int getChildrenLength() {
		return children.size();
	}

	/**
	 * Swaps in a new list instead of clearing the old one.
	 */
	@Override
	public void clearChildren() {
		children = new ArrayList<ITreeObject>();
	}

	/**
	 * Leaves a single PendingObject, so hasChildren and hasPendingObject both report true
	 * afterwards.
	 */
	@Override
	public void clearChildrenLeavePending() {
		children = new ArrayList<ITreeObject>();
		children.add(new PendingObject());
	}

	@Override
	public boolean hasChildren() {
		if (children != null) {
			if (children.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean hasPendingObject() {
		// Only the first child is checked for the placeholder.
		if (hasChildren() && getChildren()[0] instanceof PendingObject) {
			return true;
		}
		return false;
	}


	@Override
	public void setParent(ITreeObject parent) {
		this.parent = parent;
	}

	@Override
	public ITreeObject getParent() {
		return parent;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public Class<?> getCHILD_CLASS() {
		return getFunctionClass("CHILD_CLASS");
	}

	@Override
	public Class getCHILD_HEADER_CLASS() {
		return getFunctionClass("CHILD_HEADER_CLASS");
	}

	@Override
	public String getCHILD_DETAIL_FUNCTION() {
		return getFunctionProperty("CHILD_DETAIL_FUNCTION");
	}

	@Override
	public String getCHILD_LIST_FUNCTION() {
		return getFunctionProperty("CHILD_LIST_FUNCTION");
	}

	private boolean exists(ITreeObject child) {
		ITreeObject[] tos = getChildren();
		FileInformation childFi = (FileInformation) child;
		for (ITreeObject to : tos) {
			FileInformation toFi = (FileInformation) to;
			if (childFi.equals(toFi)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing here; subclasses may override.
	 * 
	 * @param triggerObject
	 */
	@Override
	public void addTriggerObjectFields(IModel triggerObject) {

	}

	/**
	 * After reloading this node, a non-expanding call walks the new children and reloads each one
	 * flagged expanded, recursively.
	 */
	@Override
	public void handleExpand(boolean doExpandCall) {
		getDataAndShow2(doExpandCall);
		if (!doExpandCall) {
			ITreeObject[] tos = getChildren();
			if (tos != null) {
				for (int i = 0; i < tos.length; i++) {
					if (tos[i].isExpanded()) {
						((TreeObject) tos[i]).handleExpand(doExpandCall);
					}
				}
				return;
			}
		}
	}

	/**
	 * Loads the child list, replaces this node's children with the loaded children, and resets each
	 * loaded child. Children with SUBOBJ set get a pending placeholder so they can be expanded
	 * later. Exceptions are logged and not rethrown.
	 */
	private void getDataAndShow2(boolean doExpandCall) {
		ITreeObject[] treeObjects;
		IModel listModel;
		boolean firstObject = false;
		boolean secondObject = false;
		try {
			Class<?> childHeaderClass = this.getCHILD_HEADER_CLASS();

			// The third argument is true only when no child header class is configured.
			listModel = ListDataController.getListObject(this, getCHILD_CLASS(), childHeaderClass == null);

			treeObjects = ((ITreeObject) listModel).getChildren();
			// Clearing happens after the list is fetched, so if the fetch throws, the old children
			// remain.
			clearChildren();
			if (treeObjects != null) {
				if (treeObjects.length > 0) {
					if (childHeaderClass != null) {
						listModel.getHeaders();
						if (!firstObject) {
							firstObject = true;
						}
					} else {
						if (!secondObject && firstObject) {
							secondObject = true;
						}
					}

					// reset each child; those with sub objects get a pending placeholder
					for (int i = 0; i < treeObjects.length; i++) {
						// Each loaded child loses its own children; one with SUBOBJ set gets a
						// placeholder so it can be expanded later.
						ITreeObject to = treeObjects[i];
						to.clearChildren();
						if (((IModel) to).isFieldValue("SUBOBJ")) {
							to.add(new PendingObject());
						}
						add(to);
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	@Override
	public boolean specialIFSHandling(List<Row> rows, String folderName) {
		return false;
	}

	@Override
	public void setChildren(ArrayList<ITreeObject> initialChildren) {
		// Keeps the caller's list by reference, so later changes made through it show up here.
		this.children = initialChildren;
	}

	@Override
	public void addAsChild(IFSFileObject child) {
		addChild(child);
	}

	/**
	 * Returns true when the node defines no CHILD field; otherwise the result is CHILD's field
	 * value.
	 */
	@Override
	public boolean hasChildAndIsExpanded() {
		Field field = getFieldsField("CHILD");
		if (field == null) {
			return true;
		} else {
			return isFieldValue("CHILD");
		}
	}

	/**
	 * Returns the first child, skipping to the second when the first's class name ends with
	 * "Header" and a second exists; with no children it returns this node.
	 */
	@Override
	public Object getChildObject() {
		Object objectToReturn = this;
		if (hasChildren()) {
			objectToReturn = getChildren()[0];
			if (objectToReturn.getClass().getName().endsWith("Header") && getChildren().length > 1) {
				objectToReturn = getChildren()[1];
			}
		}
		return objectToReturn;
	}

	/**
	 * Removes and returns the only child when its class name ends with "Header"; in every other
	 * case, and on any logged exception, it returns null.
	 */
	@Override
	public Object removeHeaderIfLastChild() {
		try {
			if (hasChildren()) {
				if (getChildren().length < 2) {
					Object lastChild = getChildren()[0];
					if (lastChild.getClass().getSimpleName().endsWith("Header")) {
						remove((ITreeObject) lastChild);
						return lastChild;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return null;
		}
	}

}
