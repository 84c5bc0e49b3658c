/*
 * Lists repository connections in a checkbox table so the user can pick which ones to export (page
 * type 1) or import (page type 2), and returns the chosen set. Each row is a Repository that
 * carries extra Selection, Replace and ERRMSG fields. The table's editing support, the All/None
 * labels and the check routines all read and write these fields. For import, onEnterPage must run
 * after createControl to load the imported and local repositories. Every later edit calls
 * doChecks, which tests nicknames, selection and the user and password inputs and then enables or
 * disables finish. getSelectedRepositories then merges the selected rows, keyed by nickname, into
 * a Repositories result.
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
 * List and select from all available username and password combination (repositories)
 * 
 *
 */
public class SelectRepositoryConnectionPage extends WizardPage implements MdConstants  {
	
	/**
	 * Column header labels. This list, FIELD_IDS and COLUMN_SIZES are parallel and are read at the
	 * same position in createTableColumns, so an entry added to one must be added to all three.
	 */
	private final static List<String> FIELDS_TO_USE_FOR_LABEL = Arrays.asList(
			"Selection", "Replace", "Host", "Environment", "User", "Nickname", "Messages"
	                                                                         );

	/**
	 * Column widths in pixels, matched by position to the header labels.
	 */
	private final static List<Integer> COLUMN_SIZES = Arrays.asList(50, 50, 200, 100, 100, 100, 200);
	
	/**
	 * Model field id shown in each column, matched by position to the header labels; the id is
	 * also stored on each column so a header click knows which field to sort by.
	 */
	private final static List<String> FIELD_IDS = Arrays.asList(
			"Selection", "Replace", "host", "environment", "userId", "nickname", "ERRMSG"
	                                                           );
	
	private Composite container;
	private TableViewer tableViewer;
	
	/**
	 * Import-mode input widgets keyed "userId" and "password"; checkUserAndPasswords, onEnterPage
	 * and getSelectedRepositories cast them back to Text, so createControl must have built them
	 * first.
	 */
	private Map<String, Object> dialogFields = new HashMap<String, Object>();
	/**
	 * Table rows and the viewer's input list: loaded in the constructor for export, and replaced
	 * by the imported repositories in onEnterPage for import.
	 */
	private List<Repository> allRepositories;
	
	private ViewLabelProvider tableLabelProvider;
	private TableSortListener tableSortListener;
	
	/**
	 * Sort direction shared by TableSortListener and its comparator: true keeps the natural order,
	 * false reverses it.
	 */
	boolean sortOrder;
	/**
	 * Table index of the last sorted column, -1 until a header is clicked; only used to decide
	 * which header gets the sort image.
	 */
	private int sortColumnIndex = -1;
	String sortFieldId = null;
	
	private int pageType = 0;
	
	private ImportDataObject importDataObject;
	/**
	 * Repositories already stored locally, loaded in onEnterPage for import only; checkNicknames
	 * and getSelectedRepositories iterate over it, so in import mode onEnterPage must run before
	 * they do.
	 */
	private List<Repository> existingRepositories;
	
	/**
	 * 
	 * @param pageType 1 = export, 2 = import
	 * @param importDataObject
	 */
	public SelectRepositoryConnectionPage(int pageType, ImportDataObject importDataObject) {
		super("First");

		this.importDataObject = importDataObject;
		this.pageType = pageType;
		
		if (pageType == 1) {
			this.setTitle("Select repositories to export");
			this.setDescription("Select repositories to export");
		} else {
			this.setTitle("Select repositories to import");
			this.setDescription("Select repositories to import");
		}
		
		// Export loads all stored repositories at construction and gives each an editable boolean
		// Selection field (type "B", starting "false") and an empty ERRMSG of severity 0; import
		// leaves the list unset until onEnterPage.
		if (pageType == 1) {
			this.allRepositories = RepositoryController.getRepositoriesAll(null);
			for (IModel model : allRepositories) {
				Field field = new Field("Selection", "false");
				field.setEditable("true");
				field.setType("B");
				model.putField(field);
				
				// The All label selects only rows whose ERRMSG is exactly empty, so this empty
				// value makes every exported row selectable by it.
				field = new Field("ERRMSG", "");
				field.setSeverity(0);
				model.putField(field);
			}
		}
	}

