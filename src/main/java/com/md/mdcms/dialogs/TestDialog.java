/*
 * Shows a resizable dialog with a three-column table and OK and Cancel buttons. createDialogArea
 * builds the viewer, attaches a content provider and the inner label provider, and then calls
 * createTableColumns. The label provider draws each cell from the Field at the same index in the
 * row's model. Rows whose model has a "MDDELSALL" field get a title-background colour and a bold
 * font. Pressing either button records the dialog location before the default button handling
 * runs.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class TestDialog extends MdDialog implements MdConstants {
	
	private static final List<Integer> COLUMN_SIZE_FOR_SVN_REQUEST = 
			Arrays.asList(30, 300, 500, 75, 75);
		
	protected TableViewer tableViewerIgnored;
	protected TableViewer tableViewerTooLong;
	
	protected ViewLabelProvider tableLabelProvider;
	private boolean sortOrder;		
	protected int sortColumnIndex = -1;	
	protected int selectedColumnIndex = -1;
	private boolean isCommitDialog = false;
	private boolean isRequestFromServerDialog = false;
	private boolean isSVNDialog = false;
	private int buttonId = 0;

	public TestDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | SWT.CLOSE);
	}

	/**
	 * Renders each row object as a model of Fields. Text, image, colour and font are each looked
	 * up separately per row or cell.
	 */
	class ViewLabelProvider extends LabelProvider implements 
									ITableLabelProvider,
									IFontProvider,
									IColorProvider {
		
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		
		/**
		 * Column index is passed straight to getField, so column N shows field N. Any exception,
		 * such as a row that is not a Model, yields an empty cell rather than failing the paint.
		 */
		public String getColumnText(Object obj, int index) {
			try {
				IModel model = (Model) obj;
				Field field = model.getField(index);
	
				// Spezieller Fall  "null" als text 
				if (field == null || field.canVisible() == false)
					return "";
	
				// Fields of type "B" are drawn as a checkbox image by getColumnImage. Their text
				// is the label only when a non-empty tooltip exists; for example, tooltip "" gives
				// no text beside the image.
				if ("B".equals(field.getType()) == false) {
					return field.getValue();
				} else {
					if (field.getTooltip() == null 
							|| field.getTooltip().equals(""))
						return "";
					else
						return field.getLabel();
				}
			} catch (Exception e) {
				return "";
			}
		}
		
		/**
		 * Unlike getColumnText, there is no try/catch here, so a row that is not an IModel throws
		 * a ClassCastException.
		 */
		public Image getColumnImage(Object obj, int columnIndex) {
			// The descriptor and image fields are reset on every call so a previous cell's image
			// is never returned for a non-"B" cell.
			descriptor = null;
			image = null;
			IModel model = (IModel) obj;
				Field field =  model.getField(columnIndex);

			if (field != null 
					&& "B".equals( field.getType() )
					&& field.canVisible()) {
				descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
				
				// Images are cached per descriptor, so equal descriptors reuse one Image instead
				// of creating a new one for every cell repaint.
				if (descriptor != null) {
					image = imageCache.get(descriptor);
					if (image == null) {
						image = descriptor.createImage();
						imageCache.put(descriptor, image);
					}
				}
			}
			return image;
		}

		/**
		 * Only the presence of the "MDDELSALL" field matters; its value is not read.
		 */
		public Color getBackground(Object obj) {
			try {
				IModel model = (Model) obj;
				Field field = model.getFieldsField("MDDELSALL");
				
				if (field == null) return null;
				return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
			} catch (Exception e) {
				return null;
			}
		}

		public Color getForeground(Object obj) {
				return null;
		}
		
		@Override
		public Font getFont(Object obj) {
			try {
				IModel model = (Model) obj;
				Field field = model.getFieldsField("MDDELSALL");

				if (field == null) return null;
				return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
			} catch (Exception e) {
				return null;
			}
		}
	}
	

	/**
	 * Create table and table column and assign provider to table	
	 */
	@Override
	protected Control createDialogArea(Composite parent) {	
		// g_parent and g_tableViewer are assigned here but declared in MdDialog, so the superclass
		// sees the same widgets.
		g_parent = parent;
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("TestDialog");
		
		g_tableViewer = new TableViewer(container, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		
		// Providers are set before the columns are created, because createTableColumns copies the
		// viewer's label provider.
		g_tableViewer.setContentProvider( new MdViewContentProvider() );
		tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(tableLabelProvider);
		
		// Spalten Überschriften hinzu
		createTableColumns(g_tableViewer);	

		g_tableViewer.setUseHashlookup(true);		
		GridData layoutData =  new GridData();
		layoutData.heightHint = 200;
		layoutData.widthHint = 200;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		// The same GridData instance is applied to the control and to the table.
		g_tableViewer.getTable().setLayoutData(layoutData);
		g_tableViewer.setInput(null);

		g_tableViewer.refresh();		
		return container;
	}
	
	/**
	 * Adds one column per header name, inserting each at the index equal to its position, so
	 * column indexes line up with Field indexes in getColumnText.
	 */
	protected void createTableColumns(final TableViewer tableViewer) {

		final String[] columnNames = new String[3];
		columnNames[0] = "0";
		columnNames[1] = "1";
		columnNames[2] = "2";
		
		int columnCount = 0;
		int fieldLength = 0;
		
		tableViewer.getTable().getColumns();

		for (String columnName : columnNames) {
			try {	
					// The third constructor argument is the insertion index: 0, 1, then 2 for the
					// three names.
					TableViewerColumn tc =
							new TableViewerColumn(tableViewer, SWT.BORDER, columnCount);
					
						// tc.getViewer() is the same tableViewer, so this reassigns the provider
						// already set in createDialogArea.
						tc.getViewer().setLabelProvider(tableViewer.getLabelProvider());
						tc.getColumn().setMoveable(true);
						tc.getColumn().setText(columnName);
						tc.getColumn().setResizable(true);
						tc.getColumn().setMoveable(true);
						tc.getColumn().pack();
			} catch (Exception e) {		
			}
			
			// The counter advances even when column creation throws, so later columns still get
			// their intended index.
			columnCount++;
		}

		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);	
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
