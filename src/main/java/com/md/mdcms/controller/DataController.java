/*
 * Fetches middleware replies page by page and merges them into one Operation. Each later page's
 * rows are appended to the first reply's SCREEN container, and its fields replace the earlier
 * ones. One variant stops at an initial frame of rows and may first resend the request as a filter
 * refresh; another pages until done or cancelled. Helpers copy a model's filter fields into a
 * request.
 */
package com.md.mdcms.controller;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class DataController extends Controller implements MdConstants {
	public static Logger LOG = LogManager.getLogger(DataController.class);


	/**
	 * Stops when no more rows remain, on a PROGRESS control value, or once the frame size is
	 * reached. doMoreRowsNoMoreLoad keeps calling while rows remain, whatever the frame. Example:
	 * a frame of 100 with pages of 40 rows stops after the third page at 120 rows, and listObject
	 * is then marked as having more objects on the server.
	 */
	protected static Operation doMiddlewareCall(IModel parentObject, IModel listObject, Operation requestOperation,
			boolean maintainAction, int initialFramesize, boolean doMoreRowsNoMoreLoad) {
		Operation totalOperation = null;
		boolean moreRows = false;
		boolean progress = false;
		boolean underInitialFramesize = true;
		int totalRowCount = 0;
		boolean initCall = true;
		boolean skipResponseHandling = false;
		do {
			skipResponseHandling = false;
			Operation responseOperation = ConnectionController.runMiddleware(listObject, Operation.class,
					requestOperation, "getListModel(SM,TC)-");
			if (responseOperation.getContainer("SCREEN") != null) {
				// Only the first SCREEN reply is compared with the requested filters. If
				// handleFilterRequest turned the request into a REFRESH, this reply is discarded
				// and the loop runs again.
				if (initCall) {
					if (handleFilterRequest(parentObject, requestOperation, responseOperation)) {
						skipResponseHandling = true;
					}

					initCall = false;
				}
				if (!skipResponseHandling) {
					moreRows = responseOperation.hasMoreRows();
					if (totalOperation == null) {
						totalOperation = responseOperation;
					} else {
						List<Row> rows = responseOperation.getRows();
						if (rows != null) {
							totalOperation.getContainer("SCREEN").addRows(rows);
						}
						totalOperation.getContainer("SCREEN")
								.setFields(responseOperation.getContainer("SCREEN").getFields());
					}
					List<Row> rows = responseOperation.getRows();
					if (rows != null) {
						totalRowCount += rows.size();
						listObject.setHasGrid(true);
					}
					// Checked on the merged operation; PROGRESS stops the paging even when more
					// rows are reported.
					String controlFieldValue = totalOperation.getControlFieldValue();
					if (controlFieldValue != null && controlFieldValue.equals("PROGRESS")) {
						listObject.setProgress(true);
						progress = true;
					} else if (moreRows) {
						// The next request pages down on the same thread; with maintainAction, the
						// reply's action is carried over as well.
						requestOperation.setRequestCode("PAGEDOWN");
						requestOperation.setThread(responseOperation.getThread());
						if (maintainAction) {
							requestOperation.setAction(responseOperation.getAction());
						}
					}
				}
			} else {
				// A reply without SCREEN ends paging; it replaces any merged rows.
				moreRows = false;
				totalOperation = responseOperation;
			}

			// A skipped reply does not count toward the frame, and once the frame is reached the
			// flag stays false.
			if (!skipResponseHandling && totalRowCount >= initialFramesize) {
				underInitialFramesize = false;
			}
		} while (skipResponseHandling || (moreRows && underInitialFramesize && !progress)
				|| (moreRows && doMoreRowsNoMoreLoad));

		if (moreRows) {
			listObject.setMoreObjectsOnServer(true);
		}
		return totalOperation;
	}

	/**
	 * Pages with no frame limit until a reply reports no more rows or the monitor is cancelled. A
	 * cancel takes effect after the current page is merged, and a null monitor never cancels.
	 */
	protected static Operation doMiddlewareCall(IModel triggerObject, Operation inOperation, boolean maintainAction,
			IProgressMonitor monitor) {
		Operation totalOperation = null;
		boolean moreRows = false;

		do {
			Operation outOperation = ConnectionController.runMiddleware(triggerObject, Operation.class,
					inOperation, "getDetail-List-Model(SM,TC)-", null);
			if (outOperation.getContainer("SCREEN") != null) {
				moreRows = outOperation.hasMoreRows();
				if (totalOperation == null) {
					totalOperation = outOperation;
				} else {
					List<Row> rows = outOperation.getRows();
					if (rows != null) {
						totalOperation.getContainer("SCREEN").addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(outOperation.getContainer("SCREEN").getFields());
				}
				if (moreRows) {
					inOperation.setRequestCode("PAGEDOWN");
					inOperation.setThread(outOperation.getThread());
					if (maintainAction) {
						inOperation.setAction(outOperation.getAction());
					}
				}
			} else {
				moreRows = false;
				totalOperation = outOperation;
			}
			if (monitor != null) {
				if (monitor.isCanceled()) {
					moreRows = false;
				}
			}
		} while (moreRows);

		return totalOperation;
	}

	/**
	 * Makes one request, with no paging or merging.
	 */
	protected static Operation doMiddlewareCallCopyToRemember(IModel triggerObject, Operation inOperation) {
		Operation outOperation = ConnectionController.runMiddleware(triggerObject, Operation.class,
				inOperation, "getDetail-List-Model(SM,TC)-", null);
		return outOperation;
	}

	/**
	 * Each filter value goes both into a new SCREEN container and into the matching KEYLIST entry.
	 * The model's thread and filter fields are cleared even when there were none, so they apply to
	 * one request only.
	 */
	protected static void handleFilterFields(IModel triggerObject, Operation requestOperation) {
		Map<String, String> filterFields = triggerObject.getFilterFields();
		if (MdUtil.isNotNullOrEmpty(filterFields)) {
			Container screenContainer = new Container("SCREEN");

			for (String key : filterFields.keySet()) {
				screenContainer.addField(key, filterFields.get(key));
				MdUtil.updateKeyContainerValueWith(requestOperation.getContainer("KEYLIST"), key,
						filterFields.get(key));
			}
			requestOperation.add(screenContainer);
		}
		triggerObject.setThread(null);
		triggerObject.setFilterFields(null);
	}

	/**
	 * compare requested filter content with the response screen content and
	 * prepare a refresh in case of modified content
	 * 
	 * @param parentObject
	 *            - holder of the requested filter fields
	 * @param requestOperation
	 *            - request to prepare for refresh
	 * @param responseOperation
	 * @return: true - requestOperation has been prepared for refresh false -
	 *          requestOperation hasn't been prepared for refresh
	 */
	protected static boolean handleFilterRequest(IModel parentObject, Operation requestOperation,
			Operation responseOperation) {
		Map<String, String> filterFields = parentObject.getFilterFields();

		if (MdUtil.isNotNullOrEmpty(filterFields)) {
			// The filters are cleared before comparing, so they are used once and the refreshed
			// reply is not checked again.
			parentObject.setFilterFields(null);
			if (!FilterHandler.filterFieldsAreEqual(responseOperation.getContainer("SCREEN"), filterFields)) {
				requestOperation.setThread(responseOperation.getThread());
				requestOperation.setAction(responseOperation.getAction());
				requestOperation.setRequestCode("REFRESH");

				Container resScreenContainer = responseOperation.getContainer("SCREEN");
				// The reply's screen is reused as the refresh request's screen, so its grids are
				// dropped before the filter values are written into it.
				resScreenContainer.getGrids().clear();
				FilterHandler.populate(resScreenContainer, filterFields);
				requestOperation.add(resScreenContainer);

				return true;
			}

		}

		return false;
	}
}
