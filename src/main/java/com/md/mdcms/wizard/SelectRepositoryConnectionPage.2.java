/*
 * Wizard page that lists repository connections in a checkbox table so the user can pick which
 * ones to export (pageType 1) or import (pageType 2). For export, the constructor loads the stored
 * repositories; for import, onEnterPage loads them from the ImportDataObject, which means
 * createControl must run first because it builds the table and the user and password fields. Each
 * repository carries helper fields "Selection", "Replace" and "ERRMSG" that drive the checkbox
 * images, the editing rules and the message colours. Every edit, All/None click or keystroke in
 * the credential fields calls doChecks, which revalidates and sets page completion.
 * getSelectedRepositories then strips the helper fields and returns the chosen repositories.
 */
package com.md.mdcms.wizard;

import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.provider.MdViewContentProvider;
import com.md.mdcms.wizard.importWizards.ImportDataObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The page type decides which columns exist, which cells can be edited and which checks run, so
 * most methods branch on pageType.
 */
public class SelectRepositoryConnectionPage extends WizardPage implements MdConstants {

	/**
	 * Parallel to COLUMN_SIZES and FIELD_IDS: createTableColumns reads all three with the same
	 * columnCount index, so adding or removing an entry means changing all three lists together.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL = Arrays.asList("Selection", "Replace",
			"Host", "Environment", "User",
			"Nickname", "Messages");

	private static final List<Integer> COLUMN_SIZES = Arrays.asList(50, 50, 200, 100, 100, 100, 200);

	/**
	 * Model field ids behind each column. The column comparator sorts on these ids and the editing
	 * support edits them.
	 */
	private static final List<String> FIELD_IDS = Arrays.asList("Selection", "Replace", "host", "environment",
			"userId", "nickname", "ERRMSG");

	private Composite container;
	private TableViewer tableViewer;
	/**
	 * Holds the import credential Text widgets under the keys "userId" and "password"; it stays
	 * empty for export.
	 */
	private Map<String, Object> dialogFields = new HashMap<>();
	private List<Repository> allRepositories;

	private ViewLabelProvider tableLabelProvider;
	private TableSortListener tableSortListener;
	/**
	 * When true, the next sort keeps the collator/numeric order and shows ascImage; doTableSort
	 * flips it after every sort, so repeated clicks on a header alternate the direction.
	 */
	private boolean sortOrder;
	/**
	 * Table position of the column last sorted, read from the header's "ci" data; -1 until a
	 * header has been clicked.
	 */
	private int sortColumnIndex = -1;
	private String sortFieldId = null;
	private int pageType = 0; // 1 = export, 2 = import
	private ImportDataObject importDataObject;
	/**
	 * Stored repositories, loaded in onEnterPage for import only; checkNicknames and
	 * getSelectedRepositories read it.
	 */
	private List<Repository> existingRepositories;

	/**
	 * Any pageType other than 1 is treated as import by the title and by most later branches.
	 */
	public SelectRepositoryConnectionPage(int pageType, ImportDataObject importDataObject) {
		super("First");
		this.importDataObject = importDataObject;
		this.pageType = pageType;

		if (pageType == 1) {
			setTitle("Select repositories to export");
			setDescription("Select repositories to export");
		} else {
			setTitle("Select repositories to import");
			setDescription("Select repositories to import");
		}

		// Import leaves allRepositories unset here, so the table input stays null until
		// onEnterPage fills it.
		if (pageType == 1) {
			allRepositories = RepositoryController.getRepositoriesAll(null);
			// Each exported repository gets an editable boolean ("B") Selection field that starts
			// unticked, plus an empty ERRMSG with severity 0. LabelMouseListener's "All" relies on
			// that empty ERRMSG to tick the row.
			for (IModel model : allRepositories) {
				Field field = new Field("Selection", "false");
				field.setEditable("true");
				field.setType("B");
				model.putField(field);
				field = new Field("ERRMSG", "");
				field.setSeverity(0);
				model.putField(field);
			}
			return;
		}
	}

