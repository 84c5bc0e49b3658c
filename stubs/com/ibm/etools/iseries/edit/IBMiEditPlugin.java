/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.edit.IBMiEditPlugin, which Maven Central does not
 * serve. RDi is not rebuilt; the workbench is the platform's.
 */
package com.ibm.etools.iseries.edit;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class IBMiEditPlugin {

	private static final IBMiEditPlugin DEFAULT = new IBMiEditPlugin();

	public static IBMiEditPlugin getDefault() {
		return DEFAULT;
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
}
