package com.md.mdcms.dialogs;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.provider.MdDialogTableEditingSupport;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ModelObject;
import com.md.mdcms.model.TransferModel;
import com.md.mdcms.views.listener.DragTableIModelistener;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Class to manage columns and column order within the Filter.
 */
public class FilterChooserOrderDialog extends MdGridDialog implements MdConstants {

	protected static Logger LOG = LogManager.getLogger(FilterChooserOrderDialog.class);
	
	/** Members: list of columns. 	 */
	private List<String> 	g_columnLabels = Arrays.asList
		 											("Selected", 
												 	 "Filter Label");

	/** Members: list of column-ids choosable in the Filter.                         */
	private List<String>    g_initialFilterFields;
	/** Members: list of columns in ModelArray which are visible in the Filter site. */
	private List<IModel> 	g_filterObjects;
	/** Members: view type of the Filter list. 	 */
	private String 			g_listViewId;
	
	public FilterChooserOrderDialog(final Shell parentShell, 
							  		final IModel model,									
							  		final String listViewId) {

    	// The filter list is not built here; it is loaded in createDialogArea, because it needs
    	// g_viewObject.
    	super(parentShell, model, false, false);

		g_listViewId = listViewId;
	}
	
	/**
	 * Label provider for the columns of the filter field table.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		
		ImageDescriptor descriptor = null;
		Image image = null;

		/** 
		 * Get text for column.
		 */
		@Override
		public String getColumnText(final Object obj, final int columnIndex) {
		    
		    try {
		    	if (columnIndex == 1) {
		    		// Label of the filter field.
		    		final IModel modelObject = (IModel) obj;
		    		final Field field = modelObject.getField(0);
		    		
			    	return field.getLabel();
		    	}

		    	return "";
		    }
		    catch (Exception ex) {
		    	return "";
		    }
		}

		/*
		 * Get image for column.
		 */
		@Override
		public Image getColumnImage(final Object obj, final int columnIndex) {
		    
			descriptor = null;
			image = null;

			try {
		    
		    	if (columnIndex == 0) {
		    		final IModel modelObject = (IModel) obj;
		    		final Field field   = modelObject.getField(0);
		    		final String imageString = (field.getBooleanValue()) ? "icons/checked.gif" : "icons/unchecked.gif"; 
					descriptor = MdPlugin.getImageDescriptor(imageString);
		    	}
	        }
			catch (Exception ex) {
				// Weitermachen.
			}		

	    	if (descriptor != null) {
				image = imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					imageCache.put(descriptor, image);
				}
			} 

