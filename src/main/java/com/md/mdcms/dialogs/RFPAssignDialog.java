/*
 * Dialog for assigning a number of objects to an RFP: its title carries the object count, its
 * fields come from createDialogFields2, and a table of the view's list is added only when the list
 * has rows. Columns are built from the view's header items with widths derived from field and
 * label length. Any button other than Cancel writes the field values back into the model before
 * the base class handles the press.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Resource;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class RFPAssignDialog extends MdGridDialog {

	protected IMdTableLabelProvider g_tableLabelProvider;
	protected TableSortListener g_tableSortListener;

	/**
	 * Held as text because it is only passed into the title resource string.
	 */
	private String g_totalObjects = "";
	
	public RFPAssignDialog(Shell parentShell, IModel theView, int totalObjects) {
		super(parentShell, theView);
		g_totalObjects = totalObjects + "";

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		g_parent = parent;
		parent.getShell().setText(Resource.getDialogResourceString("ASSIGN_TO_RFP", g_totalObjects));
		g_uiObjects = new HashMap<String, Object>();
		Composite parentBuf = parent;
		// The field area is built first, and its control is what createDialogArea returns.
		Control tbuf = createDialogFields2(4);
		List<IModel> list = g_viewObject.getList();
		// With a null or empty list no table viewer is created.
		if (list != null && !list.isEmpty()) {
			g_tableViewer = new TableViewer(parentBuf, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			g_tableViewer.setContentProvider(new MdViewContentProvider());
			g_tableLabelProvider = new MdListViewLabelProvider();
			g_tableLabelProvider.setSessionId(g_viewObject.getSessionId());

			g_tableViewer.setLabelProvider(g_tableLabelProvider);
			g_tableSortListener = new TableSortListener();
			createTableColumns();
			g_tableViewer.setUseHashlookup(true);

			GridData gd = new GridData();
			gd.heightHint = 300;
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			g_tableViewer.getControl().setLayoutData(gd);
			g_tableViewer.setInput(list);
			g_tableViewer.refresh();
		}
		// layout is overridden below to do nothing.
		layout();
		return tbuf;
	}
	
	@Override
	public void layout() {
		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId != IDialogConstants.CANCEL_ID) {
			// Cancel skips this so edits are not written into the model.
			fillModelFields();
		}
		super.buttonPressed(buttonId);
	}

	@Override
	public void createTableColumns() {

		int columnCount = 0;
		int fieldLength = 0;

		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		Map<String, Item> headerItems = g_viewObject.getHeaders();
		for (Item item : headerItems.values()) {
			String label = item.getValue();
			// columns is captured before any column is added, so on a fresh table it is empty and
			// every header with an empty label is skipped.
			if ((label == null || label.equals("")) && columns.length <= columnCount) {
				continue;
			}
			// Width is based on the larger of field length and label length: length 12 with label
			// Name gives 12, times 10 is 120 pixels; length 50 gives 500, capped at 400; a length
			// of 0 stays 0.
			fieldLength = item.getLength();
			if (label.length() > fieldLength) {
				fieldLength = label.length();
			}
			String type = item.getType();
			try {
				final TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
				tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());

				// Type L columns get a fixed 200 pixels whatever their length.
				if ("L".equals(type)) {
					fieldLength = 200;
				} else {
					if (fieldLength > 0) {
						fieldLength = fieldLength * 10;
						if (fieldLength > 400) {
							fieldLength = 400;
						}
					}
				}

				tc.getColumn().setMoveable(true);
				// Tags each column with its index under the key ci.
				tc.getColumn().setData("ci", columnCount);
				tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
				tc.getColumn().setText(label);
				tc.getColumn().setWidth(fieldLength);
				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception e) {
				// we do not want to launch any exception
			}
			columnCount++;
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);

	}
}
