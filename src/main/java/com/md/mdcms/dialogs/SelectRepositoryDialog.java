/*
 * A dialog that lists the repositories read by RepositoryController and lets the user pick one.
 * The boolean constructor keeps only repositories connected to XA analysis. OK starts disabled and
 * is enabled once a Repository is selected; a double-click selects and confirms in one step. On
 * OK, buttonPressed stores the first selected element, which getSelectedRepository returns after
 * the dialog closes.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DialogResource;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.dialogs.provider.ChooseRepositoryLabelProvider;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectRepositoryDialog extends MdDialog {

	/**
	 * The resource key for the dialog title, looked up in the dialog properties file.
	 */
	private static String SELECT_REPOSTORY = "SELECT_REPOSTORY";

	private Repositories						g_repositoryLocations;

	private static ListViewer					g_listViewer;

	private Repository							g_selectedRepository;

	public SelectRepositoryDialog(boolean forXa) {
		super();
		g_repositoryLocations = RepositoryController.readAllRepositories(null);
		// null while no repository has been added yet
		if (g_repositoryLocations == null)
			g_repositoryLocations = new Repositories();
		// Only repositories whose isConnectToXaAnalysis is true are kept, for example 2 of 5 read.
		List<Repository> xaRepositories = new ArrayList<Repository>();
		for (Repository repository : g_repositoryLocations.getRepositories()) {
			if (repository.isConnectToXaAnalysis()) {
				xaRepositories.add(repository);
			}
		}
		// The filtered list replaces the stored one, so the viewer later shows only these
		// repositories.
		g_repositoryLocations.setRepositories(xaRepositories);
	}

	public SelectRepositoryDialog() {
		super();
		g_repositoryLocations = RepositoryController.readAllRepositories(null);
		// null while no repository has been added yet
		if (g_repositoryLocations == null)
			g_repositoryLocations = new Repositories();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		parent.getShell().setText(
				Resource.getString(DialogResource.PROPS_FILE,
						SELECT_REPOSTORY));

		// A single column with 2-pixel spacing and margins, so the list takes the whole width.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		container.setLayout(layout);

		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;

		g_listViewer = new ListViewer(container, SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL);
		g_listViewer.setContentProvider(new MdViewContentProvider());
		g_listViewer.setLabelProvider(new ChooseRepositoryLabelProvider());
		// The viewer's input is the list held by g_repositoryLocations, which may be filtered or
		// empty.
		g_listViewer.setInput(g_repositoryLocations.getRepositories());

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		// The list stays at least 300 pixels tall even when few repositories exist.
		layoutData.minimumHeight = 300;

		g_listViewer.getControl().setLayoutData(layoutData);
		g_listViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event
							.getSelection();
					if (selection != null
							&& selection.getFirstElement() instanceof Repository) {
						// OK is enabled before the simulated press, so the double-click works even
						// if the selection listener has not run yet; buttonPressed then reads the
						// same selection.
						getButton(IDialogConstants.OK_ID).setEnabled(true);
						buttonPressed(IDialogConstants.OK_ID);
					}
				}
			}
		});

		g_listViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							if (selection != null
									&& selection.getFirstElement() instanceof Repository) {
								// Only a Repository element enables OK; other selections leave the
								// button as it was.
								getButton(IDialogConstants.OK_ID).setEnabled(true);
							}
						}
					}
				});

		return container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Super must run first, because getButton only returns a button once it has been created
		// there.
		super.createButtonsForButtonBar(parent);

		// OK stays disabled until one of the viewer listeners enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Cancel leaves g_selectedRepository as it was, so it stays null unless an earlier OK set
		// it.
		if (buttonId == IDialogConstants.CANCEL_ID) {
		} else {
			IStructuredSelection selection = (IStructuredSelection) g_listViewer
					.getSelection();
			// OK can only be pressed after a Repository was selected, so the cast holds the chosen
			// element.
			g_selectedRepository = (Repository) selection.getFirstElement();
		}
		// Both paths pass the id on to the parent class for normal handling.
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns null when the dialog was cancelled or not yet confirmed with OK.
	 */
	public Repository getSelectedRepository() {
		return g_selectedRepository;
	}

}
