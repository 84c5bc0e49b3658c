package com.md.mdcms.views.contentassist;

class Adapter2OldProposalDelay implements Runnable {
    final MdContentProposalAdapter2Old adapter;

    Adapter2OldProposalDelay(MdContentProposalAdapter2Old adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdContentProposalAdapter2Old.access$19(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if access$27 is true and access$28 is false.
            Thread.sleep(MdContentProposalAdapter2Old.access$26(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdContentProposalAdapter2Old.access$27(this.adapter) && !MdContentProposalAdapter2Old.access$28(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