	    	return image;
		}
	}

    /**
     * Create Composite, Labels, List, Combo, Buttons.
     */
	@Override
	protected Control createDialogArea(final Composite parent) {

		g_parent = parent;
        
		parent.getShell().setText("Change Filter Fields"); 
       
		Composite container = (Composite)super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		// Infotext über der Tabelle.
		final Text infoText = new Text(container, SWT.WRAP);
		infoText.setEditable(false);
		infoText.setText("Select/Deselect filter fields to show/hide in the Filter\n\nDrag and drop filter fields to change order within the Filter");
		infoText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		// A yellow background makes the instructions stand out above the table.
		infoText.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Load the initial filter field ids.
		g_initialFilterFields = FilterHandler.getInitialFilterFieldIdList(g_viewObject);

		// Load the actual set of filter fields from repository-view.
		Field field;

		g_filterObjects = new ArrayList<IModel>();
		IModel filterObject = new ModelObject();
		
		// A null result means no saved order exists for this list view, and the initial field list
		// is used instead.
		final List<IModel> filterFieldObjects = FilterHandler.readFilterObjects(g_listViewId);
		
		if (filterFieldObjects != null) {

			for (IModel model: filterFieldObjects) {

				// Saved entries keep their stored order and selection, while id and label come
				// from the current view object.
				field = g_viewObject.getFieldsField(model.getField(0).getId());

				filterObject = new ModelObject();
					
				filterObject.putField(new Field	(field.getId(), 
											 	 field.getLabel(), 
											 	 // Flag in the Field-Objekt zur "selected" des Users.
											 	 (model.getField(0).isTrue()) ? "true" : "false",
											 	 "true", 
											 	 "true", 
											 	 "B",         
											 	 1));

				g_filterObjects.add(filterObject);
				
			}
		
			// Append the rest of fields not being saved in last editing process.
			for (String fieldId: g_initialFilterFields) {
				// Initial fields missing from the saved list are added at the end, unselected, so
				// newly available fields still show up.
				field = g_viewObject.getFieldsField(fieldId);
				
				// Fields that cannot be shown are left out of the list both here and on Reset.
				if (field.canVisible()) {
					// Field allowed to show within the Filter.
					if (!FilterHandler.filterObjectsContainsFilterField(g_filterObjects, fieldId)) {
						// The 'initial'-field is not yet included to the Filter:
						filterObject = new ModelObject();
		
						filterObject.putField(new Field	(field.getId(), 
													 	 field.getLabel(), 
													 	 "false", // Not selected by the user in this selection list (dialog).  
													 	 "true", 
													 	 "true", 
													 	 "B",         
													 	 1));
		
						g_filterObjects.add(filterObject);
					}
				}
			}
		}
		else {
			// Create the initial list of filter-field-objects from the initial filter fields.
			createInitialFilterFields();
		}

		g_tableViewer = new TableViewer(container, SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		g_tableViewer.setContentProvider(new MdViewContentProvider());
		createTableColumns();
		
		g_tableViewer.setLabelProvider(new ViewLabelProvider());
		g_tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		g_tableViewer.setInput(g_filterObjects);
		MdUtil.resizeTableColumns(g_tableViewer);
		// Unlike the favourites dialog, columns are resized here before the refresh.
		g_tableViewer.refresh(true /* updateLabels */);

		// Filter fields can be reordered by drag and drop.
		addDragSupport();
		addDropSupport();

		parent.pack();

		return container;
	}

	private void addDragSupport() {

		int operations    = DND.DROP_MOVE;
		Transfer[] transfertypes = new Transfer[] { TransferModel.getInstance() };

		g_tableViewer.addDragSupport(operations, transfertypes, new DragTableIModelistener(g_tableViewer));
	}

	private void addDropSupport() {

		final int operations = DND.DROP_MOVE;
		final Transfer[] transferTypes = new TransferModel[] { TransferModel.getInstance() };

		g_tableViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {

			final TransferModel transferModel = TransferModel.getInstance();

			@Override
			public void drop(final DropTargetEvent event) {

				// The dragged model is rebuilt from the transfer, so it may be a copy rather than
				// an element of g_filterObjects; moveItems handles both cases.
				final IModel draggedModel = (IModel) transferModel.nativeToJava(event.currentDataType);
				final Widget widget = event.item;

				// A drop below the last row has no target item and is ignored.
				if (widget != null) {
					final IModel droppedModel = (IModel) widget.getData();
					moveItems(draggedModel, droppedModel);
				}
			}

			@Override
			public void dragOver(final DropTargetEvent event) {

				event.feedback = DND.FEEDBACK_SELECT;
				if (transferModel.isSupportedType(event.currentDataType)) {
					event.feedback = DND.FEEDBACK_SELECT;
				}
				else {
					event.feedback = DND.FEEDBACK_NONE;
				}
			}
		});
	}

	// Buttons in dem Dialog.
	@Override
	protected void createButtonsForButtonBar (final Composite parent) {

		// Button id 8 is handled as Reset in buttonPressed and does not close the dialog.
		createButton(parent, 8 /* Reset */, "Reset", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent,  IDialogConstants.OK_ID, "Save", true);
	}

	/**
	 * Event handler for the buttons. Gives control to superclass.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {

		setDialogLocation();

		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
			return;
		} 

		if (buttonId == 8 /* Reset */) {
			// Reset replaces the whole list with every visible initial field, all selected, in the
			// initial order.
			createInitialFilterFields();
			g_tableViewer.setInput(g_filterObjects);
			g_tableViewer.refresh();
			MdUtil.resizeTableColumns(g_tableViewer);
		} 
		else {
			// The flag is true only if every row is selected and the list matches the initial
			// fields; saveFilterObjects receives it.
			boolean allSelected = true;
			IModel modelObject; 
			
			for (final Object modelObject1: g_filterObjects) {
				modelObject = (IModel) modelObject1;
				if (!modelObject.getField(0).isTrue()) {
					allSelected = false;
					break;
				}
			}

			if (allSelected) {
				// All fields selected. Check whether all (visible) fields are set.
				if (!FilterHandler.checkAreEqual(g_filterObjects, g_initialFilterFields)) {
					allSelected = false;
				}
			}
			
			// Store the new order of the filter fields.
			FilterHandler.saveFilterObjects(g_listViewId, g_filterObjects, allSelected);
			
			// Save: OK-Button.
			super.buttonPressed(buttonId);
		}
	}
	
    /*
     * Create the initial filter field list to uses only visible field within the session.
     */
	private void createInitialFilterFields() {
		
		IModel filterObject;
		Field field;
		
		// A new list is built, so the viewer input has to be set again after this call.
		g_filterObjects = new ArrayList<IModel>();
		for (String fieldId: g_initialFilterFields) {
			field = g_viewObject.getFieldsField(fieldId);
			if (field.canVisible()) {
				filterObject = new ModelObject();
	
				filterObject.putField(new Field	(fieldId, 
											 	 field.getLabel(), 
											 	 "true", 
											 	 "true", 
											 	 "true", 
											 	 "B",         
											 	 1));
	
				g_filterObjects.add(filterObject);
			}
		}
	}
	
	/**
	 * Create columns for table.
	 */
	@Override
	public void createTableColumns() {

		int columnIndex = 0;
		for (String columnLabel: g_columnLabels) {

			TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
	        try {

				if (columnIndex == 0) {
					// Checkbox.
					MdDialogTableEditingSupport editingSupport = new MdDialogTableEditingSupport(g_tableViewer, 0, columnLabel, this);
					tvc.setEditingSupport(editingSupport);			
				}
	        	tvc.getColumn().setText(columnLabel);
	        	++columnIndex;
	        }
	        catch (Exception ex) {
				MdLog.logError(LOG, ex);
	        	tvc.getColumn().setText("");
	        }
		}					

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}
	
	public void moveItems(final IModel draggedModel, final IModel droppedModel) {
		// indexOf uses equals, so a transferred copy is normally not found here and the result is
		// -1.
		int indexDrag = g_filterObjects.indexOf(draggedModel);
		final int indexDrop = g_filterObjects.indexOf(droppedModel);
		
		// Counting starts at -1, so the first element gives index 0; with ids a, b, c and a
		// dragged copy of c, indexDrag ends at 2.
		if (indexDrag < 0) {
			// The dragged model is a transferred copy: look it up by its field id.
			for (final Object element: g_filterObjects) {
				final IModel filterModel = (IModel) element;
				indexDrag++;
				if (filterModel.getField(0).getId().equals(draggedModel.getField(0).getId())) {
					break;
				}
			}
		}

		// Remove the selected model (to be dragged) and save to temp. 
		final IModel removedModel = g_filterObjects.remove(indexDrag);
		
		// Add before/ in front of the droppedModel.
		g_filterObjects.add(indexDrop, removedModel);
		
		g_tableViewer.refresh();
	}
}
