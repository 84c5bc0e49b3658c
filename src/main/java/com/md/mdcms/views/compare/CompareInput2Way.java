/*
 * Gives the compare editor a two-way node built from the left and right items inherited from
 * MdCompareEditorInput. Callers set both items before the framework calls prepareInput.
 */
package com.md.mdcms.views.compare;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompareInput2Way extends MdCompareEditorInput {
	private static Logger LOG = LogManager.getLogger(CompareInput2Way.class);

	public CompareInput2Way() {
		super(new CompareConfiguration());
	}
	
	public CompareInput2Way(CompareConfiguration compareConfiguration) {
		super(compareConfiguration);
	}

	/**
	 * Each item must implement ITypedElement, as the CompareItem classes do, or the cast fails. No
	 * ancestor is passed, so no common base is shown.
	 */
	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		return new DiffNode((ITypedElement)left, (ITypedElement)right);
	}
}
