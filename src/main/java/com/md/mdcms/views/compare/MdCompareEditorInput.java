/*
 * Base compare input that holds the ancestor, left and right items, which subclasses turn into a
 * diff node in prepareInput. Saving takes the text the viewer holds for the left item and writes
 * it back through that item's setContents. It then clears the dirty flag and refreshes the
 * navigator. Only the left side is ever saved.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.controller.ViewController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

public abstract class MdCompareEditorInput extends CompareEditorInput {
	private static Logger LOG = LogManager.getLogger(MdCompareEditorInput.class);
	
	/**
	 * Kept for callers through the getters and setters below.
	 */
	protected String compareId = null; 
	
	protected DiffNode diffNode = null;
	
    /**
     * Callers fill these through the setters before the editor calls prepareInput, where
     * subclasses cast them to ITypedElement.
     */
    protected ICompareItem ancestor = null;
    protected ICompareItem left = null;
    protected ICompareItem right = null;
     
    public MdCompareEditorInput() {
		super(new CompareConfiguration());
	}
    
    public MdCompareEditorInput(CompareConfiguration compareConfiguration) {
		super(compareConfiguration);
	}
    
	/**
	 * If the viewer holds no document for the left item, nothing is written, yet the input is
	 * still marked clean and the navigator is refreshed. The progress monitor must not be null,
	 * since beginTask is called on it first.
	 */
	public void saveChanges(IProgressMonitor progressMonitor) {
		progressMonitor.beginTask("Save file", IProgressMonitor.UNKNOWN);
		IDocument document = CompareUI.getDocument(left);
		if (document != null) {
			String docString = document.get();
			// For a CompareItem this call performs the actual file or remote save and reports its
			// own failures.
			left.setContents(docString);
		}
		setDirty(false);
		
		// The refresh runs after the write so that the navigator reflects the saved file.
		ViewController.refreshNavigatorResources();
		
		progressMonitor.done();
	}

	public String getCompareId() {
		return compareId;
	}

	public void setCompareId(String compareId) {
		this.compareId = compareId;
	}

	public DiffNode getDiffNode() {
		return diffNode;
	}

	public void setDiffNode(DiffNode diffNode) {
		this.diffNode = diffNode;
	}

	public ICompareItem getAncestor() {
		return ancestor;
	}

	public void setAncestor(ICompareItem ancestor) {
		this.ancestor = ancestor;
	}

	public ICompareItem getLeft() {
		return left;
	}

	public void setLeft(ICompareItem left) {
		this.left = left;
	}

	public ICompareItem getRight() {
		return right;
	}

	public void setRight(ICompareItem right) {
		this.right = right;
	}
}
