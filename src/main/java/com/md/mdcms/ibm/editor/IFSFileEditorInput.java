package com.md.mdcms.ibm.editor;

import com.ibm.as400.access.IFSFile;
import com.md.mdcms.MdLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Editor input backed by a single IFSFile. Identity is the storage's full path, compared ignoring
 * case.
 */
public class IFSFileEditorInput extends PlatformObject implements IStorageEditorInput {
    // use log4j for logger
    public static Logger LOG = LogManager.getLogger(IFSFileEditorInput.class);
    private IFSFileStorage storage = null;
    public IFSFileEditorInput(IFSFile anIFSFile) {
        this.storage = new IFSFileStorage(anIFSFile);
    }

    public IStorage getStorage() throws CoreException {
        return this.storage;
    }

    /**
     * Always false, so the workbench does not list this input among its recently opened editors.
     */
    public boolean exists() {
        return false;
    }

    public String getName() {
        return this.storage.getName();
    }

    /**
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     *  Answer the receiver's IPersistable element, or null if
     *  and only if the receiver does not have persistable state.
     */
    public IPersistableElement getPersistable() {
        MdLog.logDebug(LOG, "IPersistableElement");
        // No persistable state, so the editor is not restored when the workbench restarts.
        return null;
    }

    /**
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     *  Answer the receiver's tool tip text for use in an
     *  editor tab or title bar of a window.
     */
    public String getToolTipText() {
        return this.storage.getName();
    }

    /**
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     *  Answer the receiver's image descriptor to be displayed for the editor in the
     *  editor tab or title bar of a window, or null to not display an image.
     */
    public ImageDescriptor getImageDescriptor() {
        // TODO: return our icon
        return null;
    }

    /**
     * Returns the already open IFSFileEditor showing the same file on the page. Returns null when
     * the page is null or no editor matches.
     */
    public  IFSFileEditor findEditor(IWorkbenchPage aPage) {
        if (aPage == null) {
            return null;
        }

        // search every editor reference and check if it refers to our document
        IEditorReference tEditors[] = aPage.getEditorReferences();
        for (IEditorReference tEditorReference : tEditors) {
            // retrieve the editor input from the reference
            try {
                IEditorInput tEditorInput = tEditorReference.getEditorInput();
                // compare editor inputs
                if (false == this.isSameIFSFile(tEditorInput)) {
                	continue;
                }
                // resolve the reference into the corresponding editor
                IEditorPart tEditor = tEditorReference.getEditor(false);
                if (!(tEditor instanceof IFSFileEditor)) {
                	continue;
                }
                return (IFSFileEditor)tEditor;
            } catch (Exception e) {
            	MdLog.logError("Could not find 'IFSFileEditor'.", e);
            }
        }
        return null;
    }

    /**
     * Answer true if the given editor input refers to the same IBM IFSFile as the receiver.
     * @param anEditorInput the editor input to compare
     * @return true if the same IBM IFSFile, otherwise false
     * @throws CoreException 
     */
    private boolean isSameIFSFile(IEditorInput anEditorInput) throws CoreException {
        if (anEditorInput instanceof IFSFileEditorInput) {
        	IFSFileEditorInput tEditorInput = (IFSFileEditorInput)anEditorInput;
        	// Comparison ignores case, so two paths that differ only in letter case count as the
        	// same file.
        	if (tEditorInput.getStorage().getFullPath().toString().equalsIgnoreCase(this.getStorage().getFullPath().toString())) {
        		return true;
        	}
        }
        return false;
    }    

}
