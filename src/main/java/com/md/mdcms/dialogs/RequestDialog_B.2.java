/*
 * Builds a dialog that lists the selected tree object's files in up to three tables (normal,
 * ignored, paths or names too long), lets the user tick and edit rows, and writes the edits back
 * into each row's fields. The constructor turns fields of the tree object (REASON, COMMIT, PHASE,
 * REQRMT, SVNDIA, GITDIA, GITTAGREQDIA, GITTAGDIFFDIA) into flags. Those flags then choose the
 * title, the column field list, the buttons and which column shows folder images.
 * createTableColumns adds the columns, and ViewLabelProvider and TableEditingSupport map each
 * column index to a field name through the same flag-driven lists. Each edit ends in
 * checkSelection, which enables OK and NEXT only while some child row has Selection set;
 * buttonPressed records the location and return code before closing.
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
	 * Alternative field ids for getColumnText, tried when a row has no field under the name taken
	 * from the column lists; only "Extension" maps, to "EXTENS".
	 */
	private static final Map<String, String> COLUMN_LABEL_ID_MAP = new HashMap<String, String>();

	/**
	 * Ordered field ids per dialog kind, where the position is the column index: "Selection" is
	 * column 0 in each list except the commit list, whose column 0 is MDOBJN.
	 */
	private final static List<String> FIELDS_TO_USE_FOR_LABEL_REQUEST;
	private final static List<String> FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST;
	private final static List<String> FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST;
	private final static List<String> FIELDS_TO_USE_FOR_LABEL_COMMIT;

	static {
		COLUMN_LABEL_ID_MAP.put("Extension", "EXTENS");

		FIELDS_TO_USE_FOR_LABEL_REQUEST = Arrays.asList(
				"Selection",
				"MDOBJN",
				"OBJPTH",
				"TIMSTP",
				"FILSIZEKB",
				"EXTENS",
				"ERRMSG"
		);

		FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST = Arrays.asList(
				"Selection",
				"MDOBJN",
				"OBJPTH",
				"EXTENS",
				"RMTACT",
				"ERRMSG"
		);

		FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST = Arrays.asList(
				"Selection",
				"MDOBJN",
				"OBJPTH",
				"TIMSTP",
				"FILSIZEKB",
				"EXTENS",
				"RMTACT",
				"MDREVN",
				"ERRMSG"
		);

		FIELDS_TO_USE_FOR_LABEL_COMMIT = Arrays.asList(
				"MDOBJN",
				"OBJPTH",
				"RMTACT",
				"ERRMSG"
		);

	}


	/**
	 * Flags are only ever set here, never cleared, so several can be true together and later code
	 * resolves them by a fixed priority. Example: COMMIT present with PHASE "REQUEST" gives a
	 * remote import dialog, while COMMIT with any other or no PHASE gives a commit dialog.
	 */
	public RequestDialog_B(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell, selectedObject);
		g_treeObject = (ITreeObject) g_viewObject;

		// A null REASON skips the reason-based setup, including the min/max date fields.
		g_reason = g_treeObject.getFieldValue("REASON");

		if (g_reason != null){
			if (g_reason.equals("REMOTECPY")){
				g_isImportFromRemoteServerDialog = true;
			} else if (g_reason.equals("FOLDERCPY")){
				g_isImportIFSFolderDialog = true;
				g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
			}

			if (MIN_MAX_DATE_TYPES.contains(g_reason)){
				g_viewObject.getFields().putAll(MdUtil.createDateMinMaxFields());
			}
		}

		if (g_viewObject.getFieldsField("COMMIT") != null) {

			if (g_viewObject.getFieldValue("PHASE") != null && g_viewObject.getFieldValue("PHASE").equals("REQUEST")) {
				g_isImportFromRemoteServerDialog = true;
			} else {
				g_isCommitDialog = true;
			}
		}

		if (g_treeObject.isFieldValue("REQRMT")) {
			g_isImportFromRemoteServerDialog = true;
		}

		if (g_treeObject.isFieldValue("SVNDIA")) {
			g_isSVNDialog = true;
		}

		if (g_treeObject.isFieldValue("GITDIA")) {
			g_isGit = true;
		}

		// This sets both the Git request and the Git tag flags; getFieldsToUseForColumnsIds checks
		// request before tag, so the request column list is used, while createButtonsForButtonBar
		// still leaves out REQUEST because the tag flag is set.
		if (g_treeObject.isFieldValue("GITTAGREQDIA")) {
			g_isGitRequest = true;
			g_isGitTag = true;
		}

		if (g_treeObject.isFieldValue("GITTAGDIFFDIA")) {
			g_isGitTag = true;
		}

		// The selected object's store must hold a Point or null, since any other type makes this
		// cast throw ClassCastException.
		g_dialogPoint = (Point) selectedObject.getObjectStore();

	}



    /**
     * Runs after the superclass has sized the shell. layout with no container or group then only
     * applies the minimum sizes and the resize nudge, and a stored point moves the shell back to
     * where it last was.
     */
    @Override
	protected void initializeBounds() {

		super.initializeBounds();

		layout(null, null);

		if (g_dialogPoint != null){
			Shell shell = this.getShell();
			shell.setLocation(g_dialogPoint);
		}


	}

	/**
	 * One instance serves all three tables. getBackground and getForeground get no column index,
	 * so they read currColIndex, the index last passed to getColumnText; while it is 0 or still -1
	 * they return null and the default colours apply.
	 */
	public class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider{

		private List<String> columnFieldNames;

		public void setColumnFieldNames(List<String> columnFieldNames) {
			this.columnFieldNames = columnFieldNames;
		}

		/**
		 * Images are created once per distinct descriptor and reused from here for later cells.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		private ImageDescriptor descriptor = null;
		private Image image = null;

		private String fieldName = null;
		private int currColIndex = -1;

		/**
		 * Stores the result in the shared fieldName field rather than returning it, so callers
		 * read fieldName straight after. For commit dialogs the name used is the header id at that
		 * index from columnFieldNames; otherwise it comes from the static lists, in the same
		 * priority as getFieldsToUseForColumnsIds.
		 */
		private void getFieldName(int columnIndex){
			if (g_isCommitDialog){
				fieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
				fieldName = columnFieldNames.get(columnIndex);
			} else if (g_isSVNDialog){
				fieldName = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST.get(columnIndex);
			} else if (g_isGitRequest){
				fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST.get(columnIndex);
			} else if (g_isGitTag){
				fieldName = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST.get(columnIndex);
			} else {
				fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST.get(columnIndex);
			}

		}


		@Override
		public String getColumnText(Object obj, int columnIndex) {
			try {

				// Recorded for the colour callbacks, which can only tell column 0 from the others
				// through this field.
				currColIndex = columnIndex;

				getFieldName(columnIndex);

				IModel model = (Model) obj;
				// If the row has no field under the list name, a second lookup tries the mapped
				// id, for example Extension to EXTENS; with no match the cell stays empty.
				Field field = model.getFieldsField(fieldName);

				if (field == null){
					field = model.getFieldsField(COLUMN_LABEL_ID_MAP.get(fieldName));
				}
				if (field == null){
					return "";
				}
				String fieldValue = field.getValue();

				// Drop-down fields show the display text for the stored code. If custom values are
				// allowed, a code with no entry is shown as stored. Otherwise a failing lookup
				// shows an empty cell for an empty value, or a text naming the field and the
				// value.
				if ("L".equals(field.getType())) {

					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					String ddlValue = null;

					if (sid.isWithCustomValue() == true) {
						if (sid.getDdlValue(fieldValue) == null) {
							ddlValue = fieldValue;
						} else {
							ddlValue = sid.getDdlValue(fieldValue);
						}

					} else {
						try {
							ddlValue = sid.getDdlValue(fieldValue);
						} catch (Exception e) {
							if ("".equals(fieldValue)){
								return fieldValue;
							} else {
								return "no DDL value id:" + fieldName + " / value: " + fieldValue;
							}
						}

					}

					if (ddlValue != null) {
						return ddlValue;
					} else {
						return "";
					}

				} else if ("B".equals(field.getType())) {
					if (field.getTooltip() == null || field.getTooltip().equals("")) {
						return "";
					} else {
						return field.getLabel();
					}
				} else {
					// In commit dialogs the OBJPTH cell shows the directory joined with the file
					// name: OBJPTH "src/a" and MDOBJN "B.java" give "src/a/B.java" where "/" is
					// the system separator.
					if (g_isCommitDialog == true && fieldName.equals("OBJPTH") == true) {
						String fullPath = FilenameUtils.concat(model.getFieldValue("OBJPTH"), model.getFieldValue("MDOBJN"));
						return fullPath;
					}
					return fieldValue;
				}
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {

			// Reset first, because these fields are shared: otherwise a column with no image would
			// return the image from the previous cell.
			descriptor = null;
			image = null;

			getFieldName(columnIndex);

			IModel model = (IModel) obj;

			// Column 0 shows the checkbox image of a visible "B" field; the folder image goes in
			// column 1, or in column 2 for SVN dialogs.
			if (columnIndex == 0) {

				Field field = model.getFieldsField(fieldName);

				if (field != null) {
					if ("B".equals(field.getType())) {
						if (field.canVisible()) {
							descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
						}
					}
				}
			} else if (columnIndex == 1 && g_isSVNDialog == false) {
				descriptor = model.getFolderDescriptor();
			} else if (columnIndex == 2 && g_isSVNDialog == true) {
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

		@Override
		public Color getBackground(Object obj) {
			try {
				// Rows are coloured by the first matching flag: ERRROW red, then IGNROW gray, then
				// IGNORE yellow, else white.
				if (currColIndex <= 0){
					return null;
				}
				IModel model = (Model) obj;

				if (model.isFieldValue("ERRROW") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else if (model.isFieldValue("IGNROW") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_GRAY);
				} else if (model.isFieldValue("IGNORE") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_WHITE);
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Color getForeground(Object obj) {
			try {
				if (currColIndex <= 0){
					return null;
				}
				IModel model = (Model) obj;

				// Each branch returns black, so only the background tells the row states apart.
				if (model.isFieldValue("ERRROW") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else if (model.isFieldValue("IGNROW") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else if (model.isFieldValue("IGNORE") == true) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			return null;
		}

	}


	/**
	 * The title is set and the caption filled before the container is built. Then come the
	 * toolbar, the selection group or error text, the tables, the error field, column sizing and
	 * finally layout.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

	    g_parent = parent;

		// The first set flag chooses the title in the order commit, folder import, remote import,
		// SVN, Git; for example, an SVN dialog that also has REQRMT gets the remote import title.
		String dialogResourceTitleString = "REQUEST_DIALOG";

		if (g_isCommitDialog == true) {
			dialogResourceTitleString = "COMMIT_OBJECT_DIALOG";
		} else 	if (g_isImportIFSFolderDialog == true) {
			dialogResourceTitleString = "IMPORT_IFS_FOLDER";
		} else 	if (g_isImportFromRemoteServerDialog == true) {
			dialogResourceTitleString = "IMPORT_FROM_REMOTE_SERVER_DIALOG";
		} else 	if (g_isSVNDialog == true) {
			dialogResourceTitleString = "SVN_COMMIT_DIALOG";
		} else if (g_isGit == true||g_isGitRequest||g_isGitTag) {
			dialogResourceTitleString = "GIT_COMMIT_DIALOG";
		}

	    parent.getShell().setText(Resource.getDialogResourceString(dialogResourceTitleString));

	    fillCaption();

		g_uiObjects = new HashMap<String, Control>();

		final Composite container = (Composite) super.createDialogArea(parent);

	    // Must follow setText above, because the toolbar reads the title back from the shell.
	    createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), false, getFieldsToUseForColumnsIds());

		Group group = null;

	    // Non-commit dialogs get the dialog fields across four grid columns and a group showing
	    // the MDFPTH target and the check links; commit dialogs get only an error text spanning
	    // four columns.
	    if (g_isCommitDialog == false){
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

		// The result is read by position: 0 holds the normal rows, 1 the ignored rows and 2 the
		// rows whose path or name is too long.
		List<List<IModel>> filesToShowInTables = MdUtil.createFileListsToShowInTables(g_treeObject, g_isCommitDialog);

		List<IModel> normalFiles = filesToShowInTables.get(0);
		List<IModel> ignoredFiles = filesToShowInTables.get(1);
		List<IModel> tooLongFiles = filesToShowInTables.get(2);

		g_tableViewer = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

		g_tableViewer.setContentProvider(new MdViewContentProvider());

		// The one provider is shared with the other tables and receives the header ids of the main
		// table's columns, which getFieldName uses for commit dialogs.
		g_tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);

		((ViewLabelProvider)g_tableLabelProvider).setColumnFieldNames(createTableColumns(g_tableViewer));

		g_tableViewer.setUseHashlookup(true);


		// TableViewer.getControl returns the table, so both calls below set the same widget.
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

		// The ignored and too-long tables are built only when their lists have rows, with the same
		// columns, provider and sizing as the main table; layout checks them for null.
		if (ignoredFiles.size() > 0){
			Label label = new Label(container, SWT.NONE);
			label.setText("Ignored files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			g_tableViewerIgnored = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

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

		if (tooLongFiles.size() > 0){
			Label label = new Label(container, SWT.NONE);
			label.setText("Files with path or names too long");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			g_tableViewerTooLong = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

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


		fillErrorField();

		MdUtil.resizeTableColumns(g_tableViewer);
		MdUtil.resizeTableColumns(g_tableViewerIgnored);
		MdUtil.resizeTableColumns(g_tableViewerTooLong);

		// group is null for commit dialogs, which takes the branch in layout that sets a minimum
		// of 800 by 300.
		layout(container, group);

		return container;
	}


	/**
	 * Layout the dialog
	 *
	 * @param container
	 * @param group
	 */
	protected void layout(Composite container, Group group){
		// All tables share the dialog shell, so each setMinimumSize call replaces the one before.
		// With a group the minimum ends at width 800. With only a container it ends at 800 by 300.
		// With neither, as from initializeBounds, it stays 800 wide unless an ignored or too-long
		// table has reset it.
		g_parent.layout(true, true);
		int minimumWidth = 800;

		g_tableViewer.getTable().getShell().setMinimumSize(minimumWidth, -1);
		if (g_tableViewerIgnored != null){
			g_tableViewerIgnored.getTable().getShell().setMinimumSize(-1, -1);
		}
		if (g_tableViewerTooLong != null){
			g_tableViewerTooLong.getTable().getShell().setMinimumSize(-1, -1);
		}

		if (group!= null){
			group.getShell().setMinimumSize(-1, -1);
			container.getShell().setMinimumSize(-1, -1);
			g_parent.getShell().setMinimumSize(minimumWidth, -1);
		} else if (container != null){
			container.getShell().setMinimumSize(minimumWidth, 300);
		}

		Point point = g_parent.getShell().getSize();
		int x = point.x;

		// From the second call on, the shell is widened by two pixels and set back, which forces a
		// resize pass. createDialogArea calls this before initializeBounds does, so the nudge
		// happens on the later call.
		if (g_layoutCounter>0){
			g_parent.getShell().setSize(x+2, point.y);
			g_parent.getShell().setSize(x, point.y);
		}
		g_layoutCounter ++;
	}


	/**
	 * Builds a nine-column row with "Check:" and the All, None, Files and Directories links,
	 * separated by spacer labels. One shared LabelMouseListener receives the clicks on every link.
	 */
	private void initCheckFields(Composite container){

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
		if (g_isCommitDialog == false){
			label.setText("Files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		} else {
			label.setText("");
		}
		label = new Label(comp, SWT.NONE);
		label.setText("    ");
		label = new Label(comp, SWT.NONE);
		if (g_isCommitDialog == false){
			label.setText("Directories");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		} else {
			label.setText("");
		}
	}


	/**
	 * A button appears only for a request code the view object allows. CPYWRKSPC and REQUEST both
	 * use OK_ID, REQCOM uses NEXT_ID, and REQUEST is left out for Git tag dialogs. checkSelection
	 * then sets the starting enabled state.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (g_viewObject.isAllowedTo("BACK") == true) {
			createButton(parent, IDialogConstants.BACK_ID, g_viewObject.getRequestCodeLabel("BACK"), false);
		}
		if (g_viewObject.isAllowedTo("CPYWRKSPC") == true) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CPYWRKSPC"), false);
		}
		if (g_viewObject.isAllowedTo("REQUEST") == true && !g_isGitTag) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("REQUEST"), false);
		}
		if (g_viewObject.isAllowedTo("REQCOM") == true) {
			createButton(parent, IDialogConstants.NEXT_ID, g_viewObject.getRequestCodeLabel("REQCOM"), false);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);

		checkSelection();
	}

	/**
	 * The location and pressed id are recorded first. Cancel and back both close with CANCEL_ID
	 * without calling fillModelFields; any other id, NEXT_ID included, fills the model and closes
	 * with OK_ID, so callers tell the buttons apart by g_dialogReturnCode.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
	    setDialogLocation();
		g_dialogPoint = this.getShell().getLocation();
		g_dialogReturnCode = buttonId;
		if (buttonId == IDialogConstants.CANCEL_ID || buttonId == IDialogConstants.BACK_ID) {
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		} else {
			fillModelFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		}

	}


	/**
	 * A header becomes a column when its label is non-empty, or while the table already had more
	 * columns than added so far; on a new table with labels "", "Name", "" only one column is
	 * made. The column index is what the providers use to pick field names, and the returned list
	 * holds header ids in column order.
	 */
	protected List<String> createTableColumns(TableViewer tableViewer) {

		int columnCount = 0;

		TableColumn []columns = tableViewer.getTable().getColumns();

		List<String> columnFieldNames = new ArrayList<String>();


		Map<String, Item> headerItems = g_viewObject.getHeaders();

		for (Item item : headerItems.values()){

			String label = item.getValue();
			if ((label != null && !label.equals("")) || (columns.length > columnCount)) {
				columnFieldNames.add(item.getId());

				item.getType();

				try {
					// Each column records its index and field id and gets a sort listener and
					// editing support. If creating it throws, columnCount still advances, so later
					// headers keep their index.
					TableViewerColumn tc = new TableViewerColumn(tableViewer, SWT.BORDER, columnCount);
					tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
					tc.getColumn().setMoveable(true);
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().setData("fieldName", item.getFieldId());
					tc.getColumn().addListener(SWT.Selection, new MdGridDialog.TableSortListener(tableViewer));

					tc.getColumn().setText(label);

					if (columnCount == 0){
						tc.setEditingSupport(new TableEditingSupport(tableViewer, columnCount, this));
					} else {
						tc.setEditingSupport(new TableEditingSupport(tableViewer, columnCount, this));
					}

					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);


				} catch(Exception e) {
				}
				columnCount++;
			}

		}

		tableViewer.getTable().setHeaderVisible(true);
		return columnFieldNames;
	}

	/**
	 * This class provides the editing support
	 *
	 */
	class TableEditingSupport extends EditingSupport {

		/**
		 * One instance exists per column. getCellEditor fills editorModel and ddlCodes, and
		 * getValue and setValue read them, relying on JFace calling getCellEditor before getValue
		 * and setValue for each edit.
		 */
		private TableViewer tableViewer;
		private int columnIndex;

		private IDialog mdDialog;

		private Map<String, SelectItem> editorModel;
		private List<String> ddlCodes;
		/**
		 * Holds the real value while the editor shows the mask, so setValue can restore it.
		 */
		private String passwordValue;
		private CellEditor cellEditor;

		public TableEditingSupport(ColumnViewer viewer, int column, IDialog mdDialog) {
			super(viewer);
			tableViewer = (TableViewer)viewer;
			columnIndex = column;
			// Used only to get the session id for drop-down lookups.
			this.mdDialog = mdDialog;
			switch (column) {
			case 0:
			default:
				break;
			}
		}


	    @Override
	    protected boolean canEdit(Object element) {


			// Editing resolves the field name by column index from the list chosen by
			// getFieldsToUseForColumnsIds, or from the commit list for commit dialogs, so it
			// follows the SVN and Git flags in the same way as getFieldName.
			String headerFieldName = getFieldsToUseForColumnsIds().get(columnIndex);

			if (g_isCommitDialog){
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			}

	        IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			return field.canEdit();
	    }

	    /**
	     * @return the cell editor for the field name of the objects based on the column
	     */
		@Override
		protected CellEditor getCellEditor(Object element) {

	        Integer sessionId = mdDialog.getModel().getSessionId();

			String headerFieldName = getFieldsToUseForColumnsIds().get(columnIndex);

			if (g_isCommitDialog){
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			}

	        IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			// A plain text editor is the default: type A limits input to the field length, B uses
			// a checkbox and L a combo, and other types keep plain text. editorModel is reset so a
			// non-list cell never reuses an earlier list.
			cellEditor = new TextCellEditor(tableViewer.getTable());
			editorModel = null;

			if ("A".equals(field.getType())) {
				((Text)cellEditor.getControl()).setTextLimit(field.getLength());
			} else if ("B".equals(field.getType())) {
				cellEditor = new CheckboxCellEditor(tableViewer.getTable(), SWT.CHECK);
			} else if ("L".equals(field.getType())) {

				SelectItemData sid = MdStore.getDdl(sessionId, field);
				// With custom values allowed, the combo also accepts typed text. Otherwise only
				// list entries can be chosen, and both treat a position in ddlCodes as the same
				// position in the display values.
				if (sid.isWithCustomValue() == true) {
					cellEditor = new ComboBoxTextCellEditor(tableViewer.getTable(), sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				} else {
					cellEditor = new ComboBoxCellEditor(tableViewer.getTable(), sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}

			} else if ("N".equals(field.getType())) {

			} else {

			}

			return cellEditor;
		}

		@Override
		protected Object getValue(Object element) {

			String headerFieldName = getFieldsToUseForColumnsIds().get(columnIndex);

			if (g_isCommitDialog){
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			}

	        IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);

			// Only a stored "true", in any case, gives a ticked box; anything else, including
			// null, reads as false.
			if ("B".equals(field.getType())){
				return  Boolean.parseBoolean(field.getValue());
			} else {
				// A drop-down editor uses the position of the stored code in ddlCodes. An unknown
				// code shows no entry, index -1, which setValue keeps when nothing is chosen.
				if (editorModel != null) {
					if (ddlCodes.contains(field.getValue())) {
						return ddlCodes.indexOf(field.getValue());
					} else {
						return -1;
					}
				} else {
					// Password cells show a fixed mask, and the real value is kept for setValue.
					if (field.isPassword() == true){
						passwordValue = field.getValue();
						return "********";
					} else {
						return field.getValue();
					}
				}
			}
		}


		@Override
		protected void setValue(Object element, Object value) {

			String headerFieldName = getFieldsToUseForColumnsIds().get(columnIndex);

			if (g_isCommitDialog){
				headerFieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			}

	        IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			MdLog.logInfo("fieldName: " + headerFieldName);

			if ("B".equals(field.getType())){
				// The checkbox editor's Boolean is stored as "true" or "false".
				field.setValue(String.valueOf(value));
			} else {
				if (editorModel != null) {
					String ddlCode;
					try {
						// A combo returns -1 for text that does not match an entry, or a
						// non-Integer value, and that throws here. The field keeps its code while
						// the combo shows no text, else takes the text typed into a combo that
						// allows custom values, or is cleared to an empty code.
						ddlCode = ddlCodes.get((Integer) value);
					} catch (Exception e) {
						MdLog.logInfo(field.getId());
						String text = ((CCombo) cellEditor.getControl()).getText();
						ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
					}

					field.setValue(ddlCode);
				} else {
					// A mask that comes back unchanged restores the saved password, so just
					// opening and leaving a password cell keeps its value.
					if ("********".equals(value.toString()) == false){
						field.setValue(value.toString());
					} else {
						field.setValue(passwordValue);
					}
				}
			}
			// Runs after each edit because ticking Selection may change which buttons are enabled;
			// the refresh redraws texts and checkbox images.
			checkSelection();
			tableViewer.refresh(true);
		}




	}

	/**
	 * Priority is commit, SVN, Git request, Git tag, then default. The Git request and default
	 * cases give the same list, so a dialog with only GITDIA uses the request list.
	 */
	private List<String> getFieldsToUseForColumnsIds() {

		List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;

		if (g_isCommitDialog){
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_COMMIT;
		} else if (g_isSVNDialog){
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST;
		} else if (g_isGitRequest){
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		} else if (g_isGitTag){
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST;
		} else {
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		}

		return fieldsToUseForColumnIds;
	}


	/**
	 * Any child whose Selection field is true enables OK and NEXT; with none, both are disabled.
	 * JFace returns null for a button that was not created, so each call has its own try and a
	 * missing button does not stop the other from being updated.
	 */
	private void checkSelection(){
    	IModel [] mos = g_treeObject.getChildren();
    	boolean hasSelection = false;
    	for (IModel mo : mos){
    		if (mo.isFieldValue("Selection")){
    			hasSelection = true;
    			break;
    		}
    	}

    	if (hasSelection){
    		try {
    			getButton(IDialogConstants.OK_ID).setEnabled(true);
    		} catch (Exception e){

    		}
    		try {
    			getButton(IDialogConstants.NEXT_ID).setEnabled(true);
    		} catch (Exception e){

    		}

    	} else {
    		try {
    			getButton(IDialogConstants.OK_ID).setEnabled(false);
    		} catch (Exception e){

    		}
    		try {
    			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
    		} catch (Exception e){

    		}

    	}
	}





}
