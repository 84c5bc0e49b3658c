/*
 * Lets the user tick status codes from the session's "MDSTAT" drop-down list and returns the
 * ticked ones as one comma-separated string. The constructor splits the incoming code string,
 * createDialogArea calls createInitial to build one single-field model per non-blank code and then
 * builds the two-column table over them. buttonPressed handles three cases: Reset rebuilds the
 * rows from the original codes, Cancel closes, and Save joins the ticked codes. Callers read
 * getNewStatusCodes after the dialog closes.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.provider.MdDialogTableEditingSupport;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ModelObject;
import com.md.mdcms.views.model.SelectItemData;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class StatusCodeDialog extends MdGridDialog implements MdConstants {
	protected static Logger LOG = LogManager.getLogger(StatusCodeDialog.class);

	/**
	 * Index 0 gets editing support and the checkbox image; index 1 shows the code's label text.
	 */
	private List<String> g_columnLabels = Arrays.asList("Selected", "Status code");
	/**
	 * Starts empty so that createInitial's contains check still works when the constructor
	 * receives an empty string.
	 */
	private List<String> g_currentStatusCodes = new ArrayList<String>();
	/**
	 * Stays null unless Save is pressed.
	 */
	private String g_newStatusCodes;
	private List<IModel> g_statusObjects;

	public StatusCodeDialog(Shell parentShell, String g_currentStatusCodeString, IModel viewObject) {
		super(parentShell, viewObject, false, false);

		g_sessionId = viewObject.getSessionId();

		// Codes are not trimmed, so they must match the drop-down codes exactly: "A,B" gives
		// ["A","B"] and "A" gives ["A"], but "A, B" gives " B", which matches nothing.
		if (!g_currentStatusCodeString.equals("")) {
			if (g_currentStatusCodeString.contains(","))
			{
				String[] currentStatusCodeStringSplit = g_currentStatusCodeString.split(",");
				g_currentStatusCodes = Arrays.asList(currentStatusCodeStringSplit);
				
			}
			else {
				g_currentStatusCodes = Arrays.asList(g_currentStatusCodeString);
			}
		}
	}
	
	/**
	 * Draws column 0 as a checked or unchecked icon and column 1 as the label of the row's first
	 * field.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Each descriptor's image is created once and reused for later rows.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;

		/**
		 * Any failure, such as a row that is not an IModel, yields an empty cell rather than an
		 * error.
		 */
		public String getColumnText(Object obj, int columnIndex) {
			String label;

			try {
				switch (columnIndex) {
				case 1:
					IModel modelObject = (IModel) obj;
					Field field = modelObject.getField(0);
					label = field.getLabel();
					return label;
	
				default:
					return "";
				}
			} catch (Exception e) {
				return "";
			}
		}

		public Image getColumnImage(Object obj, int columnIndex) {
			// These fields are shared across calls, so they are cleared first; without this,
			// column 1 would reuse column 0's image.
			descriptor = null;
			image = null;
			
			try {
				switch (columnIndex) {
				case 0:
					IModel modelObject = (IModel) obj;
					Field field = modelObject.getField(0);
					String imageString = (field.getBooleanValue()) ? "icons/checked.gif" : "icons/unchecked.gif";
					descriptor = MdPlugin.getImageDescriptor(imageString);
					break;
		
				default:
				}
			} catch (Exception e) {
			}

			// Columns other than 0 leave descriptor null, so they get no image.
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

	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		g_parent = parent;
		parent.getShell().setText("Exception Status Codes");

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Text t = new Text(container, SWT.WRAP);
		t.setEditable(false);
		t.setText("Select/Deselect status codes");
		t.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		t.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		// Must run before setInput below, because g_statusObjects is null until createInitial
		// fills it.
		createInitial();
			
		int options = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.RESIZE;
		g_tableViewer = new TableViewer(container, options);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(new ViewLabelProvider());
		g_tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		g_tableViewer.setInput(g_statusObjects);
		
		g_tableViewer.refresh(true);
		MdUtil.resizeTableColumns(g_tableViewer);

		parent.pack();

		return container;
	}
	
	private void createInitial() {
		
		// Looks up the code/label pairs for this session.
		SelectItemData sid = MdStore.getDdl(g_sessionId, "MDSTAT", true);

		// A fresh list on every call lets Reset discard the user's toggles.
		g_statusObjects = new ArrayList<IModel>();
		List<String> ddlCodes = sid.getDdlCodes();
		for (String ddlcode : ddlCodes) {
			IModel modelObject = new ModelObject();
			
			// Blank codes are skipped. For example, with current ["A"] and codes ["A","B"," "],
			// row A starts true, row B starts false, and no row is made for the blank code.
			if (!ddlcode.trim().equals("")) {
				if (g_currentStatusCodes.contains(ddlcode)) {
					modelObject.putField(new Field(ddlcode, sid.getDdlValue(ddlcode), "true", "true", "true", "B", 1));
				} else {
					modelObject.putField(new Field(ddlcode, sid.getDdlValue(ddlcode), "false", "true", "true", "B", 1));				
				}
				g_statusObjects.add(modelObject);
			}
		}
	}	
	

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 8 is what buttonPressed checks to recognise Reset.
		createButton(parent, 8, "Reset", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID, "Save", true);

	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			super.buttonPressed(buttonId);
		}
		else if (buttonId == 8)
		{
			// Rebuilds the rows from the constructor's codes and keeps the dialog open, since
			// super.buttonPressed is not called.
			createInitial();
			g_tableViewer.setInput(g_statusObjects);
			g_tableViewer.refresh();
			MdUtil.resizeTableColumns(g_tableViewer);	
		}
		else
		{
			boolean allSelected = true;
			for (IModel modelObject : g_statusObjects) {
				if (!modelObject.getField(0).isTrue()) {
					allSelected = false;
					break;
				}
			}

			// Ticked ids are joined in list order: rows A ticked, B unticked and C ticked give
			// "A,C". No ticked rows give "".
			StringBuffer sb = new StringBuffer();
			int count = 0;
			for (IModel modelObject : g_statusObjects) {
				if (modelObject.getField(0).getBooleanValue()) {
					if (count > 0)
						sb.append(",");

					sb.append(modelObject.getField(0).getId());
					count++;
				}
			}

			
			g_newStatusCodes = sb.toString();
			// Passing OK_ID to the superclass ends the dialog with the OK result.
			super.buttonPressed(buttonId);
		}
	  }
	
	
	@Override
	public void createTableColumns() {
		MdDialogTableEditingSupport editSupport;

		// Set up the columns
		int columnIndex = 0;
		for (String columnLabel : g_columnLabels) {
			TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);

			try {
				switch (columnIndex) {
				case 0:
					// Only the checkbox column is editable; it edits field index 0 of each row.
					editSupport = new MdDialogTableEditingSupport(g_tableViewer, 0, columnLabel, this);
					tvc.setEditingSupport(editSupport);
					break;

				default:
				}

				tvc.getColumn().setText(columnLabel);
				columnIndex++;
			} catch (Exception e) {
				MdLog.logError(LOG, e);
				tvc.getColumn().setText("");
			}
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}
	
	/**
	 * Returns null if the dialog was cancelled or closed without Save.
	 */
	public String getNewStatusCodes() {
		return g_newStatusCodes;
	}
}
