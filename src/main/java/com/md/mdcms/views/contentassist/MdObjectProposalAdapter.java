/*
 * Content assist adapter that hands its popup opening and its description delay to their own delay
 * runnables, with a new thread per opening attempt. It also holds the session id that its user
 * sets. The static helpers let the runnables of this package read and set the inherited key-down
 * flag, and read the delay and the adapter's validity.
 */
package com.md.mdcms.views.contentassist;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Content assist for IBM i object names; like MdContentProposalAdapter2 it opens its popup after
 * the auto-activation delay (ObjectProposalDelay).
 */
public class MdObjectProposalAdapter extends MdContentProposalAdapter
{
    /**
     * Null until setSessionId is called; the setter stores the value as given, null included.
     */
    private Integer sessionId;

    public MdObjectProposalAdapter(Control control, IControlContentAdapter controlContentAdapter,
            IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters)
    {
        super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
    }

    /**
     * @param sessionId session of the repository whose objects are proposed
     */
    public void setSessionId(Integer sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    protected void openProposalPopup()
    {
        // Returns at once; the runnable decides on its own thread whether the popup opens.
        new Thread(new ObjectProposalDelay(this)).start();
    }

    @Override
    Runnable createDescriptionDelay(ContentProposalPopup proposalPopup)
    {
        return new ObjectPopupOpenDelay(proposalPopup);
    }

    /**
     * Package-private access to the inherited flag for the runnables of this package.
     */
    static void setReceivedKeyDownOf(MdObjectProposalAdapter adapter, boolean receivedKeyDown)
    {
        adapter.receivedKeyDown = receivedKeyDown;
    }

    static int autoActivationDelayOf(MdObjectProposalAdapter adapter)
    {
        return adapter.getAutoActivationDelay();
    }

    static boolean isAdapterValid(MdObjectProposalAdapter adapter)
    {
        return adapter.isValid();
    }

    static boolean receivedKeyDownOf(MdObjectProposalAdapter adapter)
    {
        return adapter.receivedKeyDown;
    }
}
