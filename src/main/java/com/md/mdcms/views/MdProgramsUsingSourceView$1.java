/*
 * Selection listener for the programs-using-source view that returns when leftMousePressOK is
 * false and otherwise ends without acting.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class MdProgramsUsingSourceView$1 implements ISelectionChangedListener {
  final MdProgramsUsingSourceView view;

  MdProgramsUsingSourceView$1(MdProgramsUsingSourceView view) {
    this.view = view;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    IModel selectedObject = null;

    if (!(this.view.leftMousePressOK()))
      return;

  }
}
