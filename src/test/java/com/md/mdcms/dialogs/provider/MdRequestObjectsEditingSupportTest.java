/*
 * Builds MdRequestObjectsEditingSupport for an MDOBJA field created with "false" as its fourth
 * argument, and checks that canEdit refuses the cell. It also checks that the refusal leaves no
 * pause open on the proxy dialog. The proxy sets paused only in interruptThread and clears it only
 * in freeThread.
 */
package com.md.mdcms.dialogs.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.TreeObject;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The MDOBJA column of a request's objects: a read-only cell leaves the dialog's thread running.
 */
class MdRequestObjectsEditingSupportTest {

	/**
	 * Starts false and is cleared by freeThread, so a true value after canEdit would mean
	 * interruptThread ran without a matching freeThread.
	 */
	private boolean paused;

	@Test
	void aReadOnlyAttributeCellLeavesTheDialogsThreadRunning() {
		TreeObject row = new TreeObject();
		row.putField(new Field("MDOBJA", "Attribute", "RPGLE", "false", "true", "A", 10));
		Shell shell = new Shell(Display.getDefault());
		try {
			IGridDialog dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
						if (method.getName().equals("interruptThread")) {
							paused = true;
						} else if (method.getName().equals("freeThread")) {
							paused = false;
						}
						return null;
					});
			// The viewer is created on the shell, so disposing the shell in finally disposes it
			// too.
			MdRequestObjectsEditingSupport column = new MdRequestObjectsEditingSupport(true, new TableViewer(shell),
					"MDOBJA", 0, dialog);

			assertFalse(column.canEdit(row));
			assertFalse(paused);
		} finally {
			shell.dispose();
		}
	}
}
