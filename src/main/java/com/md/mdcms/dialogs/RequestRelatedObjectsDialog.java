/*
 * Shows the request related objects of a trigger as a table below a set of single fields, and lets
 * the user confirm them or move on to the next application group. The constructor selects the
 * RequestRelatedObject field lists. createDialogArea builds a scrolled composite holding the title
 * label, the fields, and either the table with the menu bar or a yellow message when the list is
 * empty. Confirm copies the widget values into g_viewObject, sends it to
 * RequestRelatedObjectController, merges the returned SCREEN container back into it and its rows,
 * then runs the next function if neither error flag is set. Next reloads the list from a new
 * trigger object and then rebuilds or disposes the table. g_viewObject, g_triggerObject,
 * g_tableViewer and the two error flags are the state these steps share.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.controller.RequestRelatedObjectController;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class RequestRelatedObjectsDialog extends MdGridDialog
{
	public RequestRelatedObjectsDialog(Shell parentShell, IModel listObject)
	{
		super(parentShell, listObject, false);
		g_allSelectFieldList = RequestRelatedObject.allSelectFieldList;
		g_selectFieldList = RequestRelatedObject.selectFieldList;
		g_doNotSortWithFirstColumn = true;
	}

	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();
		if (g_scrolledComposite != null)
		{
			// The minimum size is the content's preferred size, so the scrolled composite scrolls
			// instead of squeezing the fields and table.
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	@Override
	protected Point getInitialSize()
	{
		Point defaultSize = super.getInitialSize();
		// Keeps the base width and adds 400 pixels of height; for example, a base size of 700x500
		// becomes 700x900.
		return new Point(defaultSize.x, defaultSize.y + 400);
	}

	@Override
	// @wbp.parser.entryPoint
	protected Control createDialogArea(Composite parent)
	{
		g_parent = parent;
		Composite container = (Composite)super.createDialogArea(parent);

		parent.getShell().setText("Request Related Objects");
		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, 1);
		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();

		createStandardTableLabel(g_compositeInScrolledComposite, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		
		// A new map is created before the fields are built; handleObjectDecoration later looks up
		// widgets in it by field name, and updateViewWidgetSingleFields walks all of its values.
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

		createMenuToolbar("Request Related Objects", g_viewObject.createTitel(), true);

		// The table viewer is only built for a non-empty list, so g_tableViewer stays null
		// otherwise; the later null checks on it depend on this.
		if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty())
		{
			g_parent.getShell().getMenuBar().setVisible(true);
			g_parent.getShell().getMenuBar().setEnabled(true);

			g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
			g_tableLabelProvider.setAllSelectFieldList(RequestRelatedObject.allSelectFieldList);

			createStandardTableViewer(g_compositeInScrolledComposite, 1);
		}
		else
		{
			g_parent.getShell().getMenuBar().setVisible(false);
			g_parent.getShell().getMenuBar().setEnabled(false);

			g_errorText.setText("No Request Related Objects found");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			g_errorText.setVisible(true);
		}
		return container;
	}

	/**
	 * Builds the same content inside a sash form: the fields go in the first pane and the table in
	 * a second scrolled composite, weighted 7 to 12. With an empty list the fields pane is
	 * maximized instead.
	 */
	protected Control createDialogArea1(Composite parent)
	{
		g_parent = parent;
		Composite container = (Composite)super.createDialogArea(parent);

		parent.getShell().setText("Request Related Objects");

		createSashForm(container);
		
		createScrolledComposite();
		
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);		

		if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty())
		{
			createMenuToolbar("Request Related Objects", g_viewObject.createTitel(), true);

			createScrolledComposite2();
			g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
			g_tableLabelProvider.setAllSelectFieldList(RequestRelatedObject.allSelectFieldList);
			createStandardTableViewer(g_compositeInScrolledComposite2, 4);
			g_sashForm.setWeights(new int[]
			{7, 12});
		}
		else
		{
			g_errorText.setText("no related objects found");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			g_errorText.setVisible(true);
			g_sashForm.setMaximizedControl(g_scrolledComposite);
		}
		return container;
	}

	@Override
	// @wbp.parser.entryPoint
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The Confirm button is created hidden and disabled, with a 180 pixel width hint, and
		// grabs the spare horizontal space. Below, it is only made visible; only updateButtons
		// enables it.
		createButton(parent, IDialogConstants.OK_ID, "Confirm", false);
		getButton(IDialogConstants.OK_ID).setVisible(false);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		Button okBtn = getButton(IDialogConstants.OK_ID);
		GridData gridData = (GridData)okBtn.getLayoutData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = 180;

		if (g_viewObject.isAllowedTo("CONFIRM"))
		{
			getButton(IDialogConstants.OK_ID).setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
			getButton(IDialogConstants.OK_ID).setVisible(true);
		}

		if (g_viewObject.isAllowedTo("NEXTAPP"))
		{
			// Next is only created if NEXTAPP is allowed when the dialog opens. updateButtons only
			// changes the visibility of an existing button, so if it is missing here it never
			// appears.
			createButton(parent, IDialogConstants.NEXT_ID, g_viewObject.getRequestCodeLabel("NEXTAPP"), false);
		}
		
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		// Runs after all buttons exist, so that checkSelections and layout see the final button
		// bar.
		checkSelections();
		layout();
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		setDialogLocation(); // always save the last location
		if (buttonId == IDialogConstants.OK_ID)
		{
			// The user's edits must be copied into the model before doConfirm sends it to the
			// controller.
			fillModelFields();
			doConfirm();
		}
		else if (buttonId == IDialogConstants.NEXT_ID)
		{
			doNextapp();
		}
		else if (buttonId == IDialogConstants.CLOSE_ID)
		{
			// Close is passed on as CANCEL, so the base class closes the dialog with the cancel
			// return code. Any other button id is ignored.
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		}
	}

	private void doNextapp()
	{
		// Read before g_viewObject is replaced by the reload below.
		String nxtagpValue = g_viewObject.getFieldValue("NXTAGP");

		try
		{
			// A new instance of the trigger's class (it needs a no-argument constructor) takes the
			// trigger's model, plus the next group value in MDAGP, and the list is loaded again
			// from it.
			IModel newTriggerObject = (IModel)g_triggerObject.getClass().newInstance();
			newTriggerObject.setModel(g_triggerObject);

			newTriggerObject.setFieldValue("MDAGP", nxtagpValue);
			g_viewObject = ListDataController.loadBasicList(newTriggerObject, RequestRelatedObject.class);

			// When the reloaded object reports DONE, the dialog closes through the Close path
			// instead of showing a new list.
			if (g_viewObject.getControlFieldValue().equals("DONE"))
			{
				buttonPressed(IDialogConstants.CLOSE_ID);
			}
			else
			{
				g_tableLabel.setText(g_viewObject.createTitel());
				// The trigger is taken from the new view object, so a later Next starts from this
				// group.
				g_triggerObject = g_viewObject.getTriggerObject();
				updateSingleFields();
				updateButtons();

				if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty())
				{
					g_parent.getShell().getMenuBar().setVisible(true);
					g_parent.getShell().getMenuBar().setEnabled(true);
					// An existing table only gets the new input. Otherwise a new table is built in
					// the same scrolled composite, here with 4 as the second argument, while
					// createDialogArea passes 1.
					if (g_tableViewer != null)
					{
						g_tableViewer.setInput(g_viewObject.getList());
						g_tableViewer.refresh(true);
					}
					else
					{
						g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
						g_tableLabelProvider.setAllSelectFieldList(RequestRelatedObject.allSelectFieldList);
						createStandardTableViewer(g_compositeInScrolledComposite, 4);
					}
				}
				else
				{
					if (g_tableViewer != null)
					{
						// The table is disposed and the field set to null, so doConfirm and layout
						// skip the table through their null checks.
						g_tableViewer.getTable().dispose();
						g_tableViewer.getControl().dispose();

						g_tableViewer = null;
					}

					g_parent.getShell().getMenuBar().setVisible(false);
					g_parent.getShell().getMenuBar().setEnabled(false);

					g_errorText.setText("No Request Related Ojects found");
					g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
					g_errorText.setVisible(true);
				}
				checkSelections();
				layout();
			}
		}
		catch (IllegalAccessException e)
		{
			// Both exceptions come from newInstance, before g_viewObject is replaced, so the
			// dialog keeps its previous contents.
			MdLog.logError(e);
		}
		catch (InstantiationException e)
		{
			MdLog.logError(e);
		}
	}

	private void doConfirm()
	{
		try
		{
			Operation updateOperation = RequestRelatedObjectController.process(g_viewObject);
			// Sets g_hasGlobalError and g_hasRowErrors, which decide below whether the next
			// function runs.
			updateViewObject(updateOperation);
			// false leaves the widgets as the user typed them; only the error text and the field
			// decoration are refreshed.
			updateView(false);
			// Confirm is only shown from isAllowedTo, so with an empty list g_tableViewer can be
			// null here and the refresh is skipped.
			if (g_tableViewer != null)
			{
				g_tableViewer.refresh(true);
			}

			// nextfunktion
			if (!g_hasGlobalError && !g_hasRowErrors)
			{
				processNxtfun();
				if (g_tableViewer != null)
				{
					g_tableViewer.refresh(true);
				}
			}

			checkSelections();
			layout();
		}
		catch (UserException e)
		{
			// A failed call is only logged; the model and the widgets keep their state from before
			// Confirm.
			MdLog.logError(e);
		}
	}

	private void updateView(boolean updateWidgetFields)
	{
		if (updateWidgetFields)
		{
			updateViewWidgetSingleFields();
		}

		// set error messages
		handleErrorText(false);
		handleObjectDecoration("MDRFP", false);

		if (g_viewObject.isFieldValue("GLOBALERR"))
		{
			if (g_viewObject.isFieldValue("RFPERR"))
			{
				handleObjectDecoration("MDRFP", true);
			}
			handleErrorText(true);
		}
	}

	protected void updateViewWidgetSingleFields()
	{
		String fieldName = null;
		String fieldValue = null;

		for (Object widget : g_uiObjects.values())
		{
			if (widget instanceof Button)
			{
				Button btn = (Button)widget;

				fieldName = (String)btn.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				// Boolean.valueOf selects the button only for "true" in any letter case; any other
				// value, null included, clears it.
				btn.setSelection(Boolean.valueOf(fieldValue));
			}

			else if (widget instanceof Text)
			{
				Text text = (Text)widget;

				fieldName = (String)text.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				text.setText(fieldValue);
			}
		}
	}

	protected void handleObjectDecoration(String fieldName, boolean enabled)
	{
		// Does nothing before the fields are built. The widget stored under fieldName is cast to
		// Text and is expected to carry a ControlDecoration under "decoration".
		if (g_uiObjects == null || g_uiObjects.isEmpty()) { return; }

		Text text = (Text)g_uiObjects.get(fieldName);
		if (text != null)
		{
			ControlDecoration controlDecoration = (ControlDecoration)text.getData("decoration");
			if (enabled)
			{
				controlDecoration.show();
			}
			else
			{
				controlDecoration.hide();
			}
		}
	}

	private void processNxtfun()
	{
		// A new controller is made per call. The dialog itself is passed with a list and no view.
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

	private void updateViewObject(Operation updateOperation)
	{
		if (updateOperation.getContainer("SCREEN") != null)
		{
			Container screenContainer = updateOperation.getContainer("SCREEN");
			// update global screen

			String function = g_viewObject.getUPDATE_FUNCTION();
			// Only the screen fields mapped for the view object's update function are merged in.
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));

			// Both error flags are reset only when a SCREEN container is present. Without one, the
			// flags keep their values from the previous confirm, and doConfirm still reads them.
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR"))
			{
				// update rows
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows)
				{
					// ROWNR is a zero-based index into the list: a row with ROWNR "2" updates the
					// third model. A non-numeric value or an index out of range throws.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR"))
					{
						g_hasRowErrors = true;
					}

					// check if rowobject was successfully processed
					if (mo.isFieldValue("ROWDONE"))
					{
						// A row the server reports as done gets its select fields set to not
						// editable, so it cannot be changed again.
						setSelectFieldsEditable(mo, "false");
					}
				}
			}
			else
			{
				// On a global error no row is merged, so the models keep their earlier values.
				g_hasGlobalError = true;
			}
		}
	}

	/**
	 * Confirm is hidden, not disabled, when it is not allowed. Next only has its visibility
	 * changed, and only if it was created.
	 */
	private void updateButtons()
	{
		if (g_viewObject.isAllowedTo("CONFIRM"))
		{
			getButton(IDialogConstants.OK_ID).setVisible(true);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			getButton(IDialogConstants.OK_ID).setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		}
		else
		{
			getButton(IDialogConstants.OK_ID).setVisible(false);
		}
		Button nextappBtn = getButton(IDialogConstants.NEXT_ID);
		if (nextappBtn != null)
		{
			nextappBtn.setVisible(g_viewObject.isAllowedTo("NEXTAPP"));
		}
	}

	@Override
	public void layout()
	{
		Point point = g_parent.getShell().getSize();
		int x = point.x;
		// Changing the width by 2 pixels and back forces a resize, so the shell's contents are
		// laid out again.
		g_parent.getShell().setSize(x + 2, point.y);
		g_parent.getShell().setSize(x, point.y);
		
		if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty())
		{
			int listSize = g_viewObject.getList().size();
			
			// The height grows 30 pixels per row from a base of 400: 5 rows give 550, and 20 or
			// more rows reach the 1000 cap. The width is fixed at 1000, or 900x400 for an empty
			// list.
			listSize = 400+(listSize*30);
			
			if (listSize > 1000)
			{
				listSize = 1000;
			}
			
			g_parent.getShell().setSize(1000, listSize);
		}
		else
		{
			g_parent.getShell().setSize(900, 400);
		}
		
		if (g_tableViewer != null)
		{
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			// Column widths are recalculated after the shell has its final size.
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		}
		
		g_parent.layout();
	}

	/**
	 * Resizes the column widths and then sets the shell width to 900, but only on the first call,
	 * as counted by g_layoutCounter.
	 */
	public void layout_1()
	{
		MdLog.logDebug(LOG, "RequestRelatedObjectsDialog - layout");
		
		if (g_tableViewer != null)
		{
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		}

		Point point = g_parent.getShell().getSize();
		int x = point.x;

		if (g_layoutCounter == 0)
		{				
			g_parent.getShell().setSize(900, point.y);
		}
		g_layoutCounter++;	
	}

	/**
	 * Lays out all children, sets minimum sizes from the preferred sizes, and on the first call
	 * only sets the width to 1000, with the height fixed at 400 when there is no table.
	 */
	public void layout_2()
	{
		MdLog.logDebug(LOG, "RequestRelatedObjectsDialog - layout");
		
		g_parent.layout(true, true);

		if (g_tableViewer != null)
		{
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		}

		if (g_scrolledComposite != null)
		{
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		if (g_compositeInScrolledComposite != null)
		{
			g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		if (g_tableViewer != null)
		{
			g_tableViewer.getTable().getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);
		}

		g_parent.getShell().setMinimumSize(g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		Point point = g_parent.getShell().getSize();
		int x = point.x;
		
		if (g_layoutCounter == 0)
		{				
			if (g_tableViewer != null)
			{
				g_parent.getShell().setSize(1000, point.y);
			}
			else
			{
				g_parent.getShell().setSize(1000, 400);
			}
		}
		g_layoutCounter++;	
	}

	/**
	 * Packs the parent, the scrolled composites and the table to their preferred sizes, resizes
	 * the columns in between, and counts the call in g_layoutCounter.
	 */
	protected void layoutSave()
	{
		g_parent.pack(true);
		
		MdLog.logError(LOG, "layout - before resizeTableColumns", null);
		MdUtil.resizeTableColumns(g_tableViewer);
		MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		
		if (g_scrolledComposite != null)
		{
			g_scrolledComposite.pack();
		}
		if (g_compositeInScrolledComposite != null)
		{
			g_compositeInScrolledComposite.pack(true);
		}
		if (g_tableViewer != null)
		{
			g_tableViewer.getTable().pack(true);
		}
		
		Point point = g_parent.getShell().getSize();
		int x = point.x;

		g_layoutCounter++;		
	}
}
