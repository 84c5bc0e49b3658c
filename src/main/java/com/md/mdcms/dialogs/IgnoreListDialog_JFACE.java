/*
 * Shows the ignore entries in a list viewer with Add, Modify, Remove and Close buttons. The
 * selection listener stores the selected entries as an array in lastSelections, and buttonPressed
 * hands them to the remove and modify helpers. Each change edits ignoreEntries, writes the whole
 * list back through IgnoreEntryController.writeEntries, and updates the viewer directly with
 * ListViewer.add or remove rather than a refresh. createDialogArea creates the viewer before it
 * attaches listeners and builds the actions.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.dialogs.provider.IgnoreDialogLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class IgnoreListDialog_JFACE extends MdDialog {

	private static final int ADD_ENTRY = 100;
	private static final int REMOVE_ENTRY = 400;
	private static final int MODIFY_ENTRY = 200;
	private static final int CLOSE_ENTRY = 900;
	/**
	 * Cleared after a remove but not after a modify, so a later modify acts on the old selection.
	 */
	protected Object[] lastSelections;
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	/**
	 * Loaded once, in the constructor, and used as the viewer's input.
	 */
	private List<String> ignoreEntries;
	/**
	 * Static, shared across instances, and read by the double-click listener through sharedListViewer().
	 */
	private static ListViewer listViewer;

	public IgnoreListDialog_JFACE() {
		super();
		ignoreEntries = IgnoreEntryController.getEntries();
	}

	// Gives the separately written listeners access to the shared list viewer.
	static ListViewer sharedListViewer() {
		return listViewer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		Composite comp = new Composite(parent, SWT.RESIZE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 768;
		comp.setLayout(gridLayout);
		listViewer = new ListViewer(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		listViewer.setContentProvider(new MdViewContentProvider());
		listViewer.setLabelProvider(new IgnoreDialogLabelProvider());
		listViewer.getControl().setSize(300, 300);
		listViewer.setInput(ignoreEntries);

		comp.getShell().setText("Ignore list");

		// The listeners are attached only after the viewer exists, because they dereference the
		// static field.
		hookListeners();
		makeActions();
		hookDoubleClickAction();

		return comp;
	}

	protected void hookListeners() {

		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// A non-structured selection leaves the previous array in place.
					lastSelections = selection.toArray();
				}
			}
		});
	}

	private void hookDoubleClickAction() {
		listViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = listViewer.getSelection();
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
			saveToIgnoreEntries(textToAdd);
		} else if (buttonId == REMOVE_ENTRY) {
			if (lastSelections != null) {
				removeFromIgnoreList(lastSelections);
				// Cleared only when a removal actually ran.
				lastSelections = null;
			}
		} else if (buttonId == MODIFY_ENTRY) {
			if (lastSelections != null && lastSelections.length > 0) {
				String textToModify = (String) lastSelections[0];
				ModifyTextDialog mtd = new ModifyTextDialog(g_parent.getShell(), (String) lastSelections[0]);
				mtd.open();
				String modifiedText = mtd.getIgnoreText();
				// The result is passed on unchecked; modifyIgnoreText returns early when it is
				// null.
				modifyIgnoreText(textToModify, modifiedText);
			}
		} else if (buttonId == CLOSE_ENTRY) {
			close();
		}
		super.buttonPressed(buttonId);
	}

	private void saveToIgnoreEntries(String textToAdd) {
		if (ignoreEntries.contains(textToAdd)) {
			MessageDialog.openInformation(g_parent.getShell(), "Entry already in list", textToAdd + " is already in the ignore list!");
		} else {
			ignoreEntries.add(textToAdd);
			IgnoreEntryController.writeEntries(ignoreEntries);
			// ListViewer.add inserts the element through the label provider, so no refresh is
			// needed.
			listViewer.add(textToAdd);
			listViewer.getList().update();
		}
	}

	private void removeFromIgnoreList(Object[] objs) {
		for (int i = 0; i < objs.length; i++) {
			String obj = (String) objs[i];
			// Removes only the first equal entry from the backing list.
			ignoreEntries.remove(obj);
			listViewer.remove(obj);
			listViewer.getList().update();
		}
		// The list is written once, after all the selected entries have been removed.
		IgnoreEntryController.writeEntries(ignoreEntries);		
	}

	private void modifyIgnoreText(String textToModify, String modifiedText) {
		// The old entry is removed from both the list and the viewer only after the duplicate check,
		// so a duplicate rename or a cancelled dialog keeps the old entry.
		if (modifiedText == null) {
			return;
		}
		// Renaming an entry to its own text passes this check. For example, modifying "*.txt" to
		// "*.txt" removes it and appends it again, which moves it to the end of the list.
		if (!modifiedText.equals(textToModify) && ignoreEntries.contains(modifiedText)) {
			MessageDialog.openInformation(g_parent.getShell(), "Entry already in list", modifiedText + " is already in the ignore list!");
		} else {
			ignoreEntries.remove(textToModify);
			listViewer.remove(textToModify);
			// The new text always goes to the end of the backing list.
			ignoreEntries.add(modifiedText);
			IgnoreEntryController.writeEntries(ignoreEntries);
			listViewer.add(modifiedText);
			listViewer.getList().update();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Each call sets its button as the shell default, replacing the previous one, so Close
		// ends up as the default button.
		createButton(parent, ADD_ENTRY, "Add", true);
		createButton(parent, MODIFY_ENTRY, "Modify", true);
		createButton(parent, REMOVE_ENTRY, "Remove", true);
		createButton(parent, CLOSE_ENTRY, "Close", true);
	}
}
