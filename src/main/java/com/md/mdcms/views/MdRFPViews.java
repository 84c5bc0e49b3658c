/*
 * Supplies the request-for-production actions shared by list views that extend this class.
 * makeActions builds each JFace Action, and fillActions then files them in g_actionlist under
 * short keys, so it registers whatever the fields hold at that moment and needs makeActions to
 * have run first. disableIH turns off menu entries whose flags on the selected model object are
 * off. Each action reads the current selection through getSelectedObjectInView. It then loads data
 * with ListDataController or opens dialogs and other views, and it reports failures through
 * showErrorForAction.
 */
package com.md.mdcms.views;

import com.md.mdcms.controller.DialogController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.ObjectSelectionForRollbackDialog;
import com.md.mdcms.dialogs.RFPAcceptanceTestStatusDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.Spoolfile;
import com.md.mdcms.model.Task;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public abstract class MdRFPViews extends MdFilterListView {
	
	public MdRFPViews(String ID) {
		super(ID);
	}
	
	protected Action actionSendRFP;
	protected Action actionRFPCommand;
	protected Action actionRFPScript;
	protected Action actionRFPDeploymentLog;
	protected Action actionRFPSendLog;
	protected Action actionSpoolfiles;
	protected Action actionRollback;
	protected Action actionRFPAcceptanceTestStatus;
	protected Action actionProjects;
	protected Action actionTasks;
	protected Action actionCompareWithBranch;
	

	/**
	 * Several keys here (SEND, ROLLBACK, RFPLLST) are also the field names that disableIH tests on
	 * the model object.
	 */
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("SEND", actionSendRFP);
		g_actionlist.put("CMDRLST", actionRFPCommand);
		g_actionlist.put("RFPLLST", actionRFPDeploymentLog);
		g_actionlist.put("SNDLLST", actionRFPSendLog);
		g_actionlist.put("SPLFLST", actionSpoolfiles);
		g_actionlist.put("SCRRLST", actionRFPScript);
		g_actionlist.put("ROLLBACK", actionRollback);
		g_actionlist.put("PROJLST", actionProjects);
		g_actionlist.put("TASKLST", actionTasks);	
		g_actionlist.put("CMPBRN", actionCompareWithBranch);	
		g_actionlist.put("TOCRLST", actionCodeReviewResults);	
	}


	protected void makeActions() {
		super.makeActions();
		
		makeViewEditActions();
		
		// One compare dialog is kept in g_dialog. When none exists, a new one is built for the
		// selection. When one exists, forceActive brings it to the front, and if that throws, the
		// old dialog is closed and replaced.
		actionCompareWithBranch = new Action() {
			@Override
			public void run() {
				try {
					if (g_dialog == null) {
						g_dialog = DialogController.handelCompareRFPWithBranchDialog(getSelectedObjectInView());
						// The open call is queued on the current display and runs after this run
						// method returns. Display.getCurrent is only non-null on the UI thread.
						Display.getCurrent().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								g_dialog.open();						
							}
						});
					}
					else 
					{
						try {
							// just test the dialogs set focus
							g_dialog.getShell().forceActive();
						}
						catch (Exception e) {
							// the latest dialog is presumably closed
							g_dialog.close();
							g_dialog = DialogController.handelCompareRFPWithBranchDialog(getSelectedObjectInView());
							
							Display.getCurrent().asyncExec(new Runnable() {
								
								@Override
								public void run() {
									g_dialog.open();							
								}
							});
						}
						
					}					
				} catch (Exception e) {
					// Any failure clears g_dialog, so the next run builds a new dialog instead of
					// reusing a broken one.
					g_dialog = null;
				}
			}
		};

		actionSendRFP = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					RFPController rfpController = new RFPController();
					// The view refreshes only when sendRFP reports true, so a failed or cancelled
					// send leaves the list unchanged.
					if (rfpController.sendRFP(g_parent, selectedObject) == true) {
						// refresh after a successful send
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionSendRFP, e);
				}
			}
		};
		
		actionProjects = new Action() {
			public void run() {
				// The selection is stored in the shared g_currentSelectedObject before the project
				// tree view opens. The cast needs the selection to be an ITreeObject.
				g_currentSelectedObject = (ITreeObject) getSelectedObjectInView();
				
				prepareAndOpenTreeView(Project.class, "com.md.mdcms.views.MdProjectView", "actionProjects", g_currentSelectedObject);
			}
		};
		
		
		actionTasks = new Action() {
			public void run() {
				g_currentSelectedObject = (ITreeObject) getSelectedObjectInView();
				
				prepareAndOpenTreeView(Task.class, "com.md.mdcms.views.MdTaskView", "actionTasks", g_currentSelectedObject);
			}
		};
		
		
		// The selection is wrapped in an ObjectSelectionForRollback. Its list is loaded with a
		// NullProgressMonitor, so no progress is shown, and the result goes to a dialog on the
		// active shell.
		actionRollback = new Action() {
			public void run() {
				try {
					ITreeObject selectdObject = (ITreeObject)getSelectedObjectInView();
					IModel workObject = new ObjectSelectionForRollback();
					
					workObject.setModel(selectdObject);
					
					IModel listObject = ListDataController.loadBasicList(workObject, ObjectSelectionForRollback.class, new NullProgressMonitor(), true);
					
					ObjectSelectionForRollbackDialog dialog = new ObjectSelectionForRollbackDialog(Display.getDefault().getActiveShell(), listObject);
					dialog.open();
					
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRollback.getId(), e);
				}
			}
		};
			
		actionRFPScript = new Action() {
			public void run() {
				try {
					openRFPScriptView();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRFPScript.getId(), e);
				}
			}
		};
		
		actionRFPCommand = new Action() {
			public void run() {
				try {
					openRFPCommandView();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRFPCommand.getId(), e);
				}
			}
		};
		
		actionRFPDeploymentLog = new Action() {
			public void run() {
				try {
					openTreeViewAction(RFPDeploymentLog.class, "com.md.mdcms.views.MdRFPDeploymentLogView", "actionRFPDeploymentLog");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRFPDeploymentLog, e);
				}
			}
		};
		
		actionRFPSendLog = new Action() {
			public void run() {
				try {
					openTreeViewAction(RFPSendLog.class, "com.md.mdcms.views.MdRFPSendLogView", "actionRFPSendLog");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRFPSendLog, e);
				}
			}
		};
		
		actionRFPAcceptanceTestStatus = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					IModel object = ListDataController.loadBasicList(selectedObject, RFPAcceptanceTestStatus.class);
					String control = object.getControlFieldValue();
					// When the control field is exactly "DONE", no dialog appears and the action
					// ends quietly.
					if (!"DONE".equals(control))
					{
						boolean nok = true;
						// reopen the dialog as long as it is confirmed
						while (nok)
						{
							RFPAcceptanceTestStatusDialog dialog = new RFPAcceptanceTestStatusDialog(
									g_parent.getShell(), object);
							if (dialog.open() != Window.OK) {
								return;
							}
						}
					}
				} catch (Exception e1) {
					showErrorForAction(g_currentViewId, actionRFPAcceptanceTestStatus, e1);
				}
			};
		};
		
		actionSpoolfiles = new Action() {
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					// For an RFPSend selection, the RFPSND field is set to "true" before the
					// spool-file list is loaded, so the load sees that flag.
					if (selectedObject instanceof RFPSend) {
						selectedObject.setFieldValue("RFPSND", "true");
					}
					IModel listObject = ListDataController.loadBasicList(selectedObject, Spoolfile.class);
					// The view's secondary id comes from the loaded list object rather than from
					// the selection.
					ViewController.openView(
							"com.md.mdcms.views.MdSpoolfileView",
							listObject.getSecondaryIdExtended(), listObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionSpoolfiles, e);
				}
			}
		};
		
	}
	
	/**
	 * Every action starts enabled, and each test below disables one action when its field on
	 * modelObject says so.
	 */
	protected void disableIH(IMenuManager mgr, IModel modelObject) {
		// The script action is disabled here regardless of any field, so the later MHSCR test
		// cannot make it enabled.
		disableAction(mgr, actionRFPScript.getId());
		
		if (!modelObject.isFieldValue("ROLLBACK"))
			disableAction(mgr, actionRollback.getId());
			
		String rapslst = modelObject.getFieldValue("RAPSLST");
		// Only null or the exact text "false" disables rapid status. Any other value, including an
		// empty string, leaves it enabled.
		if (rapslst == null || rapslst.equals("false")) 
		{			
			disableAction(mgr, actionRapidStatus.getId());
		}
		
		if (!modelObject.isFieldValue("RFPLLST"))
			disableAction(mgr, actionRFPDeploymentLog.getId());
		
		if (!modelObject.isFieldValue("MHSCR"))
			disableAction(mgr, actionRFPScript.getId());
		
		// A missing or empty MHTSTS value disables the acceptance-test action.
		String mhtsts = modelObject.getFieldValue("MHTSTS");
		if (mhtsts == null || mhtsts.equals(""))
		{
			disableAction(mgr,  actionRFPAcceptanceTestStatus.getId());
		}
		
		if (!modelObject.isFieldValue("SEND"))
			disableAction(mgr, actionSendRFP.getId());
		
		
	}	
}
