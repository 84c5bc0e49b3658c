package com.md.mdcms.views.helper;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.GitWebhookDelivery;
import com.md.mdcms.model.GitWebhookObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdPipelineServer;
import com.md.mdcms.model.MdxrefObjects;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.Subtask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;

public class ContextMenuHelper implements MdConstants {
	private static Logger LOG = LogManager.getLogger(ContextMenuHelper.class);
	private static List<String> DISABLE_XREF_RQ_MDOBJT = Arrays.asList("*DTAGRP", "*DUMMY", "*IFS", "*MSGD",
			"*REMOTE", "*SOURCE");

	private static List<String> objectActionRequestCodes;

	/**
	 * Disable MenuManager items which are not applicable for selected object
	 *
	 * @param manager
	 * @param selectedObject
	 * @param selectedObjectsInView
	 */
	public static void disableOptions(IMenuManager manager, IModel selectedObject, List<IModel> selectedObjectsInView) {
		// Without a multi-selection, the single selected object is checked on its own.
		// Arrays.asList returns a fixed-size list, so it must not be grown later.
		if (selectedObjectsInView == null) {
			selectedObjectsInView = Arrays.asList(selectedObject);
		}
		// Only MdObject selections get their menu adjusted here. Other model types use the
		// disabled-id list built by setDisabledActionIds.
		if (selectedObject instanceof MdObject) {
			disableObjectActions(manager, selectedObject, selectedObjectsInView);
		}
	}

	/**
	 * Disable Object ActionItems which are not applicable for selected object
	 *
	 * @param manager
	 * @param selectedObject
	 * @param selectedObjectsInView
	 */
	private static void disableObjectActions(IMenuManager manager, IModel selectedObject,
			List<IModel> selectedObjectsInView) {
		// if object is not a program or service program, or it is deleted, then
		// disable "BMODLST"
		String mdobjtValue = selectedObject.getFieldValue("MDOBJT");
		String mdfolbValue = selectedObject.getFieldValue("MDFOLB");
		if (!(mdobjtValue.equals("*PGM") || mdobjtValue.equals("*SRVPGM")) || mdfolbValue.equals("*DELETE")) {
			disableAction(manager, "BMODLST");
		}
		// disable "VIEWSRC" command when developer not allowed to edit or no entry in
		// flags
		if (!selectedObject.isFieldValue("CANVIEW") && !selectedObject.isFieldValue("CANEDIT")) {
			disableAction(manager, "VIEWSRC");
		}
		// disable "EDITSRC" when developer is not allowed to edit
		if (!selectedObject.isFieldValue("CANEDIT")) {
			disableAction(manager, "EDITSRC");
		}
		// disable "COMMIT" command when commit option is not available
		if (!selectedObject.isFieldValue("CMTOPT")) {
			disableAction(manager, "COMMIT");
		}
		// disabled when MDFOLB is a URL
		if (selectedObject.getFieldValue("MDFOLB").startsWith("http://")
				|| selectedObject.getFieldValue("MDFOLB").startsWith("https://")) {
			disableAction(manager, "COMPWCMT");
		}
		// disable "COMPARE DIRECT" command when object is an directory
		if (selectedObject.isFieldValue("MDDIRF")) {
			disableAction(manager, "COMPARE3");
		}

		// disable command "Version Compare" for folders and when the object has no
		// commit icon flag

		if (selectedObject.isFolder() || !selectedObject.isFieldValue("CMTICO")) {
			disableAction(manager, "VIEWCMT");
			disableAction(manager, "COMPWCMT");
		}

		// disable command "Version Compare" for Objects only exists on Git
		if (!selectedObject.isLocal()) {
			disableAction(manager, "COMPWCMT");
			disableAction(manager, "COMMIT");
		}

		// disable "COMPWCMT" if object has no version in repository
		if (selectedObject.isNotInRep()) {
			disableAction(manager, "VIEWCMT");
			disableAction(manager, "COMPWCMT");
		}

		// disable version compare menus if source type is not supported e.g. type is
		// compiled
		String srctypValue = selectedObject.getFieldValue("SRCTYP");
		// A null SRCTYP leaves the compare actions enabled. Only an explicit empty value marks the
		// source type as unsupported.
		if (srctypValue != null && srctypValue.equals("")) {
			disableAction(manager, "COMPWCMT");
			disableAction(manager, "COMPARE3");
		}

		if (!selectedObject.isFieldValue("COMPSRC")) {
			disableAction(manager, "COMPSRC");
		}
		if (!selectedObject.isFieldValue("CLOGLST")) {
			disableAction(manager, "CLOGLST");
		}

		// Disable the release lock options when the selected object is not locked.
		if (!ConnectionController.isObjectLocked(selectedObject)) {
			disableAction(manager, "RELSLOCK");
			disableAction(manager, "RELLOCK");
		}

		// disable "Assign to release plan" item if some objects are already assigned
		// this can also be multi select
		if (checkSelectedObjects(selectedObjectsInView, "MDRFP", "GREATER", "0")) {
			disableAction(manager, "RFPASSIGN");
		}

		// disable "Remove from Project" if selected objects are not assigned to any
		// Release Plan (MDRFP equals 0)
		if (checkSelectedObjects(selectedObjectsInView, "MDRFP", "EQUALS", "0")) {
			disableAction(manager, "REMOVE");
		}

		// disables "Open current Plan" when selected object is not assigned to an
		// plan.
		if (selectedObject.getFieldValue("MDRFP").equals("0")) {
			disableAction(manager, "RFPOPEN");
		}
		// disable "RFPOPSM" when edit mode is not "Submit - Modify"
		String mdintsValue = selectedObject.getFieldValue("MDINTS");
		// A missing MDINTS leaves RFPOPSM enabled. Any other value than "01" disables it.
		if (mdintsValue != null && !mdintsValue.equals("01")) {
			disableAction(manager, "RFPOPSM");
		}
		String mdcstsValue = selectedObject.getFieldValue("MDCSTS");
		if (mdcstsValue == null || mdcstsValue.equals("")) {
			disableAction(manager, "VIEWSPLF");
		}
		String mdrstsValue = selectedObject.getFieldValue("MDRSTS");
		if (mdrstsValue == null || mdrstsValue.equals("")) {
			disableAction(manager, "VERSLST");
		}
		String clnkolstValue = selectedObject.getFieldValue("CLNKOLST");
		if (clnkolstValue == null || clnkolstValue.equals("") || clnkolstValue.equals("false")) {
			disableAction(manager, "CLNKOLST");
		}
		if (!(mdobjtValue.equals("*IFS") || mdobjtValue.equals("*REMOTE"))) {
			disableAction(manager, "SCROLST");
		}
	}

