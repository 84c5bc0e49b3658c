/*
 * Provides the shared base for editor parts that show one model object from the editor input as a
 * property table, and optionally a second table of list rows fetched from the server in frames.
 * unwrapEditorInput copies the session id, current operation, trigger object and list view ids
 * from the input into fields that the table builders and save paths read, so it has to run before
 * them. prepareInput fills g_orderedFieldArray as the loaded baseline and g_orderedEditFieldArray
 * as the copy that cell edits change. Dirty tracking compares the two arrays, and a save sends the
 * edited copy either through the middleware or, for a Repository, through RepositoryController.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorEditingSupport;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.editors.provider.MdEditorTableEditingSupport;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdEditorOld extends EditorPart implements MdConstants, IMdEditorOld, ISaveablePart2 {

	private static Logger LOG = LogManager.getLogger(MdEditorOld.class);
	/**
	 * View ids whose rows refreshListView does not refresh after a save; the repository view is
	 * refreshed by completeRepositorySave instead.
	 */
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();
	static {
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}

	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";
	/**
	 * Allocated with one slot per column of the four-column detail table in
	 * createDetailTableColumns.
	 */
	protected String[] g_props;

	protected Composite g_parent;
	protected FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;
	protected SashForm g_sashForm;
	protected Sash g_sash;
	protected ScrolledComposite g_scrolledComposite;
	protected Composite g_compositeInScrolledComposite;
	protected Button g_loadBtn;
	protected IModel g_triggerObject;
	protected List<Object> g_lastSelections;
	protected Operation g_currentOperation;
	protected Integer g_sessionId;
	/**
	 * Baseline fields as loaded; compared against g_orderedEditFieldArray by the dirty checks and
	 * used to build the old Repository on a repository save.
	 */
	protected Field[] g_orderedFieldArray;
	/**
	 * Editable copy of the baseline, in the same order, so index i in both arrays holds the same
	 * field; doSpecialRepositoryHandling depends on this when it swaps slots in both arrays at
	 * once.
	 */
	protected Field[] g_orderedEditFieldArray;
	protected List<Field> g_orderedFieldList;
	protected List<Field> g_orderedEditFieldList;
	protected TableViewer g_tableViewer;
	protected TableViewer g_tableViewer2;
	protected Table g_table;

	protected IModel g_viewObject;
	protected Object g_selectedTreeItems;
	protected Label g_detailLabel;
	protected Text g_tableLabelText;
	protected boolean g_detailViewRequested;
	protected boolean g_dirty;
	protected boolean g_saveOk;
	protected boolean g_canSave = true;
	/**
	 * Starting value only: loadTableAndSort replaces it with the "initialSubsequentFramesize"
	 * preference, which defaults to 100.
	 */
	protected int g_subsequentFramesize = 20;
	protected boolean g_listToLoad;
	protected boolean g_withFilterRefresh;
	/**
	 * Rows held in the SCREEN container, including rows appended by paging; set and raised by
	 * loadNextFrameForTable.
	 */
	private int g_totalRowCount = 0;
	/**
	 * Number of row models already built into the view object's list when a frame load starts;
	 * that frame starts building at this index.
	 */
	private int g_currentListSize = 0;
	protected String g_selectedColumnName;
	protected String g_listViewId;
	protected String g_listViewSecondaryId;
	protected Text g_errorText;
	protected MdEditorEditingSupport g_editorSupport2;

	/**
	 * Creates a vertical sash form that fills and grabs all space in the container; the container
	 * gets a one-column GridLayout so the layout data applies.
	 */
	protected void createSashFormVertical(Composite container) {
		g_sashForm = new SashForm(container, SWT.VERTICAL);
		g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		GridLayout gl = new GridLayout(1, false);
		container.setLayout(gl);
		g_sashForm.setLayout(gl);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_sashForm.setLayoutData(layoutData);
	}

	protected void createSashFormHorizontal(Composite container) {
		g_sashForm = new SashForm(container, SWT.HORIZONTAL);
		g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		GridLayout gl = new GridLayout(1, false);
		container.setLayout(gl);
		g_sashForm.setLayout(gl);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_sashForm.setLayoutData(layoutData);
	}

	/**
	 * Returns the first selected element only when it is an IModel, and then keeps the whole
	 * selection in g_lastSelections; any other case, such as an empty selection, clears
	 * g_lastSelections and returns null.
	 */
	protected IModel handleSelection(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if ((selection != null) && (selection.getFirstElement() instanceof IModel)) {
				g_lastSelections = selection.toList();
				return (IModel) selection.getFirstElement();
			}
		}
		g_lastSelections = null;
		return null;
	}

	/**
	 * The editor input must be an IModel, or the cast fails. Setting g_saveOk to true makes the
	 * next prepareInput rebuild both field arrays from the current operation instead of keeping
	 * earlier edits.
	 */
	protected void unwrapEditorInput() {
		g_viewObject = (IModel) this.getEditorInput();
		this.g_selectedTreeItems = g_viewObject.getObjectStore();
		this.g_triggerObject = g_viewObject.getTriggerObject();
		this.g_sessionId = g_viewObject.getSessionId();
		this.g_currentOperation = g_viewObject.getResponseOperation();
		setPartName(((IModel) this.getEditorInput()).getEditorLabel());
		this.g_listViewId = g_viewObject.getListViewId();
		this.g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
		this.g_saveOk = true;
	}

	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		return this.getTableLabel("", false, true, false, false);
	}

	/**
	 * Builds the editor title. For example, with nickname DEV, addition "", detail true, object
	 * name OBJ and toString X, the result is "DEV -  Detail for OBJ: X", with two spaces because
	 * the empty addition sits between the separator and " Detail". A null addition puts the class
	 * simple name there instead.
	 */
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent,
			boolean specialEditorLabel) {

		StringBuffer sb = new StringBuffer();

		if (g_viewObject instanceof Repository) {
			sb.append(((Repository) g_viewObject).getNickname());
		} else {
			// A non-Repository object has no nickname of its own, so the repository registered for
			// this editor's session id supplies it.
			sb.append(((Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getNickname());
		}
		sb.append(" - ");
		if (addition != null) {
			sb.append(addition);
		} else {
			sb.append(g_viewObject.getClass().getSimpleName());
		}

		if (detail) {
			sb.append(" Detail for ");
			sb.append(g_viewObject.getName());
			sb.append(": ");
			// The parent form needs g_viewObject to be an ITreeObject, otherwise the cast fails.
			if (stringFromParent) {
				sb.append(((ITreeObject) g_viewObject).getParent().toString());
			} else {
				if (specialEditorLabel) {
					sb.append(((IModel) g_viewObject).toSpecialString());
				} else {
					sb.append(g_viewObject.toString());
				}
			}
		}
		// The " for NAME: ..." suffix is added only for objects that are not a Repository, and
		// only when more is true.
		if (!(g_viewObject instanceof Repository)) {
			if (more) {
				sb.append(" for ");
				sb.append(g_viewObject.getName());
				sb.append(": ");
				if (stringFromParent) {
					sb.append(((ITreeObject) g_viewObject).getParent().toString());
				} else {
					if (specialEditorLabel) {
						sb.append(((IModel) g_viewObject).toSpecialString());
					} else {
						sb.append(g_viewObject.toString());
					}
				}
			}
		}
		return sb.toString();
	}

	protected void createEditorTitleComposite(Composite parent) {

		// Title row with two grid columns: the detail label on the left and the copy icon on the
		// right.
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
		editorTitleComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		editorTitleComposite.setLayoutData(gridData);
		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));

		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
		// The mouse listener receives this editor; access$0 is how same-package code can run the
		// private clipboard copy.
		copyLabel.addMouseListener(new MdEditorOldClosure(this));
	}

	private void copyContentsToClipboard() {
		// The text is placed on the system clipboard as plain text, and the Clipboard is disposed
		// at once to release its native resources.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { getEditorContents() }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Builds plain text in this order: one label/value line per visible edit field, a spacer line,
	 * one line of the non-empty header labels, then one line per list model holding its visible
	 * field values. Needs g_orderedEditFieldArray to be filled, so prepareInput must already have
	 * run.
	 */
	private Object getEditorContents() {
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

		// A line with one space separates the field block from the header and row block.
		List<String> line = new ArrayList<String>();
		line.add(" ");
		outputAligner.addLine(line);

		line = new ArrayList<String>();
		// Header labels that are null or empty are left out, so this line can hold fewer entries
		// than there are headers.
		for (Item item : g_viewObject.getHeaders().values()) {
			String labelTextValue = item.getValue();
			if ((labelTextValue != null) && (!labelTextValue.equals(""))) {
				line.add(labelTextValue);
			}
		}
		outputAligner.addLine(line);
		List<IModel> objectList = g_viewObject.getList();
		// A null or empty list adds no row lines; the header line is still added.
		if ((objectList != null) && (!objectList.isEmpty())) {
			for (IModel modelObject : objectList) {
				line = new ArrayList<String>();
				List<Field> fieldList = modelObject.getFieldList();
				for (Field field : fieldList) {
					if (field.canVisible()) {
						line.add(field.getPrintValue(g_sessionId));
					}
				}
				outputAligner.addLine(line);
			}
		}
		return outputAligner.toString();
	}

	/**
	 * Creates the four detail columns in order: Property, a narrow fixed right-aligned column,
	 * Value, and a fixed last column. The Value column's editing support is told column 2 and the
	 * last column's support column 3.
	 */
	protected void createDetailTableColumns() {

		Table table = g_tableViewer.getTable();

		g_props = new String[4];

		TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
		tvc.getColumn().setText(PROPERTY);
		tvc.getColumn().setResizable(true);

		tvc = new TableViewerColumn(g_tableViewer, SWT.CENTER);
		tvc.getColumn().setText("");
		tvc.getColumn().setResizable(false);
		tvc.getColumn().setAlignment(SWT.RIGHT);

		tvc = new TableViewerColumn(g_tableViewer, 4);
		tvc.getColumn().setText(VALUE);
		tvc.getColumn().setResizable(true);
		// Kept in a field so doSave can push a value still in an open cell editor into the field
		// before saving.
		this.g_editorSupport2 = new MdEditorEditingSupport(this, 2);
		tvc.setEditingSupport(this.g_editorSupport2);

		tvc = new TableViewerColumn(g_tableViewer, 4);
		tvc.getColumn().setText("");
		tvc.getColumn().setResizable(false);
		tvc.setEditingSupport(new MdEditorEditingSupport(this, 3));

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Columns are created before the label provider and input are set, and prepareInput, called
	 * here, fills the field arrays the table shows. With hasGrid the table gets a fixed 250 pixel
	 * height and an 800 pixel width hint.
	 */
	protected void createStandardEditorTableViewer(Composite container, boolean hasGrid) {
		g_tableViewer = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		g_tableViewer.setContentProvider(new MdEditorContentProvider(g_tableViewer));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		if (hasGrid) {
			gd.minimumHeight = 250;
			gd.heightHint = 250;
			gd.widthHint = 800;
		}
		g_tableViewer.getControl().setLayoutData(gd);

		createDetailTableColumns();
		g_tableViewer.setLabelProvider(new MdEditorLabelProvider(getSessionId()));
		g_tableViewer.setInput(prepareInput());
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	/**
	 * Builds the list table, single or multi select, with one column per header; loadTableAndSort
	 * supplies the rows, and the columns are sized after loading so the widths fit the content.
	 */
	protected void createStandardTableViewer(Composite container, boolean singleSelect) {

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 250;
		gd.widthHint = 800;

		if (singleSelect) {
			g_tableViewer2 = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		} else {
			g_tableViewer2 = new TableViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		}
		g_tableViewer2.setContentProvider(new MdEditorContentProvider(g_tableViewer2));
		g_tableViewer2.getControl().setLayoutData(gd);

		createTableColumns();
		g_tableViewer2.setLabelProvider(new MdListViewLabelProvider(g_viewObject.getSessionId()));
		loadTableAndSort();
		MdUtil.resizeTableColumns(g_tableViewer2);
	}

	/**
	 * Reads the frame size, flags g_listToLoad when the model reports more objects to load, and
	 * shows the list or clears the table when the list is null or empty. The response operation
	 * must be set, since its messages are shown on g_parent afterwards.
	 */
	protected void loadTableAndSort() {

		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		if (g_viewObject.hasMoreObjectsToLoad()) {
			this.g_listToLoad = true;
		}

		List<IModel> list = g_viewObject.getList();
		if ((list != null) && (!list.isEmpty())) {
			g_tableViewer2.setInput(list);

		} else {
			g_tableViewer2.setInput(null);
		}
		g_tableViewer2.refresh();
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}

	/**
	 * Adds the next frame of row models to the view object's list. For example, frame 100, 150
	 * rows held and 100 models built: the gap of 50 is below a frame, so pages are fetched; with
	 * 40 rows per page, the totals become 190 and then 230, where the gap of 130 ends the loop.
	 * Models 100 to 199 are then built from the rows.
	 */
	protected void loadNextFrameForTable() throws IllegalAccessException, InstantiationException {
		Operation totalOperation = g_viewObject.getResponseOperation();

		if (totalOperation.getContainer("SCREEN") != null) {
			Container screenContainer = totalOperation.getContainer("SCREEN");
			boolean moreRows = false;
			List<IModel> models = g_viewObject.getList();
			this.g_currentListSize = models.size();
			this.g_totalRowCount = screenContainer.getRows().size();

			// Fetching is needed only when the server still has rows and the rows held exceed the
			// built models by less than one frame.
			if ((g_viewObject.hasMoreObjectsOnServer()) && ((this.g_totalRowCount - this.g_currentListSize) < g_subsequentFramesize)) {
				// Retrieve more list entries

				Operation workingOperation = g_viewObject.getWorkingOperation();
				boolean underLimit = true;
				// Fetches further pages from the server while the loaded rows exceed the shown
				// list by less than one frame. The loop stops once the server has no more rows, or
				// once the gap reaches a frame after a fetch.
				do {

					Operation inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation, "getListObject(SM,TC)-");
					if (inOperation.getContainer("SCREEN") != null) {
						moreRows = inOperation.hasMoreRows();
						List<Row> inRows = inOperation.getRows();
						if (inRows != null) {
							// Fetched rows are appended to the response operation's SCREEN rows,
							// which the building loop below reads from.
							g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
							this.g_totalRowCount += inRows.size();
						}
					}
					// This sets underLimit to false when the gap reaches the frame size, so the
					// loop runs while the gap stays below a frame. Take care when changing
					// the comparison, because it decides how many middleware calls one scroll
					// makes.
					if ((this.g_totalRowCount - this.g_currentListSize) >= g_subsequentFramesize) {
						underLimit = false;
					}
				} while ((moreRows) && (underLimit));
				// The server flag is cleared only when the last fetch reported no more rows; a
				// loop that stopped because the gap reached a frame leaves it set.
				if (!moreRows) {
					g_viewObject.setMoreObjectsOnServer(false);
				}
			}

			String function = g_viewObject.getLIST_FUNCTION();
			// Maps the SCREEN container's items to fields in the list function's order; each new
			// model gets its fields through this mapping.
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, null, g_viewObject);
			List<Row> rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();
			// For example, 100 built models and a frame of 100 give end index 200; with only 180
			// rows held the end becomes 180 and the model is flagged as having no more rows to
			// build.
			int endIndex = this.g_currentListSize + g_subsequentFramesize;
			if (endIndex >= rows.size()) {
				endIndex = rows.size();
				g_viewObject.setMoreObjectsInModel(false);
			}

			for (int i = g_currentListSize; i < endIndex; i++) {
				Row row = rows.get(i);
				// Each row becomes a new instance of the view object's own class, created by its
				// no-argument constructor, and gets the parent's request codes, session and
				// thread.
				IModel tempModel = (IModel) g_viewObject.getClass().newInstance();
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
				tempModel.setRequestCodes(g_viewObject.getRequestCodes());
				tempModel.setSessionId(g_viewObject.getSessionId());
				tempModel.setThread(g_viewObject.getThread());

				g_viewObject.getList().add(tempModel);

			}
		}
	}

	/**
	 * Adds one column for each header that has a non-empty label; a header with an empty label
	 * still gets a column while the table already has more columns than have been counted. Each
	 * column stores its index under "ci" and gets editing support for that index and the header
	 * id.
	 */
	protected void createTableColumns() {

		int columnCount = 0;
		TableViewerColumn tc;
		TableColumn[] columns = g_tableViewer2.getTable().getColumns();
		for (Item item : g_viewObject.getHeaders().values()) {
			String fieldLabel = item.getValue();
			String fieldId = item.getId();
			if (((fieldLabel != null) && (!fieldLabel.equals(""))) || (columns.length > columnCount)) {
				item.getType();
				try {
					tc = new TableViewerColumn(g_tableViewer2, SWT.BORDER, columnCount);

					if (columnCount == 0) {
						boolean isFtpLog = g_viewObject instanceof FTPLog;
						tc.getViewer().setLabelProvider(g_tableViewer2.getLabelProvider());
					} else {
						tc.getViewer().setLabelProvider(g_tableViewer2.getLabelProvider());
					}
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().setText(fieldLabel);
					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);
					tc.setEditingSupport(new MdEditorTableEditingSupport(this, columnCount, fieldId));

				} catch (Exception e) {
				}
				// The index goes up even when creating the column failed, so later columns keep
				// their positions matching the headers.
				columnCount++;
			}
		}
		g_tableViewer2.getTable().setHeaderVisible(true);
		g_tableViewer2.getTable().setLinesVisible(true);
	}

	/**
	 * Chooses one of three cases. With a current operation and the last save succeeded, both
	 * arrays are rebuilt from the operation, MdObject fields are arranged by
	 * doSpecialRepositoryHandling, and custom type "L" fields take their screen from the editor
	 * model. Without an operation and after a failed save, the user's edits stay and only their
	 * values are converted for display. Otherwise both arrays come from the view object. With an
	 * operation and a failed save, the arrays are returned unchanged, so edits and error marks
	 * stay visible.
	 */
	public Object prepareInput() {

		if (g_currentOperation != null) {
			IModel editorModel = (IModel) this.getEditorInput();
			if (g_saveOk) {
				if (g_viewObject instanceof MdObject) { // special handling of the revision fields
					g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation, Arrays.asList("MDREV", "MDREVN"));

				} else {
					g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
				}
				// The edit array is a separate copy so that cell edits leave the baseline
				// unchanged for the dirty comparison.
				g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);

				if (g_viewObject instanceof MdObject) {
					doSpecialRepositoryHandling("MDRID", null);
				}

				for (Field field : g_orderedEditFieldArray) {
					if (field.isCustom() && (field.getType().equals("L"))) {
						// The editor input's field with the same id supplies the screen for the
						// list-type field.
						Field editorModelField = editorModel.getFieldsField(field.getId());
						if (editorModelField.getScreen() != null) {
							field.setScreen(editorModelField.getScreen());
						}

					}
				}
			}
		} else if (!g_saveOk) {
			for (Field field : g_orderedEditFieldArray) {
				// Convert the response value for output on screen
				field.setValue(MdStore.prepareResponseForOutputOnScreen(field.getValue()));
			}
		} else {
			if (g_viewObject instanceof Repository) {
				((Repository) g_viewObject).updateFields();
			}
			g_orderedFieldArray = g_viewObject.getFieldArray();
			g_orderedEditFieldArray = MdUtil.clone2(this.g_orderedFieldArray);
		}
		return this.g_orderedEditFieldArray;

	}

	@Override
	public TableViewer getTableViewer() {
		return g_tableViewer;
	}

	@Override
	public IModel getViewObject() {
		return g_viewObject;
	}

	@Override
	public void refresh() {
		g_tableViewer.refresh();
	}

	@Override
	public Shell getShell() {
		return g_parent.getShell();
	}

	/**
	 * An open cell editor is applied first, so a value still being typed is in the edit array
	 * before completeSave reads it.
	 */
	public void doSave(IProgressMonitor monitor) {

		if (g_tableViewer.isCellEditorActive()) {
			g_editorSupport2.applyCellEditorValueToField();
		}
		completeSave();
	}

	/**
	 * Dispatches by object kind, then always resets the table input through prepareInput; after a
	 * failed save that call keeps the user's edits and error marks.
	 */
	private void completeSave() {
		/**
		 * Apply user's data to the model, request to the screen and call store
		 */
		if (g_viewObject instanceof Repository) {
			completeRepositorySave();
		} else if (g_currentOperation != null) {
			completeOperationSave();
		} else {
			MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		g_tableViewer.setInput(prepareInput());
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	/**
	 * Marks the current operation's GLOBAL container as a SAVE request, puts the edited fields
	 * into its SCREEN container and sends both. The response replaces the current operation on the
	 * editor and on the view object. A non-empty error message marks the fields and shows the
	 * error; otherwise a DONE control value with next function C.VERS.LST starts version conflict
	 * handling before the editor is marked clean.
	 */
	private void completeOperationSave() {
		Operation saveOperation = new Operation();
		Container globalContainer = g_currentOperation.getContainer("GLOBAL");
		globalContainer.getField("REQUESTCODE").setValue("SAVE");
		saveOperation.add(globalContainer);

		Container screenContainer = g_currentOperation.getContainer("SCREEN");
		List<Field> fields = MdUtil.asList(g_orderedEditFieldArray);
		screenContainer.setFields(fields);
		g_viewObject.completeOperation(screenContainer);

		saveOperation.add(screenContainer);

		Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, saveOperation, "void save_OP");

		// The response becomes the operation that the next prepareInput and updateErrorLabel read.
		g_currentOperation = inOperation;

		this.g_viewObject.setResponseOperation(g_currentOperation);
		MdLog.logDebug(LOG, "completeOperationSave");
		String errorMessage = g_currentOperation.getErrorMessage();
		// An empty message means the save succeeded; any other value is shown as an error.
		if (!"".equals(errorMessage)) {
			g_currentOperation.attachError(this.g_orderedEditFieldArray);
			this.g_errorText.setText(errorMessage);
			this.g_errorText.setVisible(true);
			this.g_errorText.setBackground(g_currentOperation.getErrorColor());
			setSaveOk(false);
		} else {
			this.g_errorText.setText("");
			this.g_errorText.setVisible(false);
			String controlFieldValue = g_viewObject.getControlFieldValue();
			if (controlFieldValue.equals("DONE")) {
				String nxtfun1 = g_viewObject.getFieldValue("NXTFUN1");
				if (nxtfun1.equals("C.VERS.LST")) {
					// trigger the version conflict handling
					ObjectController objectController = new ObjectController();
					objectController.doVersionConflictStatusProcess(getShell(), g_viewObject);

				}

			}
			setSaveOk(true);
			setDirty(false);
			refreshListView();
		}

	}

	/**
	 * Builds the old repository from the baseline and the new one from the edits, then checks the
	 * new one against the old. On success the new repository is put back at the index the old one
	 * was removed from, so the list order stays as it was, and it becomes the editor's object
	 * before the title label is rebuilt.
	 */
	private void completeRepositorySave() {
		MdLog.logInfo("Repository changed");
		Repository oldRepository = new Repository(g_orderedFieldArray);

		Repository newRepository = new Repository(g_orderedEditFieldArray);

		newRepository.plausi("edit", oldRepository, ((Repository) g_viewObject).getUniqueId(), String.valueOf(oldRepository.isDefaultRepository()), false);

		if ((newRepository.getErrorMessage() != null) && (!"".equals(newRepository.getErrorMessage()))) {
			setSaveOk(false);
			this.g_errorText.setText(newRepository.getErrorMessage());
			this.g_errorText.setVisible(true);
			this.g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		} else {
			this.g_errorText.setText("");
			this.g_errorText.setVisible(false);
			int removeIndex = RepositoryController.removeRepository(oldRepository);
			RepositoryController.addRepository(newRepository, removeIndex);
			// Replacing g_viewObject makes the title and any later save use the repository just
			// stored.
			g_viewObject = newRepository;
			setSaveOk(true);
			setDirty(false);
			g_detailLabel.setText(getTableLabel("", false, true, false));
			ConnectionController.putToRepositoryJustEdited(newRepository);
			MdRepositoryView repositoryView = (MdRepositoryView) ViewController.findView("com.md.mdcms.views.MdRepositoryView", null); // view may not be loaded at this moment, so null is possible
			if (repositoryView != null) {
				repositoryView.refreshAsync();

			}
		}
	}

	/**
	 * Refreshes the rows of the list view this editor was opened from, using the selection kept
	 * from the editor input; ids in VIEWS_NOT_TO_REFRESH are skipped.
	 */
	protected void refreshListView() {
		if ((this.g_listViewId != null) && (!MdEditorOld.VIEWS_NOT_TO_REFRESH.contains(this.g_listViewId))) {
			MdUtil.doRowRefresh(this.g_selectedTreeItems, this.g_listViewId, this.g_listViewSecondaryId);
		}
	}

	public void doSaveAs() {
	}

	/**
	 * Only records the site and input; the fields are filled from the input by unwrapEditorInput.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.setSite(site);
		super.setInput(input);
	}

	/**
	 * Updates the dirty state after one field changes. The changed-field list from listChanged2
	 * and the new text decide the outcome: with a null list, a text different from the baseline
	 * marks the editor dirty and a matching text makes it clean and clears the errors. A list
	 * holding only this field's id also makes it clean.
	 */
	@Override
	public void setDirty(String fieldName, String newText) {
		// The comparison runs once before the loop and is reused for each field in it.
		List<String> fieldNames = MdUtil.listChanged2(g_orderedFieldArray, g_orderedEditFieldArray);
		for (int i = 0; i < g_orderedFieldArray.length; i++) {
			String id = g_orderedFieldArray[i].getId();
			if (id.equals(fieldName)) {

				if (!g_orderedFieldArray[i].getValue().equals(newText)) {
					if ((fieldNames == null) && (!isDirty())) {
						setDirty(true);

					}
				} else {
					if ((fieldNames == null) && (isDirty())) {
						{
							setDirty(false);
							this.g_errorText.setText("");
							this.g_errorText.setVisible(false);
							this.resetErrorDecoration();
						}
					} else {
						if ((fieldNames != null) && (fieldNames.size() == 1) && (fieldNames.contains(id)) && (isDirty())) {
							setDirty(false);
							this.g_errorText.setText("");
							this.g_errorText.setVisible(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the current operation's error again, only when its highest message code is above zero.
	 */
	@Override
	public void updateErrorLabel() {
		// Show error again on demand on current selection
		if ((g_currentOperation != null) && (g_currentOperation.getHighestMsgCode() > 0)) {
			g_errorText.setVisible(true);
			MdLog.logDebug(LOG, "updateErrorLabel");
			g_errorText.setText(g_currentOperation.getErrorMessage());
			g_errorText.setBackground(g_currentOperation.getErrorColor());
		}

	}

	/**
	 * Clears the error mark on each edit field; the baseline fields are not changed.
	 */
	public void resetErrorDecoration() {
		for (int i = 0; i < g_orderedEditFieldArray.length; i++) {
			Field editField = g_orderedEditFieldArray[i];
			editField.setHasError(false);
		}
	}

	/**
	 * Compares the whole baseline with the edit array; when nothing differs, the error text and
	 * field error marks are cleared as well.
	 */
	@Override
	public void setDirtyIfSo() {
		if (MdUtil.listChanged1(g_orderedFieldArray, g_orderedEditFieldArray)) {

			MdLog.logDebug(LOG, "setDirtyIfSo-listChanged: dirty: true");
			setDirty(true);
		} else {

			this.g_errorText.setText("");
			this.g_errorText.setVisible(false);

			MdLog.logDebug(LOG, "setDirtyIfSo-listNOTChanged: dirty: false");
			setDirty(false);
			resetErrorDecoration();
		}
	}

	/**
	 * Fires PROP_DIRTY only when the state actually changes, so repeated calls with the same value
	 * send no event.
	 */
	@Override
	public void setDirty(boolean dirty) {
		MdLog.logDebug(LOG, "setDirty: " + dirty);
		if ((dirty) && (!g_dirty)) {
			g_dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		} else if ((!dirty) && (g_dirty)) {
			g_dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}

	}

	@Override
	public boolean isDirty() {
		return g_dirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {

	}

	@Override
	public void refreshList() {

	}

	@Override
	public void setFocus() {
		this.getSite().getPage().activate(this);

	}

	/**
	 * Returns CANCEL when the user cancels (also by Escape or the window's close button), or when
	 * the user chooses Yes and the save fails, so the editor stays open. Otherwise it returns NO.
	 */
	public int promptToSaveOnClose() {
		if (isDirty()) {
			// Button index 2, Cancel, is the default, so pressing Enter keeps the editor open.
			MessageDialog messageDialog = new MessageDialog(getShell(), "Save Resource", null, "'" + g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?",
					MessageDialog.QUESTION_WITH_CANCEL, new String[] { "Yes", "No", "Cancel" }, 2);
			int dialogReturnCode = messageDialog.open();
			if (dialogReturnCode == 0) { // Yes
				doSave(new NullProgressMonitor());
				if (!isSaveOk()) {
					return CANCEL;
				}
			} else if (dialogReturnCode != 1) { // Cancel, Escape or close button
				return CANCEL;
			}
		}
		return NO;
	}

	@Override
	public void doSpecialRepositoryHandling(String fieldName, String fieldValue) {
		if ((fieldName.equals("MDRID") || (fieldName.equals("MDREPT")))) {

			// 0, 1 (orderedFieldArray and orderedEditList)
			boolean mutationToGit = false;
			boolean mutationToSVN = false;
			int mdrevIndex = 0;
			int mdrevnIndex = 0;
			// Pass 0 works on the baseline and pass 1 on the edit array; the flags carry over from
			// one pass to the next.
			for (int i = 0; i < 2; i++) {
				int indexCounter = 0;
				Field[] fieldArrayToProcess = (i == 0) ? g_orderedFieldArray : g_orderedEditFieldArray;

				for (Field field : fieldArrayToProcess) {
					String fieldId = field.getId();

					if (fieldId.equals("MDREPT")) {
						String mdreptValue = field.getValue();
						if (fieldValue != null) {
							mdreptValue = fieldValue;
						}
						if ((mdreptValue != null) && (!mdreptValue.equals(""))) {
							if (mdreptValue.equals("*GIT")) {
								mutationToGit = true;
							} else if (mdreptValue.equals("*SVN")) {
								mutationToSVN = true;
							}
						} else {
							mutationToGit = false;
							mutationToSVN = false;
						}
					}

					if (fieldId.equals("MDREV")) {
						// The index stored last comes from the edit array and is then used for
						// both arrays, which holds because the two arrays share their order.
						mdrevIndex = indexCounter;
						if (mutationToGit) {
							field.setVisible("true");
							field.setEditable("true");
						} else {
							field.setVisible("false");
							field.setEditable("false");
						}
					}
					if (fieldId.equals("MDREVN")) {
						mdrevnIndex = indexCounter;
						if (mutationToSVN) {
							field.setVisible("true");
							field.setEditable("true");
						} else {
							field.setVisible("false");
							field.setEditable("false");
						}
					}
					if (fieldId.equals("MDRID")) {
						if (!(mutationToGit || mutationToSVN)) {
							field.setVisible("false");
							field.setEditable("false");
						} else {
							field.setVisible("true");
							field.setEditable("true");
						}
					}
					indexCounter++;
				}
			}
			// Index 0 also stands for a field that was not found, so no swap happens when either
			// revision field sits in slot 0 or neither repository type is set.
			if ((mdrevIndex > 0) && (mdrevnIndex > 0) && ((mutationToGit) || (mutationToSVN))) {
				// Both fields are placed in the two slots they occupy, with the visible one at the
				// lower index. For example, MDREV at 9 and MDREVN at 7 with a Git type gives
				// MDREV at 7 and MDREVN at 9. Other slots keep their fields.
				int indexToPlaceVisible = (mdrevIndex < mdrevnIndex) ? mdrevIndex : mdrevnIndex;
				int indexToPlaceHidden = (mdrevIndex < mdrevnIndex) ? mdrevnIndex : mdrevIndex;

				Field mdrevField = g_orderedFieldArray[mdrevIndex];
				Field mdrevFieldE = g_orderedEditFieldArray[mdrevIndex];
				Field mdrevnField = g_orderedFieldArray[mdrevnIndex];
				Field mdrevnFieldE = g_orderedEditFieldArray[mdrevnIndex];

				if (mutationToGit) {
					g_orderedFieldArray[indexToPlaceVisible] = mdrevField;
					g_orderedEditFieldArray[indexToPlaceVisible] = mdrevFieldE;
					g_orderedFieldArray[indexToPlaceHidden] = mdrevnField;
					g_orderedEditFieldArray[indexToPlaceHidden] = mdrevnFieldE;
				} else {
					g_orderedFieldArray[indexToPlaceVisible] = mdrevnField;
					g_orderedEditFieldArray[indexToPlaceVisible] = mdrevnFieldE;
					g_orderedFieldArray[indexToPlaceHidden] = mdrevField;
					g_orderedEditFieldArray[indexToPlaceHidden] = mdrevFieldE;
				}
			}
		}
	}

	private void setMDREVNtoVisibleTrue(List<String> fieldIdsToProcess) {
		Field[] fieldArray = null;
		if (fieldArray == null) {
			fieldArray = g_orderedEditFieldArray;
		}

		for (Field field : fieldArray) {
			String fieldId = field.getId();
			for (String fieldIdToMatch : fieldIdsToProcess) {
				if (fieldId.equals(fieldIdToMatch)) {
					field.setVisible("true");
				}
			}
		}

	}

	public Integer getSessionId() {
		return g_sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}

	public boolean isSaveOk() {
		return g_saveOk;
	}

	public void setSaveOk(boolean saveOk) {
		g_saveOk = saveOk;
	}

	@Override
	public void setCanSave(boolean canSave) {
		this.g_canSave = canSave;
	}

	@Override
	public void setSelectedColumnName(String selectedColumnName) {
		this.g_selectedColumnName = selectedColumnName;

	}

	@Override
	public Text getErrorText() {
		return this.g_errorText;
	}

	public void setErrorText(Text errorText) {
		this.g_errorText = errorText;
	}

	/**
	 * Gives code in the same package a way to run the private clipboard copy for a given editor.
	 */
	static void access$0(MdEditorOld old) {
		old.copyContentsToClipboard();
	}

}
