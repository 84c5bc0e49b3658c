/*
 * Shows the attribute pipeline parameter rows of a view object in an editable table, with an extra
 * first row that applies a description or value to all rows. createDialogArea first runs
 * checkSelectionOptions, which decides from the other rows whether that first row stays and which
 * of its "ALL" fields become visible. It then builds the scrolled field area and the table.
 * ViewLabelProvider renders cells, and propagateToModel copies a value into every editable row. On
 * confirm, buttonPressed removes the first row again, so only real rows go on.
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
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.AttributePipelineParameterEditingSupport;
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
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

public class ApplyAttributePipelineParameterDialog extends
		MdGridDialog implements MdConstants
{
	protected static Logger LOG = LogManager
			.getLogger(ApplyAttributePipelineParameterDialog.class);
	/**
	 * Set by checkSelectionOptions when at least one row after the first has an editable, visible
	 * APPDSC (or APPVAL below); together they decide whether row 0 is kept and removed again on
	 * confirm.
	 */
	private boolean g_showAppDscAllRow = false;
	private boolean g_showAppValAllRow = false;
	/**
	 * Only used to fill the object count into the dialog title.
	 */
	private int g_totalObjects = 0;

	public ApplyAttributePipelineParameterDialog(Shell parentShell,
			IModel object, int totalObjects)
	{
		super(parentShell, object);

		// Runs before any widget exists: records APPDSC and APPVAL as the select field list and
		// turns off sorting by the first column.
		g_selectFieldList = Arrays.asList("APPDSC", "APPVAL");
		g_totalObjects = totalObjects;
		g_doNotSortWithFirstColumn = true;
	}

	/**
	 * Cell text comes from the row's field of the same column index; checkbox images are cached,
	 * and rows carrying an APPDSCALL field get a tinted background and bold font.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider, IColorProvider
	{
		/**
		 * Keeps one Image per descriptor, so repeated calls reuse an image instead of creating a
		 * new one each time.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(
				11);
		/**
		 * Shared between calls; getColumnImage resets both at its start.
		 */
		ImageDescriptor descriptor = null;
		Image image = null;

		public String getColumnText(Object obj, int columnIndex)
		{
			try
			{
				IModel model = (Model) obj;
				Field field = model.getField(columnIndex);
				// Missing or hidden fields, and any exception below, give an empty cell.
				if (field == null || !field.canVisible())
					return "";

				String fieldName = field.getId();
				String fieldType = field.getType();
				String fieldValue = field.getValue();

				if (fieldType != null)
				{
					// Type L is a dropdown: the shown text is the DDL value stored for the raw
					// value in the select items fetched for this session and field.
					if (fieldType.equals("L"))
					{
						if ("".equals(fieldValue))
						{
							// An empty value is looked up under the key " ", e.g. "" becomes " "
							// before get(fieldValue).
							fieldValue = " ";
						}
						String ddlValue = " ";
						SelectItemData sid = MdStore.getDdl(g_sessionId,
								field);

						// Without custom values any failed lookup, including a null sid, shows a
						// message naming the field id and value instead of text.
						if (sid == null || !sid.isWithCustomValue())
						{
							try
							{
								ddlValue = sid.getSelectItems()
										.get(fieldValue).getDdlValue();
							} catch (Exception e)
							{
								return "no DDL value for id:" + fieldName
										+ " / value: " + fieldValue;
							}
						} else
						{
							// With custom values allowed, an unknown value or one without a DDL
							// value is shown as entered.
							SelectItem selectItem = sid.getSelectItems()
									.get(fieldValue);
							if (selectItem == null
									|| selectItem.getDdlValue() == null)
							{
								ddlValue = fieldValue;
							} else
							{
								ddlValue = sid.getSelectItems()
										.get(fieldValue).getDdlValue();
							}
						}
						return (ddlValue != null ? ddlValue : " ");
					} else if ("B".equals(field.getType()))
					{
						// Checkbox cells show their label only when a tooltip is set; the image
						// comes from getColumnImage.
						if (field.getTooltip() != null
								&& !field.getTooltip().equals(""))
						{
							return field.getLabel();
						}
						return "";
					} else
						return fieldValue;
				} else if (field.getTooltip() != null
						&& !field.getTooltip().equals(""))
				{
					return field.getLabel();
				}
				return "";

			} catch (Exception e)
			{
				return "";
			}

		}

		public Image getColumnImage(Object obj, int columnIndex)
		{
			descriptor = null;
			image = null;
			IModel model = (IModel) obj;
			Field field = model.getField(columnIndex);

			// Only visible checkbox fields get an image, loaded from the field's checkbox image
			// path; otherwise null.
			if (field != null && "B".equals(field.getType())
					&& field.canVisible())
			{

				descriptor = MdPlugin.getImageDescriptor(model.getField(
						columnIndex).getCheckboxImagePath());
				if (descriptor != null)
				{
					image = imageCache.get(descriptor);
					if (image == null)
					{
						image = descriptor.createImage();
						imageCache.put(descriptor, image);
					}
				}
			}
			return image;
		}

		public Color getBackground(Object obj)
		{
			try
			{
				IModel model = (Model) obj;
				// The check is only whether the row has an APPDSCALL field, whatever its
				// visibility.
				Field field = model.getFieldsField("APPDSCALL");
				if (field == null)
					return null;
				return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
			} catch (Exception e)
			{
				return null;
			}
		}

		public Color getForeground(Object obj)
		{
			return null;
		}

		public Font getFont(Object obj)
		{
			try
			{
				IModel model = (Model) obj;
				// Same condition as getBackground, giving that row a bold Arial 10 font.
				Field field = model.getFieldsField("APPDSCALL");
				if (field == null)
					return null;
				return SWTResourceManager.getFont("Arial", 10, SWT.BOLD,
						false, false);
			} catch (Exception e)
			{
				return null;
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Kept for layout, which relayouts and resizes this parent's shell.
		g_parent = parent;
		// set dialog title
		parent.getShell().setText(
				Resource
						.getDialogResourceString(
								"APPLY_ATTRIBUTE_PIPELINE_PARAMETER", ""
										+ g_totalObjects));

		// Must run before the table gets its input so that row 0 is already removed or has its ALL
		// fields made visible.
		checkSelectionOptions();

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Fields and table sit inside this scrolled area, laid out in a four-column grid.
		g_scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);

		g_compositeInScrolledComposite = new Composite(g_scrolledComposite,
				SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);

		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 1;
		layout.marginLeft = 1;
		g_compositeInScrolledComposite.setLayout(layout);
		g_compositeInScrolledComposite.setLayoutData(gd);

		// create table label
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText(g_viewObject.createTitel());

		// A fresh map before the single fields are created.
		g_uiObjects = new HashMap<>();

		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

		// create table viewer
		if (g_viewObject.getList() != null
				&& !g_viewObject.getList().isEmpty())
		{
			g_tableViewer = new TableViewer(g_compositeInScrolledComposite,
					SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			g_tableViewer.setUseHashlookup(true);

			g_tableViewer
					.setContentProvider(new MdGridDialog.ViewContentProvider());

			// Columns must exist before the label provider and input, since cell text is fetched
			// per column index.
			createTableColumns();

			// evtl. Zeilen einfärben
			g_tableViewer.setLabelProvider(new ViewLabelProvider());

			// input data for table
			g_tableViewer.setInput(g_viewObject.getList());

			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			gd.horizontalSpan = 4;
			// Spans all four grid columns with at least 300 pixels of height.
			gd.minimumHeight = 300;

			g_tableViewer.getControl().setLayoutData(gd);

			g_tableViewer.refresh();

			// Resizing after refresh lets the column widths follow the loaded rows.
			MdUtil.resizeTableColumns(g_tableViewer);
		} else
		{
			g_errorText.setText("No Attribute PipelineParameter found");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			g_errorText.setVisible(true);
		}
		return container;
	}

	/**
	 * Differs from createDialogArea: the fields go into a nested composite, the table is placed
	 * outside the scrolled area with MdViewContentProvider, and it is built even for an empty
	 * list.
	 */
	protected Control createDialogArea_old(Composite parent)
	{
		g_parent = parent;
		// set dialog title
		parent.getShell().setText(
				Resource
						.getDialogResourceString(
								"APPLY_ATTRIBUTE_PIPELINE_PARAMETER", ""
										+ g_totalObjects));

		checkSelectionOptions();

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		g_scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);

		g_compositeInScrolledComposite = new Composite(g_scrolledComposite,
				SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);

		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 1;
		layout.marginLeft = 1;
		g_compositeInScrolledComposite.setLayout(layout);
		g_compositeInScrolledComposite.setLayoutData(gd);

		// create table label
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText(g_viewObject.createTitel());

		g_uiObjects = new HashMap<>();

		Composite singleFieldsComposite = new Composite(
				g_compositeInScrolledComposite, SWT.NONE);
		singleFieldsComposite.setLayout(new GridLayout(4, false));
		GridData singleFieldsLayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		singleFieldsComposite.setLayoutData(singleFieldsLayoutData);
		createDialogFieldsBrandNew(singleFieldsComposite, 4, false);

		g_tableViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION);
		g_tableViewer.getControl().setLayoutData(gd);

		g_tableViewer.setContentProvider(new MdViewContentProvider());

		createTableColumns();

		// evtl. Zeilen einfärben
		g_tableViewer.setLabelProvider(new ViewLabelProvider());

		// input data for table
		g_tableViewer.setInput(g_viewObject.getList());

		g_tableViewer.refresh(true);

		return container;
	}

	/**
	 * Expects a non-empty list whose row 0 is the ALL row; only rows after it are scanned.
	 * Example: rows [all, A with editable APPDSC, B with read-only APPVAL] set only the APPDSC
	 * flag, so row 0 stays with APPDSCALL visible.
	 */
	private void checkSelectionOptions()
	{
		List<IModel> models = g_viewObject.getList();
		int counter = 0;
		for (IModel mo : models)
		{

			// the first row is skipped
			if (counter > 0)
			{
				if (g_showAppDscAllRow == false)
				{
					Field APPDSCField = mo.getFieldsField("APPDSC");
					if (APPDSCField.canEdit() && APPDSCField.canVisible())
					{
						g_showAppDscAllRow = true;
					}
				}
				if (g_showAppValAllRow == false)
				{
					Field MDNVALField = mo.getFieldsField("APPVAL");
					if (MDNVALField.canEdit() & MDNVALField.canVisible())
					{
						g_showAppValAllRow = true;
					}
				}
				// Stops scanning once both flags are set, as nothing more can change.
				if (g_showAppDscAllRow && g_showAppValAllRow)
					break;
			}
			counter++;

		}

		// When no row can be edited in either field, row 0 has no use and is removed.
		if (!g_showAppDscAllRow && !g_showAppValAllRow)
		{
			g_viewObject.getList().remove(0);
		}
		if (g_showAppDscAllRow)
			g_viewObject.getList().get(0).getFieldsField("APPDSCALL")
					.setVisible("true");
		if (g_showAppValAllRow)
			g_viewObject.getList().get(0).getFieldsField("APPVALALL")
					.setVisible("true");

		// Called only after row 0 has been settled.
		setSelectAll();
	}

	/**
	 * Writes the value into the named field of every row where that field exists and is editable,
	 * which includes row 0 if its field qualifies.
	 */
	@Override
	public void propagateToModel(String fieldName, String value)
	{

		MdLog.logInfo("propagate: fieldName / value: " + fieldName + " / "
				+ value);

		List<IModel> listObjects = g_viewObject.getList();
		for (IModel mo : listObjects)
		{
			Field field = mo.getFieldsField(fieldName);
			// getFields() includes fields that cannot visible / edit
			// don't propagate these ...
			if (field != null && field.canEdit())
			{

				field.setValue(value);
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The OK button exists only when the view object allows CONFIRM, and takes its label from
		// that request code.
		if (g_viewObject.isAllowedTo("CONFIRM"))
			createButton(parent, IDialogConstants.OK_ID,
					g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// Runs after both buttons exist, followed by a full layout.
		checkSelections();
		layout();

	}

	@Override
	public void layout()
	{
		MdLog.logDebug(LOG,
				"ApplyAttributePipelineParameterDialog - layout");

		// Relayouts all descendants before sizes are measured below.
		g_parent.layout(true, true);

		if (null != g_tableViewer)
		{
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		}

		if (null != g_scrolledComposite)
		{

			// The minimum size is the content's preferred size, so scrollbars appear when the
			// shell is smaller.
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite
					.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		if (null != g_compositeInScrolledComposite)
		{
			g_compositeInScrolledComposite
					.getShell()
					.setMinimumSize(
							g_compositeInScrolledComposite.computeSize(
									SWT.DEFAULT, SWT.DEFAULT));
		}
		if (null != g_tableViewer)
		{
			g_tableViewer.getTable().getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);
		}
			// Overrides the minimum set just above with the preferred size of the whole parent.
			g_parent.getShell().setMinimumSize(
					g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Point point = g_parent.getShell().getSize();
		int x = point.x;

		// Finally fixes the shell at 1000 by 600 with a table, or 1000 by 400 without one.
		if (null != g_tableViewer)
		{
			g_parent.getShell().setSize(1000, 600);
		} else
		{
			g_parent.getShell().setSize(1000, 400);
		}
	}

	@Override
	protected void buttonPressed(int buttonId)
	{

		// setDialogLocation runs first, for every button.
		setDialogLocation();

		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			super.buttonPressed(buttonId);
		} else
		{
			// Row 0 was kept exactly when one of the flags is set, so removing it here leaves only
			// real rows for the parent's handling.
			if (g_showAppDscAllRow || g_showAppValAllRow)
			{
				g_viewObject.getList().remove(0);
			}
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	public void createTableColumns()
	{
		// One sort listener is shared by all sortable columns.
		if (null == g_tableSortListener)
			g_tableSortListener = new TableSortListener();

		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		TableColumn currentTableColumn;
		int i = 0;
		// Only headers with a non-empty value become columns; i counts created columns, so a
		// skipped header does not shift the index.
		for (Item item : headerItems)
		{

			if (!item.getValue().equals(""))
			{
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer,
						SWT.NONE);
				currentTableColumn = tvc.getColumn();

				try
				{
					// set column header label
					currentTableColumn.setText(item.getValue());
					// The first two created columns are made editable through
					// AttributePipelineParameterEditingSupport, using their column index.
					if (i == 0)
					{
						tvc.setEditingSupport(new AttributePipelineParameterEditingSupport(g_tableViewer, i, this));
					}
					else if (i == 1)
					{
						tvc.setEditingSupport(new AttributePipelineParameterEditingSupport(g_tableViewer, i, this));
					}
					else
					{
						// with data introduction of fieldName & fieldType for unselect / radio table sorting
						currentTableColumn.setData("fieldName", item.getId());
						currentTableColumn.setData("fieldType", item.getType());

						currentTableColumn.addListener(SWT.Selection,
								g_tableSortListener);
						currentTableColumn.setResizable(true);
					}
					i++;
				} catch (Exception e)
				{
					// On failure the column stays but gets an empty header, and i is not advanced.
					MdLog.logError(LOG, e);
					currentTableColumn.setText("");
				}
			}
		}

		// switch on header on top visible
		g_tableViewer.getTable().setHeaderVisible(true);
		// switch on lines between columns visible, too
		g_tableViewer.getTable().setLinesVisible(true);
	}
}
