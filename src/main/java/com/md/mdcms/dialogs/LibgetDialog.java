/*
 * Shows a list of libraries in a table inside a grid dialog and reports which one the user picked.
 * createDialogArea builds a TableViewer on the dialog's view object: it creates a column for each
 * non-empty header, attaches the nested label provider, then sets the view object's list as input.
 * Listeners keep selectedLibrary in step with the "USRLIB" field of the selected row, and a
 * double-click also presses OK. Callers read the choice through getSelectedLibrary once the dialog
 * closes.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LibgetDialog extends MdGridDialog implements MdConstants {

	protected static Logger LOG = LogManager.getLogger(LibgetDialog.class);

	/**
	 * Holds the "USRLIB" value of the current row, or null before any selection and after the
	 * selection is emptied.
	 */
	private String selectedLibrary = null;
	
	public LibgetDialog(Shell parentShell, IModel model) {
		super(parentShell, model);
	}
	
	/**
	 * Renders each row as an IModel whose field at columnIndex supplies the cell. Fields of type
	 * "B" show an image rather than their plain value.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		
		public String getColumnText(Object obj, int columnIndex) {
			try {
				Model model = (Model) (obj);
				Field field = model.getField(columnIndex);
				if(field == null || !field.canVisible()) return "";
				// A "B" field shows its label only when it has a non-empty tooltip. Any other
				// visible type shows its raw value.
				if(!"B".equals(field.getType())) {
					return field.getValue();
				} else {
					if(field.getTooltip() == null || field.getTooltip().equals("")) {
						return "";
					} else {
						return field.getLabel();
					}
				}
			} catch(Exception e) {
				return "";
			}
		}

		public Image getColumnImage(Object obj, int columnIndex) {
			// These are instance fields shared across calls, so they are cleared first to stop one
			// cell's image leaking into the next.
			descriptor = null;
			image = null;
			IModel model = (IModel) obj;
			Field field = model.getField(columnIndex);
			if(field != null && "B".equals(field.getType()) && field.canVisible()) {
				descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
				if(descriptor != null) {
					// The cache is keyed by descriptor, so each descriptor creates its Image once
					// and later cells reuse it.
					image = imageCache.get(descriptor);
					if(image == null) {
						image = descriptor.createImage();
						imageCache.put(descriptor, image);
					}
				}
			}
			return image;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText(Resource.getDialogResourceString("LIBGET_DIALOG")); //$NON-NLS-1$
	    Composite container = (Composite)super.createDialogArea(parent);
	    
	    container.setLayout(new FillLayout());

	    g_tableViewer = new TableViewer(container, SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	    g_tableViewer.setContentProvider(new MdViewContentProvider());
	    // The columns are created before the label provider and input are set, so rows are laid
	    // out into the final column set.
	    createTableColumns();
	    g_tableViewer.setLabelProvider(new com.md.mdcms.dialogs.LibgetDialog.ViewLabelProvider());
	    g_tableViewer.setInput(g_viewObject.getList());
	    g_tableViewer.refresh(true);
	    hookListeners();
	    
	    return container;
	}
	
	private void hookListeners() {
		g_tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				IModel model = (IModel) selection.getFirstElement();
				// The value is stored before OK is pressed so that it can be read once the dialog
				// closes.
				LibgetDialog.this.selectedLibrary = model.getFieldValue("USRLIB");
		        buttonPressed(Dialog.OK); // OK
			}
		});
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				IModel model = (IModel) selection.getFirstElement();
				// An empty selection gives a null first element, which clears the choice instead
				// of failing.
				LibgetDialog.this.selectedLibrary = model == null ? null : model.getFieldValue("USRLIB");
			}
		});
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if(buttonId == Dialog.CANCEL) {
	    	super.buttonPressed(buttonId);
	    } else {
	    	super.buttonPressed(buttonId);
	    }
	}
	
	public void createTableColumns() {
		// The column order follows the iteration order of the map returned by getHeaders().
		List <Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
        TableViewerColumn tvc;
        int i = 0;
		for(Item item : headerItems) {
			// Empty headers get no column, and i does not advance for them. The width index
			// therefore counts only the columns actually created.
			if(!item.getValue().equals("")) {
				tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {
					tvc.getColumn().setText(item.getValue());
					// The first created column is 100 wide, the second 300, and every later one
					// 100. For headers "", "A", "B", "C", column A gets 100, B gets 300 and C gets
					// 100.
					if(i == 0) {
						tvc.getColumn().setWidth(100);
					} else if(i ==1) {
						tvc.getColumn().setWidth(300);
					} else {
						tvc.getColumn().setWidth(100);
					}
					tvc.getColumn().setResizable(true);
					// If setting the text or width throws, i is not incremented, so the next
					// column takes this column's width slot.
					i++;
				} catch (Exception e) {
					MdLog.logError(LOG, e);
					tvc.getColumn().setText("");
				}
				
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	public String getSelectedLibrary() {
		return selectedLibrary;
	}

	public void setSelectedLibrary(String selectedLibrary) {
		this.selectedLibrary = selectedLibrary;
	}

}
