/*
 * Stand-in for Subclipse's org.tigris.subversion.subclipse.ui.repository.RepositoriesView, which
 * Maven Central does not serve. Subclipse's SVN Repositories view is not rebuilt: this view shows
 * nothing.
 */
package org.tigris.subversion.subclipse.ui.repository;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class RepositoriesView extends ViewPart {

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {
	}
}
