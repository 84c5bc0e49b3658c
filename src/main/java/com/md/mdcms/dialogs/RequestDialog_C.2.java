/*
 * Shows a request dialog for a tree object, with its child files split into up to three tables:
 * normal, ignored, and paths or names that are too long. The constructor reads REASON and the
 * git-tag flag fields to choose SVN, Git and git-tag modes. createDialogArea builds the input
 * fields or error text, then the tables; all tables share one label provider and the column order
 * in FIELDS_TO_USE_FOR_LABEL_SRC. Cell edits write into the row model's fields and call
 * checkSelection, which enables the OK and NEXT buttons only while some child has Selection set. A
 * button press stores the shell location and the pressed id before the dialog closes.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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

/**
 * UI for request dialog
 */
public class RequestDialog_C extends RequestDialog {

	public RequestDialog_C(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell, selectedObject);
		// The cast assumes g_viewObject already holds an ITreeObject at this point; every later
		// field lookup goes through g_treeObject.
		g_treeObject = (ITreeObject) g_viewObject;

		g_reason = g_treeObject.getFieldValue("REASON");

		// A null or unknown REASON leaves both the SVN and the Git flag at their defaults.
		if (g_reason != null) {
			if (g_reason.equals("SVN"))
				g_isSVNDialog = true;
			else if (g_reason.equals("GIT"))
				g_isGit = true;
		}

		// extend dialog with select tag support
		if (g_treeObject.isFieldValue("GITTAGDIFFDIA")) {
			// Either flag field turns on git-tag mode, which later hides the REQUEST button.
			g_isGitTag = true;
		}

		if (g_treeObject.isFieldValue("GITTAGREQDIA")) {
			g_isGitTag = true;
		}

		// putAll overwrites any existing fields that use the same keys as the generated date
		// min/max fields.
		if (MIN_MAX_DATE_TYPES.contains(g_reason)) {
			g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
		}

		// A non-Point object store would throw ClassCastException; null keeps the default position
		// in initializeBounds.
		g_dialogPoint = (Point) selectedObject.getObjectStore();

	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// createDialogArea has already run layout once, so this second call has a counter above
		// zero and nudges the shell size; container and group are null here, so only the shell
		// limits are applied.
		layout(null, null);

