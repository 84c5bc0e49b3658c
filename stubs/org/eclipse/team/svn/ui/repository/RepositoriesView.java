/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.repository.RepositoriesView, which Maven
 * Central does not serve. Subversive's SVN Repositories view is not rebuilt: this view shows
 * nothing.
 */
package org.eclipse.team.svn.ui.repository;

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
