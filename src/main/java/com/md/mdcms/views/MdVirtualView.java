/*
 * Shows a model's list in a virtual, lazily filled SWT table whose leading columns are select
 * checkboxes, with editing support built by reflection from a class a subclass supplies.
 * createVirtualTableViewer and updateGrid bind the list of g_viewObject to the table. When the
 * list is longer than g_initialFramesize, prepareUnpackListJob builds a background job that turns
 * the remaining SCREEN rows into models and appends them on the UI thread, refreshing the table in
 * batches. refresh reloads the list in a user job, swaps g_viewObject, then updates the single
 * fields, the grid and the confirm button through asyncExec. propagateToModel,
 * deselectSelectFields and checkSelections keep the per-row select fields, the ALL fields on the
 * first list entry and the confirm button consistent.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.editors.MdRFPEditorOld;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.TaskTypesUsingCustomField;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdLazyTableViewContentProvider;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdVirtualView extends MdListView {

    /**
     * Holds the view object's action, captured when a refresh job starts; setActionOf can also
     * write it.
     */
    private String g_action = "";

	/**
	 * EditingSupport subclass that createTableColumns instantiates by reflection; a subclass must
	 * set it before the columns are built, because a null value makes the reflective call fail and
	 * the catch block leaves that column's header text empty.
	 */
	protected Class g_editingSupportClass;
	/**
	 * Parameter types for the constructor used by the select columns; the constructor fills the
	 * first two slots.
	 */
	protected Class[] g_editingSupportConstrArgs3;
	/**
	 * Parameter types for the constructor used by the MDOBJA, MDFLDV and MDFLDV2 columns; that
	 * constructor is called with false, the viewer, the item id, the header index and this view.
	 */
	protected Class[] g_editingSupportConstrArgs5;

	protected TextModifyAdapterDialog g_textModifyAdapter;

	/**
	 * Ids of the ALL fields that live on the first list entry; the size of this list also sets how
	 * many leading header columns become select columns.
	 */
	protected List<String> g_allSelectFieldList;
	/**
	 * Names of the per-row select fields, used by propagation, by the editability updates and by
	 * checkSelections.
	 */
	protected List<String> g_selectFieldList;
	protected Button g_btnConfirm;
	
	/**
	 * Built by prepareUnpackListJob and scheduled only by updateGrid.
	 */
	protected Job g_unpackListJob;
	/**
	 * Set true when a refresh or unpack job starts; once it is false, the unpack loop cancels at
	 * the next row, and refresh discards the list it loaded.
	 */
	protected boolean g_hasMoreWorkToDo = false;
	/**
	 * While true, the unpack job still appends rows but skips its intermediate batch refreshes of
	 * the table.
	 */
	private boolean g_threadInterrupted = false;

	/**
	 * True when the list is longer than the initial frame, so the rest of the rows must be created
	 * by the unpack job.
	 */
	protected boolean g_finishListJob;
	private IProgressMonitor g_monitor;

	/**
	 * Rows the unpack loop has walked so far, counting the first frame as well; it appears in the
	 * cancel message.
	 */
	private int g_counter = 0;
	/**
	 * Number of rows in the SCREEN container, e.g. the cancel message reads "120 of 500 have been
	 * loaded."
	 */
	private int g_totalRowCount = 0;

	/**
	 * Set by updateViewObject when the response carries GLOBALERR; it is reset at the start of
	 * each such update.
	 */
	protected boolean g_hasGlobalError = false;
	/**
	 * Set by updateViewObject when at least one updated row model reports ROWERR.
	 */
	protected boolean g_hasRowErrors = false;  
	
	protected String parentViewId = null;
	
	/**
	 * When false, checkSelections leaves the confirm button's enabled state as it is.
	 */
	protected boolean doCheckSelections = true;

	/**
	 * Stores both select-field lists and prepares the reflective constructor signatures that
	 * createTableColumns looks up later.
	 */
	public MdVirtualView(String viewId,
			List<String> allSelectFieldList,
			List<String> selectFieldList) {
		super(viewId);
		
		g_allSelectFieldList = allSelectFieldList;
		g_selectFieldList = selectFieldList;
		g_editingSupportConstrArgs3 = new Class[3];
		g_editingSupportConstrArgs3[0] = TableViewer.class;
		g_editingSupportConstrArgs3[1] = int.class;
		
		g_editingSupportConstrArgs5 = new Class[5];
		g_editingSupportConstrArgs5[0] = boolean.class;
		g_editingSupportConstrArgs5[1] = TableViewer.class;
		g_editingSupportConstrArgs5[2] = String.class;
		g_editingSupportConstrArgs5[3] = int.class;
	}

	/**
	 * SWT.VIRTUAL together with the lazy content provider means rows are materialized only when
	 * they scroll into view, and hash lookup speeds up locating elements. The layout data spans
	 * four columns of the parent's grid. The unpack job is prepared here but not scheduled.
	 */
	protected void createVirtualTableViewer() {

		g_tableViewer = new TableViewer(g_parent,
				SWT.VIRTUAL | SWT.MULTI
						| SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.FULL_SELECTION);
		g_tableViewer
				.setContentProvider(new MdLazyTableViewContentProvider(
						g_tableViewer));
		// The columns must exist before the label provider and the input are set, so that the
		// viewer maps each cell to its column.
		createTableColumns();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true,
				4, 1);
		g_tableViewer.getControl().setLayoutData(gd);
		
		
		// Example with an initial frame of 50: a list of 30 needs no job, so the ALL fields become
		// editable at once; a list of 80 prepares the job, and the ALL fields are unlocked only
		// once it has appended every row.
		if (g_viewObject.getList().size() <= g_initialFramesize) {
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			g_finishListJob = true;
			prepareUnpackListJob();
		}
	
		g_tableViewer.setInput(g_viewObject.getList());
		// A virtual table learns its row count only from setItemCount; without this call it shows
		// no rows.
		g_tableViewer.setItemCount(g_viewObject.getList().size());
			
	}
	
	
	/**
	 * Headers are walked in map order. i counts every header, hidden or blank ones included, so
	 * the index passed to editing support is the header position and not the visible column
	 * position. The first headers, as many as g_allSelectFieldList holds, become fixed 60-pixel
	 * select columns; the others get a width from their id or length.
	 */
	@Override
	protected void createTableColumns() {

		Collection<Item> headerItems = g_viewObject.getHeaders().values() ;
		int i=0;
		TableViewerColumn tvc;
		
		for (Item item : headerItems) {
			// Hidden headers and headers with an empty label get no column, but still advance i.
			if (item.canVisible() && !item.getValue().equals("")) {
				tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {
					tvc.getColumn().setText(item.getValue());
					if (i < g_allSelectFieldList.size()) {
						tvc.getColumn().setWidth(60);
						Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
						EditingSupport es = ct.newInstance(g_tableViewer, i, this);
						tvc.setEditingSupport(es);
						tvc.getColumn().setResizable(false);
					} else {
						int itemLength = item.getLength();
						// These ids get fixed pixel widths; MDOBJA, MDFLDV and MDFLDV2 also become
						// editable through the five-argument constructor.
						if (item.getId().equals("MDOBJT")) {
							itemLength = 85;	
						} else if (item.getId().equals("MDOBJA")) {
							itemLength = 110;
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
							tvc.setEditingSupport(es);
						} else if (item.getId().equals("MDOBJD")) {
							itemLength = 170;	
						} else if (item.getId().equals("MDFLDV")) {
							itemLength = 200;
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
							tvc.setEditingSupport(es);
						} else if (item.getId().equals("MDFLDV2")) {
							itemLength = 200;
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
							tvc.setEditingSupport(es);
						} else {
							if (item.getValue().length() > itemLength) {
								// get length from content if longer then item.getLength
								itemLength = item.getValue().length();				
							}
							// Example: a length of 40 gives 400 pixels, while a length of 60 gives
							// 120 pixels.
							if (itemLength > 50) {  // in chars ==> *2
								itemLength = itemLength * 2;
							} else {                     // ==> *10 => pixel.
								itemLength = itemLength * 10;
							}
						}
						tvc.getColumn().setWidth(itemLength);
						tvc.getColumn().setResizable(true);
					}
				} catch (Exception e) {
					// Any reflective failure leaves the column in place with an empty header text,
					// even though its width may already be set.
					tvc.getColumn().setText("");
				}
			}
			i++;
		}
		
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
		
	}
	
	/**
	 * Merges the response's SCREEN container into the view object: header fields go in through the
	 * update function, then, unless GLOBALERR is set, each response row updates the list entry
	 * whose index equals its ROWNR. Rows flagged ROWDONE get their select fields locked. With no
	 * SCREEN container the error flags keep their previous values.
	 */
	protected void updateViewObject() {

		Operation operation = g_viewObject.getResponseOperation();
		
		if (operation.getContainer("SCREEN") != null) {
		
			Container screenContainer = operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			
			// The flags are reset here so that they reflect only this response.
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				// CONTAINER (list) updaten
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				IModel mo;
				for (Row row : rows) {
					// ROWNR is used directly as a list index, e.g. "3" updates list.get(3); a
					// non-numeric value throws NumberFormatException and an index out of range
					// throws IndexOutOfBoundsException.
					mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
					if (mo.isFieldValue("ROWDONE")) {
						setSelectFieldsEditable(mo, "false");
					}
				}
				
			} else {
				g_hasGlobalError = true;
			}
		
		}
	
	
	} // end updateViewObject
	
	
	/**
	 * Rebinds the current list after a reload, using the same frame-size decision as
	 * createVirtualTableViewer, and also schedules the unpack job. It touches SWT widgets, so it
	 * must run on the UI thread, which refresh ensures through asyncExec. Without a job the error
	 * text is cleared at once; with a job, the job clears it when it finishes.
	 */
	protected void updateGrid() {

		if (g_viewObject.getList().size() <= g_initialFramesize) {
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			g_finishListJob = true;
			prepareUnpackListJob();
		}
		
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.setItemCount(g_viewObject.getList().size());
		
		g_tableViewer.refresh(true);
		
		if (g_finishListJob) {
			g_unpackListJob.schedule();
		} else {
			handleErrorText(false);
		}
	}
	
	
	/**
	 * Clears the error text and the MDRFP decoration first, then applies them again only while
	 * GLOBALERR is set, and decorates MDRFP only when RFPERR is set as well.
	 */
	protected void updateView(boolean updateWidgetFields) {

		if (updateWidgetFields) {
			updateViewWidgetSingleFields();
		}
		
		handleErrorText(false);
		handleObjectDecoration("MDRFP", false);
		
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			if (g_viewObject.isFieldValue("RFPERR")) {
				handleObjectDecoration("MDRFP", true);
			}
			handleErrorText(true);
		}
		
	}

	/**
	 * Reloads the list in a user job: the UI shows a yellow progress text and the single fields
	 * are disabled, then a new model of the same class is loaded either through the filter path or
	 * as the basic list. A null list or any exception ends with CANCEL_STATUS, which the listener
	 * turns into a "cancelled" text.
	 */
	@Override
	public void refresh() {
		
		Job refreshListJob = new Job("Refreshing View - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Refreshing view. Getting remote information...", IProgressMonitor.UNKNOWN);

					g_hasMoreWorkToDo = true;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleErrorText(true, "Refreshing view in progress...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
							disableSingleFields();
						}
					});
					g_action = g_viewObject.getAction();
					// Needs a public no-argument constructor on the view object's class; a failure
					// lands in the catch block and cancels the job.
					IModel workObject = g_viewObject.getClass().newInstance();
					workObject.setModel(g_triggerObject);
					workObject.setObjectStore(g_viewObject.getObjectStore());

					IModel listObject = null;
					if(g_withFilterRefresh) {
						listObject = ListDataController.getListObject((ITreeObject)g_triggerObject, g_viewObject, "REFRESH");
					} else {
						listObject = ListDataController.loadBasicList(workObject, g_viewObject.getClass(), monitor);
					}
					if (listObject == null) {
						g_hasMoreWorkToDo = false;
						monitor.done();
						return Status.CANCEL_STATUS;
					}
					// If another path cleared the flag while loading, the freshly loaded list is
					// thrown away.
					if (g_hasMoreWorkToDo) {
						// The swap happens on the worker thread before the UI update runs; an
						// unpack job still working on the old list compares against its captured
						// object and stops appending to it.
						g_viewObject = listObject;

						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateSingleFields();
								updateGrid();

								// The confirm button is re-evaluated against the new list, since
								// the earlier selections belonged to the old one.
								checkSelections();
								MdUtil.resizeTableColumns(g_tableViewer);
							}
						});
					}
				} catch (Exception e) {
					MdLog.logError(e);
					g_hasMoreWorkToDo = false;
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		refreshListJob.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				// Any result that is not OK, whether from a null list or an exception, shows the
				// cancelled text on the UI thread.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleErrorText(true, "Refreshing view cancelled...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
						}
					});
				}
			}
		});		

		// A user job, so the workbench may show its progress to the user.
		refreshListJob.setUser(true);
		refreshListJob.schedule(); 

	}
	
	
	/**
	 * Builds, but does not schedule, a system job that turns each SCREEN row after the first
	 * g_initialFramesize rows into a model and appends it to the captured view object's list. Rows
	 * up to the frame size are only counted. With a frame of 50 and 200 rows, models are created
	 * for rows 51 to 200, the table refreshes after every 51 appended rows, and a final refresh
	 * follows the loop.
	 */
	protected void prepareUnpackListJob() {

		// job that unpacks the remaining list items
		g_unpackListJob = new Job("Fill rest of list") {

			protected IStatus run(IProgressMonitor monitor){
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				// Captured so that rows are appended only while g_viewObject is still the object
				// this job started with.
				final IModel jobViewObject = g_viewObject;
				Operation currentOperation;
				try {
					currentOperation = g_viewObject.getResponseOperation();

					if ( currentOperation.getContainer("SCREEN")!=null ){

						Map<String, Field> fieldsForEachRowModel = new HashMap<String, Field>();

						Container screenContainer = currentOperation.getContainer("SCREEN");
						List<Row> rows = screenContainer.getRows();
						g_totalRowCount = rows.size();

						g_monitor.beginTask("Creating rest of objects for the list", g_totalRowCount);

						if(rows != null && !rows.isEmpty()) {
							// This instance serves only to read the class's LIST_FUNCTION.
							IModel typeModel = g_viewObject.getClass().newInstance();
							String function = typeModel.getLIST_FUNCTION();

							// Fields copied from the view object into every row model
							// created beyond the initial frame.

							if  ( g_viewObject instanceof VersionConflictStatus ){
								// Don't add anything to the item-descriptions list.
							} else if (g_viewObject instanceof CustomFieldsInProjectType){

								// Each row model of this type receives a copy of the view object's
								// MDPRJT key field with the same label, value, type and length.
								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field keyField = g_viewObject.getFieldsField("MDPRJT");
								fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", keyField.getLabel(),  keyField.getValue(), "false", "false", keyField.getType(), keyField.getLength()));

							} else if (g_viewObject instanceof CustomFieldsInTaskType){

								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field keyField = g_viewObject.getFieldsField("MDTSKT");
								fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", keyField.getLabel(),  keyField.getValue(), "false", "false", keyField.getType(), keyField.getLength()));

							} else if ( g_viewObject instanceof ProjectTypesUsingCustomField || g_viewObject instanceof TaskTypesUsingCustomField){

								// For the custom-field usage types, every row gets the MDFLDN key
								// field and an empty MDFLDV3 field.
								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field valueField;
								Field keyField=g_viewObject.getFieldsField("MDFLDN");
								fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", keyField.getLabel(),  keyField.getValue(), "false", "false",keyField.getType(),keyField.getLength()));
								valueField = new Field("MDFLDV3","",false);
								fieldsForEachRowModel.put("MDFLDV3", valueField);

							} else {

								// In the default case, MDAGP and MDLVL are copied only when the
								// view object has them.
								Field mdagpField = g_viewObject.getFieldsField("MDAGP");
								Field mdlvlField = g_viewObject.getFieldsField("MDLVL");

								if (mdagpField != null)
									fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(),  mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));
								if (mdlvlField != null)
									fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(),  mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));
							}

							g_counter = 0;
							int refreshCounter = 0;
							// When the rows fit in the frame, the job creates nothing and just
							// finishes with OK.
							if (g_totalRowCount > g_initialFramesize ) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										handleErrorText(true, "List loading...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
									}
								});

								// Create map for preloading header items
								SortedGridObjects sortedGridObjects = null;
								// The sorted item descriptions are built once for the whole loop
								// and reused for every row.
								sortedGridObjects = MdUtil.createSortedItemDescriptions(null,screenContainer,function,g_viewObject.getClass(),g_viewObject);

								for (Row row: rows) {
									// Cancellation is checked before each row; returning
									// CANCEL_STATUS makes the listener show the red partial-load
									// message with both counters.
									if (g_monitor.isCanceled() || !g_hasMoreWorkToDo) {
										g_hasMoreWorkToDo = false;
										return Status.CANCEL_STATUS;
									}
									g_counter++;
									if (g_counter > g_initialFramesize ) {
										monitor.setTaskName(g_counter+" of "+g_totalRowCount+" created");
										monitor.worked(1);
										IModel tempModel = g_viewObject.getClass().newInstance();

										// BoundILEObject rows use the overload that takes the
										// descriptions and the headers separately.
										if (g_viewObject.getClass().equals(BoundILEObject.class)) {
											tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));
										} else {
											tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
										}
										// Each new row model takes its request codes and thread
										// from the view object and its session from the trigger
										// object.
										tempModel.setRequestCodes(g_viewObject.getRequestCodes());
										tempModel.setSessionId(g_triggerObject.getSessionId());
										tempModel.setThread(g_viewObject.getThread());
										if  ( g_viewObject instanceof VersionConflictStatus ){
											// For this object no action is needed.
										} else if (g_viewObject instanceof CustomFieldsInProjectType){

											tempModel.getFields().putAll(fieldsForEachRowModel);
										} else if (g_viewObject instanceof CustomFieldsInTaskType){
											tempModel.getFields().putAll(fieldsForEachRowModel);

										} else if ( g_viewObject instanceof ProjectTypesUsingCustomField || g_viewObject instanceof TaskTypesUsingCustomField){

											tempModel.getFields().putAll(fieldsForEachRowModel);

										} else {
											tempModel.getFields().putAll(fieldsForEachRowModel);
										}

										final IModel addModel = tempModel;
										// syncExec mutates the list on the UI thread, where the
										// virtual table reads it; the identity check drops the row
										// if refresh has replaced g_viewObject in the meantime.
										Display.getDefault().syncExec(new Runnable() {
											public void run() {
												if (g_viewObject == jobViewObject) {
													jobViewObject.getList().add(addModel);
												}
											}
										});
										refreshCounter++;
										if (!g_threadInterrupted){
											// The counter must go past the frame size, so a
											// refresh runs after every g_initialFramesize + 1
											// appended rows.
											if ( refreshCounter > g_initialFramesize){
												refreshCounter = 0;
												Display.getDefault().asyncExec(new Runnable() {

													public void run() {
														g_tableViewer.setInput(g_viewObject.getList());
														g_tableViewer.setItemCount(g_viewObject.getList().size());
														g_tableViewer.refresh();
													}
												});
											}
										}

									}
								}
								// The ALL fields are unlocked only after every row has been
								// appended, so until then select-all cannot act on a partial list.
								setSelectAllFieldsEditable();
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										handleErrorText(false);
										g_tableViewer.setInput(g_viewObject.getList());
										g_tableViewer.setItemCount(g_viewObject.getList().size());
										g_tableViewer.refresh();
									}
								});
							}
						}
						monitor.done();
					}

				} catch (Exception e) {
					// Any failure is logged and turned into CANCEL_STATUS, so the partial-load
					// message appears.
					MdLog.logError(e);
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}
		};
		
		g_unpackListJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Example text: "120 of 500 have been loaded." followed by the hint to refresh
				// without cancelling.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleErrorText(true, g_counter+" of "+g_totalRowCount+" have been loaded. "+"More objects available then shown in the list.\n"+"To view all objects, refresh view without cancelling the process.", SWTResourceManager.getColor(SWT.COLOR_RED));
						}
					});
				}
			}
		});
		
		// A system job, so it runs in the background without a progress dialog.
		g_unpackListJob.setUser(false);

	}

	@Override
	public void setSelectFieldsEditable(IModel model, String editable) {
		for (String s: g_selectFieldList) {
			model.getFieldsField(s).setEditable(editable);
		}
	}
	
	@Override
	public void propagateToModel(String fieldName, String value) {
		MdLog.logInfo("propagate for: " + fieldName + " / " + value);

		String fieldNameAll = fieldName + "ALL";
		String allFieldName = "ALL" + fieldName;
		Field field;
		Field fieldAll;

		List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel : listObjects) {
			if (counter < 1) {
				// headerLine one time only
				propagateToAllSelectFields(iModel, allFieldName, value);
			} else {
				field = iModel.getFieldsField(fieldName);
				fieldAll = iModel.getFieldsField(fieldNameAll);
				if (field != null && field.canEdit()) {
					if (value.equals("true")) {
						// check "All"
						if (fieldAll == null || fieldAll.getBooleanValue()) {
							field.setValue(value);
							propagateToSelectFields(iModel, fieldName, value.equals("true") ? "false" : "true", false);
						}
					} else {
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter = counter + 1;
		}
	}

	/**
	 * Sets every ALL select field except allFieldName to false;
	 * allFieldName itself is only set when value is "false".
	 * @param iModel
	 * @param allFieldName
	 * @param value
	 */
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value) {
		// Example with [ALLA, ALLB], allFieldName ALLA and value "true": ALLB becomes "false" and
		// ALLA keeps its value.
		for (String key : g_allSelectFieldList) {
			if (!key.equals(allFieldName)) {
				// other ALL field
				iModel.setFieldValue(key, "false");
			} else if (value.equals("false")) {
				// same ALLXXX-field - only for value==false
				iModel.setFieldValue(allFieldName, value);
			}
		}		
	}

	/**
	 * thisField chooses the target: true sets only the field named fieldName, false sets every
	 * other select field. Example: with [A, B, C], fieldName B, "false" and thisField false, A and
	 * C become "false".
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField) {
		for (String key : g_selectFieldList) {
			if (key.equals(fieldName) && thisField) {
				model.setFieldValue(key, value);
			} else if (!key.equals(fieldName) && !thisField) {
				model.setFieldValue(key, value);
			}
		}
	}

	@Override
	public void deselectSelectFields(IModel model, String fieldName, String value) {
		for (String key : g_selectFieldList) {
			if (!key.equals(fieldName)) {
				model.setFieldValue(key, "false"); // all other fields 
			}
		}
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL" + fieldName; // All field
		propagateToAllSelectFields(firstModel, allFieldName, value);
	}

	@Override
	public void checkSelections() {
		if (doCheckSelections) {
			boolean oneSelected = false;
			List<IModel> models = g_viewObject.getList();
			MODELS:
			for (IModel iModel : models) {
				Field selField;
				for (String selFieldName : g_selectFieldList) {
					selField = iModel.getFieldsField(selFieldName);
					if (selField != null && selField.canEdit() && selField.getBooleanValue()) {
						oneSelected = true;
						break MODELS;
					}
				}
			}
			if (g_btnConfirm != null) {
				g_btnConfirm.setEnabled(oneSelected); // Select at least one field
			}
		}
	}
	
	/**
	 * Unlocks only the ALL fields found on the first list entry; a null field list or an empty
	 * list leaves everything unchanged.
	 */
	protected void setSelectAllFieldsEditable() {

		if (g_allSelectFieldList != null) {

			List<IModel> listObjects = g_viewObject.getList();
			if (listObjects != null && !listObjects.isEmpty() && listObjects.size() > 0) {
				Field allField = null;
				for (String allId : g_allSelectFieldList){
					allField = g_viewObject.getList().get(0).getFieldsField(allId);
					if (allField != null) {
						allField.setEditable("true");
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * Disables every Text, Combo and Button in g_uiObjects while a refresh runs; other widget
	 * types are left alone, and updateSingleFields restores the enabled state from each field's
	 * canEdit.
	 */
	protected void disableSingleFields() {

		if (g_uiObjects == null || g_uiObjects.isEmpty()) {
			return;
		}
		Collection<Object> swtObjects = g_uiObjects.values();
		for (Object swtObject : swtObjects) {
			if (swtObject instanceof Text) {
				Text text = (Text) swtObject;
				if (text.isEnabled()) {
					text.setEnabled(false);
				}
			} else if (swtObject instanceof Combo) {
				Combo combo = (Combo) swtObject;
				if (combo.isEnabled()) {
					combo.setEnabled(false);
				}
			} else if (swtObject instanceof Button) {
				Button button = (Button) swtObject;
				if (button.isEnabled()) {
					button.setEnabled(false);
				}
			}
		}
	}
	
	
	@Override
	protected void updateSingleFields() {
		
		if (g_uiObjects == null || g_uiObjects.isEmpty()) {
			return;
		}
		
		Collection<Object> dialogControls = g_uiObjects.values();
		String fieldName;
		String type = "";
		String valueForField = "";
		String value;
		Field  field;

		for (Object dialogControl : dialogControls) {

			if (dialogControl instanceof Text) {    
						
				Text text = (Text) dialogControl;
				fieldName = (String) text.getData("fieldName");
				type = (String) text.getData("fieldType");  
				
				field = g_viewObject.getFieldsField(fieldName);
				
				valueForField = "";
				value = field.getValue();
				
				// Prüfe, ob ein ContentProposalAdapter notwendig ist.
				if (fieldName.equals("MDRFP")) {
					// Every KeyDown listener is removed before a new content-assist adapter is
					// attached, so handlers from a previous call are not left in place.
					Listener[] listeners = text.getListeners(SWT.KeyDown);
					for (Listener listener : listeners) {
						text.removeListener(SWT.KeyDown, listener);
					}

					boolean success = ContentAssistController.attachContentAssistAdapter(text, fieldName, g_viewObject, g_viewObject, true);
					if (success) {
						MdLog.logInfo("RFP -> new contentAssistController attached: " + g_viewObject.toString());
					}
				} 


				// An empty or null value leaves the text empty; dates (type "D") and times (type
				// "T") are converted to the external format of the session.
				if (value != null && !value.equals("")) {
					valueForField = value;
					if ("D".equals(type)) {
						valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
					}  else if ("T".equals(type)) {
						valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
					}

				}

				text.setEditable(g_viewObject.getFieldsField(fieldName).canEdit());
				text.setText(valueForField);

			} else if (dialogControl instanceof Button) {

				Button button = (Button) dialogControl;
				fieldName = (String) button.getData("fieldName");
				button.setSelection(g_viewObject.isFieldValue(fieldName));
				button.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());

			} else if (dialogControl instanceof Combo) {

				Combo combo = (Combo) dialogControl;
				SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
				fieldName = (String)combo.getData("fieldName");
				
				combo.setItems(sid.getDdlValues());
				// indexOf gives -1 for a code that is not in the list, and SWT ignores an
				// out-of-range index, so no item is selected.
				combo.select(sid.getDdlCodes().indexOf(g_viewObject.getFieldValue(fieldName)));
				combo.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());
			}
		}
	}

	
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	
	protected void doCloseView() {
		// Hides this view on its workbench page.
		getSite().getPage().hideView(MdVirtualView.this);
	}
	
	/**
	 * Returns the object store when it is an MdRFPEditorOld and null otherwise; an exception is
	 * logged and also yields null.
	 */
	protected MdRFPEditorOld getRFPEditor() {
	    try {
        	Object obj = g_viewObject.getObjectStore();
    		if (obj==null || !(obj instanceof MdRFPEditorOld)) return null;
    		return (MdRFPEditorOld) obj;
	    } catch (Exception e) {
	        MdLog.logError(LOG, e); 
	        return null;
	    }
	}
	
	/**
	 * Replacing the list after the columns exist does not rebuild them; it affects only later
	 * propagation and column creation.
	 */
	public void setAllSelectFieldList(List<String> allSelectFieldList) {
		g_allSelectFieldList = allSelectFieldList;
	}

	public void setSelectFieldList(List<String> selectFieldList) {
		g_selectFieldList = selectFieldList;
	}
	
	/**
	 * The background job reads this flag through threadInterruptedOf to stop its work.
	 */
	public void interruptThread() {
		// The unpack job keeps appending rows but stops its intermediate table refreshes until
		// freeThread clears the flag.
		g_threadInterrupted  = true;
	}
	
	public void freeThread() {
		// Allows the unpack job's batch refreshes again for the rows still to come.
		g_threadInterrupted  = false;
	}

	// accessors used by the job classes
	static void setActionOf(MdVirtualView view, String g_action) {
		view.g_action = g_action;
	}

	static void setMonitorOf(MdVirtualView view, IProgressMonitor g_monitor) {
		view.g_monitor = g_monitor;
	}

	static void setTotalRowCountOf(MdVirtualView view, int g_totalRowCount) {
		view.g_totalRowCount = g_totalRowCount;
	}

	/**
	 * Package-level static accessors expose the private job state to other classes in this package
	 * without making the fields visible to subclasses.
	 */
	static IProgressMonitor monitorOf(MdVirtualView view) {
		return view.g_monitor;
	}

	static int totalRowCountOf(MdVirtualView view) {
		return view.g_totalRowCount;
	}

	static void setCounterOf(MdVirtualView view, int g_counter) {
		view.g_counter = g_counter;
	}

	static int counterOf(MdVirtualView view) {
		return view.g_counter;
	}

	/**
	 * Returns the same flag the unpack loop checks before each batch refresh.
	 */
	static boolean threadInterruptedOf(MdVirtualView view) {
		return view.g_threadInterrupted;
	}

}
