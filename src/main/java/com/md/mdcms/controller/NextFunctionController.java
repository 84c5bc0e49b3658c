/*
 * Runs the follow-up function named in each row's NXTFUN1 field for the rows of a view object,
 * taken from its tree children or from its list depending on hasList. Rows not yet flagged ROWDONE
 * get an object model built from the code and run through ObjectController.invokeFunction. A DONE
 * result copies messages back, flags the row and locks its select fields in the attached view or
 * dialog. Rows already flagged run a version conflict or linked object process instead. Callers
 * set the view object and the view or dialog through the setters before calling processNxtfun.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.MdObject_MO;
import com.md.mdcms.model.MdObject_N;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.views.IMdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NextFunctionController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(NextFunctionController.class);
	private IModel viewObject = null;
	private boolean hasList = false;
	private boolean useObject = false;
	/**
	 * Read at construction from the display of the calling thread, which Display.getCurrent() only
	 * has on the SWT UI thread.
	 */
	private Shell parentShell = Display.getCurrent().getActiveShell();
	private IMdView view = null;
	private IDialog dialog = null;

	public void processNxtfun() {
		MdLog.logInfo(LOG, "do NXTFUN for view: " + view + " / viewObject: " + viewObject.getClass().getSimpleName()
				+ " / hasList: " + hasList);
		List<IModel> mos = new ArrayList<IModel>();
		// Without a list the view object is treated as a tree and its children become the rows.
		if (!hasList) {
			for (TreeObject child : ((ITreeObject) viewObject).getChildren()) {
				mos.add(child);
			}
		} else {
			mos = viewObject.getList();
		}
		if (mos != null && !mos.isEmpty()) {
			for (IModel model : mos) {
				if (!model.isFieldValue("ROWDONE")) {
					String nxtfun1Value = model.getFieldValue("NXTFUN1");
					IModel nxtfun1Model = null;
					if (nxtfun1Value != null) {
						if (nxtfun1Value.equals("C.OBJ.N")) {
							nxtfun1Model = new MdObject_N();
							nxtfun1Model.setModel(model);
							nxtfun1Model.setSessionId(model.getSessionId());
						} else if (nxtfun1Value.equals("C.OBJ.M")) {
							nxtfun1Model = new MdObject_M();
							nxtfun1Model.setModel(model);
							nxtfun1Model.setSessionId(model.getSessionId());
						} else if (nxtfun1Value.equals("C.OBJ.MO")) {
							nxtfun1Model = new MdObject_MO();
							nxtfun1Model.setModel(model);
							nxtfun1Model.setSessionId(model.getSessionId());
						} else {
							MdLog.logError(LOG, "NXTFUN1: " + nxtfun1Value + " not handled.", null);
						}
						if (nxtfun1Model != null) {
							ObjectController oc1 = new ObjectController();
							String status = oc1.invokeFunction(parentShell, nxtfun1Model, false);
							// Only DONE flags the row. CANCEL and ERROR return at once, so this
							// row stays unflagged and the rows after it are not processed in this
							// call. Any other status moves on to the next row.
							if (status.equals("DONE")) {
								model.setFieldValue("ERRMSG", nxtfun1Model.getFieldValue("MODMSG"));
								model.setFieldValue("OBJREQ", nxtfun1Model.getFieldValue("MODREQ"));
								model.setFieldValue("ROWDONE", "true");
								if (view != null) {
									view.setSelectFieldsEditable(model, "false");
								} else if (dialog != null) {
									dialog.setSelectFieldsEditable(model, "false");
								}
							} else if (status.equals("CANCEL")) {
								return;
							} else if (status.equals("ERROR")) {
								MdLog.logError(LOG, "ERROR OCCURED", null);
								return;
							}
						}
					}
				} else {
					// A row flagged ROWDONE by an earlier run gets a second step: C.VERS.LST
					// passes the row itself to the version conflict process, and C.LNKO.LST passes
					// a linked object model built on the row. Other codes are only logged.
					String nxtfun1Value = model.getFieldValue("NXTFUN1");
					IModel nxtfun1Model = null;
					if (nxtfun1Value != null) {
						if (nxtfun1Value.equals("C.VERS.LST")) {
							nxtfun1Model = new VersionConflictStatus();
							nxtfun1Model.setModel(model);
							nxtfun1Model.setSessionId(model.getSessionId());
							ObjectController objectController = new ObjectController();
							objectController.doVersionConflictStatusProcess(parentShell, model);
						} else if (nxtfun1Value.equals("C.LNKO.LST")) {
							nxtfun1Model = new RequestLinkedObject();
							nxtfun1Model.setModel(model);
							nxtfun1Model.setSessionId(model.getSessionId());
							ObjectController objectController = new ObjectController();
							objectController.doRequestLinkedObjectProcess(nxtfun1Model);
						} else {
							MdLog.logError(LOG, "NXTFUN1: " + nxtfun1Value + " not handled.", null);
						}
					}
				}
			}
		}
	}

	public void setViewObject(IModel viewObject) {
		this.viewObject = viewObject;
	}

	public void setUseObject(boolean useObject) {
		this.useObject = useObject;
	}

	public void setHasList(boolean hasList) {
		this.hasList = hasList;
	}

	public void setParentShell(Shell parentShell) {
		this.parentShell = parentShell;
	}

	public void setView(IMdView view) {
		this.view = view;
	}

	public void setDialog(IDialog dialog) {
		this.dialog = dialog;
	}

}
