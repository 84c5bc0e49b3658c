/*
 * Each button press builds or updates one TreeItemSearchData and hands it to the view's
 * doSetPositionProcess, which returns the data kept for the next press. Find, or any button while
 * no search is held, starts from the current root with the current options; Next and Previous only
 * flip the direction. The column combo is filled from the first row below the root, and g_fieldIds
 * maps each combo index to its field id. Changing the root or item drops the held search, and
 * closing tells the view once.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.TreeItemSearchData;
import com.md.mdcms.views.MdBasicListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Non-modal search in the tree of a list view, below the parent of the selected row: the text is
 * looked for in one column (or all), optionally in subfolders and in frames not loaded yet. Find
 * starts a search, Next and Previous step through the hits; the view selects and marks each hit
 * (MdBasicListView.doSetPositionProcess).
 */
public class FindObjectDialog extends Dialog {

	/**
	 * Custom button ids, passed to createButton and checked in buttonPressed; they must stay
	 * distinct from each other and from IDialogConstants.CLOSE_ID.
	 */
	private static final int FIND_ID = 100;
	private static final int NEXT_ID = 101;
	private static final int PREVIOUS_ID = 102;

	private final MdBasicListView g_view;
	private ITreeObject g_rootTreeObject;
	private TreeItem g_rootTreeItem;
	private TreeItemSearchData g_treeItemSearchData;
	/**
	 * Set on the first successful close, so a second close does not call closeFindDialog again.
	 */
	private boolean g_closed;

	/**
	 * Parallel to the combo items: combo index i selects g_fieldIds.get(i).
	 */
	private final List<String> g_fieldIds = new ArrayList<String>();
	private Combo g_fieldCombo;
	private Text g_searchText;
	private Button g_caseSensitive;
	private Button g_wholeWord;
	private Button g_includeSubfolders;
	private Button g_includeUnloadedFrames;
	private Button g_searchAllColumns;
	private Label g_resultLabel;

	public FindObjectDialog(Shell parentShell, MdBasicListView view, ITreeObject rootTreeObject, TreeItem rootTreeItem) {
		super(parentShell);
		// With a modeless shell and no blocking on open, open() returns at once and the user can
		// keep working in the view while the dialog stays up.
		setShellStyle(SWT.MODELESS | SWT.DIALOG_TRIM);
		setBlockOnOpen(false);
		g_view = view;
		g_rootTreeObject = rootTreeObject;
		g_rootTreeItem = rootTreeItem;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Find:");
		g_searchText = new Text(container, SWT.BORDER);
		g_searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(container, SWT.NONE).setText("Column:");
		g_fieldCombo = new Combo(container, SWT.READ_ONLY);
		fillFieldCombo();
		g_caseSensitive = createCheckbox(container, "Case sensitive");
		g_wholeWord = createCheckbox(container, "Whole word");
		g_includeSubfolders = createCheckbox(container, "Include subfolders");
		g_includeUnloadedFrames = createCheckbox(container, "Include rows not loaded yet");
		g_searchAllColumns = createCheckbox(container, "Search all columns");
		g_resultLabel = new Label(container, SWT.NONE);
		g_resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return container;
	}

	private Button createCheckbox(Composite parent, String text) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return button;
	}

	/**
	 * Offers the visible fields of the rows below the root.
	 */
	private void fillFieldCombo() {
		g_fieldIds.clear();
		g_fieldCombo.removeAll();
		ITreeObject[] children = g_rootTreeObject.getChildren();
		if (children != null && children.length > 0) {
			// Only the first child's fields are read, so they stand for the columns of every row
			// below the root.
			for (Field field : children[0].getFieldCollection()) {
				if (field.canVisible() && field.getLabel() != null && !field.getLabel().isEmpty()) {
					g_fieldIds.add(field.getId());
					g_fieldCombo.add(field.getLabel());
				}
			}
		}
		// With no offerable field the selection index stays -1, which startSearch turns into a
		// null search id and a search of all columns.
		if (!g_fieldIds.isEmpty()) {
			g_fieldCombo.select(0);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, FIND_ID, "Find", true);
		createButton(parent, NEXT_ID, "Next", false);
		createButton(parent, PREVIOUS_ID, "Previous", false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;
		}
		// Next or Previous before any Find, or after the root changed, acts like Find and starts a
		// fresh forward search.
		if (buttonId == FIND_ID || g_treeItemSearchData == null) {
			startSearch();
		} else if (buttonId == PREVIOUS_ID && g_treeItemSearchData.getItemIndex() <= 0) {
			return;
		} else {
			// Only the direction changes; text and options stay as set when the search started.
			g_treeItemSearchData.setFindNext(buttonId == NEXT_ID);
		}
		// The view's returned data replaces the held one, so the next press continues from it.
		g_treeItemSearchData = g_view.doSetPositionProcess(g_treeItemSearchData);
		String found = g_treeItemSearchData.getFoundText();
		// A hit is recorded among all found items and as the last found before the label is set;
		// without a hit the label says "Not found".
		if (g_treeItemSearchData.getFoundTreeItem() != null) {
			g_treeItemSearchData.addFoundToAll();
			g_treeItemSearchData.transferFoundToLastFound();
		}
		g_resultLabel.setText(found != null ? "Found: " + found : "Not found");
	}

	/**
	 * A new search from the root with the current options; the marks of the last one are removed.
	 */
	private void startSearch() {
		resetSearch();
		TreeItemSearchData data = new TreeItemSearchData();
		data.setSearchString(g_searchText.getText());
		// An index of -1 means nothing is selected, so no column id is set.
		data.setSearchId(g_fieldCombo.getSelectionIndex() < 0 ? null : g_fieldIds.get(g_fieldCombo.getSelectionIndex()));
		// Each new search gets a new random id.
		data.setSearchRandom(UUID.randomUUID().toString());
		data.setForwardSearch(true);
		data.setCaseSensitive(g_caseSensitive.getSelection());
		data.setWholeWord(g_wholeWord.getSelection());
		data.setIncludeSubfolders(g_includeSubfolders.getSelection());
		data.setIncludeUnloadedFrames(g_includeUnloadedFrames.getSelection());
		// Without any offerable column, all columns are searched even if the checkbox is off.
		data.setSearchAllColumns(g_searchAllColumns.getSelection() || g_fieldIds.isEmpty());
		data.setRootTreeObject(g_rootTreeObject);
		data.setRootTreeItem(g_rootTreeItem);
		g_treeItemSearchData = data;
	}

	@Override
	public boolean close() {
		// The view is told only when the shell really closed.
		boolean closed = super.close();
		if (closed && !g_closed) {
			g_closed = true;
			g_view.closeFindDialog();
		}
		return closed;
	}

	private void resetSearch() {
		if (g_treeItemSearchData != null) {
			g_treeItemSearchData.resetAllFoundItems();
			g_treeItemSearchData = null;
		}
	}

	/**
	 * The new root may have other columns, so the combo is refilled, and the held search is
	 * dropped so the next press starts from this root.
	 */
	public void setRootTreeObject(ITreeObject rootTreeObject) {
		resetSearch();
		g_rootTreeObject = rootTreeObject;
		fillFieldCombo();
	}

	public void setRootTreeItem(TreeItem rootTreeItem) {
		resetSearch();
		g_rootTreeItem = rootTreeItem;
	}

	public void setFocus() {
		getShell().setActive();
		g_searchText.setFocus();
	}

	public TreeItemSearchData getTreeItemSearchData() {
		return g_treeItemSearchData;
	}
}