		if (g_dialogPoint != null) {
			Shell shell = this.getShell();
			shell.setLocation(g_dialogPoint);
		}
	}

	/**
	 * provides value and style for table fields
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {

		/**
		 * Each descriptor's image is created once and reused across rows and across all tables
		 * that share this provider.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);

		ImageDescriptor descriptor = null;
		Image image = null;
		String fieldName = null;

		/**
		 * Holds the column last passed to getColumnText; the color methods read it, so row colors
		 * depend on which cell was rendered last. Its value is -1 until the first text request.
		 */
		private int currColIndex = -1;

		/**
		 * gets the field name belonging to the column
		 * 
		 * @param columnIndex
		 */
		private void getFieldName(int columnIndex) {
			// Column index maps directly to field id, e.g. 0 to "Selection" and 2 to "OBJPTH"; an
			// index past the list throws IndexOutOfBoundsException.
			fieldName = FIELDS_TO_USE_FOR_LABEL_SRC.get(columnIndex);
		}

		public String getColumnText(Object obj, int columnIndex) {
			try {
				this.currColIndex = columnIndex;
				this.getFieldName(columnIndex);
				IModel model = (Model) obj;

				// A missing field makes the value read below throw, and the outer catch then
				// returns an empty string.
				Field field = model.getFieldsField(fieldName);

				String fieldValue = field.getValue();

				if (field == null) {
					return "";
				} else if ("L".equals(field.getType())) {
					// For list fields with custom values, a value that has no DDL entry is shown
					// as typed, e.g. "X" shows "X". Without custom values, a failed lookup shows
					// an empty string for an empty value and a diagnostic text otherwise.
					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					String ddlValue = null;
					if (sid.isWithCustomValue()) {
						if (sid.getDdlValue(fieldValue) == null) {
							ddlValue = fieldValue;
						} else {
							ddlValue = sid.getDdlValue(fieldValue);
						}
					} else {
						try {
							ddlValue = sid.getDdlValue(fieldValue);
						} catch (Exception e) {
							if ("".equals(fieldValue)) {
								return fieldValue;
							} else
								return "no DDL value id:" + fieldName
										+ " / value: " + fieldValue;
						}
					}
					if (ddlValue != null)
						return ddlValue;
					else
						return "";
				} else if ("B".equals(field.getType())) {
					// return the text of the checkbox only if a tool tip is set
					if (( field.getTooltip() == null) || (field.getTooltip().equals("")) ) {
						// Checkbox cells show no text, so only the image from getColumnImage
						// appears, unless a tooltip is set.
						return "";
					} else {
						return field.getLabel();
					}
				} else {
					// in case of commit Dialog add path
					if (g_isCommitDialog && fieldName.equals("OBJPTH"))
						return FilenameUtils.concat(model
								.getFieldValue("OBJPTH"), model
								.getFieldValue("MDOBJN"));
					else
						return field.getValue();
				}
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * get image for table row, shows the checkbox in the first column and a folder icon
		 */
		public Image getColumnImage(Object obj, int columnIndex) {

			// descriptor and image are shared fields, so they are reset here to keep a value from
			// the previous cell out of this one.
			descriptor = null;
			image = null;

			this.getFieldName(columnIndex);

			IModel model = (IModel) obj;

			if (columnIndex == 0) {
				Field field = model.getFieldsField(fieldName);
				if ((field != null) && ("B".equals(field.getType())))
					if (field.canVisible()) {
						descriptor = MdPlugin.getImageDescriptor(field
								.getCheckboxImagePath());
					}
			} else if (columnIndex == 1) {
				// In non-SVN dialogs the folder icon goes in column 1; in SVN dialogs it moves to
				// column 2.
				if (!g_isSVNDialog) {
					descriptor = model.getFolderDescriptor();
				}
			} else if (columnIndex == 2) {
				if (g_isSVNDialog) {
					descriptor = model.getFolderDescriptor();
				}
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
		 * Defines the background of the row
		 */
		public Color getBackground(Object obj) {
			try {
				// Column 0, or no text request yet, gives null so the default colors apply.
				// Otherwise flags are checked in priority order: ERRROW red, then IGNROW gray,
				// then IGNORE yellow, else white.
				if (this.currColIndex <= 0)
					return null;

				IModel model = (Model) obj;

				if (model.isFieldValue("ERRROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				}

				if (model.isFieldValue("IGNROW")) {
					return SWTResourceManager
							.getColor(SWT.COLOR_GRAY);
				}

				if (model.isFieldValue("IGNORE")) {
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				}

				return SWTResourceManager.getColor(SWT.COLOR_WHITE);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Defines the foreground of the row
		 */
		public Color getForeground(Object obj) {
			try {
				// Uses the same column guard as getBackground; for other columns every branch
				// returns black, so text stays readable on each background.
				if (this.currColIndex <= 0)
					return null;

				IModel model = (Model) obj;

				if (model.isFieldValue("ERRROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}

				if (model.isFieldValue("IGNROW")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}

				if (model.isFieldValue("IGNORE")) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}

				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Defines the font of the row
		 */
		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			// Returning null keeps the table's default font.
			return null;
		}
	}

	/**
	 * Generate dialog area
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = null;
		this.g_parent = parent;

		String dialogResourceTitleString = null;

		dialogResourceTitleString = "REQUEST_SOURCE_DIALOG";

		parent.getShell().setText(
				Resource.getDialogResourceString(dialogResourceTitleString));
		// The caption is filled after the shell title is set, and the toolbar below reads that
		// title for both of its text arguments.
		fillCaption();

		g_uiObjects = new HashMap<>();

		container = (Composite) super.createDialogArea(parent);

		createMenuToolbar(this.g_parent.getShell().getText(), this.g_parent
				.getShell().getText(), false, FIELDS_TO_USE_FOR_LABEL_SRC);

		Group group = null;

		// Non-commit dialogs get four-column input fields and the selection group; commit dialogs
		// get only an error text spanning four columns.
		if (!g_isCommitDialog) {
			createDialogFieldsBrandNew_10(container, 4);

			group = new Group(container, SWT.V_SCROLL | SWT.H_SCROLL);
			GridData gd_group = new GridData(SWT.LEFT, SWT.BEGINNING, true, true, 4,
					1);
			gd_group.minimumHeight = 60;
			group.setLayoutData(gd_group);
			group.setLayout(new GridLayout(2, false));
			group.setText("Click for selection");
			group.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			initCheckFields(group);
		}

		else {
			this.g_errorText = TextFactory.createErrorText(container, 4);
		}

		// init list
		List<List<IModel>> filesToShowInTables = MdUtil
				.createFileListsToShowInTables(g_treeObject, g_isCommitDialog);

		// The utility returns three lists in a fixed order: index 0 normal files, 1 ignored files,
		// 2 files that are too long.
		List<IModel> normalFiles = filesToShowInTables.get(0);
		List<IModel> ignoredFiles = filesToShowInTables.get(1);
		List<IModel> tooLongFiles = filesToShowInTables.get(2);

		g_tableViewer = new TableViewer(container, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.FULL_SELECTION);

		g_tableViewer.setContentProvider(new MdViewContentProvider());
		// This provider instance is reused by the other two tables, so they share its image cache
		// and its current-column state.
		g_tableLabelProvider = this.new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);

		createTableColumns(g_tableViewer);

		g_tableViewer.setUseHashlookup(true);
		GridData layoutData = new GridData();
		layoutData.minimumHeight = 100;
		layoutData.heightHint = 200;
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_tableViewer.getTable().setLayoutData(layoutData);
		// The normal-files table is always created, even for an empty list; the other two tables
		// and their labels appear only when their lists have entries.
		g_tableViewer.setInput(normalFiles);
		g_tableViewer.refresh();
		
		Label label = null;
		
		if (ignoredFiles.size() > 0) {
			// label
			label = new Label(container, SWT.NONE);
			label.setText("Ignored files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			// table
			g_tableViewerIgnored = new TableViewer(container, SWT.V_SCROLL
					| SWT.H_SCROLL | SWT.FULL_SELECTION);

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
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			g_tableViewerIgnored.getTable().setLayoutData(layoutData);
			g_tableViewerIgnored.getControl().setLayoutData(layoutData);
			g_tableViewerIgnored.setInput(ignoredFiles);
			g_tableViewerIgnored.refresh();
		}
		
		if (tooLongFiles.size() > 0) {
			// label
			label = new Label(container, SWT.NONE);
			label.setText("Files with path or names too long");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			// table
			g_tableViewerTooLong = new TableViewer(container, SWT.V_SCROLL
					| SWT.H_SCROLL | SWT.FULL_SELECTION);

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
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			g_tableViewerTooLong.getControl().setLayoutData(layoutData);
			g_tableViewerTooLong.getTable().setLayoutData(layoutData);
			g_tableViewerTooLong.setInput(tooLongFiles);
			g_tableViewerTooLong.refresh();
		}

		// Error text is filled after all tables exist, just before the columns are sized and the
		// layout is fixed.
		fillErrorField();

		MdUtil.resizeTableColumns(g_tableViewer);
		MdUtil.resizeTableColumns(g_tableViewerIgnored);
		MdUtil.resizeTableColumns(g_tableViewerTooLong);

		// set layout and fix size of the dialog
		this.layout(container, group);

		return container;
	}

	/**
	 * sets the layout of the window to avoid it to get too big
	 * 
	 * @param container
	 * @param group
	 */
	protected void layout(Composite container, Group group) {
		this.g_parent.layout(true, true);

		// Minimum width is 1200 pixels; -1 is passed for height.
		int minimumSize = 1200;

		this.g_tableViewer.getTable().getShell().setMinimumSize(minimumSize, -1);

		// The extra tables sit in the same shell, so this reset is overridden by the container and
		// parent calls below, which set the 1200 width again.
		if (this.g_tableViewerIgnored != null)
			this.g_tableViewerIgnored.getTable().getShell().setMinimumSize(-1,
					-1);
		if (this.g_tableViewerTooLong != null)
			this.g_tableViewerTooLong.getTable().getShell().setMinimumSize(-1,
					-1);

		if (container != null)
			container.getShell().setMinimumSize(minimumSize, -1);

		this.g_parent.getShell().setMinimumSize(minimumSize, -1);

		Point point = this.g_parent.getShell().getSize();

		// resize the window to avoid that the window grows with each opening
		int x = point.x;

		// From the second call on, the width is raised by two pixels and set back, e.g. 1200x600
		// to 1202x600 to 1200x600, which makes the shell process a resize at its current size.
		if (this.g_layoutCounter > 0) {
			this.g_parent.getShell().setSize(x + 2, point.y);
			this.g_parent.getShell().setSize(x, point.y);
		}
		this.g_layoutCounter++;
	}

	/**
	 * Initializes the "All" / "None" selection labels
	 */
	private void initCheckFields(Composite container) {

		// A single listener instance serves both the "All" label and the "None" label.
		MouseListener labelMouseListener = new LabelMouseListener();

		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		comp.setLayoutData(gd_comp);
		// Six columns hold the caption, "All", "None" and three spacer labels in a single row.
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

	/**
	 * Creates buttons for the button bar
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// A button is created only for request codes the view object allows; BACK is later handled
		// like cancel.
		if (g_viewObject.isAllowedTo("BACK")) {
			createButton(parent, IDialogConstants.BACK_ID, g_viewObject
					.getRequestCodeLabel("BACK"), false);
		}

		if (g_viewObject.isAllowedTo("CPYWRKSPC")) {
			// CPYWRKSPC and REQUEST both use OK_ID, so both go through the OK branch of
			// buttonPressed.
			createButton(parent, IDialogConstants.OK_ID, g_viewObject
					.getRequestCodeLabel("CPYWRKSPC"), false);
		}

		// not offered for git tag dialogs
		if (g_viewObject.isAllowedTo("REQUEST") && !this.g_isGitTag) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject
					.getRequestCodeLabel("REQUEST"), false);
		}

		if (g_viewObject.isAllowedTo("REQCOM")) {
			createButton(parent, IDialogConstants.NEXT_ID, g_viewObject
					.getRequestCodeLabel("REQCOM"), false);
		}
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CLOSE_LABEL, false);

		// Runs after the buttons exist so that the OK and NEXT buttons start in the right enabled
		// state.
		checkSelection();
	}

	/**
	 * Defines the action of the pressed button
	 */
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// The location is saved before the dialog closes so that a dialog reopened with it can
		// start at the same place.
		this.g_dialogPoint = this.getShell().getLocation();
		this.g_dialogReturnCode = buttonId;

		if ((buttonId == IDialogConstants.CANCEL_ID)
				|| (buttonId == IDialogConstants.BACK_ID)) {
			// Cancel and back close without copying UI values into the model; g_dialogReturnCode
			// still keeps which one was pressed.
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		}
		else {
			// Every other id, such as NEXT for REQCOM, copies UI values into the model and closes
			// with OK; the real id stays in g_dialogReturnCode.
			fillModelFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		}
	}

	/**
	 * create columns of table
	 * 
	 * @param tableViewer
	 */
	protected void createTableColumns(final TableViewer tableViewer) {

		String label = null;
		int columnCount = 0;
		int length = 0;

		List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SRC;

		// The column array is captured before any column is added, so on a new table its length is
		// 0 and headers with empty labels are always skipped without taking a column slot.
		TableColumn[] columns = tableViewer.getTable().getColumns();

		final Map<String, Item> headerItems = g_viewObject.getHeaders();

		TableViewerColumn tc = null;

		// Headers are taken in the map's iteration order, and the n-th header kept becomes column
		// n, bound to the n-th entry of the field list.
		for (Item item : headerItems.values()) {

			label = item.getValue();

			if ((label == null || label.equals(""))
					&& columns.length <= columnCount) {
				continue;
			}

			item.getType();

			try {
				tc = new TableViewerColumn(tableViewer, SWT.BORDER, columnCount);

				tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());

				tc.getColumn().setMoveable(true);

				// Each column records its index and field id as keyed data.
				tc.getColumn().setData("ci", columnCount);
				tc.getColumn().setData("fieldName",
						fieldsToUseForColumnIds.get(columnCount));
				tc.getColumn().addListener(SWT.Selection,
						new MdGridDialog.TableSortListener(tableViewer));

				tc.getColumn().setText(label);

				if (columnCount == 0) {
					tc.setEditingSupport(new TableEditingSupport(tableViewer,
							columnCount, this));
				} else {
					tc.setEditingSupport(new TableEditingSupport(tableViewer,
							columnCount, this));
				}

				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception e) {
			}

			// The count advances even when column setup throws, so later columns keep their index
			// aligned with the field list.
			columnCount++;
		}

		// Every column gets editing support; whether a cell can actually be edited is decided per
		// row by canEdit.
		tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * Edit support for table
	 */
	class TableEditingSupport extends EditingSupport {

		private TableViewer tableViewer;
		private int columnIndex;
		private IDialog mdDialog;
		/**
		 * Non-null only when the last call to getCellEditor built a list editor; getValue and
		 * setValue then convert between combo indexes and codes.
		 */
		private Map<String, SelectItem> editorModel;
		/**
		 * Codes in the same order as the combo entries, so a combo index selects the code at that
		 * position.
		 */
		private List<String> ddlCodes;
		/**
		 * Holds the real value while the cell editor shows the mask, so an unchanged mask can be
		 * written back as the original value.
		 */
		private String passwordValue;

		/**
		 * The editor built by the last call to getCellEditor; setValue reads its combo text when
		 * the index conversion fails.
		 */
		private CellEditor cellEditor;

		public TableEditingSupport(ColumnViewer viewer, int column,
				IDialog mdDialog) {
			super(viewer);
			this.tableViewer = (TableViewer) viewer;
			this.columnIndex = column;
			this.mdDialog = mdDialog;

			switch (column) {
			case 0:
				break;
			default:
				break;
			}
		}

		@Override
		protected boolean canEdit(Object element) {

			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			// Editability follows the row's own field, so the same column can be editable in one
			// row and read-only in another.
			return field.canEdit();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new editor is built on each call, chosen by field type: text for A, checkbox for
			// B, combo for L, and plain text for any other type.
			Integer sessionId = mdDialog.getModel().getSessionId();

			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			String fieldType = field.getType();
			String fieldName = field.getId();
			int fieldLength = field.getLength();

			// default
			cellEditor = new TextCellEditor((Composite) this.tableViewer
					.getTable());
			// Cleared on every call so that a text or checkbox column does not reuse list state
			// from an earlier cell.
			editorModel = null;

			if ("A".equals(fieldType)) {
				Text text = ((Text) cellEditor.getControl());
				// The length limit and tooltip apply only to A fields; the tooltip mentions CTRL +
				// SPACE only when a content assist adapter was attached.
				text.setTextLimit(fieldLength);
				text.setData("fieldType", fieldType);
				text.setData("fieldName", fieldName);

				if (ContentAssistController.attachContentAssistAdapter(text,
						fieldName, g_viewObject, model, this.tableViewer, true)) {
					text.setToolTipText(field.getLabel() + "/" + fieldName
							+ "/" + "press CTRL + SPACE for content assist");
				} else {
					text.setToolTipText(field.getLabel() + "/" + fieldName);
				}
			}

			else if ("B".equals(field.getType()))
				cellEditor = new CheckboxCellEditor((Composite) this.tableViewer
						.getTable(), SWT.CHECK);

			else if ("L".equals(field.getType())) {

				SelectItemData sid = MdStore.getDdl(sessionId, field);

				// Custom-value lists get a combo that also accepts typed text; other lists get a
				// combo that only allows choosing an entry.
				if (sid.isWithCustomValue()) {
					// set combo box and input field
					cellEditor = new ComboBoxTextCellEditor((Composite) this.tableViewer
							.getTable(), sid.getDdlValues());

					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				} else {
					// set only combo box
					cellEditor = new ComboBoxCellEditor((Composite) this.tableViewer
							.getTable(), sid.getDdlValues());

					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();					
				}
			} else if (("N".equals(field.getType()))) {
			}

			return cellEditor;
		}

		@Override
		protected Object getValue(Object element) {

			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			if ("B".equals(field.getType())) {
				// Checkbox editors expect a Boolean, so "true" gives true and any other string
				// gives false.
				return Boolean.parseBoolean(field.getValue());
			} else if (this.editorModel != null) {
				// List editors work with indexes into ddlCodes; a value not in the list selects
				// no entry, index -1, which setValue keeps when nothing is chosen.
				if (this.ddlCodes.contains(field.getValue())) {
					return this.ddlCodes.indexOf((String) field.getValue());
				} else
					return -1;
			} else if (field.isPassword()) {
				this.passwordValue = (field.getValue());
				// The editor shows only the mask; the real value is kept in passwordValue.
				return "********";
			} else {
				return field.getValue();
			}
		}

		@Override
		protected void setValue(Object element, Object value) {

			String headerFieldName = FIELDS_TO_USE_FOR_LABEL_SRC
					.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			MdLog.logInfo("fieldName: " + headerFieldName);

			if ("B".equals(field.getType())) {
				// Checkbox results are stored as "true" or "false".
				field.setValue(String.valueOf(value));
			} else if (editorModel != null) {

				String ddlCode;

				try {
					// Converts the combo index back to a code; a non-Integer or out-of-range value
					// keeps the code while the combo shows no text, else stores the text typed
					// into a combo that allows custom values, or an empty code.
					ddlCode = this.ddlCodes.get(((Integer) value).intValue());
				} catch (Exception e) {

					MdLog.logInfo(field.getId());
					String text = ((CCombo) this.cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : this.cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}

				// For example, with codes ["A","B"] an index of 1 stores "B".
				field.setValue(ddlCode);
			} else {
				// If the mask is left unchanged, the kept value is restored, so an untouched
				// password is not overwritten by the mask.
				if (!"********".equals(value.toString()))
					field.setValue(value.toString());
				else
					field.setValue(this.passwordValue);
			}

			// Rechecks the buttons after each edit, since a Selection checkbox may have changed,
			// then refreshes the table so labels and colors update.
			checkSelection();
			tableViewer.refresh(true);
		}
	}

	/**
	 * enables the request buttons only if at least one row is selected
	 */
	private void checkSelection() {
		boolean hasSelection = false;
		IModel mo = null;
		// Only the tree object's children are scanned, and the loop stops at the first child with
		// Selection set.
		IModel[] mos = g_treeObject.getChildren();

		for (IModel iMo : mos) {
			mo = iMo;
			if (mo.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		}

		if (hasSelection) {
			try {
				// If no button with this id was created, the exception from getButton is ignored,
				// so dialogs without that button still work.
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} catch (Exception e) {
			}
			try {
				getButton(IDialogConstants.NEXT_ID).setEnabled(true);
			} catch (Exception e) {
			}
		} else {
			try {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} catch (Exception e) {
			}
			try {
				getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Eleven field ids in column order; the label provider, editing support and column setup all
	 * index into this list by column number.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_SRC = Arrays.asList("Selection",
			"MDOBJN", "OBJPTH", "RMTACT", "MDOBJA", "MDSYSO", "MDMBR",
			"TIMSTP", "FILSIZEKB", "EXTENS", "ERRMSG");
}