	/**
	 * Create contents of the page.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);

		// Import only: the user and password typed here are later copied onto every selected
		// repository.
		if (pageType == 2) {
			GridData gd1 = new GridData();
			gd1.horizontalAlignment = SWT.BEGINNING;
			gd1.minimumHeight = 25;

			GridData gd2 = new GridData();
			gd2.horizontalAlignment = SWT.BEGINNING;
			gd2.grabExcessHorizontalSpace = true;
			gd2.minimumWidth = 150;

			GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd3.horizontalSpan = 2;
			gd3.minimumHeight = 35;

			// A single listener on both fields calls doChecks on every keystroke, so page
			// completion follows the credentials as they are typed.
			PasswordModifyListener pml = new PasswordModifyListener();

			Label label = new Label(container, SWT.NONE);
			label.setText("User: ");
			label.setLayoutData(gd1);
			Text text = new Text(container, SWT.NONE);
			text.setText("");
			text.setTextLimit(Repository.LENGTH_USERID);
			text.setFocus();
			text.addModifyListener(pml);
			dialogFields.put("userId", text);

			Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(gd3);

			label = new Label(container, SWT.NONE);
			label.setText("Password: ");
			label.setLayoutData(gd1);
			text = new Text(container, SWT.PASSWORD);
			text.setLayoutData(gd2);
			text.setTextLimit(Repository.LENGTH_PASSWORD);
			text.setText("");
			text.addModifyListener(pml);
			dialogFields.put("password", text);

			label = new Label(container, SWT.NONE);
			label.setText("Confirm Password: ");
			label.setLayoutData(gd1);

			separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(gd3);
		}

		// Hosts the clickable "All" and "None" labels above the table.
		Group group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_group = new GridData(SWT.LEFT, SWT.BEGINNING, true, true, 2, 1);
		group.setLayoutData(gd_group);
		group.setLayout(new GridLayout(2, false));
		group.setText("Click for selection");
		group.setFont(Font.getFontRegistry().get(Font.LABEL_10));

		initCheckFields(group);

		tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		tableViewer.setContentProvider(new MdViewContentProvider());
		tableLabelProvider = new ViewLabelProvider();
		tableViewer.setLabelProvider(tableLabelProvider);
		tableSortListener = new TableSortListener();
		// The label provider and sort listener must exist before this call because every column is
		// wired to both.
		createTableColumns(tableViewer);
		tableViewer.setUseHashlookup(true);
		GridData layoutData = new GridData();
		layoutData.heightHint = 300;
		layoutData.widthHint = 600;
		layoutData.horizontalSpan = 2;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		tableViewer.getControl().setLayoutData(layoutData);
		tableViewer.getTable().setLayoutData(layoutData);
		// For import this input is still null; onEnterPage replaces it.
		tableViewer.setInput(allRepositories);
		tableViewer.refresh();

		// Resizes the whole wizard shell to the preferred size for a 1000 by 600 hint.
		Point ps = getShell().computeSize(1000, 600);
		getShell().setSize(ps);

		setControl(container);
		// Nothing is selected yet, so Finish stays disabled until doChecks passes.
		setPageComplete(false);

	}

	/**
	 * Must be called after createControl because it uses tableViewer and, for import, the "userId"
	 * text field.
	 */
	public void onEnterPage() {
		if (pageType == 2) {
			boolean nicknameExists = false;
			allRepositories = importDataObject.getRepositories().getRepositories();
			existingRepositories = RepositoryController.getRepositoriesAll(null);

			// A nickname already used by a stored repository hides the Selection checkbox and
			// shows Replace instead. The row gets severity 20, which getBackground paints yellow;
			// a free nickname gets a visible Selection checkbox and severity 0.
			for (Repository repo : allRepositories) {
				String nickname = repo.getNickname();
				nicknameExists = false;
				for (Repository storedRepo : existingRepositories) {
					if (nickname.equals(storedRepo.getNickname())) {
						nicknameExists = true;
						break;
					}
				}

				Field selectionField = new Field();
				Field replaceField = new Field();
				Field errmsgField = new Field();
				selectionField.setId("Selection");
				selectionField.setType("B");
				selectionField.setValue("false");

				replaceField.setId("Replace");
				replaceField.setType("B");

				errmsgField.setId("ERRMSG");

				if (nicknameExists) { // nickname already exists
					selectionField.setVisible("false");
					selectionField.setEditable("false");

					replaceField.setVisible("true");
					replaceField.setEditable("true");
					replaceField.setValue("false");

					errmsgField.setValue("Nickname already taken");
					errmsgField.setSeverity(20);

				} else {

					selectionField.setVisible("true");
					selectionField.setEditable("true");

					replaceField.setVisible("false");
					replaceField.setValue("false");
					replaceField.setEditable("false");

					errmsgField.setValue("");
					errmsgField.setSeverity(0);
				}
				// putField is called for every imported repository, so re-entering the page
				// rebuilds the helper fields with fresh unticked values.
				repo.putField(selectionField);
				repo.putField(replaceField);
				repo.putField(errmsgField);
			}

			tableViewer.setInput(allRepositories);
			tableViewer.refresh();
			((Text) dialogFields.get("userId")).setFocus();

		}
		// Runs for both page types, after any new input is set.
		MdUtil.resizeTableColumns(tableViewer);
	}

