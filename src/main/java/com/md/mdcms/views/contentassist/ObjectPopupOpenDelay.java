package com.md.mdcms.views.contentassist;

class ObjectPopupOpenDelay implements Runnable {
    final MdObjectProposalAdapter.ContentProposalPopup popup;

    ObjectPopupOpenDelay(MdObjectProposalAdapter.ContentProposalPopup popup) {
        this.popup = popup;
    }

    public void run() {
        MdObjectProposalAdapter.ContentProposalPopup.access$13(this.popup, true);
        try {
            // Waits 750 ms off the UI thread. An interrupt ends the wait early, and the isPopupValid
            // check below still decides whether to continue.
            Thread.sleep(750L);
        } catch (InterruptedException e) {
            ;
        }
        if (!MdObjectProposalAdapter.ContentProposalPopup.isPopupValid(this.popup))
            return;
        this.popup
                .getShell()
                .getDisplay()
                .syncExec(this.popup::showDescription);
    }
}
