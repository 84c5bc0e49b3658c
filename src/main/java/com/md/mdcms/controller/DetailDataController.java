package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.AttributePipeline;
import com.md.mdcms.model.AttributePipelineParameter;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;

public class DetailDataController extends DataController {
	
	/**
	 * Get detail data for selectedObject
	 * @param selectedObject
	 * @return IModel
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */	
	public static IModel getDetailObject(IModel selectedObject)	throws InstantiationException, IllegalAccessException {
		return getDetailObject(selectedObject, "", true, true, false);
	}	
	
	public static IModel getDetailObject(boolean propagateRequestCodes, IModel selectedObject)	throws InstantiationException, IllegalAccessException {
		return getDetailObject(selectedObject, "", true, propagateRequestCodes, false);
	}	
	
	public static IModel getDetailObject(IModel selectedObject, boolean showMessages, boolean transferFields) {
		return getDetailObject(selectedObject, "", showMessages, true, transferFields);
	}	
	
	/**
	 * Get detail data for selectedObject
	 * @param selectedObject ModelObject to use to get detaildata from
	 * @param action to set to create a Global container with action value
	 * @return IModel
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static IModel getDetailObject(IModel selectedObject, String action) throws InstantiationException, IllegalAccessException {
		return getDetailObject(selectedObject, action, true, true, false);
	}
	
	public static IModel getDetailObject(IModel selectedObject, String action, boolean propagateRequestCodes) throws InstantiationException, IllegalAccessException {
		return getDetailObject(selectedObject, action, true, propagateRequestCodes, false);
	}
	
	/**
	 * Get method for selectedObject
	 * @param selectedObject ModelObject to use to get detaildata from
	 * @param action to set to create a Global container with action value
	 * @param showMessages show messages flag
	 * @param propagateRequestCodes flag to transfer requestcodes from selectedObject to target
	 * @return IModel
	 */
	public static IModel getDetailObject(IModel selectedObject, String action, boolean showMessages, boolean propagateRequestCodes, boolean transferFields) {
		return getDetailObject(selectedObject, null, action, showMessages, propagateRequestCodes, transferFields);
	}
	/**
	 * Get method for selectedObject
	 * @param selectedObject ModelObject to use to get detaildata from
	 * @param functionToUse: function to send the middle-ware, if this parameter is null, it is set to selectedObjects detail_function
	 * @param action to set to create a Global container with action value
	 * @param showMessages show messages flag
	 * @param propagateRequestCodes flag to transfer requestcodes from selectedObject to target
	 * @return IModel
	 */
	public static IModel getDetailObject(IModel selectedObject, String functionToUse, String action, boolean showMessages, boolean propagateRequestCodes, boolean transferFields) {
		// Default frame size, used if reading the preference fails before the assignment.
		int initialFramesize = 100;
		IModel modelObject = null;
		Operation responseOperation = null;

		try {
			initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", 100);
			Operation requestOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			String function = functionToUse;
			if (function == null) {
				function = selectedObject.getDETAIL_FUNCTION();
			}
			container.addField("FUNCTION", function);
			if (action != null && !"".equals(action)) {
				container.addField("ACTION", action);
			}
			requestOperation.add(container);

			container = new Container("KEYLIST");
			// A given functionToUse also selects the key set for that function; otherwise the
			// default keys belong to the detail function.
			if (functionToUse != null) {
				container.setKeys(selectedObject.getKeys(functionToUse));
			} else {
				container.setKeys(selectedObject.getKeys());
			}
			requestOperation.add(container);

			// The result object is the same class as selectedObject, so that class needs a public
			// no-argument constructor; on failure the error is only logged and null may be
			// returned.
			modelObject = (IModel) selectedObject.getClass().newInstance();
			modelObject.setSessionId(selectedObject.getSessionId());
			responseOperation = doMiddlewareCall(modelObject, requestOperation, false, new NullProgressMonitor());
			Vector<Item>itemsToRemove = new Vector<Item>();
			// Request codes of the selected object are carried over, but REFRESH is always dropped
			// so the new object does not trigger a refresh of its own.
			if (propagateRequestCodes) {
				modelObject.getRequestCodes().addAll(selectedObject.getRequestCodes());
				Set<Item> itemSet = modelObject.getRequestCodes();
				for (Item item : itemSet) {
					if (item.getId().equals("REFRESH")) {
						itemsToRemove.add(item);
					}
				}
			}
			// Removal happens after the loop because removing from the set while iterating it
			// would throw a ConcurrentModificationException.
			for (Item item : itemsToRemove) {
				modelObject.getRequestCodes().remove(item);
			}
			modelObject.setTriggerObject(selectedObject);
			modelObject.setOpenInNewTab(selectedObject.isOpenInNewTab());
			modelObject.setResponseOperation(responseOperation);
			// Assumes the response always has a SCREEN container; a missing one throws here.
			if (responseOperation.getContainer("SCREEN").hasGrid()) {
				modelObject.setHasGrid(true);
				SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(modelObject.getDesiredGridId(), responseOperation.getContainer("SCREEN"), function, null, modelObject);
				// Only the first initialFramesize rows are loaded into the list at first.
				setListInObject(modelObject, responseOperation.getContainer("SCREEN"), sortedGridObjects, null, initialFramesize, null, System.currentTimeMillis());
			} else if (modelObject instanceof AttributePipeline) {
				// An AttributePipeline without a grid in the response loads its parameter list
				// with a separate middleware call.
				IModel listObject = ListDataController.getInitialTableLoad(selectedObject, AttributePipelineParameter.class, null, functionToUse, null, null, null);
				modelObject.setList(listObject.getList());
				modelObject.setHeaders(listObject.getHeaders());
			}
			if (transferFields) {
				modelObject.putFieldsFrom(selectedObject);
			}
			if (showMessages) {
				responseOperation.showMessages();
			}
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return modelObject;
	}
	/**
	 * Same as above except that you can manually specify the target-object to be created.
	 * The middleware program is called with the triggering ModelObject.
	 * 
	 * @param selectedObject
	 *            ModelObject to use to get detaildata from
	 * @param targetObjectClass
	 *            Class to instance a new object from
	 * @return the new ModelObject
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static IModel getDetailObject(IModel selectedObject, Class targetObjectClass) throws InstantiationException, IllegalAccessException {
		IModel modelObject = (IModel) targetObjectClass.newInstance();

		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		String function = modelObject.getDETAIL_FUNCTION();
		container.addField("FUNCTION", function);
		outOperation.add(container);

		container = new Container("KEYLIST");
		// The target object builds its keys from selectedObject for its own detail function; the
		// call runs in selectedObject's connection context.
		container.setKeys(modelObject.getKeys(selectedObject, function));
		outOperation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(selectedObject, Operation.class, outOperation, "MO getDetailData_MO_");

		modelObject.getRequestCodes().addAll(selectedObject.getRequestCodes());
		modelObject.setSessionId(selectedObject.getSessionId());
		modelObject.setResponseOperation(inOperation);

		inOperation.showMessages();
		return modelObject;
	}

	/**
	 * testConnection to middleware
	 * @param action not used, the action is always TESTCONN
	 * @param selectedObject base object to obtain keys from
	 * @return IModel
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static IModel getDetailObject(String action, IModel selectedObject)
		throws InstantiationException, IllegalAccessException {
		IModel modelObject = (IModel) selectedObject.getClass().newInstance();

		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		// The action is always TESTCONN; the action parameter is ignored.
		container.setAction("TESTCONN");
		String function = modelObject.getDETAIL_FUNCTION();
		container.addField("FUNCTION", function);
		outOperation.add(container);

		container = new Container("KEYLIST");
		container.setKeys(selectedObject.getKeys());
		outOperation.add(container);

		Operation inOperation =
			ConnectionController.runMiddleware(selectedObject, Operation.class, outOperation, "MO getDetailData_MO_");
		modelObject.setResponseOperation(inOperation);

		inOperation.showMessages();
		return modelObject;
	}

	/**
	 * Processes the modelObject in the middleware
	 * @param modelObject ModelObject with needed keys in place
	 * @param action action value for the Global container, or null to leave it out
	 * @param function function value for the Global container, or null to leave it out
	 * @param requestcode requestcode value for the Global container, or null to leave it out; if set, the response is stored in modelObject
	 */
	public static void process(IModel modelObject, String action, String function, String requestcode) {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		if (action != null) {
			container.addField("ACTION", action);
		}
		if (function != null) {
			container.addField("FUNCTION", function);
		}
		if (requestcode != null) {
			container.addField("REQUESTCODE", requestcode);
		}
		outOperation.add(container);
		container = new Container("KEYLIST");
		// A null function is passed on to getKeys as it is.
		container.setKeys(modelObject.getKeys(modelObject, function));
		outOperation.add(container);

		Operation inOperation =
			ConnectionController.runMiddleware(modelObject, Operation.class, outOperation, "process_MO_function_" + function + "_action_" + action);

		inOperation.showMessages();
		// Without a requestcode the response is only used for messages and modelObject keeps its
		// previous response.
		if (requestcode != null) {
			modelObject.setResponseOperation(inOperation);
		}
	}
	
}