	/**
	 * 
	 * @wbp.parser.entryPoint
	 */
	public void createControl(Composite parent) {
		
		container = new Composite(parent, SWT.NONE);
		// Two grid columns: labels on the left, inputs on the right; the group and the table span
		// both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);
		
		// Import only: the user and password typed here are written onto every selected imported
		// repository in getSelectedRepositories.
		if (this.pageType == 2) {
		
			// -------------------------------------------------------------------------------------------------------
			// User and password for the imported repositories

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

			//listeners
			PasswordModifyListener pml = new PasswordModifyListener();

			// User		
			Label label = new Label(container, SWT.NONE);
			label.setText("User: ");
			label.setLayoutData(gd1);
			Text text = new Text(container, SWT.NONE);
			text.setText("");
			text.setTextLimit(Repository.LENGTH_USERID);
			text.setFocus();
			text.addModifyListener(pml);
			// Stored under "userId" so that onEnterPage can focus it and the check and result
			// methods can read it.
			dialogFields.put("userId", text);

			Label separator = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
			separator.setLayoutData(gd3);

			// Password		
			label = new Label(container, SWT.NONE);
			label.setText("Password: ");
			label.setLayoutData(gd1);
			text = new Text(container, SWT.PASSWORD);
			text.setLayoutData(gd2);
			text.setTextLimit(Repository.LENGTH_PASSWORD);
			text.setText("");
			text.addModifyListener(pml);
			dialogFields.put("password", text);

			// Confirm password		
			label = new Label(container, SWT.NONE);
			label.setText("Confirm Password: ");
			label.setLayoutData(gd1);

			separator = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
			separator.setLayoutData(gd3);

		}
		
		Group group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_group = new GridData(SWT.LEFT, SWT.BEGINNING, true, true, 2, 1);
		group.setLayoutData(gd_group);
		group.setLayout(new GridLayout(2, false));
		group.setText("Click for selection");
		group.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		
		// Puts the All/None selection labels inside the group.
		initCheckFields(group);

		tableViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(new MdViewContentProvider());
		
		tableLabelProvider = new ViewLabelProvider();
		tableViewer.setLabelProvider(tableLabelProvider);
		
		// Created before createTableColumns, which attaches this one listener to every column
		// header.
		tableSortListener = new TableSortListener();
		
		createTableColumns(tableViewer);

		// Lets the viewer map elements to table items through a hash table when rows are
		// refreshed.
		tableViewer.setUseHashlookup(true);
		
		GridData layoutData = new GridData();
		layoutData.heightHint = 300;
		layoutData.widthHint= 600;
		layoutData.horizontalSpan=2;
		layoutData.grabExcessHorizontalSpace=true;
		layoutData.grabExcessVerticalSpace=true;
		layoutData.horizontalAlignment=GridData.FILL;
		layoutData.verticalAlignment=GridData.FILL;
		
		tableViewer.getControl().setLayoutData(layoutData);
		tableViewer.getTable().setLayoutData(layoutData);
		
		// In import mode allRepositories is still null at this point; onEnterPage supplies the
		// real input later.
		tableViewer.setInput(allRepositories);
		tableViewer.refresh();
		
		// Resizes the whole wizard shell to the size computed for a 1000 by 600 hint.
		Point ps = this.getShell().computeSize(1000, 600);
		this.getShell().setSize(ps);
		
		setControl(container);
		// Finish stays disabled until doChecks finds everything in order.
		setPageComplete(false);
	}

