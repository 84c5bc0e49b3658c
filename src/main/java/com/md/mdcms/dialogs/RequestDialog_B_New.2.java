/*
 * Builds a dialog that lists the child rows of a request, commit, SVN commit, Git commit or import
 * and lets the user tick the rows to act on. The constructor reads mode flags from the tree object
 * once; the column set, cell texts and editors all pick their field list from those flags, with
 * commit checked before SVN and SVN before Git. createDialogArea splits the children into normal,
 * ignored and too-long tables that share one ViewLabelProvider, and every column gets a
 * TableEditingSupport that writes edits straight into the row models. Each edit calls
 * checkSelection, which enables OK and Next only while some row has Selection set, and
 * buttonPressed copies the form fields into the model before closing with OK.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class RequestDialog_B_New extends MdGridDialog {

	/**
	 * Column i of a plain request table shows and edits the field at index i of this list;
	 * createTableColumns reads only the first five widths from the list beside it.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_REQUEST = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB", "EXTENS", "ERRMSG");
	private static final List<Integer> COLUMN_SIZE_FOR_REQUEST = Arrays.asList(30, 200, 300, 140, 60, 75, 200);

	private static final List<String> FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "EXTENS", "RMTACT", "ERRMSG");
	/**
	 * In Git tables only five widths exist, so the sixth column, ERRMSG, takes its width from its
	 * header item.
	 */
	private static final List<Integer> COLUMN_SIZE_FOR_GIT_REQUEST = Arrays.asList(30, 300, 500, 75, 75);

	private static final List<String> FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB", "EXTENS", "RMTACT", "MDREVN", "ERRMSG");
	/**
	 * Widths past index 4 are never read, so SVN columns 5 to 8 are sized from their header items.
	 */
	private static final List<Integer> COLUMN_SIZE_FOR_SVN_REQUEST = Arrays.asList(30, 200, 300, 140, 60, 75, 75);

	/**
	 * Commit tables have no Selection column, so column 0 holds MDOBJN instead of the checkbox.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL_COMMIT = Arrays.asList("MDOBJN", "OBJPTH", "RMTACT", "ERRMSG");
	private static final List<Integer> COLUMN_SIZE_FOR_COMMIT = Arrays.asList(200, 500, 200, 200);

	/**
	 * Created only when the matching group of children has rows; null otherwise.
	 */
	protected TableViewer g_tableViewerIgnored;
	protected TableViewer g_tableViewerTooLong;
	/**
	 * One instance serves all three tables, so its per-call fields are shared between them.
	 */
	protected ViewLabelProvider g_tableLabelProvider;

	/**
	 * Set in the constructor and read by the layout, label and editing code; more than one can be
	 * true, and each reader applies its own priority.
	 */
	private boolean g_isCommitDialog = false;
	private boolean g_isImportFromRemoteServerDialog = false;
	private boolean g_isImportIFSFolderDialog = false;
	private boolean g_isSVNDialog = false;
	private boolean g_isGitDialog = false;
	private String g_reason;
	private FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;

	public RequestDialog_B_New(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell, selectedObject);
		g_treeObject = (ITreeObject) g_viewObject;
		// REMOTECPY and FOLDERCPY pick the import variants; any other value or a missing REASON
		// leaves both off, though REQRMT below can still turn on remote import.
		g_reason = (String) g_treeObject.getFieldValue("REASON");
		if (g_reason != null) {
			if (g_reason.equals("REMOTECPY"))
				g_isImportFromRemoteServerDialog = true;
			else if (g_reason.equals("FOLDERCPY"))
				g_isImportIFSFolderDialog = true;
		}
		// Mere presence of a COMMIT field, whatever its value, makes this a commit dialog.
		if (g_viewObject.getFieldsField("COMMIT") != null)
			g_isCommitDialog = true;
		if (g_treeObject.isFieldValue("REQRMT"))
			g_isImportFromRemoteServerDialog = true;
		if (g_treeObject.isFieldValue("SVNDIA"))
			g_isSVNDialog = true;
		if (g_treeObject.isFieldValue("GITDIA"))
			g_isGitDialog = true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1000, 1000);
	}

	/**
	 * Supplies cell text, images and row colours for all three tables from each row's model
	 * fields, finding the field by column index in the list chosen by the mode flags.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
		/**
		 * Each descriptor is turned into an Image once and the result reused for every later row
		 * that asks for it.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		String fieldName = null;
		/**
		 * Column of the latest getColumnText call, -1 before the first; getBackground and
		 * getForeground read it, so row colours depend on which column was rendered last.
		 */
		private int currColIndex = -1;

		/**
		 * Stores the name in the shared fieldName field instead of returning it, so callers read
		 * fieldName right after this call.
		 */
		private void getFieldName(int columnIndex) {
			if (g_isCommitDialog)
				fieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			else if (g_isSVNDialog)
				fieldName = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST.get(columnIndex);
			else if (g_isGitDialog)
				fieldName = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST.get(columnIndex);
			else
				fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST.get(columnIndex);
		}

		@Override
		public String getColumnText(Object obj, int columnIndex) {
			try {
				currColIndex = columnIndex;
				getFieldName(columnIndex);
				IModel model = (Model) obj;
				Field field = model.getFieldsField(fieldName);
				if (field == null)
					return "";
				String fieldValue = field.getValue();
				if ("L".equals(field.getType())) {
					// The drop-down list is fetched through MdStore for every cell, using the
					// dialog's session id.
					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					String ddlValue = null;
					// Custom-value drop-downs accept codes outside the list, so an unknown code is
					// shown as stored instead of blank.
					if (sid.isWithCustomValue()) {
						if (sid.getDdlValue(fieldValue) == null)
							ddlValue = fieldValue;
						else
							ddlValue = sid.getDdlValue(fieldValue);
					}
					else {
						try {
							ddlValue = sid.getDdlValue(fieldValue);
						} catch (Exception e) {
							// When the lookup fails, an empty code shows as empty and a non-empty
							// one shows a marker naming the field and value.
							if ("".equals(fieldValue))
								return fieldValue;
							return "no DDL value id:" + fieldName + " / value: " + fieldValue;
						}
					}
					if (ddlValue != null)
						return ddlValue;
					return "";
				}
				else if ("B".equals(field.getType())) {
					if (field.getTooltip() == null || field.getTooltip().equals(""))
						return "";
					return field.getLabel();
				}
				else {
					if (g_isCommitDialog && fieldName.equals("OBJPTH"))
						return FilenameUtils.concat((String) model.getFieldValue("OBJPTH"), (String) model.getFieldValue("MDOBJN"));
					return field.getValue();
				}
			} catch (Exception e1) {
			}
			return "";
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			// Reset first because these fields outlive the call, and a stale descriptor would give
			// the previous cell's image.
			descriptor = null;
			image = null;
			getFieldName(columnIndex);
			IModel model = (IModel) obj;
			// Only column 0 can show a checkbox image, and only for a visible B field; the folder
			// icon goes in column 1, or in column 2 for SVN tables.
			if (columnIndex == 0) {
				Field field = model.getFieldsField(fieldName);
				if (field != null && "B".equals(field.getType())) {
					if (field.canVisible())
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
				}
			}
			else if (columnIndex == 1 && !g_isSVNDialog)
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

		@Override
		public Color getBackground(Object obj) {
			try {
				if (currColIndex <= 0)
					return null;
				IModel model = (Model) obj;
				if (model.isFieldValue("ERRROW"))
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				if (model.isFieldValue("IGNROW"))
					return SWTResourceManager.getColor(SWT.COLOR_GRAY);
				if (model.isFieldValue("IGNORE"))
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				return SWTResourceManager.getColor(SWT.COLOR_WHITE);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public Color getForeground(Object obj) {
			try {
				if (currColIndex <= 0)
					return null;
				IModel model = (Model) obj;
				if (model.isFieldValue("ERRROW"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				if (model.isFieldValue("IGNROW"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				if (model.isFieldValue("IGNORE"))
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			return null;
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		// The parent gets a single-column layout that fills both directions before the title and
		// caption are set.
		parent.setLayout(MdUtil.createDefaultParentViewLayout(1));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gd);

		// Setting dialog title
		String dialogResourceTitleString = "REQUEST_DIALOG";
		// Title priority differs from the column lists: commit first, then remote import, SVN, Git
		// and IFS folder import, else the plain request title.
		if (g_isCommitDialog)
			dialogResourceTitleString = "COMMIT_OBJECT_DIALOG";
		else if (g_isImportFromRemoteServerDialog)
			dialogResourceTitleString = "IMPORT_FROM_REMOTE_SERVER_DIALOG";
		else if (g_isSVNDialog)
			dialogResourceTitleString = "SVN_COMMIT_DIALOG";
		else if (g_isGitDialog)
			dialogResourceTitleString = "GIT_COMMIT_DIALOG";
		else if (g_isImportIFSFolderDialog)
			dialogResourceTitleString = "IMPORT_IFS_FOLDER";
		parent.getShell().setText(Resource.getDialogResourceString(dialogResourceTitleString));

		// Caption
		fillCaption();

		// Singlefields
		g_uiObjects = new HashMap<>();
		// The superclass area becomes the four-column container that holds the section, the
		// selection group and every table.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(MdUtil.createDefaultParentViewLayout(4));
		GridLayout gl;
		container.setLayoutData(gd);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);

		g_formToolkit = getFormToolkit(container.getDisplay());

		// A collapsible Singlefields section whose client holds a scrolled form; the form body
		// receives the single fields in four columns.
		Section section1 = g_formToolkit.createSection(container, ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.COMPACT);
		section1.setLayout(new GridLayout());
		section1.setLayoutData(gridData);
		section1.setText("Singlefields");

		Composite sectionClient1 = g_formToolkit.createComposite(section1);
		sectionClient1.setLayout(new GridLayout());
		sectionClient1.setLayoutData(gridData);
		section1.setClient(sectionClient1);
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient1);

		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);

		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);

		// Commit dialogs skip the single fields, the target path and the check labels, and get an
		// error text line instead.
		if (!g_isCommitDialog) {
			createDialogFieldsBrandNew(g_scrolledForm.getBody(), 4);

			// --- separator
			g_formToolkit.createCompositeSeparator(container);

			// No children are added to this composite; its 200 by 20 hints only take up space in
			// the container grid.
			Composite groupContainer = g_formToolkit.createComposite(container, SWT.NONE);
			gl = new GridLayout(4, true);
			groupContainer.setLayout(gl);
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = false;
			gd.heightHint = 20;
			gd.horizontalAlignment = GridData.BEGINNING;
			gd.horizontalIndent = 2;
			gd.horizontalSpan = 1;
			gd.minimumHeight = 20;
			gd.minimumWidth = 200;
			gd.verticalAlignment = GridData.CENTER;
			gd.verticalIndent = 2;
			gd.verticalSpan = 1;
			gd.widthHint = 200;
			groupContainer.setLayoutData(gd);

			Group group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gd_group = new GridData(SWT.LEFT, SWT.CENTER, true, true, 4, 1);
			group.setLayoutData(gd_group);
			group.setLayout(new GridLayout(2, false));
			group.setText("Click for selection");
			group.setFont(Font.getFontRegistry().get(Font.LABEL_10));

			if (!g_isCommitDialog) {
				Label label = new Label(group, SWT.LEFT);
				label.setText("Request to: ");
				label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
				label = new Label(group, SWT.LEFT);

				// Remote imports end the target path with the local platform separator, any other
				// request with a forward slash.
				if (g_isImportFromRemoteServerDialog)
					label.setText((String) g_viewObject.getFieldValue("MDFPTH") + File.separator);
				else {
					label.setText((String) g_viewObject.getFieldValue("MDFPTH") + "/");
				}
			}

			initCheckFields(group);
		}
		else
			g_errorText = TextFactory.createErrorText(container, 4);

		// Each child goes to exactly one table: FILNTL is tested before IGNORE, so an ignored file
		// with a too-long name lands in the too-long table, and commit dialogs drop folders from
		// the normal table only.
		IModel[] mos = g_treeObject.getChildren();
		Collection<IModel> normalFilesVector = new Vector<IModel>();
		Collection<IModel> ignoredFilesVector = new Vector<IModel>();
		Collection<IModel> tooLongFilesVector = new Vector<IModel>();
		for (IModel mo : mos) {
			if (mo.isFieldValue("FILNTL"))
				tooLongFilesVector.add(mo);
			else if (mo.isFieldValue("IGNORE"))
				ignoredFilesVector.add(mo);
			else if (g_isCommitDialog) {
				if (!mo.isFolder())
					normalFilesVector.add(mo);
			}
			else
				normalFilesVector.add(mo);
		}
		// The arrays are typed FileInformation[], so every child sorted into a table must be a
		// FileInformation or toArray throws ArrayStoreException.
		IModel[] normalFiles = normalFilesVector.toArray(new FileInformation[normalFilesVector.size()]);
		IModel[] ignoredFiles = ignoredFilesVector.toArray(new FileInformation[ignoredFilesVector.size()]);
		IModel[] tooLongFiles = tooLongFilesVector.toArray(new FileInformation[tooLongFilesVector.size()]);

		// --- normal files
		g_tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new RequestDialog_B_New.ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		createTableColumns(g_tableViewer);
		g_tableViewer.setUseHashlookup(true);

		layoutData = new GridData();
		layoutData.minimumHeight = 200;
		layoutData.heightHint = 300;
		layoutData.minimumWidth = 800;
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_tableViewer.getTable().setLayoutData(layoutData);
		g_tableViewer.setInput(normalFiles);
		g_tableViewer.refresh();

		// --- ignored files
		if (ignoredFiles.length > 0) {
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
			layoutData.widthHint = 1000;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			g_tableViewerIgnored.getTable().setLayoutData(layoutData);
			g_tableViewerIgnored.getControl().setLayoutData(layoutData);
			g_tableViewerIgnored.setInput(ignoredFiles);
			g_tableViewerIgnored.refresh();
		}

		// --- too long files
		if (tooLongFiles.length > 0) {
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
			layoutData.heightHint = 100;
			layoutData.widthHint = 1000;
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

		// fillErrorField runs once all tables exist, then the container and parent are packed to
		// their preferred sizes.
		fillErrorField();
		container.pack();
		parent.pack();
		return container;
	}

	/**
	 * Init the check labels (All, None, Files, Directories)
	 *
	 * @param container
	 */
	private void initCheckFields(Composite container) {
		// Nine grid columns hold the Check caption and four labels separated by spacer labels; one
		// listener instance is attached to every clickable one.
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
		if (!g_isCommitDialog) {
			label.setText("Files");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		}
		else
			label.setText("");

		label = new Label(comp, SWT.NONE);
		label.setText("    ");
		label = new Label(comp, SWT.NONE);
		if (!g_isCommitDialog) {
			label.setText("Directories");
			label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
			label.addMouseListener(labelMouseListener);
		}
		else
			label.setText("");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Each optional button appears only when the model allows its request code and takes its
		// caption from that code; CPYWRKSPC and REQUEST both use OK_ID, so their presses look the
		// same to buttonPressed.
		if (g_viewObject.isAllowedTo("BACK"))
			createButton(parent, IDialogConstants.BACK_ID, g_viewObject.getRequestCodeLabel("BACK"), false);

		if (g_viewObject.isAllowedTo("CPYWRKSPC"))
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CPYWRKSPC"), false);

		if (g_viewObject.isAllowedTo("REQUEST"))
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("REQUEST"), false);

		if (g_viewObject.isAllowedTo("REQCOM"))
			createButton(parent, IDialogConstants.NEXT_ID, g_viewObject.getRequestCodeLabel("REQCOM"), false);

		// Close is always added; checkSelection then sets the starting enabled state of OK and
		// Next from the rows' Selection flags.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		checkSelection();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The pressed id is kept in g_dialogReturnCode, so callers still see Next or Back although
		// the dialog itself closes with OK or CANCEL.
		setDialogLocation();
		g_dialogReturnCode = buttonId;
		if (buttonId == IDialogConstants.CANCEL_ID || buttonId == IDialogConstants.BACK_ID)
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		else {
			// Form fields are written to the model only for OK and Next; Back and Cancel close
			// without writing them.
			fillModelFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	//
	// Table part
	//
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Create table columns dynamic
	 */
	protected void createTableColumns(TableViewer tableViewer) {
		// Adds one column per header item in the order the header map returns its values; column i
		// shows and edits the field at index i of the mode's field list.
		int columnCount = 0;
		int length = 0;
		List<Integer> columnSizes = null;
		List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;

		if (g_isCommitDialog) {
			columnSizes = COLUMN_SIZE_FOR_COMMIT;
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_COMMIT;
		}
		else if (g_isSVNDialog) {
			columnSizes = COLUMN_SIZE_FOR_SVN_REQUEST;
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST;
		}
		else if (g_isGitDialog) {
			columnSizes = COLUMN_SIZE_FOR_GIT_REQUEST;
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST;
		}
		else {
			columnSizes = COLUMN_SIZE_FOR_REQUEST;
			fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
		}
		TableColumn[] columns = tableViewer.getTable().getColumns();
		Map<String, Item> headerItems = g_viewObject.getHeaders();
		for (Item item : headerItems.values()) {
			String label = item.getValue();
			// columns is read once before the loop, so on a table without columns every header
			// with an empty or null label is skipped without using up a column index.
			if ((label == null || label.equals("")) && columns.length <= columnCount)
				continue;
			// Width starts as the larger of the item's length and the label's character count.
			length = item.getLength();
			if (label.length() > length)
				length = label.length();
			String type = item.getType();
			try {
				TableViewerColumn tc = new TableViewerColumn(tableViewer, SWT.BORDER, columnCount);
				tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());

				// The first five columns take the mode's fixed widths; later ones get 200 for
				// drop-downs or ten pixels per character capped at 400, so 12 gives 120 and 50
				// gives 400.
				if (columnCount < 5)
					length = columnSizes.get(columnCount);
				else {
					if ("L".equals(type))
						length = 200;
					else if (length > 0) {
						length = length * 10;
						if (length > 400)
							length = 400;
					}
				}
				tc.getColumn().setMoveable(true);
				// Column index and field name are stored on the column as data, under the keys ci
				// and fieldName.
				tc.getColumn().setData("ci", columnCount);
				tc.getColumn().setData("fieldName", fieldsToUseForColumnIds.get(columnCount));
				tc.getColumn().addListener(SWT.Selection, new TableSortListener(tableViewer));
				tc.getColumn().setText(label);
				tc.getColumn().setWidth(length);
				if (columnCount == 0)
					tc.setEditingSupport(new TableEditingSupport(tableViewer, columnCount, this));
				else
					tc.setEditingSupport(new TableEditingSupport(tableViewer, columnCount, this));
				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception e) {
			}
			// columnCount advances even when building a column failed, so later headers keep their
			// positions in the field list.
			columnCount++;
		}
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
	}

	/**
	 * Class to edit columns in table by mouse click
	 */
	class TableEditingSupport extends EditingSupport {
		private TableViewer tableViewer;
		private int columnIndex;
		private IDialog mdDialog;
		/**
		 * Describe the editor built by the latest getCellEditor call; getValue and setValue rely
		 * on them, so they hold only for the cell whose editor was made last.
		 */
		private Map<String, SelectItem> editorModel;
		private List<String> ddlCodes;
		/**
		 * Real value of a password field, held while the cell editor shows asterisks.
		 */
		private String passwordValue;
		private CellEditor cellEditor;

		public TableEditingSupport(ColumnViewer viewer, int column, IDialog mdDialog) {
			super(viewer);
			this.tableViewer = (TableViewer) viewer;
			this.columnIndex = column;
			this.mdDialog = mdDialog;
			switch (column) {
				default:
					break;
			}
		}

		/**
		 * Same mode priority as ViewLabelProvider.getFieldName, but returns the name instead of
		 * storing it.
		 */
		private String getHeaderFieldName() {
			if (g_isCommitDialog)
				return FIELDS_TO_USE_FOR_LABEL_COMMIT.get(columnIndex);
			if (g_isSVNDialog)
				return FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST.get(columnIndex);
			if (g_isGitDialog)
				return FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST.get(columnIndex);
			return FIELDS_TO_USE_FOR_LABEL_REQUEST.get(columnIndex);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Editing resolves field names from the same mode list as the label provider, so a
			// given index names the field that is shown.
			String headerFieldName = getHeaderFieldName();

			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			// Editability comes from the row's own field, so one column can be editable in one row
			// and locked in another.
			return field.canEdit();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// Builds a fresh editor per edit: a length-limited text editor for A, a checkbox for
			// B, a combo of drop-down texts for L that allows typing when custom values are
			// allowed, and the plain text editor for N and every other type.
			Integer sessionId = mdDialog.getModel().getSessionId();
			String headerFieldName = getHeaderFieldName();
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			cellEditor = new TextCellEditor(tableViewer.getTable());
			// Cleared on every call so a drop-down list left from an earlier cell cannot steer
			// getValue or setValue for a field that is not a list.
			editorModel = null;
			if ("A".equals(field.getType()))
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());
			else if ("B".equals(field.getType()))
				cellEditor = new CheckboxCellEditor(tableViewer.getTable(), SWT.CHECK);
			else if ("L".equals(field.getType())) {
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				if (sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(tableViewer.getTable(), sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
				else {
					cellEditor = new ComboBoxCellEditor(tableViewer.getTable(), sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			}
			else if ("N".equals(field.getType())) {
				// numeric fields keep the plain text editor
			}
			return cellEditor;
		}

		@Override
		protected Object getValue(Object element) {
			String headerFieldName = getHeaderFieldName();
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			// Checkbox values go to the editor as Booleans; any value other than true, ignoring
			// case, reads as unchecked.
			if ("B".equals(field.getType()))
				return Boolean.parseBoolean(field.getValue());
			else if (editorModel != null) {
				// A drop-down stores a code but the combo editor works on indexes: the code's
				// position in the code list is handed to the editor, and an unknown code shows no
				// entry, index -1, which setValue keeps when nothing is chosen.
				if (ddlCodes.contains(field.getValue()))
					return ddlCodes.indexOf(field.getValue());
				else
					return -1;
			}
			else if (field.isPassword()) {
				// The real value is remembered and asterisks are shown; setValue puts the
				// remembered value back when the asterisks come back unchanged.
				passwordValue = field.getValue();
				return "********";
			}
			return field.getValue();
		}

		@Override
		protected void setValue(Object element, Object value) {
			String headerFieldName = getHeaderFieldName();
			IModel model = (IModel) element;
			Field field = model.getFieldsField(headerFieldName);
			MdLog.logInfo("fieldName: " + headerFieldName);
			// A checkbox writes back true or false as text; for a drop-down, index 1 with codes A
			// and B stores B.
			if ("B".equals(field.getType()))
				field.setValue(String.valueOf(value));
			else if (editorModel != null) {
				String ddlCode;
				try {
					// The editor returns an index into the code list; a non-integer or
					// out-of-range value is logged and keeps the code while the combo shows no
					// text, else stores the text typed into a combo that allows custom values,
					// or an empty code.
					ddlCode = ddlCodes.get((Integer) value);
				} catch (Exception e) {
					MdLog.logInfo(field.getId());
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			}
			else if (!"********".equals(value.toString()))
				field.setValue(value.toString());
			else
				field.setValue(passwordValue);
			// A changed Selection can flip button state, so buttons are rechecked before the table
			// redraws labels and colours.
			checkSelection();
			tableViewer.refresh(true);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	//
	// Functions
	//
	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Enables or disables the buttons that act on the selected rows
	 */
	private void checkSelection() {
		// Scans every child, not only the normal table's rows, so a ticked row in the ignored or
		// too-long table also enables the buttons; with no children both stay disabled.
		IModel[] mos = g_treeObject.getChildren();
		boolean isSelected = false;

		for (IModel mo : mos) {
			if (mo.isFieldValue("Selection")) {
				isSelected = true;
				break;
			}
		}
		if (isSelected) {
			try {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} catch (Exception ue) {
				// ignore if the button was not created
			}
			try {
				getButton(IDialogConstants.NEXT_ID).setEnabled(true);
			} catch (Exception ue) {
				// ignore if the button was not created
			}
		}
		else {
			try {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} catch (Exception ue) {
				// ignore if the button was not created
			}
			try {
				getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			} catch (Exception ue) {
				// ignore if the button was not created
			}
		}
	}
}
