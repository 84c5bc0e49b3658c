/*
 * The check state lives in the repository models themselves. The provider reads SELECT and the
 * listener writes it back, so the page sees the choices in the same list after OK. Rows whose
 * SELECT field is not editable are grayed, and a click on them is undone. The column texts come
 * from getter functions passed to addColumn.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Import of repositories from a file (preference page MdOpenRepository): lists the current
 * repositories, then the ones read from the file, each with its SELECT field as a checkbox, and
 * says which imported ones clash with a current nickname or default. Only rows whose SELECT field
 * is editable can be (un)checked. On OK the page keeps the checked repositories.
 */
public class RepositoryImportDialog extends Dialog {

	private final IModel g_listModel;

	public RepositoryImportDialog(IModel listModel) {
		super(Display.getDefault().getActiveShell());
		setShellStyle(getShellStyle() | SWT.RESIZE);
		g_listModel = listModel;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Import repositories");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// newCheckList puts a checkbox in the first column of each row.
		CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		addColumn(viewer, "Repository Nickname", 250, Repository::getNickname);
		addColumn(viewer, "Host", 150, Repository::getHost);
		addColumn(viewer, "", 200, RepositoryImportDialog::getNote);
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((IModel) element).isFieldValue("SELECT");
			}

			@Override
			public boolean isGrayed(Object element) {
				// Grayed marks the rows whose check cannot be changed.
				return !isSelectable(element);
			}
		});
		viewer.addCheckStateListener(event -> {
			if (isSelectable(event.getElement())) {
				((IModel) event.getElement()).setFieldValue("SELECT", String.valueOf(event.getChecked()));
			} else {
				// The table has already toggled the box when the listener runs, so setting the
				// opposite of event.getChecked restores it.
				viewer.setChecked(event.getElement(), !event.getChecked());
			}
		});
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The input is set last, after the columns and providers exist.
		viewer.setInput(g_listModel.getList());
		return container;
	}

	private static void addColumn(CheckboxTableViewer viewer, String title, int width, Function<Repository, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements that are not Repository instances get empty text.
				return element instanceof Repository ? text.apply((Repository) element) : "";
			}
		});
	}

	private static boolean isSelectable(Object element) {
		return element instanceof Repository && ((Repository) element).getFieldsField("SELECT").canEdit();
	}

	private static String getNote(Repository repository) {
		// The first flag that is set wins. For example, a current repository that also has
		// DUPLICATE_NICKNAME set still shows "current".
		if (repository.isFieldValue("ORIGINAL")) {
			return "current";
		}
		if (repository.isFieldValue("DUPLICATE_NICKNAME")) {
			return "nickname exists already";
		}
		return repository.isFieldValue("DUPLICATE_DEFAULT") ? "second default repository" : "imported";
	}
}
