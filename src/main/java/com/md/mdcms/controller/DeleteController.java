package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DeleteController implements MdConstants {
/**
 * Runs the DELETE pre-check in the middleware.<br>
 * ITreeObject.getDETAIL_FUNCTION and ITreeObject.getKeys are used.
 * @param treeObject
 */
	public static void preDelete(ITreeObject treeObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "DELETE");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(treeObject.getKeys());
		operation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void preDelete_TO_");
		treeObject.setResponseOperation(inOperation, true);
		treeObject.showMessages();
	}
	
/**
 * Runs POST DELETE<br>
 * transfers the fields from the client back to the middleware
 * @param treeObject
 */
	public static void postDeleteNew(IModel treeObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		container.addField("ACTION", "DELETE");
		container.add(FIELD_LANGID);
		container.add(FIELD_REQUESTCODE_DELETE);
		// THREAD links this post call to the conversation started by preDelete, so preDelete must
		// run first.
		container.addField("THREAD", treeObject.getThread());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(treeObject.getKeys());
		operation.add(container);
		container = new Container("SCREEN");
		// The SCREEN container sends the current client field values so the middleware can check
		// what the user confirmed.
		container.setFields(treeObject.getFieldList());
		operation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void postDelete_TO_");
		if (treeObject instanceof ITreeObject) {
			((ITreeObject) treeObject).setResponseOperation(inOperation, true);
		} else {
			treeObject.setResponseOperation(inOperation);
		}
		treeObject.showMessages();
	}
		
/**
 * Copies the keys from the model-object into a new DELETE operation<br>
 * and sends it to the middleware.<br>
 * The returned operation is set on the model and its messages are shown.
 * @param model
 */
	public static void preDelete(IModel model) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "DELETE");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void preDelete_MO_");
		model.setResponseOperation(inOperation);
		model.showMessages();
	}
/**
 * Same as preDelete(IModel), but the keylist is merged from the keys of the model<br>
 * and the keys of the model in relation to viewObject.<br>
 * This method is used to delete objects in the context of another model.
 * @param model
 * @param viewObject     
 */
	public static void preDeleteSpecial(IModel model, IModel viewObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "DELETE");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		List<Key> keylist = model.getKeys();
		// Keys the model derives in relation to viewObject's detail function; merged with the
		// model's own keys so the middleware gets both contexts.
		List<Key> keylist2 = model.getKeys(viewObject, viewObject.getDETAIL_FUNCTION());
		List<Key> totalKeyList = MdUtil.mergeKeylists(keylist, keylist2);
		
		container.add(totalKeyList);
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void preDelete_MO_");
		model.setResponseOperation(inOperation);
		model.showMessages();
	}
	
