/*
 * Gives the compare editor a three-way node built from the inherited ancestor, left and right
 * items. Callers set all three before the framework calls prepareInput.
 */
package com.md.mdcms.views.compare;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompareInput3Way extends MdCompareEditorInput {
	private static Logger LOG = LogManager.getLogger(CompareInput3Way.class);
	
	public CompareInput3Way() {
		super(new CompareConfiguration());
	}
	
	public CompareInput3Way(CompareConfiguration compareConfiguration) {
		super(compareConfiguration);
	}

	/**
	 * The node has no parent and carries the kind flag CONFLICTING, which the compare framework
	 * reads as changes on both sides. Each item must implement ITypedElement or the cast fails.
	 */
	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		return new DiffNode(null, Differencer.CONFLICTING, (ITypedElement)ancestor, (ITypedElement)left, (ITypedElement)right);
	}  
}
