package com.md.mdcms;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

import com.md.mdcms.views.StandInCheck;

/**
 * Runs inside the workbench that WorkbenchIT starts: opens the plug-in's perspective, prints one
 * line "WORKBENCH-CHECK ..." with what it finds and closes the workbench.
 */
public class WorkbenchCheck implements IStartup {

	@Override
	public void earlyStartup() {
		StringBuilder errors = new StringBuilder();
		// Never removed, so it collects for the whole run; only ERROR statuses mentioning
		// com.md.mdcms count, and WorkbenchIT expects none.
		Platform.addLogListener((status, plugin) -> {
			if (status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR && (status.getPlugin() + status.getMessage() + status.getException()).contains("com.md.mdcms"))
				errors.append(status.getMessage()).append("; ");
		});
		IWorkbench workbench = PlatformUI.getWorkbench();
		// a thread of its own: the early-startup job's thread may hold a lock the UI thread waits
		// for, and a syncExec from it makes the workbench interrupt the UI thread
		new Thread(() -> runChecks(workbench, errors), "workbench-check").start();
	}

	private static void runChecks(IWorkbench workbench, StringBuilder errors) {
		// One-element arrays carry values out of the UI-thread lambda; syncExec returns only after
		// it ran, so both are set.
		String[] result = new String[1];
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		workbench.getDisplay().syncExec(() -> {
			result[0] = check(workbench);
			page[0] = workbench.getActiveWorkbenchWindow().getActivePage();
			// before the stand-in's repository is added
			PartsCheck.check(workbench);
		});
		new StandInCheck(page[0]).run();
		// a little later, so that what the plug-in does after its start is in the log as well
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Printed and closed on the UI thread; errors holds what was logged until then.
		workbench.getDisplay().asyncExec(() -> {
			System.out.println("WORKBENCH-CHECK " + result[0] + " errors=" + errors);
			workbench.close();
		});
	}

	private static String check(IWorkbench workbench) {
		try {
			IWorkbenchPage page = workbench.showPerspective("com.md.mdcms.MdcmsPerspective", workbench.getActiveWorkbenchWindow());
			IViewPart view = page.findView("com.md.mdcms.views.MdRepositoryView");
			return "perspective=" + page.getPerspective().getId()
					+ " active=" + (Platform.getBundle("com.md.mdcms").getState() == Bundle.ACTIVE)
					+ " view=" + (view == null ? null : view.getClass().getName())
					+ " toolbar=" + (view == null ? 0 : view.getViewSite().getActionBars().getToolBarManager().getItems().length);
		} catch (Exception e) {
			// The exception's text takes the result's place, so WorkbenchIT's match fails and
			// shows it.
			return e.toString();
		}
	}
}
