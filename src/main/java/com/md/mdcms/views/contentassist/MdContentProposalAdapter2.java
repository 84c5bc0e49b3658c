/*
 * Replaces the base adapter's popup opening with a delay runnable on a thread of its own, and
 * supplies the runnable used for the description delay. The static helpers give those runnables,
 * which live in the same package, access to the adapter's inherited key-down flag, its
 * auto-activation delay and its validity.
 */
package com.md.mdcms.views.contentassist;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Content assist that opens its popup after the auto-activation delay, unless another key is
 * pressed meanwhile (Adapter2ProposalDelay).
 */
public class MdContentProposalAdapter2 extends MdContentProposalAdapter
{
    public MdContentProposalAdapter2(Control control, IControlContentAdapter controlContentAdapter,
            IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters)
    {
        super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
    }

    @Override
    protected void openProposalPopup()
    {
        // A new thread per call: the caller returns at once, and the runnable decides later
        // whether the popup opens.
        new Thread(new Adapter2ProposalDelay(this)).start();
    }

    @Override
    Runnable createDescriptionDelay(ContentProposalPopup proposalPopup)
    {
        return new Adapter2PopupOpenDelay(proposalPopup);
    }

    /**
     * Package-private, so only classes of this package, such as the delay runnables, reach the
     * inherited flag through it.
     */
    static void setReceivedKeyDownOf(MdContentProposalAdapter2 adapter, boolean receivedKeyDown)
    {
        adapter.receivedKeyDown = receivedKeyDown;
    }

    static int autoActivationDelayOf(MdContentProposalAdapter2 adapter)
    {
        return adapter.getAutoActivationDelay();
    }

    static boolean isAdapterValid(MdContentProposalAdapter2 adapter)
    {
        return adapter.isValid();
    }

    static boolean receivedKeyDownOf(MdContentProposalAdapter2 adapter)
    {
        return adapter.receivedKeyDown;
    }
}
