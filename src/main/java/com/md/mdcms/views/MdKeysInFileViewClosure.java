/*
 * Selection listener holding a view reference that calls the view's leftMousePressOK on every
 * selection change, matching the anonymous listener in MdKeysInFileView.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class MdKeysInFileViewClosure implements ISelectionChangedListener {
    final MdKeysInFileView view;

    MdKeysInFileViewClosure(MdKeysInFileView view) {
        this.view = view;
    }

    public void selectionChanged(SelectionChangedEvent event) {
        IModel selectedObject = null;
        view.leftMousePressOK();
    }
}
