/*
 * Works out which context-menu actions are unavailable for a selected model, in two ways.
 * disableOptions finds each action in a JFace menu manager by id and disables it at once; it does
 * this only for MdObject selections, and some of its rules look at every object selected in the
 * view. setDisabledActionIds instead sends a model, by its concrete type and for some types by the
 * view id, to a disableFor method that adds action ids to the model's own disabled-action
 * collection. isActionDisabled later reads that collection back. The rules test the model's string
 * fields, flag fields and state codes, and the MdObject rules appear in both forms.
 */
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

/**
 * class with several method to disable menu items to show the current state of elements
 */
public class ContextMenuHelper implements MdConstants {

    private static Logger LOG = LogManager.getLogger(ContextMenuHelper.class);
    /**
     * Object types for which the OBJSLST action is disabled; the send-object, installation-object
     * and MdObject rules all test membership in this list.
     */
    private static List<String> DISABLE_XREF_RQ_MDOBJT = Arrays.asList("*DTAGRP", "*DUMMY", "*IFS", "*MSGD", "*REMOTE", "*SOURCE");
    /**
     * Stays null until the first call to setObjectActionRequestCodes fills it; after that it is
     * never rebuilt.
     */
    private static List<String> objectActionRequestCodes = null;

    /**
     * Entry point for the direct path: it changes the enabled state of the menu's own items rather
     * than recording ids on the model.
     */
    public static void disableOptions(IMenuManager manager, IModel selectedObject, List<IModel> selectedObjectsInView) {
        // With no view selection given, the multi-object rules in disableObjectActions are checked
        // against a one-element list holding just the clicked object, so they give the same result
        // as a single-object check.
        if (selectedObjectsInView == null)
            selectedObjectsInView = Arrays.asList(selectedObject);
        
        // Only MdObject selections are handled here; any other model leaves the menu unchanged.
        if (selectedObject instanceof MdObject)
            disableObjectActions(manager, selectedObject, selectedObjectsInView);
    }

    /**
     * Mirrors disableForMdObject, but each rule disables the menu item at once. MDOBJT and MDFOLB
     * are dereferenced without null checks here, unlike in disableForMdObject.
     */
    private static void disableObjectActions(IMenuManager manager, IModel selectedObject, List<IModel> selectedObjectsInView) {
        String mdobjtValue = selectedObject.getFieldValue("MDOBJT");
        String mdfolbValue = selectedObject.getFieldValue("MDFOLB");

        // BMODLST stays enabled only for *PGM or *SRVPGM objects whose MDFOLB is not *DELETE; for
        // example, a *FILE object, or a *PGM with MDFOLB "*DELETE", both lose it.
        if ((!mdobjtValue.equals("*PGM") && !mdobjtValue.equals("*SRVPGM")) || mdfolbValue.equals("*DELETE")) {
            disableAction(manager, "BMODLST");
        }

        if (!selectedObject.isFieldValue("CANVIEW") && !selectedObject.isFieldValue("CANEDIT")) {
            disableAction(manager, "VIEWSRC");
        }

        if (!selectedObject.isFieldValue("CANEDIT")) {
            disableAction(manager, "EDITSRC");
        }

        if (!selectedObject.isFieldValue("CMTOPT")) {
            disableAction(manager, "COMMIT");
        }

        // A folder value that is an http or https URL rules out comparing with a commit.
        if (selectedObject.getFieldValue("MDFOLB").startsWith("http://")
                || selectedObject.getFieldValue("MDFOLB").startsWith("https://")) {
            disableAction(manager, "COMPWCMT");
        }

        if (selectedObject.isFieldValue("MDDIRF")) {
            disableAction(manager, "COMPARE3");
        }

        // Commit viewing and comparing need both a non-folder object and the CMTICO flag; either
        // condition alone disables both actions.
        if (selectedObject.isFolder() || !selectedObject.isFieldValue("CMTICO")) {
            disableAction(manager, "VIEWCMT");
            disableAction(manager, "COMPWCMT");
        }

        // COMPWCMT and COMMIT are disabled here for non-local objects even if the CMTOPT check
        // above left COMMIT on, because disabling is only ever added and never undone.
        if (!selectedObject.isLocal()) {
            disableAction(manager, "COMPWCMT");
            disableAction(manager, "COMMIT");
        }

        if (selectedObject.isNotInRep()) {
            disableAction(manager, "VIEWCMT");
            disableAction(manager, "COMPWCMT");
        }

        String srctypValue = selectedObject.getFieldValue("SRCTYP");

        // A null source type is treated as unknown and leaves both compare actions alone; only an
        // empty string disables them.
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

        // The release-lock actions make sense only when ConnectionController reports the object as
        // locked.
        if (!ConnectionController.isObjectLocked(selectedObject)) {
            disableAction(manager, "RELSLOCK");
            disableAction(manager, "RELLOCK");
        }

        // RFPASSIGN is disabled only when no selected object has MDRFP "0". With MDRFP values "0"
        // and "12", the "0" makes the check return false, so assigning stays enabled.
        if (checkSelectedObjects(selectedObjectsInView, "MDRFP", "GREATER", "0")) {
            disableAction(manager, "RFPASSIGN");
        }

        // REMOVE is disabled only when every selected object has MDRFP "0". With values "0" and
        // "12", the "12" makes the check return false, so REMOVE stays enabled.
        if (checkSelectedObjects(selectedObjectsInView, "MDRFP", "EQUALS", "0")) {
            disableAction(manager, "REMOVE");
        }

        if (selectedObject.getFieldValue("MDRFP").equals("0")) {
            disableAction(manager, "RFPOPEN");
        }

        String mdintsValue = selectedObject.getFieldValue("MDINTS");

        // A null MDINTS leaves RFPOPSM enabled; any value other than "01" disables it.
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

        // The CLNKOLST field carries a flag as text, so a null, empty or "false" value all count
        // as off.
        if (clnkolstValue == null || clnkolstValue.equals("") || clnkolstValue.equals("false")) {
            disableAction(manager, "CLNKOLST");
        }

        // SCROLST applies only to *IFS and *REMOTE objects.
        if ((!mdobjtValue.equals("*IFS") && !mdobjtValue.equals("*REMOTE"))) {
            disableAction(manager, "SCROLST");
        }
    }

