package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;

import org.eclipse.ui.PartInitException;

/**
 * Posted to the UI thread by ViewControllerClosure2 once the list is loaded, to open the list
 * view.
 */
class ViewControllerClosure2x1 implements Runnable {
  final ViewControllerClosure2 job;
  
  private final String listId;
  
  private final IModel selectedObject;

  ViewControllerClosure2x1(ViewControllerClosure2 job, String listId, IModel selectedObject) {
    this.job = job;
    this.listId = listId;
    this.selectedObject = selectedObject;
  }

  public void run() {
    try {
      // job.listObject is read when this runs, not when it is constructed, so the job must have
      // set it by then.
      ViewController.openView(this.listId, this.selectedObject.getSecondaryIdExtended(), this.job.listObject);
    } catch (PartInitException e) {
      MdLog.logError(ViewController.LOG, e);
    }
  }
}