/**
 * Runs PRE DELETE in middleware with the MDREQN key of the tree-object<br>
 * @param treeObject
 */
	public static void preDeleteObject(ITreeObject treeObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "DELETE");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		// Only the MDREQN field value is sent as key, not the full key list of the tree object.
		String key = "MDREQN";
		container.addKey(key, treeObject.getFieldValue(key));
		operation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void preDeleteObject_TO_");
		treeObject.setResponseOperation(inOperation, true);
		treeObject.showMessages();
	}
	/**
	 * Method to delete multiple IModel objects. Starting at startIndex of selectedObjectsInView,
	 * at most keymax keys are composed into one KEYGRD grid of the KEYLIST.
	 * @param selectedObjectsInView
	 * @param startIndex
	 * @param keymax
	 * @return IModel
	 * @throws UserException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static IModel preDeleteObjects (List<IModel> selectedObjectsInView, int startIndex, int keymax) throws UserException, IllegalAccessException, InstantiationException {
		// Only the first selected object supplies the delete function, key name and grid name; all
		// objects in the batch are assumed to share them, and an empty list throws here.
		IModel obj = selectedObjectsInView.get(0);
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", obj.getDELETE_FUNCTION());
		operation.add(cont);
		cont = new Container("KEYLIST");
		operation.add(cont);
		String keynam = MdStore.getKEYNAMFor(obj.getDELETE_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(obj.getDELETE_FUNCTION());
		int i = startIndex;
		// Row numbers start at 1 in every call, not at startIndex, so each batch is numbered on
		// its own.
		int keycount = 1; //number of keys in a grid
		Rows rows = new Rows();
		// Clears any grids on the fresh KEYLIST container so exactly one KEYGRD grid is sent.
		cont.setGrids(null);
		// Sends at most keymax rows starting at startIndex, so the caller pages through a large
		// selection by calling again with startIndex advanced by keymax. Example: 25 objects,
		// keymax 10, startIndex 20 gives rows 1 to 5.
		while (i<selectedObjectsInView.size() && keycount<=keymax) {
			IModel selectedModel = selectedObjectsInView.get(i);
			rows.add(new Row(keycount, new Item(selectedModel.getFieldsField(keynam))));
			i++;
			keycount++;
		}
		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		cont.add(grid);
		Operation inOperation = ConnectionController.runMiddleware(obj, Operation.class, operation, "void preDeleteObjects_TO_");
		// The response is wrapped in a plain MdObject rather than the selected class; the session
		// id is copied so follow-up calls reuse the same session.
		IModel modelObject = new MdObject();
		modelObject.setResponseOperation(inOperation);
		modelObject.setSessionId(obj.getSessionId());
		return modelObject;
	}
	
	/**
	 * Method to delete multiple IModel objects. Starting at startIndex of selectedObjectsInView,
	 * at most keymax keys are composed into one KEYGRD grid of the KEYLIST,
	 * together with the keys of the first object for its delete function.
	 * @param selectedObjectsInView
	 * @param startIndex
	 * @param keymax
	 * @return IModel
	 * @throws UserException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static IModel preDeleteAttributePipelineParameter (List<IModel> selectedObjectsInView, int startIndex, int keymax) throws UserException, IllegalAccessException, InstantiationException {
		IModel obj = selectedObjectsInView.get(0);
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", obj.getDELETE_FUNCTION());
		operation.add(cont);
		cont = new Container("KEYLIST");
		operation.add(cont);
		// Unlike preDeleteObjects, the KEYLIST also carries the first object's own keys for the
		// delete function, in addition to the KEYGRD grid.
		cont.add(obj.getKeys(obj.getDELETE_FUNCTION()));
		String keynam = MdStore.getKEYNAMFor(obj.getDELETE_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(obj.getDELETE_FUNCTION());
		int i = startIndex;
		int keycount = 1; //number of keys in a grid
		Rows rows = new Rows();
		cont.setGrids(null);
		while (i<selectedObjectsInView.size() && keycount<=keymax) {
			IModel selectedModel = selectedObjectsInView.get(i);
			rows.add(new Row(keycount, new Item(selectedModel.getFieldsField(keynam))));
			i++;
			keycount++;
		}
		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		cont.add(grid);
		Operation inOperation = ConnectionController.runMiddleware(obj, Operation.class, operation, "void preDeleteObjects_TO_");
		// Creates the response object as the same class as the first selection, so the class needs
		// a public no-argument constructor or this throws.
		IModel modelObject = (IModel) obj.getClass().newInstance();
		modelObject.setResponseOperation(inOperation);
		modelObject.setSessionId(obj.getSessionId());
		return modelObject;
	}
	
	/**
	 * Confirms the deletion of the objects in the list of objectToDelete.
	 * The fields of each object are sent as a row of the KEYGRD grid in the SCREEN container.
	 * @param objectToDelete
	 * @param startIndex
	 * @return
	 * @throws UserException
	 */
	public static IModel postDeleteObjects (IModel objectToDelete, int startIndex) throws UserException {
		// objectToDelete is the model returned by a pre-delete call; its list holds the objects to
		// confirm, and the first one supplies the delete function and grid name.
		List<IModel> objectsToDelete = objectToDelete.getList();
		IModel obj = objectsToDelete.get(0);
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", obj.getDELETE_FUNCTION());
		// THREAD ties this confirmation to the conversation opened by the pre-delete call.
		cont.addField("THREAD", objectToDelete.getThread());
		cont.addField("REQUESTCODE", "CONFIRM");
		operation.add(cont);
		String keygrd = MdStore.getKEYGRDFor(obj.getDELETE_FUNCTION());
		cont = new Container("SCREEN");
		Grid grid = new Grid(keygrd);
		int counter = 1;
		Rows rows = new Rows();
		// Every object in the list is sent, regardless of startIndex; rows are numbered from 1 in
		// list order.
		for (IModel iModel : objectsToDelete) {
			Collection<Field> fields = iModel.getFieldCollection();
			rows.add(MdUtil.getFieldsAsRow1(fields, counter));
			counter++;
		}
		grid.setRows(rows);
		cont.add(grid);
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(objectToDelete, Operation.class, operation, "void postDeleteObject_TO_");
		IModel modelObject = new MdObject();
		modelObject.setResponseOperation(inOperation);
		return modelObject;
	}
	
	/**
	 * Confirms the deletion like postDeleteObjects, but uses its own middleware label and returns
	 * an object of the first object's class, which needs a no-argument constructor.
	 */
	public static IModel postDeleteAttributePipelineParameter (IModel objectToDelete, int startIndex) throws UserException, IllegalAccessException, InstantiationException {
		List<IModel> objectsToDelete = objectToDelete.getList();
		IModel obj = objectsToDelete.get(0);
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", obj.getDELETE_FUNCTION());
		cont.addField("THREAD", objectToDelete.getThread());
		cont.addField("REQUESTCODE", "CONFIRM");
		operation.add(cont);
		String keygrd = MdStore.getKEYGRDFor(obj.getDELETE_FUNCTION());
		cont = new Container("SCREEN");
		Grid grid = new Grid(keygrd);
		int counter = 1;
		Rows rows = new Rows();
		for (IModel iModel : objectsToDelete) {
			Collection<Field> fields = iModel.getFieldCollection();
			rows.add(MdUtil.getFieldsAsRow1(fields, counter));
			counter++;
		}
		grid.setRows(rows);
		cont.add(grid);
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(objectToDelete, Operation.class, operation, "void postDeleteAttributePipelineParameter_TO_");
		IModel modelObject = (IModel) obj.getClass().newInstance();
		modelObject.setResponseOperation(inOperation);
		return modelObject;
	}
	
