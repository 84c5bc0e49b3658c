package com.md.mdcms.views.contentassist;

class Adapter2ProposalDelay implements Runnable {
    final MdContentProposalAdapter2 adapter;

    Adapter2ProposalDelay(MdContentProposalAdapter2 adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdContentProposalAdapter2.access$19(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if access$26 is true and access$27 is false.
            Thread.sleep(MdContentProposalAdapter2.access$25(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdContentProposalAdapter2.access$26(this.adapter) && !MdContentProposalAdapter2.access$27(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