	/**
	 * The "All" and "None" labels are matched by their text in LabelMouseListener, so changing
	 * their text would break the selection.
	 */
	private void initCheckFields(Composite container) {
		MouseListener labelMouseListener = new LabelMouseListener();

		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		comp.setLayoutData(gd_comp);
		comp.setLayout(new GridLayout(5, false));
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
	}

	class LabelMouseListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent e) {
			Label label = (Label) e.getSource();
			String labelText = label.getText();
			List<IModel> fis = (List<IModel>) tableViewer.getInput();
			// "All" ticks only rows whose ERRMSG is exactly empty, so rows already flagged, such
			// as a taken nickname, stay unselected.
			if ("All".equals(labelText)) {
				for (IModel fi : fis) {
					String errmsgValue = fi.getFieldValue("ERRMSG");
					if (errmsgValue !=null && errmsgValue.equals("")){
						fi.setFieldValue("Selection", "true");
					}
				}
			} else if ("None".equals(labelText)) {
				// "None" also clears Replace on import, because a ticked Replace would keep the
				// row counted as a replacement.
				for (IModel fi : fis) {
					fi.setFieldValue("Selection", "false");
					if (pageType == 2) {
						fi.setFieldValue("Replace", "false");
					}
				}
			} else if ("Same user".equals(labelText)) {
				for (IModel fi : fis) {
					String userValue = ((Combo) dialogFields.get("userId")).getText();
					if (fi.getFieldsField("userId").getValue().equalsIgnoreCase(userValue)) {
						fi.setFieldValue("Selection", "true");
					}
				}
			} else if ("Same host".equals(labelText)) {
				for (IModel fi : fis) {
					String hostValue = ((Combo) dialogFields.get("host")).getText();
					if (fi.getFieldsField("host").getValue().equalsIgnoreCase(hostValue)) {
						fi.setFieldValue("Selection", "true");
					}
				}
			}
			// Revalidates after the bulk change so the messages, severities and Finish button
			// match the new selection.
			doChecks();
			tableViewer.refresh();
		}

	}

	/**
	 * For import, the checks run in order and stop at the first failure: nicknames, then
	 * selection, then credentials. For example, a selected row with a taken nickname and Replace
	 * unticked gives only "Check nicknames. ". Export checks only that something is selected.
	 */
	public void doChecks() {
		StringBuffer sb = new StringBuffer();
		boolean allOk = true;
		boolean ok = true;
		String message;
		if (pageType == 2) {
			// nickname check:
			ok = checkNicknames();
			if (!ok) {
				sb.append("Check nicknames. ");
				allOk = false;
			} else {
				ok = checkSelection();
				if (!ok) {
					sb.append("No repository selected. ");
					allOk = false;
				} else {
					message = checkUserAndPasswords();
					if (!message.equals("")) {
						sb.append(message);
						allOk = false;
					}
				}
			}
		} else {
			ok = checkSelection();
			if (!ok) {
				sb.append("No repository selected. ");
				allOk = false;
			}
		}
		if (allOk) {
			if (pageType == 1) {
				setMessage("Press finish to export", IMessageProvider.INFORMATION);
			} else {
				setMessage("Press finish to import", IMessageProvider.INFORMATION);
			}
			setPageComplete(true);
		} else {
			setMessage(sb.toString(), IMessageProvider.WARNING);
			setPageComplete(false);
		}
		tableViewer.refresh();
	}

	/**
	 * Recomputes each row's visibility flags and ERRMSG. A clash exists when a stored repository
	 * has the same nickname or another imported row (different unique id) has it. With a clash, a
	 * ticked Replace gives severity 10 (green); a ticked Selection without Replace gives severity
	 * 30 (red) and fails the check; an untouched row gives severity 20 (yellow). Rows without a
	 * clash get severity 0 and no colour.
	 */
	private boolean checkNicknames() {
		List<Repository> mos = (List<Repository>) tableViewer.getInput();

		boolean ok = true;
		boolean nicknameExistsInLocalRepository = false;
		boolean nicknameExistsInImportedList = false;
		// Same list as mos, so each row is compared with every other row in the table.
		List<Repository> mosCopy = mos;

		for (Repository repo : mos) {

			String nickname = repo.getNickname();
			String uniqueId = repo.getUniqueId();
			nicknameExistsInLocalRepository = false;
			for (Repository storedRepo : existingRepositories) {
				if (nickname.equals(storedRepo.getNickname())) {
					nicknameExistsInLocalRepository = true;
					break;
				}
			}

			nicknameExistsInImportedList = false;
			for (Repository importRepo : mosCopy) {

				// another repository (different unique id) with the same nickname:
				if (!uniqueId.equals(importRepo.getUniqueId()) &&
						nickname.equals(importRepo.getNickname())) {

					nicknameExistsInImportedList = true;
					break;
				}
			}

			if (nicknameExistsInImportedList || nicknameExistsInLocalRepository) {
				repo.getFieldsField("Selection").setVisible("false");
				repo.getFieldsField("Selection").setEditable("false");
				repo.getFieldsField("Replace").setVisible("true");
				repo.getFieldsField("Replace").setEditable("true");
				if (Boolean.valueOf(repo.getFieldValue("Replace"))) {
					repo.getFieldsField("ERRMSG").setValue("Nickname taken - ok to replace");
					repo.getFieldsField("ERRMSG").setSeverity(10);
				} else {
					if (Boolean.valueOf(repo.getFieldValue("Selection"))) {
						repo.getFieldsField("ERRMSG").setValue("Nickname is already taken");
						repo.getFieldsField("ERRMSG").setSeverity(30);
						ok = false;
					} else {
						repo.getFieldsField("ERRMSG").setValue("Nickname is already taken");
						repo.getFieldsField("ERRMSG").setSeverity(20);
					}
				}
			} // nickname exists in either local repository or imported list

			else { // nickname not taken
				repo.getFieldsField("Selection").setVisible("true");
				repo.getFieldsField("Selection").setEditable("true");
				repo.getFieldsField("Replace").setVisible("false");
				repo.getFieldsField("ERRMSG").setValue("");
				repo.getFieldsField("ERRMSG").setSeverity(0);
			}
		}

		return ok;
	}

	/**
	 * True as soon as one row's Selection field reports true.
	 */
	private boolean checkSelection() {
		boolean hasSelection = false;
		List<IModel> mos = (List<IModel>) tableViewer.getInput();
		for (IModel mo : mos) {
			if (mo.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		}
		if (hasSelection) {
			return true;
		}
		return false;
	}

	/**
	 * Returns all problems joined into one string, and an empty string when both fields are
	 * filled; for example, both empty gives "Please provide user. Passwords is empty".
	 */
	private String checkUserAndPasswords() {
		StringBuffer sb = new StringBuffer();
		String user = ((Text) dialogFields.get("userId")).getText();
		if (user.equals("")) {
			sb.append("Please provide user. ");
		}

		String password = ((Text) dialogFields.get("password")).getText();
		if (password.equals("")) {
			sb.append("Passwords is empty");
			return sb.toString();
		}
		return sb.toString();
	}

	/**
	 * columnCount walks the label list and indexes FIELD_IDS and COLUMN_SIZES, while columnInt is
	 * the real table position and advances only when a column is created. Export skips "Replace"
	 * and "Messages", so "Nickname" is list entry 5 (width 100) but table column 4; on import it
	 * is column 5.
	 */
	protected void createTableColumns(TableViewer tableViewer) {
		int columnCount = 0;
		int columnInt = 0;
		List<Integer> columnSizes = COLUMN_SIZES;

		TableColumn[] columns = tableViewer.getTable().getColumns();

		for (String label : FIELDS_TO_USE_FOR_LABEL) {
			if (label != null && !label.equals("") || columns.length > columnInt) {
				try {
					boolean skip = false;
					if (pageType == 1 && (label.equals("Replace") || label.equals("Messages"))) {
						skip = true;
					}
					if (!skip) {
						// Each column stores its position ("ci") and field id so TableSortListener
						// can tell which column was clicked.
						TableViewerColumn tc = new TableViewerColumn(tableViewer, SWT.BORDER, columnInt);
						tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
						tc.getColumn().setMoveable(true);
						tc.getColumn().setData("ci", columnInt);
						String fieldId = FIELD_IDS.get(columnCount);
						tc.getColumn().setData("fieldId", fieldId);
						tc.getColumn().addListener(SWT.Selection, tableSortListener);
						tc.getColumn().setText(label);
						tc.getColumn().setWidth(columnSizes.get(columnCount));
						// The first column (Selection) is always editable; on import, Replace and
						// nickname are editable too, so a taken nickname can be renamed in place.
						if (columnInt == 0) {
							TableEditingSupport fieldsEditingSupport = new TableEditingSupport(tableViewer, columnInt,
									fieldId);
							tc.setEditingSupport(fieldsEditingSupport);
						} else if (pageType == 2 && (fieldId.equals("Replace") || fieldId.equals("nickname"))) {

							TableEditingSupport fieldsEditingSupport = new TableEditingSupport(tableViewer, columnInt,
									fieldId);
							tc.setEditingSupport(fieldsEditingSupport);
						}
						tc.getColumn().setResizable(true);
						tc.getColumn().setMoveable(true);

						columnInt++;
					}
				} catch (Exception e) {
					// it intentionally with no code
				}
				// Counts every label, including the skipped ones, so the lookups in the parallel
				// lists stay aligned.
				columnCount++;
			}
		}

		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);

	}

	/**
	 * Column indexes here follow the layout built by createTableColumns: on export host is column
	 * 1, on import the two checkbox columns come first and host is column 2.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {

		/**
		 * One Image per descriptor, created on first use and reused for every later row with the
		 * same checkbox state.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		/**
		 * Index from the latest getColumnText call, which getBackground reads because it receives
		 * no column index.
		 */
		int currColIndex = -1;

		public String getColumnText(Object obj, int columnIndex) {
			try {
				currColIndex = columnIndex;
				IModel model = (IModel) obj;
				if (pageType == 1) { // export
					if (columnIndex == 0) {
						return "";
					} else if (columnIndex == 1) {
						return model.getFieldValue("host");
					} else if (columnIndex == 2) {
						return model.getFieldValue("environment");
					} else if (columnIndex == 3) {
						return model.getFieldValue("userId");
					} else if (columnIndex == 4) {
						return model.getFieldValue("nickname");
					} else if (columnIndex == 5) {
						return model.getFieldValue("ERRMSG");
					} else {
						return "";
					}
				} else {
					// Columns 0 and 1 on import are the Selection and Replace checkboxes, drawn by
					// getColumnImage with no text.
					if (columnIndex < 2) {
						return "";
					} else if (columnIndex == 2) {
						return model.getFieldValue("host");
					} else if (columnIndex == 3) {
						return model.getFieldValue("environment");
					} else if (columnIndex == 4) {
						return model.getFieldValue("userId");
					} else if (columnIndex == 5) {
						return model.getFieldValue("nickname");
					} else if (columnIndex == 6) {
						return model.getFieldValue("ERRMSG");
					} else {
						return "";
					}
				}
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * The checkbox image comes from the field's image path. On import a checkbox is drawn only
		 * when its field is visible, which is how checkNicknames and onEnterPage swap between the
		 * Selection and Replace columns.
		 */
		public Image getColumnImage(Object obj, int columnIndex) {
			descriptor = null;
			image = null;

			IModel model = (IModel) obj;
			if (pageType == 1) {
				if (columnIndex == 0) {
					Field field = model.getFieldsField("Selection");
					if (field != null) {
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
					}
				}
			} else {
				Field field = null;
				if (columnIndex == 0) {
					field = model.getFieldsField("Selection");
				} else if (columnIndex == 1) {
					field = model.getFieldsField("Replace");
				}
				if (field != null) {
					if (field.canVisible()) {
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
					}
				}
			}

			if (descriptor != null) {
				image = imageCache.get(descriptor);
				if (image == null) {
					image = (Image) descriptor.createImage();
					imageCache.put(descriptor, image);
				}
			}
			return image;
		}

		/**
		 * Colours the message cell by ERRMSG severity: above 20 is red (30), above 10 is yellow
		 * (20), above 0 is green (10), and 0 has no colour. Any exception falls back to the
		 * default background.
		 */
		public Color getBackground(Object obj) {
			try {
				if (pageType == 1) {
					if (currColIndex == 5) {
						IModel model = (Model) obj;
						Field field = model.getFieldsField("ERRMSG");
						if (field.getSeverity() > 20) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						} else if (field.getSeverity() > 10) {
							return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
						} else if (field.getSeverity() > 0) {
							return SWTResourceManager.getColor(SWT.COLOR_GREEN);
						}
					}
				} else {
					if (currColIndex == 6) {
						IModel model = (Model) obj;
						Field field = model.getFieldsField("ERRMSG");
						if (field.getSeverity() > 20) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						} else if (field.getSeverity() > 10) {
							return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
						} else if (field.getSeverity() > 0) {
							return SWTResourceManager.getColor(SWT.COLOR_GREEN);
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}

		public Color getForeground(Object element) {
			return null;
		}

		public org.eclipse.swt.graphics.Font getFont(Object element) {
			return null;
		}

	}

	/**
	 * Implementation for in place editing of table cells.
	 */

	class TableEditingSupport extends EditingSupport {
		private TableViewer tableViewer;
		private CellEditor cellEditor;
		private int column;
		private String columnId;

		/**
		 * columnId names the model field edited in this column; every method looks the field up by
		 * it.
		 */
		public TableEditingSupport(final ColumnViewer viewer, int column, String columnId) {
			super(viewer);
			this.tableViewer = (TableViewer) viewer;

			this.column = column;
			this.columnId = columnId;
		}

		/**
		 * Editability follows the field's "editable" string, so checkNicknames and onEnterPage
		 * turn cells on and off by setting that flag; an exception means the cell is not editable.
		 */
		protected boolean canEdit(Object element) {
			try {
				IModel model = (IModel) element;

				Field field = model.getFieldsField(columnId);
				return Boolean.valueOf(field.getEditable());
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Boolean fields ("B") get a checkbox editor, and text fields ("A") get a text editor
		 * limited to the field's length.
		 */
		protected CellEditor getCellEditor(Object element) {
			try {
				IModel model = (IModel) element;

				Field field = model.getFieldsField(columnId);
				if (field.getType().equals("B")) {
					cellEditor = new CheckboxCellEditor(tableViewer.getTable(), SWT.CHECK);
				} else if (field.getType().equals("A")) {
					cellEditor = new TextCellEditor(tableViewer.getTable());
					((Text) cellEditor.getControl()).setTextLimit(field.getLength());
				}
				return cellEditor;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Converts the stored string to the type the editor from getCellEditor expects: a Boolean
		 * for "B" and a String for "A".
		 */
		protected Object getValue(Object element) {
			IModel model = (IModel) element;

			Field field = model.getFieldsField(columnId);
			if (field.getType().equals("B")) {
				return Boolean.parseBoolean(field.getValue());
			} else if (field.getType().equals("A")) {
				return (String) field.getValue();
			} else {
				return null;
			}
		}

		protected void setValue(Object element, Object value) {
			IModel model = (IModel) element;

			Field field = model.getFieldsField(columnId);
			if (field.getType().equals("B")) {
				model.getFieldsField(columnId).setValue(String.valueOf(value));
				// Ticking Replace on import also ticks Selection, so a replaced row counts as
				// selected in checkSelection and in getSelectedRepositories.
				if (pageType == 2 && columnId.equals("Replace")) {
					model.getFieldsField("Selection").setValue(String.valueOf(value));
				}
			} else if (field.getType().equals("A")) {
				model.getFieldsField(columnId).setValue((String) value);
			}

			// Each edit revalidates the whole table, so severities on other rows that share the
			// nickname update as well.
			doChecks();
			tableViewer.refresh(true);
		}
	}

	public class TableSortListener implements Listener {

		/**
		 * Records which column was clicked before building the comparator, because the comparator
		 * reads sortFieldId on every comparison.
		 */
		public void handleEvent(Event event) {
			sortColumnIndex = (Integer) event.widget.getData("ci");
			sortFieldId = (String) event.widget.getData("fieldId");
			final Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc);
		}

		/**
		 * Flips sortOrder before sorting; since doTableSort flips it back, this reapplies the
		 * direction of the last sort and leaves the next click's direction unchanged.
		 */
		public void resortTable() {
			if (sortFieldId != null) {
				sortOrder = !sortOrder;
				Comparator<IModel> toc = prepareTableComparator();
				doTableSort(toc);
			}
		}

		/**
		 * The collator order is used unless both values parse as floats, in which case numeric
		 * order wins; for example, "10" sorts after "9". The result is negated when sortOrder is
		 * false.
		 */
		private Comparator<IModel> prepareTableComparator() {
			final Comparator<IModel> toc = new Comparator<IModel>() {
				Collator collator = Collator.getInstance(Locale.getDefault());

				public int compare(IModel o1, IModel o2) {
					String val1, val2;
					val1 = o1.getFieldValue(sortFieldId);
					val2 = o2.getFieldValue(sortFieldId);

					int coll = collator.compare(val1, val2);
					try {
						float n1 = Float.parseFloat(val1);
						float n2 = Float.parseFloat(val2);
						if (n1 == n2) {
							coll = 0;
						} else if (n1 > n2) {
							coll = 1;
						} else {
							coll = -1;
						}
					} catch (Exception e) {

					}

					if (coll != 0 && !sortOrder) {
						coll = coll * -1;
					}
					return coll;
				}
			};
			return toc;
		}

		/**
		 * Sorts the input list in place and sets it again, so the rows are redrawn in the new
		 * order.
		 */
		private void doTableSort(Comparator<IModel> toc) {

			List<IModel> tos = (List<IModel>) tableViewer.getInput();

			Collections.sort(tos, toc);

			tableViewer.getTable().clearAll();

			tableViewer.setInput(tos);

			TableColumn[] columns = tableViewer.getTable().getColumns();
			for (int i = 0; i < columns.length; i++) {
				// Only the sorted column shows the direction image; every other header's image is
				// cleared.
				if (i == sortColumnIndex) {
					// setting images
					if (sortOrder) {
						columns[i].setImage(ascImage);
					} else {
						columns[i].setImage(descImage);
					}
				} else { // clean others:
					columns[i].setImage(null);
				}
			}
			sortOrder = !sortOrder;

			tableViewer.refresh();
		}
	}

	/**
	 * For import, the map keyed by nickname starts with the stored repositories, so a selected
	 * imported repository with the same nickname replaces the stored entry. The result is the
	 * stored set plus the new selections. For export it holds only the selected repositories; if
	 * two have the same nickname, the later one wins.
	 */
	public Repositories getSelectedRepositories() {

		List<Repository> tableViewerRepositories = (List<Repository>) tableViewer.getInput();
		Map<String, Repository> selectedRepositoryMap = new HashMap<String, Repository>();
		String user = null;
		String password = null;
		List<String> newUniqueIds = new ArrayList<>();
		boolean defaultRepositoryExists = false;

		if (pageType == 2) {
			user = ((Text) dialogFields.get("userId")).getText();
			password = ((Text) dialogFields.get("password")).getText();
			// put existing repositories into map:
			for (Repository repository : existingRepositories) {
				if (repository.isDefaultRepository()) {
					defaultRepositoryExists = true;
				}
				selectedRepositoryMap.put(repository.getNickname(), repository);
			}
		}
		for (Repository repository : tableViewerRepositories) {
			if (Boolean.valueOf(repository.getFieldValue("Selection"))) { // put
																			// into
																			// map

				if (pageType != 1) {
					// Every imported repository gets the user and password typed on this page.
					repository.setUserId(user);
					repository.setPassword(password);
					// Clears the imported default flag if a stored repository is already the
					// default.
					if (defaultRepositoryExists) {
						repository.setDefaultRepository(false);
					}
					repository.setStayDisconnected("true"); // setting it to
															// true at the
															// beginning so it
															// won't connect
															// automatically;
					boolean nok = true;
					// Draws random ids until one has not been handed out earlier in this call, so
					// the repositories imported together get distinct unique ids.
					while (nok) {
						String newUniqueId = RepositoryController.getRandomUniqueId();
						if (!newUniqueIds.contains(newUniqueId)) {
							newUniqueIds.add(newUniqueId);
							nok = false;
							repository.setUniqueId(newUniqueId);
						}
					}
					// Removes the page-only helper fields before the repository is returned.
					repository.removeFields("Selection", "Replace", "ERRMSG");
				} else {
					// Exported repositories leave with an empty password.
					repository.setPassword("");
					repository.removeFields("Selection", "ERRMSG");
				}
				selectedRepositoryMap.put(repository.getNickname(), repository);

			}
		}
		Repositories repositories = new Repositories();
		Collection<Repository> repositoriesFromMap = selectedRepositoryMap.values();
		repositories.setRepositories(new ArrayList<Repository>(repositoriesFromMap));

		return repositories;

	}

	/**
	 * Attached to the import user and password fields so each change revalidates the page.
	 */
	class PasswordModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			doChecks();
		}
	}

	/**
	 * Collects the distinct hosts and user ids of allRepositories in first-seen order, returned
	 * under the keys "hosts" and "users".
	 */
	private Map<String, String[]> getComboItems() {
		List<String> hosts = new ArrayList<>();
		List<String> users = new ArrayList<>();

		for (IModel model : allRepositories) {
			Repository repo = (Repository) model;
			if (!hosts.contains(repo.getHost())) {
				hosts.add(repo.getHost());
			}
			if (!users.contains(repo.getUserId())) {
				users.add(repo.getUserId());
			}
		}

		String[] returnHosts = new String[hosts.size()];
		returnHosts = hosts.toArray(returnHosts);
		String[] returnUsers = new String[users.size()];
		returnUsers = users.toArray(returnUsers);

		Map<String, String[]> comboReturn = new HashMap<>();
		comboReturn.put("hosts", returnHosts);
		comboReturn.put("users", returnUsers);
		return comboReturn;
	}
}
