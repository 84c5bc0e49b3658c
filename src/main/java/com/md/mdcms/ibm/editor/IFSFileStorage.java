/*
 * Presents one remote IFS file as an Eclipse storage object so that an editor input can read it.
 * The constructor builds the full path string once, and that string serves as the identity
 * returned by getFullPath and also appears in error messages. IFSFileEditorInput compares these
 * paths case-insensitively to find an already open editor.
 */
package com.md.mdcms.ibm.editor;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.md.mdcms.MdLog;

import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.PlatformObject;

/**
* Description: An implementation of the <code>IStorage</code> interface for an IBM <code>IFSFile</code>.
*/
public class IFSFileStorage extends PlatformObject implements IStorage {
	// use log4j for logger
    private static Logger LOG = LogManager.getLogger(IFSFileStorage.class);
    private IFSFile ifsFile = null;
    private String fullPath = null;
    
    public IFSFileStorage(IFSFile anIFSFile) {
        this.ifsFile = anIFSFile;
        // For system "SYS1" and canonical path "/home/a/x.txt", the full path becomes
        // "//SYS1/home/a/x.txt".
        this.fullPath = "//" + this.ifsFile.getSystem().getSystemName() + this.ifsFile.getCanonicalPath();
    }

    public String getName() {
        return this.ifsFile.getName();
    }

    /**
     * Throws a CoreException when the stream cannot be opened.
     */
    public InputStream getContents() throws CoreException {
    	IFSFileInputStream fileInputStream = null;
    	try {
			// Each call opens a new stream, which the caller must close.
			fileInputStream = new IFSFileInputStream(this.ifsFile);
		} catch (Exception e) {
			MdLog.logError("Could not get file input stream of file: " + this.fullPath, e);
			// Every failure to open the stream, of any type, is rethrown as a CoreException with
			// ERROR severity, carrying the cause.
			throw new CoreException(new Status(IStatus.ERROR, IFSFileStorage.class.getName(),
					"Could not get file input stream of file: " + this.fullPath, e));
		}
        return fileInputStream;
    }

    public IPath getFullPath() {
        return new Path(this.fullPath);
    }

    public boolean isReadOnly() {
		try {
			// If the read-only check itself fails, the error is logged and the file is reported as
			// writable.
			return this.ifsFile.isReadOnly();
		} catch (Exception e) {
    		MdLog.logError(LOG, e);
		}
		return false;
    }
}
