/*
 * A dialog lists the files of a tree object's source request in up to three tables (normal,
 * ignored and too-long paths) and lets the user tick rows before sending a request. The
 * constructor reads the REASON and Git flags from the tree object, and these flags then decide
 * which icons, buttons and extra fields appear. createDialogArea builds the widgets, sharing one
 * ViewLabelProvider across all tables and attaching TableEditingSupport per column, and both map
 * column index i to entry i of FIELDS_TO_USE_FOR_LABEL_SRC. Every edit or "All"/"None" click calls
 * checkSelection, which enables the OK and custom (15) buttons only while some child row is
 * selected.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class RequestDialog_C extends RequestDialog {
	/**
	 * Column order for every table: column i shows, edits and sorts the field named at index i, so
	 * the 11 entries cap how many header columns get a field id.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_SRC = Arrays
			.asList("Selection", "MDOBJN", "OBJPTH", "RMTACT", "MDOBJA", "MDSYSO", "MDMBR", "TIMSTP", "FILSIZEKB", "EXTENS", "ERRMSG");
	
	/**
	 * The selected object's object store is read as a Point and used later as the dialog's screen
	 * position.
	 */
	public RequestDialog_C(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell, selectedObject);

		g_treeObject = (ITreeObject) g_viewObject;
		g_reason = g_treeObject.getFieldValue("REASON");
		
		// A null or unknown reason leaves both SVN and Git flags false; the SVN flag moves the
		// folder icon from column 1 to column 2.
		if (g_reason != null) {
			if (g_reason.equals("SVN")) {
				g_isSVNDialog = true;
			} else if (g_reason.equals("GIT")) {
				g_isGit = true;
			}
		}
		
		// Either Git tag marker sets g_isGitTag, which hides the REQUEST button.
		if (g_treeObject.isFieldValue("GITTAGDIFFDIA")) {
			g_isGitTag = true;
		}
		if (g_treeObject.isFieldValue("GITTAGREQDIA")) {
			g_isGitTag = true;
		}
		
		// Reasons in MIN_MAX_DATE_TYPES get extra date min/max fields merged into the view
		// object's fields.
		if (MIN_MAX_DATE_TYPES.contains(g_reason)) {
			g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
		}
		g_dialogPoint = (Point) selectedObject.getObjectStore();
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		
		// Passing null for container and group applies only the parent shell's minimum size and
		// the relayout nudge.
		layout(null, null);
		
		// Restores the position saved from an earlier run, or from the object store, so the dialog
		// reopens where it was.
		if (g_dialogPoint != null) {
			Shell shell = getShell();
			shell.setLocation(g_dialogPoint);
		}
	}

	/**
	 * One instance serves all three tables, so its image cache and the column index it records are
	 * shared between them.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider, IColorProvider {
		/**
		 * Images are created once per descriptor and reused for every row that shows the same
		 * icon.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(
				11);
		ImageDescriptor descriptor = null;
		Image image = null;
		String fieldName = null;

		/**
		 * Column index from the most recent getColumnText call; the colour methods read it, and a
		 * value of 0 or -1 means no colour is returned.
		 */
		private int currColIndex = -1;
		private void getFieldName(int columnIndex) {
			fieldName = FIELDS_TO_USE_FOR_LABEL_SRC.get(columnIndex);
		}
		@Override
		public String getColumnText(Object obj, int columnIndex) {
			// A missing field, a failed cast or any other exception ends in the outer catch and
			// yields an empty cell.
			try {
				currColIndex = columnIndex;
				getFieldName(columnIndex);
				IModel model = (Model) obj;
				Field field = model.getFieldsField(fieldName);
				String fieldValue = field.getValue();
				if (field == null) {
					return "";
				}
				// Type "L" is a drop-down: the stored code is shown as its display value from the
				// session's DDL list.
				if ("L".equals(field.getType())) {
					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					String ddlValue = null;
					// Lists that allow custom values show the raw stored value when no display
					// value matches it.
					if (sid.isWithCustomValue()) {

						if (sid.getDdlValue(fieldValue) == null) {

							ddlValue = fieldValue;
						} else {

							ddlValue = sid.getDdlValue(fieldValue);
						}
					} else {
						// For fixed lists a failed lookup shows empty for an empty value,
						// otherwise a diagnostic text naming the field id and value.
						try {
							ddlValue = sid.getDdlValue(fieldValue);
						} catch (Exception e) {
							if ("".equals(fieldValue)) {
								return fieldValue;
							} else {
								return "no DDL value" + " id:" + fieldName + " / value: " + fieldValue;
							}
						}
					}
					if (ddlValue != null) {
						return ddlValue;
					} else {
						return "";
					}
				} else if ("B".equals(field.getType())) {

					// Checkbox fields show their label only when a tooltip is set; the tick itself
					// comes from getColumnImage.
					if (field.getTooltip() == null
							|| field.getTooltip().equals("")) {
						return "";
					} else {
						return field.getLabel();
					}
				}
				// In commit mode the path column joins path and name, e.g. "src/main" and "A.java"
				// become "src/main/A.java" on a system using '/' separators.
				if (g_isCommitDialog && fieldName.equals("OBJPTH")) {
					return FilenameUtils.concat(model.getFieldValue("OBJPTH"), model.getFieldValue("MDOBJN"));
				}
				return field.getValue();
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			descriptor = null;
			image = null;
			getFieldName(columnIndex);
			IModel model = (IModel) obj;
			// Column 0 shows the checkbox image only for visible "B" fields; the image path comes
			// from the field.
			if (columnIndex == 0) {
				Field field = model.getFieldsField(fieldName);
				if (field != null && "B".equals(field.getType())) {
					if (field.canVisible()) {
						descriptor = MdPlugin.getImageDescriptor(field
								.getCheckboxImagePath());
					}
				}
			} else if (columnIndex == 1 && !g_isSVNDialog) {
				// The folder or file icon sits in column 1, or column 2 for SVN dialogs.
				descriptor = model.getFolderDescriptor();
			} else if (columnIndex == 2 && g_isSVNDialog) {
				descriptor = model.getFolderDescriptor();
			}
			if (descriptor != null) {
				image = imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					imageCache.put(descriptor, image);
				}
			}
			return image;
		}
	
		/**
		 * Row colour priority: ERRROW red, then IGNROW gray, then IGNORE yellow, else white.
		 */
		public Color getBackground(Object obj) {
			try {
				if (currColIndex <= 0)
				{
					return null;
				}
				Model model = (Model) obj;
				if (model.isFieldValue("ERRROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else if (model.isFieldValue("IGNROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_GRAY);
				} else if (model.isFieldValue("IGNORE")) {
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_WHITE);
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * For columns past the first, every flag case gives black text, so rows differ only by
		 * background.
		 */
		public Color getForeground(Object obj) {
			try {
				if (currColIndex <= 0)
				{
					return null;
				}
				Model model = (Model) obj;
				if (model.isFieldValue("ERRROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else if (model.isFieldValue("IGNROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else if (model.isFieldValue("IGNORE")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			} catch (Exception e) {
				return null;
			}
		}
		public org.eclipse.swt.graphics.Font getFont(Object element) {
			return null;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// initialize
		g_parent = parent;
		String dialogResourceTitleString = "REQUEST_SOURCE_DIALOG";
		
		parent.getShell().setText(Resource.getDialogResourceString(dialogResourceTitleString));

		// proc
		fillCaption();
		// The UI object map is reset before the superclass builds the area, so widgets created
		// below register into a fresh map.
		g_uiObjects = new HashMap<>();
		Composite container = (Composite) super.createDialogArea(parent);

		// The shell title doubles as both toolbar texts, and the column field list is handed over
		// for the menu toolbar.
		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), false, FIELDS_TO_USE_FOR_LABEL_SRC);
		Group group = null;
		// Non-commit dialogs get the request fields plus the All/None selector group; commit
		// dialogs get only an error text.
		if (!g_isCommitDialog) {
			createDialogFieldsBrandNew_10(container, 4);
			group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gd_group = new GridData(SWT.LEFT, SWT.BEGINNING, true, true, 4, 1);
			gd_group.minimumHeight = 60;
			group.setLayoutData(gd_group);
			group.setLayout(new GridLayout(2, false));
			group.setText("Click for selection");
			group.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			initCheckFields(group);
		} else {
			g_errorText = TextFactory.createErrorText(container, 4);
		}

		// The helper returns three lists by position: index 0 normal files, 1 ignored files, 2
		// files whose path or name is too long.
		List<List<IModel>> filesToShowInTables = MdUtil.createFileListsToShowInTables(g_treeObject, g_isCommitDialog);
		
		List<IModel> normalFiles = filesToShowInTables.get(0);
		List<IModel> ignoredFiles = filesToShowInTables.get(1);
		List<IModel> tooLongFiles = filesToShowInTables.get(2);

		g_tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		// Columns are created after the label provider is set because each column copies the
		// viewer's label provider.
		createTableColumns(g_tableViewer);
		g_tableViewer.setUseHashlookup(true);
		GridData layoutData = new GridData();
		layoutData.minimumHeight = 100;
		layoutData.heightHint = 200;
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_tableViewer.getTable().setLayoutData(layoutData);
		// The main table's input list is also what the All/None labels walk over.
		g_tableViewer.setInput(normalFiles);
		g_tableViewer.refresh();
		
		// The ignored and too-long tables exist only when their lists are non-empty; otherwise
		// their viewer fields stay as they were.
		if (ignoredFiles.size() > 0) {
			
			Label label = new Label(container, SWT.NONE);
			label.setText("Ignored files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			
			g_tableViewerIgnored = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
			g_tableViewerIgnored.setContentProvider(new MdViewContentProvider());
			g_tableViewerIgnored.setLabelProvider(g_tableLabelProvider);
			createTableColumns(g_tableViewerIgnored);
			g_tableViewerIgnored.setUseHashlookup(true);
			
			layoutData = new GridData();
			layoutData.horizontalSpan = 4;
			layoutData.minimumHeight = 100;
			layoutData.heightHint = 200;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.verticalAlignment = SWT.FILL;
			g_tableViewerIgnored.getTable().setLayoutData(layoutData);
			g_tableViewerIgnored.getControl().setLayoutData(layoutData);
			
			g_tableViewerIgnored.setInput(ignoredFiles);
			
			g_tableViewerIgnored.refresh();
			
		}

		if (tooLongFiles.size() > 0) {
			
			Label label = new Label(container, SWT.NONE);
			label.setText("Files with path or names too long");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			
			g_tableViewerTooLong = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
			g_tableViewerTooLong.setContentProvider(new MdViewContentProvider());
			g_tableViewerTooLong.setLabelProvider(g_tableLabelProvider);
			createTableColumns(g_tableViewerTooLong);
			g_tableViewerTooLong.setUseHashlookup(true);
			layoutData = new GridData();
			layoutData.minimumHeight = 100;
			layoutData.heightHint = 200;
			layoutData.horizontalSpan = 4;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.verticalAlignment = SWT.FILL;
			g_tableViewerTooLong.getControl().setLayoutData(layoutData);
			g_tableViewerTooLong.getTable().setLayoutData(layoutData);
			g_tableViewerTooLong.setInput(tooLongFiles);
			g_tableViewerTooLong.refresh();
			
		}
		
		fillErrorField();
		
		// All three viewers are passed even when the extra tables were not created.
		MdUtil.resizeTableColumns(g_tableViewer);
		MdUtil.resizeTableColumns(g_tableViewerIgnored);
		MdUtil.resizeTableColumns(g_tableViewerTooLong);

		// First layout pass; initializeBounds runs a second pass with null arguments.
		layout(container, group);

		return container;
	}

	/**
	 * Relayouts the parent and fixes a minimum width of 1200 pixels on the shell; a height of -1
	 * leaves the height unconstrained.
	 */
	protected void layout(Composite container, Group group) {

		g_parent.layout(true, true);

		int minimumWidth = 1200;
		
		g_tableViewer.getTable().getShell().setMinimumSize(minimumWidth, -1);

		if (g_tableViewerIgnored != null) {
			// These calls clear the shell minimum; the following calls set the 1200-pixel width
			// again, so the final minimum is 1200 wide.
			g_tableViewerIgnored.getTable().getShell().setMinimumSize(-1, -1);
		}
		
		if (g_tableViewerTooLong != null) {
			g_tableViewerTooLong.getTable().getShell().setMinimumSize(-1, -1);
		}
		
		if (container != null ) {
			container.getShell().setMinimumSize(minimumWidth, -1);
		}
		
		g_parent.getShell().setMinimumSize(minimumWidth, -1);

		Point point = g_parent.getShell().getSize();
		
		int x = point.x;
		// nudge the shell size on later layouts so that it relayouts its content
		if (g_layoutCounter > 0) {
			
			g_parent.getShell().setSize(x + 2, point.y);
			g_parent.getShell().setSize(x, point.y);
		}
		
		// Counts layout passes so only passes after the first resize the shell.
		g_layoutCounter++;
	}

	/**
	 * Handles clicks on the selector labels by setting the Selection field of rows in the main
	 * table only, then refreshing buttons and table.
	 */
	class LabelMouseListener extends MouseAdapter {
		@SuppressWarnings("unchecked")
		@Override
		public void mouseDown(MouseEvent e) {
			final Label label = (Label) e.getSource();
			String labelText = label.getText();
			List<IModel> fis = (List<IModel>) g_tableViewer.getInput();
			if ("All".equals(labelText)) {
				for (IModel fi : fis) {
					// "All" skips rows that cannot be edited or carry the IGNORE flag.
					if (fi.getFieldsField("Selection").canEdit() && !fi.isFieldValue("IGNORE")) {
						fi.setFieldValue("Selection", "true");
					}
				}
			} else if ("None".equals(labelText)) {
				// "None" clears every editable row, including rows flagged IGNORE.
				for (IModel fi : fis) {
					if (fi.getFieldsField("Selection").canEdit()) {
						fi.setFieldValue("Selection", "false");
					}
				}
			} else if ("Files".equals(labelText)) {
				for (IModel fi : fis) {
					if (fi.getFieldsField("Selection").canEdit() && !fi.isFolder() && !fi.isFieldValue("IGNORE")) {
						fi.setFieldValue("Selection", "true");
					}
				}
			} else if ("Directories".equals(labelText)) {
				for (IModel fi : fis) {
					if (fi.getFieldsField("Selection").canEdit() && fi.isFolder() && !fi.isFieldValue("IGNORE")) {
						fi.setFieldValue("Selection", "true");
					}
				}
			}
			// Button state follows the new selection before the table redraws the ticks.
			checkSelection();
			g_tableViewer.refresh();
		}
	}

	/**
	 * Builds a six-column strip: "Check:", spacer, "All", spacer, "None", spacer; only the two
	 * word labels react to clicks.
	 */
	private void initCheckFields(Composite container) {

		MouseListener labelMouseListener = new LabelMouseListener();

		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		comp.setLayoutData(gd_comp);
		comp.setLayout(new GridLayout(6, false));

		Label label = new Label(comp, SWT.NONE);
		label.setText("Check: ");

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		label.setText("All");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		label.setText("None");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (g_viewObject.isAllowedTo("BACK")) {
			createButton(parent, IDialogConstants.BACK_ID, g_viewObject
					.getRequestCodeLabel("BACK"), false);
		}

		// CPYWRKSPC and REQUEST both use OK_ID, so they share the return code and checkSelection's
		// enablement.
		if (g_viewObject.isAllowedTo("CPYWRKSPC")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject
					.getRequestCodeLabel("CPYWRKSPC"), false);
		}
		if (g_viewObject.isAllowedTo("REQUEST") && !g_isGitTag) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject
					.getRequestCodeLabel("REQUEST"), false);
		}
		// REQCOM uses the custom id 15, which checkSelection enables and disables alongside OK.
		if (g_viewObject.isAllowedTo("REQCOM")) {
			createButton(parent, 15, g_viewObject
					.getRequestCodeLabel("REQCOM"), false);
		}
		
		
		// Close maps to CANCEL_ID and is always present.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL,
				false);

		// enable or disable the OK and exec buttons depending on the selection
		checkSelection();
	}

	/**
	 * Saves position and the pressed id before closing; g_dialogReturnCode keeps the exact id,
	 * e.g. 15 or BACK_ID, while the window code is only OK or CANCEL.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		this.setDialogLocation();

		//store the dialog location
		g_dialogPoint = getShell().getLocation();

		//configure dialog for output later on
		g_dialogReturnCode = buttonId;
		
		// Back and Close close without copying widget values into the model.
		if (buttonId == IDialogConstants.CANCEL_ID || buttonId == IDialogConstants.BACK_ID) {
			super.buttonPressed(Window.CANCEL);
		} else {
			// Any other button copies the field widgets into the model before closing with OK.
			fillModelFields();
			super.buttonPressed(Window.OK);
		}
	}

	/**
	 * Create all the columns for the table.
	 * 
	 * @param tableViewer
	 *            the TableViewer that receives the columns
	 */
	protected void createTableColumns(TableViewer tableViewer) {
		int columnCount = 0;
		
		List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SRC;
		
		// Existing columns let headers with an empty label still get a column while their index is
		// below the current column count.
		TableColumn[] columns = tableViewer.getTable().getColumns();
		Map<String,Item> headerItems = g_viewObject.getHeaders();
		// Header order follows the iteration order of the map returned by getHeaders.
		Iterator<Item> headerIterator = headerItems.values().iterator();
		while (headerIterator.hasNext()) {
			Item item = headerIterator.next();
			String label = item.getValue();
			if ((label == null || label.equals("")) && !(columns.length > columnCount)) {
				continue;
			}
			// An exception while building a column is swallowed and the counter still advances, so
			// later headers keep their positions.
			try {
				TableViewerColumn tc = new TableViewerColumn(tableViewer,
						SWT.BORDER, columnCount);
				tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
				tc.getColumn().setMoveable(true);
				// "ci" and "fieldName" on each column carry its index and field id for the sort
				// listener and other readers.
				tc.getColumn().setData("ci",  columnCount);
				
				String fieldName = fieldsToUseForColumnIds.get(columnCount);
				
				tc.getColumn().setData("fieldName",  fieldName);
				tc.getColumn().addListener(SWT.Selection, new MdGridDialog.TableSortListener(tableViewer));
				tc.getColumn().setText(label);

				if (columnCount == 0)
				{
					tc.setEditingSupport(new TableEditingSupport(tableViewer, columnCount, this));
				} else {
					tc.setEditingSupport(new TableEditingSupport(tableViewer,
							columnCount, this));
				}
				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception ex) {
			}
			columnCount++;
		}
		tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * This is the editing support for the table.
	 */
	class TableEditingSupport extends EditingSupport {

		// we will use the TableViewer to extract other
		// information about the table

		private TableViewer tableViewer;

		/**
		 * Index into FIELDS_TO_USE_FOR_LABEL_SRC that picks this column's field in each row model.
		 */
		private int columnIndex;

		/**
		 * Supplies the session id for DDL lookups in getCellEditor.
		 */
		private IDialog mdDialog;
		/**
		 * Non-null only while the last editor built is a combo; getValue and setValue use it to
		 * choose index or text handling.
		 */
		private Map<String, SelectItem> editorModel;
		/**
		 * DDL codes in the same order as the combo entries, so a combo index maps directly to a
		 * code.
		 */
		private List<String> ddlCodes;

		/**
		 * 
		 * @param viewer
		 *            - the table viewer
		 * 
		 * @param column
		 *            - the column number
		 */

		public TableEditingSupport(ColumnViewer viewer, int column,
				IDialog mdDialog) {

			super(viewer);

			this.tableViewer = (TableViewer) viewer;

			columnIndex = column;

			this.mdDialog = mdDialog;

			switch (column) {

			default:

				break;
			}
		}

		/**
		 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
		 */

		protected boolean canEdit(Object element) {
			// Editability is decided per row by that row's field, so the same column can be
			// editable in one row and not another.
			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			return field.canEdit();
	
		}

		/**
		 * Editor and masked password from the latest getCellEditor/getValue call; setValue relies
		 * on both being from the same edit.
		 */
		private CellEditor cellEditor;
		private String passwordValue;

		/**
		 * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
		 */

		protected CellEditor getCellEditor(Object element) {
			Integer sessionId = this.mdDialog.getModel().getSessionId();
			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			String fieldType = field.getType();
			String fieldName = field.getId();
			int fieldLength = field.getLength();
			// A text editor is the default, so "N" fields and unknown types are edited as plain
			// text.
			cellEditor = new TextCellEditor(tableViewer.getTable());
			// Cleared on each call so a previous combo does not make the next text edit use index
			// handling.
			editorModel = null;
			if ("A".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				// The text limit follows the field's declared length.
				text.setTextLimit(fieldLength);
				text.setData("fieldType", fieldType);
				text.setData("fieldName", fieldName);
				// The tooltip mentions CTRL + SPACE only when a content-assist adapter was
				// attached.
				if (ContentAssistController.attachContentAssistAdapter(text,
						fieldName, g_viewObject, model, tableViewer, true)) {
					text.setToolTipText((new StringBuilder(String.valueOf(field
							.getLabel()))).append("/").append(fieldName)
							.append("/").append(
									"press CTRL + SPACE for content assist")
							.toString());
				} else {
					text.setToolTipText((new StringBuilder(String.valueOf(field
							.getLabel()))).append("/").append(fieldName)
							.toString());
				}
			}
			else if ("B".equals(field.getType())) {
				cellEditor = new CheckboxCellEditor(tableViewer.getTable(),
						SWT.CHECK);
			} else if ("L".equals(field.getType())) {
				// Lists allowing custom values get an editable combo, others a read-only combo;
				// both use the display values in DDL order.
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				if (sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(tableViewer
							.getTable(), sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				} else {
					cellEditor = new ComboBoxCellEditor(tableViewer.getTable(),
							sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			} else if ("N".equals(field.getType())) {
			}
			return cellEditor;
		}

		/**
		 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
		 */

		protected Object getValue(Object element) {
			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			if ("B".equals(field.getType())) {

				// Checkbox editors expect a Boolean; any stored text other than "true", ignoring
				// case, opens unticked.
				return Boolean.parseBoolean(field.getValue());

			} else {
				if (editorModel != null) {
					// Combo editors work with indexes into ddlCodes. A stored value not in the
					// list opens on no entry, index -1, which setValue keeps when nothing is
					// chosen.
					if (ddlCodes.contains(field.getValue())) {
						return ddlCodes.indexOf(field.getValue());
					} else {
						return -1;
					}
				} else {
					// Password fields open showing eight asterisks, and the real value is kept for
					// setValue.
					if (field.isPassword()) {
						this.passwordValue = field.getValue();
						return "********";
					} else {
						return field.getValue();
					}
				}

			}
		}

		/**
		 * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
		 *      java.lang.Object)
		 */

		protected void setValue(Object element, Object value) {
			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			MdLog.logInfo("fieldName: " + headerFieldName);
			if ("B".equals(field.getType())) {
				// The checkbox Boolean is stored as the text "true" or "false".
				field.setValue(String.valueOf(value));
			} else {
				if (editorModel != null) {
					String ddlCode;
					try {
						// An index that is not valid keeps the code while the combo shows no text,
						// else stores the text typed into a combo that allows custom values, or an
						// empty code, instead of failing.
						ddlCode = ddlCodes.get((Integer) value);
					} catch (Exception e) {
						MdLog.logInfo(field.getId());
						String text = ((CCombo) cellEditor.getControl()).getText();
						ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
					}
					field.setValue(ddlCode);
				} else {
					// An unchanged mask restores the saved password; any other text replaces it.
					if (!"********".equals(value.toString())) {
						field.setValue(value.toString());
					} else {
						field.setValue(passwordValue);
					}
				}

			}
			// Each edit re-checks the selection, since ticking a row can enable or disable the OK
			// and 15 buttons.
			checkSelection();
			tableViewer.refresh(true);
		}
	}

	/**
	 * Enables OK and button 15 when at least one child of the tree object has its Selection field
	 * set, and disables them otherwise.
	 */
	private void checkSelection() {
		// Scans all children of the tree object, not only the rows of the main table.
		IModel[] mos = g_treeObject.getChildren();
		boolean hasSelection = false;
		for (IModel mo : mos) {
			if (mo.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		}
		if (hasSelection) {
			// enable OK button
			try {
				// getButton returns null for a button that was not created, for example when
				// REQUEST is hidden, and the catch absorbs the resulting exception.
				getButton(IDialogConstants.OK_ID)
						.setEnabled(true);
			} catch (Exception ex) {
			}
			try {
				getButton(15).setEnabled(true);
			} catch (Exception ex) {
			}
		} else {
			// disable OK button
			try {
				getButton(IDialogConstants.OK_ID)
						.setEnabled(false);
			} catch (Exception ex) {
			}
			try {
				getButton(15).setEnabled(false);
			} catch (Exception ex) {
			}
			
		}
	}
	
}