	/**
	 * Prepares the selection, replace and message fields of the repositories
	 * to import, marking nicknames that are already taken
	 * 
	 */
	public void onEnterPage() {
		
		if (this.pageType == 2) {
			
			boolean nicknameExists = false;
			// The table rows become the repositories carried by importDataObject, replacing any
			// earlier list.
			allRepositories = importDataObject.getRepositories().getRepositories();
			
			existingRepositories = RepositoryController.getRepositoriesAll(null);
			
			// Each imported nickname is compared with every local one; the nickname must not be
			// null, because equals is called on it.
			for (Repository repo : allRepositories) {
				String nickname = repo.getNickname();
				nicknameExists = false;
				
				for (Repository storedRepo : existingRepositories) {
					if (nickname.equals(storedRepo.getNickname())) {
						nicknameExists = true;
						break;
					}
			    }
				
				// New Selection, Replace and ERRMSG fields are built on each entry into the page,
				// with Selection and Replace starting at "false".
				Field selectionField = new Field();
				Field replaceField = new Field();
				Field errmsgField = new Field();
				
				selectionField.setId("Selection");
				selectionField.setType("B");
				selectionField.setValue("false");

				replaceField.setId("Replace");
				replaceField.setType("B");
				
				errmsgField.setId("ERRMSG");
				
				// A taken nickname hides the Selection checkbox and offers Replace, with a
				// severity 20 warning that shows yellow; a free nickname shows Selection and hides
				// Replace.
				if (nicknameExists) {
					
					//Nickname exists, check status of replace
					selectionField.setVisible("false");
					selectionField.setEditable("false");
					
					replaceField.setVisible("true");
					replaceField.setEditable("true");
					replaceField.setValue("false");
					
					errmsgField.setValue("Nickname already taken");
					errmsgField.setSeverity(20);
					
				} else {
					
					//Nickname does not exist, allow selection
					selectionField.setVisible("true");
					selectionField.setEditable("true");
					
					replaceField.setVisible("false");
					replaceField.setValue("false");
					replaceField.setEditable("false");
					
					errmsgField.setValue("");
					errmsgField.setSeverity(0);
					
				}

				repo.putField(selectionField);
				repo.putField(replaceField);
				repo.putField(errmsgField);
				
			}
			
			// Sets the input again because allRepositories now refers to a different list than the
			// one the table holds.
			tableViewer.setInput(allRepositories);
			tableViewer.refresh();
			
			//set focus
			((Text)dialogFields.get("userId")).setFocus();
			
		}
		
		// Runs in both modes, so column widths adapt to the loaded rows.
		MdUtil.resizeTableColumns(tableViewer);

	}
	/**
	 * Initializes check fields when page is done
	 * 
	 * @param container
	 */
	private void initCheckFields(Composite container) {
		
		// One listener instance serves both labels and tells them apart by their text.
		final MouseListener labelMouseListener = new LabelMouseListener();
		
		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		comp.setLayoutData(gd_comp);
		// Five grid columns place "Check:", a spacer, "All", a spacer and "None" on a single row.
		comp.setLayout(new GridLayout(5, false));
		
		Label label;
		
		label = new Label(comp, SWT.NONE);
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
			// The branch is chosen by the clicked label's text.
			Label label = (Label) e.getSource();
			String labelText = label.getText();
			List<IModel> fis = (List<IModel>) tableViewer.getInput();
			// "All" selects only rows with an exactly empty ERRMSG. This leaves out import rows
			// with a nickname clash and includes every export row.
			if ("All".equals(labelText)) {
				for (IModel fi : fis) {
					String errmsgValue = fi.getFieldValue("ERRMSG");
					if (errmsgValue !=null && errmsgValue.equals("")){
						fi.setFieldValue("Selection", "true");
					}
				}
			} else if ("None".equals(labelText)) {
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
			// Re-validates so that the message and the finish button match the new selection.
			doChecks();
			tableViewer.refresh();
		}

	}
  
