/*
 * Edits a description-bearing model: its fields fill a table in the top pane of a vertical sash,
 * and its description goes below in a rich text editor, a browser or a plain Text. Which of these
 * appears depends on the plugin's rich-text flag and on whether the model is editable.
 * createPartControl builds the widgets, then prepareInput loads the description into them and
 * keeps it in g_textDescription as the baseline that setTextDirty and setDirtyIfSo compare
 * against. doSave commits any open cell edit, and completeSave sends a SAVE operation through the
 * middleware, writes the description back to the model, shows returned errors and reloads through
 * prepareInput. The description widgets stay null unless created, so every method branches on
 * which of them is non-null.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.TextboxController;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProjTaskEditorOld extends MdEditorOld {

	private static Logger LOG = LogManager.getLogger(ProjTaskEditorOld.class);
	public static final String ID = "com.md.mdcms.editor.ProjTaskEditorOld";
	protected ScrolledForm g_scrolledForm1;
	protected ScrolledForm g_scrolledForm2;
	/**
	 * Plain editable Text, created only when the rich-text flag is off and the description is
	 * editable.
	 */
	private Text g_description;
	/**
	 * Read-only Text holding the model's Mdline text, created only in test mode when the
	 * showOldDescriptionEditor preference is on.
	 */
	private Text g_description_readonly;
	/**
	 * Browser that shows Rtline text when the description is not editable; the test-mode
	 * side-by-side layout also creates one.
	 */
	private Browser g_browser;
	/**
	 * Rich text editor, created only when the rich-text flag is on and the description is
	 * editable.
	 */
	private RichTextEditor g_editor;
	/**
	 * Baseline description loaded by prepareInput; the dirty checks compare the current widget
	 * text against it.
	 */
	private String g_textDescription;
	/**
	 * Description text that completeSave reads from the widgets and writes back to the model.
	 */
	private String g_textEditDescription;
	protected ColumnViewer g_columnViewer;
	protected boolean g_isDescriptionEditable;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only IModel inputs are accepted; the PartInitException stops the editor from opening
		// with anything else.
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		super.init(site, input);
		MdLog.logDebug(LOG, "initialized");
	}
	
	/**
	 * Create contents of the editor part
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		this.g_parent = parent;
		GridLayout gl = new GridLayout(1, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayout(gl);
		parent.setLayoutData(gd);

		unwrapEditorInput();
		
		g_formToolkit = new FormToolkit(parent.getDisplay());
		
		createEditorTitleComposite(parent);
		g_errorText = TextFactory.createErrorText(parent, 1);
		// Focusing the error line scrolls the table to the first field named in the current
		// operation's error ids; an empty list or an unmatched id leaves the table where it is.
		g_errorText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				List<String> errorFieldIds = g_currentOperation.getErrorFieldIds();
				if (errorFieldIds != null && !errorFieldIds.isEmpty()) {
					String firstErrorFieldId = errorFieldIds.get(0);
					TableItem errorItem = MdUtil.getErrorItem(g_tableViewer, firstErrorFieldId);
					if (errorItem != null) {
						g_tableViewer.getTable().showItem(errorItem);
					}
				}
			}
		});
		
		createSashFormVertical(parent);

		// The table becomes the first pane of the sash, and sectionClient2 below becomes the
		// second.
		g_tableViewer = new TableViewer(g_sashForm, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdEditorContentProvider(g_tableViewer));
	
		createDetailTableColumns();
		g_tableViewer.setLabelProvider(new MdEditorLabelProvider(g_viewObject.getSessionId()));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		g_tableViewer.getTable().setLayoutData(gd);
		
		Composite sectionClient2 = g_formToolkit.createComposite(g_sashForm);
		sectionClient2.setLayout(new GridLayout(1, true));
		sectionClient2.setLayoutData(gd);
		
		g_detailLabel = LabelFactory.createLabelNew(sectionClient2, 1, "Description");
		
		g_isDescriptionEditable = true; 
		if (g_viewObject != null) {
			// The cast throws ClassCastException if the view object is not a DescriptionModel.
			DescriptionModel model = (DescriptionModel) g_viewObject;
			g_isDescriptionEditable = model.isEditable();
		}
		
		// Tracks whether the sash keeps two panes; createOldDescriptionReadOnly adds two more, and
		// setWeights needs one weight per pane.
		boolean isSashForm2 = true;
		
		// Picks the description widget: read-only models get a Browser in both branches, and
		// editable ones get the rich text editor when the flag is on or a plain Text when it is
		// off.
		if (MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED) {
			if (!g_isDescriptionEditable) {
				if (MdPlugin.TEST) {
				}
				createBrowser(sectionClient2);
			} else {
				createRichTextEditor(sectionClient2);
				if (MdPlugin.TEST) {
					if (PreferenceHelper.isPreferenceOn("showOldDescriptionEditor")) { 
						isSashForm2 = false;
						createOldDescriptionReadOnly();
					}
				}
			}
		} else {
			if (!g_isDescriptionEditable) {
				createBrowser(sectionClient2);
			} else {
				createOldDescription(sectionClient2);
			}
		}
		
		if (isSashForm2) {
			// Weights 2:1 give the table two thirds of the height; the four-pane layout splits it
			// 2:1:1:1, so the table gets 2/5.
			g_sashForm.setWeights(new int[] { 2, 1 });
		} else {
			g_sashForm.setWeights(new int[] { 2, 1, 1, 1});
		}
		
		// Runs after the description widgets exist, because prepareInput decides which text to
		// load by checking which widgets are non-null.
		g_tableViewer.setInput(prepareInput());
		getSite().setSelectionProvider(getTableViewer());
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	private void createRichTextEditor(Composite sectionClient2) {
		
		// The toolbar groups use the CKEditor option format, in which the '/' entry starts a
		// second toolbar row; removeButtons hides each button named in its comma list.
		RichTextEditorConfiguration rtec = new RichTextEditorConfiguration();
		rtec.setToolbarCollapsible(true);
		rtec.setOption("toolbarGroups",
	        	"["
	        	+ "{ name: 'document', groups: [ 'mode', 'document', 'doctools' ]},"
	        	+ "{ name: 'clipboard', groups: [ 'clipboard', 'undo' ] },"
	        	+ "{ name: 'editing', groups: [ 'find', 'selection', 'spellchecker','editing' ] },"
	        	+ ""
	        	+ "{ name: 'basicstyles', groups: [ 'basicstyles', 'cleanup' ] },"
	        	+ "{ name: 'paragraph', groups: [ 'list', 'indent', 'blocks', 'align', 'bidi', 'paragraph' ] },"
	        	+ "'/',"
	        	+ "{ name: 'styles', groups: [ 'styles' ] },"
	        	+ "{ name: 'colors', groups: [ 'colors' ] },"
	        	+ "{ name: 'tools', groups: [ 'tools' ] },"
	        	+ "{ name: 'others', groups: [ 'others' ] },"
	        	+ "{ name: 'insert', groups: [ 'insert' ] },"
	        	+ "]"
	        );
			rtec.setOption("removeButtons","NewPage,Save,Preview,Print,ExportPdf,Templates, Form, Checkbox, TextField,Textarea,Select,Button,ImageButton, HiddenField, Superscript,Subscript,About,Maximize,ShowBlocks, PageBreak,Iframe,Anchor,CreateDiv,Blockquote,Radio,HorizontalRule,Link,Unlink,Image,Smiley,SpecialChar,Flash");
			
			// The richTextEditorAutoExpand preference decides whether the collapsible toolbar
			// starts expanded.
			if (PreferenceHelper.isPreferenceOn("richTextEditorAutoExpand")) {
				rtec.setToolbarInitialExpanded(true);
			} else {
				rtec.setToolbarInitialExpanded(false);
			}
			g_editor = new RichTextEditor(sectionClient2, rtec);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(g_editor);

			if (g_isDescriptionEditable) {
				
				// Every edit re-runs setTextDirty(true), which can also clear the dirty flag when
				// the text returns to the baseline.
				g_editor.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent event) {
						setTextDirty(true);
					}
				});
			}

	}

	/**
	 * Adds two extra sash panes for side-by-side comparison: a read-only Text filled with Mdline
	 * text in prepareInput, and a Browser.
	 */
	private void createOldDescriptionReadOnly() {
		Composite sectionClient3 = g_formToolkit.createComposite(g_sashForm);
		sectionClient3.setLayout(new GridLayout(1, true));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		sectionClient3.setLayoutData(gd);

		g_description_readonly = new Text(sectionClient3, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		g_description_readonly.setEditable(false);
		g_description_readonly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		g_description_readonly.setText("");
		// This replaces the GridData set two lines above, so the Text grabs vertical space as
		// well.
		g_description_readonly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite sectionClient4 = g_formToolkit.createComposite(g_sashForm);
		sectionClient4.setLayout(new GridLayout(1, true));
		sectionClient4.setLayoutData(gd);

		g_browser = new Browser(sectionClient4, SWT.NONE);
		g_browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}
	
	private void createBrowser(Composite sectionClient2) {

		g_browser = new Browser(sectionClient2, SWT.NONE);
		g_browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	private void createOldDescriptionReadOnly2(Composite sectionClient2) {

		g_description_readonly = new Text(sectionClient2, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		g_description_readonly.setEditable(false);
		g_description_readonly.setText("");
		g_description_readonly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}
	private void createOldDescription(Composite sectionClient2) {
		g_description = new Text(sectionClient2, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		g_description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		g_description.setText("");
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The 300-pixel hints set the Text's preferred size, so a long description does not
		// stretch the layout.
		gd.heightHint = 300;
		gd.widthHint = 300;
		
		g_description.setLayoutData(gd);

		if (g_isDescriptionEditable) {
			g_description.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setTextDirty(true);
				}
			});
		} else {
			g_description.setEditable(false);
		}
	}
	
	/**
	 * Schedules a job to run 100 ms later that makes the given editor read-only; any exception is
	 * logged, and the job still returns OK.
	 */
	protected void runDisableJob(final RichTextEditor editor) {
		Job job = new Job("disable") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					MdLog.logDebug(LOG, "editor.setEditable(false)");
					editor.setEditable(false);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
				monitor.done(); // always mark monitor as done
				MdLog.logInfo("jobExcelCreate done.");
				return Status.OK_STATUS;
			}
		};
		job.schedule(100);
	}
	/**
	 * Asking the Editor to take focus. Hand over to the table viewer.
	 * 
	 * @see org.eclipse.ui.part.EditorPart#setFocus()
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getTable().setFocus();
	}

	/**
	 * Builds a text representation of the visible fields and the description.
	 */
	protected Object getEditorContents() {
		// Produces aligned label/value rows for each visible field, then a blank row, then one row
		// holding the description text.
		OutputAligner outputAligner = new OutputAligner();
		outputAligner.setPaddingChar(" ");
		for (Field field : g_orderedEditFieldArray) {
			if (field.canVisible()) {
				List<String> line = new ArrayList<String>();
				line.add(field.getLabel());
				line.add(field.getPrintValue(g_sessionId));
				outputAligner.addLine(line);
			}
		}
		List<String> line = new ArrayList<String>();
		line.add(" ");
		outputAligner.addLine(line);
		
		line = new ArrayList<String>();
		// The Text or Browser text forms the first column of the description row, and the rich
		// editor's text is added as a further column, so the test layout with both a Browser and
		// an editor yields two columns.
		if (g_description != null) {
			line.add(g_description.getText());
		} else if (g_browser != null) {
			line.add(g_browser.getText());
		}
		if (g_editor != null ) {
			line.add(g_editor.getText());
		}
		
		outputAligner.addLine(line);
		return outputAligner.toString();
	}

	@Override
	public Object prepareInput() {
		// Sets the editable flag to true before the widgets are filled; the setEditable call on
		// g_description below uses this value.
		g_isDescriptionEditable = true;  
		DescriptionModel model = null;
		if (g_viewObject != null) {
			model = (DescriptionModel) g_viewObject;
			
			// The Text shows Mdline and the Browser shows Rtline, both with \r removed so the
			// baseline matches what the widget reports back.
			if (g_description != null) {	
				g_textDescription = model.getTextMdline().replaceAll("\r", "");
			} else if (g_browser != null) {
				g_textDescription = model.getTextRtline().replaceAll("\r", "");
			}
			
			// When the rich editor exists, the baseline becomes the raw Rtline text and overrides
			// the value chosen above.
			if (g_editor != null) {
				g_textDescription = model.getTextRtline();
			}
		} else {
			// With no view object, the table input is cleared and the baseline becomes an empty
			// string.
			g_tableViewer.setInput(null);
			g_textDescription = "";
		}
		g_textEditDescription = g_textDescription;
		
		if (g_description != null) {			
			g_description.setText(g_textEditDescription);
			g_description.setEditable(g_isDescriptionEditable);
		} else if (g_browser != null) {
			g_browser.setText(g_textEditDescription);
		}
		
		if (g_editor != null) {
			// Single quotes are turned into the HTML entity before the text goes to the editor,
			// e.g. "it's" becomes "it&#39;s"; the baseline itself keeps the plain quote.
			String textEditDescriptionRt = g_textDescription.replace("'", "&#39;");
			g_editor.setText(textEditDescriptionRt);
		}
		if (g_description_readonly != null && model != null) {
			g_description_readonly.setText(model.getTextMdline().replaceAll("\r", ""));
		}
		// The superclass result is what createPartControl and completeSave pass to the table's
		// setInput.
		return super.prepareInput();
	}

	/*
	 * Save the edited values.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.
	 * IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Commits a pending cell edit into its field first, so the field values collected for
		// saving include it.
		if (g_tableViewer.isCellEditorActive()) {
			g_editorSupport2.applyCellEditorValueToField();
		}
		completeSave();
	}

	private void completeSave() {
		Operation saveOperation = new Operation();
		// Without a current operation there is nothing to send, and save does nothing.
		if (g_currentOperation != null) {
			if (isSaveAllowed()) {
				// The GLOBAL container is the one held by the current operation, so setting
				// REQUESTCODE to SAVE changes that container too.
				Container globalContainer = g_currentOperation.getContainer("GLOBAL");
				globalContainer.getField("REQUESTCODE").setValue("SAVE");
				saveOperation.add(globalContainer);
				Container screenContainer = new Container("SCREEN");
				screenContainer.putFields(g_orderedEditFieldArray);
				
				// The description text is not added to saveOperation; it only goes out through
				// TextboxController after the reply, and into the model below.
				if (g_description != null) {
					g_textEditDescription = g_description.getText();
				} else if (g_browser != null) {
					g_textEditDescription = g_browser.getText();
				}
				if (g_editor != null ) {
					boolean forceFocus = g_editor.forceFocus();
					MdLog.logDebug(LOG, "editor forceFocus: " + forceFocus);
					g_textEditDescription = g_editor.getText();
					// Cleaned the same way as in setTextDirty, so the saved text and later
					// comparisons use one form.
					g_textEditDescription = MdUtil.cleanTextRt(g_textEditDescription);
				}
				
				saveOperation.add(screenContainer);

				Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, saveOperation, "void save_OP");
				// The reply replaces the current operation, so the error-text focus handler reads
				// the reply's error field ids.
				g_currentOperation = inOperation;
	
				if (g_isDescriptionEditable) {
					String setprojValue = inOperation.getContainerScreenValue("SETPROJ");
					if (setprojValue != null && !setprojValue.equals("")) {
						// Sends the description only when it is editable and the reply's SETPROJ
						// screen value is non-empty; the last argument tells TextboxController
						// whether the text comes from the rich editor.
						TextboxController.setText(g_textEditDescription, g_sessionId, inOperation.getContainer("SCREEN"), g_editor != null);
					}
				}
				g_viewObject.setResponseOperation(inOperation);
				DescriptionModel descriptionModel = (DescriptionModel) g_viewObject;
				// Storing the saved text in the model makes the prepareInput call at the end take
				// it as the new baseline.
				if (g_description != null) {
					descriptionModel.setTextMdline(g_textEditDescription, true);
				} else if (g_browser != null) {
					descriptionModel.setTextRtline(g_textEditDescription);
				}
				if (g_editor != null ) {
					descriptionModel.setTextRtline(g_textEditDescription); 
				}
				
				String errorMessage = inOperation.getErrorMessage(g_triggerObject.getSessionId());
				// A non-empty error message marks the fields and keeps the editor dirty; an empty
				// one clears the error line, marks the editor clean and refreshes the list view.
				if (!"".equals(errorMessage)) {
					// Mark the edited fields with the errors returned.
					inOperation.attachError(g_orderedEditFieldArray);
					g_errorText.setText(errorMessage);
					g_errorText.setVisible(true);
					g_errorText.setBackground(inOperation.getErrorColor());
					setSaveOk(false);
					setDirty(true);
				} else {
					g_errorText.setText("");
					g_errorText.setVisible(false);
					setSaveOk(true);
					setDirty(false);
					refreshListView();
				}
			} else {
				g_errorText.setText("Mandatory fields");
				g_errorText.setVisible(true);
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				setSaveOk(false);
			}
			// Reloads the table and the description widgets from the updated model; it runs after
			// both the error and the success paths.
			g_tableViewer.setInput(this.prepareInput());
			g_tableViewer.refresh();
		}
	}

	/**
	 * Clears leftover error text and error flags on custom fields before saving; it returns true,
	 * so completeSave goes on to build the save operation.
	 */
	private boolean isSaveAllowed() {
		for (Field field : g_orderedEditFieldArray) {
			if (field.isCustom()) {
				field.setExceptionText(null);
				field.setHasError(false);
			}
		}
		return true;
	}

	@Override
	public void setDirty(String fieldName, String newText) {
		super.setDirty(fieldName, newText);
		setTextDirty(false);
	}

	/**
	 * Compares the current description with the baseline: a difference sets dirty, while a match
	 * clears it only for description edits and only when MdUtil.listChanged2 returns null for the
	 * field arrays. For example, typing a character and then deleting it leaves the text equal to
	 * the baseline, so the editor is marked clean if no field changed.
	 */
	public void setTextDirty(boolean fromDescription) {
		String descriptionNew = null;
		if (g_description != null) {
			descriptionNew = g_description.getText().replaceAll("\r", "");  // In the text coming from the message there is a \r that Text is throwing away.  
		} else if (g_browser != null) {
			descriptionNew = g_browser.getText().replaceAll("\r", "");
		}
		if (g_editor != null ) {
			descriptionNew = g_editor.getText();
			descriptionNew = MdUtil.cleanTextRt(descriptionNew);
		}
		if (!g_textDescription.equals(descriptionNew)) {
			if (!isDirty()) {
				setDirty(true);
			}
		} else {
			if (fromDescription) {
				List<String> fieldNames = MdUtil.listChanged2(g_orderedFieldArray, g_orderedEditFieldArray);
				if (fieldNames == null && isDirty()) {
					setDirty(false);
				}
			}
		}
	}

	@Override
	public void setDirtyIfSo() {
		// Works like setTextDirty but also decides from field changes, and it can set dirty or
		// clear it.
		String descriptionToCompare = null;
		if (g_description != null) {
			descriptionToCompare = g_description.getText();
			descriptionToCompare = descriptionToCompare.replace("\r", ""); // This seems to be a bug in Text. In the text coming from the message there is a \r that the Text View it's throwing away.  
		} else if (g_browser != null) {
			descriptionToCompare = g_browser.getText();
		}
		// Normalises rich text so layout whitespace does not count as an edit: newlines are
		// dropped and "</p> <p" becomes "</p><p". The same rewrite is applied to the stored
		// baseline, so "<p>a</p> <p>b</p>" and "<p>a</p>\n<p>b</p>" compare equal.
		if (g_editor != null ) {
			descriptionToCompare = g_editor.getText();
			String descriptionToCompareClean = MdUtil.cleanTextRt(descriptionToCompare);
			descriptionToCompare = descriptionToCompareClean;
			descriptionToCompare = descriptionToCompare.replace("\n", "");
			descriptionToCompare = descriptionToCompare.replace("</p> <p", "</p><p");
			g_textDescription = g_textDescription.replace("</p> <p", "</p><p");
			
		} 
		// When MdUtil.listChanged1 returns false, the description comparison alone decides;
		// otherwise the editor is marked dirty.
		if (!MdUtil.listChanged1(g_orderedFieldArray, g_orderedEditFieldArray)) {
			if (!g_textDescription.equals(descriptionToCompare)) {
				MdLog.logDebug(LOG, "setDirtyIfSo - textDescription changed - setDirty true");
				setDirty(true);
			} else {
				MdLog.logDebug(LOG, "setDirtyIfSo - nothing changed - setDirty false");
				setDirty(false);
			}
		} else {
			MdLog.logDebug(LOG, "setDirtyIfSo - listChanged - setDirty true");
			setDirty(true);
		}
	}
}
