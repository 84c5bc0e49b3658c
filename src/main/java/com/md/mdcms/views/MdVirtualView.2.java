/*
 * Shows a list of models in a lazy SWT table and finishes loading large lists in the background.
 * Columns come from the view object's headers, and each column's editing support is built by
 * reflection from g_editingSupportClass. When the list is longer than g_initialFramesize,
 * prepareUnpackListJob builds a Job that turns the SCREEN rows beyond that frame into new models,
 * appends them to the list and refreshes the table on the UI thread now and then. refresh reloads
 * the whole list in a Job, then runs updateSingleFields, updateGrid and checkSelections through
 * Display.asyncExec. The first list model holds the "ALL" select fields, the other models hold
 * per-row select fields, and the propagate methods keep the two in step. Job threads and UI
 * callbacks share g_hasMoreWorkToDo, g_counter and g_totalRowCount.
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
import java.util.Iterator;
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
	 * Set true when a refresh or unpack job starts; the unpack loop stops and returns
	 * CANCEL_STATUS as soon as it is false.
	 */
	protected boolean g_hasMoreWorkToDo = false;
	/**
	 * While true, the unpack job keeps adding models but skips its periodic table refreshes;
	 * interruptThread and freeThread toggle it.
	 */
	private boolean g_threadInterrupted = false;
	/**
	 * Number of SCREEN rows the unpack job has visited, including the initial frame; shown with
	 * g_totalRowCount in the cancellation message.
	 */
	private int g_counter = 0;
	private int g_totalRowCount = 0;
	private IProgressMonitor g_monitor;
	private String g_action = "";
	
	/**
	 * Ids of the "ALL" select fields on the first list model; the first this-many header positions
	 * become narrow select columns.
	 */
	protected List<String> g_allSelectFieldList;
	/**
	 * Ids of the per-row select fields on the other list models.
	 */
	protected List<String> g_selectFieldList;
	/**
	 * Set by the subclass; if it is null or has no matching constructor, createTableColumns
	 * catches the exception and blanks that column's header.
	 */
	protected Class g_editingSupportClass;
	/**
	 * Parameter types used to look up the editing-support constructor for select columns.
	 */
	protected Class g_editingSupportConstrArgs3[];
	/**
	 * Parameter types used to look up the editing-support constructor for the editable MDOBJA,
	 * MDFLDV and MDFLDV2 columns.
	 */
	protected Class g_editingSupportConstrArgs5[];
	
	/**
	 * Both flags are reset and then recomputed by each updateViewObject call whose response holds
	 * a SCREEN container.
	 */
	protected boolean g_hasGlobalError = false;
	protected boolean g_hasRowErrors = false;
	
	protected Button g_btnConfirm;
	protected Job	g_unpackListJob;
	/**
	 * True when the list is longer than the initial frame and the unpack job has to load the rest.
	 */
	protected boolean g_finishListJob;
	protected TextModifyAdapterDialog g_textModifyAdapter;
	protected String parentViewId = null;
	/**
	 * When false, checkSelections leaves the confirm button untouched.
	 */
	protected boolean doCheckSelections = true;
	
	/**
	 * Stores the select-field lists and fills the parameter-type arrays used for the reflective
	 * constructor lookups.
	 */
	public MdVirtualView(String ID, List<String> allSelectFieldList, 
			List<String> selectFieldList ) {
		super(ID);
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
	 * Only prepares the unpack job and does not schedule it, unlike updateGrid.
	 */
	protected void createVirtualTableViewer(){
		// SWT.VIRTUAL together with the lazy content provider means table items are filled only
		// when they become visible.
		g_tableViewer = new TableViewer(g_parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		g_tableViewer.setContentProvider(new MdLazyTableViewContentProvider(g_tableViewer));
		createTableColumns();
		
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		g_tableViewer.getControl().setLayoutData(gd);
		// Example: with an initial frame of 100, a list of 100 models needs no job, while a list
		// of 101 prepares one.
		if (g_viewObject.getList().size() <= g_initialFramesize){
			// All objects have been received, no need for the unpackListJob job.
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			// More objects have been received. Prepare the unpackListJob to load the rest of the list objects.
			g_finishListJob = true;
			prepareUnpackListJob();
		}
	    g_tableViewer.setInput(g_viewObject.getList());
		// A virtual table needs its item count set explicitly, or it shows no rows.
		g_tableViewer.setItemCount(g_viewObject.getList().size());
	}
	
	@Override
	protected void createTableColumns() {
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		
		for (Item item : headerItems) {
			// Ignore objects to be removed. If the label is "" -> don't show.	
			if ( item.canVisible() && !item.getValue().equals("") ){
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				
				try {
					tvc.getColumn().setText(item.getValue());
					
					// The first headers, as many as there are "ALL" fields, become fixed 60-pixel
					// select columns with editing support.
					if (i < g_allSelectFieldList.size()){
						tvc.getColumn().setWidth(60);
						@SuppressWarnings("unchecked")
						Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);            
		 	            EditingSupport es = ct.newInstance(g_tableViewer, i, this); 
		 	            tvc.setEditingSupport(es);
						tvc.getColumn().setResizable(false);
					} else {
						// MDOBJT, MDOBJA, MDOBJD, MDFLDV and MDFLDV2 get fixed widths, and only
						// MDOBJA, MDFLDV and MDFLDV2 are editable.
						int itemLength = item.getLength();
						if(item.getId().equals("MDOBJT")){
							itemLength = 85;
						} else if(item.getId().equals("MDOBJA")){
							itemLength = 110;
							@SuppressWarnings("unchecked")
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);            
			 	            EditingSupport es =  ct.newInstance(false, g_tableViewer, item.getId(), i, this); 
				 	        tvc.setEditingSupport(es);
						} else if(item.getId().equals("MDOBJD")){
							itemLength = 170;
						} else if(item.getId().equals("MDFLDV")){
							itemLength = 200;
							@SuppressWarnings("unchecked")
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);            
			 	            EditingSupport es =  ct.newInstance(false, g_tableViewer, item.getId(), i, this); 
				 	        tvc.setEditingSupport(es);
						} else if(item.getId().equals("MDFLDV2")){
							itemLength = 200;
							@SuppressWarnings("unchecked")
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);            
			 	            EditingSupport es =  ct.newInstance(false, g_tableViewer, item.getId(), i, this); 
				 	        tvc.setEditingSupport(es);
						} else {
							// Example: length 8 with label "Description" (11 characters) gives 11,
							// then 11*10 = 110 pixels; length 60 gives 60*2 = 120.
							if (item.getValue().length() > itemLength){
								itemLength = item.getValue().length();
							}
							if ( itemLength > 50 ){
								itemLength *= 2;
							} else {
								itemLength *= 10;
							}
						}
						tvc.getColumn().setWidth(itemLength); 
						tvc.getColumn().setResizable(true);
					}

				} catch (Exception ex){
					tvc.getColumn().setText("");
				}
			}
			i++;
		}	
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}
	
	/**
	 * Update viewObject with the changes made. Add info from response-screen-container
	 * to the fields. Check for globalErrors and rowErrors.
	 */
	protected void updateViewObject() {
		Operation operation = g_viewObject.getResponseOperation();
		if ( operation.getContainer("SCREEN")!=null ){
			Container screenContainer = operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			// The update function's fields from the response are merged into the view object
			// before rows are looked at.
			Map<String, Field> fields = screenContainer.getFieldMap(function);
			g_viewObject.addUpdateFields(fields);
			
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			
			// When GLOBALERR is set, no row is updated and only the global error flag is raised.
			if (!screenContainer.isFieldValue("GLOBALERR")){  
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row: rows) {
					// ROWNR is used directly as an index into the view object's list, and the
					// first model of that list is the "ALL" holder.
					IModel model = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					model.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (model.isFieldValue("ROWERR")){
						g_hasRowErrors = true;
					}
					// Rows the response marks as done have their select fields locked with
					// "false".
					if (model.isFieldValue("ROWDONE")){
						setSelectFieldsEditable(model, "false");
					}
				}
			}else{
				g_hasGlobalError = true;
			}
		}
	}
	
	
	/**
	 * Makes the same frame-size decision as createVirtualTableViewer, but also schedules the
	 * unpack job when one is needed.
	 */
	protected void updateGrid(){
		if (g_viewObject.getList().size() <= g_initialFramesize){
			// All objects have been received, no need for the unpackListJob job.
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			// More objects have been received. Start the unpackListJob to load the rest of the list objects.
			g_finishListJob = true;
			prepareUnpackListJob();
		}
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.setItemCount(g_viewObject.getList().size());
		g_tableViewer.refresh(true);
		if (g_finishListJob){
			g_unpackListJob.schedule();
		} else{
			// Without an unpack job nothing else will clear the status text, so it is cleared
			// here.
			handleErrorText(false);
		}
	}
	
	protected void updateView(boolean updateWidgetFields){
		if(updateWidgetFields){
			updateViewWidgetSingleFields();
		}
		// Error text and the MDRFP decoration are cleared first, then set again only if the
		// current object still reports errors.
		handleErrorText(false);
		handleObjectDecoration("MDRFP", false);
		
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			// The MDRFP decoration needs RFPERR as well as GLOBALERR.
			if (g_viewObject.isFieldValue("RFPERR")) {
				handleObjectDecoration("MDRFP", true);
			}
			
			handleErrorText(true);
        }
	}
	
	
	/**
	 * Loads a fresh list in a user Job; every widget change goes through Display.asyncExec because
	 * run executes off the UI thread.
	 */
	public void refresh() {
		
		final Job refreshListJob = new Job("Refreshing View - load in progress...") {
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
					// A new instance of the view object's class, fed with the trigger object and
					// the object store, serves as the request for the basic list load.
					IModel workObject = g_viewObject.getClass().newInstance();
					workObject.setModel(g_triggerObject);
					workObject.setObjectStore(g_viewObject.getObjectStore());
					
					IModel listObject = null;
					if(g_withFilterRefresh) {
						listObject = (IModel) ListDataController.getListObject((ITreeObject)g_triggerObject, g_viewObject, "REFRESH");
					} else {
						listObject = (IModel) ListDataController.loadBasicList(workObject, g_viewObject.getClass(), monitor);
					}
					// A null result cancels the job, so the done listener shows the "cancelled"
					// message.
					if (listObject == null) {
						g_hasMoreWorkToDo = false;
						monitor.done();					
						return Status.CANCEL_STATUS;
					}
		        	// If the flag was cleared while loading, the loaded list is dropped and the
		        	// old view object stays.
		        	if (g_hasMoreWorkToDo) {
		        		g_viewObject = listObject;
		        		
		        		Display.getDefault().asyncExec(new Runnable() {
		        			public void run() {
		        				// Single fields are filled before updateGrid, and checkSelections
		        				// runs after it so the confirm button reflects the new list.
		        				updateSingleFields();
		        				updateGrid();
		        				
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
				// Any result that is not OK, from a null list, an exception or the user
				// cancelling, shows a yellow notice.
				if (!event.getResult().isOK()) {
                	Display.getDefault().asyncExec(new Runnable() {
	                	public void run() {
	                		handleErrorText(true, "Refreshing view cancelled...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
	                	}
	                });
                } 
			}
		});
		
		refreshListJob.setUser(true);
		refreshListJob.schedule();
	}
	
	/**
	 * Builds the background job that turns the SCREEN rows beyond the initial frame into models;
	 * callers schedule it.
	 */
	protected void prepareUnpackListJob(){
		
		g_unpackListJob = new Job("Fill rest of list") {

			protected IStatus run(IProgressMonitor monitor){
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				Operation currentOperation;
				try {
					// The response already loaded into g_viewObject is reused here; no new request
					// is sent.
					currentOperation = g_viewObject.getResponseOperation();
					
					if ( currentOperation.getContainer("SCREEN")!=null ){
						
						// Holds fields copied from the view object into every model created beyond
						// the initial frame, and stays empty for VersionConflictStatus.
						Map<String, Field> fieldsForEachRowModel = new HashMap<String, Field>();
						
						Container screenContainer = currentOperation.getContainer("SCREEN");
						List<Row> rows = screenContainer.getRows();
						g_totalRowCount = rows.size();
						
						g_monitor.beginTask("Creating rest of objects for the list", g_totalRowCount);
						
						if(rows != null && !rows.isEmpty()) {
							IModel typeModel = g_viewObject.getClass().newInstance();
							String function = typeModel.getLIST_FUNCTION();
							
							// Fields copied from the view object into every row model
							// created beyond the initial frame.

							if  ( g_viewObject instanceof VersionConflictStatus ){
								// Don't add anything to the item-descriptions list.
							} else if (g_viewObject instanceof CustomFieldsInProjectType){
							
								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field keyField = g_viewObject.getFieldsField("MDPRJT");
								// Each new row model gets a fresh copy of the parent's key field
								// built from its label, value, type and length.
								fieldsForEachRowModel.put("MDPRJT", new Field("MDPRJT", keyField.getLabel(),  keyField.getValue(), "false", "false", keyField.getType(), keyField.getLength()));
								
							} else if (g_viewObject instanceof CustomFieldsInTaskType){
								
								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field keyField = g_viewObject.getFieldsField("MDTSKT");
								fieldsForEachRowModel.put("MDTSKT", new Field("MDTSKT", keyField.getLabel(),  keyField.getValue(), "false", "false", keyField.getType(), keyField.getLength()));
								
							} else if ( g_viewObject instanceof ProjectTypesUsingCustomField || g_viewObject instanceof TaskTypesUsingCustomField){
								
								fieldsForEachRowModel = new LinkedHashMap<String, Field>();
								Field valueField;
								Field keyField=g_viewObject.getFieldsField("MDFLDN");
								fieldsForEachRowModel.put("MDFLDN", new Field("MDFLDN", keyField.getLabel(),  keyField.getValue(), "false", "false",keyField.getType(),keyField.getLength()));
								// Besides the key, type-usage lists give every row an MDFLDV3
								// field built with an empty string.
								valueField = new Field("MDFLDV3","",false);
								fieldsForEachRowModel.put("MDFLDV3", valueField);
								
							} else {
								
								Field mdagpField = g_viewObject.getFieldsField("MDAGP");
								Field mdlvlField = g_viewObject.getFieldsField("MDLVL");
								
								// MDAGP and MDLVL are copied only when the view object has them.
								if (mdagpField != null)				
									fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(),  mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));							
								if (mdlvlField != null)							
									fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(),  mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));
							}
							
							g_counter = 0;
							int refreshCounter = 0;
							// Only lists with more rows than the initial frame need any models
							// created.
							if (g_totalRowCount > g_initialFramesize ) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										handleErrorText(true, "List loading...", SWTResourceManager.getColor(SWT.COLOR_YELLOW));
									}
								});
								
								// Create map for preloading header items
								SortedGridObjects sortedGridObjects = null;
								// Sorted item descriptions are built once and reused for every
								// row.
								sortedGridObjects = MdUtil.createSortedItemDescriptions(sortedGridObjects,screenContainer,function,g_viewObject.getClass(),g_viewObject);
								
								for (Row row: rows) {
									// Checked before each row, so a cancel stops within one row;
									// the done listener then reports counts such as "350 of 1000
									// have been loaded".
									if (g_monitor.isCanceled() || !g_hasMoreWorkToDo) {
										g_hasMoreWorkToDo = false;
										return Status.CANCEL_STATUS;
									}
									g_counter++;
									// The first g_initialFramesize rows already have models in the
									// list and are only counted.
									if (g_counter > g_initialFramesize ) {
										monitor.setTaskName(g_counter+" of "+g_totalRowCount+" created");
										monitor.worked(1);
										IModel tempModel = g_viewObject.getClass().newInstance();
										
										// BoundILEObject uses the overload that takes descriptions
										// and headers separately.
										if (g_viewObject.getClass().equals(BoundILEObject.class)) {
											tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects.getSortedItemDescriptions(), sortedGridObjects.getSortedHeaders()));
										} else {
											tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
										}										
										// New models inherit request codes and thread from the
										// view object and the session id from the trigger object.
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

										// Models are appended on this job thread, while UI
										// runnables read the same list.
										g_viewObject.getList().add(tempModel);
										refreshCounter++;	
										if (!g_threadInterrupted){
											// Example: with a frame of 100 the table refreshes
											// after models 101, 202 and so on; each time the
											// counter resets to 0.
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
								// The "ALL" fields become editable only once every model exists.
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
					MdLog.logError(e);
				}
		
				return Status.OK_STATUS;
			}
		};
		
		g_unpackListJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Only a cancelled job reaches this branch, because run returns CANCEL_STATUS only
				// from the cancel check.
				if (!event.getResult().isOK()) {
                	Display.getDefault().asyncExec(new Runnable() {
	                	public void run() {
	                		handleErrorText(true, g_counter+" of "+g_totalRowCount+" have been loaded. "+"More objects available then shown in the list.\n"+"To view all objects, refresh view without cancelling the process.", SWTResourceManager.getColor(SWT.COLOR_RED));
	                	}
	                });
                } 
			}
		});
		
		// setUser(false) runs the job without a progress dialog.
		g_unpackListJob.setUser(false);

	}
	
	
	/**
	 * Set the editable state of all select fields of the model, except the "select all" fields.
	 * @param model - the model.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectFieldsEditable(IModel model, String editable) {
		// Called with "false" for rows the response marks as done.
		Iterator<String> arrIter = g_selectFieldList.iterator();
		
		Field field;
		while(arrIter.hasNext()) {
			field = model.getFieldsField(arrIter.next());
			field.setEditable(editable);
        }
	}
	
	
	/**
	 * Example: for fieldName "SEL" it reads "SELALL" on each row as a gate and "ALLSEL" on the
	 * first model.
	 */
	public void propagateToModel(String fieldName, String value){
		MdLog.logInfo("propagate for: " + fieldName + " / " + value );
		String fieldNameAll = fieldName + "ALL"; 
		String allFieldName = "ALL" + fieldName;
		List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel : listObjects) {
			// The first model is handled through the "ALL" fields only.
			if ( counter < 1){
				//First model is temporary type transfer object. Only for filling all fields for all columns.
				propagateToAllSelectFields(iModel, allFieldName, value);
			} else {
				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(fieldNameAll);
				// Rows that lack the field or cannot edit it are left unchanged.
				if (field == null || !field.canEdit()) {
					
				} else {
					if ( value.equals("true")){
						// Setting true only applies when the row's gate field is missing or true,
						// and it clears every other select field of the row.
						if ( fieldAll == null || fieldAll.getBooleanValue()) {
							field.setValue(value);
							propagateToSelectFields(iModel, fieldName, value.equals("true") ? "false" : "true" , false);
						}
					} else {
						// Setting false clears only this select field of the row.
						propagateToSelectFields(iModel, fieldName, "false" , true);
					}
				}
			}
			counter++;
		}
	}

	
	/**
	 * Every "ALL" field except the target is set to false; the target is written only when the
	 * value is "false" and otherwise keeps its value.
	 */
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value){
		
		Iterator<String> selectListIterator = g_allSelectFieldList.iterator();
		
		while(selectListIterator.hasNext()) {
			String key = selectListIterator.next();
			if (!key.equals(allFieldName)) {
    			iModel.setFieldValue(key, "false");
    		} else {
    			if ( value.equals("false")){
    				iModel.setFieldValue(allFieldName, value);
    			}
    		}
		}		
	}

	
	/**
	 * With thisField true only the named field is written; with it false every other select field
	 * is written.
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField){

		Iterator<String> selectListIterator = g_selectFieldList.iterator();
		
		while(selectListIterator.hasNext()) {
			String key = selectListIterator.next();
			if (key.equals(fieldName) && thisField ) {
    			model.setFieldValue(key, value);
    		} else if (!key.equals(fieldName) && !thisField ) {
    			model.setFieldValue(key, value);
    		}
		}
	}
	
	
	/**
	 * Clears the row's other select fields, then applies the same rule to the first model's "ALL"
	 * fields through propagateToAllSelectFields.
	 */
	public void deselectSelectFields(IModel model, String fieldName, String value){
		
		Iterator<String> selectListIterator = g_selectFieldList.iterator();
		
		while(selectListIterator.hasNext()) {
			String key = selectListIterator.next();
			if (!key.equals(fieldName)) {
    			model.setFieldValue(key, "false");
    		} 
		}
		
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL" + fieldName;
		
		propagateToAllSelectFields(firstModel, allFieldName, value);
		
	}
	
	/**
	 * Enables confirm as soon as any model has an editable select field set to true; an empty list
	 * or no such field disables it.
	 */
	public void checkSelections(){
		if (doCheckSelections){
			List<IModel> models = g_viewObject.getList();
		    for (IModel iModel : models) {
		    	
				Iterator<String> selectListIterator = g_selectFieldList.iterator();
				
				while(selectListIterator.hasNext()) {
					String selFieldName = selectListIterator.next();
					Field selField = iModel.getFieldsField(selFieldName);
					if ( selField != null){
		    			if ( selField.canEdit() && selField.getBooleanValue()){
		    				if (g_btnConfirm != null ) {
								g_btnConfirm.setEnabled(true);
							}
		    				return;
		    			}
					}
				}
		
			}
			if (g_btnConfirm != null ) {
				g_btnConfirm.setEnabled(false);
			}
		}
	}
	
	/**
	 * The "ALL" fields live only on the first list model, so only that model is made editable.
	 */
	protected void setSelectAllFieldsEditable(){
		
		if (g_allSelectFieldList != null ){
			List<IModel> listObjects = g_viewObject.getList();
			
			if (listObjects != null && !listObjects.isEmpty() && listObjects.size() > 0){
				
				Field allField = null;
				for (String allId : g_allSelectFieldList) {
					allField = g_viewObject.getList().get(0).getFieldsField(allId);
					if ( allField != null){
						allField.setEditable("true");
					}
				}
			}
		}
	}
	
	/**
	 * Disable all enabled single field widgets.
	 */
	@SuppressWarnings("unchecked")
	protected void disableSingleFields() {

		if (g_uiObjects != null && !g_uiObjects.isEmpty() ) {
			Collection<Object> swtObjects = g_uiObjects.values();
			for (final Object swtObject : swtObjects) {
				if (swtObject instanceof Text) {
					Text text = (Text) swtObject;
					
					if ( text.isEnabled() ){
						
						text.setEnabled(false);
					}
				} else if (swtObject instanceof Combo) {
					Combo combo = (Combo) swtObject;
					if ( combo.isEnabled() ){
						combo.setEnabled(false);
					}
				} else if (swtObject instanceof Button) { 
					Button button = (Button) swtObject;
					if ( button.isEnabled() ){
						button.setEnabled(false);
					}
				}
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void updateSingleFields() {
		if (g_uiObjects != null && !g_uiObjects.isEmpty() ) {
			Collection<Object> dialogControls = g_uiObjects.values(); 
			for (Object dialogControl : dialogControls) {
				if (dialogControl instanceof Text) {
					Text text = (Text) dialogControl;
						
					String fieldName = (String) text.getData("fieldName");
					String type = (String) text.getData("fieldType");
					Field field = g_viewObject.getFieldsField(fieldName);
					String valueForField = "";
					
					String value = field.getValue();
					if(fieldName.equals("MDRFP")) {
						// Existing KeyDown listeners are removed before a new content assist is
						// attached, so repeated refreshes do not stack handlers.
						Listener[] listeners = text.getListeners(SWT.KeyDown);
						for (Listener listener : listeners) {
							text.removeListener(SWT.KeyDown, listener);
						}
						if (ContentAssistController.attachContentAssistAdapter(text, fieldName, g_viewObject, g_viewObject, true)) {
							MdLog.logInfo("RFP -> new contentAssistController attached: "+g_viewObject.toString());
						}
					}
					
					// An empty or null value shows as an empty text; "D" values are shown as
					// external dates and "T" values as external times.
					if (value != null && !value.equals("")) {
						valueForField = value;
						if("D".equals(type)) {
							valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
						} else if("T".equals(type)) {
							valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
						} 
					} 
					text.setEditable(g_viewObject.getFieldsField(fieldName).canEdit());
					text.setText(valueForField);		
				} else if (dialogControl instanceof Button) {					
					Button button = (Button) dialogControl;
					String fieldName = (String) button.getData("fieldName");
					button.setSelection(g_viewObject.isFieldValue(fieldName));
					button.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());
				} else if (dialogControl instanceof Combo) {
					Combo combo = (Combo) dialogControl;
					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					String fieldName = (String) combo.getData("fieldName");
					combo.setItems(sid.getDdlValues());
					// The combo shows display values and is selected by the position of the
					// field's code among the codes.
					combo.select(sid.getDdlCodes().indexOf(g_viewObject.getFieldValue(fieldName)));
					combo.setEnabled(g_viewObject.getFieldsField(fieldName).canEdit());
				} 
			}
		}
	}

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
		
	}

	protected void doCloseView(){
		// Hides this view on its workbench page.
		getSite().getPage().hideView(this);
	}
	
	protected MdRFPEditorOld getRFPEditor() {
		MdRFPEditorOld editor = null;
		try {
			Object obj = g_viewObject.getObjectStore();
			// Returns the object store only when it is an MdRFPEditorOld, and null otherwise.
			if ( obj == null || !(obj instanceof MdRFPEditorOld) ) {
				return null;
			}else {
				editor = (MdRFPEditorOld) obj;
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return editor;
	}

	public void setAllSelectFieldList(List<String> allSelectFieldList) {
		g_allSelectFieldList = allSelectFieldList;
	}

	public void setSelectFieldList(List<String> selectFieldList) {
		g_selectFieldList = selectFieldList;
	}
	
	/**
	 * Only pauses the unpack job's periodic table refreshes; models are still added.
	 */
	public void interruptThread(){
		g_threadInterrupted = true;
	}
	
	public void freeThread(){
		g_threadInterrupted = false;
	}
}
