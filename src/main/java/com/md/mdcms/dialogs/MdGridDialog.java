/*
 * Provides the shared behaviour of grid dialogs that show the list held by g_viewObject in a JFace
 * TableViewer. It builds plain, tooltip or virtual viewers with one column per non-empty header
 * item, and sorts rows when a column header is clicked. It fills the list in frames, either
 * through a background Job that turns the remaining SCREEN rows into models or by fetching further
 * rows from the middleware on demand. The first list entry serves as an "all" row whose ALL select
 * fields mirror the per-row select fields, and the propagate and deselect methods keep the two in
 * step. Sort state lives in g_sortColumnName and g_ascendingSort, which the header listener,
 * resortTable and doTableSort share. The list object itself is the viewer's input, so models
 * appended by the loaders appear once the viewer is given the list again and refreshed.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.controller.ExcelController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.dialogs.provider.MdGridDialogEditingSupport;
import com.md.mdcms.dialogs.provider.MdVersionConflictStatusViewLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdLazyTableViewContentProvider;
import com.md.mdcms.views.provider.MdListViewTooltipLabelProvider;
import com.md.mdcms.views.provider.MdTableTooltipLabelProvider;

import java.lang.reflect.Constructor;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdGridDialog extends MdFilterDialog implements IGridDialog {

	protected Hashtable<String, Object> actionlist = new Hashtable<String, Object>();
	/**
	 * Rows last selected in the viewer, filled by setTableViewerSelection and set to null when the
	 * selection is empty or its first element is not an IModel.
	 */
	protected List<Object> g_selectedObjectsInView;
	protected int g_selectedColumnIndex;
	protected String g_selectedColumnName;
	/**
	 * Direction applied by the next doTableSort call; doTableSort flips it after sorting, so with
	 * the default false the first header click sorts descending and the next one ascending.
	 */
	protected boolean g_ascendingSort;
	protected String g_sortColumnName;
	/**
	 * When true, doTableSort lifts row 0 out before sorting and puts it back at the top, keeping
	 * the "all" row first.
	 */
	protected boolean g_doNotSortWithFirstColumn = false;

	protected boolean g_hasGlobalError = false;
	protected boolean g_hasRowErrors = false;

	protected boolean g_withFilterRefresh;

	protected Job g_unpackListJob;
	/**
	 * Set by createStandardVirtualTableViewer to true only when the list is bigger than the
	 * initial frame and the unpack job has been prepared.
	 */
	protected boolean g_finishListJob;
	protected IProgressMonitor g_monitor;
	/**
	 * Set true when the unpack job starts; clearing it makes the job stop before its next row and
	 * return CANCEL_STATUS.
	 */
	protected boolean g_hasMoreWorkToDo = false;
	/**
	 * While true (see interruptThread), the unpack job skips its intermediate viewer refreshes but
	 * keeps creating models.
	 */
	protected boolean g_threadInterrupted = false;
	
	/**
	 * Number of rows treated as already built before the unpack job runs; the job creates models
	 * only for rows past this count and refreshes the viewer after each batch of this size plus
	 * one.
	 */
	protected int g_initialFramesize;
	/**
	 * Number of models loadNextFrameForTable builds per call and the minimum number of unbuilt
	 * rows it tries to keep buffered; initGrid and loadTableAndSort replace the 20 with the
	 * preference value.
	 */
	protected int g_subsequentFramesize = 20;
	/**
	 * Rows visited so far by the unpack job, reported in the cancellation message.
	 */
	protected int g_counter = 0;
	/**
	 * Row count of the SCREEN container as last seen by the unpack job or loadNextFrameForTable,
	 * also shown in the cancellation message.
	 */
	private int g_totalRowCount = 0;
	
	/**
	 * True while the view object reports more objects to load; loadNextFrameForTable clears it
	 * once nothing is left.
	 */
	protected boolean g_listToLoad;
	/**
	 * Count of built models without the "all" row, which is also the index of the next SCREEN row
	 * to turn into a model.
	 */
	private int g_currentListSize = 0;
	/**
	 * Names of the fields on the first row that select a whole column; their count also decides
	 * how many leading columns get the select editing support.
	 */
	protected List<String> g_allSelectFieldList;
	/**
	 * Names of the per-row selection fields checked by checkSelections and toggled by the
	 * propagate methods.
	 */
	protected List<String> g_selectFieldList;
	
	/**
	 * Optional EditingSupport class, created reflectively for each ordinary column instead of
	 * MdGridDialogEditingSupport.
	 */
	protected Class g_editingSupportClass;
	/**
	 * Parameter types used to look up that class's constructor, which is then invoked with the
	 * viewer, the header id and this dialog.
	 */
	protected Class[] g_editingSupportConstrArgs3;

	public static Logger LOG = LogManager.getLogger(MdGridDialog.class.getName());

	public MdGridDialog(IModel listObject) {
		super(listObject);
		initGrid();
	}

	public MdGridDialog(IModel listObject, boolean modal) {
		super(Display.getDefault().getActiveShell(), listObject, modal);
		initGrid();
	}

	public MdGridDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject);
		initGrid();
	}

	public MdGridDialog(Shell parentShell, IModel modelObject, boolean modal) {
		super(parentShell, modelObject, modal);
		initGrid();
	}

	public MdGridDialog(Shell parentShell, IModel modelObject, boolean modal, boolean resize) {
		super(parentShell, modelObject, modal, resize);
		initGrid();
	}

	public MdGridDialog(Shell parentShell, boolean resize) {
		super(parentShell, resize);
		initGrid();
	}
	

	/**
	 * Every constructor ends here, so both frame sizes always come from the preferences,
	 * defaulting to 100 each, and override the field initializers.
	 */
	private void initGrid() {
		g_initialFramesize = PreferenceHelper.getIntPreference("initialFramesize", 100);
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		// The third parameter type is left null here.
		g_editingSupportConstrArgs3 = new Class[] { TableViewer.class, String.class, null };
	}
	
	/**
	 * Creates a Scroolbar composite which hosts a md table.
	 * 
	 */
	protected void createScrolledComposite() {
		// Needs g_sashForm to exist; the scrolled composite grows with its cell and holds a
		// four-column composite whose first row is the read-only title text.
		g_scrolledComposite = new ScrolledComposite(g_sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);

		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);
		final GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		g_compositeInScrolledComposite.setLayout(layout);
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		// The title comes from the view object, so g_viewObject must be set before this call.
		g_tableLabel.setText(g_viewObject.createTitel());

		// Starts an empty control map; updateSingleFields and setSingleFieldsEditable work on
		// whatever controls get registered here.
		g_uiObjects = new HashMap<>();
	}

	/**
	 * Creates a second Scroolbar composite for content in double panel
	 * dialogs.
	 * 
	 */
	protected void createScrolledComposite2() {
		// Builds a second scrolled panel with the same four-column layout but without a title text
		// or control map.
		g_scrolledComposite2 = new ScrolledComposite(g_sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		g_scrolledComposite2.setExpandHorizontal(true);
		g_scrolledComposite2.setExpandVertical(true);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite2.setLayoutData(gd);

		g_compositeInScrolledComposite2 = new Composite(g_scrolledComposite2, SWT.NONE);
		g_scrolledComposite2.setContent(g_compositeInScrolledComposite2);
		final GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		g_compositeInScrolledComposite2.setLayout(layout);
	}

	/**
	 * Content provider that relies on ArrayContentProvider to return the elements of an array or
	 * collection input; its input-change and dispose hooks do nothing.
	 */
	class ViewContentProvider extends ArrayContentProvider implements IStructuredContentProvider {

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			return super.getElements(parent);
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);

		ImageDescriptor descriptor = null;
		Image image = null;

		@Override
		public String getColumnText(Object obj, int index) {
			try {
				// The column index is taken as the field position in the model, so column order
				// must match field order; any failure, such as a missing field, gives an empty
				// cell.
				final IModel model = (Model) obj;
				final Field field = model.getField(index);
				// Hidden fields and boolean "B" fields get no text; "B" fields are drawn as an
				// image by getColumnImage instead.
				if (!field.canVisible() || "B".equals(field.getType()))
					return "";
				// "D" fields are shown in the session's external date format rather than the
				// stored value.
				if ("D".equals(field.getType())) {
					return DateTimeUtil.convertDateToExtern(field.getValue(), g_sessionId);
				}
				return field.getValue();
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			// Cleared on each call so a cell without a visible "B" field gets no image left over
			// from the previous cell.
			descriptor = null;
			image = null;
			final IModel model = (IModel) obj;
			final Field field = model.getField(columnIndex);
			if (field != null && "B".equals(field.getType()) && field.canVisible()) {
				descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
				if (descriptor != null) {
					// Images are cached per descriptor, so each checkbox picture is created once
					// and shared by all rows.
					image = imageCache.get(descriptor);
					if (image == null) {
						image = descriptor.createImage();
						imageCache.put(descriptor, image);
					}
				}
			}
			return image;
		}

		@Override
		public Image getImage(Object obj) {
			// Falls back to the workbench's generic element image.
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	/**
	 * Creates a md table label.
	 * 
	 * @param parent
	 *            parent composite
	 * @param numColumns
	 *            number of table columns
	 */
	protected void createStandardTableLabel(Composite parent, int numColumns) {
		// Read-only single-line text on the info background color, spanning numColumns columns at
		// the top of the parent.
		g_tableLabel = new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
		g_tableLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		final GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = numColumns;
		g_tableLabel.setLayoutData(gd);
	}

	/**
	 * Creates a table viewer. The single view object is used as data object to
	 * create all list objects.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param numColumns
	 *            the number of columns for the table
	 */
	protected void createStandardTableViewer(Composite parent, int numColumns) {
		// Delegates with single selection.
		createStandardTableViewer(parent, numColumns, false);
	}

	/**
	 * Creates a table viewer. The single view object is used as data object to
	 * create all list objects.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param numColumns
	 *            the number of columns for the table
	 * @param multiSelect
	 *            if more than one row can be selected
	 */
	protected void createStandardTableViewer(Composite parent, int numColumns, boolean multiSelect) {
		// FULL_SELECTION highlights the whole row; MULTI is added only when requested.
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		if (multiSelect)
			style |= SWT.MULTI;
		g_tableViewer = new TableViewer(parent, style);
		g_tableViewer.setContentProvider(new ViewContentProvider());
		// Columns are made before a label provider is set; a provider kept in g_tableLabelProvider
		// takes precedence over the default ViewLabelProvider.
		createTableColumns();

		if (g_tableLabelProvider != null) {
			g_tableViewer.setLabelProvider(g_tableLabelProvider);
		} else {
			g_tableViewer.setLabelProvider(new ViewLabelProvider());
		}

		// The view object's list itself is the input, so later changes to it show after a refresh.
		g_tableViewer.setInput(g_viewObject.getList());

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = numColumns;
		// The table keeps at least 200 pixels of height.
		gd.minimumHeight = 200;
		g_tableViewer.getControl().setLayoutData(gd);
		g_tableViewer.refresh();
		// Column widths are adjusted after the refresh, once the rows exist.
		MdUtil.resizeTableColumns(g_tableViewer);
	}	

	/**
	 * Creates a table viewer. The single view object is used as data object to
	 * create all list objects.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param numColumns
	 *            the number of columns for the table
	 */
	protected void createStandardTableViewerTooltip(Composite parent, int numColumns) {
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		g_tableViewer = new TableViewer(parent, style);
		g_tableViewer.setContentProvider(new ViewContentProvider());
		// Without a provider set by the caller, the tooltip label provider becomes the template
		// that createTableColumnsTooltip copies for each column.
		if (g_tableLabelProvider == null) {
			g_tableLabelProvider = new MdTableTooltipLabelProvider();
		}
		
		createTableColumnsTooltip();
	
		g_tableViewer.setInput(g_viewObject.getList());

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = numColumns;
		gd.minimumHeight = 200;
		g_tableViewer.getControl().setLayoutData(gd);
		g_tableViewer.refresh();
	}

	/**
	 * Creates columns from view object header information
	 * 
	 */
	@Override
	public void createTableColumns() {
		// Lazily creates one sort listener shared by all columns.
		if (g_tableSortListener == null) {
			g_tableSortListener = new TableSortListener();
		}
		List<Item> headerItems = null;
		g_viewObject.getHeaders();
		// Columns follow the iteration order of the header map's values.
		headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		TableViewerColumn tvc;
		TableColumn currentTableColumn;

		int i = 0;
		for (Item item : headerItems) {
			if (item != null){
				String itemValue = item.getValue(); 
				String itemId = item.getId();
				// Headers with empty text are skipped, except in a CompareRFPWithBranchDialog for
				// ids listed in CompareRFPWithBranch.VISIBLE_HEADER_FIELDS; skipped headers do not
				// advance i, so i counts created columns only.
				if (itemValue.equals("")
					&& (!(this instanceof CompareRFPWithBranchDialog) || !CompareRFPWithBranch.VISIBLE_HEADER_FIELDS.contains(itemId))) {
					continue;
				}
				
				tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				currentTableColumn = tvc.getColumn();
				
				try {
					
					currentTableColumn.setText(item.getValue());
					
					// The first g_allSelectFieldList.size() columns become fixed-width select
					// columns without fieldName data or sort listener; with two all-select fields,
					// columns 0 and 1 are select columns and column 2 is the first sortable one.
					if (g_allSelectFieldList != null && (i < g_allSelectFieldList.size())) {
						tvc.setEditingSupport(new MdGridDialogEditingSupport(g_tableViewer, i, this));
						currentTableColumn.setResizable(false);
					} else {
						// The reflective lookup and creation can throw; the catch below then
						// leaves the column with empty header text.
						if (g_editingSupportClass != null) {
							final Constructor<EditingSupport> ct = g_editingSupportClass
									.getDeclaredConstructor(g_editingSupportConstrArgs3);
							final EditingSupport es = ct.newInstance(g_tableViewer, item.getId(), this);
							tvc.setEditingSupport(es);
						} else {
							tvc.setEditingSupport(new MdGridDialogEditingSupport(g_tableViewer, i, item.getId(), this));
						}
						
						// The fieldName and fieldType stored on the column are what
						// TableSortListener and doTableSort read to know which field a column
						// sorts.
						currentTableColumn.setData("fieldName", item.getId());
						currentTableColumn.setData("fieldType", item.getType());
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
						currentTableColumn.setResizable(true);
					}
				} catch (Exception e) {
					// A failed setup leaves the column in place with an empty header.
					currentTableColumn.setText("");
				}
				i++;
			}
		}

		// Header and grid lines are turned on once all columns exist.
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);

	}

	/**
	 * Creates columns from view object header information
	 * 
	 */
	public void createTableColumnsTooltip() {
		if (g_tableSortListener == null) {
			g_tableSortListener = new TableSortListener();
		}
		
		// Same column rules as createTableColumns, but each column gets its own label provider.
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		
		TableViewerColumn tvc;
		TableColumn currentTableColumn;
		MdListViewTooltipLabelProvider labelProvider;

		int i = 0;
		for (Item item : headerItems) {
			String itemValue = item.getValue(); 
			String itemId = item.getId();
			if (itemValue.equals("")
					&& (!(this instanceof CompareRFPWithBranchDialog) || !CompareRFPWithBranch.VISIBLE_HEADER_FIELDS.contains(itemId))) {
				continue;
			}
			tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
			currentTableColumn = tvc.getColumn();
			try {
				// Each column gets a new instance of g_tableLabelProvider's class, made through
				// its no-argument constructor and told its column index and session. If that
				// provider is null or not an MdListViewTooltipLabelProvider, the exception is
				// caught and the column stays without header text.
				labelProvider = (MdListViewTooltipLabelProvider) g_tableLabelProvider.getClass().newInstance();
				labelProvider.setSessionId(g_sessionId);
				labelProvider.setColumnIndex(i);
				tvc.setLabelProvider(labelProvider);
				currentTableColumn.setText(item.getValue());

				if (g_allSelectFieldList != null && (i < g_allSelectFieldList.size())) {
					tvc.setEditingSupport(new MdGridDialogEditingSupport(g_tableViewer, i, this));
					currentTableColumn.setResizable(false);
				} else {
					if (g_editingSupportClass != null) {
						final Constructor<EditingSupport> ct = g_editingSupportClass
								.getDeclaredConstructor(g_editingSupportConstrArgs3);
						final EditingSupport es = ct.newInstance(g_tableViewer, item.getId(), this);
						tvc.setEditingSupport(es);
					} else {
						tvc.setEditingSupport(new MdGridDialogEditingSupport(g_tableViewer, i, item.getId(), this));
					}
					currentTableColumn.setData("fieldName", item.getId());
					currentTableColumn.setData("fieldType", item.getType());
					currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
					currentTableColumn.setResizable(true);
				}
			} catch (Exception e) {
				currentTableColumn.setText("");
			}
			i++;
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);

	}


	/**
	 * Builds a virtual table for large lists: columns come from gridDialog, rows are fed lazily,
	 * and the item count is set from the list size.
	 */
	protected void createStandardVirtualTableViewer(Composite parent, int numColumns, IGridDialog gridDialog) {
		g_tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		gridDialog.createTableColumns();
		// The lazy provider with hash lookup creates table items only for rows that are scrolled
		// into view.
		g_tableViewer.setContentProvider(new MdLazyTableViewContentProvider(g_tableViewer));
		if (g_tableLabelProvider != null) {
			g_tableViewer.setLabelProvider(g_tableLabelProvider);
		}

		g_tableViewer.setUseHashlookup(true);

		final GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = numColumns;
		g_tableViewer.getControl().setLayoutData(gd);

		// Lists that fit in the initial frame are shown as they are; with the default frame of
		// 100, a list of 80 needs no job, while 250 rows prepare the unpack job for the rest.
		if (g_viewObject.getList().size() <= g_initialFramesize) {
			g_finishListJob = false;
			//Special All field for model
			if (g_viewObject.getAction().equals("CONF")) {
				// For CONF lists, the "all" row's select fields are set up at once; the unpack job
				// does the same after its last row.
				setSelectAllFieldsEditable();
			}
		} else {
			g_finishListJob = true;
			// Only builds the job; this method does not schedule it.
			prepareUnpackListJob();
		}
		g_tableViewer.setInput(g_viewObject.getList());
		// The virtual table needs an explicit item count, taken from the list as it stands now.
		g_tableViewer.setItemCount(g_viewObject.getList().size());
	}

	/**
	 * Only for CONF lists with at least one entry. The all-select fields in
	 * VersionConflictStatus.allSelectFieldList on row 0 become editable and visible when a later
	 * row has a visible, editable RECSEL field, and are hidden otherwise. Each listed field must
	 * exist on row 0.
	 */
	protected void setSelectAllFieldsEditable() {

		//models
		if (g_viewObject.getAction().equals("CONF") && g_viewObject.getList().size() > 0) {
			
			List<String> allSelectFields = VersionConflictStatus.allSelectFieldList;
			
			//field for this model is visible
			if (oneSelectIsVisible()) {
				for (String allId : allSelectFields) {
					g_viewObject.getList().get(0).getFieldsField(allId).setEditable("true");
					g_viewObject.getList().get(0).getFieldsField(allId).setVisible("true");
				}
			} else {
				for (String allId : allSelectFields) {
					g_viewObject.getList().get(0).getFieldsField(allId).setEditable("false");
					g_viewObject.getList().get(0).getFieldsField(allId).setVisible("false");
				}
			}

		}

	}
	
	/**
	 * Scans rows from index 1 on, since row 0 is the "all" row, and answers whether any has a
	 * visible and editable RECSEL field; gives false for an empty or one-row list.
	 */
	protected boolean oneSelectIsVisible() {
		List<IModel> iModels = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel : iModels) {
			if (counter>0) { //only models
				if (iModel.getFieldsField("RECSEL") != null && iModel.getFieldsField("RECSEL").canVisible() && iModel.getFieldsField("RECSEL").canEdit()) {
					return true;
				}
			}
			counter++;
		}
		return false;
	}

	/**
	 * Clears every all-select key except fieldName on the given model, then updates row 0 so only
	 * "ALL" plus fieldName carries value; row 0 must exist.
	 */
	public void deselectSelectFields(IModel model, String fieldName, String value) {
		
		for (String key : g_allSelectFieldList) {
			if (!key.equals(fieldName)) {
				model.setFieldValue(key, "false");
			}
		}
		
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL"+fieldName;
		propagateToAllSelectFields(firstModel, allFieldName, value);
		
	}

	/**
	 * Enables OK as soon as any row, row 0 included, has an editable selection field set true, and
	 * disables it otherwise; nothing happens when the dialog has no OK button.
	 */
	@Override
	public void checkSelections() {
		final Button okidBtn = getButton(IDialogConstants.OK_ID);
		if (okidBtn != null) {
			final List<IModel> models = g_viewObject.getList();
			for (IModel iModel : models) {
				for (String selFieldName : g_selectFieldList) {
					final Field selField = iModel.getFieldsField(selFieldName);
					if (selField != null && selField.canEdit() && selField.getBooleanValue()) {
						okidBtn.setEnabled(true);
						return;
					}
				}
				
			}
			okidBtn.setEnabled(false);
		}
		
	}

	/**
	 * For each selection field, the matching all field on row 0 becomes true only if every row
	 * with that field editable has it set. Rows where the field is missing or read-only are
	 * ignored, so with no editable rows it becomes true.
	 */
	public void setSelectAll() {
		final List<IModel> models = g_viewObject.getList();
		//Special All field for model
		for (String selFieldName : g_selectFieldList) {
			boolean allSelected = true;
			for (IModel iModel : models) {
				final Field selField = iModel.getFieldsField(selFieldName);
				if (selField != null && selField.canEdit() && !selField.getBooleanValue()) {
					allSelected= false;
				}
			}
			// The all field is looked up as name plus "ALL" first and as "ALL" plus name second;
			// if neither exists, that selection field is skipped. The list must not be empty.
			Field allField = models.get(0).getFieldsField(selFieldName+"ALL");
			if (allField == null) {
				allField = models.get(0).getFieldsField("ALL"+selFieldName);
			}
			if (allField !=null) {
				allField.setValue(String.valueOf(allSelected));
			}
		}

	}

	/**
	 * Keeps the current selection for later use, such as context menus; errors are logged and
	 * leave the old value.
	 */
	protected void setTableViewerSelection() {
		try {
			final IStructuredSelection selection = (IStructuredSelection) g_tableViewer.getSelection();
			if (selection.getFirstElement() instanceof IModel) {
				// keep the selected models, e.g. for context menu usage
				g_selectedObjectsInView = selection.toList();
			} else {
				g_selectedObjectsInView = null;
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Returns the first stored row, or null when nothing is stored.
	 */
	protected IModel getSelectedObjectInView() {
		if (g_selectedObjectsInView != null) {
			return (IModel) g_selectedObjectsInView.get(0);
		}
		return null;
	}

	/**
	 * Returns the stored rows that are models, or null when nothing is stored; the list can be
	 * empty if none of the stored elements is a model.
	 */
	protected List<IModel> getSelectedModelsInView() {
		final List<IModel> selectedObjects = new ArrayList<IModel>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj instanceof IModel) {
					selectedObjects.add((IModel) obj);
				}
			}
		} else {
			if (selectedObjects.isEmpty())
				return null;
		}
		return selectedObjects;
	}

	/**
	 * Builds, without scheduling, a background job that turns the SCREEN rows beyond the initial
	 * frame into models and appends them to the view object's list, showing progress in the
	 * dialog.
	 */
	protected void prepareUnpackListJob() {
		g_unpackListJob = new Job("Fill rest of list") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final Operation currentOperation;
				// The monitor is kept in a field so other code can check it while the job runs.
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				
				try {
					currentOperation = g_viewObject.getResponseOperation();
					// Without a SCREEN container there is nothing to unpack.
					if (currentOperation.getContainer("SCREEN") == null)
						return Status.OK_STATUS;
	
					final Container screenContainer = currentOperation.getContainer("SCREEN");
					final List<Row> rows = screenContainer.getRows();
	
					g_totalRowCount = rows.size();
					g_monitor.beginTask("Creating rest of objects for the list", g_totalRowCount);
	
					if (rows == null || rows.isEmpty()) {
						monitor.done();
						return Status.OK_STATUS;
					}
	
					// New models are instances of the view object's class, so that class needs a
					// no-argument constructor.
					final IModel templateModel = g_viewObject.getClass().newInstance();
					final String function = templateModel.getLIST_FUNCTION();
					
					g_counter = 0;
					int refreshCounter = 0;
					
					// Rows up to g_initialFramesize are treated as already built, so only a longer
					// list does any work here.
					if (g_totalRowCount > g_initialFramesize) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								handleErrorText(true, "List loading...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
							}
						});
						// Item descriptions for the SCREEN container are built once and shared by
						// every row's field mapping.
						SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, null,
								g_viewObject);
						
						for (Row row : rows) {
							// Checked before each row: a cancelled monitor or a cleared
							// g_hasMoreWorkToDo stops the job, and the done listener reports how
							// far it got.
							if (g_monitor.isCanceled() || !g_hasMoreWorkToDo) {
								g_hasMoreWorkToDo = false;
								return Status.CANCEL_STATUS;
							}
							g_counter++;
							// With 350 rows and a frame of 100, rows 1 to 100 are skipped and rows
							// 101 to 350 become 250 new models.
							if (g_counter > g_initialFramesize) {
								monitor.setTaskName(g_counter + " of " + g_totalRowCount + " created");
								monitor.worked(1);
								// Each new model gets its fields from the row, plus the request
								// codes, session and thread taken from the list's owners.
								final IModel tempModel = g_viewObject.getClass().newInstance();
								tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
								tempModel.setRequestCodes(g_viewObject.getRequestCodes());
								tempModel.setSessionId(g_triggerObject.getSessionId());
								tempModel.setThread(g_viewObject.getThread());
								g_viewObject.getList().add(tempModel);
								
								refreshCounter++;
								// Refresh the view after each further frame of created models
								if (!g_threadInterrupted && refreshCounter > g_initialFramesize) {
									// refreshCounter passes the frame size once per frame size
									// plus one models, so with a frame of 100 the viewer refreshes
									// after models 101 and 202, then once more at the end. UI work
									// goes through asyncExec because the job runs off the display
									// thread.
									refreshCounter = 0;
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											g_tableViewer.setInput(g_viewObject.getList());
											g_tableViewer.setItemCount(g_viewObject.getList().size());
											g_tableViewer.refresh();
										}
									});
								}

							}
						}
					
						//Special All field for model
						setSelectAllFieldsEditable();
						
						// After all rows, the all-select fields are set up again, and the final
						// asyncExec clears the loading message and shows the full list.
						layout();
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								handleErrorText(false);
								g_tableViewer.setInput(g_viewObject.getList());
								g_tableViewer.setItemCount(g_viewObject.getList().size());
								g_tableViewer.refresh();
							}
						});
					}
					monitor.done();
				} catch (Exception e) {
					// Any failure is logged and ends the job with CANCEL_STATUS, which also
					// triggers the red message below.
					MdLog.logError(e);
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};

		g_unpackListJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only a non-OK result shows the red message telling how many of the rows were
				// loaded.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							handleErrorText(
									true,
									g_counter
											+ " of "
											+ g_totalRowCount
											+ " have been loaded. "
											+ "More objects available then shown in the list.\n"
											+ "To view all objects, refresh view without cancelling the process.",
									SWTResourceManager.getColor(SWT.COLOR_RED));
						}
					});
				}
			}
		});
		// Marked as not user-initiated.
		g_unpackListJob.setUser(false);

	}

	/**
	 * Turns the next g_subsequentFramesize SCREEN rows into models, first fetching more rows from
	 * the middleware when fewer than a frame of unbuilt rows remain.
	 */
	protected void loadNextFrameForTable() {
		Operation workingOperation;
		Operation inOperation;
		final Operation totalOperation;
		totalOperation = g_viewObject.getWorkingOperation();
		Container screenContainer;
		boolean moreRows = false;

		if (totalOperation.getContainer("SCREEN") != null) {
			screenContainer = totalOperation.getContainer("SCREEN");
			Grid grid;

			final List<IModel> models = g_viewObject.getList();
			// The number of rows built so far, minus the "all" row when present, is the index of
			// the first unbuilt row.
			g_currentListSize = models.size();
			// remove additional all row
			if (g_viewObject.hasFirstAllRow())
				g_currentListSize--;

			g_totalRowCount = screenContainer.getRows().size();

			// While the server reports work in progress, one PROGRESS request fetches whatever
			// rows are ready and appends them to the response's SCREEN rows. PROGRESS and CONTROL
			// are then copied into the view object.
			if (g_viewObject.inProgress()) {
				workingOperation = g_viewObject.getWorkingOperation();
				workingOperation.setRequestCode("PROGRESS");

				inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, workingOperation,
						"getListObject(SM,TC)-");

				if (inOperation.getContainer("SCREEN") != null) {
					moreRows = inOperation.hasMoreRows();
					final List<Row> rows = inOperation.getRows();
					if (rows != null) {
						g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(rows);
						g_totalRowCount += rows.size();
					}
					g_viewObject.setFieldValue("PROGRESS", inOperation.getContainer("SCREEN").getFieldValue("PROGRESS"));
					g_viewObject.setFieldValue("CONTROL", inOperation.getControlFieldValue());
				}
			} else {
				// Otherwise more rows are fetched only when the server has more and fewer than a
				// frame of unbuilt rows remain; 150 rows held, 100 built and a frame of 100 leave
				// 50, which triggers a fetch.
				if (g_viewObject.hasMoreObjectsOnServer() && (g_totalRowCount - g_currentListSize) < g_subsequentFramesize) {

					workingOperation = g_viewObject.getWorkingOperation();
					grid = workingOperation.getContainer("SCREEN").getGrids().get(0);
					// The filled grid is copied and the container's grids are cleared before the
					// requests; the copy, with the new rows added, is put back afterwards.
					final Grid gridSave = new Grid(grid); // save original filled region
					workingOperation.getContainer("SCREEN").getGrids().clear();

					boolean underLimit = true;
					// Requests repeat until at least a frame of unbuilt rows is held or the server
					// has no more rows; in the example, 100 fetched rows make 250 minus 100 equal
					// 150, which ends the loop.
					do {
						inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, workingOperation,
								"getListObject(SM,TC)-");
						if (inOperation.getContainer("SCREEN") != null) {
							moreRows = inOperation.hasMoreRows();
							final List<Row> rows = inOperation.getRows();
							if (rows != null) {
								gridSave.getRows().getRows().addAll(rows);
								g_totalRowCount += rows.size();
							}
						}
						if ((g_totalRowCount - g_currentListSize) >= g_subsequentFramesize) {
							underLimit = false;
						} else {
							g_viewObject.setMoreObjectsInModel(true);
						}
					} while (moreRows && underLimit);

					// Once a response reports no more rows, the server is marked as exhausted.
					if (!moreRows) {
						g_viewObject.setMoreObjectsOnServer(false);
					}
					workingOperation.getContainer("SCREEN").getGrids().add(gridSave);
				}
			}

			final String function = g_viewObject.getLIST_FUNCTION();
			
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function,
					g_viewObject.getClass(), g_viewObject);
			
			// Builds models for rows from g_currentListSize up to one frame further, cut at the
			// number of rows, and reaching the end marks that the model holds no more unbuilt
			// rows. With 250 rows, 100 built and a frame of 100, rows 100 to 199 are built.
			final List<Row> rows = g_viewObject.getWorkingOperation().getContainer("SCREEN").getRows();
			int endIndex = g_currentListSize + g_subsequentFramesize;
			if (endIndex >= rows.size()) {
				endIndex = rows.size();
				g_viewObject.setMoreObjectsInModel(false);
			}
			Row row;
			for (int i = g_currentListSize; i < endIndex; i++) {
				row = rows.get(i);
				try {
					// A row whose model cannot be created is skipped after its stack trace is
					// printed.
					final IModel tempModel = g_viewObject.getClass().newInstance();
					
					
					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					
					tempModel.setRequestCodes(g_viewObject.getRequestCodes());
					tempModel.setSessionId(g_viewObject.getSessionId());
					tempModel.setThread(g_viewObject.getThread());
					
					g_viewObject.getList().add(tempModel);
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				} catch (final InstantiationException e) {
					e.printStackTrace();
				}
			}
			// When nothing is left to load, button 15 is hidden on the display thread and
			// g_listToLoad is cleared.
			if (!g_viewObject.hasMoreObjectsToLoad()) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						getButton(15).setVisible(false);
					}
				});
				g_listToLoad = false;
			}
		}
	}

	/**
	 * Rereads the frame size from the preferences and marks whether more objects remain. It then
	 * shows the list resorted in the previous direction, or no input for an empty list, and shows
	 * the response messages.
	 */
	protected void loadTableAndSort() {
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}

		final List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			g_tableViewer.setInput(list);
			resortTable();
		} else {
			g_tableViewer.setInput(null);
		}
		g_tableViewer.refresh();
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}

	protected void hookMouseAndKeyListenersForTableViewer() {
		// Mouse and key events only update flags, which leftMousePressOK reads.
		g_tableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});

		g_tableViewer.getTable().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// g_keyPressed stays true while a key is held, so clicks made with a key down can
				// be told apart from plain clicks.
				g_keyPressed = false;
				MdLog.logDebug(LOG, "keyPressed: " + g_keyPressed);
			}

			@Override
			public void keyPressed(KeyEvent e) {
				g_keyPressed = true;
				MdLog.logDebug(LOG, "keyPressed: " + g_keyPressed);
			}
		});
	}

	/**
	 * Column-header listener that sorts the rows by the column's fieldName data in the current
	 * direction and then flips it.
	 */
	public class TableSortListener implements Listener {
		/**
		 * Optional viewer to sort; when null, the dialog's g_tableViewer is used and remembered.
		 */
		private TableViewer tableViewer = null;

		public TableSortListener() {
			super();
		}

		public TableSortListener(TableViewer tableViewer) {
			super();
			this.tableViewer = tableViewer;
		}

		@Override
		public void handleEvent(Event event) {
			g_sortColumnName = (String) event.widget.getData("fieldName");
			// Timestamp columns sort by SORT_TIMSTP; the name is swapped back afterwards, so
			// g_sortColumnName keeps the column's own id.
			if (g_sortColumnName.equals("TIMSTP"))
				g_sortColumnName = "SORT_TIMSTP"; // sort processes according to
													// timestamp

			final Comparator<IModel> toc = prepareTableComparator();

			if (tableViewer == null) {
				tableViewer = g_tableViewer;
			}
			doTableSort(toc, tableViewer);

			if (g_sortColumnName.equals("SORT_TIMSTP"))
				g_sortColumnName = "TIMSTP";
		}
	}

	/**
	 * Repeats the last sort: g_ascendingSort is flipped here and flipped back by doTableSort, so
	 * the rows keep the direction the user last chose; nothing happens if no column was sorted
	 * yet.
	 */
	protected void resortTable() {
		if (g_sortColumnName != null && !g_sortColumnName.equals("")) {
			g_ascendingSort = !g_ascendingSort;
			if (g_sortColumnName.equals("TIMSTP"))
				g_sortColumnName = "SORT_TIMSTP"; // sort processes according to
													// timestamp

			final Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc, g_tableViewer);

			if (g_sortColumnName.equals("SORT_TIMSTP"))
				g_sortColumnName = "TIMSTP";
		}
	}

	private Comparator<IModel> prepareTableComparator() {
		final Comparator<IModel> toc = new Comparator<IModel>() {
			// Collator for the default locale, so text compares by language rules rather than by
			// char codes.
			Collator collator = Collator.getInstance(Locale.getDefault());
			
			@Override
			public int compare(IModel o1, IModel o2) {
				// Without a sort column every pair is equal, so the current order stays.
				if (g_sortColumnName == null || g_sortColumnName.equals(""))
					return 0; // keep current sequence
				String val1 = o1.getFieldValue(g_sortColumnName);
				if (val1 == null)
					val1 = "";
				String val2 = o2.getFieldValue(g_sortColumnName);
				if (val2 == null)
					val2 = "";
				int coll = 0;
				// File sizes drop their " KB" suffix, so "120 KB" compares as the number 120.
				if (g_sortColumnName.equals("FILSIZEKB")) {
					val1 = val1.replace(" KB", "");
					val2 = val2.replace(" KB", "");
				}
				
				// The collator result is kept unless both values parse as numbers; then a numeric
				// comparison replaces it, so "9" sorts before "10" even though the collator puts
				// "10" first.
				coll = collator.compare(val1, val2);
				try {
					final double n1 = Double.parseDouble(val1);
					final double n2 = Double.parseDouble(val2);
					if (n1 == n2)
						coll = 0;
					else if (n1 > n2)
						coll = 1;
					else
						coll = -1;
				} catch (Exception e) {
				}
				// Ascending keeps the sign; descending negates it.
				if (coll != 0) {
					if (g_ascendingSort) {
					} else {
						coll = coll * -1;
					}
				}
				return coll;
			}
		};
		return toc;
	}

	/**
	 * Sorts the viewer's input list in place and resets the viewer with it, keeping row 0 on top
	 * when g_doNotSortWithFirstColumn is set. It then marks the sorted column with the ascending
	 * or descending image and flips the direction for the next sort.
	 */
	private void doTableSort(Comparator<IModel> toc, TableViewer tableViewer) {
		TableViewer tableViewerToUse = tableViewer;
		if (tableViewer == null) {
			tableViewerToUse = g_tableViewer;
		}
		// The input must be a mutable List of models, since it is sorted in place.
		final List<IModel> tos = (List<IModel>) tableViewerToUse.getInput();

		// remove first row from list
		IModel firstModelObject = null;
		if (g_doNotSortWithFirstColumn) {
			firstModelObject = tos.remove(0);
		}
		Collections.sort(tos, toc);
		// add first row to list again
		if (firstModelObject != null) {
			tos.add(0, firstModelObject);
		}
		
		// Items are cleared and the input is set again, so the table asks for every row anew.
		tableViewerToUse.getTable().clearAll();
		tableViewerToUse.setInput(tos);// instead of tableViewer.refresh(true)
		
		final TableColumn[] columns = tableViewerToUse.getTable().getColumns();
		String columnId = null;
		for (int i = 0; i < columns.length; i++) {
			columnId = 	(String)columns[i].getData("fieldName");
			// Only the column whose fieldName equals the sort name gets an arrow; all others lose
			// theirs.
			if (g_sortColumnName.equals(columnId)) {
				if (g_ascendingSort)
					columns[i].setImage(ascImage);
				else
					columns[i].setImage(descImage);
			} else {
				columns[i].setImage(null);
			}
		}
		// Flipped after the images are set, so the next header click reverses the order.
		g_ascendingSort = !g_ascendingSort;
		tableViewerToUse.refresh();
	}

	protected void handleMouseDown(MouseEvent e) {
		// Each event first clears all four flags, so only the most recent press or release is
		// recorded.
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_mouseLeftUp = false;
		g_mouseRightUp = false;

		if (e.button == 1)
			g_mouseLeftDown = true;
		else if (e.button == 2)
			g_mouseRightDown = true;

		MdLog.logInfo("mouseDown");
	}

	protected void handleMouseUp(MouseEvent e) {
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_mouseLeftUp = false;
		g_mouseRightUp = false;

		if (e.button == 1)
			g_mouseLeftUp = true;
		else if (e.button == 2)
			g_mouseRightUp = true;

		MdLog.logDebug(LOG, "mouseUp");
	}

	/**
	 * True only while button 1 is down, being set by mouseDown and cleared by mouseUp, and no key
	 * is held.
	 */
	protected boolean leftMousePressOK() {
		if (g_mouseLeftDown && g_keyPressed != true)
			return true;

		return false;
	}

	@Override
	public void setSelectedColumnIndex(int index) {
		g_selectedColumnIndex = index;
	}

	@Override
	public void setSelectedColumnName(String name) {
		g_selectedColumnName = name;
	}

	/**
	 * Interrupting only suppresses the unpack job's intermediate refreshes; freeThread allows them
	 * again.
	 */
	@Override
	public void interruptThread() {
		g_threadInterrupted = true;
	}

	@Override
	public void freeThread() {
		g_threadInterrupted = false;
	}

	// WORKFLOW
	
	@Override
	public void propagateToModel(String fieldName, String value) {
		// Applies a header checkbox value to all rows. Row 0 gets "ALL" plus fieldName set and its
		// other all fields cleared, and each other row with fieldName editable is updated as
		// below. The value must not be null.
		MdLog.logInfo("propagate for: " + fieldName + " / " + value);
		String fieldNameAll = fieldName + "ALL"; //VersionConflict
		String allFieldName = "ALL"+fieldName;
		
		final List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel : listObjects) {
			if (counter<1) {
				//special field for model		
				propagateToAllSelectFields(iModel, allFieldName, value);
		
			} else {
				final Field field = iModel.getFieldsField(fieldName);
				final Field fieldAll = iModel.getFieldsField(fieldNameAll); 
				if (field != null && field.canEdit()) {
					// Setting true only takes effect where the row has no fieldName plus "ALL"
					// field or that field is true, and then clears every other selection field on
					// the row; the ternary always passes "false" here.
					if (value.equals("true")) {
						if (fieldAll == null || fieldAll.getBooleanValue()) {
							field.setValue(value);
							propagateToSelectFields(iModel, fieldName, (value.equals("true") ? "false" : "true"), false);
						}
					} else {
						// Any other value writes "false" to fieldName only.
						propagateToSelectFields(iModel, fieldName, "false",true);
					}
				}
			}
			counter++;
		}	

	}

	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value) {
		// Exclusive: only allFieldName receives value, and every other key is set to "false"; if
		// allFieldName is not in the list, all keys become "false".
		for (String key : g_allSelectFieldList) {
			if (!key.equals(allFieldName)) {
				iModel.setFieldValue(key, "false");
			} else {
				iModel.setFieldValue(allFieldName, value);
			}
		}
	}

	//boolean = true only for single field, false for all other fields
	private void propagateToSelectFields (IModel model, String fieldName, String value, boolean thisField) {
		// With thisField true, only fieldName is set; with false, every selection field except
		// fieldName is set.
		for (String key : g_selectFieldList) {
			if (key.equals(fieldName) && thisField) {
				model.setFieldValue(key, value);
			} else if (!key.equals(fieldName) && !thisField) {
				model.setFieldValue(key, value);
			}
		}
	}
	
	@Override
	public void setSelectFieldsEditable (IModel model, String editable) {
		// Every selection field must exist on the model.
		for (String fieldName : g_selectFieldList) {
			Field field = model.getFieldsField(fieldName);
			field.setEditable(editable);
		}
	}

	@Override
	public void deselectSelectFields(IModel model, String fieldName) {

		// Clears every other selection field on the row and every all field on row 0, leaving
		// fieldName itself unchanged.
		for (String key : g_selectFieldList) {
			if (!key.equals(fieldName)) {
				model.setFieldValue(key, "false");
			}
		}
		
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL"+fieldName;
		propagateToAllSelectFields(firstModel, allFieldName, "false");
		
	}

	protected void disableAction(IMenuManager manager, String actionId) {
		try {
			if (actionId != null) {
				// An unknown actionId gives a null item and the cast fails; that exception is
				// logged instead of thrown.
				final IContributionItem item = manager.find(actionId);
				((Action) ((ActionContributionItem) item).getAction()).setEnabled(false);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + actionId, e);
		}
	}

	/**
	 * updateSingleFields
	 * update of fields in single dialogs
	 * 
	 */
	protected void updateSingleFields() {
		// Refreshes each registered control from the view object's field of the same name, so
		// every registered control's field must exist.
		if ((g_uiObjects != null) && !g_uiObjects.isEmpty()) {
			Collection<Object> dialogControls = g_uiObjects.values();	
		
			for (final Object dialogControl : dialogControls) {
				if (dialogControl instanceof Text) {
					
					final Text text = (Text) dialogControl;
					final String fieldName = (String) text.getData("fieldName");
					final String type = (String) text.getData("fieldType");
					final Field field = g_viewObject.getFieldsField(fieldName);
					String valueForField;
					final String value = field.getValue();

						// Empty or null values show as empty text; "D" and "T" values are
						// converted to the session's external date or time format.
						valueForField = "";
						if ((value != null) && !value.equals(""))
						{
							valueForField = value;
							if ("D".equals(type)) {
								valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
							} else if ("T".equals(type)) {
								valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
							}
						}

						if (fieldName.equals("MDRFP")) {
							// All KeyDown listeners are removed before content assist is attached
							// again, so repeated refreshes do not stack key handlers on the MDRFP
							// field.
							final Listener[] listeners = text.getListeners(SWT.KeyDown);
							for (Listener listener : listeners) {
								text.removeListener(SWT.KeyDown, listener);
							}

							if (ContentAssistController.attachContentAssistAdapter(text, fieldName, g_viewObject, g_viewObject, true)) {
								MdLog.logInfo("RFP -> new contentAssistController attached: " + g_viewObject.toString());
							}
						}
						// Editability follows the field's canEdit flag on each refresh.
						text.setEditable(g_viewObject.getFieldsField(fieldName).canEdit());
						text.setText(valueForField);
				} else if (dialogControl instanceof Button) {
					final Button button = (Button) dialogControl;
					final String fieldName = (String) button.getData("fieldName");
					if (fieldName != null) {
						button.setSelection(g_viewObject.isFieldValue(fieldName));
						button.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());
					}
				} else if (dialogControl instanceof Combo) {
					final Combo combo = (Combo) dialogControl;
					final SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					final String fieldName = (String) combo.getData("fieldName");
					combo.setItems(sid.getDdlValues());
					// The combo selects the position of the stored code in the code list; a code
					// that is not listed gives -1, which SWT ignores.
					combo.select(sid.getDdlCodes().indexOf(g_viewObject.getFieldValue(fieldName)));
					combo.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());
				}
				
			}
		}
	}

	/**
	 * Changes only controls that are currently enabled: texts become read-only or editable, while
	 * combos and buttons are disabled. A combo or button disabled here is therefore skipped by a
	 * later call with true until updateSingleFields enables it again.
	 */
	protected void setSingleFieldsEditable(boolean editable) {
		if ((g_uiObjects != null) && !g_uiObjects.isEmpty()) {
			Collection<Object> swtObjects = g_uiObjects.values();
				
			for (final Object swtObject : swtObjects) {
				if (swtObject instanceof Text) {
					final Text text = (Text) swtObject;
					if (text.isEnabled())
						text.setEditable(editable);
				} else if (swtObject instanceof Combo) {
					final Combo combo = (Combo) swtObject;
					if (combo.isEnabled())
						combo.setEnabled(editable);
				} else if (swtObject instanceof Button) {
					final Button button = (Button) swtObject;
					if (button.isEnabled())
						button.setEnabled(editable);
				}
				
			}
		}
	}

	/**
	 * Rebuilds the grid after the view object changed: the all fields are set up again and the
	 * list is given to the viewer anew.
	 */
	protected void updateGrid() {
		// this sets field editable only for selfield for VersionConflict objects
		setSelectAllFieldsEditable();

		g_tableViewer.setInput(g_viewObject.getList());

		if (this instanceof VersionConflictStatusDialog) {
			
			// In a VersionConflictStatusDialog whose first column is RECSEL, column 0 is disposed
			// twice; the second call hits the column that moved to index 0, so the first two
			// columns go.
			TableColumn tc = g_tableViewer.getTable().getColumn(0);
			if (tc.getData("fieldName") != null) {
				String data = (String) tc.getData("fieldName");
				if (data.equals("RECSEL")) {					
					g_tableViewer.getTable().getColumn(0).dispose();
					g_tableViewer.getTable().getColumn(0).dispose();
				}
			}
			((MdVersionConflictStatusViewLabelProvider) g_tableViewer.getLabelProvider()).setAction(g_viewObject.getAction());
			// The label provider must be an MdVersionConflictStatusViewLabelProvider; it learns
			// the current action before the refresh.
			g_tableViewer.getTable().getColumn(0).setResizable(true);
		}

		// The full refresh updates labels too, and the error text is cleared afterwards.
		g_tableViewer.refresh(true);
		handleErrorText(false);
	}

	protected void sourceAction(final IModel objectToUse, final boolean archived, final boolean forEdit) {
		// Shows a busy cursor while a copy of the row is built and handed to FileSourceController.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					IModel currentObject;

					// A new instance of the row's class gets the row's data, an ARCHIVED field and
					// the view object's fields.
					currentObject = objectToUse.getClass().newInstance();
					currentObject.setModel(objectToUse);
					currentObject.putField(new Field("ARCHIVED", String.valueOf(archived)));
					currentObject.putFieldsFrom(g_viewObject);

					final FileSourceController fsc = new FileSourceController();
					MdLog.logDebug(LOG, "About to open object: " + currentObject.toString());
					fsc.processSourceWithJob(g_parent, currentObject, archived, false, forEdit, g_tableViewer, g_parent.getShell().getText());
				} catch (Exception e) {
					// A UserException shows a warning with its message, and any other failure
					// shows an error dialog with cause and message; both are logged.
					if (e instanceof UserException)
						MessageDialog.openWarning(g_parent.getShell(), e.getLocalizedMessage(), e.getMessage());
					else
						MessageDialog.openError(g_parent.getShell(), "Unknown problem opening editor", e.getCause() + " / " + e.getMessage());
					MdLog.logError(LOG, "editObject", e);
				}

			}
		});	
	}
	
 	protected void createMenuToolbar (final String excelSheetTitle, final String headerTitle, final boolean removeFirstAllRow) {
 		// Same menu without a column restriction.
 		createMenuToolbar(excelSheetTitle, headerTitle, removeFirstAllRow, null);
 	}
	
	protected void createMenuToolbar (final String excelSheetTitle, final String headerTitle,  final boolean removeFirstAllRow, final List<String> columnFieldNames) {
		// Installs a menu bar with a single Excel Export entry on the dialog's shell, replacing
		// any menu bar the shell had.
		final Menu menuBar = new Menu(g_parent.getShell(), SWT.BAR);
		final MenuItem cascadeFileMenu = new MenuItem(menuBar, SWT.CASCADE);
		cascadeFileMenu.setText("&Excel Export");
		cascadeFileMenu.setImage(MdPlugin.getImageDescriptor("icons/excel.gif").createImage());
		g_parent.getShell().setMenuBar(menuBar);

		cascadeFileMenu.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						try {
							// The export runs through syncExec on the default display; a failure
							// shows an info dialog rather than an error.
							Display.getDefault().syncExec(new Runnable() {		
								@Override
								public void run() {
									new ExcelController().createExcelAndOpen(false, false, headerTitle, removeFirstAllRow, g_viewObject, null, excelSheetTitle, columnFieldNames);
								}
							});						
	
						} catch (Exception e) {
							new MdMessageDialog(10,"Excel Export Dialog Info", "Excel Export for "+ excelSheetTitle + " not available");
						}
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});
	}
}
