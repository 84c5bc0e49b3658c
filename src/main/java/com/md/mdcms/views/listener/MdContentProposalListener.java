/*
 * Fills a text field's content-assist popup on demand: Ctrl+Space, or a call to
 * updateProposalsExtern, reads the field's stored settings and pushes a proposal list into its
 * MdContentProposalProvider. Settings are stored as SWT widget data on the Text under the keys
 * "model", "provider", "fieldName" or "fieldId", "catype" and "contentProposals". After a lookup
 * the listener writes "operation", "MODELFORPROPOSAL", "FUNCTION" and "MOREROWS" back onto the
 * widget. modelForProposal must be set through its setter beforehand, because it is passed to the
 * connection check, the concat-start builder and the controller lookup. Accepting a proposal
 * refreshes the optional TableViewer.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.views.contentassist.MdContentProposalProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Text;

public class MdContentProposalListener implements IContentProposalListener, KeyListener, MdConstants
{
    private static Logger LOG = LogManager.getLogger( MdContentProposalListener.class );
    private IModel modelForProposal;
    @SuppressWarnings("unused")
    private KeyEvent keyEvent;
    @SuppressWarnings("unused")
    private ModifyEvent modifyEvent;
    private TableViewer tableViewer;

    /**
     * Timing fields; in this class only startTime is written, at the start of each update.
     */
    long startTime = 0;
    long lapTime = 0;
    long endTime = 0;

    /**
     * The viewer is refreshed whenever a proposal is accepted.
     */
    public MdContentProposalListener( TableViewer tableViewer )
    {
        this.tableViewer = tableViewer;
    }

    /**
     * Leaves tableViewer null, so accepting a proposal then has no effect.
     */
    public MdContentProposalListener()
    {
    }

    @Override
    public void proposalAccepted( IContentProposal proposal )
    {
        if( tableViewer != null )
        {
            tableViewer.refresh();
        }
    }

    /**
     * Lets other code run the same lookup as Ctrl+Space without a key event.
     */
    public void updateProposalsExtern( Text textEntry )
    {
        String catype = ( String ) textEntry.getData( "catype" );
        String text = textEntry.getText();
        updateProposals( textEntry );
    }

    public void keyPressed( KeyEvent keyEvent )
    {
        // Assumes the listener is registered on a Text widget; the cast fails for any other
        // source.
        Text textEntry = ( Text ) keyEvent.getSource();
        String catype = ( String ) textEntry.getData( "catype" );

        // CTRL + SPACE requests the content proposals
        if( keyEvent.keyCode == SWT.SPACE && keyEvent.stateMask == SWT.CTRL )
        {
            // Reached only when the modifier state is exactly Ctrl, so Ctrl+Shift+Space does not
            // request proposals.
            String text = textEntry.getText();
            updateProposals( textEntry );
        }
    }

    @Override
    public void keyReleased( KeyEvent keyEvent )
    {
    }

    private void updateProposals( Text textEntry )
    {
        startTime = System.currentTimeMillis();
        try
        {
            IModel contentAssistModel = ( IModel ) textEntry.getData( "model" );
            MdContentProposalProvider contentProposalProvider = ( MdContentProposalProvider ) textEntry.getData( "provider" );
            String fieldName = ( String ) textEntry.getData( "fieldName" );

            // fieldId is the fallback key when no fieldName was stored on the widget.
            if( fieldName == null )
            {
                fieldName = ( String ) textEntry.getData( "fieldId" );
            }
            String connectionString = MdUtil.checkContentAssistConnection( fieldName, modelForProposal );

            String type = ( String ) textEntry.getData( "catype" );
            String contentAssistStart = null;
            // A catype starting with "C" gets a concat start string built from the field's model;
            // every other type passes null as the start.
            if( type.startsWith( "C" ) )
            {
                contentAssistStart = contentAssistModel.createContentAssistConcatStart( modelForProposal, fieldName );
            }
            ProposalData proposalData = null;
            // Precomputed proposals stored on the widget take priority: no lookup runs and no
            // operation or MOREROWS data is written.
            if( textEntry.getData( "contentProposals" ) != null )
            {
                proposalData = ( ProposalData ) textEntry.getData( "contentProposals" );
            }
            else
            {
                if( contentProposalProvider != null )
                {

                    // Type "F", in any case, reads proposals from MdStore using only the field
                    // name and model; every other type goes through ContentAssistController with
                    // the connection string and start text.
                    if( type.equalsIgnoreCase( "F" ) )
                    {
                        proposalData = MdStore.getContentProposalModels( fieldName, contentAssistModel );
                    }
                    else
                    {
                        proposalData = ContentAssistController.getContentProposalModels( fieldName, connectionString,
                            contentAssistModel, modelForProposal, contentAssistStart );
                    }
                    Operation outOperation = proposalData.getOperation();
                    // An Operation in the result sets MOREROWS to "true" and is stored with the
                    // returned model and function; without one, MOREROWS becomes "false".
                    if( outOperation != null )
                    {
                        textEntry.setData( "operation", outOperation );
                        textEntry.setData( "MODELFORPROPOSAL", proposalData.getModelForProposal() );
                        textEntry.setData( "FUNCTION", proposalData.getFunction() );
                        textEntry.setData( "MOREROWS", "true" );
                    }
                    else
                    {
                        textEntry.setData( "MOREROWS", "false" );
                    }
                }
            }
            // Replaces the provider's proposals; if any step above throws, the exception is logged
            // and the provider keeps its previous proposals.
            contentProposalProvider.setContentProposals( proposalData.getProposals() );
        }
        catch( Exception e )
        {
            MdLog.logError( LOG, e );
        }
    }

    public IModel getModelForProposal()
    {
        return modelForProposal;
    }

    public void setModelForProposal( IModel modelForProposal )
    {
        this.modelForProposal = modelForProposal;
    }
}
