/*
 * Opens a primary-modal dialog that lists the given type strings and reports which one the user
 * picked. createDialogArea fills a ListViewer with the list and then registers the listeners. The
 * selection listener stores the first selected element. buttonPressed copies that element into the
 * result returned by getSelectedObjectType. A double-click takes the same path by calling
 * buttonPressed with OK.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.dialogs.provider.IgnoreDialogLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TypeDialog extends MdDialog implements MdConstants {

	/**
	 * Updated on every selection change; holds null when the selection is not structured.
	 */
	protected Object g_lastSelection;
	private List<String> g_types;
	/**
	 * Static, so every instance shares one viewer reference, and each createDialogArea call
	 * overwrites it.
	 */
	private static ListViewer g_listViewer;
	private String g_selectedObjectType;

	public TypeDialog(List<String> types) {
		super(Display.getDefault().getActiveShell());
		// Only a title and border with primary modality; unlike a resizable shell, there is no
		// close box or resize handle.
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.PRIMARY_MODAL);
		g_types = types;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);	
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;

		g_listViewer = new ListViewer(parent, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);		 
		g_listViewer.setContentProvider( new MdViewContentProvider() );
		g_listViewer.setLabelProvider(new IgnoreDialogLabelProvider());
		// The type list itself is the viewer input; no copy is made here.
		g_listViewer.setInput(g_types);		

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.minimumHeight = 100;
		g_listViewer.getControl().setLayoutData(layoutData);

		parent.getShell().setText("Choose type for object");
		hookListeners();
		// Returns the parent composite itself, whose layout was replaced above, rather than a new
		// container.
		return parent;
	}
	
	protected void hookListeners() {
		g_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {				
			public void selectionChanged(SelectionChangedEvent event) {
				if ( event.getSelection() instanceof IStructuredSelection ) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();					
					g_lastSelection = selection.getFirstElement();
				} else {
					g_lastSelection = null;				
				}				
			}
		});
		
		hookDoubleClickAction();
	}
	
	private void hookDoubleClickAction() {
		g_listViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = g_listViewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();		
				// The cast holds because the input elements are the Strings from g_types; an empty
				// selection gives null.
				g_selectedObjectType = (String) obj;
				// Routing through buttonPressed saves the location and closes the dialog; there
				// the result is reassigned from g_lastSelection.
				buttonPressed(IDialogConstants.OK_ID);
			}
		});
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Runs for every button, Cancel included, so the result is the last selection or null if
		// nothing was selected.
		g_selectedObjectType = (String) g_lastSelection;
		super.buttonPressed(buttonId);
	}
	
	public String getSelectedObjectType() {
		return g_selectedObjectType;
	}
	
}
