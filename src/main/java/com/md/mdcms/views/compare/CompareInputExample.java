/*
 * Builds a fixed sample comparison from in-memory items with hard-coded names and texts. Its save
 * and saveChanges overrides only write a debug log line and persist nothing.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompareInputExample extends CompareEditorInput {
	public static Logger LOG = LogManager.getLogger(CompareInputExample.class);

	public CompareInputExample(CompareConfiguration compareConfiguration) {
		super(compareConfiguration);
	}

	/**
	 * Items come from MdUtil.createCompareItem and get only a name and contents, with no file
	 * behind them. The node has no parent, kind CONFLICTING and no ancestor, and gets the left and
	 * right items cast to ITypedElement.
	 */
	@Override
	protected Object prepareInput(IProgressMonitor pm) {
		ICompareItem ancestor = MdUtil.createCompareItem();
		ancestor.setName("Common");
		ancestor.setContents("contents");
				
		ICompareItem left = MdUtil.createCompareItem();
		left.setName("Left");
		left.setContents("new contents");
	    
	    ICompareItem right = MdUtil.createCompareItem();
	    right.setName("Right");
	    right.setContents("old contents");
	    return new DiffNode(null, Differencer.CONFLICTING, null, (ITypedElement) left, (ITypedElement) right); 
	}
	
	/**
	 * Both save overrides only log the call, so edits made in the viewer are not written anywhere.
	 */
	@Override
    public void save(IProgressMonitor progressMonitor) {
    	MdLog.logDebug(LOG, "save(IProgressMonitor progressMonitor)");
    }

	@Override
    public void saveChanges(IProgressMonitor progressMonitor) {
    	MdLog.logDebug(LOG, "saveChanges(IProgressMonitor progressMonitor)");
    }
}
