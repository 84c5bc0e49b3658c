/*
 * Implements an Eclipse editor that shows one RFP record as a table of fields and offers the RFP
 * actions the record currently allows. createPartControl builds a title row with a copy icon, an
 * error text, two optional view buttons, the field table and four action buttons. prepareInput
 * then labels the action buttons from the view object's allowed request codes and stores the
 * action name in each button's "function" data. A shared ButtonMouseListener reads that data and
 * dispatches to methods that call the RFP, list, detail and view controllers. Each method reads
 * the control value of the returned Operation and updates the error text, the table input and the
 * list view. State inherited from MdEditorOld (g_viewObject, g_currentOperation,
 * g_orderedEditFieldArray, g_errorText, g_saveOk) carries data between these steps, and objects
 * dropped on the table can be moved onto this RFP.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.controller.RFPControllerOld;
import com.md.mdcms.controller.SaveController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.ObjectSelectionForRollbackDialog;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.Spoolfile;
import com.md.mdcms.model.TransferObjects;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdRFPEditorOld extends MdEditorOld
{
        /**
         * Logger passed to the MdLog helpers in this editor; records dispatched functions, control
         * values and caught exceptions.
         */
        private static Logger LOG = LogManager.getLogger(MdRFPEditorOld.class);

        /** The id of this editor as specified in the extension. */
        public static final String ID = "com.md.mdcms.editor.MdRFPEditorOld";

        /**
         * Replaced with a new instance by prepareRfpController on every doFunction(function,
         * control) call; install() reads its inOperation, so install is only meaningful after such
         * a call.
         */
        private RFPControllerOld rfpController;

        /**
         * Primary action button; its "function" data holds one of SUBMIT, APPROVE, INSTALL,
         * LAUNCH, ROLLBACK or the empty string, and doFunction() checks it for SUBMIT.
         */
        private Button button1;
        private Button button2;
        private Button button3;
        /**
         * Takes the REFRESH action when button3 is already used for SEND; otherwise it stays
         * hidden.
         */
        private Button button4;
        /**
         * Created hidden; only setButtonVisibility shows it and the spoolfile button, depending on
         * the MHINTS and MHISTS fields.
         */
        private Button btnDeploymentLog;
        private Button btnSpoolfile;

        @Override
        public void init(IEditorSite site, IEditorInput input) throws PartInitException
        {
            // Rejects any input that is not an IModel before the superclass stores it, because
            // later code casts getEditorInput() to IModel without checking.
            if(!(input instanceof IModel))
            {
                throw new PartInitException("Invalid Input");
            }
            super.init(site, input);
        }

        @Override
		public void createPartControl(Composite parent)
        {
            // unwrapEditorInput must run before anything reads g_viewObject, such as the label
            // provider's session id and setButtonVisibility below.
            g_parent = parent;
            unwrapEditorInput();


            // additionalButtons is forced true and the span to 4, so the parent grid has four
            // equal columns: the title and table rows span all four, and the row after the title
            // holds the error text and the two view buttons.
            int horizontalSpan = 2;
            boolean additionalButtons = false;
            additionalButtons = true;
            horizontalSpan = 4;


            GridLayout gl = new GridLayout(horizontalSpan, true);
            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            parent.setLayout(gl);
            parent.setLayoutData(gd);

            /* Label g_detailLabel */
            createEditorTitleComposite(parent, horizontalSpan);



            g_errorText = TextFactory.createErrorText(parent, 2);
            // When the error text gains focus, the table scrolls to the first field the current
            // operation flagged; nothing happens if there are no error ids or no table item
            // matches the first one.
            g_errorText.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent event)
				{
					List<String> errorFieldIds = g_currentOperation.getErrorFieldIds();
					if (errorFieldIds != null && !errorFieldIds.isEmpty())
					{
						String firstErrorFieldId = errorFieldIds.get(0);
						TableItem errorItem = MdUtil.getErrorItem(g_tableViewer, firstErrorFieldId);
						if (errorItem != null)
						{
							Table table = g_tableViewer.getTable();
							table.showItem(errorItem);
						}
					}

				}

			});

            // One listener instance serves all six buttons; it tells them apart only by their
            // "function" data string.
            ButtonMouseListener btnMouseListener = new ButtonMouseListener();

            if(additionalButtons)
            {
                // Both view buttons start hidden so that setButtonVisibility, run after the table
                // input is set, decides whether the record shows them.
                btnDeploymentLog = new Button(parent, SWT.PUSH);
                btnDeploymentLog.setText("Deployment Log");
                btnDeploymentLog.setData("function", "DEPLOYMENT_LOG");

                gd = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
                btnDeploymentLog.setLayoutData(gd);
                btnDeploymentLog.addMouseListener(btnMouseListener);
                btnDeploymentLog.setVisible(false);

                btnSpoolfile = new Button(parent, SWT.PUSH);
                btnSpoolfile.setText("Spoolfiles");
                btnSpoolfile.setData("function", "SPOOLFILES");

                gd = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
                btnSpoolfile.setLayoutData(gd);
                btnSpoolfile.addMouseListener(btnMouseListener);
                btnSpoolfile.setVisible(false);
            }

            // The table spans every column of the parent grid and grabs extra space, so it takes
            // the leftover height between the header rows and the action buttons.
            g_tableViewer = new TableViewer(parent, SWT.FULL_SELECTION);
            gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            gd.horizontalSpan = horizontalSpan;
            g_tableViewer.getTable().setLayoutData(gd);
            g_tableViewer.setContentProvider(new MdEditorContentProvider(g_tableViewer));
            createDetailTableColumns();
            g_tableViewer.setLabelProvider(new MdEditorLabelProvider(g_viewObject.getSessionId()));

            // The action buttons get their own four-column equal-width grid, so each button takes
            // a quarter of the row whatever its label.
            Composite btnComposite = new Composite(parent, SWT.NONE);
            final GridLayout gridLayout_1 = new GridLayout(4, true);
            btnComposite.setLayout(gridLayout_1);
            gd = new GridData(GridData.FILL, GridData.END, true, false, 4, 1);
            btnComposite.setLayoutData(gd);

            button1 = new Button(btnComposite, SWT.PUSH);
            button1.setText("");
            button1.setVisible(false);
            // This single GridData instance is reused for all four action buttons.
            gd = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
            button1.setLayoutData(gd);
            button1.addMouseListener(btnMouseListener);

            button2 = new Button(btnComposite, SWT.PUSH);
            button2.setText("");
            button2.setVisible(false);
            button2.setLayoutData(gd);
            button2.addMouseListener(btnMouseListener);

            button3 = new Button(btnComposite, SWT.PUSH);
            button3.setText("");
            button3.setVisible(false);
            button3.setLayoutData(gd);
            button3.addMouseListener(btnMouseListener);

            button4 = new Button(btnComposite, SWT.PUSH);
            // button4 starts with the text "Refresh" but hidden; prepareInput relabels and shows
            // it only when both SEND and REFRESH are allowed.
            button4.setText("Refresh");
            button4.setVisible(false);
            button4.setLayoutData(gd);
            button4.addMouseListener(btnMouseListener);

            // prepareInput has to run after the four buttons exist, because it sets their text,
            // data and visibility.
            g_tableViewer.setInput(prepareInput());

            addDropSupport();

            MdUtil.resizeTableColumns(g_tableViewer);

             // Runs after the input is prepared so g_viewObject holds the loaded MHINTS and MHISTS
             // values.
             setButtonVisibility();

            btnComposite.layout(true);
            parent.pack();
		}

        /**
         * If no function is given, this editor can be opened
         * and a function can be called on the rfp.
         * Submits directly if the editor input is marked as open
         * and button1 carries the submit function.
         */
        public void doFunction()
        {
            // Submits directly only when the editor input's OPEN field is the string "true" and
            // prepareInput put SUBMIT on button1; in every other case this method does nothing.
            IModel modelInput = (IModel) getEditorInput();
            String open = modelInput.getFieldValue("OPEN");
            if(open != null && open.equals("true"))
            if(button1.getData("function").equals("SUBMIT"))
            {
                doSubmitOption("SUBMIT");
            }
        }



        /**
         * Builds a two-column row spanning the whole editor: the detail label on the left and a
         * clickable copy icon on the right.
         */
        private void createEditorTitleComposite(Composite parent, int horizontalSpan)
        {
            Composite editorTitleComposite = new Composite(parent, SWT.NONE);
            editorTitleComposite.setLayout(new GridLayout(2, false));
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = false;
            gridData.horizontalAlignment = SWT.FILL;
            gridData.verticalAlignment = SWT.FILL;
            gridData.horizontalSpan = horizontalSpan;
            editorTitleComposite.setLayoutData(gridData);

            g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1 , getTableLabel("", false, true, false));

            Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
            copyLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event)
                {
                    // Copies first, then shows a balloon tooltip on the active shell to confirm
                    // that the copy took place.
                    copyContentsToClipboard();
                    ToolTip tt = new ToolTip(Display.getDefault().getActiveShell(), SWT.NONE | SWT.BALLOON);
                    tt.setMessage("Editor contents copied to clipboard");
                    tt.setVisible(true);
                 }
               });

        }

        /**
         * The SWT Clipboard holds native resources, so it is disposed as soon as the text contents
         * have been set.
         */
        protected void copyContentsToClipboard()
        {
            Clipboard clipboard = new Clipboard(Display.getDefault());
            clipboard.setContents(new Object[]{getEditorContents()}, new Transfer[]{TextTransfer.getInstance()});
            clipboard.dispose();
        }

        /**
         * Builds plain text with one line per visible edit field, holding the field label and its
         * print value for the current session; OutputAligner pads with spaces so both columns line
         * up in the copied text.
         */
        private Object getEditorContents()
        {
            OutputAligner outputAligner = new OutputAligner();
            outputAligner.setPaddingChar(" ");

            for (Field field : g_orderedEditFieldArray)
            {
                if(field.canVisible())
                {
                    List<String> line = new ArrayList<String>();
                    line.add(field.getLabel());
                    line.add(field.getPrintValue(g_sessionId));
                    outputAligner.addLine(line);
                }
            }
            return outputAligner.toString();
        }

        private void setButtonVisibility()
        {
            // Both values must be non-null for anything to change. The view buttons are shown when
            // MHINTS is 02, 03, 05, CP or CR, or when MHISTS is not blank. For example, MHINTS
            // "01" with MHISTS "   " leaves them hidden, while MHINTS "01" with MHISTS "A" shows
            // them. This method only ever shows the buttons and never hides them again.
            String mhintsValue = g_viewObject.getFieldValue("MHINTS");
            String mhistsValue = g_viewObject.getFieldValue("MHISTS");

            if(mhintsValue != null && mhistsValue != null)
            {
                if (mhintsValue.equals("02") || mhintsValue.equals("03") || mhintsValue.equals("05") || !mhistsValue.trim().equals("") || mhintsValue.equals("CP") || mhintsValue.equals("CR"))
                {
                    btnDeploymentLog.setVisible(true);
                    btnSpoolfile.setVisible(true);
                }
            }
        }

        @Override
        public Object prepareInput()
        {
            // Rebuilds the buttons and field arrays only when a response operation exists and the
            // last save was ok. Otherwise it returns the previous edit array unchanged, which
            // keeps the user's edited values in the table after a failed save.
            g_currentOperation = g_viewObject.getResponseOperation();

            if(g_currentOperation != null && g_saveOk)
            {

                // button1 takes the first allowed code in the order SUBMIT, APPROVE, INSTALL,
                // LAUNCH, ROLLBACK, so a record allowing both APPROVE and INSTALL shows APPROVE.
                if(g_viewObject.isAllowedTo("SUBMIT"))
                {
                    button1.setText(g_viewObject.getRequestCodeLabel("SUBMIT"));
                    button1.setData("function", "SUBMIT");
                    button1.setEnabled(true);
                    button1.setVisible(true);
                }
                else if(g_viewObject.isAllowedTo("APPROVE"))
                {
                    button1.setText(g_viewObject.getRequestCodeLabel("APPROVE"));
                    button1.setData("function", "APPROVE");
                    button1.setEnabled(true);
                    button1.setVisible(true);
                }
                else if(g_viewObject.isAllowedTo("INSTALL"))
                {
                    button1.setText(g_viewObject.getRequestCodeLabel("INSTALL"));
                    button1.setData("function", "INSTALL");
                    button1.setEnabled(true);
                    button1.setVisible(true);
                }
                else if(g_viewObject.isAllowedTo("LAUNCH"))
                {
                    button1.setText(g_viewObject.getRequestCodeLabel("LAUNCH"));
                    button1.setData("function", "LAUNCH");
                    button1.setEnabled(true);
                    button1.setVisible(true);
                }
                else if(g_viewObject.isAllowedTo("ROLLBACK"))
                {
                    button1.setText(g_viewObject.getRequestCodeLabel("ROLLBACK"));
                    button1.setData("function","ROLLBACK");
                    button1.setEnabled(true);
                    button1.setVisible(true);
                }
                else
                {
                    button1.setText("");
                    button1.setData("function","");
                    button1.setVisible(false);
                }

                // button2 is only changed when SETDFT is allowed; otherwise it keeps whatever
                // state it had before.
                if(g_viewObject.isAllowedTo("SETDFT"))
                {
                    button2.setText(g_viewObject.getRequestCodeLabel("SETDFT"));
                    button2.setData("function", "SETDFT");
                    button2.setEnabled(true);
                    button2.setVisible(true);
                }

                // btnVisible picks the slot for REFRESH. For example, with SEND and REFRESH
                // allowed, button3 becomes SEND and button4 becomes REFRESH. With only REFRESH
                // allowed, button3 becomes REFRESH and button4 stays hidden.
                Button btnVisible = null;

                if(g_viewObject.isAllowedTo("SEND"))
                {
                    btnVisible=button3;
                    btnVisible.setText(g_viewObject.getRequestCodeLabel("SEND"));
                    btnVisible.setData("function", "SEND");
                    btnVisible.setEnabled(true);
                    btnVisible.setVisible(true);
                    btnVisible = button4; //Refresh
                }
                else
                {
                    btnVisible=button3;
                }

                if(g_viewObject.isAllowedTo("REFRESH"))
                {
                    btnVisible.setText(g_viewObject.getRequestCodeLabel("REFRESH"));
                    btnVisible.setData("function", "REFRESH");
                    btnVisible.setEnabled(true);
                    btnVisible.setVisible(true);
                }
                // Visible fields are sorted first. The table edits g_orderedEditFieldArray, and
                // doSave and doErrorHandling read that same array, so it must be rebuilt together
                // with g_orderedFieldArray.
                g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
                g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);

                return g_orderedEditFieldArray;
            }

            return g_orderedEditFieldArray;
        }

        @Override
        public void doSave(IProgressMonitor monitor)
        {
            // Pushes the value of a cell editor that is still open into its field, so the edit in
            // progress is part of the save.
            if (g_tableViewer.isCellEditorActive())
            {
                g_editorSupport2.applyCellEditorValueToField();
            }

            // The save request carries the current GLOBAL container with REQUESTCODE set to SAVE
            // and the SCREEN container filled with the edited fields. Both containers are taken
            // from g_currentOperation and changed in place.
            Operation saveOperation = new Operation();
            Container globalContainer = g_currentOperation.getContainer("GLOBAL");
            globalContainer.getField("REQUESTCODE").setValue("SAVE");
            saveOperation.add(globalContainer);

            Container screenContainer = g_currentOperation.getContainer("SCREEN");
            List<Field> fields = MdUtil.asList(g_orderedEditFieldArray);
            screenContainer.setFields(fields);
            saveOperation.add(screenContainer);

            // The middleware response replaces the current operation before its control value is
            // examined, so every later branch works on the reply.
            Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, saveOperation, "void save_OP");

            this.g_currentOperation = inOperation;
            String saveControl = inOperation.getControlFieldValue();
            // CLOSE closes the editor and ERROR goes through doErrorHandling. REFRESH reloads
            // everything and returns early, skipping the array rebuild below. C.CHK.SBM is only
            // logged. Any other value falls through with the state unchanged.
            if("CLOSE".equals(saveControl))
            {
                closeThisEditor();
            }
            else if("ERROR".equals(saveControl))
            {
                doErrorHandling(inOperation);
            }
            else if("REFRESH".equals(saveControl))
            {
                refresh();
                 // Get new Data including Table updates
                return;
            }
            else if ("C.CHK.SBM".equals(saveControl))
            {
                MdLog.logInfo("C.CHK.SBM not implemented in save");
            }
            else if("".equals(saveControl))
            {
                g_viewObject.setResponseOperation(inOperation);
                g_errorText.setText("");
                g_errorText.setVisible(false);
                setSaveOk(true);
                setDirty(false);
                refreshListView();
            }

            // update local data
            if(g_saveOk)
            {
                g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
                g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray); // clone for edit
            }
            // Buttons
            if(isDirty())
                enableButtons(false);
            else
                enableButtons(true);

            // The table is always given the current edit array, whichever branch ran, and focus
            // returns to the editor.
            g_tableViewer.setInput(g_orderedEditFieldArray);
            setFocus();
        }

        private void doErrorHandling(Operation responseOperation)
        {
            MdLog.logDebug(LOG, "ERROR.equals(saveControl)");
            // A non-empty error message attaches the errors to the edited array so the user's
            // input stays visible with markers, and shows the message in the operation's error
            // colour. An empty message is treated like the success path in doSave.
            String errorMessage = responseOperation.getErrorMessage();

            if(!"".equals(errorMessage))
            {
                responseOperation.attachError(g_orderedEditFieldArray); // to work on edited array
                g_errorText.setText(errorMessage);
                g_errorText.setBackground(responseOperation.getErrorColor());
                g_errorText.setVisible(true);
                setSaveOk(false);
            }
            else
            {
                g_viewObject.setResponseOperation(responseOperation);
                g_errorText.setText("");
                g_errorText.setVisible(false);
                setSaveOk(true);
                setDirty(false);
                refreshListView();
            }
        }


        /**
         * Creates a fresh controller for each call and sets the trigger object on the view object,
         * so the controller can call back into this editor through setRfpEditor.
         */
        private void prepareRfpController()
        {
            rfpController = new RFPControllerOld();
            g_viewObject.setTriggerObject(g_triggerObject);
            rfpController.setRfpEditor(this);
        }


        /*
         * APPROVE
         * SUBMIT - Submit for Approval
         * SETDFT - make this RFP default
         * SEND - Send RFP for Deployment
         * REFRESH - Refresh Data
         */
        class ButtonMouseListener extends MouseAdapter
        {
            @Override
            public void mouseDown(MouseEvent mouseEvent)
            {
                // The action is taken from the clicked button's "function" data; buttons whose
                // data is empty or unknown match no branch and do nothing.
                String function = (String)((Button)mouseEvent.getSource()).getData("function");

                if ("SPOOLFILES".equals(function))
                {
                    try
                    {
                        // Loads the spoolfile list for this RFP and opens it in a view keyed by
                        // its extended secondary id; any failure is logged and reported as an
                        // MdMessage with severity 30.
                        IModel listObject = ListDataController.loadBasicList(g_viewObject, Spoolfile.class);

                        ViewController.openView("com.md.mdcms.views.MdSpoolfileView", listObject.getSecondaryIdExtended(), listObject);
                    }
                    catch (Exception e)
                    {
                        MdLog.logError("Error: open spoolfile view from rfp", e);
                        new MdMessage(g_sessionId, Integer.valueOf(30), "Problem opening spoolfile view from rfp", e, true);
                    }
                }
                else if ("DEPLOYMENT_LOG".equals(function))
                {
                    try
                    {
                        // Loads the deployment log tree with a NullProgressMonitor, so no progress
                        // is shown, and opens it in a view keyed by its secondary id; failures are
                        // handled as for spoolfiles.
                        IModel listObject = ListDataController.getInitialTreeLoad(g_viewObject, RFPDeploymentLog.class, false, new NullProgressMonitor(), null , false);

                        ViewController.openView("com.md.mdcms.views.MdRFPDeploymentLogView", listObject.getSecondaryId(), listObject);
                    }
                    catch (Exception e)
                    {
                        MdLog.logError("Error: open RFPDeploymentLog view from rfp", e);
                        new MdMessage(g_sessionId, Integer.valueOf(30), "Problem opening RFPDeploymentLog view from rfp", e, true);
                    }

                }
                else if("SEND".equals(function))
                {
                    send();
                }
                else if("REFRESH".equals(function))
                {
                    refresh();
                }
                else if("SETDFT".equals(function))
                {
                    setdft();
                }
                else if("APPROVE".equals(function))
                {
                    approve();
                }
                else if("ROLLBACK".equals(function))
                {
                    rollback();
                }
                else if("SUBMIT".equals(function))
                {
                    doSubmitOption(function);

                }
                else if("INSTALL".equals(function) || "LAUNCH".equals(function))
                {
                    // INSTALL and LAUNCH mark the input to open in a new tab and disable button1
                    // before the call. This branch never re-enables button1 itself. Only CLOSE,
                    // NOSBMRFP and C.CNF.SBM lead to further work; the other control values are
                    // only logged.
                    IModel editorInput = (IModel)getEditorInput();
                    editorInput.setOpenInNewTab(true);
                    button1.setEnabled(false);
                    Operation inOperation = RFPController.rfpFunction(function.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());

                    String control = inOperation.getControlFieldValue();
                    if("CLOSE".equals(control))
                    {
                        closeThisEditor();
                    }
                    else if("ERROR".equals(control))
                    {
                        MdLog.logDebug(LOG, "ERROR in Install not implemented");
                    }
                    else if("REFRESH".equals(control))
                    {
                        MdLog.logDebug(LOG, "REFRESH in Install not implemented");
                    }
                    else if("NOSBMRFP".equals(control))
                    {
                        refreshListView();
                    }
                    else if("".equals(control))
                    {
                        MdLog.logDebug(LOG, "BLANK in Install not implemented");
                    }
                    else if("C.CNF.SBM".equals(control))
                    {
                        doFunction(function, control);
                    }
                }
            }
        }



        @Override
        public void refresh()
        {
            try
            {
                // The error text is cleared first so a message from an earlier action does not
                // stay visible after the reload.
                g_errorText.setVisible(false);
                g_errorText.setText("");

                // syncExec runs the list refresh on the display thread and waits for it, so it is
                // finished before the detail data is reloaded.
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        refreshListView();
                    }
                });

                // Clearing the current operation makes prepareInput take the response operation of
                // the reloaded detail model. If the reload throws, the old g_viewObject is kept
                // and its response operation is used again.
                g_currentOperation = null;
                try //only refresh detail-data
                {
                    IModel detailModel = DetailDataController.getDetailObject(false, g_triggerObject);
                    g_viewObject = detailModel;
                }
                catch (InstantiationException e)
                {
                    MdLog.logError(e);
                }
                catch (IllegalAccessException e)
                {
                    MdLog.logError(e);
                }

                // The order matters: input first so the buttons are set, then enable, then the
                // view buttons, then column widths.
                g_tableViewer.setInput(prepareInput());
                enableEditorView(true);
                setButtonVisibility();
                MdUtil.resizeTableColumns(g_tableViewer);

                g_tableViewer.refresh();

                // With no operation passed, the message comes from g_currentOperation; if that is
                // still null, a red "operation was null" message naming REFRESH is shown.
                fillErrorMessage("REFRESH");
            }
            catch(Exception e)
            {
                MdLog.logInfo(LOG, e);
            }
        }

        public void doSubmitOption(String function)
        {
            // Follows the same pattern as the INSTALL/LAUNCH branch, but ERROR goes through
            // doErrorHandling and both C.CHK.SBM and C.CNF.SBM continue through
            // doFunction(function, control).
            MdLog.logInfo(LOG, function);
            IModel editorInput = (IModel)getEditorInput();
            editorInput.setOpenInNewTab(true);
            button1.setEnabled(false);
            MdLog.logInfo(LOG, "call DetailDataController.rfpFunction(...)");
            Operation inOperation = RFPController.rfpFunction(function.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());
            String control = inOperation.getControlFieldValue();
            MdLog.logInfo(LOG, "control: " + control);
            if("CLOSE".equals(control))
            {
                closeThisEditor();
            }
            else if("ERROR".equals(control))
            {
                doErrorHandling(inOperation);
            }
            else if("REFRESH".equals(control))
            {
                MdLog.logError(LOG, "REFRESH in Submit not implemented", null);
            }
            else if("NOSBMRFP".equals(control))
            {
                refreshListView();
            }
            else if("".equals(control))
            {
                MdLog.logError(LOG, "BLANK in Submit not implemented", null);
            }
            else if("C.CHK.SBM".equals(control))
            {
                doFunction(function, control);
            }
            else if("C.CNF.SBM".equals(control))
            {
                doFunction(function, control);
            }
        }

        private void fillErrorMessage(String function)
        {
            fillErrorMessage(function, null);
        }

        private void fillErrorMessage(String function, Operation inOperation)
        {
            // The message source is chosen in this order: the passed operation, using the session
            // id; then the current operation; then a synthesized red message. For example,
            // fillErrorMessage("SETDFT") with no operation yields "The operation was null. An
            // error occured in SETDFT. Please try again."
            String errorMessage = null;
            Color errorColor = null;
            if(inOperation != null)
            {
                errorMessage = inOperation.getErrorMessage(g_sessionId);
                errorColor = inOperation.getErrorColor();
            }
            else
            {
                if(g_currentOperation !=  null)
                {
                    errorMessage = g_currentOperation.getErrorMessage();
                    errorColor = g_currentOperation.getErrorColor();
                }
                else
                {
                    errorMessage = "The operation was null. An error occured in " + function + ". Please try again.";
                    errorColor = SWTResourceManager.getColor(SWT.COLOR_RED);
                    g_errorText.setVisible(true);
                }
            }
            // An empty message hides the error text and resets its background; any other message
            // is shown with the chosen colour.
            if(!"".equals(errorMessage))
            {
                g_errorText.setText(errorMessage);
                g_errorText.setBackground(errorColor);
                g_errorText.setVisible(true);
            }
            else
            {
                g_errorText.setText("");
                g_errorText.setBackground(null);
                g_errorText.setVisible(false);
            }
            setFocus();
        }

        public void setdft()
        {
            // The buttons are disabled for the duration of the controller call, and the reply's
            // message is shown before they are enabled again.
            enableButtons(false);
            Operation inOperation = RFPController.setdft(g_currentOperation, g_viewObject);
            fillErrorMessage("SETDFT", inOperation);
            enableButtons(true);
        }

        private void send()
        {
            // The send flow is left entirely to a new RFPController, which gets the parent
            // composite and the view object.
            RFPController rfpController = new RFPController();
            rfpController.sendRFP(g_parent, g_viewObject);
        }

        public void approve()
        {
            // button1 is disabled before the confirmation dialog appears.
            button1.setEnabled(false);
            if (MessageDialog.openConfirm(g_parent.getShell(), "Confirm approve", "Do you wish to approve RFP?"))
            {
                Operation inOperation = RFPController.approve(g_currentOperation, g_viewObject);
                // Clearing the request codes makes the view object supply fresh labels.
                // prepareInput then sets g_currentOperation to the approve reply, which is the
                // operation fillErrorMessage reads afterwards.
                g_viewObject.setRequestCodes(null); // Update approve-label
                g_viewObject.setResponseOperation(inOperation);
                g_tableViewer.setInput(prepareInput());
                g_tableViewer.refresh();

                fillErrorMessage("APPROVE");
                refreshListView();
            }
        }

        public void install()
        {
            // Relies on rfpController holding the reply from a previous doFunction(function,
            // control) call; the steps then mirror approve.
            Operation inOperation = rfpController.getInOperation();
            g_viewObject.setRequestCodes(null); // Update install-label
            g_viewObject.setResponseOperation(inOperation);
            g_tableViewer.setInput(prepareInput());
            g_tableViewer.refresh();

            fillErrorMessage("INSTALL");
            refreshListView();
        }

        public void rollback()
        {
            // Builds a rollback work object around the view object, loads its object list, and
            // opens the selection dialog on the active shell; any exception is only logged.
            this.button1.setEnabled(false);
            try
            {
                IModel workObject = new ObjectSelectionForRollback();
                workObject.setModel(g_viewObject);
                IModel listObject = ListDataController.loadBasicList(workObject, ObjectSelectionForRollback.class, new NullProgressMonitor(), true);
                ObjectSelectionForRollbackDialog dialog = new ObjectSelectionForRollbackDialog(Display.getDefault().getActiveShell(), listObject);
                dialog.open();
            }
            catch(Exception e)
            {
                MdLog.logError(LOG, e);
            }
        }


        public void doFunction(String function, String control)
        {
            // A new controller is prepared on each call so it sees the current trigger object
            // before the function and control value are passed on.
            prepareRfpController();
            MdLog.logDebug(LOG, "doFunction: " + function + " / " + control);
            rfpController.doFunction(function, control);
        }

        public void enableEditorView(boolean enable)
        {
            // Only the table, button1 and button2 are switched; exceptions are logged at info
            // level and not rethrown.
            try
            {
                g_tableViewer.getTable().setEnabled(enable);
                button1.setEnabled(enable);
                button2.setEnabled(enable);
            }
            catch(Exception e)
            {
                MdLog.logInfo(LOG, e);
            }
        }


        @Override
        public void setDirty(String fieldName, String newText)
        {
            // After the superclass records the change, the button state is updated from the
            // resulting dirty flag.
            super.setDirty(fieldName, newText);
            if(isDirty())
                enableButtons(false);
            else
                enableButtons(true);
        }

        @Override
        public void dispose()
        {
            // Exceptions from the superclass dispose are logged and swallowed, so closing the
            // editor does not fail.
            try
            {
                super.dispose();
            }
            catch (Exception e)
            {
                MdLog.logError(e);
            }
        }

        public void redoFunction(String function, String control)
        {
            MdLog.logDebug(LOG, "redoFunction: " + function + " / " + control);
            try
            {
                // A non-empty control value runs the function again through doFunction; an empty
                // one only refreshes the list view. Any exception is logged at info level.
                setFocus();
                if(!"".equals(control))
                {
                    doFunction(function, control);
                }
                else
                {
                    refreshListView();
                }
            }
            catch(Exception e)
            {
                MdLog.logInfo(LOG, e);
            }
        }


        public void closeThisEditor()
        {
            // Disposal is delegated to RFPController, which receives this editor.
            RFPController.disposeEditor(this);
        }

    private void addDropSupport()
        {
           // Only move operations carrying TransferObjects data are accepted on the table.
           int operations = DND.DROP_MOVE;

           Transfer[] transferTypes = new TransferObjects[] {TransferObjects.getInstance()};

           g_tableViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {
               private final TransferObjects transferObject = TransferObjects.getInstance();
               public void drop(DropTargetEvent event)
               {
                       System.out.println("drop");
                       StringBuffer rfpName = new StringBuffer();
                       StringBuffer finalValueList = new StringBuffer();
                       boolean saveRFPValue = false;

                       // Each dropped MdObject is loaded in detail, and if its MDRFP field is
                       // editable it is moved to this RFP's MDRFP value. Items that are not
                       // MdObject are skipped.
                       final String RFPVAR = "MDRFP";
                       String rfpValueRfp = g_viewObject.getFieldValue(RFPVAR);

                       List<IModel> models = (List<IModel>) transferObject.nativeToJava(event.currentDataType);
                       Iterator<IModel> modelIterator = models.iterator();
                       while(modelIterator.hasNext())
                       {
                           IModel object = modelIterator.next();
                           if(object instanceof MdObject)
                               try
                               {
                                   IModel detailObject = DetailDataController.getDetailObject(object);
                                   if(detailObject.getFields().get(RFPVAR).canEdit())
                                   {
                                       saveRFPValue = false;
                                       String rfpValueObject = detailObject.getFieldValue(RFPVAR);
                                       // An object whose MDRFP is "0" or already equal to this RFP
                                       // is assigned without asking. For example, with this RFP
                                       // "123", an object "0" is saved straight away, while an
                                       // object "77" first asks for confirmation to change from 77
                                       // to 123.
                                       if(rfpValueObject.equals("0") || rfpValueRfp.equals(rfpValueObject))
                                           saveRFPValue = true;
                                       else
                                       {
                                           if (MessageDialog.openConfirm(g_parent.getShell(), "Change RFP for Object", "Are you sure you want to change RFP for Object from old: " + rfpValueObject + " to new: " + rfpValueRfp + "?"))
                                           {
                                               saveRFPValue = true;
                                           }
                                       }
                                       if(saveRFPValue)
                                       {
                                           // Each accepted object is saved on its own, so one
                                           // object's save is finished before the next dropped
                                           // item is handled.
                                           detailObject.setFieldValue(RFPVAR, rfpValueRfp);
                                           Operation inOperation = SaveController.save(detailObject);
                                           List<MdMessage> messages = inOperation.getMessages();
                                           if(messages != null)
                                           {
                                               Iterator<MdMessage> iterator = messages.iterator();
                                               while(iterator.hasNext())
                                               {
                                                   MdMessage mdMessage = iterator.next();
                                                   // Messages with severity above 10 from the save
                                                   // reply are shown to the user in an information
                                                   // dialog.
                                                   if(mdMessage.getSeverity() > 10)
                                                   {
                                                       MessageDialog.openInformation(g_parent.getShell(), "Change RFP for Object","Message: " + mdMessage.getValue());
                                                   }
                                                   else
                                                   {
                                                       if(mdMessage.getSeverity() > 10)
                                                       {
                                                           MessageDialog.openError(g_parent.getShell(), "Change RFP for Object", "Message: " + mdMessage.getValue());

                                                       }
                                                   }
                                               }
                                           }
                                       }
                                   }
                               }
                               catch (InstantiationException e)
                               {
                                   e.printStackTrace();
                               }
                               catch (IllegalAccessException e)
                               {
                                   e.printStackTrace();
                               }
                       }
               }

               public void dragOver(DropTargetEvent event)
               {
                   System.out.println("dragOver");
                   // Select feedback highlights the table item under the cursor while dragging.
                   event.feedback = DND.FEEDBACK_SELECT;
               }
            });
        }

        private void enableButtons(boolean bFlag)
        {
            button1.setEnabled(true);
            button2.setEnabled(true);
            button3.setEnabled(true);
        }

        /**
         * Gives other classes access to the primary action button.
         */
        public Button getButton1()
        {
            return button1;
        }
}
