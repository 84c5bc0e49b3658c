/*
 * Content assist adapter for a text cell editor that also writes an accepted proposal into the
 * model field and marks the editor. The constructor registers that listener once the base adapter
 * is set up. Opening the popup goes through a delay runnable on a new thread. The static helpers
 * expose the inherited key-down flag, the delay and the validity to the runnables of this package.
 */
package com.md.mdcms.views.contentassist;

import com.md.mdcms.editors.IMdEditorOld;
import com.md.mdcms.model.Field;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Text;

/**
 * Content assist for the cell editor of a field in an editor's property table. The cell editor
 * closes when the popup takes the focus, so an accepted proposal is written into the field
 * itself and the editor's dirty state is updated. Like MdContentProposalAdapter2 it opens its
 * popup after the auto-activation delay (Adapter2OldProposalDelay).
 */
public class MdContentProposalAdapter2Old extends MdContentProposalAdapter
{
    public MdContentProposalAdapter2Old(Text text, Field field, IMdEditorOld editor,
            IControlContentAdapter controlContentAdapter, IContentProposalProvider proposalProvider,
            KeyStroke keyStroke, char[] autoActivationCharacters)
    {
        super(text, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
        // Runs on every accepted proposal in a fixed order: field value first, then the dirty
        // check, then the refresh, so both later steps see the new value.
        addContentProposalListener(proposal -> {
            // Once the cell editor is gone, the proposal's content is the only source left.
            // Otherwise the text control's whole current text is stored, not just the proposal.
            field.setValue(text.isDisposed() ? proposal.getContent() : text.getText());
            editor.setDirtyIfSo();
            editor.refresh();
        });
    }

    @Override
    protected void openProposalPopup()
    {
        // Like the other adapters, each opening attempt starts a thread of its own and returns at
        // once.
        new Thread(new Adapter2OldProposalDelay(this)).start();
    }

    @Override
    Runnable createDescriptionDelay(ContentProposalPopup proposalPopup)
    {
        return new Adapter2OldPopupOpenDelay(proposalPopup);
    }

    static void setReceivedKeyDownOf(MdContentProposalAdapter2Old adapter, boolean receivedKeyDown)
    {
        adapter.receivedKeyDown = receivedKeyDown;
    }

    static int autoActivationDelayOf(MdContentProposalAdapter2Old adapter)
    {
        return adapter.getAutoActivationDelay();
    }

    static boolean isAdapterValid(MdContentProposalAdapter2Old adapter)
    {
        return adapter.isValid();
    }

    static boolean receivedKeyDownOf(MdContentProposalAdapter2Old adapter)
    {
        return adapter.receivedKeyDown;
    }
}
