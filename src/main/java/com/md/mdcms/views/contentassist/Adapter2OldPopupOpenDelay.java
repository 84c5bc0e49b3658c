package com.md.mdcms.views.contentassist;

class Adapter2OldPopupOpenDelay implements Runnable {
    final MdContentProposalAdapter2Old.ContentProposalPopup popup;

    Adapter2OldPopupOpenDelay(MdContentProposalAdapter2Old.ContentProposalPopup popup) {
        this.popup = popup;
    }

    public void run() {
        MdContentProposalAdapter2Old.ContentProposalPopup.access$12(this.popup, true);
        try {
            // Waits 750 ms off the UI thread. An interrupt ends the wait early, and the isPopupValid
            // check below still decides whether to continue.
            Thread.sleep(750L);
        } catch (InterruptedException e) {
            ;
        }
        if (!MdContentProposalAdapter2Old.ContentProposalPopup.isPopupValid(this.popup))
            return;
        this.popup
                .getShell()
                .getDisplay()
                .syncExec(this.popup::showDescription);
    }
}
