/*
 * Turns replies from a middleware server into list and tree models for tables and tree views. Each
 * loader builds a request Operation. Its GLOBAL container holds the language field, an optional
 * action, the function, and an optional thread and request code. It then adds a KEYLIST container
 * of the trigger object's keys and/or a SCREEN container of a view's field values, and sends the
 * request. The SCREEN container of the reply then fills the model: header fields, sorted column
 * headers, and one child model per grid row. Tree loaders repeat the call with PAGEDOWN and merge
 * each page's rows into the first reply before building children. The handleExpand variants
 * recurse into expanded nodes and give collapsed nodes flagged SUBOBJ a PendingObject child.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.DistributionQueueSend;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.JournalAnalysis;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.RMTObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.ServerObject;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.model.TaskTypesUsingCustomField;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.helper.ContextMenuHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * The Class ListDataController.
 */
public class ListDataController extends DataController {

	/** The Constant LOG. */
	public static Logger LOG = LogManager.getLogger(ListDataController.class);

	/**
	 * Delegates to the full loadBasicList with a progress monitor. When addNewObject is true, the
	 * KEYLIST sent to the server also carries the trigger object's new keys next to its normal
	 * keys. No view object, action, thread or view id is passed, so a REFRESH-style SCREEN request
	 * cannot be built through this overload.
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> objectClass, IProgressMonitor monitor, boolean addNewObject) {
		return loadBasicList(triggerObject, null, objectClass, null, null, null, null, false, monitor, addNewObject, null);
	}

	/**
	 * Same as the previous overload with addNewObject false, so only the trigger object's regular
	 * keys go into the KEYLIST.
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> objectClass, IProgressMonitor monitor) {
		return loadBasicList(triggerObject, null, objectClass, null, null, null, null, false, monitor, false, null);
	}

	/**
	 * Load basic list.
	 *
	 * @param triggerObject the trigger object
	 * @param objectClass   the object class
	 * @return the i model
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> objectClass) {
		// Without a monitor, the full loader reports no progress and loads every row of the reply,
		// because the frame-size cut only applies while a monitor is present.
		return loadBasicList(triggerObject, null, objectClass, null, null, null, null, false, null, false, null);
	}

	/**
	 * Passes currentViewId through so that every row model gets its disabled context-menu actions
	 * computed for that view.
	 */
	public static IModel loadBasicList(IModel triggerObject, Class<?> objectClass, String currentViewId) {
		return loadBasicList(triggerObject, null, objectClass, null, null, null, null, false, null, false, currentViewId);
	}

	/**
	 * Replaces the class's own list function with theFunction. The same function is used both for
	 * the request and for reading the fields and headers out of the reply.
	 */
	public static IModel getListObject(IModel triggerObject, Class<?> objectClass, String theFunction) {
		return loadBasicList(triggerObject, null, objectClass, null, null, null, theFunction, false, null, false, null);
	}

	/**
	 * Passes a thread id and the useSpecialAction flag. The thread is sent in the GLOBAL container
	 * and stamped on every row model; the flag is handed to doMiddlewareCall unchanged.
	 */
	public static IModel loadBasicList(boolean useSpecialAction, String thread, IModel triggerObject, Class<?> objectClass) {
		return loadBasicList(triggerObject, null, objectClass, null, null, thread, null, useSpecialAction, null, false, null);
	}

	/**
	 * Reuses the action, thread and function stored in the view object's last response operation,
	 * so the view must already have been loaded once; a view object with no response operation
	 * throws a NullPointerException here.
	 */
	public static IModel getListObject(ITreeObject triggerObject, IModel viewObject, String _requestCode) {
		return loadBasicList(triggerObject, viewObject, viewObject.getClass(), viewObject.getResponseOperation().getAction(), _requestCode,
				viewObject.getResponseOperation().getThread(), viewObject.getResponseOperation().getFunction(), false, null, false, null);
	}

	/**
	 * Load basic list with an action.
	 *
	 * @param triggerObject    the trigger object
	 * @param action           the action
	 * @param modelObjectClass the model object class
	 * @param monitor          the progress monitor
	 * @return the i model
	 */
	public static IModel loadBasicList(IModel triggerObject, String action, Class<?> modelObjectClass, IProgressMonitor monitor) {
		// Sends the given action in the GLOBAL container, with no thread, request code or function
		// override.
		return loadBasicList(triggerObject, null, modelObjectClass, action, null, null, null, false, monitor, false, null);
	}

