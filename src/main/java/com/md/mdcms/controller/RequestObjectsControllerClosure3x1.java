/*
 * Runs the request dialog A loop as a Runnable. It creates and fetches object A if missing, then
 * reopens RequestDialog_A until a control value comes back or the user leaves. A code-15 answer
 * that yields a control value prepares and schedules the collect job. All state lives on the
 * object that access$0 returns for the stored closure.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.model.RequestObject_A;

class RequestObjectsControllerClosure3x1 implements Runnable {
	final RequestObjectsControllerClosure3 closure;

	RequestObjectsControllerClosure3x1(RequestObjectsControllerClosure3 closure) {
		this.closure = closure;
	}

	public void run() {
		if (RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A == null) {
			RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A = new RequestObject_A(
					RequestObjectsControllerClosure3.access$0(this.closure).g_reason);
			RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A
					.setSessionId(RequestObjectsControllerClosure3.access$0(this.closure).g_sessionId);

			RequestObjectsControllerClosure3.access$0(this.closure).requestObject_A(null);
		}

		String focusFieldName = null;
		String control = "";

		// Codes 0 (VERIFY) and 15 (NEXT) end the loop only when the control value becomes
		// non-empty, and code 1 or any negative code ends it at once. Any other code reopens the
		// dialog.
		while (control.equals("")) {
			RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A
					.setObjectStore(RequestObjectsControllerClosure3.access$0(this.closure).g_point_dialog_A);

			RequestDialog_A dialog = new RequestDialog_A(MdUtil.getShellWithLocation(),
					RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A);
			dialog.open();

			// Saved back so the next opening of the dialog uses this point.
			RequestObjectsControllerClosure3.access$0(this.closure).g_point_dialog_A = dialog.getDialogPoint();
			int dialogReturnCode = dialog.getDialogReturnCode();
			dialog.setFocusFieldName(focusFieldName);

			if (dialogReturnCode == 0) {
				RequestObjectsControllerClosure3.access$0(this.closure).requestObject_A("VERIFY");
				control = RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A
						.getControlFieldValue();
			} else if (dialogReturnCode == 15) {
				RequestObjectsControllerClosure3.access$0(this.closure).requestObject_A("NEXT");
				control = RequestObjectsControllerClosure3.access$0(this.closure).g_currentObject_A
						.getControlFieldValue();

				// The collect job starts 100 ms later, after the loop has ended.
				if (!control.equals("")) {
					RequestObjectsControllerClosure3.access$0(this.closure)
							.prepareJobCollectAllObjects();
					RequestObjectsControllerClosure3.access$0(this.closure).jobCollectAllObjects
							.schedule(100L);
				}	
			} else if ((dialogReturnCode == 1) || (dialogReturnCode < 0)) {
				control = "DONE";
			}
		}
	}
}
