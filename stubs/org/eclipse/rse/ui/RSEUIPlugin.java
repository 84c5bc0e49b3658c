/*
 * Stand-in for RSE's org.eclipse.rse.ui.RSEUIPlugin, which Maven Central does not serve. RSE is not
 * rebuilt; the active workbench window is the platform's.
 */
package org.eclipse.rse.ui;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RSEUIPlugin {

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
}
