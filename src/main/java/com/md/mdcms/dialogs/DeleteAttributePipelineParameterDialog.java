/*
 * Shows a table of rows, each with a DELETE field, and lets the user confirm or cancel deleting
 * them. Row 0 carries a DELETEALL field and is kept only when some later row has an editable,
 * visible DELETE field; otherwise it is removed from the shared list before display. The two flags
 * record that choice, so later calls to checkSelectionOptions and buttonPressed act on the same
 * row 0 without removing it twice. Cell edits reach every row through propagateToModel, and on
 * confirm the DELETEALL row is taken out of the list before the superclass handles the button.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.DeleteAttributePipelineParameterEditingSupport;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.wb.swt.SWTResourceManager;

public class DeleteAttributePipelineParameterDialog extends MdGridDialog implements MdConstants {
	protected static Logger LOG = LogManager.getLogger(DeleteAttributePipelineParameterDialog.class);
	/**
	 * Set once some row after row 0 has an editable, visible DELETE field; buttonPressed then
	 * drops row 0 on confirm.
	 */
	private boolean g_showDeleteAllRow = false;
	/**
	 * Guards the one-time removal of row 0 when no row qualifies, since checkSelectionOptions runs
	 * more than once.
	 */
	private boolean g_deleteAllRowRemoved = false;
	private int g_totalObjects;

	public DeleteAttributePipelineParameterDialog(Shell parentShell, IModel model, int totalObjects) {
		super(parentShell, model);
		// Only the DELETE field counts as a selectable field for this dialog.
		g_selectFieldList = Arrays.asList(new String[] { "DELETE" });
		g_totalObjects = totalObjects;
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
		/**
		 * Keyed by descriptor, so each checkbox image is created once and reused on later
		 * repaints.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;

		/**
		 * Type "L" looks up the drop-down text, type "B" and untyped fields show the label only
		 * when a tooltip is set, and any other type shows the raw value; any exception gives an
		 * empty cell.
		 */
		public String getColumnText(Object obj, int columnIndex) {
			try {
				IModel model = (Model) obj;
				Field field = model.getField(columnIndex);
				if (field != null && field.canVisible()) {
					String fieldName = field.getId();
					String fieldType = field.getType();
					String fieldValue = field.getValue();
					if (fieldType != null) {
						if (fieldType.equals("L")) {
							// An empty value is looked up under the key " ", not "".
							if ("".equals(fieldValue)) {
								fieldValue = " ";
							}
							String ddlValue = " ";
							// Resolve the displayed text of the drop-down value
							SelectItemData sid = MdStore.getDdl(g_sessionId, field);
							// With custom values allowed, a value missing from the list is shown
							// as typed instead of failing.
							if (sid != null && sid.isWithCustomValue()) {
								if (sid.getSelectItems().get(fieldValue) == null || sid.getSelectItems().get(fieldValue).getDdlValue() == null) {
									ddlValue = fieldValue;
								} else {
									ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
								}
							} else {
								// Without custom values, a missing descriptor or entry throws
								// here, and the cell shows a message naming the field and value.
								try {
									ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
								} catch (Exception e) {
									return ("no DDL value for id:" + fieldName + " / value: " + fieldValue);
								}
							}
							if (ddlValue != null) {
								return ddlValue;
							} else {
								return " ";
							}
						} else if ("B".equals(field.getType())) {
							if (field.getTooltip() != null && !field.getTooltip().equals("")) {
								return field.getLabel();
							} else {
								return "";
							}
						} else {
							return fieldValue;
						}
					} else {
						if (field.getTooltip() != null && !field.getTooltip().equals("")) {
							return field.getLabel();
						} else {
							return "";
						}
					}
				}
			} catch (Exception e) {
				return "";
			}
			return "";
		}

		public Image getColumnImage(Object obj, int columnIndex) {

			// These fields are shared across calls, so they are reset to avoid returning the
			// previous cell's image.
			descriptor = null;
			image = null;
			IModel model = (IModel) obj;
			Field field = model.getField(columnIndex);

			// Only visible checkbox fields get an image; all other cells get null.
			if (field != null && "B".equals(field.getType()) && field.canVisible()) {
				descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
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

		@Override
		public Color getBackground(Object obj) {

			try {
				IModel model = (Model) obj;
				// Only the delete-all row has a DELETEALL field, so it alone gets the title
				// background.
				Field field = model.getFieldsField("DELETEALL");
				if (field == null) {
					return null;
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			} catch (Exception e) {
				return null;
			}
		}

		public Color getForeground(Object element) {
			return null;
		}

		public Font getFont(Object obj) {

			try {
				IModel model = (Model) obj;
				// Same test as the background, so the delete-all row is also drawn in bold.
				Field field = model.getFieldsField("DELETEALL");
				if (field == null) {
					return null;
				} else {
					return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
				}
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		// The title includes the number of objects passed to the constructor.
		parent.getShell().setText(Resource.getDialogResourceString("DELETE_ATTRIBUTE_PIPELINE_PARAMETER", "" + g_totalObjects));
		// Must run before setInput so the table never shows a row 0 that is about to be dropped.
		checkSelectionOptions();
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayout(new FillLayout());
		g_tableViewer = new TableViewer(container, SWT.MULTI | SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(new ViewLabelProvider());
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.refresh(true);

		MdUtil.resizeTableColumns(g_tableViewer);

		return container;
	}

	/**
	 * Scans the rows after row 0 for one whose DELETE field is both editable and visible. For
	 * example, with three rows where row 1 is read-only and row 2 is editable, the flag is set at
	 * row 2 and row 0's DELETEALL field is made visible; if no row qualifies, row 0 is removed
	 * once.
	 */
	private void checkSelectionOptions() {

		List<IModel> models = g_viewObject.getList();
		int counter = 0;
		for (IModel model : models) {
			// Row 0 is skipped because it is the delete-all row itself.
			if (counter > 0 && !g_deleteAllRowRemoved) {
				if (!g_showDeleteAllRow) {
					Field deleteField = model.getFieldsField("DELETE");
					if (deleteField.canEdit() & deleteField.canVisible()) {
						g_showDeleteAllRow = true;
					}
				} 
				if (g_showDeleteAllRow) {
					break;
				}
			}
			counter++;
		}
	
		// Removal happens only once, because the flag blocks a second removal on the later call.
		if(!g_showDeleteAllRow && !g_deleteAllRowRemoved) {
			g_viewObject.getList().remove(0);
			g_deleteAllRowRemoved = true;
		}
		if(g_showDeleteAllRow) {
			g_viewObject.getList().get(0).getFieldsField("DELETEALL").setVisible("true");
		}
		setSelectAll();
	}

	@Override
	public void propagateToModel(String fieldName, String value) {
		MdLog.logInfo("propagate: fieldName / value: " + fieldName + " / " + value);
		List<IModel> listObjects = g_viewObject.getList();
		Iterator<IModel> iterator = listObjects.iterator();
		while (iterator.hasNext()) {
			IModel model = iterator.next();
			Field field = model.getFieldsField(fieldName);
			// Sets the value on every row whose named field exists and is editable, including row
			// 0 while it is still in the list; other rows are skipped.
			if (field != null && field.canEdit()) {
				field.setValue(value);
			}
		}
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The confirm button appears only when the view object allows CONFIRM.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// This runs a second time after createDialogArea; the row flags keep their values, so
		// row 0 is not removed twice.
		checkSelectionOptions();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			// On confirm, the delete-all row is taken out so the superclass sees only real rows.
			// If row 0 was already removed for lack of a qualifying row, this flag is false and
			// nothing is removed.
			if(g_showDeleteAllRow) {
				g_viewObject.getList().remove(0);
			}
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public void createTableColumns() {
		// Headers with an empty value make no column, and i counts only the columns created.
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		int i = 0;
		Vector<String> columnPropertiesVector = new Vector<String>();
		for (Item item : headerItems) {
			if (!item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {
					tvc.getColumn().setWidth(100);
					tvc.getColumn().setText(item.getValue());
					columnPropertiesVector.add(item.getValue());
					// Only the first two created columns can be edited.
					if (i == 0) {
						tvc.setEditingSupport(new DeleteAttributePipelineParameterEditingSupport(g_tableViewer, i, this));
					} else if (i == 1) {
						tvc.setEditingSupport(new DeleteAttributePipelineParameterEditingSupport(g_tableViewer, i, this));
					}
					i++;
				} catch (Exception e) {
					MdLog.logError(LOG, e);
					tvc.getColumn().setText("");
				}
			}
		}

		// The column properties follow the order of the created columns' header values.
		g_tableViewer.setColumnProperties(columnPropertiesVector.toArray(new String[columnPropertiesVector.size()]));

		Table table = g_tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

	}
}
