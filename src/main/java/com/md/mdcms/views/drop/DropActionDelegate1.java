package com.md.mdcms.views.drop;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RequestServer;
import com.md.mdcms.model.TransferObject;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.IDropActionDelegate;

/**
 * Implementation for IDropActionDelegate extension point
 */
public class DropActionDelegate1 implements IDropActionDelegate {

	/**
	 * The object being dragged is dropped in the drop object.
	 * 
	 * @param source the object being dragged
	 * @param target the drop object
	 * @return boolean true if the drop action was successful
	 */
    @Override
	public boolean run(Object source, Object target) {
    	// The transfer object is a shared instance; the source is expected to be the serialized
    	// byte array it produced, and any other type fails the cast with a ClassCastException.
    	TransferObject transfer = TransferObject.getInstance();
    	
    	// create a model object from the byte array
    	IModel modelObject = transfer.fromByteArray((byte[])source);
    	
    	// The instanceof test is false when fromByteArray returns null, so this rejects a drop
    	// whose bytes yield no model.
    	if (!(modelObject instanceof IModel)) {
    		return false;
    	}
  
    	// check if the sessionId is valid
    	if (!modelObject.hasValidSessionId()) {
    		return false;
    	}
    	
    	// only containers are allowed as target
    	if (!(target instanceof IContainer)) {
    		// Only resources that are containers pass, so the IFile and File branches below are
    		// never taken.
    		return false;
    	}
    	
    	File requestedFile = null;
		if (target instanceof IProject) {
			IProject project = (IProject)target;
			requestedFile = project.getLocation().toFile();
		} else if (target instanceof IFolder) {
    		IFolder ifolder = (IFolder)target;
    		requestedFile = ifolder.getLocation().toFile();
    	} else if (target instanceof IFile) {
            IFile ifile = (IFile)target;
            requestedFile = ifile.getLocation().toFile();
    	} else if (target instanceof File) {
    		requestedFile = (File)target;
    	}
        
    	// requestedFile is still null if the target matched none of the branches, which throws
    	// here.
    	Field lfoldrField = new Field("LFOLDR", "Local folder", requestedFile.getAbsolutePath(), "false", "true", "A", 80);

        // build a server request carrying the local target folder
    	IModel requestServer = new RequestServer();
    	// The request is filled in but neither sent nor kept, so a successful drop only means the
    	// checks passed.
    	requestServer.setSessionId(modelObject.getSessionId());
    	requestServer.putField(lfoldrField);
    	
    	return true;
	}


}
