/*
 * Stand-alone compare input that keeps its own ancestor, left and right items instead of
 * inheriting them. It turns them into a three-way CONFLICTING node when the editor prepares its
 * input. Callers fill the items through the setters before the editor opens.
 */
package com.md.mdcms.views.compare;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompareInput_2 extends CompareEditorInput {
 
    /**
     * All three items stay null until the matching setter is called.
     */
    private ICompareItem ancestor = null;
    private ICompareItem left = null;
    private ICompareItem right = null;
     
    
    public CompareInput_2() {
		super(new CompareConfiguration());
	} 
   
	/**
	 * Example: after setLeft(a) and setRight(b) with no setAncestor, the node gets a, a and b as
	 * ancestor, left and right.
	 */
	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The ancestor field is used as ancestor; left stands in for it when no ancestor was set.
		return new DiffNode(null, Differencer.CONFLICTING, (ITypedElement)(ancestor != null ? ancestor : left), (ITypedElement)left, (ITypedElement)right);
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
