package com.md.mdcms.editors;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorEditingSupport;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.editors.provider.MdEditorTableEditingSupport;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.SWTResourceManager;

/** 
 * This abstract editor is the base for the model based editors as well as the list view based editors.
 * These two types of editors differ significantly in appearance as well as handling. The Repository editor
 * displays a rather lengthy list of fields on the left hand side of the editor and the list view based editor
 * displays a list type of display of eventually a large number of rows and columns with the data at hand.
 * Both can be edited by the user and eventually saved to the server, including reloading the respective list
 * view.
 * Important to remember is that the <b>prepareInput</b> operation is called a lot, most of it is internal handling after a
 * subclass has prepared the appropriate data.
*/
abstract public class MdEditorOld extends EditorPart implements MdConstants, IMdEditorOld, ISaveablePart2 {
    private static Logger LOG = LogManager.getLogger(MdEditorOld.class); 
    
    // --- views that are not refreshed after a save ----
    private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();
    static{
    	VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
    	PROPERTY = "Property";
    	Exc = "Ex.";
    	VALUE = "Value";
    	EXCEPTION = "Exception";
    }
    
	protected static String PROPERTY;

    protected static String Exc;

    protected static String VALUE;

    protected static String EXCEPTION;
    protected String[] g_props;

    protected Composite g_parent;
    protected FormToolkit g_formToolkit;
    protected ScrolledForm g_scrolledForm;
    protected SashForm g_sashForm;
    protected Sash g_sash;

    protected ScrolledComposite g_scrolledComposite;
    protected Composite g_compositeInScrolledComposite;
    protected Button g_loadBtn;

    protected IModel g_triggerObject;
    protected List<Object> g_lastSelections;
    protected Operation g_currentOperation;
    protected Integer g_sessionId;

    protected Field[] g_orderedFieldArray;
    protected Field[] g_orderedEditFieldArray;
    protected List<Field> g_orderedFieldList;
    protected List<Field> g_orderedEditFieldList;
   
    
    protected TableViewer g_tableViewer;
    protected TableViewer g_tableViewer2;
    protected Table g_table;
    protected IModel g_viewObject;
    protected Object g_selectedTreeItems;
    protected Label g_detailLabel;
    protected Text g_tableLabelText;
    protected boolean g_detailViewRequested;

    protected boolean g_dirty;
    protected boolean g_saveOk;
    protected String g_listViewId;
    protected String g_listViewSecondaryId;

    protected Text g_errorText;
    protected boolean g_canSave = true;
    
    protected int g_subsequentFramesize = 20;
    protected boolean g_listToLoad;
    protected boolean g_withFilterRefresh;
    
    private int g_totalRowCount = 0;
    private int g_currentListSize = 0;
       
    protected String g_selectedColumnName;  
    
	protected MdEditorEditingSupport g_editorSupport2;
    
    protected void createSashFormVertical(Composite container) {
        g_sashForm = new SashForm(container, SWT.VERTICAL);
        g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        // Layout for "container"
        GridLayout gl = new GridLayout(1, false);
        container.setLayout(gl);
        g_sashForm.setLayout(gl);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.grabExcessVerticalSpace = true;
        layoutData.grabExcessHorizontalSpace = true;
        g_sashForm.setLayoutData(layoutData);
    }

    protected void createSashFormHorizontal(Composite container) {
        g_sashForm = new SashForm(container, SWT.HORIZONTAL);
        g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        // Layout for "container"
        GridLayout gl = new GridLayout(1, false);
        container.setLayout(gl);
        g_sashForm.setLayout(gl);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.grabExcessVerticalSpace = true;
        layoutData.grabExcessHorizontalSpace = true;
        g_sashForm.setLayoutData(layoutData);
    }

