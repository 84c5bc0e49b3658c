/*
 * Shows a file-request dialog: a table of file rows, taken from the selected tree object's
 * children, where the user ticks rows and edits cells before confirming. The constructor reads
 * marker fields on the selected object to set mode flags (commit, SVN, Git request, Git tag,
 * remote or IFS-folder import). Those flags pick the dialog title, the field id list that maps
 * column indexes to fields, and the buttons. ViewLabelProvider renders cells, TableEditingSupport
 * edits them, and LabelMouseListener bulk-ticks rows. After every change, checkSelection enables
 * or disables the OK and NEXT buttons based on whether any row is ticked.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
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

import java.util.ArrayList;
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

public class RequestDialog_B extends RequestDialog {

	/**
	 * Mode flags are set independently and never cleared, so several can be true at once; later
	 * readers resolve this by a fixed precedence (see getFieldsToUseForColumnsIds and
	 * createDialogArea).
	 */
	public RequestDialog_B(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell, selectedObject);
		g_treeObject = (ITreeObject) g_viewObject;
		g_reason = g_treeObject.getFieldValue("REASON");

		if (g_reason != null) {
			if (g_reason.equals("REMOTECPY"))
				g_isImportFromRemoteServerDialog = true;
			else if (g_reason.equals("FOLDERCPY")) {
				// Folder copy both switches to the IFS-folder mode and adds the date min/max
				// fields to the view object, so its form can show a date range.
				g_isImportIFSFolderDialog = true;
				g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
			}

			if (MIN_MAX_DATE_TYPES.contains(g_reason))
				g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
		}
		// A COMMIT field alone means a commit dialog, unless PHASE is "REQUEST", in which case the
		// dialog is treated as a remote import instead.
		if (g_viewObject.getFieldsField("COMMIT") != null) {
			if (g_viewObject.getFieldValue("PHASE") != null && g_viewObject.getFieldValue("PHASE").equals("REQUEST"))
				g_isImportFromRemoteServerDialog = true;
			else
				g_isCommitDialog = true;
		}

		if (g_treeObject.isFieldValue("REQRMT"))
			g_isImportFromRemoteServerDialog = true;

		if (g_treeObject.isFieldValue("SVNDIA"))
			g_isSVNDialog = true;

		if (g_treeObject.isFieldValue("GITDIA"))
			g_isGit = true;

		// A tag request sets both Git flags, but since the Git request check comes first in the
		// column lookup, it uses the request column list rather than the Git tag list.
		if (g_treeObject.isFieldValue("GITTAGREQDIA")) {
			g_isGitRequest = true;
			g_isGitTag = true;
		}

		if (g_treeObject.isFieldValue("GITTAGDIFFDIA")) {
			g_isGitTag = true;
		}

		// The selected object's store is expected to hold a Point, the dialog position remembered
		// from an earlier press, or null for the default placement.
		g_dialogPoint = (Point) selectedObject.getObjectStore();
	}

	@Override
	protected void initializeBounds() {
		// Runs the size computation first, then lays out with no container or group, so only the
		// table-related minimum sizes apply here; the remembered position is restored last so it
		// is not overridden by the default placement.
		super.initializeBounds();
		layout(null, null);

		if (g_dialogPoint != null) {
			Shell shell = getShell();
			shell.setLocation(g_dialogPoint);
		}
	}

	/**
	 * Fallback from a column name to a field id, used when a row has no field under the name
	 * itself; for example, "Extension" resolves to the EXTENS field.
	 */
	private static final Map<String, String> COLUMN_LABEL_ID_MAP = new HashMap<String, String>();
	static {
		COLUMN_LABEL_ID_MAP.put("Extension", "EXTENS");
	}

	/**
	 * One instance is shared by the main, ignored and too-long tables, so its image cache and
	 * current column index are shared too.
	 */
	public class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider, IColorProvider {

		/**
		 * Header ids in column order as returned by createTableColumns; only the commit mode reads
		 * them.
		 */
		private List<String> columnFieldNames;

		public void setColumnFieldNames(List<String> columnFieldNames) {
			this.columnFieldNames = columnFieldNames;
		}

		/**
		 * Keeps one Image per descriptor so repeated folder or checkbox icons are created once and
		 * reused across rows and tables.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(
				11);
		private ImageDescriptor descriptor = null;
		private Image image = null;
		private String fieldName = null;

		/**
		 * The column of the most recent getColumnText call; the color methods only get the row, so
		 * they read this to leave column 0 (and the state before any text is drawn, -1) with
		 * default colors.
		 */
		private int currColIndex = -1;

		/**
		 * Stores its result in the fieldName field, which the calling method then reads; the mode
		 * precedence here matches getFieldsToUseForColumnsIds except in commit mode.
		 */
		private void getFieldName(int columnIndex) {
			if (g_isCommitDialog) {
				fieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT
						.get(columnIndex);
				fieldName = columnFieldNames.get(columnIndex);
			} else if (g_isSVNDialog)
				fieldName = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST
						.get(columnIndex);
			else if (g_isGitRequest)
				fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST
						.get(columnIndex);
			else if (g_isGitTag)
				fieldName = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST
						.get(columnIndex);
			else
				fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST
						.get(columnIndex);
		}

		/**
		 * Finds the cell's field by the column's field id, falling back through
		 * COLUMN_LABEL_ID_MAP, and returns "" when no field is found or any exception occurs.
		 */
		public String getColumnText(Object obj, int columnIndex) {
			try {
				currColIndex = columnIndex;
				getFieldName(columnIndex);
				IModel model = (Model) obj;
				Field field = model.getFieldsField(fieldName);
				if (field == null)
					field = model.getFieldsField(COLUMN_LABEL_ID_MAP
							.get(fieldName));

				if (field == null)
					return "";

				String fieldValue = field.getValue();

				// List fields show the display text for the stored code. If custom values are
				// allowed, an unknown code is shown as typed. Otherwise a failed lookup shows ""
				// for an empty value, or a diagnostic naming the field and value.
				if ("L".equals(field.getType())) {
					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					String ddlValue = null;
					if (sid.isWithCustomValue()) {
						if (sid.getDdlValue(fieldValue) == null)
							ddlValue = fieldValue;
						else
							ddlValue = sid.getDdlValue(fieldValue);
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
					// Checkbox cells show the field label as text only when the field has a
					// non-empty tooltip; the tick itself comes from getColumnImage.
					if(field.getTooltip() == null || field.getTooltip().equals("")) 
						return "";
						else 
						return field.getLabel();
				}

				else {
					// In commit mode the path column shows the path and object name joined, for
					// example OBJPTH "src/a" and MDOBJN "b.txt" give "src/a/b.txt" with a slash
					// separator.
					if (g_isCommitDialog && fieldName.equals("OBJPTH"))
						return FilenameUtils.concat(
								model.getFieldValue("OBJPTH"),
								model.getFieldValue("MDOBJN"));
					else
						return fieldValue;
				}

			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * Clears the per-call descriptor and image fields first so a column without an icon never
		 * returns the previous cell's image.
		 */
		public Image getColumnImage(Object obj, int columnIndex) {
			descriptor = null;
			image = null;
			getFieldName(columnIndex);
			IModel model = (IModel) obj;
			// Column 0 carries the checkbox image for a visible checkbox field; the folder icon
			// sits in column 1, or in column 2 for SVN, whose lists put MDOBJN at index 1 and
			// OBJPTH at index 2.
			if (columnIndex == 0) {
				Field field = model.getFieldsField(fieldName);
				if (field != null && "B".equals(field.getType()))
					if (field.canVisible())
						descriptor = MdPlugin.getImageDescriptor(field
								.getCheckboxImagePath());
			} else if (columnIndex == 1 && !g_isSVNDialog)

				descriptor = model.getFolderDescriptor();
			else if (columnIndex == 2 && g_isSVNDialog)
				descriptor = model.getFolderDescriptor();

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
		 * Row flags are checked in order, so a row marked both ERRROW and IGNORE is red, not
		 * yellow.
		 */
		public Color getBackground(Object obj) {
			try {
				if (currColIndex <= 0)
					return null;
				IModel model = (Model) obj;
				if (model.isFieldValue("ERRROW"))
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				else if (model.isFieldValue("IGNROW"))
					return SWTResourceManager
							.getColor(SWT.COLOR_GRAY);
				else if (model.isFieldValue("IGNORE"))
					return SWTResourceManager
							.getColor(SWT.COLOR_YELLOW);
				else
					return SWTResourceManager.getColor(SWT.COLOR_WHITE);

			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Every flagged or plain row gets black text; only column 0 and the state before any text
		 * keep the default.
		 */
		public Color getForeground(Object obj) {
			try {
				if (currColIndex <= 0)
					return null;
				IModel model = (Model) obj;
				if (model.isFieldValue("ERRROW"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				else if (model.isFieldValue("IGNROW"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				else if (model.isFieldValue("IGNORE"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);

			} catch (Exception e) {
				return null;
			}
		}

		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			return null;
		}

	}

	/**
	 * Acts on the rows of the main table only; ignored and too-long rows are never touched. It
	 * assumes every row has a Selection field.
	 */
	class LabelMouseListener extends MouseAdapter {
		@SuppressWarnings("unchecked")
		@Override
		public void mouseDown(MouseEvent e) {
			Label label = (Label) e.getSource();
			String labelText = label.getText();
			List<IModel> fis = (List<IModel>) g_tableViewer.getInput();

			// "All", "Files" and "Directories" tick only editable rows not flagged IGNORE,
			// filtered by folder state for the last two, while "None" unticks every editable row
			// including ignored ones.
			if ("All".equals(labelText)) {
				for (IModel fi : fis)
					if (fi.getFieldsField("Selection").canEdit()) {
						if (!fi.isFieldValue("IGNORE"))
							fi.setFieldValue("Selection", "true");
					}
			} else if ("None".equals(labelText)) {
				for (IModel fi : fis)
					if (fi.getFieldsField("Selection").canEdit()) {
						fi.setFieldValue("Selection", "false");
					}
			} else if ("Files".equals(labelText)) {
				for (IModel fi : fis)
					if (fi.getFieldsField("Selection").canEdit())
						if (!fi.isFolder()) {
							if (!fi.isFieldValue("IGNORE"))
								fi.setFieldValue("Selection", "true");
						}
			} else if ("Directories".equals(labelText)) {
				for (IModel fi : fis)
					if (fi.getFieldsField("Selection").canEdit())
						if (fi.isFolder()) {
							if (!fi.isFieldValue("IGNORE"))
								fi.setFieldValue("Selection", "true");
						}
			}

			// The button state is recomputed before the redraw so the OK/NEXT enablement matches
			// the new ticks.
			checkSelection();
			g_tableViewer.refresh();
		}
	}

	/**
	 * Each list maps a column index to a field id by position; index 0 of the three request lists
	 * is the Selection checkbox, while the commit list has no checkbox column.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_REQUEST = Arrays
			.asList("Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB",
					"EXTENS", "ERRMSG");
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST = Arrays
			.asList("Selection", "MDOBJN", "OBJPTH", "EXTENS", "RMTACT",
					"ERRMSG");
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST = Arrays
			.asList("Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB",
					"EXTENS", "RMTACT", "MDREVN", "ERRMSG");
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_COMMIT = Arrays
			.asList("MDOBJN", "OBJPTH", "RMTACT", "ERRMSG");

	/**
	 * Builds a one-row strip of nine labels in a nine-column grid, alternating clickable words
	 * with spacer labels; the shared listener tells clicks apart by label text.
	 */
	private void initCheckFields(Composite container) {
		MouseListener labelMouseListener = new LabelMouseListener();

		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		comp.setLayoutData(gd_comp);
		comp.setLayout(new GridLayout(9, false));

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

		label = new Label(comp, SWT.NONE);
		// In commit mode the Files and Directories slots stay as empty, non-clickable labels so
		// the grid still has nine cells.
		if (!g_isCommitDialog) {
			label.setText("Files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		} else
			label.setText("");
		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		if (!g_isCommitDialog) {
			label.setText("Directories");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		} else
			label.setText("");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (g_viewObject.isAllowedTo("BACK")) {
			createButton(parent, IDialogConstants.BACK_ID,
					g_viewObject.getRequestCodeLabel("BACK"), false);
		}
		
		// CPYWRKSPC and REQUEST both create the OK button, so the press handling is the same for
		// both and only the label differs.
		if (g_viewObject.isAllowedTo("CPYWRKSPC")) {
			createButton(parent, IDialogConstants.OK_ID,
					g_viewObject.getRequestCodeLabel("CPYWRKSPC"), false);
		}

		if (g_viewObject.isAllowedTo("REQUEST")) {
			if (!g_isGitTag)
				createButton(parent, IDialogConstants.OK_ID,
						g_viewObject.getRequestCodeLabel("REQUEST"), false);
		}

		if (g_viewObject.isAllowedTo("REQCOM")) {
			createButton(parent, IDialogConstants.NEXT_ID,
					g_viewObject.getRequestCodeLabel("REQCOM"), false);
		}

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CLOSE_LABEL, false);

		// Must run after the buttons exist: checkSelection looks them up by id, and a missing
		// button makes the lookup fail quietly.
		checkSelection();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The shell position is saved before closing so a follow-up dialog built from the same
		// object can reopen at the same spot.
		setDialogLocation();
		g_dialogPoint = getShell().getLocation();
		g_dialogReturnCode = buttonId;

		// Back and Cancel both close as Cancel without copying field values; g_dialogReturnCode
		// still records which button was pressed, and likewise tells NEXT from OK after the model
		// fields are filled.
		if (buttonId == IDialogConstants.CANCEL_ID
				|| buttonId == IDialogConstants.BACK_ID) {
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		} else {
			fillModelFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		}
	}

	/**
	 * Creates one column per header item and returns their ids. A header with an empty label is
	 * skipped, without advancing the column count, whenever the table does not already have a
	 * column at that position; for a new table this means every unlabeled header.
	 */
	protected List<String> createTableColumns(final TableViewer tableViewer) {
		int columnCount = 0;
		TableColumn[] columns = tableViewer.getTable().getColumns();
		List<String> columnFieldNames = new ArrayList<String>();

		Map<String, Item> headerItems = g_viewObject.getHeaders();
		for (Item item : headerItems.values()) {
			String label = item.getValue();
			if ((label == null || label.equals("")) && columns.length <= columnCount)
				continue;

			columnFieldNames.add(item.getId());
			item.getType();

			try {
				TableViewerColumn tc = new TableViewerColumn(tableViewer,
						SWT.BORDER, columnCount);
				// Each column copies the viewer's label provider, so the provider must be set on
				// the viewer before this method runs.
				tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
				tc.getColumn().setMoveable(true);
				// The column index and field id are stored on the column so the shared sort
				// listener can work out which field to sort by.
				tc.getColumn().setData("ci", columnCount);
				tc.getColumn().setData("fieldName", item.getFieldId());
				tc.getColumn().addListener(SWT.Selection,
						new MdGridDialog.TableSortListener(tableViewer));

				tc.getColumn().setText(label);

				if (columnCount == 0)
					tc.setEditingSupport(new TableEditingSupport(tableViewer,
							columnCount, this));
				else {
					tc.setEditingSupport(new TableEditingSupport(tableViewer,
							columnCount, this));
				}

				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception e) {
			}
			// Counts only headers that were not skipped, so column positions stay contiguous even
			// if creating one column failed.
			columnCount++;
		}

		tableViewer.getTable().setHeaderVisible(true);
		return columnFieldNames;
	}

	/**
	 * Edit steps for one column. getCellEditor records the list codes and the editor, and getValue
	 * records the real password; setValue then uses those records, following the editing order
	 * canEdit, getCellEditor, getValue, setValue.
	 */
	class TableEditingSupport extends EditingSupport {

		private TableViewer tableViewer = null;
		private int columnIndex = -1;
		private IDialog mdDialog;
		private Map<String, SelectItem> editorModel;
		private List<String> ddlCodes;
		private String passwordValue;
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

		protected boolean canEdit(Object element) {
			// Editing resolves the field from the column id list of the current dialog mode; an
			// index past the list end throws, and a missing field throws on canEdit.
			String headerFieldName = getFieldsToUseForColumnsIds()
						.get(columnIndex);
			if (g_isCommitDialog)
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT
						.get(columnIndex);

			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			return field.canEdit();
		}

		/**
		 * Picks the editor by field type: "A" is a text editor limited to the field length, "B" a
		 * checkbox, "L" a combo built from the field's list data, and any other type a plain text
		 * editor.
		 */
		protected CellEditor getCellEditor(Object element) {
			Integer sessionId = this.mdDialog.getModel().getSessionId();
			String headerFieldName = getFieldsToUseForColumnsIds()
					.get(columnIndex);
			if (g_isCommitDialog)
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT
						.get(columnIndex);

			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			cellEditor = new TextCellEditor(tableViewer.getTable());
			// Reset so a text or checkbox column is not treated as a list column because of an
			// earlier list edit in this column.
			editorModel = null;

			if ("A".equals(field.getType())) {
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());
			} else if ("B".equals(field.getType())) {
				cellEditor = new CheckboxCellEditor(tableViewer.getTable(),
						SWT.CHECK);
			} else if ("L".equals(field.getType())) {
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				// Both combo kinds take the same display values and codes; only the custom-value
				// kind also lets the user type text outside the list.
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
		 * Converts the stored value to what the editor expects: Boolean for checkboxes, a list
		 * index for combos (codes ["A","B","C"] with value "B" give 1), and a mask for passwords.
		 */
		protected Object getValue(Object element) {

			String headerFieldName = getFieldsToUseForColumnsIds()
					.get(columnIndex);
			if (g_isCommitDialog)
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT
						.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			if ("B".equals(field.getType()))
				return (Boolean.parseBoolean(field.getValue()));

			// A list editor works with indexes; an unknown code maps to no entry, index -1, which
			// setValue keeps when nothing is chosen.
			if (editorModel != null) {
				if (ddlCodes.contains(field.getValue()))
					return ddlCodes.indexOf(field.getValue());
				else
					return -1;
			}
			// The real password is kept aside and the mask is shown instead, so the secret never
			// appears in the cell editor.
			if (field.isPassword()) {
				passwordValue = field.getValue();
				return "********";
			}
			return field.getValue();
		}

		/**
		 * Writes the edited value back to the row's field, then recomputes the button state and
		 * refreshes labels, since ticking a checkbox changes whether anything is selected.
		 */
		protected void setValue(Object element, Object value) {
			String headerFieldName = getFieldsToUseForColumnsIds()
					.get(columnIndex);
			if (g_isCommitDialog)
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT
						.get(columnIndex);
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			MdLog.logInfo("fieldName: " + headerFieldName);

			// A checkbox gives a Boolean, stored as "true" or "false", which is the form
			// isFieldValue and the bulk tick links work with.
			if ("B".equals(field.getType()))
				field.setValue(String.valueOf(value));
			else if (editorModel != null) {
				// For a combo the index maps back to its code, for example index 2 of
				// ["A","B","C"] stores "C".
				String ddlCode = "";
				try {
					// A non-integer or out-of-range index logs the field id and keeps the code
					// while the combo shows no text, else stores the text typed into a combo that
					// allows custom values, or an empty code.
					ddlCode = ddlCodes.get((Integer) value);
				} catch (Exception e) {
					MdLog.logInfo(field.getId());
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			} else {
				// An unchanged mask means the password was not edited, so the saved real value is
				// written back rather than the asterisks.
				if (!"********".equals(value.toString()))
					field.setValue(value.toString());
				else
					field.setValue(passwordValue);
			}
			checkSelection();
			tableViewer.refresh(true);
		}
	}

	/**
	 * Mode precedence is commit, then SVN, then Git request, then Git tag, then plain request; Git
	 * request and plain request share the same list.
	 */
	private List<String> getFieldsToUseForColumnsIds() {
		List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		if (g_isCommitDialog)
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_COMMIT;
		else if (g_isSVNDialog)
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST;
		else if (g_isGitRequest)
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		else if (g_isGitTag)
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST;
		else
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		return fieldsToUseForColumnIds;
	}

	/**
	 * Scans all children of the tree object, not only the main table's rows, and enables OK and
	 * NEXT if any child has Selection true. A button missing in the current mode makes getButton
	 * return null, and the resulting exception is ignored.
	 */
	private void checkSelection() {
		IModel mos[] = g_treeObject.getChildren();
		boolean hasSelection = false;
		for (IModel mo : mos)
			if (mo.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		if (hasSelection) {
			try {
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

	@Override
	protected Control createDialogArea(Composite parent) {
		this.g_parent = parent;
		
		// Title precedence is commit, IFS folder import, remote import, SVN, then any Git flag;
		// with no flag set it stays the generic request title.
		String dialogResourceTitleString = "REQUEST_DIALOG";
		if (g_isCommitDialog)
			dialogResourceTitleString = "COMMIT_OBJECT_DIALOG";
		else if (g_isImportIFSFolderDialog)
			dialogResourceTitleString = "IMPORT_IFS_FOLDER";
		else if (g_isImportFromRemoteServerDialog)
			dialogResourceTitleString = "IMPORT_FROM_REMOTE_SERVER_DIALOG";
		else if (g_isSVNDialog)
			dialogResourceTitleString = "SVN_COMMIT_DIALOG";
		else if (g_isGit || g_isGitRequest || g_isGitTag)
			dialogResourceTitleString = "GIT_COMMIT_DIALOG";
		
		parent.getShell().setText(
				Resource.getDialogResourceString(dialogResourceTitleString));

		fillCaption();

		// Reset before the base dialog area is built, presumably so that base code can collect
		// this dialog's field controls into it.
		g_uiObjects = new HashMap<>();

		Composite container = (Composite) super.createDialogArea(parent);
		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell()
				.getText(), false, getFieldsToUseForColumnsIds());

		Group group = null;
		// Request modes get the form fields, a selection group showing the MDFPTH target path, and
		// the bulk tick links; commit mode gets only an error text area.
		if (!g_isCommitDialog) {
			createDialogFieldsBrandNew(container, 4);

			group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gd_group = new GridData(SWT.LEFT, SWT.BEGINNING, true, true, 4, 1);
			gd_group.minimumHeight = 90;
			group.setLayoutData(gd_group);
			group.setLayout(new GridLayout(2, false));
			group.setText("Click for selection");
			group.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			Label label = new Label(group, SWT.LEFT);
			label.setText("Request to: ");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label = new Label(group, SWT.LEFT);
			label.setText(g_viewObject.getFieldValue("MDFPTH"));

			initCheckFields(group);

		} else {
			g_errorText = TextFactory.createErrorText(container, 4);
		}

		// The helper returns three lists by position: 0 normal rows, 1 ignored rows, 2 rows whose
		// path or name is too long.
		List<List<IModel>> filesToShowInTables = MdUtil
				.createFileListsToShowInTables(g_treeObject, g_isCommitDialog);
		List<IModel> normalFiles = filesToShowInTables.get(0);
		List<IModel> ignoredFiles = filesToShowInTables.get(1);
		List<IModel> tooLongFiles = filesToShowInTables.get(2);

		g_tableViewer = new TableViewer(container, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		// The label provider is set before the columns are created because each new column copies
		// it; the returned id list is then handed back to the provider for commit-mode lookups.
		g_tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		((ViewLabelProvider) g_tableLabelProvider)
				.setColumnFieldNames(createTableColumns(g_tableViewer));

		g_tableViewer.setUseHashlookup(true);
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.minimumHeight = 100;
		layoutData.heightHint = 200;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_tableViewer.getTable().setLayoutData(layoutData);

		g_tableViewer.setInput(normalFiles);
		g_tableViewer.refresh();

		// The ignored and too-long tables are created only when they have rows; they reuse the
		// same label provider, and their column id lists are not kept.
		if (ignoredFiles.size() > 0) {
			Label label = new Label(container, SWT.NONE);
			label.setText("Ignored files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			g_tableViewerIgnored = new TableViewer(container, SWT.FULL_SELECTION
					| SWT.H_SCROLL | SWT.V_SCROLL);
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
			Label label = new Label(container, SWT.NONE);
			label.setText("Files with path or names too long");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			g_tableViewerTooLong = new TableViewer(container, SWT.FULL_SELECTION
					| SWT.H_SCROLL | SWT.V_SCROLL);
			g_tableViewerTooLong.setContentProvider(new MdViewContentProvider());
			g_tableViewerTooLong.setLabelProvider(g_tableLabelProvider);
			createTableColumns(g_tableViewerTooLong);

			g_tableViewerTooLong.setUseHashlookup(true);
			layoutData = new GridData();
			layoutData.horizontalSpan = 4;
			layoutData.minimumHeight = 100;
			layoutData.heightHint = 200;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			g_tableViewerTooLong.getControl().setLayoutData(layoutData);
			g_tableViewerTooLong.getTable().setLayoutData(layoutData);
			g_tableViewerTooLong.setInput(tooLongFiles);
			g_tableViewerTooLong.refresh();
		}

		// Runs after all tables exist and before resizing and layout, so the final size accounts
		// for any error text.
		fillErrorField();

		MdUtil.resizeTableColumns(g_tableViewer);
		MdUtil.resizeTableColumns(g_tableViewerIgnored);
		MdUtil.resizeTableColumns(g_tableViewerTooLong);

		layout(container, group);
		return container;
	}

	/**
	 * All controls here share the dialog shell, so the last setMinimumSize call decides the
	 * minimum: 800 wide when a group is given, 800 by 300 with only a container, and otherwise the
	 * table calls alone.
	 */
	protected void layout(Composite container, Group group) {

		g_parent.layout(true, true);

		int minimumWidth = 800;
		g_tableViewer.getTable().getShell().setMinimumSize(minimumWidth, -1);
		if (g_tableViewerIgnored != null)
			g_tableViewerIgnored.getTable().getShell().setMinimumSize(-1, -1);
		if (g_tableViewerTooLong != null)
			g_tableViewerTooLong.getTable().getShell().setMinimumSize(-1, -1);
		if (group != null) {
			group.getShell().setMinimumSize(-1, -1);
			container.getShell().setMinimumSize(-1, -1);
			g_parent.getShell().setMinimumSize(minimumWidth, -1);
		} else if (container != null)
			container.getShell().setMinimumSize(minimumWidth, 300);

		Point point = g_parent.getShell().getSize();
		int x = point.x;

		// resize back and forth so the shell re-lays out its contents
		if (g_layoutCounter > 0) {
			g_parent.getShell().setSize(x + 2, point.y);
			g_parent.getShell().setSize(x, point.y);
		}
		// The first call, from createDialogArea, comes before the shell is sized, so the size
		// nudge is skipped; the counter enables it for later calls such as the one from
		// initializeBounds.
		g_layoutCounter++;
	}

}
