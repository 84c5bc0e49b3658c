package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.provider.MdDialogTableEditingSupport;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog handles the favourites assigned to menu-options.  
 */
public class FavouritesDialog extends MdGridDialog implements MdConstants {

	protected static Logger LOG = LogManager.getLogger(FavouritesDialog.class);
	
	/** Members: menu-options which must NOT be listed in the table. */
	private static final List<String> optionItemsNotToShow = Arrays.asList("MERGE", 		  // 	 "Merge Selected ..."
																		   "COMPARE1");   //     "Compare Selected ..."
	/** Members: list of columns:   */
	private List<String> 		columnLabels = Arrays.asList("Fav", 
															 "Option",
															 "Image");

	/** Members: menu-options of an Item object: id (request code), value (label), icon, flag favourite (true, false), ... */
	private List<Item>          optionItems;
	/** Members: menu-options of an Item object to show in this dialog: id (request code), value (label), icon, favourite-flag (true, false). */
	private List<Item>          optionItemsToShow;
	
	public FavouritesDialog(final Shell parentShell, 
							final IModel viewObject, 									
							final List<Item> optionItems2RequestCodes) {

    	super(parentShell, viewObject, false, true);

		// The caller's list is kept by reference; Save writes favourite flags straight into these
		// Item objects.
		optionItems = optionItems2RequestCodes;

		// Runs in the constructor, so the table input exists before createDialogArea is called.
		prepareFavouriteOptionItems();
	}

	/**
	 *  Prepares the reduced list of menu-options (Items) to show.
	 *  The items are copied, so changes only reach the option items on Save.
	 */
	private void prepareFavouriteOptionItems() {
		
		optionItemsToShow = new ArrayList<Item>();
		for (Item item: optionItems) {
			// Ids in optionItemsNotToShow are dropped; every other item, separators included, is
			// listed.
			if (!optionItemsNotToShow.contains(item.getId())) {
				// Copies are shown so that toggling a favourite and then pressing Cancel leaves
				// the caller's items unchanged.
				optionItemsToShow.add(new Item(item));
			}
		}		
	}
	
	/**
	 * Label provider for the columns of the favourites table.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Images are cached per descriptor so each icon is created once rather than on every label
		 * request.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		
		ImageDescriptor descriptor = null;
		Image image = null;

		/** 
		 * Get text for column.
		 */
		@Override
		public String getColumnText(final Object obj, final int columnIndex) {
		    
		    try {
		    	// Any failure here, such as a wrong cast or a null type, yields an empty cell
		    	// instead of an exception.
		    	Item item = (Item)obj;
	
		    	if (columnIndex == 1) {
		    		// Option name in 2nd column.
		    		if (item.getType().equals("separator")) {
		    			// Just a separator ...
		    			return null;
		    		}
			    	return item.getValue();
		    	}
		    }
		    catch (Exception ex) {
		    	return null;
		    }

			// Columns 0 and 2 show only an image, so they get no text.
			return null;									
		}

		/*
		 * Get image for column.
		 */
		@Override
		public Image getColumnImage(final Object obj, final int columnIndex) {
		    
			// Reset on every call so a value left from the previous row or column is never
			// returned.
			descriptor = null;
			image = null;
			
	    	Item item = (Item)obj;

	    	if (columnIndex == 0) {
	    		// Selected:
		    	if (item.getType().equals("separator")) {
	    			// Just a separator ...
	    			;
	    		}
		    	else {
		    		String iconfile = (item.isFavourite()) ? "icons/checked.gif" : "icons/unchecked.gif"; 
					descriptor = MdPlugin.getImageDescriptor(iconfile);
		    	}
	    	}
	    	else if (columnIndex == 2) {
	    		// Icon:
		    	if (item.getType().equals("separator")) {
	    			// Just a separator ...
	    			;
	    		}
		    	else {
		    		// Receive the icon-property of the menu-option.
		    		String requestcode = item.getId();
			    	// The request code names the icon first; the item's own icon property is tried
			    	// only when no such file exists.
			    	descriptor = MdPlugin.getImageDescriptor("icons/" + requestcode + ".gif");
					if (descriptor == null) {
						String icon = item.getIcon();
						if (icon != null) {
							descriptor = MdPlugin.getImageDescriptor("icons/" + icon);
						}
					}
		    	}
	    	}

	    	// For a separator, or for column 1, the descriptor stays null and the cell gets no
	    	// image.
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
     * Create content (labels, tables, buttons) for the Dialog.
     */
	@Override
	protected Control createDialogArea(final Composite parent) {

		g_parent = parent;

		parent.getShell().setText(Resource.getDialogResourceString("FAVOURITES_DIALOG")); 
        
		Composite container = (Composite)super.createDialogArea(parent);

		// Notiz: GridLayout() statt TableLayout() und TableWrapLayout() ...		
		container.setLayout(new GridLayout());
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		container.setLayoutData(gridData);

		// Infotext über der Tabelle.
		final Text infoText = new Text(container, SWT.NONE);
		infoText.setEditable(false);
		infoText.setText("Choose your favourites");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace= true;
		gridData.verticalAlignment =   SWT.TOP;
		infoText.setLayoutData(gridData);

		// The style value is passed as a raw bit mask of SWT constants.
		g_tableViewer = new TableViewer(container, SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Layout of table.
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 300;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		
		g_tableViewer.getControl().setLayoutData(gridData);

		g_tableViewer.setContentProvider(new MdViewContentProvider());
		// Columns must exist before the label provider and input are set, or rows have no cells to
		// fill.
		createTableColumns();
		g_tableViewer.setLabelProvider(new ViewLabelProvider());
		g_tableViewer.setInput(optionItemsToShow);
		g_tableViewer.refresh(true /* updateLabels */);

		// Column widths are fitted after refresh, once labels and images are in place.
		MdUtil.resizeTableColumns(g_tableViewer);

    	g_parent.pack();
    	g_parent.layout(true, true);

		return container;
	}

	// Buttons in dem Dialog.
	@Override
	protected void createButtonsForButtonBar (final Composite parent) {

		// "OK" durch "Speichern" ersetzen. 
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent,  IDialogConstants.OK_ID, "Save", true);
	}

	/*
	 * Handles the buttons; on Save the favourite flags are copied back to the option items.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {

		// The dialog position is stored for every button, Cancel included.
		setDialogLocation();

		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
			return;
		}

		// Save: OK-Button.
		for (Item itemFav: optionItemsToShow) {
			// Items are matched by id; if several option items share an id, all of them receive
			// the flag.
			for (Item itemOpt: optionItems) {
				if (itemFav.getId().equals(itemOpt.getId())) {
					itemOpt.setFavourite(itemFav.isFavourite());		
				}
			}			
		}

		super.buttonPressed(buttonId);
	}
	
	/**
	 * Create columns for the table.
	 */
	@Override
	public void createTableColumns() {

		int columnIndex = 0;
		for (String columnLabel: columnLabels) {

			TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
	        try {

				if (columnIndex == 0) {
					// Checkbox.
					MdDialogTableEditingSupport editingSupport = new MdDialogTableEditingSupport(g_tableViewer, 0, columnLabel, this);
					tvc.setEditingSupport(editingSupport);			
				}
	        	tvc.getColumn().setText(columnLabel);
	        	// Incremented only on success, so after a failure the next column also gets index
	        	// 0 and may get editing support.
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
}
