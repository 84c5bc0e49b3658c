/*
 * Reloads the tree of the view reached through access$0 and then reselects and shows a node.
 * IFSFileObject views use loadTreeAndExpand3 and reselect the item g_til_object, ignoring any
 * failure. Other views use loadTreeAndExpand2 and reselect the item at index g_til, but only if
 * the reloaded tree still has more than g_til items. The tree columns are resized last in both
 * cases.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdUtil;
import com.md.mdcms.model.IFSFileObject;

class MdBasicListViewClosure62x2 implements Runnable {
	final MdBasicListView$62 outer;

	MdBasicListViewClosure62x2(MdBasicListView$62 outer) {
		this.outer = outer;
	}

	public void run() {
		/*
		 * Load tree and search current node.
		 */
		if (MdBasicListView$62.access$0(outer).g_viewObject instanceof IFSFileObject) {
			MdBasicListView$62.access$0(outer).loadTreeAndExpand3();
		} else {
			MdBasicListView$62.access$0(outer).loadTreeAndExpand2();
		}

		if (MdBasicListView$62.access$0(outer).g_viewObject instanceof IFSFileObject) {
			try {
				MdBasicListView$62.access$0(outer).g_treeViewer.getTree()
						.setSelection(MdBasicListView$62.access$0(outer).g_til_object);
				MdBasicListView$62.access$0(outer).g_treeViewer.getTree().showSelection();
			} catch (Exception ex) {
			}
		} else {
			int newLength = MdBasicListView$62.access$0(outer).g_treeViewer.getTree().getItems().length;
			// Example: with g_til at 3, a reloaded tree of 3 items selects nothing, while one of 4
			// items selects the fourth.
			if (newLength > MdBasicListView$62.access$0(outer).g_til) {
				MdBasicListView$62.access$0(outer).g_treeViewer.getTree()
						.setSelection(MdBasicListView$62.access$0(outer).g_treeViewer.getTree()
								.getItem(MdBasicListView$62.access$0(outer).g_til));
				MdBasicListView$62.access$0(outer).g_treeViewer.getTree().showSelection();
			}
		}

		MdUtil.resizeTreeColumns(MdBasicListView$62.access$0(outer).g_treeViewer);
	}
}
