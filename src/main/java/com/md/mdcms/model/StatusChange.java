/*
 * A status change model. A response from the C.STS.GET function rebuilds the header row and the
 * list rows from the SCREEN container. A response from any other function only copies the thread,
 * fields and request codes onto this model. A set ERROR field makes isOk fail ahead of the
 * inherited check.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

public class StatusChange extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.STS.GET";
	public static final String DETAIL_FUNCTION = LIST_FUNCTION;
	public static final String UPDATE_FUNCTION = "C.STS.PUT";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public StatusChange() {
	}

	@Override
	public void setResponseOperation(Operation responseOperation) {
		// A null response is ignored and leaves the model as it was.
		if (responseOperation != null) {
			String function = responseOperation.getFunction();
			Container screenContainer = responseOperation
					.getContainer("SCREEN");
			// Headers are set before createList runs, and super is called last, so the list is
			// filled before the inherited response handling.
			if (function.equals(LIST_FUNCTION)) {
				SortedGridObjects sortedGridObjects = MdUtil
						.createSortedItemDescriptions(null, screenContainer,
								function, getClass(), this);
				setHeaders(sortedGridObjects.getSortedHeaders());
				ListDataController.createList(this, screenContainer,
						sortedGridObjects);
				super.setResponseOperation(responseOperation);
			} else if (responseOperation != null) {
				// Any other function, such as a put reply, updates only this model's own fields.
				// Failures while doing so are logged as warnings and not rethrown, so a partial
				// update may remain.
				this.responseOperation = responseOperation;
				try {
					setThread(responseOperation.getThread());
					updateOrPutFields(responseOperation);
					getRequestCodes().addAll(
							responseOperation.getRequestCodes());
				} catch (Exception e) {
					MdLog.logWarning("Exception in setResponseOperation for "
							+ getClass() + " function: "
							+ responseOperation.getFunction(), e);
				}
			}
		}
	}

	@Override
	public boolean isOk() {
		// An ERROR field reported by isFieldValue overrides whatever the parent check would
		// return.
		if (isFieldValue("ERROR")) {
			return false;
		}
		return super.isOk();
	}
}
