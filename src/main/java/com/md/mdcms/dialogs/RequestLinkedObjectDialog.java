/*
 * Shows a scrollable four-column dialog of linked-object rows. On confirm it sends the view object
 * through RequestLinkedObjectController and merges the returned SCREEN container back into the
 * view object and its row models. It then hands off to NextFunctionController only when neither a
 * global error nor a row error came back. Which buttons appear depends on the request codes the
 * view object allows. Both button-bar creation and confirm end in layout(), whose first call fixes
 * the shell width.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.controller.RequestLinkedObjectController;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.Row;

import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RequestLinkedObjectDialog extends MdGridDialog {
	
	/**
	 * Counts calls to layout(); the shell width is forced only while this is still zero.
	 */
	private int layoutCounter = 0;
	
	public static Logger LOG = LogManager.getLogger(RequestLinkedObjectDialog.class);
	
	public RequestLinkedObjectDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject, false);
		// Both field lists are taken from static fields of RequestLinkedObject rather than built
		// per dialog.
		g_allSelectFieldList = RequestLinkedObject.allSelectFieldList;
		g_selectFieldList = RequestLinkedObject.selectFieldList;
		// keep the row order instead of sorting by the first column
		g_doNotSortWithFirstColumn = true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText("Request Linked Objects for Attribute");

		Composite container = (Composite) super.createDialogArea(parent);
		g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		g_scrolledComposite.setLayoutData(gridData);
		
		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);
		// Four columns, matching the span of 4 passed to the label, field and table builders
		// below.
		GridLayout layout = new GridLayout(4, false);
		layout.marginRight=2;
		layout.marginLeft=2;
		g_compositeInScrolledComposite.setLayout(layout);
		g_compositeInScrolledComposite.setLayoutData(gridData);
		
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText(g_viewObject.createTitel());
		
        g_uiObjects = new HashMap<String,Object>();
        createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, false);

		// The label provider gets the same all-select list assigned to g_allSelectFieldList in the
		// constructor.
		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider.setAllSelectFieldList(RequestLinkedObject.allSelectFieldList);
        
		createStandardTableViewer(g_compositeInScrolledComposite, 4);
		
		handleErrorText(true);
		
		return container;
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Each button is created only if its request code is allowed, so the bar may hold two, one
		// or no buttons. CONTINUE uses CANCEL_ID and so closes the dialog through the inherited
		// handler.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		if (g_viewObject.isAllowedTo("CONTINUE")) {
			createButton(parent, IDialogConstants.CANCEL_ID, g_viewObject.getRequestCodeLabel("CONTINUE"), false);
		}
		
		checkSelections();
		
		layout();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Runs before either branch, so the location is taken even when the dialog is about to
		// close.
		setDialogLocation();
		
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.OK_ID) {
			// fill the model, process it and run the next function if there are no row errors
			fillModelFields();
			// OK does not close the dialog; it stays open to show the returned row results.
			doConfirm();
			layout();
		}
	}
	
	/**
	 * Update the the View with the result data of the transfer. 
	 */
	private void doConfirm() {
		try {
			Operation updateOperation = RequestLinkedObjectController.process(g_viewObject);
			
			// Must run before updateView and the NXTFUN check, because it sets the error flags
			// both of them read.
			updateViewObject(updateOperation);
			
			updateView();

			// The next function runs only when no returned row carried ROWERR and no global error
			// was reported.
			if (g_hasRowErrors == false && g_hasGlobalError == false) {
				processNxtfun();
			}
		    g_tableViewer.refresh(true);
		    
		    MdUtil.resizeTableColumns(g_tableViewer);
			
			checkSelections();
			layout();
		} catch (UserException ue) {
			MdLog.logError(ue);
		}
	}
	
	/** Process NXTFUN stored in ViewObject */
	private void processNxtfun() {
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);	
		nextFunctionController.setParentShell(g_parent.getShell());
		// The dialog itself is passed as the owner, with no view and the list flag set.
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}
	
	/**
	 * Update the the View with the result data of the update-operation.  
	 */
	protected void updateView() {
		// The error text is turned off first and turned on again only when the view object reports
		// GLOBALERR.
		handleErrorText(false);
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			handleErrorText(true);
		}
	}
	
	/**
	 * Update the viewObject with the result data of the update-operation. 
	 * @param updateOperation
	 */
	protected void updateViewObject(Operation updateOperation) {
		// Without a SCREEN container nothing is merged, and both error flags keep their values
		// from the previous confirm.
		if (updateOperation.getContainer("SCREEN") != null) {
			Container screenContainer = updateOperation.getContainer("SCREEN");
			
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			// Both flags are reset here so errors from an earlier confirm cannot block the next
			// function now.
			g_hasGlobalError = false;
	    	g_hasRowErrors = false; 
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				
				for (Row row: rows) {
					// ROWNR is used as a zero-based list index, so ROWNR "2" updates the third
					// model. A non-numeric value throws NumberFormatException, which the
					// UserException catch in doConfirm does not handle.
					IModel model = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					model.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (model.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
					if (model.isFieldValue("ROWDONE")) {
						// Rows reported as done get their select fields locked, passing "false" as
						// a string.
						setSelectFieldsEditable(model, "false");
					}
				}
			} else {
				// On a global error no row is merged at all.
				g_hasGlobalError = true;
			}
		}
	}
	
	protected void fillViewObjectFields() {
        Button btn;
        
        for (String key : g_uiObjects.keySet()) {
	        Object o = g_uiObjects.get(key);
	        if (o instanceof Button) {
	            btn = (Button)o;
	            String fieldName = (String) btn.getData("fieldName");
	            // Only Button entries are copied, each stored as "true" or "false" under the field
	            // name kept in its "fieldName" data.
	            g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
	        }
        }
        
    }

	
	@Override
	public void layout() {
		MdLog.logDebug(LOG, "RequestLinkedObjectDialog - layout");

		MdLog.logError(LOG, "layout - before resizeTableColumns", null);
		MdUtil.resizeTableColumns(g_tableViewer);
		MdLog.logError(LOG, "layout - after resizeTableColumns", null);

		Point point = g_parent.getShell().getSize();
		int x = point.x;
		// Only the first layout sets the width to 800 and keeps the current height; later calls
		// leave the user's size alone.
		if (layoutCounter == 0) {
			g_parent.getShell().setSize(800, point.y);
		}
		++layoutCounter;
	}
	
}