    /**
     * Disables each named action through its ActionContributionItem. If an id is not in the
     * manager, or its item is not an action contribution, the exception is logged with the id
     * being handled, and any ids after it in the same call are skipped. Every caller in this class
     * passes a single id.
     */
    @SuppressWarnings("nls")
    private static void disableAction(IMenuManager manager, String... actionIds) {
        // Kept outside the loop so the catch block can log which id failed.
        String currentActionId = null;
        try {
            if (actionIds != null && actionIds.length > 0) {
                for (String actionId : actionIds) {
                    currentActionId = actionId;
                    IContributionItem item;
                    item = manager.find(actionId);
                    ((Action) ((ActionContributionItem) item).getAction()).setEnabled(false);
                }
            }
        } catch (Exception e) {
            MdLog.logError(LOG, "actionId in manager not found: " + currentActionId,  e);
        }
    }

    /**
     * Checks a rule across the whole view selection. "GREATER" returns true only if no model's
     * field equals compareValue, so it acts as "not equal" for every model. "EQUALS" returns true
     * only if every model's field equals compareValue. An empty list or any other sign returns
     * true.
     */
    @SuppressWarnings("nls")
    private static boolean checkSelectedObjects(List<IModel> selectedObjectsInView, String fieldName, String compareSign,
            String compareValue) {
        // Returns at the first model that breaks the rule, so a false result means at least one
        // counterexample was found.
        for (IModel iModel : selectedObjectsInView) {
            if (compareSign.equals("GREATER")) {
                if (iModel.getFieldValue(fieldName).equals(compareValue)) {
                    return false;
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
     * Fills the model's disabled-action collection, which isActionDisabled reads later. Only the
     * first matching instanceof branch runs, so the branch order decides the rules used for a
     * model that matches more than one type. Any exception is logged rather than thrown, which can
     * leave the collection partly filled.
     */
    @SuppressWarnings("nls")
    public static void setDisabledActionIds(String viewId, IModel modelObject) {

        try {
            //hope this make sense for all view where the method is called
            if (viewId == null) {
                // Falls back to the model's own list view id and logs a warning, so view-dependent
                // rules below can still apply.
                viewId = modelObject.getListViewId();
                MdLog.logWarning(LOG, "viewId is null, please check - modelObject: " + modelObject.getClass().getName(), null);
            }

            if (modelObject instanceof MdObject) {
                disableForMdObject(modelObject);
            }
            else if (modelObject instanceof Project) {
                disableForProject(modelObject);
            }
            else if (modelObject instanceof MdxrefObjects) {
                disableForXREFObjects(modelObject);
            }
            else if (modelObject instanceof IHObject
                    || modelObject instanceof ObjectHistory) {
                // Installation-object and object-history rows get different rules depending on the
                // view they appear in; a view not named here adds nothing.
                if (viewId != null) {
                    if (viewId.equals("com.md.mdcms.views.MdProjectView")
                            || viewId.equals("com.md.mdcms.views.MdTaskView")
                            || viewId.equals("com.md.mdcms.views.MdSubtaskView")) {
                        // Project, task and subtask views use disableForIHObject2, which locks
                        // most actions when MDINTS is "05".
                        disableForIHObject2(modelObject);
                    }
                    else if (viewId.equals("com.md.mdcms.views.MdRFPView")) {
                        disableForIHObjectRFP(modelObject);
                    }
                    else if (viewId.equals("com.md.mdcms.views.MdInstallationHistoryView")
                            || viewId.equals("com.md.mdcms.views.MdObjectHistoryView")) {
                        // The installation-history view uses the RFP rules plus VIEWCMT and VIEW.
                        disableForIHObjectIH(modelObject);
                    }
                }
            }
            else if (modelObject instanceof IH) {
                // An IH header gets rules only in the RFP and installation-history views.
                if (viewId != null) {
                    if (viewId.equals("com.md.mdcms.views.MdRFPView") || viewId.equals("com.md.mdcms.views.MdInstallationHistoryView")) {
                        disableForIHRFP(modelObject);
                    }
                }
            }
            else if (modelObject instanceof RFP) {
                disableForRFP(modelObject);
            }
            else if (modelObject instanceof RFPSend) {
                disableForRFPSend(modelObject);
            }
            else if (modelObject instanceof RFPSendObject) {
                disableForRFPSendObject(modelObject);
            }
            else if (modelObject instanceof RFPSendHistory) {
                disableForRFPSendHistory(modelObject);
            }
            else if (modelObject instanceof Subtask) {
                disableForSubtask(modelObject);
            }
            else if (modelObject instanceof ExternalReference) {
                disableForExternalReferences(modelObject);
            }
            else if (modelObject instanceof ObjectAttribute) {
                disableForObjectAttribute(modelObject);
            }
            else if (modelObject instanceof RapidCopyStatus) {
                disableForRapidCopyStatus(modelObject);
            }
            else if (modelObject instanceof Services) {
                disableForServices(modelObject);
            }
            else if (modelObject instanceof MdPipelineServer) {
                disableForPipelineServer(modelObject);
            }
            else if (modelObject instanceof AzureProjectMapping) {
                disableForAzureProjectMapping(modelObject);
            }
            else if (modelObject instanceof CodeReviewResults) {
                // Each of these three simple types decides one action. CodeReviewResults and
                // GitWebhookDelivery disable the action named after their own flag when that flag
                // is off.
                if (!modelObject.isFieldValue("OVERRIDE"))
                    modelObject.getDisabledActionIds().add("OVERRIDE");
            }
            else if (modelObject instanceof GitWebhookDelivery) {
                if (!modelObject.isFieldValue("OBJECTS"))
                    modelObject.getDisabledActionIds().add("OBJECTS");
            }
            else if (modelObject instanceof GitWebhookObject) {
                // A webhook object with MDRFP below 1, such as 0, has no RFP to list, so RFPLST is
                // disabled.
                if (modelObject.getIntegerFieldValue("MDRFP") < 1)
                    modelObject.getDisabledActionIds().add("RFPLST");
            }
            else if (modelObject instanceof Links) {
                // Remote links lose DELETE and ATTDWL. A local link keeps ATTDWL only when MDLNKT
                // is "A"; for example, a local link of type "U" loses ATTDWL but keeps DELETE.
                if (modelObject.isFieldValue("REMOTE")) {
                    modelObject.getDisabledActionIds().add("DELETE");
                    modelObject.getDisabledActionIds().add("ATTDWL");
                } else if (!modelObject.getFieldValue("MDLNKT").equals("A")) {
                    modelObject.getDisabledActionIds().add("ATTDWL");
                }
            }
        }
        catch (Exception e) {
            // viewId here may already be the fallback value from getListViewId.
            MdLog.logError(LOG, "Problem to setDisabledActionIds for listViewId: " + viewId + " targetObject: "
                    + modelObject.getClass().getName(), e);
        }
    }

    /**
     * LOGS is disabled when LOGFUN is empty; a null LOGFUN would throw and be logged by
     * setDisabledActionIds.
     */
    @SuppressWarnings("nls")
    private static void disableForServices(IModel modelObject) {
        if (modelObject.getFieldValue("LOGFUN").equals("")) {
            modelObject.getDisabledActionIds().add("LOGS");
        }
    }

    /**
     * A blank or whitespace-only MDIMPL disables all three mapping and sync actions together.
     */
    @SuppressWarnings("nls")
    private static void disableForAzureProjectMapping(IModel modelObject) {
        String mdimplValue = modelObject.getFieldValue("MDIMPL");

        if (mdimplValue == null || mdimplValue.trim().equals("")) {
            modelObject.getDisabledActionIds().add("FLDMAP");
            modelObject.getDisabledActionIds().add("AZTMD");
            modelObject.getDisabledActionIds().add("MDTAZ");
        }
    }

    /**
     * Each optional feature (token update, project map, user map, webhook) is disabled when its
     * field is null or blank after trimming.
     */
    @SuppressWarnings("nls")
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

        // MDPIPE chooses between two actions. " SONQ " trims to "SONQ", so CODEREVIEW stays and
        // ATRPIPE is disabled; any other value, or null, disables CODEREVIEW and leaves ATRPIPE
        // alone.
        String mdpipeValue = modelObject.getFieldValue("MDPIPE");

        if (mdpipeValue == null || !mdpipeValue.trim().equals("SONQ")) {
            modelObject.getDisabledActionIds().add("CODEREVIEW");
        } else {
            if (mdpipeValue.trim().equals("SONQ")) {
                modelObject.getDisabledActionIds().add("ATRPIPE");
            }
        }

    }

    /**
     * Rules for cross-reference rows: journal listing, the RSE debugger entry, and attribute
     * editing.
     */
    @SuppressWarnings("nls")
    private static void disableForXREFObjects(IModel modelObject) {
        String objaValueToUse = null;
        // A user attribute takes precedence over the object attribute; MDOBJA is read only when
        // USRATR is null.
        objaValueToUse = modelObject.getFieldValue("USRATR");

        if (objaValueToUse == null)
            objaValueToUse = modelObject.getFieldValue("MDOBJA");

        // JRNALST stays enabled only for "PF-DTA", or when both attribute fields are null.
        if (objaValueToUse != null && !objaValueToUse.equals("PF-DTA")) {
            modelObject.getDisabledActionIds().add("JRNALST");
        }

        String usrtypValue = modelObject.getFieldValue("USRTYP");

        // Without RSE the debugger entry is always disabled. With RSE it needs both the user type
        // and the chosen attribute to be in MdConstants' debugger lists. IBMISEP may be added
        // twice when both checks fail.
        if (!MdPlugin.IS_RSE) {
            modelObject.getDisabledActionIds().add("IBMISEP");
        } else {
            boolean debugOptionEnabled = true;
            if (usrtypValue == null || (!MdConstants.enabledDebuggerUserTypes.contains(usrtypValue))) {
                modelObject.getDisabledActionIds().add("IBMISEP");
                debugOptionEnabled = false;
            }

            if (objaValueToUse == null || (!MdConstants.enabledDebuggerObjectAttributes.contains(objaValueToUse))) {
                modelObject.getDisabledActionIds().add("IBMISEP");
                debugOptionEnabled = false;
            }
        }

        // A null user type leaves ATTRIB enabled; a value not in the enabling list disables it.
        if (usrtypValue != null && (!MdConstants.ATTRIBUTES_USRTYP_VALUES_OPTION_ENABLE_VALUES.contains(usrtypValue))) {
            modelObject.getDisabledActionIds().add("ATTRIB");
        }
    }

    /**
     * Each RP flag enables the action of the same name. JOBLOG needs a non-empty JOBNAM.
     */
    @SuppressWarnings("nls")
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
        if (modelObject.getFieldValue("JOBNAM").equals("")) {
            modelObject.getDisabledActionIds().add("JOBLOG");
        }
    }

    /**
     * DTAGRP is offered only for *DTAGRP attributes and ATRPIPE only for *PIPE attributes; ATRSCR
     * follows its own flag.
     */
    @SuppressWarnings("nls")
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

    /**
     * REQIFS survives only for *IFS references with a non-empty LSTMOD. VIEW depends only on
     * LSTMOD, so a non-IFS reference with a modification stamp keeps VIEW.
     */
    @SuppressWarnings("nls")
    private static void disableForExternalReferences(IModel modelObject) {
    	
        if (!modelObject.getFieldValue("EXTTYP").equals("*IFS")) {
            modelObject.getDisabledActionIds().add("REQIFS");
        } 
        if (modelObject.getFieldValue("LSTMOD").equals("")) {
            modelObject.getDisabledActionIds().add("REQIFS");
            modelObject.getDisabledActionIds().add("VIEW");
        }
    }

    /**
     * Subtasks currently add no disabled actions.
     */
    private static void disableForSubtask(IModel modelObject) {
        // nothing to do here
    }

    /**
     * Only an empty MHLMBR disables FTPLOG; a null value leaves it enabled.
     */
    @SuppressWarnings("nls")
    private static void disableForRFPSendHistory(IModel modelObject) {
        String mhlmbrValue = modelObject.getFieldValue("MHLMBR");

        if (mhlmbrValue != null && mhlmbrValue.equals("")) {
            modelObject.getDisabledActionIds().add("FTPLOG");
        }
    }

    /**
     * Adds the history-view exclusions first, then applies the same rules as the RFP view.
     */
    @SuppressWarnings("nls")
    private static void disableForIHObjectIH(IModel modelObject) {
        modelObject.getDisabledActionIds().add("VIEWCMT");
        modelObject.getDisabledActionIds().add("VIEW");
        disableForIHObjectRFP(modelObject);
    }

    /**
     * The same SCROLST and OBJSLST object-type rules as for MdObject, plus the RAPFLST flag.
     */
    @SuppressWarnings("nls")
    private static void disableForRFPSendObject(IModel modelObject) {
        String mdobjtValue = modelObject.getFieldValue("MDOBJT");

        if ((!mdobjtValue.equals("*IFS") && !mdobjtValue.equals("*REMOTE"))) {
            modelObject.getDisabledActionIds().add("SCROLST");
        }

        if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
            modelObject.getDisabledActionIds().add("OBJSLST");
        }

        if (!modelObject.isFieldValue("RAPFLST")) {
            modelObject.getDisabledActionIds().add("RAPFLST");
        }
    }

    /**
     * SNDSTS decides the send lifecycle actions. For "02", SEND and CLOSE stay while RESET and
     * RFPALST are disabled. For "04", only RESET stays of the four. For "00", only CLOSE stays.
     */
    @SuppressWarnings("nls")
    private static void disableForRFPSend(IModel modelObject) {
        String sndstsValue = modelObject.getFieldValue("SNDSTS");

        if (!sndstsValue.equals("01") && !sndstsValue.equals("02") && !sndstsValue.equals("03")) {
            modelObject.getDisabledActionIds().add("SEND");
        }
        if (!sndstsValue.equals("00") && !sndstsValue.equals("01") && !sndstsValue.equals("02") && !sndstsValue.equals("03")) {
            modelObject.getDisabledActionIds().add("CLOSE");
        }
        if (!sndstsValue.equals("04")) {
            modelObject.getDisabledActionIds().add("RESET");
        }
        // Re-reads SNDSTS rather than using sndstsValue; the value is the same.
        if (!modelObject.getFieldValue("SNDSTS").equals("RP")) {
            modelObject.getDisabledActionIds().add("RFPALST");
        }
    }

    /**
     * MHINTS decides the RFP lifecycle actions. For "01", RESET, CMPBRN, RFPOPSM and the three
     * import actions stay, while CLOSE and RFPALST are disabled. For "RP", RFPALST stays but
     * CLOSE, the imports, CMPBRN and RFPOPSM are disabled.
     */
    @SuppressWarnings("nls")
    private static void disableForRFP(IModel modelObject) {
        if (!modelObject.isFieldValue("COMPSRC")) {
            modelObject.getDisabledActionIds().add("COMPSRC");
        }

        String mhintsValue = modelObject.getFieldValue("MHINTS");

        // RESET is disabled for states "00" and "05" and allowed in every other state.
        if (mhintsValue.equals("00") || mhintsValue.equals("05")) {
            modelObject.getDisabledActionIds().add("RESET");
        }

        // CLOSE is allowed only for "00" or "IC"; only this test ignores case, so "ic" also keeps
        // CLOSE.
        if (!mhintsValue.equals("00") && !mhintsValue.equalsIgnoreCase("IC")) {
            modelObject.getDisabledActionIds().add("CLOSE");
        }
        if (!mhintsValue.equals("RP")) {
            modelObject.getDisabledActionIds().add("RFPALST");
        }
        // Objects can be imported only while the RFP is in state "00" or "01".
        if (!mhintsValue.equals("00") && !mhintsValue.equals("01")) {
            modelObject.getDisabledActionIds().add("IMPIFS");
            modelObject.getDisabledActionIds().add("IMPLIB");
            modelObject.getDisabledActionIds().add("IMPRMT");
        }
        if (!mhintsValue.equals("01") && !mhintsValue.equals("02") && !mhintsValue.equals("03") && !mhintsValue.equals("05")) {
            modelObject.getDisabledActionIds().add("CMPBRN");
        }
        if (mhintsValue != null && !mhintsValue.equals("01")) {
            modelObject.getDisabledActionIds().add("RFPOPSM");
        }

        // RAPSLST is a text flag here; a null or "false" value disables it, while an empty string
        // does not.
        String rapslst = modelObject.getFieldValue("RAPSLST");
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
     * Header rows in the RFP and installation-history views are read-only for editing actions, so
     * several ids are always added. The rest depend on flags and on MHINTS and MHTSTS.
     */
    @SuppressWarnings("nls")
    private static void disableForIHRFP(IModel modelObject) {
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
        // An empty MHTSTS disables RFPALST before the state checks below.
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

        // With a null MHINTS, only the MHTSTS test above decides RFPALST, and CMPBRN and RFPOPSM
        // stay enabled.
        String mhintsValue = modelObject.getFieldValue("MHINTS");
        if (mhintsValue != null) {
            if (!mhintsValue.equals("01") && !mhintsValue.equals("02") && !mhintsValue.equals("03") && !mhintsValue.equals("05")) {
                modelObject.getDisabledActionIds().add("CMPBRN");
            }

            String mhtstsValue = modelObject.getFieldValue("MHTSTS");
            // RFPALST stays enabled only for MHINTS "RP", or for "05" with a non-empty MHTSTS. For
            // example, "05" with MHTSTS "X" keeps it, and "05" with an empty MHTSTS loses it.
            if (!mhintsValue.equals("RP") && (!mhintsValue.equals("05") || mhtstsValue.equals(""))) {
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
     * Rules for installation objects in the project, task and subtask views.
     */
    @SuppressWarnings("nls")
    private static void disableForIHObject2(IModel modelObject) {
        String mdintsValue = modelObject.getFieldValue("MDINTS");
        // MDINTS "05" locks the object: every edit, assignment, lock and commit action is
        // disabled, and only the flag-controlled listings below can stay.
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

        // A state of "05" also reaches this check, which adds RFPOPSM a second time.
        if (mdintsValue != null && !mdintsValue.equals("01")) {
            modelObject.getDisabledActionIds().add("RFPOPSM");
        }

        // As with MdObject, only an empty source type, not a null one, disables the compare
        // actions.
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
     * Shared rules for installation objects in the RFP view, also used by disableForIHObjectIH.
     */
    @SuppressWarnings("nls")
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

        // CURSRC is disabled for non-IFS objects whose ILISLB is null, empty or "TEMP"; *IFS
        // objects always keep it.
        String ilislbValue = modelObject.getFieldValue("ILISLB");
        if (!mdobjtValue.equals("*IFS")) {
            if (ilislbValue == null || ilislbValue.equals("") || ilislbValue.equals("TEMP")) {
                modelObject.getDisabledActionIds().add("CURSRC");
            }
        }

    }

    /**
     * Collects the same kinds of MdObject rules as disableObjectActions, but guards against null
     * fields and adds rules for Git refs, LOCK and UNLOCK, rename, REST and RTRCLST.
     */
    @SuppressWarnings("nls")
    private static void disableForMdObject(IModel modelObject) {

        String mdobjtValue = modelObject.getFieldValue("MDOBJT");
        String mdfolbValue = modelObject.getFieldValue("MDFOLB");
        // BMODLST is decided only when both fields are present; if either is null, BMODLST stays
        // enabled.
        if (mdobjtValue != null && mdfolbValue != null) {
            if ((!mdobjtValue.equals("*PGM") && !mdobjtValue.equals("*SRVPGM")) || mdfolbValue.equals("*DELETE")) {
                modelObject.getDisabledActionIds().add("BMODLST");
            }
        }

        if (mdobjtValue != null) {
            if ((!mdobjtValue.equals("*IFS") && !mdobjtValue.equals("*REMOTE"))) {
                modelObject.getDisabledActionIds().add("SCROLST");
            }

            if (DISABLE_XREF_RQ_MDOBJT.contains(mdobjtValue)) {
                modelObject.getDisabledActionIds().add("OBJSLST");
            }

        }

        if (mdfolbValue != null) {
            if (mdfolbValue.startsWith("http://") || mdfolbValue.startsWith("https://")) {
                modelObject.getDisabledActionIds().add("COMPWCMT");
            }

            // A folder value starting with GitTag or GitBranch cannot be compared with a commit or
            // committed to.
            if (mdfolbValue.startsWith("GitTag") || mdfolbValue.startsWith("GitBranch")) {
                modelObject.getDisabledActionIds().add("COMPWCMT");
                modelObject.getDisabledActionIds().add("COMMIT");
            }
        }


        modelObject.getEditSourceIcon();



        if (!modelObject.isFieldValue("CANVIEW") && !modelObject.isFieldValue("CANEDIT")) {
            modelObject.getDisabledActionIds().add("VIEWSRC");
        }

        if (!modelObject.isFieldValue("CANEDIT")) {
            modelObject.getDisabledActionIds().add("EDITSRC");
        }
        if (!modelObject.isFieldValue("CMTOPT")) {
            modelObject.getDisabledActionIds().add("COMMIT");
        }
        if (modelObject.isFieldValue("MDDIRF")) {
            modelObject.getDisabledActionIds().add("COMPARE3");
        }

        if (modelObject.isFolder() || !modelObject.isFieldValue("CMTICO")) {
            modelObject.getDisabledActionIds().add("VIEWCMT");
            modelObject.getDisabledActionIds().add("COMPWCMT");
        }

        if (!modelObject.isLocal()) {
            modelObject.getDisabledActionIds().add("COMPWCMT");
            modelObject.getDisabledActionIds().add("COMMIT");
        }

        if (modelObject.isNotInRep()) {
            modelObject.getDisabledActionIds().add("VIEWCMT");
            modelObject.getDisabledActionIds().add("COMPWCMT");
        }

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

        if (!ConnectionController.isObjectLocked(modelObject)) {
            modelObject.getDisabledActionIds().add("RELSLOCK");
            modelObject.getDisabledActionIds().add("RELLOCK");
        }

        // checkSelectedObject returns true for a null field, so an object with no MDRFP loses both
        // RFPASSIGN and REMOVE. With MDRFP "5", only REMOVE is disabled; with "0", only RFPASSIGN
        // is.
        if (checkSelectedObject(modelObject, "MDRFP", "GREATER", "0")) {
            modelObject.getDisabledActionIds().add("RFPASSIGN");
        }

        if (checkSelectedObject(modelObject, "MDRFP", "EQUALS", "0")) {
            modelObject.getDisabledActionIds().add("REMOVE");
        }

        String rfpValue = modelObject.getFieldValue("MDRFP");
        if (rfpValue != null && rfpValue.equals("0")) {
            modelObject.getDisabledActionIds().add("RFPOPEN");
        }

        String mdintsValue = modelObject.getFieldValue("MDINTS");
        if (mdintsValue != null) {
            if (!mdintsValue.equals("01")) {
                modelObject.getDisabledActionIds().add("RFPOPSM");
            }

            // "UL" disables UNLOCK; "00" and "01" disable LOCK; any other state, such as "05",
            // keeps both.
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

        if (!modelObject.isFieldValue("RENAME")) {
            modelObject.getDisabledActionIds().add("RENAME");
        }

        if (!modelObject.isFieldValue("REST")) {
            modelObject.getDisabledActionIds().add("RESTCLIENT");
            modelObject.getDisabledActionIds().add("RESTSVC");
        }

        String mdolocValue = modelObject.getFieldValue("MDOLOC");

        // Only an empty MDOLOC disables RTRCLST; a null value leaves it enabled.
        if (mdolocValue != null && mdolocValue.equals("")) {
            modelObject.getDisabledActionIds().add("RTRCLST");
        }
    }

    /**
     * Projects never offer BMODLST.
     */
    @SuppressWarnings("nls")
    private static void disableForProject(IModel modelObject) {
        modelObject.getDisabledActionIds().add("BMODLST");
    }

    /**
     * Single-object version of checkSelectedObjects with the same "GREATER" and "EQUALS" meanings,
     * except that a null field value makes it return true.
     */
    @SuppressWarnings("nls")
    private static boolean checkSelectedObject(IModel selectedObject, String fieldName, String compareSign, String compareValue) {
        String fieldValue = selectedObject.getFieldValue(fieldName);
        if (fieldValue != null) {
            if (compareSign.equals("GREATER")) {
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
     * Answers from the disabled ids recorded by setDisabledActionIds. For cross-reference and
     * field-search models it also treats an action as disabled when a same-named flag field exists
     * and is off.
     */
    @SuppressWarnings("nls")
    public static boolean isActionDisabled(IModel selectedObject, String actionId) {
        String actionToTest = actionId;

        if (selectedObject instanceof MdxrefObjects || selectedObject instanceof FieldSearch || selectedObject instanceof FieldsInFile) {
            // Strips a trailing "I", or else a trailing "FCS", to find the flag field name. For
            // example, "ABCI" and "ABCFCS" both test field "ABC". The full action id is still
            // checked against the disabled list below.
            if (actionId.endsWith("I")) {
                actionToTest = actionId.substring(0, actionId.length() - 1);
            } else if (actionId.endsWith("FCS")) {
                actionToTest = actionId.substring(0, actionId.length() - 3);
            }

            // A missing field does not count as disabled; only a present field that is off does.
            if (selectedObject.getFieldsField(actionToTest) != null && !selectedObject.isFieldValue(actionToTest)) {
                return true;
            }
            if (selectedObject.getDisabledActionIds().contains(actionId)) {
                return true;
            }
        } else {
            if (selectedObject.getDisabledActionIds().contains(actionId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the request-code list once from the option list, in the order given, and skips codes
     * found in MdStore.INTERFEERING_REQUEST_CODES. Later calls have no effect, even with a
     * different list.
     */
    public static void setObjectActionRequestCodes(List<Item> optionlistItems) {
        if (objectActionRequestCodes == null) {
            objectActionRequestCodes = new ArrayList<String>();
            for (Item item : optionlistItems) {
                if (MdStore.INTERFEERING_REQUEST_CODES.contains(item.getId())) {
                    continue;
                }
                objectActionRequestCodes.add(item.getId());
            }

        }
    }
}
