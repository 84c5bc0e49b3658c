package com.md.mdcms.views.contentassist;

class ObjectProposalDelay implements Runnable {
    final MdObjectProposalAdapter adapter;

    ObjectProposalDelay(MdObjectProposalAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdObjectProposalAdapter.setReceivedKeyDownOf(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if isAdapterValid is true and receivedKeyDownOf is false.
            Thread.sleep(MdObjectProposalAdapter.autoActivationDelayOf(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdObjectProposalAdapter.isAdapterValid(this.adapter) && !MdObjectProposalAdapter.receivedKeyDownOf(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
