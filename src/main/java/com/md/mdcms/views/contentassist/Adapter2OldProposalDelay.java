package com.md.mdcms.views.contentassist;

class Adapter2OldProposalDelay implements Runnable {
    final MdContentProposalAdapter2Old adapter;

    Adapter2OldProposalDelay(MdContentProposalAdapter2Old adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdContentProposalAdapter2Old.setReceivedKeyDownOf(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if isAdapterValid is true and receivedKeyDownOf is false.
            Thread.sleep(MdContentProposalAdapter2Old.autoActivationDelayOf(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdContentProposalAdapter2Old.isAdapterValid(this.adapter) && !MdContentProposalAdapter2Old.receivedKeyDownOf(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