	/**
	 * @param manager
	 * @param actionIds
	 */
	private static void disableAction(IMenuManager manager, String... actionIds) {
		String currentActionId = null;
		try {
			if (actionIds != null && actionIds.length > 0) {
				for (String actionId : actionIds) {
					currentActionId = actionId;
					IContributionItem item = manager.find(actionId);
					((Action) ((ActionContributionItem) item).getAction()).setEnabled(false);

				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + currentActionId, e);
		}
	}

	/**
	 * check selected objects for given fieldName and fieldValue
	 *
	 * @param selectedObjectsInView
	 * @param fieldName
	 * @param compareSign
	 * @param compareValue
	 * @return true if given fieldValue is equals or greater than compare value
	 */
	private static boolean checkSelectedObjects(List<IModel> selectedObjectsInView, String fieldName,
			String compareSign, String compareValue) {
		for (IModel iModel : selectedObjectsInView) {
			if (compareSign.equals("GREATER")) {
				// greater than
				if (iModel.getFieldValue(fieldName).equals(compareValue)) {
					return false;
				} else {
					continue;
				}
			} else if (compareSign.equals("EQUALS")) {
				if (!iModel.getFieldValue(fieldName).equals(compareValue)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets disabled ActionIds in given modelObject
	 *
	 * @param viewId
	 * @param modelObject
	 */
	public static void setDisabledActionIds(String viewId, IModel modelObject) {
		try {
			// A missing view id falls back to the model's own list view id. A warning is still
			// logged so the caller can be found.
			if (viewId == null) {
				viewId = modelObject.getListViewId();
				MdLog.logWarning(LOG, "viewId is null, please check - modelObject: " + modelObject.getClass().getName(),
						null);
			}

			if (modelObject instanceof MdObject) {
				disableForMdObject(modelObject);
			} else if (modelObject instanceof Project) {
				disableForProject(modelObject);
			} else if (modelObject instanceof MdxrefObjects) {
				disableForXREFObjects(modelObject);
			} else if (modelObject instanceof IHObject || modelObject instanceof ObjectHistory) {

				if (viewId != null && (viewId.equals("com.md.mdcms.views.MdProjectView")
						|| viewId.equals("com.md.mdcms.views.MdTaskView")
						|| viewId.equals("com.md.mdcms.views.MdSubtaskView"))) {
					disableForIHObject2(modelObject);
				} else if (viewId != null && viewId.equals("com.md.mdcms.views.MdRFPView")) {
					disableForIHObjectRFP(modelObject);
				} else if (viewId != null && (viewId.equals("com.md.mdcms.views.MdInstallationHistoryView")
						|| viewId.equals("com.md.mdcms.views.MdObjectHistoryView"))) {
					disableForIHObjectIH(modelObject);
				}
			} else if (modelObject instanceof IH) {

				if (viewId != null && (viewId.equals("com.md.mdcms.views.MdRFPView")
						|| viewId.equals("com.md.mdcms.views.MdInstallationHistoryView"))) {
					disableForIHRFP(modelObject);
				}
			} else if (modelObject instanceof RFP) {
				disableForRFP(modelObject);
			} else if (modelObject instanceof RFPSend) {
				disableForRFPSend(modelObject);
			} else if (modelObject instanceof RFPSendObject) {
				disableForRFPSendObject(modelObject);
			} else if (modelObject instanceof RFPSendHistory) {
				disableForRFPSendHistory(modelObject);
			} else if (modelObject instanceof Subtask) {
				disableForSubtask(modelObject);
			} else if (modelObject instanceof ExternalReference) {
				disableForExternalReferences(modelObject);
			} else if (modelObject instanceof ObjectAttribute) {
				disableForObjectAttribute(modelObject);
			} else if (modelObject instanceof RapidCopyStatus) {
				disableForRapidCopyStatus(modelObject);
			} else if (modelObject instanceof Services) {
				disableForServices(modelObject);
			} else if (modelObject instanceof MdPipelineServer) {
				disableForPipelineServer(modelObject);
			} else if (modelObject instanceof AzureProjectMapping) {
				disableForAzureProjectMapping(modelObject);
			} else if (modelObject instanceof CodeReviewResults) {
				if (!modelObject.isFieldValue("OVERRIDE")) {
					modelObject.getDisabledActionIds().add("OVERRIDE");
				}
			} else if (modelObject instanceof GitWebhookDelivery) {
				if (!modelObject.isFieldValue("OBJECTS")) {
					modelObject.getDisabledActionIds().add("OBJECTS");
				}
			} else if (modelObject instanceof GitWebhookObject) {
				// Uses the integer value, so any plan number below 1, including 0, counts as no
				// plan.
				if (modelObject.getIntegerFieldValue("MDRFP") < 1) {
					modelObject.getDisabledActionIds().add("RFPLST");
				}
			} else if (modelObject instanceof Links) {
				// A remote link can be neither deleted nor downloaded. A local link allows
				// download only when MDLNKT is "A".
				if (modelObject.isFieldValue("REMOTE")) {
					modelObject.getDisabledActionIds().add("DELETE");
					modelObject.getDisabledActionIds().add("ATTDWL");
				} else if (!modelObject.getFieldValue("MDLNKT").equals("A")) {
					modelObject.getDisabledActionIds().add("ATTDWL");
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG,
					"Problem to setDisabledActionIds for listViewId: " + viewId + " targetObject: "
							+ modelObject.getClass().getName(),
					e);
		}
	}

	private static void disableForServices(IModel modelObject) {
		if (modelObject.getFieldValue("LOGFUN").equals("")) {
			modelObject.getDisabledActionIds().add("LOGS");
		}

	}

	private static void disableForAzureProjectMapping(IModel modelObject) {
		String mdimplValue = modelObject.getFieldValue("MDIMPL");
		if (mdimplValue == null || mdimplValue.trim().equals("")) {
			modelObject.getDisabledActionIds().add("FLDMAP");
			modelObject.getDisabledActionIds().add("AZTMD");
			modelObject.getDisabledActionIds().add("MDTAZ");
		}
	}

	private static void disableForPipelineServer(IModel modelObject) {
		String mduserValue = modelObject.getFieldValue("MDAUTU");
		if (mduserValue == null || mduserValue.trim().equals("")) {
			modelObject.getDisabledActionIds().add("UPDTOK");
		}
		String prjmapValue = modelObject.getFieldValue("PRJMAP");
		if (prjmapValue == null || prjmapValue.trim().equals("")) {
			modelObject.getDisabledActionIds().add("PRJMAP");
		}
		String usrmapValue = modelObject.getFieldValue("USRMAP");
		if (usrmapValue == null || usrmapValue.trim().equals("")) {
			modelObject.getDisabledActionIds().add("USRMAP");
		}
		String wbhookValue = modelObject.getFieldValue("WBHOOK");
		if (wbhookValue == null || wbhookValue.trim().equals("")) {
			modelObject.getDisabledActionIds().add("WBHOOK");
		}
		
		// Exactly one of CODEREVIEW and ATRPIPE is disabled. CODEREVIEW stays enabled only for
		// pipeline type "SONQ", and ATRPIPE is disabled only for that type. A null MDPIPE disables
		// CODEREVIEW.
		String mdpipeValue = modelObject.getFieldValue("MDPIPE");
		if (mdpipeValue == null || !mdpipeValue.trim().equals("SONQ")) {
			modelObject.getDisabledActionIds().add("CODEREVIEW");
		}else {
			if(mdpipeValue.trim().equals("SONQ")) {
				modelObject.getDisabledActionIds().add("ATRPIPE");
			}
		}
	}

	private static void disableForXREFObjects(IModel modelObject) {
		String objaValueToUse = null;
		// USRATR takes precedence, and MDOBJA is used only when USRATR is null. An empty USRATR is
		// therefore still used and is not replaced.
		objaValueToUse = modelObject.getFieldValue("USRATR");

		if (objaValueToUse == null) {
			objaValueToUse = modelObject.getFieldValue("MDOBJA");
		}
		if (objaValueToUse != null) {
			if (!objaValueToUse.equals("PF-DTA")) {
				modelObject.getDisabledActionIds().add("JRNALST");
			}
		}

		String usrtypValue = modelObject.getFieldValue("USRTYP");

		// IBMISEP is only offered when running with RSE, and it needs both the user type and the
		// object attribute to be in the debugger allow-lists. A missing value for either disables
		// it.
		if (!MdPlugin.IS_RSE) {
			modelObject.getDisabledActionIds().add("IBMISEP");
		} else {
			if (usrtypValue == null) {
				modelObject.getDisabledActionIds().add("IBMISEP");
			} else {
				if (!enabledDebuggerUserTypes.contains(usrtypValue)) {
					modelObject.getDisabledActionIds().add("IBMISEP");
				}
			}

			if (objaValueToUse == null) {
				modelObject.getDisabledActionIds().add("IBMISEP");
			} else {
				if (!enabledDebuggerObjectAttributes.contains(objaValueToUse)) {
					modelObject.getDisabledActionIds().add("IBMISEP");
				}
			}
		}

		// Disable Attributes when user type doesn't make sense.
		if (usrtypValue != null) {
			if (!ATTRIBUTES_USRTYP_VALUES_OPTION_ENABLE_VALUES.contains(usrtypValue)) {
				modelObject.getDisabledActionIds().add("ATTRIB");
			}
		}

	}

	private static void disableForRapidCopyStatus(IModel modelObject) {
		if (!modelObject.isFieldValue("RPEND")) {
			modelObject.getDisabledActionIds().add("RPEND");
		}
		if (!modelObject.isFieldValue("RPHOLD")) {
			modelObject.getDisabledActionIds().add("RPHOLD");
		}
		if (!modelObject.isFieldValue("RPINIT")) {
			modelObject.getDisabledActionIds().add("RPINIT");
		}
		if (!modelObject.isFieldValue("RPRST")) {
			modelObject.getDisabledActionIds().add("RPRST");
		}
		if (!modelObject.isFieldValue("RPRELST")) {
			modelObject.getDisabledActionIds().add("RPRELST");
		}
		if (!modelObject.isFieldValue("RPALW")) {
			modelObject.getDisabledActionIds().add("RPALW");
		}
		if (!modelObject.isFieldValue("RPDNY")) {
			modelObject.getDisabledActionIds().add("RPDNY");
		}
		// A non-empty job name is what enables JOBLOG. A null JOBNAM throws and is logged by the
		// caller.
		if (modelObject.getFieldValue("JOBNAM").equals("")) {
			modelObject.getDisabledActionIds().add("JOBLOG");
		}
	}

	private static void disableForObjectAttribute(IModel modelObject) {
		if (!modelObject.isFieldValue("ATRSCR")) {
			modelObject.getDisabledActionIds().add("ATRSCR");
		}
		if (!modelObject.getFieldValue("MDOBJT").equals("*DTAGRP")) {
			modelObject.getDisabledActionIds().add("DTAGRP");
		}
		if (!modelObject.getFieldValue("MDOBJT").equals("*PIPE")) {
			modelObject.getDisabledActionIds().add("ATRPIPE");
		}
	}

	private static void disableForExternalReferences(IModel modelObject) {
		if (!modelObject.getFieldValue("EXTTYP").equals("*IFS")) {
			modelObject.getDisabledActionIds().add("REQIFS");
		}
		// An external reference without a last-modified value cannot be requested or viewed,
		// whatever its type.
		if (modelObject.getFieldValue("LSTMOD").equals("")) {
			modelObject.getDisabledActionIds().add("REQIFS");
			modelObject.getDisabledActionIds().add("VIEW");
		}
	}

	private static void disableForSubtask(IModel modelObject) {
	}

	private static void disableForRFPSendHistory(IModel modelObject) {
		String mhlmbrValue = modelObject.getFieldValue("MHLMBR");
		// A null MHLMBR leaves FTPLOG enabled. Only an empty member name disables it.
		if (mhlmbrValue != null && mhlmbrValue.equals("")) {
			modelObject.getDisabledActionIds().add("FTPLOG");
		}
	}

	/**
	 * Disables the options when the seleceted object is an object of an
	 * install/rollback entry inside the Installation History View.
	 *
	 * @param modelObject
	 */
	private static void disableForIHObjectIH(IModel modelObject) {
		// These two are added here and the Release Plan rules are then applied on top, so the
		// Installation History view gets a superset of them.
		modelObject.getDisabledActionIds().add("VIEWCMT");
		modelObject.getDisabledActionIds().add("VIEW");
		disableForIHObjectRFP(modelObject);
	}

	/**
	 * Disable action for RFP Send Object.
	 *
	 * @param modelObject
	 */
	private static void disableForRFPSendObject(IModel modelObject) {
		String mdobjtValue = modelObject.getFieldValue("MDOBJT");
		if (!(mdobjtValue.equals("*IFS") || mdobjtValue.equals("*REMOTE"))) {
			modelObject.getDisabledActionIds().add("SCROLST");
		}

		// Object types listed in DISABLE_XREF_RQ_MDOBJT have no object cross-reference request.
		if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
			modelObject.getDisabledActionIds().add("OBJSLST");
		}

		if (!modelObject.isFieldValue("RAPFLST")) {
			modelObject.getDisabledActionIds().add("RAPFLST");
		}
	}

	/**
	 * Disable action for RFP Send Entry.
	 *
	 * @param modelObject
	 */
	private static void disableForRFPSend(IModel modelObject) {
		// Send status gates the actions. SEND needs 01 to 03, CLOSE needs 00 to 03, RESET needs
		// exactly 04, and RFPALST needs "RP".
		String sndstsValue = modelObject.getFieldValue("SNDSTS");
		if (!sndstsValue.equals("01") && !sndstsValue.equals("02") && !sndstsValue.equals("03")) {
			modelObject.getDisabledActionIds().add("SEND");
		}
		if (!sndstsValue.equals("00") && !sndstsValue.equals("01") && !sndstsValue.equals("02")
				&& !sndstsValue.equals("03")) {
			modelObject.getDisabledActionIds().add("CLOSE");
		}
		if (!sndstsValue.equals("04")) {
			modelObject.getDisabledActionIds().add("RESET");
		}
		if (!modelObject.getFieldValue("SNDSTS").equals("RP")) {
			modelObject.getDisabledActionIds().add("RFPALST");
		}
	}

	private static void disableForRFP(IModel modelObject) {
		// disable Command "Version Compare" when COMPSRC is not set

		if (!modelObject.isFieldValue("COMPSRC")) {
			modelObject.getDisabledActionIds().add("COMPSRC");
		}

		String mhintsValue = modelObject.getFieldValue("MHINTS");
		// MHINTS is dereferenced here and below without a null check. A null value throws, and the
		// error is logged in setDisabledActionIds.
		if (mhintsValue.equals("00") || mhintsValue.equals("05")) {
			modelObject.getDisabledActionIds().add("RESET");
		}

		// disable "Close and Merge Release Plan" in Release Plan View
		if (!(mhintsValue.equals("00") || mhintsValue.equalsIgnoreCase("IC"))) {
			modelObject.getDisabledActionIds().add("CLOSE");
		}

		// disable "Create Sendings for Release Plan" for RPS sending reason
		if (!mhintsValue.equals("RP")) {
			modelObject.getDisabledActionIds().add("RFPALST");
		}

		// disables "IMP*" options when sending reason is not 00 or 01
		if (!(mhintsValue.equals("00") || mhintsValue.equals("01"))) {
			modelObject.getDisabledActionIds().add("IMPIFS");
			modelObject.getDisabledActionIds().add("IMPLIB");
			modelObject.getDisabledActionIds().add("IMPRMT");
		}

		// disable "Create Branch" action for all sending types without GIT
		if (!(mhintsValue.equals("01") || mhintsValue.equals("02")
				|| mhintsValue.equals("03") || mhintsValue.equals("05"))) {
			modelObject.getDisabledActionIds().add("CMPBRN");
		}

		// disable "Open in Submit-Modify Mode" for all modes != 01
		if (mhintsValue != null && !mhintsValue.equals("01")) {
			modelObject.getDisabledActionIds().add("RFPOPSM");
		}

		// disable "Create Rapid Copy Request" when not available
		String rapslst = modelObject.getFieldValue("RAPSLST");
		// A null RAPSLST or the literal "false" disables it, while an empty string leaves it
		// enabled.
		if (rapslst == null || rapslst.equals("false")) {
			modelObject.getDisabledActionIds().add("RAPSLST");
		}
		if (!modelObject.isFieldValue("RFPLLST")) {
			modelObject.getDisabledActionIds().add("RFPLLST");
		}
		if (!modelObject.isFieldValue("SEND")) {
			modelObject.getDisabledActionIds().add("SEND");
		}
	}

	/**
	 * Disables the menu options for an install/rollback entry.
	 *
	 * @param modelObject
	 */
	private static void disableForIHRFP(IModel modelObject) {
		// SCRRLST and the list of editing actions below are always disabled for install and
		// rollback entries. The other actions depend on field flags.
		modelObject.getDisabledActionIds().add("SCRRLST");
		if (!modelObject.isFieldValue("ROLLBACK")) {
			modelObject.getDisabledActionIds().add("ROLLBACK");
		}
		String rapslst = modelObject.getFieldValue("RAPSLST");
		if (rapslst == null || rapslst.equals("false")) {
			modelObject.getDisabledActionIds().add("RAPSLST");
		}
		if (!modelObject.isFieldValue("RFPLLST")) {
			modelObject.getDisabledActionIds().add("RFPLLST");
		}
		// An empty MHTSTS disables RFPALST here, whatever MHINTS says further down.
		if (modelObject.getFieldValue("MHTSTS").equals("")) {
			modelObject.getDisabledActionIds().add("RFPALST");
		}
		if (!modelObject.isFieldValue("MHCMD")) {
			modelObject.getDisabledActionIds().add("CMDRLST");
		}
		modelObject.getDisabledActionIds().add("ADD");
		modelObject.getDisabledActionIds().add("MERGE");
		modelObject.getDisabledActionIds().add("ADDOBJ");
		modelObject.getDisabledActionIds().add("IMPLIB");
		modelObject.getDisabledActionIds().add("IMPIFS");
		modelObject.getDisabledActionIds().add("IMPRMT");
		modelObject.getDisabledActionIds().add("COMPSRC");
		modelObject.getDisabledActionIds().add("RESET");
		modelObject.getDisabledActionIds().add("CLOSE");
		modelObject.getDisabledActionIds().add("VERSLST");
		if (!modelObject.isFieldValue("SEND")) {
			modelObject.getDisabledActionIds().add("SEND");
		}

		String mhintsValue = modelObject.getFieldValue("MHINTS");
		if (mhintsValue != null) {
			// disable "Create Branch" action for all sending types without GIT
			if (!(mhintsValue.equals("01") || mhintsValue.equals("02")
					|| mhintsValue.equals("03") || mhintsValue.equals("05"))) {
				modelObject.getDisabledActionIds().add("CMPBRN");
			}

			// disable "Create Sendings for Release Plan" for RPS sending reason
			String mhtstsValue = modelObject.getFieldValue("MHTSTS");
			// RFPALST stays enabled for "RP", or for "05" when MHTSTS is non-empty. The check at
			// the top of this method has already disabled it when MHTSTS is empty.
			if (!(mhintsValue.equals("RP")
					|| (mhintsValue.equals("05") && !mhtstsValue.equals("")))) {
				modelObject.getDisabledActionIds().add("RFPALST");
			}

			if (!mhintsValue.equals("01")) {
				modelObject.getDisabledActionIds().add("RFPOPSM");
			}
		}

		if (!modelObject.isFieldValue("TOCRLST")) {
			modelObject.getDisabledActionIds().add("TOCRLST");
		}
	}

	/**
	 * Disables the menu items of install history objects in the Project, Task and
	 * Subtask View.
	 *
	 * @param modelObject
	 */
	private static void disableForIHObject2(IModel modelObject) {
		String mdintsValue = modelObject.getFieldValue("MDINTS");
		// Status "05" turns off all editing, assignment, lock and commit actions for the entry.
		// The archive and override actions then depend on their flags.
		if (mdintsValue != null && mdintsValue.equals("05")) {
			modelObject.getDisabledActionIds().add("EDITSRC");
			modelObject.getDisabledActionIds().add("DELETE");
			modelObject.getDisabledActionIds().add("COMPSRC");
			modelObject.getDisabledActionIds().add("REMOVE");
			modelObject.getDisabledActionIds().add("REF");
			modelObject.getDisabledActionIds().add("CLNKOLST");
			modelObject.getDisabledActionIds().add("BMODLST");
			modelObject.getDisabledActionIds().add("RFPASSIGN");
			modelObject.getDisabledActionIds().add("PROJASSIGN");
			modelObject.getDisabledActionIds().add("PROJREMOVE");
			modelObject.getDisabledActionIds().add("RFPOPEN");
			modelObject.getDisabledActionIds().add("RFPLST");
			modelObject.getDisabledActionIds().add("RFPOPSM");
			modelObject.getDisabledActionIds().add("RELSLOCK");
			modelObject.getDisabledActionIds().add("RELLOCK");
			modelObject.getDisabledActionIds().add("VIEWSPLF");
			modelObject.getDisabledActionIds().add("CLOGLST");
			modelObject.getDisabledActionIds().add("COMMIT");
			modelObject.getDisabledActionIds().add("VERSLST");
			modelObject.getDisabledActionIds().add("VIEWCMT");
			modelObject.getDisabledActionIds().add("COMPWCMT");

			if (!modelObject.isFieldValue("MDOVRE")) {
				modelObject.getDisabledActionIds().add("CMDOLST");
			}

			if (!modelObject.isFieldValue("MDSCR")) {
				modelObject.getDisabledActionIds().add("SCROLST");
			}

			modelObject.getDisabledActionIds().add("ADD");

			if (!modelObject.isFieldValue("SRCARC")) {
				modelObject.getDisabledActionIds().add("ARCSRC");
				modelObject.getDisabledActionIds().add("GARCSRC");
				modelObject.getDisabledActionIds().add("RARCSRC");
				modelObject.getDisabledActionIds().add("COMPARE3");
				modelObject.getDisabledActionIds().add("COMPCUR");
			}

			if (!modelObject.isFieldValue("FLDMLST")) {
				modelObject.getDisabledActionIds().add("FLDMLST");
			}
		}

		if (mdintsValue != null) {
			if (!mdintsValue.equals("01")) {
				modelObject.getDisabledActionIds().add("RFPOPSM");
			}
		}
		String srctypValue = modelObject.getFieldValue("SRCTYP");
		if (srctypValue != null && srctypValue.equals("")) {
			modelObject.getDisabledActionIds().add("COMPCUR");
			modelObject.getDisabledActionIds().add("COMPARE3");
		}

		String mdobjtValue = modelObject.getFieldValue("MDOBJT");
		if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
			modelObject.getDisabledActionIds().add("OBJSLST");
		}
	}

	/**
	 * Disables the menu items of the Release Plan View.
	 *
	 * @param modelObject
	 */
	private static void disableForIHObjectRFP(IModel modelObject) {
		if (!modelObject.isFieldValue("SRCARC")) {
			modelObject.getDisabledActionIds().add("ARCSRC");
			modelObject.getDisabledActionIds().add("GARCSRC");
			modelObject.getDisabledActionIds().add("RARCSRC");
			modelObject.getDisabledActionIds().add("COMPARE3");
			modelObject.getDisabledActionIds().add("COMPCUR");
		}

		if (!modelObject.isFieldValue("MDOVRE")) {
			modelObject.getDisabledActionIds().add("CMDOLST");
		}

		if (!modelObject.isFieldValue("MDSCR")) {
			modelObject.getDisabledActionIds().add("SCROLST");
		}

		if (!modelObject.isFieldValue("FLDMLST")) {
			modelObject.getDisabledActionIds().add("FLDMLST");
		}

		String mdobjtValue = modelObject.getFieldValue("MDOBJT");
		if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
			modelObject.getDisabledActionIds().add("OBJSLST");
		}

		// disable current souce "Open current Source" when type is not supported
		// (compiled)
		String ilislbValue = modelObject.getFieldValue("ILISLB");
		// IFS objects always keep CURSRC. Other types lose it when there is no source library, or
		// when it is "TEMP". A null MDOBJT throws before this check, at the contains call above.
		if (!(mdobjtValue.equals("*IFS"))
				&& (ilislbValue == null || ilislbValue.equals("") || ilislbValue.equals("TEMP"))) {
			modelObject.getDisabledActionIds().add("CURSRC");
		}
	}

	/**
	 * Disables the menu items of the Object List View or Project View.
	 *
	 * @param modelObject
	 */
	private static void disableForMdObject(IModel modelObject) {
		// disable "Back to Object List" if object is not a program or service
		// program, or it is deleted
		String mdobjtValue = modelObject.getFieldValue("MDOBJT");
		String mdfolbValue = modelObject.getFieldValue("MDFOLB");
		// Both values must be present before the program or deleted check is made. A missing value
		// leaves BMODLST enabled.
		if (mdobjtValue != null && mdfolbValue != null) {
			if (!(mdobjtValue.equals("*PGM") || mdobjtValue.equals("*SRVPGM"))
					|| mdfolbValue.equals("*DELETE")) {
				modelObject.getDisabledActionIds().add("BMODLST");
			}
		}

		if (mdobjtValue != null) {
			// disable "Source of object on System i" for object types other than IFS and
			// Remote object.
			if (!(mdobjtValue.equals("*IFS") || mdobjtValue.equals("*REMOTE"))) {
				modelObject.getDisabledActionIds().add("SCROLST");
			}

			if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
				modelObject.getDisabledActionIds().add("OBJSLST");
			}
		}

		if (mdfolbValue != null) {
			// * disabled when MDFOLB is a URL
			if (mdfolbValue.startsWith("http://") || mdfolbValue.startsWith("https://")) {
				modelObject.getDisabledActionIds().add("COMPWCMT");
			}
			// Objects from a Git tag or branch have no local working copy to compare against or
			// commit.
			if (mdfolbValue.startsWith("GitTag") || mdfolbValue.startsWith("GitBranch")) {
				modelObject.getDisabledActionIds().add("COMPWCMT");
				modelObject.getDisabledActionIds().add("COMMIT");
			}
		}
		// disable "EDITSRC" when developer is not allowed to edit
		modelObject.getEditSourceIcon();
		if (!modelObject.isFieldValue("CANVIEW") && !modelObject.isFieldValue("CANEDIT")) {
			modelObject.getDisabledActionIds().add("VIEWSRC");
		}
		if (!modelObject.isFieldValue("CANEDIT")) {
			modelObject.getDisabledActionIds().add("EDITSRC");
		}
		// disable "COMMIT" command when commit option is not available
		if (!modelObject.isFieldValue("CMTOPT")) {
			modelObject.getDisabledActionIds().add("COMMIT");
		}
		// disables menu "COMPARE DIRECT" when object is an directory
		if (modelObject.isFieldValue("MDDIRF")) {
			modelObject.getDisabledActionIds().add("COMPARE3");
		}
		// disables "Version Compare" menus for folders and when the object has no
		// commit icon flag
		if (modelObject.isFolder() || !modelObject.isFieldValue("CMTICO")) {
			modelObject.getDisabledActionIds().add("VIEWCMT");
			modelObject.getDisabledActionIds().add("COMPWCMT");
		}
		// disable "COMPWCMT" and "COMMIT" for Objects only exists on Git
		if (!modelObject.isLocal()) {
			modelObject.getDisabledActionIds().add("COMPWCMT");
			modelObject.getDisabledActionIds().add("COMMIT");
		}
		// disable "COMPWCMT" if object has no version in repository
		if (modelObject.isNotInRep()) {
			modelObject.getDisabledActionIds().add("VIEWCMT");
			modelObject.getDisabledActionIds().add("COMPWCMT");
		}
		// disable version compare menus if source type is not supported e.g. type is
		// compiled
		String srctypValue = modelObject.getFieldValue("SRCTYP");
		if (srctypValue != null && srctypValue.equals("")) {
			modelObject.getDisabledActionIds().add("COMPWCMT");
			modelObject.getDisabledActionIds().add("COMPARE3");
		}

		if (!modelObject.isFieldValue("COMPSRC")) {
			modelObject.getDisabledActionIds().add("COMPSRC");
		}
		if (!modelObject.isFieldValue("CLOGLST")) {
			modelObject.getDisabledActionIds().add("CLOGLST");
		}
		// Disable the release lock options when the selected object is not locked.
		if (!ConnectionController.isObjectLocked(modelObject)) {
			modelObject.getDisabledActionIds().add("RELSLOCK");
			modelObject.getDisabledActionIds().add("RELLOCK");
		}

		// disable "Assign to release plan" item if the object is already assigned
		if (checkSelectedObject(modelObject, "MDRFP", "GREATER", "0")) {
			modelObject.getDisabledActionIds().add("RFPASSIGN");
		}

		// disable "Remove from Project" if selected objects are not assigned to any
		// Release Plan (MDRFP equals 0)
		if (checkSelectedObject(modelObject, "MDRFP", "EQUALS", "0")) {
			modelObject.getDisabledActionIds().add("REMOVE");
		}

		// disables "Open current Plan" when selected object is not assigned to an
		// plan.
		String rfpValue = modelObject.getFieldValue("MDRFP");
		if (rfpValue != null && rfpValue.equals("0")) {
			modelObject.getDisabledActionIds().add("RFPOPEN");
		}
		// disable "RFPOPSM" when edit mode is not "Submit - Modify"
		String mdintsValue = modelObject.getFieldValue("MDINTS");
		if (mdintsValue != null) {

			if (!mdintsValue.equals("01")) {
				modelObject.getDisabledActionIds().add("RFPOPSM");
			}

			// disable lock / unlock depending on object state
			if (mdintsValue.equals("UL")) {
				modelObject.getDisabledActionIds().add("UNLOCK");
			} else if (mdintsValue.equals("00") || mdintsValue.equals("01")) {
				modelObject.getDisabledActionIds().add("LOCK");
			}
		}

		String mdcstsValue = modelObject.getFieldValue("MDCSTS");
		if (mdcstsValue == null || mdcstsValue.equals("")) {
			modelObject.getDisabledActionIds().add("VIEWSPLF");
		}

		String mdrstsValue = modelObject.getFieldValue("MDRSTS");
		if (mdrstsValue == null || mdrstsValue.equals("")) {
			modelObject.getDisabledActionIds().add("VERSLST");
		}

		String clnkolstValue = modelObject.getFieldValue("CLNKOLST");
		if (clnkolstValue == null || clnkolstValue.equals("") || clnkolstValue.equals("false")) {
			modelObject.getDisabledActionIds().add("CLNKOLST");
		}

		if (!modelObject.isFieldValue("RAPFLST")) {
			modelObject.getDisabledActionIds().add("RAPFLST");
		}
		// disabled depending on the RENAME flag
		if (!modelObject.isFieldValue("RENAME")) {
			modelObject.getDisabledActionIds().add("RENAME");
		}
		if (!modelObject.isFieldValue("REST")) {
			modelObject.getDisabledActionIds().add("RESTCLIENT");
			modelObject.getDisabledActionIds().add("RESTSVC");
		}

		String mdolocValue = modelObject.getFieldValue("MDOLOC");
		// Only an explicit empty MDOLOC disables RTRCLST. A null value leaves it enabled.
		if (mdolocValue != null && mdolocValue.equals("")) {
			modelObject.getDisabledActionIds().add("RTRCLST");
		}

	}

	/**
	 * Disables some menu items of the Projects View.
	 *
	 * @param modelObject
	 */
	private static void disableForProject(IModel modelObject) {
		// disable "Back to Object List"
		modelObject.getDisabledActionIds().add("BMODLST");
	}

	/**
	 * @param selectedObject
	 * @param fieldName
	 * @param compareSign
	 * @param compareValue
	 * @return
	 */
	private static boolean checkSelectedObject(IModel selectedObject, String fieldName, String compareSign,
			String compareValue) {
		String fieldValue = selectedObject.getFieldValue(fieldName);
		if (fieldValue != null) {
			if (compareSign.equals("GREATER")) {
				// greater than
				if (fieldValue.equals(compareValue)) {
					return false;
				}
			} else if (compareSign.equals("EQUALS")) {
				if (!fieldValue.equals(compareValue)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Decides whether a menu action is disabled for one model object. For cross-reference and
	 * field search rows a field named after the action can also disable it, on top of the stored
	 * disabled-id list.
	 */
	public static boolean isActionDisabled(IModel selectedObject, String actionId) {
		String actionToTest = actionId;
		if (selectedObject instanceof MdxrefObjects || selectedObject instanceof FieldSearch
				|| selectedObject instanceof FieldsInFile) {

			// A trailing "I" or "FCS" is stripped so that variants share one flag field. For
			// example, "EDITSRCI" is tested against the field "EDITSRC" and "VIEWFCS" against
			// "VIEW". "I" is tested first, so an id ending in both keeps only the "I" rule.
			if (actionId.endsWith("I")) {
				actionToTest = actionId.substring(0, actionId.length() - 1);
			} else if (actionId.endsWith("FCS")) {
				actionToTest = actionId.substring(0, actionId.length() - 3);
			}
			// The flag only disables the action when the object actually has a field with that
			// name. Without such a field, only the disabled-id list below decides, and that list
			// is checked against the unstripped id.
			if (selectedObject.getFieldsField(actionToTest) != null && !selectedObject.isFieldValue(actionToTest)) {
				return true;
			}

			if (selectedObject.getDisabledActionIds().contains(actionId)) {
				return true;
			}

		} else if (selectedObject.getDisabledActionIds().contains(actionId)) {
			return true;
		}
		return false;
	}

	/**
	 * The codes are built once from the first list passed in, and later calls are ignored even if
	 * their list differs. Ids in MdStore.INTERFEERING_REQUEST_CODES are left out.
	 */
	public static void setObjectActionRequestCodes(List<Item> optionlistItems) {
		if (objectActionRequestCodes == null) {
			objectActionRequestCodes = new ArrayList<>();
			for (Item item : optionlistItems) {
				if (!MdStore.INTERFEERING_REQUEST_CODES.contains(item.getId())) {
					objectActionRequestCodes.add(item.getId());
				}
			}
		}

	}
}
