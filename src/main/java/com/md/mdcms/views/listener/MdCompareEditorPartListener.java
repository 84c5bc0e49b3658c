/*
 * Cleans up after a compare editor closes. When the closed part's site id equals the stored editor
 * id and its left compare item points to the same local file as the stored FileThreadObject, the
 * listener releases the lock held for that object, if any, and deletes the local file. Callers
 * must set both fileThreadObject and editorId before the editor closes. A successful cleanup
 * clears both fields, so later closes do nothing until the setters are called again. All other
 * part events are ignored.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.views.compare.ICompareItem;
import com.md.mdcms.views.compare.MdCompareEditorInput;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class MdCompareEditorPartListener implements IPartListener
{
    private static Logger LOG = LogManager.getLogger( MdCompareEditorPartListener.class );
    private FileThreadObject fileThreadObject = null;
    private String editorId = null;

    public void partActivated( IWorkbenchPart part )
    {
    }

    public void partBroughtToTop( IWorkbenchPart part )
    {
    }

    public void partClosed( IWorkbenchPart part )
    {
        // The null check comes first, so after cleanup has cleared the state the site id is not
        // even compared.
        if( fileThreadObject != null && part.getSite().getId().equals( editorId ) )
        {
            IEditorPart editorPart = ( IEditorPart ) part.getSite().getPart();
            MdCompareEditorInput compareEditorInput = ( MdCompareEditorInput ) editorPart.getEditorInput();
            try
            {

                ICompareItem leftItem = compareEditorInput.getLeft();
                String localFilePathName = leftItem.getRemoteFileInformation().getLocalFilePathName();
                // Only the left item's local path is compared; a compare editor with the same id
                // but a different file leaves the stored state untouched.
                if( localFilePathName.equals( fileThreadObject.getLocalFilePathName() ) )
                {
                    File file = new File( fileThreadObject.getLocalFilePathName() );
                    // If the file is already gone, no lock is released and the fields stay set.
                    if( file.exists() )
                    {
                        // The lock is released only when the static check reports it held for this
                        // session id and mdreqn.
                        if( ConnectionController.isObjectLocked( fileThreadObject.getSessionId(),
                            fileThreadObject.getMdreqn() ) )
                        {
                            ConnectionController connectionController = new ConnectionController();
                            connectionController.releaseLock( fileThreadObject.getSessionId(), fileThreadObject.getMdreqn() );
                        }
                        // A failed delete is not reported separately; the state below is cleared
                        // either way.
                        boolean deleted = file.delete();
                        if( deleted )
                        {
                            MdLog.logInfo( "File : " + file.getAbsolutePath() + " deleted!" );
                        }
                        MdLog.logInfo( "File " + file.getAbsolutePath() + " cleaned up in editor part!" );
                        fileThreadObject = null;
                        editorId = null;
                    }
                }
            }
            catch( Exception e )
            {
                // Any exception from the lookups, lock calls or delete is logged and not rethrown;
                // if it occurs before the fields are cleared, they stay set.
                MdLog.logError( LOG, e );
            }
        }
    }

    public void partDeactivated( IWorkbenchPart part )
    {
    }

    public void partOpened( IWorkbenchPart part )
    {
    }

    /**
     * @return the fileThreadObject
     */
    public FileThreadObject getFileThreadObject()
    {
        return fileThreadObject;
    }

    /**
     * @param fileThreadObject
     *            the fileThreadObject to set
     */
    public void setFileThreadObject( FileThreadObject fileThreadObject )
    {
        this.fileThreadObject = fileThreadObject;
    }

    /**
     * @return the editorId
     */
    public String getEditorId()
    {
        return editorId;
    }

    /**
     * @param editorId
     *            the editorId to set
     */
    public void setEditorId( String editorId )
    {
        this.editorId = editorId;
    }
}
