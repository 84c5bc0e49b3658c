/*
 * Shows a group's location rows in a table, where row 0 is a select-all row, and lets the user
 * edit the first two columns. Before the table is built, checkSelectionOptions keeps row 0 only if
 * a later row has an editable, visible SELECT field; otherwise it removes it at once.
 * propagateToModel writes one value into the same-named editable field of every row. On confirm a
 * kept select-all row is removed, so the list left behind holds only the data rows.
 * ViewLabelProvider turns each row's fields into cell text, checkbox images and highlighting.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.AddOS400LocationEditingSupport;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class AddOS400LocationDialog extends MdGridDialog implements MdConstants {

	/**
	 * Used by createTableColumns to log a column that failed to set up.
	 */
	protected static Logger LOG = LogManager.getLogger(AddOS400LocationDialog.class);
	/**
	 * Set by checkSelectionOptions; while true, row 0 of the list is the select-all row.
	 */
	private boolean g_showSelectAllRow = false;

	public AddOS400LocationDialog(Shell parentShell, IModel model) {
		super(parentShell, model);

		// make sure the select value is mapped to select
		g_selectFieldList = Arrays.asList(new String[] { "SELECT" });
	}

	/**
	 * Any row that has an MDDELSALL field gets the title background colour and bold Arial 10,
	 * marking it apart from data rows.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {

		/**
		 * Keyed by descriptor so each checkbox image is created once per provider and reused for
		 * every row.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;

		/**
		 * access the model and return String for the corresponding column
		 */
		@Override
		public String getColumnText(Object obj, int columnIndex) {
			// Any failure, such as an object that is not a Model, yields an empty cell.
			try {
				IModel model = (Model) obj;

				Field field = model.getField(columnIndex);
				if (field == null) {
					return "";
				}
				if (!field.canVisible()) {
					return "";
				} else {

					String fieldName = field.getId();
					String fieldType = field.getType();
					String fieldValue = field.getValue();

					if (fieldType != null) {
						// Drop-down fields show the list's display text, not the stored key; an
						// empty value is looked up as a single space.
						if (fieldType.equals("L")) {
							if ("".equals(fieldValue)) {
								fieldValue = " ";
							}
							String ddlValue = " ";
							SelectItemData sid = MdStore.getDdl(g_sessionId, field);

							// With custom values allowed, an unknown key or an item without
							// display text falls back to the raw value, so "X" not in the list
							// shows "X".
							if (sid != null && sid.isWithCustomValue()) {

								if (sid.getSelectItems().get(fieldValue) == null || (sid.getSelectItems().get(fieldValue).getDdlValue() == null)) {
									ddlValue = fieldValue;
								} else {
									ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
								}
							} else {
								// Without custom values, any lookup failure, including no list at
								// all, shows an error text naming the field and value.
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
							if (field.getTooltip() == null || field.getTooltip().equals("")) {
								return "";
							} else {
								return field.getLabel();
							}
						} else {
							return fieldValue;
						}
					} else {
						// A field with no type is shown like a checkbox field.
						if (field.getTooltip() == null || field.getTooltip().equals("")) {
							return "";
						} else {
							return field.getLabel();
						}
					}
				}
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public Image getColumnImage(Object obj, int columnIndex) {
			// Cleared first so the previous cell's image is never returned for a non-checkbox
			// cell.
			descriptor = null;
			image = null;

			IModel model = (IModel) obj;
			Field field = model.getField(columnIndex);

			// Only visible "B" fields get an image, taken from the field's checkbox image path.
			if ((field != null && "B".equals(field.getType())) && field.canVisible()) {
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

				// Only the presence of MDDELSALL matters, not its value.
				Field field = model.getFieldsField("MDDELSALL");
				if (field == null) {
					return null;
				}

				return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Color getForeground(Object obj) {
			return null;
		}

		@Override
		public Font getFont(Object obj) {

			try {
				IModel model = (Model) obj;

				Field field = model.getFieldsField("MDDELSALL");
				if (field == null) {
					return null;
				}

				return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);

			} catch (Exception e) {
				return null;
			}

		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText(Resource.getDialogResourceString("ADD_LOCATION_FOR_GROUP"));
		// Must run before the table's input is set, because it may remove row 0 from the list the
		// viewer shows.
		checkSelectionOptions();
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayout(new FillLayout());

		g_tableViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());

		createTableColumns();

		ViewLabelProvider labelProvider = new AddOS400LocationDialog.ViewLabelProvider();

		g_tableViewer.setLabelProvider(labelProvider);
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.refresh(true);

		return container;
	}

	private void checkSelectionOptions() {

		// Index 0 is skipped; the scan stops at the first later row whose SELECT field is both
		// editable and visible, e.g. rows [select-all, read-only, editable] set the flag at the
		// third row.
		List<IModel> models = g_viewObject.getList();
		int counter = 0;
		for (IModel mo : models) {

			if (counter > 0) {
				if (!g_showSelectAllRow) {
					Field mddelsField = mo.getFieldsField("SELECT");

					if (mddelsField.canEdit() & mddelsField.canVisible()) {
						g_showSelectAllRow = true;
					}
				}

				if (g_showSelectAllRow) {
					break;
				}
			}
			++counter;
		}

		// With no selectable data row, row 0 is dropped; otherwise its SELECTALL field is made
		// visible so the user can tick it.
		if (!g_showSelectAllRow) {
			g_viewObject.getList().remove(0);
		}

		if (g_showSelectAllRow) {
			Field selectallField = g_viewObject.getList().get(0).getFieldsField("SELECTALL");
			selectallField.setVisible("true");
		}

		setSelectAll();

	}

	/**
	 * Rows whose field of this name is missing or read-only keep their value; row 0 is included
	 * while it is still in the list.
	 */
	public void propagateToModel(String fieldName, String value) {

		MdLog.logInfo("propagate: fieldName / value: " + fieldName + " / " + value);

		List<IModel> listObjects = g_viewObject.getList();
		for (IModel mo : listObjects) {
			Field field = mo.getFieldsField(fieldName);
			if (field != null) {
				if (field.canEdit()) {
					field.setValue(value);
				}
			}
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {

		// The confirm button appears only when the view allows CONFIRM, with the label the view
		// supplies; Cancel is always added.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}

		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		checkSelections();
	}

	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Cancel leaves the list unchanged, including row 0.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			// On confirm, row 0 is removed before closing if it is still the select-all row.
			if (g_showSelectAllRow) {
				g_viewObject.getList().remove(0);
			}
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public void createTableColumns() {

		// Columns follow the headers map's iteration order; headers with an empty value are
		// skipped and do not advance i, so i counts created columns and only the first two created
		// columns are editable.
		List<Item> headerItems = new ArrayList<>(g_viewObject.getHeaders().values());
		int i = 0;

		Vector<String> columnPropertiesVector = new Vector<String>();

		for (Item item : headerItems) {
			if (!item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {

					tvc.getColumn().setWidth(100);
					tvc.getColumn().setText((item.getValue()));
					// The header texts double as the table's column property names.
					columnPropertiesVector.add(item.getValue());
					if (i == 0) {
						tvc.setEditingSupport(new AddOS400LocationEditingSupport(g_tableViewer, i, this));
					} else if (i == 1) {
						tvc.setEditingSupport(new AddOS400LocationEditingSupport(g_tableViewer, i, this));
					}
					++i;

				} catch (Exception e) {
					// A column that fails keeps an empty header, and i is not advanced if the
					// failure came before the increment.
					MdLog.logError(LOG, e);
					tvc.getColumn().setText("");
				}
			}
		}

		// creating all table column properties
		g_tableViewer.setColumnProperties(columnPropertiesVector.toArray(new String[columnPropertiesVector.size()]));
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);

	}
}