	/**
	 * Load basic list.
	 *
	 * @param triggerObject          the trigger object
	 * @param viewObject             the view object
	 * @param objectClass            the list object class
	 * @param objectAction           the action
	 * @param reqCodeForCallToServer the request code
	 * @param threadId               the thread
	 * @param useFunction            the function to use instead of the list function
	 * @param useSpecialAction       the maintain action flag
	 * @param monitor                the progress monitor
	 * @param addNewObject           also send the new keys
	 * @param currentViewId          the current view id
	 * @return the i model
	 */
	public static IModel loadBasicList(IModel triggerObject, IModel viewObject, Class<?> objectClass, String objectAction,
			String reqCodeForCallToServer, String threadId, String useFunction, boolean useSpecialAction, IProgressMonitor monitor, boolean addNewObject, String currentViewId) {
		// The monitor is optional throughout. When it is null, progress text is skipped and so is
		// the frame-size limit on loaded rows further down.
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		Operation inOperation;
		Container container;

		long startTime = System.currentTimeMillis();

		IModel listObject = null;
		IModel tempModelObject;

		Collection<Field> fields;

		Map<String, Field> additionalFields = null;

		String function;
		String thread = threadId;

		// function for call to server
		try {
			// Reflection needs an accessible no-arg constructor. If this first instantiation
			// fails, the exception is caught at the end and null is returned.
			listObject = (IModel) objectClass.newInstance();
			// The function chosen here also selects which header fields and grid are read from the
			// reply, so request and parsing always use the same function.
			function = listObject.getLIST_FUNCTION();
			if (useFunction != null) {
				function = useFunction;
			}

			// create request header
			Operation outOperation = new Operation();
			// The GLOBAL container is filled in a fixed order: language, optional ACTION,
			// FUNCTION, then optional THREAD and REQUESTCODE. Any argument left null is simply not
			// sent.
			container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			if (objectAction != null) {
				container.addField("ACTION", objectAction);
			}
			container.addField("FUNCTION", function);
			if (thread != null) {
				container.addField("THREAD", thread);
			}
			if (reqCodeForCallToServer != null) {
				container.addField("REQUESTCODE", reqCodeForCallToServer);
			}
			outOperation.add(container);

			// For a REFRESH with a view object, the view's current field values go out as a SCREEN
			// container in place of the KEYLIST. In every other case, including REFRESH without a
			// view, the keys derived from the trigger object are sent.
			if (reqCodeForCallToServer != null && reqCodeForCallToServer.equals("REFRESH") && viewObject != null) {
				container = new Container("SCREEN");
				fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				outOperation.add(container);
			} else {
				container = new Container("KEYLIST");
				// The keys are derived from the trigger object for this particular function, so
				// the same trigger can produce different keys for different functions.
				container.add(listObject.getKeys(triggerObject, function));
				if (addNewObject) {
					container.add(listObject.getNewKeys(triggerObject, function));
				}
				outOperation.add(container);
			}

			// The outgoing operation is sent through the inherited doMiddlewareCall together with
			// the trigger object, the special-action flag and the monitor; the reply drives
			// everything below.
			inOperation = doMiddlewareCall(triggerObject, outOperation, useSpecialAction, monitor);

			if (monitor != null) {
				monitor.subTask("Load data in view and open - open view in progress - please wait");
				monitor.worked(1);
			}

			// copy request header data to modelObject
			listObject.setResponseOperation(inOperation);
			listObject.setThread(inOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			// triggerObject must not be null: its session id and object store are read here
			// without a check, and a NullPointerException is not among the exceptions caught
			// below.
			listObject.setSessionId(triggerObject.getSessionId());
			listObject.setObjectStore(triggerObject.getObjectStore());

			// put header data of screen container into modelObject
			if (inOperation.getContainer("SCREEN") != null) {
				container = inOperation.getContainer("SCREEN");
				// The reply's single fields for the chosen function become the list model's own
				// fields. The per-class branches below read values such as MDAGP and MDLVL from
				// them.
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(inOperation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, true);

				// For BoundILEObject lists, a user without the CONFIRM right gets the select
				// columns named in selectFieldList removed from the headers. The matching
				// select-all row is likewise only added when CONFIRM is allowed.
				if (objectClass.equals(BoundILEObject.class)) {
					if (!listObject.isAllowedTo("CONFIRM")) {
						sortedGridObjects.removeHeaders(BoundILEObject.selectFieldList);
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					} else {
						listObject.setHeaders(sortedGridObjects.getSortedHeaders());
					}
				} else {
					listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				}
				// The list always starts empty here. For the selecting classes below, index 0
				// becomes a select-all row and the data rows follow from index 1.
				listObject.setList(new Vector<IModel>());

				// create list info of container
				List<Row> rows = container.getRows();

				// A null or empty row list leaves the model with headers but no entries; no
				// select-all row is added in that case either.
				if (rows != null && !rows.isEmpty()) {

					// get framesize; ex: 500
					int initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");

					// RFPValidityCheck copies the header fields MDAGP and MDLVL (label, value,
					// type and length) into new Field objects. The row loop later merges these
					// copies into every row. Both header fields must be present in the reply,
					// because getLabel is called on them without a null check.
					if (objectClass.equals(RFPValidityCheck.class)) {
						additionalFields = new LinkedHashMap<String, Field>();
						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");
						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));
						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));
					} else if (objectClass.equals(RequestRelatedObject.class)) {

						// RequestRelatedObject gets a leading select-all row. It is a fresh model
						// holding one boolean field (type B, length 1, value false, label all,
						// tooltip select all) per name in allSelectFieldList. The same MDAGP and
						// MDLVL copies as for validity checks follow.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;
						for (String fieldName : RequestRelatedObject.allSelectFieldList) {
							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(CopyRFPObject.class)) {

						// CopyRFPObject follows the same pattern: a select-all row built from its
						// own allSelectFieldList, then copies of MDAGP and MDLVL from the list
						// header for every row.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;
						for (String fieldName : CopyRFPObject.allSelectFieldList) {
							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(RequestLinkedObject.class)) {

						// RequestLinkedObject follows the same pattern: a select-all row from its
						// allSelectFieldList, plus header copies of MDAGP and MDLVL.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;
						for (String fieldName : RequestLinkedObject.allSelectFieldList) {
							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(SourceListingForImport.class)) {

						// SourceListingForImport has a single select field, so its select-all row
						// holds only the ALLIMPORT field. The MDAGP and MDLVL header copies are
						// prepared as in the other branches.
						tempModelObject = (IModel) objectClass.newInstance();

						// create 'all'-row
						Field field = new Field(SourceListingForImport.ALLIMPORT, "all", "false", "true", "true", "B", 1);

						// set field-tooltip
						field.setTooltip("select all");
						tempModelObject.putField(field);
						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(VersionConflictStatus.class)) {
						// VersionConflictStatus adds a one-field select-all row (ALLRECSEL) only
						// when the reply's action is CONF. It prepares no extra fields. A reply
						// whose action is null would throw here.
						if (inOperation.getAction().equals("CONF")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field = new Field("ALLRECSEL", "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
							listObject.getList().add(tempModelObject);
						}
					} else if (objectClass.equals(BoundILEObject.class)) {

						// BoundILEObject adds its select-all row only with the CONFIRM right,
						// matching the header trimming above. The MDAGP and MDLVL copies are built
						// whether or not the right is granted.
						if (listObject.isAllowedTo("CONFIRM")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field;
							for (String fieldName : BoundILEObject.allSelectFieldList) {
								field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);

						}

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(DistributionQueueSend.class)) {

						// DistributionQueueSend reads MDAGP and MDRFP from the trigger object
						// rather than from the list header, so the trigger must carry both fields.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;
						for (String fieldName : DistributionQueueSend.allSelectFieldList) {
							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}
						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = triggerObject.getFieldsField("MDAGP");
						Field mdrfpField = triggerObject.getFieldsField("MDRFP");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDRFP", new Field("MDRFP", mdrfpField.getLabel(), mdrfpField.getValue(), "false", "false", mdrfpField.getType(), mdrfpField.getLength()));

					} else if (objectClass.equals(RFPAcceptanceTestStatus.class)) {

						// RFPAcceptanceTestStatus also takes MDAGP and MDRFP from the trigger
						// object, after adding a select-all row from its allSelectFieldList.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;
						for (String fieldName : RFPAcceptanceTestStatus.allSelectFieldList) {

							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}

						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = triggerObject.getFieldsField("MDAGP");
						Field mdrfpField = triggerObject.getFieldsField("MDRFP");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDRFP", new Field("MDRFP", mdrfpField.getLabel(), mdrfpField.getValue(), "false", "false", mdrfpField.getType(), mdrfpField.getLength()));

					} else if (objectClass.equals(ObjectSelectionForRollback.class)) {
						// ObjectSelectionForRollback adds a select-all row and copies MDAGP and
						// MDLVL from the list header. Its rows receive these copies inside the
						// first row branch rather than the later merge chain.
						tempModelObject = (IModel) objectClass.newInstance();
						Field field;

						for (String fieldName : ObjectSelectionForRollback.allSelectFieldList) {

							field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
							field.setTooltip("select all");
							tempModelObject.putField(field);
						}

						listObject.getList().add(tempModelObject);

						additionalFields = new LinkedHashMap<String, Field>();

						Field mdagpField = listObject.getFieldsField("MDAGP");
						Field mdlvlField = listObject.getFieldsField("MDLVL");

						additionalFields.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));

						additionalFields.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));

					} else if (objectClass.equals(CustomFieldsInProjectType.class)) {

						// Unlike most branches, the select-all row and the MDPRJT copy are both
						// created only with the CONFIRM right. Without it the list has no
						// select-all row and additionalFields stays null.
						if (listObject.isAllowedTo("CONFIRM")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field;
							for (String fieldName : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);

							// These extra fields exist only with CONFIRM rights; without them
							// additionalFields stays null and the rows get no extra fields.
							additionalFields = new LinkedHashMap<String, Field>();

							Field projectTypeField = listObject.getFieldsField("MDPRJT");

							additionalFields.put("MDPRJT", new Field("MDPRJT", projectTypeField.getLabel(), projectTypeField.getValue(), "false", "false", projectTypeField.getType(), projectTypeField.getLength()));
						}

					} else if (objectClass.equals(CustomFieldsInTaskType.class)) {

						// CustomFieldsInTaskType mirrors the project-type branch with MDTSKT. The
						// select-all field names are taken from
						// CustomFieldsInProjectType.allSelectFieldList.
						if (listObject.isAllowedTo("CONFIRM")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field;
							for (String fieldName : CustomFieldsInProjectType.allSelectFieldList) {
								field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);

							additionalFields = new LinkedHashMap<String, Field>();

							Field taskTypeField = listObject.getFieldsField("MDTSKT");

							additionalFields.put("MDTSKT", new Field("MDTSKT", taskTypeField.getLabel(), taskTypeField.getValue(), "false", "false", taskTypeField.getType(), taskTypeField.getLength()));
						}

					} else if (objectClass.equals(ProjectTypesUsingCustomField.class) || objectClass.equals(TaskTypesUsingCustomField.class)) {

						// Both custom-field usage classes share this branch. With CONFIRM they get
						// a select-all row and the list is flagged by setFirstAllRow(true). Their
						// extra fields, a copy of the header MDFLDN and an MDFLDV3 field built
						// with an empty string, are prepared regardless of the right, so each row
						// can be merged unconditionally.
						if (listObject.isAllowedTo("CONFIRM")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field;
							for (String fieldName : ProjectTypesUsingCustomField.allSelectFieldList) {
								field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
							listObject.setFirstAllRow(true);
						}

						additionalFields = new LinkedHashMap<String, Field>();

						Field fieldNameField = listObject.getFieldsField("MDFLDN");

						additionalFields.put("MDFLDN", new Field("MDFLDN", fieldNameField.getLabel(), fieldNameField.getValue(), "false", "false", fieldNameField.getType(), fieldNameField.getLength()));

						Field field2 = new Field("MDFLDV3", "", false);
						additionalFields.put("MDFLDV3", field2);

					} else if (objectClass.equals(StatusTransitionSelection.class)) {

						// StatusTransitionSelection gets only the select-all row and the
						// first-all-row flag when CONFIRM is allowed. No extra fields are prepared
						// and no merge happens for it in the row loop.
						if (listObject.isAllowedTo("CONFIRM")) {

							tempModelObject = (IModel) objectClass.newInstance();
							Field field;
							for (String fieldName : StatusTransitionSelection.allSelectFieldList) {
								field = new Field(fieldName, "all", "false", "true", "true", "B", 1);
								field.setTooltip("select all");
								tempModelObject.putField(field);
							}
							listObject.getList().add(tempModelObject);
							listObject.setFirstAllRow(true);
						}

					}

					/* for progress monitor, if published */
					int counter = 1;

					// Each row becomes a new instance of objectClass. It receives its fields from
					// the row, the list's request codes, the trigger's session id and the thread
					// argument, then any class-specific extras and its disabled context-menu
					// actions, before it is appended to the list.
					for (Row row : rows) {
						tempModelObject = (IModel) objectClass.newInstance();

						// get HeaderInformation and Row-Content
						sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, false);

						// BoundILEObject rows are built from the item descriptions and the
						// possibly trimmed headers. Without CONFIRM, the removed select columns
						// therefore do not shape the row fields either.
						if (objectClass.equals(BoundILEObject.class)) {

							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));

						} else if (objectClass.equals(RFPAcceptanceTestStatus.class)) {

							// The next three classes pass an extra list of field names (ROWSEL,
							// SELROW, or CompareRFPWithBranch.VISIBLE_HEADER_FIELDS) to the row
							// conversion. Every other class uses the plain conversion.
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("ROWSEL")));

						} else if (objectClass.equals(ObjectSelectionForRollback.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, Arrays.asList("SELROW")));
							// ObjectSelectionForRollback merges its MDAGP and MDLVL copies here,
							// right after the row fields are set. It has no entry in the merge
							// chain below.
							tempModelObject.getFields().putAll(additionalFields);
						} else if (objectClass.equals(CompareRFPWithBranch.class)) {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects, CompareRFPWithBranch.VISIBLE_HEADER_FIELDS));
						} else {
							tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						}

						// The thread stamped on rows is the threadId argument as passed in, which
						// can be null. The list model itself took the reply's thread.
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(triggerObject.getSessionId());
						tempModelObject.setThread(thread);

						// Classes in this chain merge the prepared header copies into each row.
						// putAll overwrites any row field with the same id. Every class merged
						// without a null guard has additionalFields built in the setup branches
						// above. Only the two custom-field classes check for null, because their
						// copies depend on the CONFIRM right.
						if (objectClass.equals(RFPValidityCheck.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(RequestRelatedObject.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(CopyRFPObject.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(BoundILEObject.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(RequestLinkedObject.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(SourceListingForImport.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(SourceImportDefinition.class)) {

							// SourceImportDefinition rows get the view icon on the MDBSTS field
							// when its value is B. The row must contain MDBSTS, since its value is
							// compared without a null check.
							if (tempModelObject.getFieldValue("MDBSTS").equals("B")) {
								tempModelObject.getFieldsField("MDBSTS").setImage("icons/view.gif");
							}

						} else if (objectClass.equals(DistributionQueueSend.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(RFPAcceptanceTestStatus.class)) {

							tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(CustomFieldsInProjectType.class)) {

							if (additionalFields != null)
								tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(CustomFieldsInTaskType.class)) {

							if (additionalFields != null)
								tempModelObject.getFields().putAll(additionalFields);

						} else if (objectClass.equals(ProjectTypesUsingCustomField.class) || objectClass.equals(TaskTypesUsingCustomField.class)) {

							// Each usage row's MDFLDV field takes its type from the header MDFLDT
							// and its decimals and length parsed from MDFLDD and MDFLDL. For
							// example, MDFLDD 2 and MDFLDL 15 give decimals 2 and length 15. Its
							// id2 comes from MDFLDN and it is flagged custom. A non-numeric value
							// throws NumberFormatException, which the catch clauses below do not
							// handle.
							tempModelObject.getFields().putAll(additionalFields);
							Field tempField = tempModelObject.getFieldsField("MDFLDV");
							tempField.setType(listObject.getFieldValue("MDFLDT"));
							tempField.setDecimals(Integer.parseInt(listObject.getFieldValue("MDFLDD")));
							tempField.setLength(Integer.parseInt(listObject.getFieldValue("MDFLDL")));
							tempField.setId2(listObject.getFieldValue("MDFLDN"));
							tempField.setCustom(true);
						}

						// handle context menu for NON-MULTIVALUE - UILists
						ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);

						// put row data into modelObject and modelObject in ListArray
						listObject.getList().add(tempModelObject);

						/* for progress monitor, if published */
						if (monitor != null) {
							// With a monitor, the counter starts at 1 and grows by one per added
							// row. With a frame size of 500, adding the 500th row makes it 501,
							// which is greater than 500, so the loop stops with 500 data rows plus
							// any select-all row. Four classes are exempt and always load every
							// row.
							counter++;
							if (!(listObject instanceof CompareRFPWithBranch || listObject instanceof SourceListingForImport || listObject instanceof CopyRFPObject || listObject instanceof ObjectSelectionForRollback)) {
								if (counter > initialFramesize)
									break;
							}
							/* for progress monitor, if published, ends here */
						}

					}
				}
			}

			// For RequestRelatedObject lists, the headers are rebuilt after the rows exist,
			// because the rebuild reads the fields of a data row.
			if (objectClass.equals(RequestRelatedObject.class)) {
				correctTableHeader(listObject);
			}

		} catch (InstantiationException ex) {
			// Reflection failures are logged rather than thrown. The caller gets whatever the
			// model holds at that point: null if the first instantiation failed, otherwise a
			// partly filled list.
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}

		return listObject;

	}

	/**
	 * Load basic data - copy to remember.
	 *
	 * @param objectOfCall the object of call
	 * @param objectClass  the object class
	 * @return the i model
	 */
	public static IModel loadBasicListCopyToRemember(IModel objectOfCall, Class<?> objectClass) {

		Operation outOperation;
		Operation inOperation;
		Container container;

		IModel listObject = null;

		String function;

		// function for call to server
		try {
			// Builds the same GLOBAL and KEYLIST request as loadBasicList, but without action,
			// thread or request code, and sends it through doMiddlewareCallCopyToRemember.
			listObject = (IModel) objectClass.newInstance();
			function = listObject.getLIST_FUNCTION();

			// create request header
			outOperation = new Operation();
			container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			container.addField("FUNCTION", function);
			outOperation.add(container);

			container = new Container("KEYLIST");
			container.add(listObject.getKeys(objectOfCall, function));
			outOperation.add(container);

			// A null reply, or a reply without a SCREEN container, returns the fresh model
			// unchanged. Only request codes are taken from a successful reply; no fields, headers
			// or rows are copied.
			inOperation = doMiddlewareCallCopyToRemember(objectOfCall, outOperation);

			if (inOperation == null)
				return listObject;

			// put request codes of screen container into modelObject
			if (inOperation.getContainer("SCREEN") != null) {
				container = inOperation.getContainer("SCREEN");
				listObject.setRequestCodes(inOperation.getRequestCodes());
			} else {
				return listObject;
			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		} catch (Exception ex) {
			// Unlike loadBasicList, any other exception is also caught and logged here, so this
			// method returns a model, or null if instantiation failed, instead of throwing.
			MdLog.logError(ex);
		}
		return listObject;

	}

	/**
	 * Correct table header.
	 *
	 * @param listObject the list object
	 */
	private static void correctTableHeader(IModel listObject) {

		IModel firstListObject;

		Collection<Field> fields;
		Item header;
		String id;

		// Builds a new header map, ordered like the fields of a sample row. Headers without a
		// matching row field are dropped, and headers of invisible fields keep their entry with
		// empty text. For example, headers A, B, C and row fields C, A give headers C, A.
		Map<String, Item> headersNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headers = listObject.getHeaders();

		List<IModel> list = listObject.getList();
		if (list != null && !list.isEmpty()) {

			// not the first = all row
			firstListObject = list.get(1);
			if (firstListObject != null) {
				fields = firstListObject.getFieldCollection();
				for (Field field : fields) {
					id = field.getId();
					header = headers.get(id);
					if (header != null) {
						if (!field.canVisible()) {
							header.setValue("");
						}
						headersNew.put(id, header);
					}

				}
			}
		}
		// The rebuilt map replaces the old headers even when the list was empty, which leaves the
		// model with no headers at all.
		listObject.setHeaders(headersNew);

	}

	/**
	 * Delegates to the full table loader with only a monitor; no view, action, request code or
	 * thread is sent, and neither screen data nor the no-more-load flag is set.
	 */
	public static IModel getInitialTableLoad(IModel g_triggerObject, Class<?> g_objectClass, IProgressMonitor g_monitor) {
		return getInitialTableLoad(g_triggerObject, null, g_objectClass, null, null, null, null, false, g_monitor, false, null, false, false);
	}

	public static IModel getInitialTableLoad(IModel g_triggerObject, Class<?> g_objectClass, IProgressMonitor g_monitor, String g_function) {
		// Same as the monitor-only overload but sends g_function in place of the class's list
		// function.
		return getInitialTableLoad(g_triggerObject, null, g_objectClass, null, null, null, g_function, false, g_monitor, false, null, false, false);
	}

	public static IModel getInitialTableLoad(IModel g_triggerObject, Class<?> g_objectClass, IProgressMonitor g_monitor, String g_function, String g_objectAction, String currentViewId, IModel g_viewObject) {
		// Passes the function, the action and the view id for context-menu handling. The view
		// object argument is not forwarded, so no SCREEN container can come from it.
		return getInitialTableLoad(g_triggerObject, null, g_objectClass, g_objectAction, null, null, g_function, false, g_monitor, false, currentViewId, false, false);
	}

	public static IModel getInitialTableLoad(IModel g_triggerObject, IModel g_viewObject, String g_requestCode, IProgressMonitor g_monitor, String currentViewId) {
		// Refresh entry point that does not send screen data unless the request code is REFRESH.
		return getInitialTableLoad(g_triggerObject, g_viewObject, g_requestCode, g_monitor, currentViewId, false);
	}

	public static IModel getInitialTableLoad(IModel g_triggerObject, IModel g_viewObject, String g_requestCode, IProgressMonitor g_monitor, String currentViewId, boolean doSendData) {
		// Takes action, thread and function from the view object's last response, so the view must
		// have been loaded before. With doSendData true, the view's fields are sent as a SCREEN
		// container whatever the request code.
		return getInitialTableLoad(g_triggerObject, g_viewObject, g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(), g_requestCode, g_viewObject.getResponseOperation().getThread(), g_viewObject.getResponseOperation().getFunction(), false, g_monitor, false, currentViewId, doSendData, false);
	}

	public static IModel getInitialTableLoad(IModel g_triggerObject, IModel g_viewObject, String g_requestCode, IProgressMonitor g_monitor, String currentViewId, boolean doSendData, boolean doMoreRowsNoMoreLoad) {
		// Same as the previous overload, additionally forwarding doMoreRowsNoMoreLoad to
		// doMiddlewareCall.
		return getInitialTableLoad(g_triggerObject, g_viewObject, g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(), g_requestCode, g_viewObject.getResponseOperation().getThread(), g_viewObject.getResponseOperation().getFunction(), false, g_monitor, false, currentViewId, doSendData, doMoreRowsNoMoreLoad);
	}

	/**
	 * Get list with data for tables.
	 *
	 * @param triggerObject          the trigger object
	 * @param viewObject             the view object
	 * @param objectClass            the list object class
	 * @param objectAction           the action
	 * @param reqCodeForCallToServer the request code
	 * @param threadId               the thread
	 * @param useFunction            the function to use instead of the list function
	 * @param useSpecialAction       the maintain action flag
	 * @param monitor                the progress monitor
	 * @param addNewObject           also send the new keys
	 * @param currentViewId          the current view id
	 * @param doSendData             send the screen data of the view object
	 * @param doMoreRowsNoMoreLoad   the more rows no more load flag
	 * @return the i model
	 */
	public static IModel getInitialTableLoad(IModel triggerObject, IModel viewObject, Class<?> objectClass, String objectAction,
			String reqCodeForCallToServer, String threadId, String useFunction, boolean useSpecialAction, IProgressMonitor monitor, boolean addNewObject, String currentViewId, boolean doSendData,
			boolean doMoreRowsNoMoreLoad) {
		// The frame size defaults to 100 and is only read from the preferences, with 100 as
		// fallback, when a monitor is present. It is passed both to doMiddlewareCall and to
		// setListInObject.
		int initialFramesize = 100;

		if (monitor != null) {
			initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
			monitor.subTask("Load data from server, initial framesize: " + initialFramesize + " - load in progress - please wait...");
			monitor.worked(1);
		}

		Operation requestOperation;
		Operation responseOperation = null;
		Container container;

		long timeStart = System.currentTimeMillis();

		IModel listObject = null;

		Collection<Field> fields;

		String function;
		String thread = threadId;

		// function for call to server
		try {
			listObject = (IModel) objectClass.newInstance();
			// The session id is set before the server call here, unlike loadBasicList, because
			// this model itself is handed to doMiddlewareCall.
			listObject.setSessionId(triggerObject.getSessionId());
			function = listObject.getLIST_FUNCTION();
			if (useFunction != null) {
				function = useFunction;
			}

			// create request header
			requestOperation = new Operation();
			container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			if (objectAction != null) {
				container.addField("ACTION", objectAction);
			}
			container.addField("FUNCTION", function);
			if (thread != null) {
				container.addField("THREAD", thread);
			}
			if (reqCodeForCallToServer != null) {
				container.addField("REQUESTCODE", reqCodeForCallToServer);
			}

			// handle server based filter for TreeImpl
			if (triggerObject != null && triggerObject.getFieldsField("ALPHA2") != null && triggerObject.getFieldsField("ALPHA3") != null) {
				container.addField("ALPHA2", triggerObject.getFieldValue("ALPHA2"));
				container.addField("ALPHA3", triggerObject.getFieldValue("ALPHA3"));

				// remove filter fields to guarantee a rebuild of filter with
				// new settings from middleware
				triggerObject.removeFields("ALPHA2", "ALPHA3");
			}

			requestOperation.add(container);

			// Because && binds tighter than ||, the condition reads as doSendData or (REFRESH and
			// a view object). With doSendData true the view object is used without a null check,
			// so it must be present.
			if (doSendData || (reqCodeForCallToServer != null && reqCodeForCallToServer.equals("REFRESH")) && viewObject != null) {
				container = new Container("SCREEN");
				fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				requestOperation.add(container);

				// For JournalAnalysis views with entries, each list model is turned back into a
				// row numbered from 0. These rows replace the rows of the first grid in the view's
				// previous SCREEN reply, and that same grid object is attached to the outgoing
				// SCREEN container.
				if (viewObject instanceof JournalAnalysis) {
					List<IModel> list = viewObject.getList();
					if (list != null && !list.isEmpty()) {
						// create rows info of container
						Grid grid = viewObject.getResponseOperation().getContainer("SCREEN").getGrids().get(0);
						grid.getRows().setRows(new ArrayList<>());
						int rownr = 0;
						// create list info of container
						Row row;
						for (IModel modelObject : list) {
							row = modelObject.asRow(rownr++);
							grid.getRows().getRows().add(row);
						}
						container.add(grid);
					}
				}
			} else {
				container = new Container("KEYLIST");
				container.add(listObject.getKeys(triggerObject, function));
				if (addNewObject) {
					container.add(listObject.getNewKeys(triggerObject, function));
				}
				requestOperation.add(container);
			}

			// This doMiddlewareCall variant also receives the list model, the frame size and the
			// no-more-load flag, so paging and the row limit are handled inside it.
			responseOperation = doMiddlewareCall(triggerObject, listObject, requestOperation, useSpecialAction, initialFramesize,
					doMoreRowsNoMoreLoad);
			if (monitor != null) {
				monitor.subTask("Preparing list model in progress, please wait...");
				monitor.worked(1);
			}

			if (listObject.inProgress()) {
				listObject.setWorkingOperation(responseOperation);
			} else {
				listObject.setWorkingOperation(responseOperation);
			}

			/*
			 * copy request header data to modelObject
			 */
			listObject.setResponseOperation(responseOperation);
			// The list's thread comes from the reply, and both the response and the working
			// operation point to that same reply object.
			listObject.setThread(responseOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			listObject.setObjectStore(triggerObject.getObjectStore());

			// put header data of screen container into modelObject
			if (responseOperation.getContainer("SCREEN") != null) {
				container = responseOperation.getContainer("SCREEN");

				if (monitor != null) {
					monitor.subTask("Loading list model in progress - initial framesize: " + initialFramesize + ", please wait...");
					monitor.worked(1);
				}

				// Header fields and request codes are taken before the rows. setListInObject then
				// builds the row models from the container, limited by the frame size, using the
				// view id and the start time.
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(responseOperation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, true);

				setListInObject(listObject, container, sortedGridObjects, monitor, initialFramesize, currentViewId, timeStart);
			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		} catch (Exception ex) {
			// Any exception is logged. attachError is still called on the model afterwards, so a
			// failed load returns the model with its error attached.
			MdLog.logError(ex);
		}
		listObject.attachError();

		return listObject;

	}

	public static IModel getListObject(IModel triggerObject, Class<?> objectClass, boolean isChild) {
		// Loads a tree-style list without a monitor; isChild selects the class's child list
		// function in place of its list function.
		return getListObject(triggerObject, null, objectClass, null, null, null, isChild, null, null);
	}

	public static IModel getListObject(IModel triggerObject, Class<?> objectClass, boolean isChild, String currentViewId) {
		// Same as the previous overload, adding the view id for context-menu handling of each
		// node.
		return getListObject(triggerObject, null, objectClass, null, null, null, isChild, null, currentViewId);
	}

	public static IModel getChildrenForParent(IModel triggerObject, Class<?> objectClass, boolean isChild, boolean expandAll) {
		// Loads the children of a tree node without a monitor or view id; expandAll is forwarded
		// unchanged.
		return getChildrenForParent(triggerObject, null, objectClass, null, null, null, isChild, null, expandAll, null);
	}

	public static IModel getChildrenForParent(IModel triggerObject, Class<?> objectClass, boolean isChild, boolean expandAll, String currentViewId, String reqCode) {
		// Forwards the view id with the expand flag. The reqCode argument is not passed on, and
		// the simple class name is handed in for it by the three-argument expand helper.
		return getChildrenForParent(triggerObject, null, objectClass, null, null, null, isChild, null, expandAll, currentViewId);
	}

	/**
	 * Loads listModel for displaying.
	 *
	 * @param triggerObject the trigger object
	 * @param objectClass   the model object class
	 * @param isChild       the is child
	 * @return the list object2
	 */
	public static IModel getListObject2(IModel triggerObject, Class<?> objectClass, boolean isChild) {
		// Loads the list as an initial tree with no monitor, no view id and checkExpand false, so
		// expanded rows get their children loaded during the load.
		return getInitialTreeLoad(triggerObject, null, objectClass, null, null, null, isChild, null, null, null, false);
	}

	/**
	 * Refresh ListModel.
	 *
	 * @param triggerObject the trigger object
	 * @param viewObject    the model object
	 * @param requestCode   the request code
	 * @return the list object
	 */
	public static IModel getListObject(IModel triggerObject, IModel viewObject, String requestCode) {
		// Refresh entry point: action and thread come from the view's last response, and on
		// REFRESH the view's fields are sent together with the KEYLIST.
		return getListObject(triggerObject, viewObject, viewObject.getClass(), viewObject.getResponseOperation().getAction(), requestCode, viewObject.getResponseOperation().getThread(), false, null, null);
	}

	/**
	 * Get list with data for tables.
	 *
	 * @param triggerObject the trigger object
	 * @param objectClass   the model object class
	 * @param isChild       the is child
	 * @param monitor       the progress monitor
	 * @return the list object
	 */
	public static IModel getListObject(IModel triggerObject, Class<?> objectClass, boolean isChild, IProgressMonitor monitor) {
		// Same tree-list load as the other overloads, reporting progress to the given monitor.
		return getListObject(triggerObject, null, objectClass, null, null, null, isChild, monitor, null);
	}

	public static IModel getListObject(IModel triggerObject, IModel viewObject, Class<?> objectClass, String objectAction,
			String reqCodeForCallToServer, String threadId, boolean isChild, IProgressMonitor monitor, String currentViewId) {
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		String thread = null;

		IModel listObject = null;
		ITreeObject tempModelObject;

		Collection<Field> fields;

		String function;

		// function for call to server
		try {
			// When the new model is a tree object, it gets the trigger as parent, which assumes
			// the trigger is also a tree object. The isChild path likewise casts the new model to
			// ITreeObject.
			listObject = (IModel) objectClass.newInstance();
			if (listObject instanceof ITreeObject) {
				((ITreeObject) listObject).setParent((ITreeObject) triggerObject);
			}

			function = listObject.getLIST_FUNCTION();
			if (isChild) {
				function = ((ITreeObject) listObject).getCHILD_LIST_FUNCTION();
			}

			// create request Operation
			Operation requestOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			if (objectAction != null) {
				container.addField("ACTION", objectAction);
			}
			container.addField("FUNCTION", function);
			if (reqCodeForCallToServer != null) {
				container.addField("REQUESTCODE", reqCodeForCallToServer);
			}

			if (threadId != null) {
				container.addField("THREAD", threadId);
			}

			requestOperation.add(container);

			// This loader always sends the KEYLIST. On REFRESH with a view object it adds the
			// SCREEN container as well, rather than sending one in place of the other.
			container = new Container("KEYLIST");
			container.add(listObject.getKeys(triggerObject, function));
			requestOperation.add(container);

			if (reqCodeForCallToServer != null && reqCodeForCallToServer.equals("REFRESH") && viewObject != null) {
				container = new Container("SCREEN");
				fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				requestOperation.add(container);
			}

			Operation responseOperation;
			Operation totalOperation = null;

			boolean moreRows = false;

			// The first reply with a SCREEN container becomes the total. Later pages append their
			// rows and replace its single fields with the latest page's fields. For example, pages
			// of 50, 50 and 20 rows end with 120 rows in the total. A first reply without SCREEN
			// becomes the total and ends the loop, because moreRows is still false.
			do {
				responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation, "getListObject(SM,TC)-", monitor);

				thread = responseOperation.getThread();
				if (responseOperation.getContainer("SCREEN") != null) {

					moreRows = responseOperation.hasMoreRows();

					// create total data
					if (totalOperation == null) {
						totalOperation = responseOperation;
					} else {
						List<Row> rows = responseOperation.getRows();

						if (rows != null) {
							totalOperation.getContainer("SCREEN").addRows(rows);
						}
						totalOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());

					}

					if (moreRows) {
						// The follow-up request reuses the same operation object, switched to the
						// PAGEDOWN request code with the thread of the last reply.
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
						// MdObject lists stop after the first page unless the alwaysLoadAllObjects
						// preference is on. The model is then flagged as having more objects on
						// the server, which adds a continuation node after the rows.
						if (listObject instanceof MdObject) {
							if (!(PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects"))) {
								moreRows = false;
								listObject.setMoreObjectsOnServer(true);
							}
						}
					}

				} else {
					// check errors
					totalOperation = responseOperation;
				}
				/* do while more rows and no cancel on progressbar */
			} while (moreRows && ((monitor == null) || (!monitor.isCanceled())));

			if (monitor != null) {
				monitor.subTask("Preparing list model - loading model in progress, please wait...");
				monitor.worked(1);
			}

			// copy request header data to modelObject
			listObject.setResponseOperation(totalOperation);
			listObject.setThread(thread);
			listObject.setTriggerObject(triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());

			// put header data of screen container into modelObject
			if (totalOperation.getContainer("SCREEN") != null) {
				container = totalOperation.getContainer("SCREEN");
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(totalOperation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, true);

				// Headers come from the merged total, so they describe all pages that were loaded.
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				// One expand model is taken from the list and shared by every row node built
				// below.
				ExpandModel expandModel = listObject.getExpandModel();

				// create list info of container
				List<Row> rows = container.getRows();

				// The frame size only appears in the progress text here; this loop places no limit
				// on the number of rows.
				final int initialFramesize;
				if (monitor == null) {
					initialFramesize = 100;
				} else {
					// get framesize; ex: 500
					initialFramesize = MdPlugin.getDefault().getPreferenceStore().getInt("initialFramesize");
				}

				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}

				// The early return keeps the headers and fields already set, so an empty result
				// still gives a usable, childless model.
				if (rows == null || rows.isEmpty()) {
					return listObject;
				}

				for (Row row : rows) {
					// Each row node is created by MdUtil.createTempObject from the row and the
					// class. Its expanded state comes from the row, and its fields from the
					// per-row sorted grid objects.
					tempModelObject = MdUtil.createTempObject(row, objectClass);

					// get HeaderInformation and Row-Content
					sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, tempModelObject, false);
					tempModelObject.setExpanded(row.isExpand());
					tempModelObject.setExpandModel(expandModel);
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModelObject.setRequestCodes(listObject.getRequestCodes());
					tempModelObject.setSessionId(triggerObject.getSessionId());
					tempModelObject.setThread(thread);

					// handle context menu for TreeImpl
					ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);

					// put row data into modelObject and modelObject in ListArray
					((ITreeObject) listObject).add(tempModelObject);
				}

				// When paging was cut short, an extra node is appended as the last child. It is
				// populated from the request operation, which at this point carries PAGEDOWN and
				// the last reply's thread.
				if (listObject.hasMoreObjectsOnServer()) {
					tempModelObject = MdUtil.createTempObject(null, objectClass);
					MdUtil.populate(tempModelObject, requestOperation, function, objectClass, expandModel, (ITreeObject) listObject);
					((ITreeObject) listObject).add(tempModelObject);
				}

			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}

		return listObject;

	}

	public static ITreeObject getChildrenForParent(IModel triggerObject, IModel viewObject, Class<?> objectClass,
			String objectAction, String reqCodeForCallToServer, String threadId, boolean isChild, IProgressMonitor monitor,
			boolean expandAll, String currentViewId) {
		if (monitor != null) {
			monitor.subTask("Call host for remote information - request in progress, please wait...");
			monitor.worked(1);
		}

		String thread = null;

		// The placeholder TreeObject is replaced by the reflected instance. If that instantiation
		// fails, the empty placeholder is what gets returned.
		ITreeObject listObject = new TreeObject();
		ITreeObject tempModelObject;

		Collection<Field> fields;

		String function;

		// function for call to server
		try {
			listObject = (ITreeObject) objectClass.newInstance();
			// The parent link is set only when the trigger really is a tree object, so non-tree
			// triggers are accepted here.
			if (triggerObject instanceof ITreeObject) {
				listObject.setParent((ITreeObject) triggerObject);
			}

			function = listObject.getLIST_FUNCTION();
			if (isChild) {
				function = listObject.getCHILD_LIST_FUNCTION();
			}

			// create request Operation
			Operation requestOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			if (objectAction != null) {
				container.addField("ACTION", objectAction);
			}
			container.addField("FUNCTION", function);
			if (reqCodeForCallToServer != null) {
				container.addField("REQUESTCODE", reqCodeForCallToServer);
			}
			if (threadId != null) {
				container.addField("THREAD", threadId);
			}

			requestOperation.add(container);

			container = new Container("KEYLIST");
			container.add(listObject.getKeys(triggerObject, function));
			requestOperation.add(container);

			if (reqCodeForCallToServer != null && reqCodeForCallToServer.equals("REFRESH") && viewObject != null) {
				container = new Container("SCREEN");
				fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				requestOperation.add(container);
			}

			Operation responseOperation;
			Operation totalOperation = null;

			boolean moreRows = false;

			// Paging works as in getListObject: pages are merged into the first reply, and
			// MdObject lists stop after one page unless alwaysLoadAllObjects is on.
			do {
				responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation, "getListObject(SM,TC)-", monitor);

				thread = responseOperation.getThread();
				if (responseOperation.getContainer("SCREEN") != null) {

					moreRows = responseOperation.hasMoreRows();

					// create total data
					if (totalOperation == null) {
						totalOperation = responseOperation;
					} else {
						List<Row> rows = responseOperation.getRows();

						if (rows != null) {
							totalOperation.getContainer("SCREEN").addRows(rows);
						}
						totalOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());

					}

					if (moreRows) {
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
						if (listObject instanceof MdObject) {
							if (!(PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects"))) {
								moreRows = false;
								listObject.setMoreObjectsOnServer(true);
							}
						}
					}

				} else {
					// check errors
					totalOperation = responseOperation;
				}
				/* do while more rows and no cancel on progressbar */
			} while (moreRows && ((monitor == null) || (!monitor.isCanceled())));

			if (monitor != null) {
				monitor.subTask("Preparing list model - loading model in progress, please wait...");
				monitor.worked(1);
			}

			// copy request header data to modelObject
			listObject.setResponseOperation(totalOperation);
			listObject.setThread(thread);
			// The session id is read from the trigger without a check, so triggerObject must not
			// be null.
			listObject.setTriggerObject((IModel) triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());

			// put header data of screen container into modelObject
			if (totalOperation.getContainer("SCREEN") != null) {
				container = totalOperation.getContainer("SCREEN");
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(totalOperation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, false);

				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				ExpandModel expandModel = listObject.getExpandModel();

				// create list info of container
				List<Row> rows = container.getRows();

				// The frame size is only read when a monitor exists and is only shown in progress
				// text; all merged rows become children.
				int initialFramesize = 100;

				if (monitor != null) {
					initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				}

				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}

				if (rows == null || rows.isEmpty()) {
					return listObject;
				}

				for (Row row : rows) {
					tempModelObject = MdUtil.createTempObject(row, objectClass);

					// get HeaderInformation and Row-Content
					sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, tempModelObject, false);
					tempModelObject.setExpanded(row.isExpand());
					tempModelObject.setExpandModel(expandModel);
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModelObject.setRequestCodes(listObject.getRequestCodes());
					tempModelObject.setSessionId(triggerObject.getSessionId());
					tempModelObject.setThread(thread);

					// handle context menu for TreeImpl
					ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);

					// put row data into modelObject and modelObject in ListArray
					listObject.add(tempModelObject);

				}

				// Paging that was cut short appends a continuation node built from the PAGEDOWN
				// request, as in getListObject.
				if (listObject.hasMoreObjectsOnServer()) {
					tempModelObject = MdUtil.createTempObject(null, objectClass);
					MdUtil.populate(tempModelObject, requestOperation, function, objectClass, expandModel, listObject);
					listObject.add(tempModelObject);
				}

			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}
		return listObject;

	}

	/**
	 * Continues a cut-short tree level. treeObject is the continuation node: its stored request
	 * operation is re-sent, and the new rows become children of that node's parent. isAll loads
	 * every remaining page, otherwise paging follows the MdObject preference rule.
	 */
	public static void getNextChildren(ITreeObject treeObject, String currentViewId, boolean isAll, IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.subTask("Load data from server - load in progress - please wait");
			monitor.worked(1);
		}

		Operation responseOperation, totalResponseOperation;

		Container container;

		String thread = null;

		ITreeObject tempModelObject;

		// All new children go to the continuation node's parent, and the server call is made in
		// the parent's context.
		ITreeObject parentObject = treeObject.getParent();

		// Rows of the new pages are collected into a fresh total, so only the new children are
		// added to the parent.
		totalResponseOperation = null;

		Operation requestOperation;

		boolean moreRows = false;

		// The more-objects flag is cleared first and is only set again if paging is cut short once
		// more, so a full load leaves it false.
		parentObject.setMoreObjectsOnServer(false);

		// function for call to server
		try {
			// create request Operation
			requestOperation = treeObject.getNextRequestOperation();

			/*
			 * create total data for tree object
			 */
			do {
				// The request operation obtained from the continuation node is sent unchanged.
				// Later pages switch it to PAGEDOWN with the reply's thread.
				responseOperation = ConnectionController.runMiddleware(parentObject, Operation.class, requestOperation, "getNextChildren(PO, SO) - ", monitor);

				thread = responseOperation.getThread();
				if (responseOperation.getContainer("SCREEN") != null) {
					moreRows = responseOperation.hasMoreRows();

					// create total data
					if (totalResponseOperation == null) {
						totalResponseOperation = responseOperation;
					} else {
						List<Row> rows = responseOperation.getRows();
						if (rows != null) {
							totalResponseOperation.getContainer("SCREEN").addRows(rows);
						}
						totalResponseOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());

					}
					if (moreRows) {
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
						// With isAll every page is fetched. Otherwise, when the parent's child
						// object is an MdObject and alwaysLoadAllObjects is off, only one page is
						// fetched and the parent is flagged again.
						if (!isAll) {
							if (parentObject.getChildObject() instanceof MdObject) {
								if (!(PreferenceHelper.isPreferenceOn("alwaysLoadAllObjects"))) {
									moreRows = false;
									parentObject.setMoreObjectsOnServer(true);
								}
							}
						}
					}
				} else {
					// check errors
					totalResponseOperation = responseOperation;
				}
				/* do while more rows and no cancel on progressbar */
			} while (moreRows && ((monitor == null) || (!monitor.isCanceled())));

			if (monitor != null) {
				monitor.subTask("Preparing list model - loading model in progress, please wait...");
				monitor.worked(1);
			}

			// put header data of screen container into modelObject
			if (totalResponseOperation.getContainer("SCREEN") != null) {
				container = totalResponseOperation.getContainer("SCREEN");

				@SuppressWarnings("rawtypes")
				Class objectClass = Class.forName(treeObject.getFieldValue("TARGET_CLASS_NAME"));
				SortedGridObjects sortedGridObjects = null;

				// create list info of container
				List<Row> rows = container.getRows();

				// get framesize; ex: 500
				int initialFramesize = 100;

				if (monitor != null) {
					initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
				}

				if (monitor != null) {
					monitor.subTask("Loading list model - initial framesize: " + initialFramesize + " load in progress, please wait...");
					monitor.worked(1);
				}

				if (rows == null || rows.isEmpty()) {
					return;
				}

				/*
				 * create my children from the response and add them to my ParentObject
				 */
				for (Row row : rows) {
					tempModelObject = MdUtil.createTempObject(row, objectClass);

					// get HeaderInformation and Row-Content
					sortedGridObjects = MdUtil.getSortedObjects(null, container, treeObject.getFieldValue("FUNCTION"),
							objectClass, (IModel) parentObject.getChildObject(), tempModelObject, false);

					tempModelObject.setExpanded(row.isExpand());
					tempModelObject.setExpandModel(treeObject.getExpandModel());
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModelObject.setRequestCodes(treeObject.getRequestCodes());
					tempModelObject.setSessionId(treeObject.getSessionId());
					tempModelObject.setThread(thread);

					// handle context menu for TreeImpl
					ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);

					// An expanded child loads its own children right away through the isAll expand
					// helper. A collapsed child flagged SUBOBJ gets a PendingObject, which marks
					// that it has children not yet loaded.
					if (tempModelObject.isExpanded()) {
						handleExpand(tempModelObject, isAll, currentViewId);
					} else {
						if (tempModelObject.isFieldValue("SUBOBJ")) {
							PendingObject pendingObject = new PendingObject();
							tempModelObject.add(pendingObject);
						}
					}

					parentObject.add(tempModelObject);

				}

				// If paging was cut short again, a new continuation node is appended to the parent
				// after the new children.
				if (parentObject.hasMoreObjectsOnServer()) {
					tempModelObject = MdUtil.createTempObject(null, objectClass);
					MdUtil.populate(tempModelObject, requestOperation, treeObject.getFieldValue("FUNCTION"), objectClass,
							treeObject.getExpandModel(), treeObject);
					parentObject.add(tempModelObject);
				}
			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		} catch (ClassNotFoundException ex) {
			MdLog.logError(ex);
		}

	}

	/**
	 * Refresh <b>TreeModel</b>.
	 *
	 * @param triggerObject       the trigger object
	 * @param viewObject          the view object
	 * @param requestCodeForm     the request code
	 * @param g_monitor           the progress monitor
	 * @param currentViewId       the current view id
	 * @param currentSelectedPath the currently selected path
	 * @return the list object
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, IModel viewObject, String requestCodeForm,
			IProgressMonitor g_monitor, String currentViewId, String currentSelectedPath) {
		// Refresh entry point that passes the selected path, so the tree reopens along it. Action
		// and thread come from the view's last response.
		return getInitialTreeLoad(triggerObject, viewObject, viewObject.getClass(), viewObject.getResponseOperation()
				.getAction(), requestCodeForm, viewObject.getResponseOperation().getThread(),
				false, g_monitor, currentViewId, currentSelectedPath, false);
	}

	/**
	 * Refresh <b>TreeModel</b>.
	 *
	 * @param triggerObject   the trigger object
	 * @param viewObject      the view object
	 * @param requestCodeForm the request code
	 * @param g_monitor       the progress monitor
	 * @param currentViewId   the current view id
	 * @return the list object
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, IModel viewObject, String requestCodeForm,
			IProgressMonitor g_monitor, String currentViewId) {
		// Refresh without a selected path; expanded rows still get their children loaded because
		// checkExpand is false.
		return getInitialTreeLoad(triggerObject, viewObject, viewObject.getClass(), viewObject.getResponseOperation().getAction(), requestCodeForm, viewObject.getResponseOperation().getThread(), false, g_monitor, currentViewId, null, false);
	}

	/**
	 * Load <b>initial TreeModel</b>.
	 *
	 * @param triggerObject the trigger object
	 * @param objectClass   the model object class
	 * @param isChild       the is child
	 * @return the list object
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, Class<?> objectClass, boolean isChild,
			String currentViewId, IProgressMonitor g_monitor, boolean checkExpand) {
		// Initial load with a view id and monitor. checkExpand true skips loading the children of
		// expanded rows.
		return getInitialTreeLoad(triggerObject, null, objectClass, null, null, null, isChild, g_monitor, currentViewId,
				null, checkExpand);
	}

	/**
	 * Load <b>initial TreeModel</b>.
	 *
	 * @param triggerObject the trigger object
	 * @param objectClass   the model object class
	 * @param isChild       the is child
	 * @return the list object
	 */
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, Class<?> objectClass, boolean isChild,
			IProgressMonitor g_monitor, String currentViewId, boolean checkExpand) {
		// Same as the previous overload with the view id and monitor in swapped order.
		return getInitialTreeLoad(triggerObject, null, objectClass, null, null, null, isChild, g_monitor, currentViewId,
				null, checkExpand);
	}

	@SuppressWarnings("null")
	public static ITreeObject getInitialTreeLoad(IModel triggerObject, IModel viewObject, Class<?> objectClass,
			String actionFunction, String reqCodeForCallToServer, String threadId, boolean isChild,
			IProgressMonitor monitor, String currentViewId, String currentSelectedPath, boolean checkExpand) {
		// The selected path is split on slashes. For example, home/user/src gives home, user and
		// src. The first segment is matched at this level, and deeper segments are handled by the
		// path-following expand helper, starting at index 1.
		String[] splits = null;
		if (currentSelectedPath != null) {
			splits = currentSelectedPath.split("/");
		}

		// Here the frame size limits paging: loading stops once the merged rows reach it, unless
		// the path or IFS rules below keep it going.
		int initialFramesize = 100;

		if (monitor != null) {
			initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", initialFramesize);
			monitor.subTask("Load data from server - load in progress - initial framesize: " + initialFramesize + " - please wait");
			monitor.worked(1);
		}

		Operation requestOperation, responseOperation, totalOperation;
		totalOperation = null;
		Container container;

		ITreeObject listObject = null;
		ITreeObject tempModelObject;

		Collection<Field> fields;

		Map<String, Field> additionalFields = null;

		String function;

		boolean moreRows = false;

		boolean moreRowsNeeded = false;

		boolean progress = false;

		boolean skipResponseHandling = false;

		// create request Operation
		try {
			listObject = (ITreeObject) objectClass.newInstance();

			function = listObject.getLIST_FUNCTION();
			if (isChild) {
				function = listObject.getCHILD_LIST_FUNCTION();
			}

			requestOperation = new Operation();
			container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			if (actionFunction != null) {
				container.addField("ACTION", actionFunction);
			}
			container.addField("FUNCTION", function);
			if (reqCodeForCallToServer != null) {
				container.addField("REQUESTCODE", reqCodeForCallToServer);
			}
			if (threadId != null) {
				container.addField("THREAD", threadId);
			}
			requestOperation.add(container);

			container = new Container("KEYLIST");
			container.add(listObject.getKeys(triggerObject, function));
			requestOperation.add(container);

			if (reqCodeForCallToServer != null && reqCodeForCallToServer.equals("REFRESH") && viewObject != null) {
				container = new Container("SCREEN");
				fields = viewObject.getFieldCollection();
				for (Field field : fields) {
					container.addField(field.getId(), field.getValue());
				}
				requestOperation.add(container);
			}

			totalOperation = null;
			moreRows = false;
			progress = false;
			moreRowsNeeded = false;
			boolean underInitialFramesize = true;

			int totalRowCount = 0;

			boolean initCall = true;

			skipResponseHandling = false;

			do {
				skipResponseHandling = false;
				responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation,
						"getListObject(SM,TC)-", monitor);

				if (responseOperation.getContainer("SCREEN") != null) {

					// Only the first reply with a SCREEN container goes to handleFilterRequest.
					// When that returns true, the reply is ignored and the loop runs again with
					// the request as that method left it.
					if (initCall) {
						/*
						 * check if Filter is too big -> limit exceeded in server
						 */
						if (handleFilterRequest(triggerObject, requestOperation, responseOperation)) {
							skipResponseHandling = true;
						}
						initCall = false;
					}

					if (!skipResponseHandling) {
						// The same row list is appended to the total and counted, so totalRowCount
						// is the number of merged rows across pages.
						moreRows = responseOperation.hasMoreRows();

						// create total data
						if (totalOperation == null) {
							totalOperation = responseOperation;
						} else {
							List<Row> rows = responseOperation.getRows();
							if (rows != null) {
								totalOperation.getContainer("SCREEN").addRows(rows);
							}
							totalOperation.getContainer("SCREEN").setFields(responseOperation.getContainer("SCREEN").getFields());
						}

						// add row count to total row count
						List<Row> rows = responseOperation.getRows();
						if (rows != null) {
							totalRowCount += rows.size();
						}

						// A PROGRESS control value on the total marks the list as in progress and
						// stops further paging regardless of the frame size.
						String controlFieldValue = totalOperation.getControlFieldValue();

						if (controlFieldValue != null && controlFieldValue.equals("PROGRESS")) {
							/* progress ends if middleware stopped indepent of the framesize */
							listObject.setProgress(true);
							progress = true;
						} else if (moreRows) {
							requestOperation.setRequestCode("PAGEDOWN");
							requestOperation.setThread(responseOperation.getThread());
						}

						// With a selected path, specialIFSHandling looks at this page's rows
						// against the first path segment. A true result lifts the frame-size limit
						// so paging can reach the selected entry.
						if (currentSelectedPath != null) {
							moreRowsNeeded = listObject.specialIFSHandling(rows, splits[0]);
						}
					}
				} else {
					// check errors
					totalOperation = responseOperation;
				}

				if (!skipResponseHandling) {
					// For example, with a frame size of 100 and pages of 40 rows, the third page
					// brings the total to 120. underInitialFramesize turns false and paging stops
					// even if the server has more rows.
					if (totalRowCount >= initialFramesize) {
						underInitialFramesize = false;
					}
					if (moreRowsNeeded) {
						underInitialFramesize = true;
					}
				}
				/* do while more rows but less than the framesize */
			} while ((monitor == null || (!monitor.isCanceled()))
					&& (skipResponseHandling || (listObject instanceof IFSFileObject && moreRows && (!progress))
							|| (moreRows && underInitialFramesize && (!progress))));
			// After the loop, moreRows is true when the frame size, a PROGRESS reply or a cancel
			// stopped paging with rows left. The model records this as more objects on the server.
			listObject.setMoreObjectsOnServer(moreRows);

			if (monitor != null) {
				monitor.subTask("Loading data in view - load in progress - please wait");
				monitor.worked(1);
			}

			// Working and response operation are the same merged total, and its thread is the one
			// of the first merged reply.
			listObject.setWorkingOperation(totalOperation);

			listObject.setResponseOperation(totalOperation);
			listObject.setThread(totalOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());

			// put header data of screen container into modelObject
			if (totalOperation.getContainer("SCREEN") != null) {
				container = totalOperation.getContainer("SCREEN");
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(totalOperation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject, null, true);

				// The sort column, its index and the direction found in the reply are stored on
				// the model together with the headers.
				listObject.setSortedFieldName(sortedGridObjects.getSortedFieldName());
				listObject.setSortedColumnIndex(sortedGridObjects.getSortedColumnIndex());
				listObject.setAscendingSort(sortedGridObjects.isAscendingSort());

				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				// Deployment logs copy MDAGP and MDRFP from the header, and send logs also copy
				// MDBCHN, into every row. All of these header fields must be present in the reply.
				if (listObject instanceof RFPDeploymentLog) {
					additionalFields = new LinkedHashMap<String, Field>();

					Field field1 = listObject.getFieldsField("MDAGP");
					Field field2 = listObject.getFieldsField("MDRFP");

					additionalFields.put("MDAGP", new Field("MDAGP", field1.getLabel(), field1.getValue(), "false", "false",
							field1.getType(), field1.getLength()));

					additionalFields.put("MDRFP", new Field("MDRFP", field2.getLabel(), field2.getValue(), "false", "false",
							field2.getType(), field2.getLength()));
				} else if (listObject instanceof RFPSendLog) {
					additionalFields = new LinkedHashMap<String, Field>();

					Field field1 = listObject.getFieldsField("MDAGP");
					Field field2 = listObject.getFieldsField("MDRFP");
					Field field3 = listObject.getFieldsField("MDBCHN");

					additionalFields.put("MDAGP", new Field("MDAGP", field1.getLabel(), field1.getValue(), "false", "false",
							field1.getType(), field1.getLength()));

					additionalFields.put("MDRFP", new Field("MDRFP", field2.getLabel(), field2.getValue(), "false", "false",
							field2.getType(), field2.getLength()));

					additionalFields.put("MDBCHN", new Field("MDBCHN", field3.getLabel(), field3.getValue(), "false", "false",
							field3.getType(), field3.getLength()));
				} else if (listObject instanceof JournalAnalysis) {

				}

				ExpandModel expandModel = listObject.getExpandModel();

				// create list info of container
				List<Row> rows = container.getRows();

				/* for progress monitor, if published */
				if (monitor != null) {
					monitor.subTask("Loading list model in progress - initial framesize: " + initialFramesize + ", please wait...");
					monitor.worked(1);
				}

				boolean expandAll = false;

				if (rows == null || rows.isEmpty()) {
					return listObject;
				}
				tempModelObject = null;

				int counter = 1;
				/* for progress monitor, if published ends here */

				for (Row row : rows) {
					// The row node is created by MdUtil.createTempObject before its fields are
					// set, so any fields it already holds are saved first.
					tempModelObject = MdUtil.createTempObject(row, objectClass);

					// get HeaderInformation and Row-Content
					sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass, listObject,
							tempModelObject, false);

					if (expandAll) {
						tempModelObject.setExpanded(true);
					} else {
						tempModelObject.setExpanded(row.isExpand());
					}
					tempModelObject.setExpandModel(expandModel);
					// Fields the new node already had are put back over the row's fields, so they
					// win when an id appears in both.
					Map<String, Field> currentFields = tempModelObject.getFields();
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					if (currentFields != null) {
						tempModelObject.getFields().putAll(currentFields);
					}
					tempModelObject.setRequestCodes(listObject.getRequestCodes());
					tempModelObject.setSessionId(triggerObject.getSessionId());
					tempModelObject.setThread(totalOperation.getThread());

					// handle different view/editor types
					if (tempModelObject instanceof RFP) {
						// RFP rows whose MHINTS value is 05 are replaced by an IH wrapper around
						// the row model. Everything after this, including the added child, works
						// on the wrapper.
						if (tempModelObject.getFieldValue("MHINTS").equals("05")) {
							IH changeObject = new IH();
							changeObject.setModel(tempModelObject);
							tempModelObject = changeObject;
						}
					}
					if (tempModelObject instanceof MdObject) {
						// MdObject rows whose MDINTS value is 05 are likewise replaced by an
						// ObjectHistory wrapper. The field must be present, as its value is
						// compared without a null check.
						if (tempModelObject.getFieldValue("MDINTS").equals("05")) {
							ObjectHistory changeObject = new ObjectHistory();
							changeObject.setModel(tempModelObject);
							tempModelObject = changeObject;
						}
					}

					// Log rows merge the header copies after any wrapping, so the copies land on
					// the node that is added to the tree.
					if (objectClass.equals(RFPDeploymentLog.class)) {
						tempModelObject.getFields().putAll(additionalFields);
					}

					if (objectClass.equals(RFPSendLog.class)) {
						tempModelObject.getFields().putAll(additionalFields);
					}

					/* init fields in Model with screen data */
					tempModelObject.fillImportantScreenFields(listObject);

					// handle selection if there is a selection for the current level
					if (tempModelObject instanceof IFSFileObject) {
						// An IFS row whose path name equals the first selected segment is forced
						// to expanded, so its children are loaded along the path below.
						if (currentSelectedPath != null && ((IFSFileObject) tempModelObject).isPathName(splits[0])) {
							tempModelObject.setExpanded(true);
						}
					}

					// checkExpand true skips all child loading at this point. Otherwise expanded
					// nodes with expanded children load them now, and collapsed IFS folders get a
					// PendingObject.
					if (!checkExpand) {
						if (tempModelObject.isExpanded() && tempModelObject.hasChildAndIsExpanded()) {

							if (monitor != null) {
								monitor.subTask("Loading expand information - load data from server in progress - please wait");
								monitor.worked(1);
							}

							// add trigger information to treeModelObject
							tempModelObject.addTriggerObjectFields(listObject);
							// The parent link and the trigger fields are set before the expand
							// call, so the child request can be built from this node.
							tempModelObject.setParent(listObject);

							// handle special ifs handling
							if (tempModelObject instanceof IFSFileObject) {
								// IFS nodes follow the selected path from its second segment.
								// Other nodes load their expanded subtree through the isAll expand
								// helper.
								handleExpand(tempModelObject, splits, 1);
							} else {
								// handle no ifs handling
								handleExpand(tempModelObject, expandAll, currentViewId);
							}
							if (monitor != null) {
								monitor.subTask("Loading data into view in progress - initial framesize: " + initialFramesize + " - please wait");
								monitor.worked(1);
							}
						} else if (tempModelObject instanceof IFSFileObject) {
							if (tempModelObject.isFieldValue("SUBOBJ")) {
								/* is a folder */
								PendingObject pendingObject = new PendingObject();
								tempModelObject.add(pendingObject);
							}
						}
					}

					// renew disabled actions
					ContextMenuHelper.setDisabledActionIds(currentViewId, tempModelObject);

					// put row data into listobject and listObject in ListArray
					listObject.add(tempModelObject);

					// For IFS lists the counter always counts rows. For other lists it only counts
					// with a monitor, so without one the stored total is 0. For example, three
					// rows with a monitor move the counter from 1 to 4, and the decrement stores
					// 3.
					if (listObject instanceof IFSFileObject) {
						counter++;
					} else {
						/* for progress monitor, if published */
						if (monitor != null) {
							counter++;
						}
					}

				}
				counter--;

				listObject.setTotalLoadedObjects(counter);
			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}

		return listObject;

	}

	/**
	 * Loads the node's children through getChildData, then recurses into every child whose path
	 * name matches the next segment. With segments a, b, c and counter 1, the children of a are
	 * loaded, b is matched and loaded, then c is matched and loaded, and the recursion stops at c
	 * because no segment is left.
	 */
	public static void handleExpand(ITreeObject treeObject, String[] splits, int counter) {
		try {
			getChildData(null, treeObject);
			if (splits.length > counter) {
				String filterString = splits[counter];
				if (treeObject.hasChildren()) {

					for (TreeObject child : treeObject.getChildren()) {
						// Every child is cast to IFSFileObject, so this helper only suits IFS
						// trees. A different child type throws a ClassCastException, which the
						// catch below logs.
						if (((IFSFileObject) child).isPathName(filterString)) {
							/* found matching Pathname -> expand folder */
							handleExpand(child, splits, counter + 1);
						}
					}
				}
			}
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
	}

	/**
	 * Populate expanded tree objects.
	 *
	 * @param treeObject the tree object
	 */
	public static void handleExpand(ITreeObject treeObject) {
		try {
			// Without a child header class, the child list function is used. With one, a header
			// node carrying the loaded headers is added first, followed by the children.
			Class<?> cohClazz = treeObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) ListDataController.getListObject(treeObject,
					treeObject.getCHILD_CLASS(), cohClazz == null);
			ITreeObject[] treeObjects = listModel.getChildren();
			if (treeObjects != null && treeObjects.length > 0) {
				/* handle header object */
				if (cohClazz != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) ((ITreeObject) treeObject).getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					/* add object for header handling */
					treeObject.add(coh);
				}
				for (ITreeObject to : treeObjects) {
					// Each child's children are cleared before reuse. Expanded children recurse,
					// and collapsed ones get a PendingObject when SUBOBJ parses as true; only the
					// text true in any case does. A missing SUBOBJ field throws, and the catch
					// below logs it.
					to.clearChildren();
					if (to.isExpanded()) {
						handleExpand(to);
					} else {
						boolean isSubobject = Boolean.parseBoolean(to.getFields().get("SUBOBJ").getValue());
						if (isSubobject) {
							PendingObject pendingObject = new PendingObject();
							to.add(pendingObject);
						}
					}
					treeObject.add(to);
				}
			}
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
	}

	/**
	 * Populate expanded tree objects.
	 *
	 * @param parentObject  the parent tree object
	 * @param isAll         the expand all flag
	 * @param currentViewId the current view id
	 */
	public static void handleExpand(ITreeObject parentObject, boolean isAll, String currentViewId) {
		try {
			// Same structure as the previous helper, but children come from getChildrenForParent
			// with isAll and the view id, and SUBOBJ is tested with isFieldValue.
			Class<?> cohClazz = parentObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) ListDataController.getChildrenForParent(parentObject,
					parentObject.getCHILD_CLASS(), cohClazz == null, isAll, currentViewId,
					parentObject.getCHILD_CLASS().getSimpleName());
			ITreeObject[] treeObjects = listModel.getChildren();
			if (treeObjects != null && treeObjects.length > 0) {
				/* handle header object */
				if (cohClazz != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) parentObject.getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					/* add object for header handling */
					parentObject.add(coh);
				}
				for (ITreeObject to : treeObjects) {
					to.clearChildren();
					if (to.isExpanded()) {
						handleExpand(to, isAll, currentViewId);
					} else {
						if (to.isFieldValue("SUBOBJ")) {
							PendingObject pendingObject = new PendingObject();
							to.add(pendingObject);
						}
					}
					parentObject.add(to);
				}
			}
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
	}

	/**
	 * Populate expanded tree objects.
	 *
	 * @param treeObject the tree object
	 */
	public static void handleExpand3(ITreeObject treeObject) {
		try {
			// Same as the other expand helpers but with expandAll false and no view id. Recursion
			// goes through this method, so the whole expanded subtree loads this way.
			Class<?> cohClazz = treeObject.getCHILD_HEADER_CLASS();
			ITreeObject listModel = (ITreeObject) ListDataController.getChildrenForParent(treeObject,
					treeObject.getCHILD_CLASS(), cohClazz == null, false);
			ITreeObject[] treeObjects = listModel.getChildren();
			if (treeObjects != null && treeObjects.length > 0) {
				/* handle header object */
				if (cohClazz != null) {
					Map<String, Item> headers = listModel.getHeaders();
					ITreeObject coh = (ITreeObject) treeObject.getCHILD_HEADER_CLASS().newInstance();
					coh.setHeaders(headers);
					/* add object for header handling */
					treeObject.add(coh);
				}
				for (ITreeObject to : treeObjects) {
					to.clearChildren();
					if (to.isExpanded()) {
						handleExpand3(to);
					} else {
						if (to.isFieldValue("SUBOBJ")) {
							PendingObject pendingObject = new PendingObject();
							to.add(pendingObject);
						}
					}
					treeObject.add(to);
				}
			}
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
	}

	/**
	 * Loads the children of a tree object.
	 *
	 * @param triggerObject the trigger object
	 * @param targetClass   the class of the children
	 * @return the children
	 */
	public static List<ITreeObject> getChildrenForObject(ITreeObject triggerObject, Class<?> targetClass) {
		// Fetches every page of children without a monitor or limit and returns plain child
		// objects of targetClass. Each child carries only the row fields; no session, thread or
		// parent is set.
		ArrayList<ITreeObject> result = new ArrayList<ITreeObject>();
		long startTime = System.currentTimeMillis();

		String thread = null;

		// function for call to server
		try {
			/* check for child function in Object */
			String function = triggerObject.getCHILD_LIST_FUNCTION();

			// create request Operation
			Operation requestOperation = new Operation();
			Container container = new Container("GLOBAL");
			container.add(FIELD_LANGID);
			container.addField("FUNCTION", function);
			requestOperation.add(container);

			container = new Container("KEYLIST");
			// The keys come from the trigger's own getKeys for its child function, not from the
			// target class.
			container.add(triggerObject.getKeys(function));
			requestOperation.add(container);

			Operation responseOperation;
			Operation totalResponseOperation = null;

			boolean moreRows = false;

			do {
				responseOperation = ConnectionController.runMiddleware(triggerObject, Operation.class, requestOperation,
						"getChildrenForObject(SM,TC)-");

				thread = responseOperation.getThread();
				if (responseOperation.getContainer("SCREEN") != null) {

					moreRows = responseOperation.hasMoreRows();

					// create total data
					if (totalResponseOperation == null) {
						totalResponseOperation = responseOperation;
					} else {
						List<Row> rows = responseOperation.getRows();
						if (rows != null) {
							totalResponseOperation.getContainer("SCREEN").addRows(rows);
						}
						totalResponseOperation.getContainer("SCREEN").setFields(
								responseOperation.getContainer("SCREEN").getFields());
					}

					if (moreRows) {
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
					}

				} else {
					// check errors
					totalResponseOperation = responseOperation;
				}
			} while (moreRows);

			// put header data of screen container into modelObject
			if (totalResponseOperation.getContainer("SCREEN") != null) {
				container = totalResponseOperation.getContainer("SCREEN");

				// create list info of container
				List<Row> rows = container.getRows();

				if (rows == null || rows.isEmpty()) {
					return result;
				}

				ITreeObject childObject;

				// The header pass runs against a ListDataControllerClosure instance in place of a
				// list model, and one sorting result is reused for every row.
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, targetClass,
						new ListDataControllerClosure(), null, true);

				for (Row row : rows) {
					childObject = (ITreeObject) targetClass.newInstance();
					childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					result.add(childObject);
				}

			}

		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}

		return result;

	}

	/**
	 * Gets the children data.
	 *
	 * @param repositoryParam the repository, used for option list items
	 * @param treeObject      the tree object
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	public static void getChildData(Repository repositoryParam, ITreeObject treeObject)
			throws InstantiationException, IllegalAccessException {

		// For an OptionListItem, the repository argument supplies the function, keys and child
		// class, so it must not be null then. For any other node, the node itself is the parent.
		ITreeObject parentObject = treeObject;
		if (treeObject instanceof OptionListItem) {
			parentObject = repositoryParam;
		}

		// function for call to server
		/* check for child function in Object */
		String function = parentObject.getCHILD_LIST_FUNCTION();

		// create request Operation
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		container = new Container("KEYLIST");
		// Server and IFS nodes send their concatenated key. Other nodes send the parent's keys,
		// plus the assist field when the parent has an ASSIST field.
		if (treeObject instanceof ServerObject) {
			container.add(treeObject.getConcatinatedKey());
		} else if (treeObject instanceof IFSFileObject) {
			container.add(treeObject.getConcatinatedKey());
		} else {
			container.add(parentObject.getKeys());
			if (parentObject.getFieldsField("ASSIST") != null) {
				container.add(FIELD_ASSIST);
			}
		}

		outOperation.add(container);

		Operation inOperation;
		Operation totalOperation = null;

		boolean moreRows = false;

		// All pages are fetched without a limit or cancel check, with the same merge rule as the
		// other loaders.
		do {
			inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, outOperation,
					"getListData_TO_");

			if (inOperation.getContainer("SCREEN") != null) {

				moreRows = inOperation.hasMoreRows();

				// create total data
				if (totalOperation == null) {
					totalOperation = inOperation;
				} else {
					List<Row> rows = inOperation.getRows();
					if (rows != null) {
						totalOperation.getContainer("SCREEN").addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(
							inOperation.getContainer("SCREEN").getFields());
				}

				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					outOperation.setThread(inOperation.getThread());
				}

			} else {
				// check errors
				totalOperation = inOperation;
			}

		} while (moreRows);

		// Old children are cleared only after all pages have arrived, so an exception during the
		// calls leaves the previous children in place.
		treeObject.clearChildren();

		ITreeObject tempModelObject;

		Container screenContainer = null;
		Set<Item> requestCodes;
		SortedGridObjects sortedGridObjects;
		Integer sessionId = treeObject.getSessionId();
		String thread = totalOperation.getThread();

		// put header data of screen container into listModel
		if (totalOperation.getContainer("SCREEN") != null) {
			screenContainer = totalOperation.getContainer("SCREEN");
			requestCodes = totalOperation.getRequestCodes();

			// create rows info of container
			sortedGridObjects = MdUtil.getSortedObjects(null, screenContainer, function, null, treeObject, null, true);

			// One expand model, derived from the merged reply, is shared by all new children.
			ExpandModel expandModel = TreeObject.getExpandModel(totalOperation);

			// create list info of container
			List<Row> rows = screenContainer.getRows();
			if (rows != null && !rows.isEmpty()) {

				tempModelObject = null;
				for (Row row : rows) {

					// create tempModelObject
					tempModelObject = (ITreeObject) parentObject.getCHILD_CLASS().newInstance();
					tempModelObject.setExpanded(row.isExpand());
					tempModelObject.setExpandModel(expandModel);
					tempModelObject.setRequestCodes(requestCodes);
					tempModelObject.setSessionId(sessionId);
					tempModelObject.setThread(thread);
					tempModelObject.setHeaders(sortedGridObjects.getSortedHeaders());
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

					ITreeObject newTO = (ITreeObject) parentObject.getCHILD_CLASS().newInstance();

					if (tempModelObject instanceof IHObject || tempModelObject instanceof IHObjectHeader) {
						newTO.setTreeObject(tempModelObject, false);
						treeObject.add(newTO);
					} else if (tempModelObject instanceof ObjectAttribute) {
						newTO.setTreeObject(tempModelObject, false);
						treeObject.add(newTO);
					} else if (tempModelObject instanceof IFSObject) {
						// the keys of the KEYLIST container hold the path of the request
						Key key = container.getKeys().get(0);
						// IFS rows get RPATH from the first request key and MDPATH from their own
						// MDOBJN. Folder rows flagged MDDIRF are then passed to setTreeObject
						// again with true.
						tempModelObject.putField(new Field("RPATH", key.getValue()));
						tempModelObject.putField(new Field("MDPATH", tempModelObject.getFieldValue("MDOBJN")));
						tempModelObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);

						newTO.setTreeObject(tempModelObject, false);
						treeObject.add(newTO);
						if (tempModelObject.isFieldValue("MDDIRF")) {
							newTO.setTreeObject(newTO, true);
						}
					} else if (tempModelObject instanceof RMTObject) {
						// Remote rows also take SERVER from the second request key, so the KEYLIST
						// must hold at least two keys for RMTObject children.
						Key key = container.getKeys().get(0);
						tempModelObject.putField(new Field("RPATH", key.getValue()));
						tempModelObject.putField(new Field("MDPATH", tempModelObject.getFieldValue("MDOBJN")));

						Key key2 = container.getKeys().get(1);

						tempModelObject.putField(new Field("SERVER", key2.getValue()));
						tempModelObject.copyFieldsFrom(treeObject, ServerObject.LFOLDRaINCPTH);

						newTO.setTreeObject(tempModelObject, false);
						treeObject.add(newTO);
						if (tempModelObject.isFieldValue("MDDIRF")) {
							newTO.setTreeObject(newTO, true);
						}
					} else if (tempModelObject instanceof IFSFileObject) {

						// IFS file rows pass their SUBOBJ flag to setTreeObject, are added through
						// addAsChild, and mark the parent as expanded.
						newTO.setTreeObject(tempModelObject, tempModelObject.isFieldValue("SUBOBJ"));
						treeObject.addAsChild((IFSFileObject) newTO);
						treeObject.setExpanded(true);
					} else {
						// Any other row type is added and then passed to setTreeObject with true
						// on itself.
						newTO.setTreeObject(tempModelObject, false);
						treeObject.add(newTO);
						newTO.setTreeObject(newTO, true);
					}
				}

			}

		}

		// Messages of the merged reply are shown after the children are built.
		totalOperation.showMessages();

	}

	/**
	 * Gets the children data.
	 *
	 * @param treeObject  the parent object
	 * @param ifsNet      load IFS children instead of remote children
	 * @param requestCode not used
	 * @return the children
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	public static List<ITreeObject> getChildren(ITreeObject treeObject, boolean ifsNet, String requestCode)
			throws InstantiationException, IllegalAccessException {
		ArrayList<ITreeObject> result = new ArrayList<ITreeObject>();

		String function = null;

		// ifsNet selects the IFS list function, otherwise the remote list function. The same
		// function also decides which keys are taken from the node.
		if (ifsNet) {
			function = "X.IFS.LST";
		} else {
			function = "X.RMT.LST";
		}

		// The keys are taken between saveFields and recoverFields, so the node's fields are
		// restored before the server call.
		treeObject.saveFields();

		Operation outOperation = new Operation();

		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);

		container = new Container("KEYLIST");
		container.add(treeObject.getKeys(function));
		outOperation.add(container);

		treeObject.recoverFields();

		Operation inOperation;
		Operation totalOperation = null;

		boolean moreRows = false;

		do {
			inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, outOperation,
					"getChildren_TO_");

			if (inOperation.getContainer("SCREEN") != null) {

				moreRows = inOperation.hasMoreRows();

				// create total data
				if (totalOperation == null) {
					totalOperation = inOperation;
				} else {
					List<Row> rows = inOperation.getRows();
					if (rows != null) {
						totalOperation.getContainer("SCREEN").addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(
							inOperation.getContainer("SCREEN").getFields());
				}

				if (moreRows) {
					outOperation.setRequestCode("PAGEDOWN");
					outOperation.setThread(inOperation.getThread());
				}

			} else {
				// check errors
				totalOperation = inOperation;
			}

		} while (moreRows);

		// put header data of screen container into modelObject
		if (totalOperation.getContainer("SCREEN") != null) {
			container = totalOperation.getContainer("SCREEN");
			// The reply's single fields are merged into every row after its grid fields,
			// overwriting row fields with the same id.
			Map<String, Field> singleFieldsMap = container.getFieldMap();

			// create list info of container
			List<Row> rows = container.getRows();

			SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, null, treeObject,
					null, true);

			if (rows == null || rows.isEmpty()) {
				return result;
			} else {
				ITreeObject tempModelObject;
				for (Row row : rows) {
					// Children are instances of the node's own class and carry its session id, but
					// no thread or request codes.
					tempModelObject = (ITreeObject) treeObject.getClass().newInstance();
					tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModelObject.getFields().putAll(singleFieldsMap);
					tempModelObject.setSessionId(treeObject.getSessionId());
					result.add(tempModelObject);
				}
			}
		}

		return result;

	}

	/**
	 * Creates list object as result of a request-reply.
	 *
	 * @param fromObject  from ModelObject
	 * @param objectClass the object class which must be created
	 * @return the i model
	 */
	public static IModel createListObject(IModel fromObject, Class<?> objectClass) {

		IModel listObject = null;
		try {
			// No server call is made: the model is built from the reply already held by
			// fromObject, using the class's detail function to read fields and headers.
			listObject = (IModel) objectClass.newInstance();

			Operation operation = fromObject.getResponseOperation();
			String thread = fromObject.getThread();

			listObject.setResponseOperation(operation);
			listObject.setThread(thread);
			listObject.setTriggerObject(fromObject);
			listObject.setSessionId(fromObject.getSessionId());

			// put header data of screen container into modelObject
			if (operation.getContainer("SCREEN") != null) {
				Container container = operation.getContainer("SCREEN");
				String function = listObject.getDETAIL_FUNCTION();
				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(operation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function, objectClass,
						listObject, null, true);

				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				listObject.setList(new Vector<IModel>());

				// create list info of container
				List<Row> rows = container.getRows();

				if (rows != null && !rows.isEmpty()) {
					for (Row row : rows) {
						IModel tempModelObject = (IModel) objectClass.newInstance();
						tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(fromObject.getSessionId());
						tempModelObject.setThread(thread);
						listObject.getList().add(tempModelObject);
					}

				}
			}
		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}
		// Messages are shown after the rows are built. If instantiation failed, listObject is
		// still null at this point.
		listObject.showMessages();

		return listObject;

	}

	/**
	 * Creates list object as result of a request-reply.
	 *
	 * @param fromObject       from ModelObject
	 * @param objectClass      the target object class which must be created
	 * @param detailFktion     the fktion to used from response
	 * @param listDetailFields the fields shown with a 'select all' field
	 * @return the i model
	 */
	public static IModel createListObject(IModel fromObject, Class<?> objectClass, String detailFktion,
			List<String> listDetailFields) {

		IModel listObject = null;
		try {
			listObject = (IModel) objectClass.newInstance();

			Operation operation = fromObject.getResponseOperation();
			String thread = fromObject.getThread();

			listObject.setResponseOperation(operation);
			listObject.setThread(thread);
			listObject.setTriggerObject(fromObject);
			listObject.setSessionId(fromObject.getSessionId());

			// put header data of screen container into modelObject
			if (operation.getContainer("SCREEN") != null) {
				Container container = operation.getContainer("SCREEN");
				// A null detailFktion falls back to the class's detail function. The class is only
				// passed to the sorting when that fallback is used.
				String function = detailFktion;
				if (function == null) {
					function = listObject.getDETAIL_FUNCTION();
				}

				listObject.setFields(container.getFieldMap(function));
				listObject.setRequestCodes(operation.getRequestCodes());

				// create rows info of container
				SortedGridObjects sortedGridObjects = MdUtil.getSortedObjects(null, container, function,
						detailFktion == null ? objectClass : null, listObject, null, true);

				listObject.setHeaders(sortedGridObjects.getSortedHeaders());

				listObject.setList(new Vector<IModel>());

				// create list info of container
				List<Row> rows = container.getRows();
				if (rows != null && !rows.isEmpty()) {

					// The leading select-all row holds one boolean field per detail field, named
					// with an ALL suffix; for example, MDSEL gives MDSELALL. listDetailFields must
					// not be null when the reply has rows.
					IModel tempModelObject = (IModel) objectClass.newInstance();

					for (String fieldName : listDetailFields) {
						Field field = new Field(fieldName + "ALL", "select all", "false", "true", "false", "B", 1);
						field.setTooltip("select all");
						tempModelObject.putField(field);
					}
					listObject.getList().add(tempModelObject);

					tempModelObject = null;
					for (Row row : rows) {
						tempModelObject = (IModel) objectClass.newInstance();

						// Data rows are converted with the function, the detail field names and
						// the item descriptions, rather than with the full sorted grid objects.
						tempModelObject.setFields(row.getSortedItemsMapAsFields(function, listDetailFields,
								sortedGridObjects.getSortedItemDescriptions()));
						tempModelObject.setRequestCodes(listObject.getRequestCodes());
						tempModelObject.setSessionId(fromObject.getSessionId());
						tempModelObject.setThread(thread);
						listObject.getList().add(tempModelObject);
					}

				}
			}
		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}
		listObject.showMessages();

		return listObject;

	}

	/**
	 * Sets the expand state asynchronously in the UI thread.
	 *
	 * @param treeObject the tree object
	 * @param expand     the expand
	 */
	public static void setExpandState(final ITreeObject treeObject, final boolean expand) {

		// The closure runs later on the display's UI thread. This method returns at once, so the
		// expand state is not yet applied when it returns.
		Display.getDefault().asyncExec(new ListDataControllerClosure2(treeObject, expand));

	}

	/**
	 * Creates the list.
	 *
	 * @param triggerObject     the list object to fill
	 * @param container         the container
	 * @param sortedGridObjects the sorted grid objects
	 */
	public static void createList(IModel triggerObject, Container container, SortedGridObjects sortedGridObjects) {

		try {
			// create list info of container
			triggerObject.setList(new Vector<IModel>());

			List<Row> rows = container.getRows();
			if (rows == null || rows.isEmpty()) {
				return;
			}

			for (Row row : rows) {
				// Rows are instances of the model's own class and inherit its request codes,
				// session id and thread. A failure is logged, and the list keeps the rows added so
				// far.
				IModel tempModelObject = (IModel) triggerObject.getClass().newInstance();
				tempModelObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
				tempModelObject.setRequestCodes(triggerObject.getRequestCodes());
				tempModelObject.setSessionId(triggerObject.getSessionId());
				tempModelObject.setThread(triggerObject.getThread());
				triggerObject.getList().add(tempModelObject);
			}

		} catch (Exception ex) {
			MdLog.logError(LOG, ex);
		}
	}

	public static void runRequestCode(IModel g_viewObject, String requestCode) {
		Operation inOperation = null;
		Operation currentResponseOperation = g_viewObject.getResponseOperation();

		Operation outOperation = new Operation();

		// The GLOBAL container of the current response is reused as the same object and gets the
		// new request code, so the stored response is changed as well.
		Container container = currentResponseOperation.getContainer("GLOBAL");
		container.setRequestCode(requestCode);
		outOperation.add(currentResponseOperation.getContainer("GLOBAL"));

		container = new Container("SCREEN");
		// The view's field list goes out as the SCREEN container. The reply replaces the view's
		// response operation, but no fields or rows are rebuilt from it here.
		container.setFields(g_viewObject.getFieldList());
		outOperation.add(container);

		inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, outOperation, requestCode, null);

		// copy request header data to modelObject
		g_viewObject.setResponseOperation(inOperation);

		MdLog.logDebug(LOG, "runRequestCode done");
	}
}
