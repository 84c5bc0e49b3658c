/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointTableView,
 * which Maven Central does not serve: the view listing the service entry points set in this
 * session (also those set after it opened); its viewer's input is the entry point manager.
 */
package com.ibm.etools.iseries.debug.internal.ui.sep;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.ibm.etools.iseries.debug.internal.sep.PhantomServiceEntryPoint;
import com.ibm.etools.systems.as400.debug.launchconfig.IDEALPlugin;

public class PhantomServiceEntryPointTableView extends ViewPart {

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent);
		viewer.setContentProvider((IStructuredContentProvider) input -> ArrayContentProvider.getInstance()
				.getElements(((PhantomServiceEntryPointListManager) input).getServiceEntryPoints()));
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				PhantomServiceEntryPoint entryPoint = (PhantomServiceEntryPoint) element;
				return entryPoint.getConnectionName() + ": " + entryPoint.getProgramDestination() + "/"
						+ entryPoint.getProgramName() + " " + entryPoint.getProgramType() + " "
						+ entryPoint.getModuleName() + " " + entryPoint.getProcedureName() + " ("
						+ entryPoint.getHitterUserProfile() + ")";
			}
		});
		viewer.setInput(IDEALPlugin.getServiceEntryPointManager());
		// an entry point set later is listed at once
		IDEALPlugin.getServiceEntryPointManager().addListener(() -> viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		}));
	}

	public TableViewer getViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
