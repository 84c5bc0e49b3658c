package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.TreeObject;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class MdTreeContentProviderTest {

	@Test
	void invisibleRootShowsItsChildrenAndEachRowItsOwnChildren() {
		TreeObject root = new TreeObject();
		TreeObject library = node("MDLIB");
		TreeObject program = node("PGM001");
		root.add(library);
		library.add(program);
		root.add(node("MDLIB2"));

		Shell shell = new Shell(Display.getDefault());
		try {
			TreeViewer viewer = new TreeViewer(shell);
			viewer.setContentProvider(new MdTreeContentProvider());
			viewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((TreeObject) element).getFieldValue("MDOBJN");
				}
			});
			viewer.setInput(root);
			viewer.expandAll();

			TreeItem[] top = viewer.getTree().getItems();
			assertEquals(2, top.length);
			assertEquals("MDLIB", top[0].getText());
			assertEquals("PGM001", top[0].getItems()[0].getText());
			assertEquals(0, top[1].getItemCount());
		} finally {
			shell.dispose();
		}
	}

	private TreeObject node(String name) {
		TreeObject node = new TreeObject();
		node.putField(new Field("MDOBJN", name));
		return node;
	}
}
