/*
 * Runs on a background thread: it passes true to access$12, waits 750 ms, then, if isPopupValid
 * still holds, runs showDescription on the UI thread through the popup shell's display.
 */
package com.md.mdcms.views.contentassist;

class Adapter2PopupOpenDelay implements Runnable {
    final MdContentProposalAdapter2.ContentProposalPopup popup;

    Adapter2PopupOpenDelay(MdContentProposalAdapter2.ContentProposalPopup popup) {
        this.popup = popup;
    }

    public void run() {
        MdContentProposalAdapter2.ContentProposalPopup.access$12(this.popup, true);
        try {
            // An interrupt ends the wait early, but the popup is still checked before anything is
            // shown.
            Thread.sleep(750L);
        } catch (InterruptedException e) {
            ;
        }
        if (!MdContentProposalAdapter2.ContentProposalPopup.isPopupValid(this.popup))
            return;
        // syncExec blocks this thread until showDescription has run on the UI thread, where SWT
        // widget access is allowed.
        this.popup.getShell().getDisplay()
                .syncExec(this.popup::showDescription);
    }
}
