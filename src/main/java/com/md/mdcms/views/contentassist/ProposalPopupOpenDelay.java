/*
 * Runs on a background thread: it passes true to access$10, waits 750 ms, then shows the
 * description on the UI thread if the popup is still valid.
 */
package com.md.mdcms.views.contentassist;

class ProposalPopupOpenDelay implements Runnable {
  final MdContentProposalAdapter.ContentProposalPopup popup;

  ProposalPopupOpenDelay(MdContentProposalAdapter.ContentProposalPopup popup) {
    this.popup = popup;
  }

  public void run() {
    MdContentProposalAdapter.ContentProposalPopup.access$10(this.popup, true);
    try {
      Thread.sleep(750L);
    } catch (InterruptedException e) {
      ;
    }
    if (!MdContentProposalAdapter.ContentProposalPopup.isPopupValid(this.popup)) return;
    // syncExec blocks until showDescription has run on the UI thread.
    this.popup.getShell().getDisplay().syncExec(this.popup::showDescription);
  }
}
