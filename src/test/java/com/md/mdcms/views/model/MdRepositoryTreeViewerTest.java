/*
 * Builds a one-repository tree in a real SWT shell, marks the repository expanded, and calls the
 * viewer's collapse handler directly, as a button would. The test then checks that the
 * repository's expanded flag is cleared and that the tree widget's data is still the very root
 * object set as the viewer's input.
 */
package com.md.mdcms.views.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The repository tree's collapse for a button: the repository is collapsed and the tree keeps the
 * viewer's input.
 */
class MdRepositoryTreeViewerTest {

	@Test
	void collapseFromAButtonKeepsTheInputOfTheTree() {
		TreeObject root = new TreeObject();
		Repository repository = new Repository(new ArrayList<Field>());
		root.add(repository);
		// The repository is expanded before the viewer exists, so the collapse has a state to
		// clear.
		repository.setExpanded(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			MdRepositoryTreeViewer viewer = new MdRepositoryTreeViewer(shell, SWT.NONE, null);
			// A minimal content provider: children come from ITreeObject.getChildren, and
			// hasChildren is true only when that array is non-empty.
			viewer.setContentProvider(new ITreeContentProvider() {
				public Object[] getElements(Object input) {
					return ((ITreeObject) input).getChildren();
				}

				public Object[] getChildren(Object parent) {
					return ((ITreeObject) parent).getChildren();
				}

				public Object getParent(Object element) {
					return null;
				}

				public boolean hasChildren(Object element) {
					return getChildren(element).length > 0;
				}
			});
			viewer.setInput(root);

			viewer.handleTreeCollapse(repository);

			assertFalse(repository.isExpanded());
			// assertSame rather than assertEquals: the collapse must not leave another object as
			// the tree's data.
			assertSame(root, viewer.getTree().getData());
		} finally {
			// Disposing in finally frees the shell and the viewer's tree even when an assertion
			// fails.
			shell.dispose();
		}
	}
}
