package com.md.mdcms.views.contentassist;

class ObjectProposalDelay implements Runnable {
    final MdObjectProposalAdapter adapter;

    ObjectProposalDelay(MdObjectProposalAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        MdObjectProposalAdapter.access$22(this.adapter, false);
        try {
            // Sleeps for the adapter's configured delay, and an interrupt only shortens it. The UI
            // step runs only if access$29 is true and access$30 is false.
            Thread.sleep(MdObjectProposalAdapter.access$28(this.adapter));
        } catch (InterruptedException e) {
            ;
        }
        if (MdObjectProposalAdapter.access$29(this.adapter) && !MdObjectProposalAdapter.access$30(this.adapter)) {
            this.adapter.getControl()
                    .getDisplay()
                    .syncExec(() -> this.adapter.openProposalPopup(true));
            return;
        }
    }
}