	/**
	 * Do check routines - if all is done - enables finish button
	 * 
	 */
	public void doChecks() {
		
		StringBuffer sb = new StringBuffer();
		boolean allOk = true;
		boolean ok = true;

		// Import checks run in a fixed order and stop at the first failure: nicknames, then
		// selection, then user and password. For example, a selected row without a clash but with
		// both inputs empty gives "Please provide user. Passwords is empty".
		if (this.pageType == 2) {
			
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
					String message = checkUserAndPasswords();
					if (!message.equals("")) {
						sb.append(message);
						allOk = false;
					}
				}
			}
			
		} else {
			
			// Export needs only one selected row to be complete.
			ok = checkSelection();
			if (!ok) {
				sb.append("No repository selected. ");
				allOk = false;
			}
		}

		
		if (allOk) {
			if (this.pageType == 1) {
				this.setMessage("Press finish to export", IMessageProvider.INFORMATION);
			} else {
				this.setMessage("Press finish to import", IMessageProvider.INFORMATION);
			}
			this.setPageComplete(true);
		} else {
			this.setMessage(sb.toString(), IMessageProvider.WARNING);
			this.setPageComplete(false);
		}
		
		// Refresh shows the ERRMSG texts and checkbox visibility that checkNicknames may have
		// changed.
		tableViewer.refresh();

	}
	
	/**
	 * Check nicknames, not possible duplicates. Sets error indicators
	 * 
	 * @return
	 */
	private boolean checkNicknames() {
		
		// Reads existingRepositories, so onEnterPage must have loaded it first.
		@SuppressWarnings("unchecked")
		List<Repository> mos = (List<Repository>)tableViewer.getInput();
		
		boolean ok = true;
		boolean nicknameExistsInLocalRepository = false;
		boolean nicknameExistsInImportedList = false;
		
		// Same list reference, so each imported row is compared with every other imported row.
		List<Repository>mosCopy = mos;  //same list, compared against itself
		
		// A row counts as clashing if its nickname matches a local repository or another imported
		// row; two imported rows sharing a nickname are both flagged even when neither exists
		// locally.
		for (Repository repo : mos) {
			String nickname = repo.getNickname();
			String uniqueId = repo.getUniqueId();
			
			nicknameExistsInLocalRepository = false;
			
			// Check local repositories for existing nickname
			for (Repository storedRepo : existingRepositories) {
				if (nickname.equals(storedRepo.getNickname())) {
					nicknameExistsInLocalRepository = true;
					break;
				}
		    }
			
			// Check nickname against repositories to be imported
			nicknameExistsInImportedList = false;
			for (Repository importRepo : mosCopy) {
				
				//don't check with self
				if (uniqueId.equals(importRepo.getUniqueId())) {
					continue;
				}
				
				if (nickname.equals(importRepo.getNickname())){
					nicknameExistsInImportedList = true;
					break;
				}
			}
			
			// For clashing rows, a ticked Replace gives severity 10 (green). Selected without
			// Replace gives severity 30 (red) and fails the check; otherwise severity is 20
			// (yellow). For example, renaming a selected row to a local nickname turns it red
			// until Replace is ticked or the row is deselected.
			if (nicknameExistsInImportedList || nicknameExistsInLocalRepository) {

				/*
				 if nickname taken but replace flagged - this is OK 
				 else nok - printout message accordingly
				 */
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

			} else {
				// Rows without a clash get their Selection checkbox back and lose the warning;
				// Replace is only hidden, so any value it held stays in the model.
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
	 * Check if there are any models selected
	 * 
	 * @return
	 */
	private boolean checkSelection() {
		
		boolean hasSelection = false;
		
		@SuppressWarnings("unchecked")
		List<IModel> mos = (List<IModel>)tableViewer.getInput();
		for (IModel mo : mos) {
			// Stops at the first selected row; an empty list gives false.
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
	 * Check user and passwords
	 * 
	 * @return
	 */
	private String checkUserAndPasswords() {
		
		StringBuffer sb = new StringBuffer();

		// The result is empty only when both inputs are non-empty, and doChecks treats an empty
		// result as success.
		String user = ((Text)dialogFields.get("userId")).getText();
		if (user.equals("")) {
			sb.append("Please provide user. ");
		}

		String password = ((Text)dialogFields.get("password")).getText();
		if (password.equals("")) {
			sb.append("Passwords is empty");
			return sb.toString();
		} 
		
		return sb.toString();
		
	}

	/**
	 * Create columns
	 * @param tableViewer
	 */
	protected void createTableColumns(TableViewer tableViewer) {

		// Two counters are needed because export skips labels. columnCount indexes FIELD_IDS and
		// COLUMN_SIZES, while columnInt is the position in the table.
		int columnCount = 0;  //field id counterpart - we might skip few
		int columnInt = 0;    //index in the columnt array
		
		List<Integer> columnSizes = COLUMN_SIZES;
		TableColumn[] columns = tableViewer.getTable().getColumns();
		// Example in export mode: "Replace" is skipped, so "Host" takes FIELD_IDS index 2 ("host")
		// and width 200 but becomes table column 1. Export gets five columns and import seven.
		for (String label : FIELDS_TO_USE_FOR_LABEL) {
			
			// True for every non-empty label, so each entry of the lists is visited.
			if ( !(label == null || label.equals("")) || columns.length > columnInt )  {

				try {
					
					boolean skip = false;
					if (this.pageType == 1) {
						if (label.equals("Replace") || label.equals("Messages")) {
							skip = true;
						}
					}
					
					if (!skip) {
						
						TableViewerColumn tc = new TableViewerColumn(tableViewer, SWT.BORDER, columnInt);
						tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
						tc.getColumn().setMoveable(true);
						
						// "ci" and "fieldId" are read back by TableSortListener to know which
						// column to mark and which field to compare.
						tc.getColumn().setData("ci", columnInt);
	
						String fieldId = FIELD_IDS.get(columnCount);
						tc.getColumn().setData("fieldId", fieldId);
						
						tc.getColumn().addListener(SWT.Selection, tableSortListener);
						tc.getColumn().setText(label);
						
						tc.getColumn().setWidth(columnSizes.get(columnCount));
	
						// Column 0 (Selection) always gets editing support; import also makes
						// Replace and nickname editable, and all other columns are display only.
						if (columnInt == 0) {
							tc.setEditingSupport(new TableEditingSupport(tableViewer, columnInt, fieldId));
						} else if (this.pageType == 2) {
							if (fieldId.equals("Replace") || fieldId.equals("nickname")) {
								tc.setEditingSupport(new TableEditingSupport(tableViewer, columnInt, fieldId));
							}
						}
						
						tc.getColumn().setResizable(true);
						tc.getColumn().setMoveable(true);
						
						columnInt++;
					}
				} catch (Exception ex) {
					//ignore - column is left out
				}
				// Advances for skipped and failed labels as well, which keeps the field ids and
				// widths aligned with their labels.
				columnCount++;
			}

		}

		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
	}

	public class TableSortListener implements Listener {

		public void handleEvent(Event event) {
			// Reads back the data that createTableColumns stored on the clicked column.
			sortColumnIndex = (Integer) event.widget.getData("ci");
			sortFieldId = (String) event.widget.getData("fieldId");
			final Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc);
		}

		/**
		 * Flips sortOrder first because doTableSort flips it again afterwards, so the rows are
		 * re-sorted in the direction last used; it does nothing until a header has been clicked.
		 */
		public void resortTable() {
			if (sortFieldId != null) {
				sortOrder = !sortOrder;
				Comparator<IModel> toc = prepareTableComparator();
				doTableSort(toc);
			}
		}

		private Comparator<IModel> prepareTableComparator() {
			// Values are compared by default-locale collation. When both values parse as floats,
			// numeric order replaces that result: "10" collates before "9" but compares greater as
			// numbers.
			final Comparator<IModel> toc = new Comparator<IModel>() {
				Collator collator = Collator.getInstance(Locale.getDefault());

				public int compare(IModel o1, IModel o2) {
					String val1, val2;
					// sortFieldId is read at comparison time, so the comparator follows whichever
					// field is current.
					val1 = o1.getFieldValue(sortFieldId);
					val2 = o2.getFieldValue(sortFieldId);

					int coll = collator.compare(val1, val2);
					// If either value fails to parse as a float, the collation result stands.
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

					// Nonzero results are negated when sortOrder is false, which reverses the
					// order.
					if (coll != 0 && !sortOrder) {
						coll = coll * -1;
					}
					return coll;
				}
			};
			return toc;
		}

		private void doTableSort(Comparator<IModel> toc) {

			List<IModel> tos = (List<IModel>) tableViewer.getInput();

			// Sorts the viewer's input list itself, so the table order and the list order stay the
			// same.
			Collections.sort(tos, toc);

			tableViewer.getTable().clearAll();

			tableViewer.setInput(tos);

			TableColumn[] columns = tableViewer.getTable().getColumns();
			for (int i = 0; i < columns.length; i++) {
				// The sorted column's header gets the ascending or descending image and all other
				// headers lose theirs.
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
			// Flipped after sorting so that the next header click sorts the other way.
			sortOrder = !sortOrder;

			tableViewer.refresh();
		}
	}

	/**
	 * Builds the result from rows whose Selection is "true", keyed by nickname, so a later row
	 * with the same nickname replaces an earlier one.
	 */
	public Repositories getSelectedRepositories() {
		
		@SuppressWarnings("unchecked")
		List<Repository> tableViewerRepositories = (List<Repository>)tableViewer.getInput();
		Map<String, Repository> selectedRepositoryMap = new HashMap<String, Repository>();

		String user = null;
		String password = null;
		List<String> newUniqueIds = new ArrayList<String>();
		boolean defaultRepositoryExists = false;
		
		// Import starts the map with every local repository, so the result is the full merged list
		// and not only the imported rows.
		if (this.pageType == 2) {

			user = ((Text)dialogFields.get("userId")).getText();
			password =((Text)dialogFields.get("password")).getText();
			
			for (Repository repository : existingRepositories) {
				if (repository.isDefaultRepository()) {
					defaultRepositoryExists = true;
				}
				selectedRepositoryMap.put(repository.getNickname(), repository);
			}
			
		}
		
		for (Repository repository : tableViewerRepositories) {
			
			if (Boolean.valueOf(repository.getFieldValue("Selection"))) {
				
				if (this.pageType != 1) {
					
					// Every selected imported row takes the single user and password typed on the
					// page and is set to stay disconnected.
					repository.setUserId(user);
					repository.setPassword(password);

					//if we already have default repository - turn off for all import repos
					if (defaultRepositoryExists) {
						repository.setDefaultRepository(false);
					}

					repository.setStayDisconnected("true");

					//pick a unique id not yet used in this import
					boolean nok = true;
					// Draws random ids until it gets one not drawn earlier in this call; ids are
					// checked only against those drawn here.
					while (nok) {
						String newUniqueId = RepositoryController.getRandomUniqueId();
						if (!newUniqueIds.contains(newUniqueId)) {
							newUniqueIds.add(newUniqueId);
							nok = false;
							repository.setUniqueId(newUniqueId);
						}
					}
					
					//cleanup
					repository.removeFields("Selection", "Replace", "ERRMSG");
					
				} else {
					//cleanup
					repository.setPassword("");
					// Exported rows have their password set to empty on the row object before they
					// are returned.
					repository.removeFields("Selection", "ERRMSG");
				}
				
				//replaces a repository with the same nickname
				selectedRepositoryMap.put(repository.getNickname(), repository);

			}
		}
		
		Repositories repositories = new Repositories();
		Collection<Repository> repositoriesFromMap = selectedRepositoryMap.values();
		
		// The result follows HashMap iteration order, not table order.
		repositories.setRepositories(new ArrayList<Repository>(repositoriesFromMap));

		return repositories;
	}

	/**
	 * Reruns doChecks on every change to the user or password text.
	 */
	class PasswordModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			doChecks();
		}
	}

	/**
	 * Collects the distinct hosts and users of all listed repositories
	 * 
	 * @return
	 */
	private Map<String, String[]>getComboItems() {

		// Collects the distinct hosts and user ids of allRepositories in first-seen order, so
		// allRepositories must already be loaded.
		List<String> hosts = new ArrayList<String>();
		List<String> users = new ArrayList<String>();
		
		for (IModel model : allRepositories) {
			Repository repo = (Repository)model;
			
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
		
		// The map holds the two arrays under the keys "hosts" and "users".
		Map<String, String[]> comboReturn = new HashMap<String, String[]>();
		comboReturn.put("hosts", returnHosts);
		comboReturn.put("users", returnUsers);
		
		return comboReturn;
	}	
	
	/**
	 * Provides cell editing for one column, bound to a field id; the editor kind follows the row
	 * field's type code.
	 */
	class TableEditingSupport extends EditingSupport {
		
		private TableViewer tableViewer;
		private CellEditor cellEditor;
		private int column;
		private String columnId;

		public TableEditingSupport(ColumnViewer viewer, int column,  String columnId) {
			super(viewer);
			this.tableViewer = (TableViewer)viewer;
			this.column = column;
			this.columnId = columnId;
		}

		@Override
		protected boolean canEdit(Object element) {
			// A cell is editable only when the row's field for this column has editable "true"; an
			// exception, for example from a row lacking the field, leaves it false.
			boolean canEdit = false;
			try {
	    		IModel model = (IModel)element;
	    		Field field = model.getFieldsField(columnId);
	    		canEdit = Boolean.valueOf(field.getEditable()).booleanValue();	
	    	} catch (Exception ex) {
	    		//ignore - we get exceptions if model is not specified column
	    	}		
			return canEdit;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			try {
		    	  IModel model = (IModel)element;
		    	  Field field = model.getFieldsField(columnId);
		    	  
		    	  // Type "B" gets a checkbox editor, and type "A" gets a text editor limited to
		    	  // the field's length.
		    	  if (field.getType().equals("B")) {
		    		  cellEditor = new CheckboxCellEditor(tableViewer.getTable(), SWT.CHECK);
		    	  } else if (field.getType().equals("A")) {
		    		  cellEditor = new TextCellEditor(tableViewer.getTable());
		    		  ((Text) cellEditor.getControl()).setTextLimit(field.getLength());

		    	  }
		    	  
			     } catch (Exception ex) {
			    	 //ignore - we get exceptions if model is not specified column
			    	 return null;
			     }			      
				return cellEditor;

		}

		@Override
		protected Object getValue(Object element) {

			IModel model = (IModel)element;
			Field field = model.getFieldsField(columnId);
			
			// Returns a Boolean for "B" fields and the string for "A" fields, the value types the
			// two editors expect.
			if (field.getType().equals("B")) {
		    		return Boolean.parseBoolean(field.getValue());
			} else if (field.getType().equals("A")) {
				return field.getValue();
			}
			
			return null;
			
		}

		@Override
		protected void setValue(Object element, Object value) {
			
	    	IModel model = (IModel)element;
	    	Field field = model.getFieldsField(columnId);
	    	
	    	if (field.getType().equals("B")) {
	    		// Booleans are stored back as the strings "true" or "false".
	    		model.getFieldsField(columnId).setValue(String.valueOf(value));
	    		if (pageType == 2) {
	    			// In import mode, setting or clearing Replace does the same to Selection, so a
	    			// replaced row is also selected.
	    			if (columnId.equals("Replace")) {
	    				model.getFieldsField("Selection").setValue(String.valueOf(value));
	    			}
	    		}
	    	} else if (field.getType().equals("A")) {
	    		model.getFieldsField(columnId).setValue((String)value);
	    	}
			
	    	// Re-validates after every edit so the message, colours and finish button follow the
	    	// change.
	    	doChecks();
	    	
			tableViewer.refresh(true);
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
		

		// cache of created checkbox images
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		/**
		 * The column index from the most recent getColumnText call; getBackground reads it because
		 * it receives no column index of its own.
		 */
		int currColIndex = -1;
		
		public String getColumnText(Object obj, int columnIndex) {
			try {
				
				currColIndex = columnIndex;
					
				IModel model = (IModel)obj;
	
				// Export has no Replace column, so its indices are one lower than import's: host
				// is column 1 in export and column 2 in import.
				if (pageType == 1) {
					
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
					}
				} else {
					// Columns 0 and 1 show checkboxes as images, so their text is empty.
					if (columnIndex <= 1) {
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
					}
				}
				
				return "";
			} catch (Exception ex) {
				return "";
			}				
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			
			descriptor = null;
			image = null;

			IModel model = (IModel)obj;

			if (pageType == 1) {
				
				if (columnIndex == 0) {
					
					Field field = model.getFieldsField("Selection");
					if (field != null) {
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
					}
				}
				
			} else {
				
				Field field = null;
				
				// 0 = Selection, 1 = Replace
				if (columnIndex == 0) {
					field = model.getFieldsField("Selection");
				} else if (columnIndex == 1) {
					field = model.getFieldsField("Replace");
				}
				
				// In import mode only fields marked visible get a checkbox image; a hidden
				// Selection or Replace leaves its cell blank.
				if (field != null) {
					if (field.canVisible()) {
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
					}
				}
			}
			
			// The cache lookup means each checkbox image is created only once per descriptor.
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
			// Colours follow the ERRMSG severity: above 20 is red, above 10 yellow, above 0 green,
			// and 0 uncoloured. So severity 30 is red, 20 yellow and 10 green. The column test
			// uses currColIndex from the last getColumnText call.
			try {
				if (pageType == 1) {

					if (currColIndex == 5) {
						IModel model = (Model)obj;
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
						IModel model = (Model)obj;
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
				
				return null;
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		public Color getForeground(Object obj) {
			return null;
		}

		@Override
		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			return null;
		}
	}
}
