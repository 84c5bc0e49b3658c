/*
 * Serves whatever proposal array was last set from outside, and ignores the typed contents and the
 * cursor position; the strings given to the constructor only reach the superclass.
 */
package com.md.mdcms.views.contentassist;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;

public class MdContentProposalProvider extends SimpleContentProposalProvider
        implements IContentProposalProvider {
    private IContentProposal[] contentProposals;

    public MdContentProposalProvider(String[] proposals) {
        super(proposals);
    }

    public IContentProposal[] getProposals(String contents, int position) {
        // Returns null until setContentProposals has been called, and returns the stored array as
        // it is, with no filtering by contents.
        return contentProposals;
    }

    public void setContentProposals(IContentProposal[] contentProposals) {
        this.contentProposals = contentProposals;
    }

}