/**
 * Creates the KEYLIST from the project and sends it with the project-delete function to the middleware.<br> 
 * Messages are shown if the operation returns them.
 * @param project tree-node of a project
 */
	public static void deleteProject(Project project) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", "C.OPRJ.DEL");
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(project.getKeys("C.OPRJ.DEL"));
		operation.add(container);
		// An empty label is passed for this call, unlike the other deletes.
		Operation outOperation = ConnectionController.runMiddleware(project, Operation.class, operation, "");
		if (outOperation.getMessages() != null) {
			outOperation.showMessages();
		}

	}

	   /**
	    * Asks the user to confirm an action on the selection; only MdObject entries are counted,
	    * and the name gets an "s" when more than one is counted. Example: action "Delete", name
	    * "file", 3 objects asks "Are you sure you want to delete 3 files?".
	    */
	   public static boolean deleteObjectsMessage(Shell shell, String action, String objectName, List<Object> lastSelections) {
		   
	   	int i = 0;
	   	boolean result = false;
	   	for (Iterator iterator = lastSelections.iterator(); iterator.hasNext();) {
	   		Object object = iterator.next();
	   		if (object instanceof MdObject) i++;
	   	}
	   	if (i>1) objectName = objectName.concat("s");
	   	if (MessageDialog.openQuestion(shell, action + " " + objectName, "Are you sure you want to " + action.toLowerCase() + " " + i + " " + objectName + "?")) return true;
	   	return result;
	   }
}
