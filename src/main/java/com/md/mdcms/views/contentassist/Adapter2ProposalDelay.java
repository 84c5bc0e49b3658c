package com.md.mdcms.views.contentassist;

class Adapter2ProposalDelay implements Runnable {
    final MdContentProposalAdapter2 adapter;

    Adapter2ProposalDelay(MdContentProposalAdapter2 adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdContentProposalAdapter2.setReceivedKeyDownOf(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if isAdapterValid is true and receivedKeyDownOf is false.
            Thread.sleep(MdContentProposalAdapter2.autoActivationDelayOf(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdContentProposalAdapter2.isAdapterValid(this.adapter) && !MdContentProposalAdapter2.receivedKeyDownOf(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
