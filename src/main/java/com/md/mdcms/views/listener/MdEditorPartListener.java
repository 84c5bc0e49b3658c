/*
 * Cleans up after an editor on a local file tied to a FileThreadObject closes. It matches the
 * closing part by site id and title, releases the object's lock if one is still held, deletes the
 * local file and clears its state. If the file was modified after the recorded lastModified time,
 * it first waits four seconds on the closing thread; its log message says this gives
 * FileThreadListener time to save the file. The setters must be called before the editor closes.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.FileThreadObject;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class MdEditorPartListener implements IPartListener
{
    private FileThreadObject fileThreadObject;
    private String editorId;
    /**
     * Captured from the default display when the listener is constructed; this class clears it on
     * close and does not read it anywhere else.
     */
    private Shell shell = Display.getDefault().getActiveShell();

    public void partActivated( IWorkbenchPart part )
    {
    }

    public void partBroughtToTop( IWorkbenchPart part )
    {
    }

    public void partClosed( IWorkbenchPart part )
    {
        // The part title must also equal the local file name, so editors sharing an editor id
        // trigger cleanup only for the matching file.
        if( fileThreadObject != null && part.getSite().getId().equals( editorId ) && fileThreadObject.getLocalFileName().equals( part.getTitle() ) )
        {
            File file = new File( fileThreadObject.getLocalFilePathName() );
            // A missing or read-only file skips the whole cleanup, including the lock release, and
            // leaves the fields set.
            if( file.exists() && file.canWrite() )
            {
                if( ConnectionController.isObjectLocked( fileThreadObject.getSessionId(), fileThreadObject.getMdreqn() ) )
                {
                    // Example: a recorded lastModified of 1000 and a current file stamp of 5000
                    // (milliseconds) means the file changed during editing, so the close pauses
                    // 4000 ms before the lock is released.
                    if( file.lastModified() > fileThreadObject.getLastModified() )
                    {
                        MdLog.logInfo( "MdEditorPartListener ==> Release lock" );
                        try
                        {
                            MdLog.logInfo( "MdEditorPartListener ==> wait for 4 seconds that the file is beeing saved by FileThreadListener" );
                            Thread.sleep( 4000 );
                        }
                        catch( InterruptedException e )
                        {
                            // An interruption is only logged; the lock release still follows.
                            MdLog.logError( e );
                        }
                    }
                    // Runs whenever the object is still locked, whether or not the file changed.
                    ConnectionController connectionController = new ConnectionController();
                    connectionController.releaseLock( fileThreadObject.getSessionId(), fileThreadObject.getMdreqn() );
                }
                boolean deleted = file.delete();
                if( deleted )
                {
                    MdLog.logInfo( "File : " + file.getAbsolutePath() + " deleted!" );
                }
                MdLog.logInfo( "File " + file.getAbsolutePath() + " cleaned up in editor part!" );
                // Clearing the fields makes later close events do nothing until the setters are
                // called again.
                fileThreadObject = null;
                editorId = null;
                shell = null;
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
        return this.fileThreadObject;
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
        return this.editorId;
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