    protected IModel handleSelection(SelectionChangedEvent event) {
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // Only a selection whose first element is a model is kept; any other selection clears
            // the last selections.
            if (selection != null && (selection.getFirstElement() instanceof IModel)) {
                g_lastSelections = selection.toList();
                return (IModel) selection.getFirstElement();
            }
        }
        g_lastSelections = null;
        return null;
    }

    /**
     * The editor input must be an IModel; all later work depends on the values copied here.
     */
    protected void unwrapEditorInput() {
    	g_viewObject = (IModel) getEditorInput();
    	g_selectedTreeItems = g_viewObject.getObjectStore();
    	g_triggerObject = g_viewObject.getTriggerObject();
    	g_sessionId = g_viewObject.getSessionId();
    	g_currentOperation = g_viewObject.getResponseOperation();
        setPartName(((IModel)this.getEditorInput()).getEditorLabel());
        g_listViewId = g_viewObject.getListViewId();
        g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
        
        // A fresh input counts as saved, so prepareInput builds the fields from the operation.
        g_saveOk = true;
     	
    }
    
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		// The four-argument form ignores its arguments and always builds the detail label with an
		// empty addition.
		return getTableLabel("", false, true, false, false);
	}
	
 
	protected String getTableLabel(String addition, boolean more,
			boolean detail, boolean stringFromParent, boolean specialEditorLabel) {
		StringBuffer sb = new StringBuffer();
        if (g_viewObject instanceof Repository) {
        	sb.append(((Repository) g_viewObject).getNickname());
        } else {
            // For non-repository objects the nickname comes from the repository registered for
            // this session, which must exist.
            sb.append(ConnectionController.getRepositoriesWithSession().get(g_sessionId).getNickname());
        }
		sb.append(" - ");
        if (addition != null) {
            sb.append(addition);
        } else {
            sb.append(g_viewObject.getClass().getSimpleName());
        }
        if (detail) {
            sb.append(" Detail for ");
            sb.append(g_viewObject.getName());
            sb.append(": "); 
            
            if(stringFromParent) {
            	sb.append(((ITreeObject) g_viewObject).getParent().toString());
            } else {
            	if(specialEditorLabel) {
                	sb.append(g_viewObject.toSpecialString());
            	} else {
                	sb.append(g_viewObject.toString());
            	}
            }
        	
        }
        // A Repository never gets the "for" suffix; other objects get it when more is true, which
        // repeats the name after a detail part.
        if (!(g_viewObject instanceof Repository) && (more == true)) {
            sb.append(" for ");
            sb.append(g_viewObject.getName());
            sb.append(": "); 
        	if(stringFromParent) {
            	sb.append(((ITreeObject) g_viewObject).getParent().toString());
        	} else {
            	if(specialEditorLabel) {
                	sb.append(g_viewObject.toSpecialString());            		
            	} else {
            		sb.append(g_viewObject.toString());            		
            	}
        	}
        }
        return sb.toString();

	}
	
	/**
	 * creates the title line of the editor with the detail label and a label to copy the editor content to the clipboard
	 */
	protected void createEditorTitleComposite(Composite parent) {
        Composite editorTitleComposite = new Composite(parent, SWT.NONE);
        editorTitleComposite.setLayout(new GridLayout(2, false));

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        
        editorTitleComposite.setLayoutData(gridData);

    	g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));
		final Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, MdConstants.copyDescriptor, "Copy editor content to clipboard");
        copyLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				copyContentsToClipboard();

			    ToolTip tt = new ToolTip(Display.getDefault().getActiveShell(), SWT.BALLOON);
			    tt.setMessage("Editor contents copied to clipboard");
			    tt.setVisible(true);
			}
		});		
	}
		
	/** this method collects the editor fields, the table headers and the table rows
	 * as aligned text.
	 * @return the content of the editor as aligned text
	 */
	private Object getEditorContents() {
        OutputAligner outputAligner = new OutputAligner();
        outputAligner.setPaddingChar(" ");
        
		// Only visible edit fields are copied, as label and print value pairs.
		for(Field field : g_orderedEditFieldArray) {
			if(field.canVisible()) {
		        List<String> line = new ArrayList<String>();
		        line.add(field.getLabel());
		        line.add(field.getPrintValue(g_sessionId));
		        outputAligner.addLine(line);
			}
		}
		
		List<String> line = new ArrayList<String>();
		line.add(" ");
        outputAligner.addLine(line);
		
		line = new ArrayList<String>();

		// Headers with an empty label are left out, so the header line can have fewer entries than
		// a row has visible fields.
		for(Item item: g_viewObject.getHeaders().values()) {
			String labelTextValue = item.getValue();
			
			if(labelTextValue != null && !labelTextValue.equals("")) {
				line.add(labelTextValue);
			}
		}
        outputAligner.addLine(line);

        List<IModel> objectList = g_viewObject.getList();

        if(objectList != null && !objectList.isEmpty()) {
        	for(IModel modelObject : objectList){
				line = new ArrayList<String>();
				List<Field> fieldList = modelObject.getFieldList();
				for(Field field: fieldList) {
					if(field.canVisible()) {
						line.add(field.getPrintValue(g_sessionId));
					}
				}
				outputAligner.addLine(line);
			}
		}
        return outputAligner.toString();
	}
	

	

	/**
	 * copies the editor contents as text to the clipboard
	 */
    private void copyContentsToClipboard() {
   
        Clipboard clipboard = new Clipboard(Display.getDefault());

        clipboard.setContents(new Object[]{getEditorContents()}, new Transfer[] {TextTransfer.getInstance()});
        // The clipboard is released right away; the text stays on the system clipboard after
        // dispose.
        clipboard.dispose();
    }

    
	/**
	 * method is used for MdEditor for Repository (accessed from Repository tree item)
	 * @param container
	 * @param hasGrid
	 */
	protected void createStandardEditorTableViewer(Composite container, boolean hasGrid){
        g_tableViewer = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        g_tableViewer.setContentProvider(new MdEditorContentProvider(g_tableViewer));
		GridData gd = new GridData(GridData.FILL_BOTH);
		if(hasGrid){
		    gd.minimumHeight = 250;
		    gd.heightHint = 250;
		    gd.widthHint = 800;
		}

		g_tableViewer.getControl().setLayoutData(gd);
	
		createDetailTableColumns();
		g_tableViewer.setLabelProvider(new MdEditorLabelProvider(getSessionId()));
		g_tableViewer.setInput(prepareInput());
		MdUtil.resizeTableColumns(g_tableViewer);
	}
	
	/**
	 * method is used by list based editors
	 * @param container
	 * @param singleSelect
	 */
	protected void createStandardTableViewer(Composite container, boolean singleSelect){
		GridData gd = new GridData(GridData.FILL_BOTH);
	    gd.heightHint = 250;
	    gd.widthHint = 800;
	    
        if(singleSelect == true) {
            g_tableViewer2 = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL
    				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        } else {
            g_tableViewer2 = new TableViewer(container, SWT.MULTI | SWT.H_SCROLL
    				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        }
        g_tableViewer2.setContentProvider(new MdEditorContentProvider(g_tableViewer2));
        g_tableViewer2.getControl().setLayoutData(gd);
		createTableColumns();
		g_tableViewer2.setLabelProvider(new MdListViewLabelProvider(g_viewObject.getSessionId()));
		loadTableAndSort();
		MdUtil.resizeTableColumns(g_tableViewer2);
	} 
	
    /*
     * called from various editors; also the editor that opens to display a list based on a certain filter.
     */
	protected void loadTableAndSort() {
		// The frame size is re-read from the preferences on each load, defaulting to 100 and
		// replacing the field default of 20.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		
		// first check if we need to load more objects from the server.
		
		if(g_viewObject.hasMoreObjectsToLoad()) {
			// this value will be checked if user is on last row in order to load the rest.
			g_listToLoad = true;
		}

		List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			g_tableViewer2.setInput(list);
		} else {
			// An empty list is given as null input so the table shows no rows instead of the
			// content provider getting an empty list.
			g_tableViewer2.setInput(null);
		}

		g_tableViewer2.refresh();
		// display additional messages, if any
		g_viewObject.getResponseOperation().showMessages(g_parent);
		
	}

	/**
	 * method is called when editor table is scrolled down too far. The system then loads the next frame of objects and
	 * repopulates the table. If all rows are already in the model, moreObjectsInModel is set to false.
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	protected void loadNextFrameForTable() throws IllegalAccessException, InstantiationException {
		Operation totalOperation = g_viewObject.getResponseOperation();
		Operation inOperation;
		
		if(totalOperation.getContainer("SCREEN") != null) {
			Container screenContainer = totalOperation.getContainer("SCREEN");
			boolean moreRows = false;
			List<IModel> models = g_viewObject.getList();
			g_currentListSize = models.size();
			g_totalRowCount = screenContainer.getRows().size();
			
			if(g_viewObject.hasMoreObjectsOnServer()) {
				// The server is only asked for more rows when fewer than one frame of rows remains
				// buffered beyond what is already shown, e.g. 250 buffered, 200 shown, frame 100.
				if((g_totalRowCount - g_currentListSize) < g_subsequentFramesize) {
					// -- if only few rows are left, go to the server -----------
					
					Operation workingOperation = g_viewObject.getWorkingOperation();
					boolean underLimit = true;
					
					// call the middleware and append the returned rows to the response operation
					do {
						inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation, "getListObject(SM,TC)-");
						if (inOperation.getContainer("SCREEN") != null) {
							moreRows = inOperation.hasMoreRows();
							List<Row> inRows = inOperation.getRows();
							if(inRows != null) {
								g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
								g_totalRowCount = g_totalRowCount += inRows.size();
							}
						}
					    // underLimit turns false once at least a frame of rows is buffered, so
					    // the loop keeps fetching while the buffer is still short of a frame.
					    if((g_totalRowCount - g_currentListSize) >= g_subsequentFramesize) {
							underLimit = false;
					    }
					} while (moreRows == true && underLimit == true);
					
					// Only when the server reports no further rows is the server flag cleared;
					// otherwise the next scroll to the end asks again.
					if(moreRows == false) {
						g_viewObject.setMoreObjectsOnServer(false);
					}
				}
				
			}
			// ---- Build object list -------------------------------------------
			
			// bring operation into rows and columns sorted like header
			String function = g_viewObject.getLIST_FUNCTION();
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, null, g_viewObject);
	
			List<Row> rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();
	
			// A frame runs from the current list size onward, e.g. 200 shown with frame 100 gives
			// rows 200..299; if the buffer ends sooner the end is clipped and the model is marked
			// as fully loaded.
			int endIndex = g_currentListSize + g_subsequentFramesize;
			
			if(endIndex >= rows.size()) {
				endIndex = rows.size();
				g_viewObject.setMoreObjectsInModel(false);
			}

	    	for(int i = g_currentListSize; i< endIndex; i++) {
	        	Row row = rows.get(i);
	    		// create an instance of the same model class
				IModel tempModel = (IModel)g_viewObject.getClass().newInstance();
				
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

				// The new models share request codes, session and thread of the view object so
				// that later middleware calls from a row run in the same session.
				tempModel.setRequestCodes(g_viewObject.getRequestCodes());
				tempModel.setSessionId(g_viewObject.getSessionId());
				tempModel.setThread(g_viewObject.getThread());
				
				g_viewObject.getList().add(tempModel);
	        }
		}
	}
	
	/**
	 * used in most classes when a table is displayed in the editor. In this instance
	 * the editor editing support is created based on a column index and the field ID of the underlying
	 * field in the IModel object.
	 */	
	protected void createTableColumns() {
		int columnCount = 0;

		TableColumn[] columns = g_tableViewer2.getTable().getColumns();

		for (Item item : g_viewObject.getHeaders().values()) {
			String fieldLabel = item.getValue();
			String fieldId = item.getId();
			
			// A header with an empty label still gets a column as long as the table already has
			// more columns than created so far; columnCount is the column index passed to editing
			// support and stored as "ci".
			if ((fieldLabel != null && !fieldLabel.equals("")) || columns.length > columnCount) {
				item.getType();
				
				// errors while creating a column are ignored
				try {
					// Column creation errors are swallowed, but columnCount still advances, so
					// later columns keep the index matching their header position.
					TableViewerColumn tc = new TableViewerColumn(g_tableViewer2, SWT.BORDER, columnCount);
					
				    if(columnCount == 0) {
				    	if(g_viewObject instanceof FTPLog) {
				    		tc.getViewer().setLabelProvider(g_tableViewer2.getLabelProvider());
				    	}else{
				    		tc.getViewer().setLabelProvider(g_tableViewer2.getLabelProvider());
				    		
				    	}
				    } else {
				        tc.getViewer().setLabelProvider(g_tableViewer2.getLabelProvider());
				    }
				    
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().setText(fieldLabel);
					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);
					
					//create customized editing support class
					tc.setEditingSupport(new MdEditorTableEditingSupport(this, columnCount, fieldId));
				} catch (Exception e) {
				}
				columnCount++;	
			}
		}
				
		g_tableViewer2.getTable().setHeaderVisible(true);
		g_tableViewer2.getTable().setLinesVisible(true);		
	}
	
	/**
	 * creates the columns of the detail table of the editor.
	 */
	protected void createDetailTableColumns() {
        final Table table = g_tableViewer.getTable();
        g_props = new String[4];
        TableViewerColumn tvc;
                    
 		// Columns are: Property, an unlabeled column, Value and an unlabeled column
        tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
    	tvc.getColumn().setText(PROPERTY);
        tvc.getColumn().setResizable(true);

        tvc = new TableViewerColumn(g_tableViewer, SWT.CENTER);
    	tvc.getColumn().setText("");
        tvc.getColumn().setResizable(false);
        tvc.getColumn().setAlignment(SWT.RIGHT);	        
       	
        tvc = new TableViewerColumn(g_tableViewer, SWT.SINGLE);
    	tvc.getColumn().setText(VALUE);
        tvc.getColumn().setResizable(true);
           
 
        // create customized editing support class
        g_editorSupport2 = new MdEditorEditingSupport(this, 2);

        
        tvc.setEditingSupport(g_editorSupport2);
       
        tvc = new TableViewerColumn(g_tableViewer, SWT.SINGLE);
    	tvc.getColumn().setText("");
        tvc.getColumn().setResizable(false);
        // create customized editing support class
        tvc.setEditingSupport(new MdEditorEditingSupport(this, 3));

        table.setHeaderVisible(true);
        table.setLinesVisible(true);        
	}
	
	/**
	 * prepares the field arrays used as input of the editor table:
	 * 1. if there is an operation, the fields of the operation are copied into g_orderedFieldArray and
	 * a copy of them into g_orderedEditFieldArray (only if the last save was ok)
	 * 2. if the last save was not ok, the values of the edit fields are prepared for output on screen
     * 3. otherwise the fields are taken from the view object (a Repository is updated first)
	 */
    public Object prepareInput() {
        
        // ---- get the fields of the operation into g_orderedFieldArray and a copy into g_orderedEditFieldArray
        // and adjust the screen value for file fields
        if(g_currentOperation != null) {
			IModel editorModel = (IModel) this.getEditorInput();
    		
			// The fields are only rebuilt from the operation after a successful save; after a
			// failed save the user's edit array is kept so the edits are not lost.
			if (g_saveOk) {

				if (g_viewObject instanceof MdObject) {
					// MDREV and MDREVN keep their position so doSpecialRepositoryHandling can swap
					// them by index afterwards.
					List<String> fieldsNotToSort = Arrays.asList(new String[] { "MDREV", "MDREVN" });
					g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation, fieldsNotToSort);
				} else {
					g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
				}
				
				// The edit array is a separate copy so changes can be compared with the originals
				// to derive the dirty state.
				g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);
				
				// --- mutating fields on edit ------------------------ 
				
				if (g_viewObject instanceof MdObject) {
				    // Called with null so the MDREPT value already stored in the fields decides
				    // which revision field is shown.
				    doSpecialRepositoryHandling("MDRID", null);  // just called to do the initial repository type mutations
				}
				
				for (Field field : g_orderedEditFieldArray) {
					// For custom fields of type "L" the screen value comes from the editor input
					// model, which is expected to have a field with the same id.
					if (field.isCustom() && field.getType().equals("L")) {
						Field editorModelField = editorModel.getFieldsField(field.getId());
						if (editorModelField.getScreen() != null) {
							field.setScreen(editorModelField.getScreen());
						}
					}
				}
			}
        }         
        // ---- after an unsuccessful save, prepare the edit field values for output on screen -------------------------
        else if(g_saveOk == false) {
        	for(Field field : g_orderedEditFieldArray) {
        		field.setValue(MdStore.prepareResponseForOutputOnScreen(field.getValue()));
        	}
        }
        
        // --- otherwise take the fields from the view object ----
        else {
        	
        	// refresh the Repository before taking its fields
        	if((g_viewObject instanceof Repository)) {
        		((Repository) g_viewObject).updateFields();
        	}
        	g_orderedFieldArray = g_viewObject.getFieldArray();
        	g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);
        }
        
        return g_orderedEditFieldArray;
    }

	@Override
    public TableViewer getTableViewer() {
        return g_tableViewer;
    }

    public TableViewer getTableViewer2() {
        return g_tableViewer2;
    }

    @Override
	public IModel getViewObject() {
        return g_viewObject;
    }

    /**
     * Calling this method will refresh the view (e.g. in order to change a label from + to -)
     */
    @Override
	public void refresh() {
        g_tableViewer.refresh();
    }

    @Override
	public Shell getShell() {
        return g_parent.getShell();
    }

    
    /** 
     * applies an active cell editor value and saves the editor content
     */
    @Override
	public void doSave(IProgressMonitor monitor) {
        // A value still in an open cell editor is written to its field first, otherwise the save
        // would miss the last edit.
        if(g_tableViewer.isCellEditorActive()) {
        	g_editorSupport2.applyCellEditorValueToField();
        }
        
        completeSave();
    }

    private void completeSave() {
        if (g_viewObject instanceof Repository) {
        	completeRepositorySave();
        } else if (g_currentOperation != null) {
        	completeOperationSave();
        } else {
        	MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
        }
        // The table is rebuilt after every save attempt; after a failure prepareInput keeps the
        // edit array so the error marks stay visible.
        g_tableViewer.setInput(prepareInput());
        MdUtil.resizeTableColumns(g_tableViewer);
    }

    private void completeOperationSave() {
    	Operation saveOperation = new Operation();

    	Container globalContainer = g_currentOperation.getContainer("GLOBAL");

    	// The GLOBAL container of the current operation is changed in place to request a save.
    	globalContainer.getField("REQUESTCODE").setValue("SAVE");
    	saveOperation.add(globalContainer);

        Container screenContainer = g_currentOperation.getContainer("SCREEN");
        List<Field> fields = MdUtil.asList(g_orderedEditFieldArray); 
        screenContainer.setFields(fields);
		g_viewObject.completeOperation(screenContainer);

		saveOperation.add(screenContainer);

        Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, saveOperation, "void save_OP");

        // The response replaces the current operation, so the next prepareInput builds the fields
        // from the server's answer.
        g_currentOperation = inOperation;
        g_viewObject.setResponseOperation(inOperation);
        
        MdLog.logDebug(LOG, "completeOperationSave");
        
        // if error code returned condition
        String errorMessage = inOperation.getErrorMessage();
        
        // An empty message means success; the fields are marked from the error and the editor
        // stays dirty.
        if(!"".equals(errorMessage)) {
            inOperation.attachError(g_orderedEditFieldArray);
            
            g_errorText.setText(errorMessage);
            g_errorText.setVisible(true);
            g_errorText.setBackground(g_currentOperation.getErrorColor());
            setSaveOk(false);
        } else {
            g_errorText.setText("");
            g_errorText.setVisible(false);
			
			// check if we should display something in MDVersionConflict View
			String controlFieldValue = g_viewObject.getControlFieldValue();
			// Only a "DONE" control value together with next function "C.VERS.LST" opens the
			// version conflict handling.
			if(controlFieldValue.equals("DONE")) {
				String nxtfun1 = g_viewObject.getFieldValue("NXTFUN1");
				if(nxtfun1.equals("C.VERS.LST")) {
					ObjectController objectController = new ObjectController();
					objectController.doVersionConflictStatusProcess(getShell(), g_viewObject);
					
				}
			}

            setSaveOk(true);
            setDirty(false);
            refreshListView();
        }

    }

    private void completeRepositorySave() {
        MdLog.logInfo("Repository changed");
        // Old and new repository are built from the original and the edited fields, so plausi can
        // compare both.
        Repository oldRepository = new Repository(g_orderedFieldArray);
        Repository newRepository = new Repository(g_orderedEditFieldArray);
        newRepository.plausi("edit", oldRepository, ((Repository)g_viewObject).getUniqueId(), String.valueOf(oldRepository.isDefaultRepository()), false);
        if (newRepository.getErrorMessage() != null && !"".equals(newRepository.getErrorMessage())) {
            setSaveOk(false);
            g_errorText.setText(newRepository.getErrorMessage());
            g_errorText.setVisible(true);
            g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
        } else {
            g_errorText.setText("");
            g_errorText.setVisible(false);            

            // The new repository is put in the same position the old one had in the list.
            int removeIndex = RepositoryController.removeRepository(oldRepository);
            RepositoryController.addRepository(newRepository, removeIndex);
            g_viewObject = newRepository;
            setSaveOk(true);
            setDirty(false);
 			// title label must be labeled again
            g_detailLabel.setText(getTableLabel("", false, true, false));
            ConnectionController.putToRepositoryJustEdited(newRepository);
			// repository TreeView has to be refreshed
            MdRepositoryView repositoryView = (MdRepositoryView) ViewController.findView(MdRepositoryView.class.getName(), null);
            if (repositoryView != null) {
                repositoryView.refreshAsync();
            }
        }
    }

	/**
	 * refreshes the rows of the list view on which the editor was built
	 */
	protected void refreshListView() {
		// Views listed in VIEWS_NOT_TO_REFRESH, such as the repository view, are not refreshed
		// after a save.
		if(g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
			
			MdUtil.doRowRefresh(g_selectedTreeItems, g_listViewId, g_listViewSecondaryId);
		}
	}

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.setSite(site);
        super.setInput(input);
    }

    @Override
	public void setDirty(final String fieldName, String newText) {
    	// The list of changed fields is taken before the current edit is applied, so it can still
    	// contain this field.
    	List<String> fieldNames = MdUtil.listChanged2(g_orderedFieldArray, g_orderedEditFieldArray);    		

    	for(int i=0; i<g_orderedFieldArray.length; i++) {
    		Field originalField = g_orderedFieldArray[i];
    		String id = originalField.getId();
    		
    		if(id.equals(fieldName)) {
    			// Field has changed
    		    if(!g_orderedFieldArray[i].getValue().equals(newText)) {
    		    	if(fieldNames == null && !isDirty()) {
    		    		setDirty(true);
    		    	}
    		    // equal to original value    
    		    } else {
    		    	// Without any earlier change, returning to the original value makes the editor
    		    	// clean again and clears error marks.
    		    	if(fieldNames == null && isDirty()) {
                        setDirty(false);
    		    		g_errorText.setText("");
    		    		g_errorText.setVisible(false);      
    		    		resetErrorDecoration();
    		    	} else if(fieldNames != null && fieldNames.size() == 1 && fieldNames.contains(id) && isDirty()) {
                        // the only changed field has been changed back to the original value,
    		    		// in this case, the editor is not dirty any more
                        setDirty(false);
    		    		g_errorText.setText("");
    		    		g_errorText.setVisible(false);      
    		    	}	
    		    }
    		}
    		
    	}
 	}
    
	/**
	 * shows the error message of the current operation if it has a message code above 0
	 */
	@Override
	public void updateErrorLabel() {
		// Only a message code above 0 shows the error; otherwise the current error text is left as
		// it is.
		if (g_currentOperation != null && g_currentOperation.getHighestMsgCode() > 0) {
			g_errorText.setVisible(true);
            MdLog.logDebug(LOG, "updateErrorLabel");
            g_errorText.setText(g_currentOperation.getErrorMessage());
            g_errorText.setBackground(g_currentOperation.getErrorColor());
		}
	}

	public void resetErrorDecoration() {

		for(int i=0; i<g_orderedEditFieldArray.length; i++) {
			Field editField = g_orderedEditFieldArray[i];
			editField.setHasError(false);
		}
	}
	
	/**
	 * sets the editor dirty if the edit fields differ from the original fields, otherwise
	 * clears the dirty state and the error display
	 */
	@Override
	public void setDirtyIfSo() {
		// Without any difference the error display and field marks are also cleared.
		if(MdUtil.listChanged1(g_orderedFieldArray, g_orderedEditFieldArray)) {
            MdLog.logDebug(LOG, "setDirtyIfSo-listChanged: dirty: true");
            setDirty(true);
		} else {
	        g_errorText.setText("");
	        g_errorText.setVisible(false);
            MdLog.logDebug(LOG, "setDirtyIfSo-listNOTChanged: dirty: false");
			setDirty(false);
			resetErrorDecoration();
		}
	}
	
	@Override
	public void setDirty(boolean dirty) {
        MdLog.logDebug(LOG, "setDirty: " + dirty);
		// The property change fires only on a real state change, so repeated calls do not notify
		// the workbench again.
		if(dirty == true && g_dirty == false) {
			g_dirty = dirty;
			firePropertyChange(ISaveablePart.PROP_DIRTY);
		} else if(dirty == false && g_dirty == true) {
			g_dirty = dirty;
			firePropertyChange(ISaveablePart.PROP_DIRTY);
		}
	}

	@Override
	public boolean isDirty() {
		return g_dirty;
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
    }

	/**
	 * method called after list view based editor is used.
	 */
	@Override
	public void refreshList() {
	}

	@Override
	public void setFocus() {
		getSite().getPage().activate(this);
	}

	/**
	 * method is called when the editor is closed
	 * and prompts user if changes should be saved.
	 * @return
	 */
	@Override
	public int promptToSaveOnClose() {
	    if (isDirty()) {
	    	String header = "Save Resource";
	    	String dialogMessage = new StringBuilder("'").append(g_viewObject.getClass().getSimpleName()).append("'").append(" has been modified. Save changes?").toString();
	    	String[] buttonLabels = new String[] {"Yes", "No", "Cancel"};

	    	MessageDialog messageDialog = new MessageDialog(
	    			getShell(), header,null, dialogMessage,
	    			MessageDialog.QUESTION_WITH_CANCEL, buttonLabels, 2);
	

	    	int dialogReturnCode = messageDialog.open();
	    	
	    	// After "Yes" the editor only closes if the save succeeded; a failed save returns
	    	// CANCEL so the unsaved edits and the error text stay on screen.
	    	if(dialogReturnCode == 0) {
	            doSave(new NullProgressMonitor());
	            if(isSaveOk() == false) {
	                return ISaveablePart2.CANCEL;
	            }
	    	} 
	    	// Cancel, Escape and the window's close button (-1) keep the editor open
	    	else if(dialogReturnCode != 1){
	        	return ISaveablePart2.CANCEL;
	        }
	            // "No" as well as a successful save both end here; NO lets the workbench close the
	            // editor without saving again.
	            return ISaveablePart2.NO;
	    }
	    return ISaveablePart2.NO;
	}

	@Override
	public void doSpecialRepositoryHandling(String fieldName, String fieldValue) {
        boolean mutationToGit = false;
        boolean mutationToSVN = false;
		int indexMDREV = 0;
		int indexMDREVN = 0;
		
 		// Only a change of MDRID or MDREPT can alter which revision field is shown; for all other
 		// fields this call does nothing.
 		if(fieldName.equals("MDRID") || fieldName.equals("MDREPT")) {
 			
            // this runs twice, first over the field array and then over the edit field array
 			for(int j = 0; j < 2; j++) {

 				Field[] fieldArrayToProcess;
 				
 				if(j==0) {
 			        fieldArrayToProcess = g_orderedFieldArray;  
 				} else {
 				    fieldArrayToProcess = g_orderedEditFieldArray;
 				}
 				
 				int i = 0;
 				
 				for(Field field : fieldArrayToProcess) {
                	String fieldID = field.getId();
                	
                	// we keep track of these two because we need them to move in special cases!
                	if(fieldID.equals("MDREV")) {
                		indexMDREV = i;
                	} 
                	if(fieldID.equals("MDREVN")) {
                		indexMDREVN = i;
                	} 
                	
                	if(fieldID.equals("MDREPT")) {
                		String mdreptValue = field.getValue();

                		// a given value replaces the field value
                		if(fieldValue != null) {
                			mdreptValue = fieldValue;	
                		} 
                		
                		// Empty or null MDREPT resets both flags; any other unknown value leaves
                		// the flags as set by an earlier pass or field.
                		if (mdreptValue == null || mdreptValue.equals("")) {
                			// for default repository, neither field will be active
                			mutationToGit = false;
                			mutationToSVN = false;
                   		} else if(mdreptValue.equals("*GIT")) {
                   			mutationToGit = true;
                   		} else if(mdreptValue.equals("*SVN")) {
                   			mutationToSVN = true;
                   		}
                	}
                	if(fieldID.equals("MDREV")) {
                		if(mutationToGit == true) {
                   			field.setVisible("true");
                   			field.setEditable("true");
                		} else {
                   			field.setVisible("false");
                   			field.setEditable("false");
                		}
                	} 
                	if(fieldID.equals("MDREVN")) {
                		if(mutationToSVN == true) {
                   			field.setVisible("true");
                   			field.setEditable("true");
                		} else {
                   			field.setVisible("false");
                   			field.setEditable("false");
                		}
                	} 
                	// MDRID is only decided by flags set earlier in the same loop, so it relies on
                	// MDREPT coming before MDRID in the array.
                	if(fieldID.equals("MDRID")) {
                		if(mutationToGit == false && mutationToSVN == false) {
                   			// this one should *not* be visible anymore
                   			field.setVisible("false");
                   			field.setEditable("false");
                		} else {
                   			field.setVisible("true");
                   			field.setEditable("true");
                		}
                	} 
                	
                	i++;
                }
              }

 			// make sure that the visible MDREV(N) field is placed first in both field arrays
 			if(indexMDREV > 0 && indexMDREVN> 0) {
 			    if(mutationToGit || mutationToSVN) {
 			    	// The visible field takes the lower of the two slots and the hidden one the
 			    	// next slot, e.g. MDREV at 7 and MDREVN at 5 with *GIT gives MDREV at 5 and
 			    	// MDREVN at 6; this only keeps every field when the two sit next to each
 			    	// other.
 			    	int positionToPlaceVisible = (indexMDREV < indexMDREVN) ? indexMDREV : indexMDREVN;
 			    	
 			    	Field mdrevField = g_orderedFieldArray[indexMDREV];
 			    	Field mdrevFieldE = g_orderedEditFieldArray[indexMDREV];
 			    	Field mdrevnField = g_orderedFieldArray[indexMDREVN];
 			    	Field mdrevnFieldE = g_orderedEditFieldArray[indexMDREVN];
 			        
 			    	if(mutationToGit) {
 			    		g_orderedFieldArray[positionToPlaceVisible] = mdrevField;
 			    		g_orderedEditFieldArray[positionToPlaceVisible] = mdrevFieldE;

 			    		g_orderedFieldArray[positionToPlaceVisible+1] = mdrevnField;
 			    		g_orderedEditFieldArray[positionToPlaceVisible+1] = mdrevnFieldE;
 			    	} else {
 			    		g_orderedFieldArray[positionToPlaceVisible] = mdrevnField;
 			    		g_orderedEditFieldArray[positionToPlaceVisible] = mdrevnFieldE;

 			    		g_orderedFieldArray[positionToPlaceVisible+1] = mdrevField;
 			    		g_orderedEditFieldArray[positionToPlaceVisible+1] = mdrevFieldE;
 			    		
 			    	}
 			    }
 			}
 		}
	}
	
	/**
	 * sets the given fields of the edit field array visible
	 * @param fieldIdsToProcess
	 */
	private void setMDREVNtoVisibleTrue(List<String> fieldIdsToProcess) {
		Field[] fieldArray = null;
		
		// The array is always null here, so the edit field array is used every time.
		if(fieldArray == null) {
				fieldArray = g_orderedEditFieldArray;
		}

		for(Field field : fieldArray) {
			String fieldId = field.getId();
			
			for (String idToProcess : fieldIdsToProcess) {
				if (fieldId.equals(idToProcess)) {
					field.setVisible("true");
				}
			}
		}
	}
	
	public Integer getSessionId() {
		return g_sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}

	public boolean isSaveOk() {
		return g_saveOk;
	}

	public void setSaveOk(boolean saveOk) {
		this.g_saveOk = saveOk;
	}

    @Override
	public void setCanSave(boolean canSave) {
        this.g_canSave = canSave;
    }

	@Override
	public void setSelectedColumnName(String selectedColumnName) {
		this.g_selectedColumnName = selectedColumnName;
	}

	@Override
	public Text getErrorText() {
		return g_errorText;
	}

	public void setErrorText(Text errorText) {
		this.g_errorText = errorText;
	}
	
}
