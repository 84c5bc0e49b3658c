/*
 * Shows the ignore-pattern list in a multi-select list viewer, with a read-only explanation of the
 * pattern syntax below it, and a button bar of Add, Modify, Remove, Import list, Export list and
 * Close. The constructor loads g_ignoreEntries from IgnoreEntryController, and createDialogArea
 * hands that same list to the viewer as input. The selection listener records the chosen entries
 * in lastSelections, and buttonPressed reads them for Remove and Modify. Each change edits
 * g_ignoreEntries, writes the whole list back with IgnoreEntryController.writeEntries and mirrors
 * the change in the viewer's SWT list. createDialogArea must run before any button is handled,
 * because it sets g_parent and g_listViewer.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.dialogs.provider.IgnoreDialogLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.SWTResourceManager;

public class IgnoreListDialog extends MdDialog implements MdConstants {


	/**
	 * Each id links a button made in createButtonsForButtonBar to its branch in buttonPressed, so
	 * the ids must stay distinct.
	 */
	private static final int ADD_ENTRY = 100;
	private static final int REMOVE_ENTRY = 400;
	private static final int MODIFY_ENTRY = 200;
	private static final int IMPORT_LIST = 600;
	private static final int EXPORT_LIST = 700;
	private static final int CLOSE_ENTRY = 900;
	/**
	 * Shown in the read-only explanation area under the list.
	 */
	private static final String patternText = "Ignore file patterns like: '*ol*.*xt,al*lo*.do*,*.txt' etc." + "\n"
			+ "\n" + "'*' are any character sequences that can be after fix character sequences or followed by them.";
	/**
	 * Holds the entries from the latest structured selection, or null after a non-structured one.
	 * Remove and Modify reset it to null, so pressing either again needs a fresh selection.
	 */
	protected List<Object> lastSelections;
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	/**
	 * The same list object is the viewer input, and every change writes the whole list back out.
	 */
	private List<String> g_ignoreEntries;
	/**
	 * Static, so opening a second dialog replaces the viewer the listeners reach through sharedListViewer().
	 */
	private static ListViewer g_listViewer;
	private static Button g_importButton;


	public IgnoreListDialog(Shell parentShell) {
		super(parentShell);
		// SWT.CLOSE and SWT.RESIZE are left out, so the shell is left through the Close button.
		setShellStyle(SWT.BORDER | SWT.TITLE);
		g_ignoreEntries = IgnoreEntryController.getEntries();
	}

	public IgnoreListDialog() {
		// Uses the default display's active shell as parent; SWT returns null from getActiveShell
		// when no shell is active.
		super(Display.getDefault().getActiveShell());
		setShellStyle(SWT.BORDER | SWT.TITLE);
		g_ignoreEntries = IgnoreEntryController.getEntries();
	}

	// Gives the separately written listeners access to the shared list viewer.
	static ListViewer sharedListViewer() {
		return g_listViewer;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		// Kept so that buttonPressed can parent child dialogs and message boxes on this shell.
		g_parent = parent;

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;

		// SWT.MULTI lets one Remove act on several selected entries.
		g_listViewer = new ListViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		g_listViewer.setContentProvider(new MdViewContentProvider());
		g_listViewer.setLabelProvider(new IgnoreDialogLabelProvider());
		g_listViewer.setInput(g_ignoreEntries);

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		// Keeps the list at least 300 pixels tall when the grid shrinks.
		layoutData.minimumHeight = 300;
		g_listViewer.getControl().setLayoutData(layoutData);

		StyledText explainText = new StyledText(parent, SWT.BORDER);
		explainText.setText(patternText);
		explainText.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		explainText.setEditable(false);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		explainText.setLayoutData(layoutData);

		parent.getShell().setText("Ignore list");

		// Must follow the viewer's creation, since hookListeners dereferences g_listViewer.
		hookListeners();

		return parent;
	}



	protected void hookListeners() {

		g_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// toList gives the selection in viewer order, which is the order Remove lists
					// in its confirmation text.
					lastSelections = selection.toList();
					Iterator<Object> iterator = lastSelections.iterator();
					while (iterator.hasNext()) {
						iterator.next();
					}
				} else {
					// A non-structured selection leaves Remove and Modify with nothing to act on.
					lastSelections = null;
				}
			}
		});
	}

	private void hookDoubleClickAction() {
		g_listViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The viewer is static, so this uses the most recently created dialog's viewer.
				ISelection selection = g_listViewer.getSelection();
				((IStructuredSelection) selection).getFirstElement();
			}
		});
	}

	private void makeActions() {
		actionAdd = new Action() {
			@Override
			public void run() {
			}
		};
		actionAdd.setText("Add");
		actionAdd.setToolTipText("Add");
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));
		actionCopy = new Action() {
			@Override
			public void run() {
			}
		};
		actionCopy.setText("Copy");
		actionCopy.setToolTipText("Copy");
		actionCopy.setImageDescriptor(MdPlugin.getImageDescriptor("icons/copy.gif"));
		actionDelete = new Action() {
			@Override
			public void run() {
			}
		};
		actionDelete.setText("Remove");
		actionDelete.setToolTipText("Remove");
		actionDelete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}



	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == ADD_ENTRY) {
			AddTextDialog atd = new AddTextDialog(g_parent.getShell());
			atd.open();
			String textToAdd = atd.getIgnoreText();
			// A null or empty result from AddTextDialog leaves the list unchanged.
			if (textToAdd != null && !"".equals(textToAdd)) {
				saveToIgnoreEntries(textToAdd);
			}
		} else if (buttonId == REMOVE_ENTRY) {
			if (lastSelections != null) {
				// The message puts each entry on its own line between blank lines; for example,
				// selecting "*.txt" and "a*b" gives "\n\n*.txt\na*b\n\n".
				StringBuffer sb = new StringBuffer();
				sb.append("\n").append("\n");
				Iterator<Object> iterator = lastSelections.iterator();
				while (iterator.hasNext()) {
					Object object = iterator.next();
					sb.append(object.toString());
					sb.append("\n");
				}
				sb.append("\n");
				if (MessageDialog.openConfirm(g_parent.getShell(),
						"Confirm remove from ignore list", "Are you sure you want to remove: " + sb.toString() + " from ignore list?")) {
					removeFromIgnoreList();
				}
			}
			// Cleared whether or not the user confirmed the removal.
			lastSelections = null;
		} else if (buttonId == MODIFY_ENTRY) {
			if (lastSelections != null && !lastSelections.isEmpty()) {
				// When several entries are selected, only the first one is offered for editing.
				String textToModify = (String) lastSelections.get(0);
				ModifyTextDialog mtd = new ModifyTextDialog(g_parent.getShell(), (String) lastSelections.get(0));
				mtd.open();
				String modifiedText = mtd.getIgnoreText();
				if (modifiedText != null && !"".equals(modifiedText)) {
					modifyIgnoreText(textToModify, modifiedText);
				}
			}
			lastSelections = null;
		} else if (buttonId == CLOSE_ENTRY) {
			close();
		} else if (buttonId == IMPORT_LIST) {
			FileDialog fileDialog = new FileDialog(g_parent.getShell());
			String importFile = fileDialog.open();
			// FileDialog.open returns null when the file dialog is cancelled.
			if (importFile != null) {
				readImportFile(importFile);
			}
		} else if (buttonId == EXPORT_LIST) {
			// The save dialog opens only when there is at least one entry to write.
			if (g_ignoreEntries != null && !g_ignoreEntries.isEmpty()) {
				FileDialog fileDialog = new FileDialog(g_parent.getShell());
				String exportFile = fileDialog.open();
				if (exportFile != null) {
					writeExportFile(exportFile);
				}
			} else {
				MessageDialog.openInformation(g_parent.getShell(), "Nothing to export", "No entries in the ignore list available to export");
			}
		}
		// Every id, including the custom ones, is passed on to the superclass after it has been
		// handled here.
		super.buttonPressed(buttonId);
	}

	private void readImportFile(String fileToLoad) {
		// Entries already in the list are skipped, so importing the same file twice adds nothing
		// the second time.
		List<String> entries = IgnoreEntryController.getEntries(fileToLoad);
		if (entries != null && !entries.isEmpty()) {
			Iterator<String> iterator = entries.iterator();
			while (iterator.hasNext()) {
				String entry = iterator.next();
				if (!g_ignoreEntries.contains(entry)) {
					g_ignoreEntries.add(entry);
					g_listViewer.getList().add(entry);
				}
			}
		}
		// Runs even when the file gave no new entries, and the success message is shown in that
		// case too.
		IgnoreEntryController.writeEntries(g_ignoreEntries);
		g_listViewer.getList().update();
		g_listViewer.refresh();
		MessageDialog.openInformation(g_parent.getShell(), "Import successful", "The contents of the file " + fileToLoad + " has been imported.");
	}

	private void writeExportFile(String exportFile) {
		// Writes the in-memory list to the chosen path, as it stands at that moment.
		IgnoreEntryController.writeFile(new File(exportFile), g_ignoreEntries);
		MessageDialog.openInformation(g_parent.getShell(), "Export successful", "The contents of the ignore list has been exported to the file " + exportFile
				+ ".");
	}

	private void saveToIgnoreEntries(String textToAdd) {
		// contains compares with equals, so "*.TXT" and "*.txt" count as two separate entries.
		if (g_ignoreEntries.contains(textToAdd)) {
			MessageDialog.openInformation(g_parent.getShell(), "Entry already in list", textToAdd + " is already in the ignore list!");
		} else {
			g_ignoreEntries.add(textToAdd);
			// The list is saved before the viewer is updated.
			IgnoreEntryController.writeEntries(g_ignoreEntries);
			g_listViewer.getList().add(textToAdd);
			g_listViewer.getList().update();
			g_listViewer.refresh();
		}
	}

	private void removeFromIgnoreList() {
		Iterator<Object> iterator = lastSelections.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			// List.remove(Object) drops only the first equal entry.
			g_ignoreEntries.remove(object.toString());
			g_listViewer.getList().remove(object.toString());
			g_listViewer.getList().update();
			g_listViewer.refresh();
		}
		// The list is written once, after all the selected entries are gone.
		IgnoreEntryController.writeEntries(g_ignoreEntries);
	}

	private void modifyIgnoreText(String textToModify, String modifiedText) {
		// The position is recorded so that a duplicate rename can put the old entry back where it
		// was; it is -1 when the old text is absent, and then nothing is put back.
		int index = g_ignoreEntries.indexOf(textToModify);
		g_ignoreEntries.remove(textToModify);
		// On a duplicate the old entry is put back at its place in the backing list, and
		// nothing is saved.
		if (g_ignoreEntries.contains(modifiedText)) {
			if (index >= 0) {
				g_ignoreEntries.add(index, textToModify);
			}
			MessageDialog.openInformation(g_parent.getShell(), "Entry already in list", modifiedText + " is already in the ignore list!");
		} else {
			g_listViewer.getList().remove(textToModify);
			// The new text is appended at the end of the list. Renaming an entry to its own text
			// therefore passes the duplicate check, because the old copy was removed first, and
			// simply moves the entry to the end.
			g_ignoreEntries.add(modifiedText);
			IgnoreEntryController.writeEntries(g_ignoreEntries);
			g_listViewer.getList().add(modifiedText);
			g_listViewer.getList().update();
			g_listViewer.refresh();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Every button is created with the default flag set, and each call replaces the shell's
		// default button, so Close (the last one made) becomes the button that Enter presses.
		createButton(parent, ADD_ENTRY, "Add", true);
		createButton(parent, MODIFY_ENTRY, "Modify", true);
		createButton(parent, REMOVE_ENTRY, "Remove", true);
		createButton(parent, IMPORT_LIST, "Import list", true);
		createButton(parent, EXPORT_LIST, "Export list", true);
		createButton(parent, CLOSE_ENTRY, "Close", true);
	}
}
