/*
 * Base for list views whose table columns get editing support built by reflection from
 * g_editingSupportClass, and whose "true"/"false" select fields act like exclusive choices. Row 0
 * of g_viewObject.getList() holds the "ALL"-prefixed fields that apply to the whole list. The
 * later rows hold the per-row select fields named in g_selectFieldList. When a select value
 * changes, propagateToModel applies it to every row. deselectSelectFields clears the other choices
 * in one row and updates row 0.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

public abstract class MdCustomListView extends MdListView
{
	protected EditingSupport g_editorSupport3;
	protected Button g_btnConfirm;
		
	public MdCustomListView(String viewId)
	{
		super(viewId);
	}
	
	public MdCustomListView(String viewId, List<String> allSelectFieldList, List<String> selectFieldList)
	{
		super(viewId, allSelectFieldList, selectFieldList);
		
		// These constructor signatures are set only by this constructor; createTableColumns uses
		// them to find the three- and five-argument editing support constructors.
		g_editingSupportConstrArgs3 = new Class[3];
		g_editingSupportConstrArgs3[0] = TableViewer.class;
		g_editingSupportConstrArgs3[1] = Integer.TYPE;
		g_editingSupportConstrArgs5 = new Class[5];
		g_editingSupportConstrArgs5[0] = Boolean.TYPE;
		g_editingSupportConstrArgs5[1] = TableViewer.class;
		g_editingSupportConstrArgs5[2] = String.class;
		g_editingSupportConstrArgs5[3] = Integer.TYPE;
	}

	protected void createStandardTableViewer()
	{
		g_tableViewer = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		g_tableViewer.getControl().setLayoutData(gd);		
		
		loadTableAndSort();
	}

	@Override
	protected void createTableColumns() 
	{
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		for(Item item: headerItems)
		{
			if (item.canVisible() && item.getValue().equals("") == false)
			{
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try
				{
					tvc.getColumn().setText(item.getValue());
					// Header positions below the size of g_allSelectFieldList become fixed-width
					// select columns. For example, with two all-select fields, positions 0 and 1
					// are select columns.
					if (i < g_allSelectFieldList.size())
					{
						Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
						EditingSupport es = ct.newInstance( g_tableViewer, i, this);
						tvc.setEditingSupport(es);
						tvc.getColumn().setResizable(false);
					}
					else
					{
						tvc.getColumn().setResizable(true);
						if (item.getId().equals("MDOBJA"))
						{
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(Boolean.FALSE, g_tableViewer, item.getId(), i, this);
							tvc.setEditingSupport(es);
						}
						else if (item.getId().equals("MDFLDV"))
						{
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(Boolean.FALSE, g_tableViewer, item.getId(), i, this);
							g_editorSupport3 = es;
							tvc.setEditingSupport(es);
							// The numeric check reads MDFLDV from row 1, the first row after row
							// 0, so the list needs at least two rows here.
							Field field = g_viewObject.getList().get(1).getFieldsField("MDFLDV");
							if (field.getType().equals("N"))
							{
								tvc.getColumn().setAlignment(SWT.RIGHT);
							}
						}
						else if (item.getId().equals("MDFLDV3"))
						{
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
							EditingSupport es = ct.newInstance(Boolean.FALSE, g_tableViewer, item.getId(), i, this);
							tvc.setEditingSupport(es);
						}				
					}
				}
				catch (Exception e)
				{
					// On any reflection or lookup failure the column stays in the table, but its
					// header is blank.
					tvc.getColumn().setText("");
				}
			}
			// i counts hidden and blank headers too, so it tracks the header position rather than
			// the number of created columns.
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}
	
	@Override
	public void propagateToModel(String fieldName, String value)
	{
		MdLog.logInfo("propagate for: "+fieldName+" / "+value);
		String fieldNameAll = fieldName+ "ALL";
		String allFieldName = "ALL" +fieldName;
		List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel : listObjects)
		{
			// Row 0 takes the "ALL" form of the field, for example ALLSEL1 for SEL1. Every other
			// row is changed only if its field exists and is editable.
			if (counter < 1)
			{	
				propagateToAllSelectFields(iModel, allFieldName, value);
			}
			else
			{
				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(fieldNameAll);
			
				if (field != null && field.canEdit())
				{
					if (value.equals("true"))
					{	
						// Sets "true" only where the row's companion field (for example SEL1ALL)
						// is absent or true, then clears every other select field in that row.
						if (fieldAll == null || fieldAll.getBooleanValue())
						{	
							field.setValue(value);
							// value is "true" in this branch, so the select fields are always set
							// to "false".
							propagateToSelectFields(iModel, fieldName, value.equals("true") ? "false" : "true", false);
						}
					}
					else
					{
						// For "false", only this field is cleared; the row's other select fields
						// are left as they are.
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter++;
		}

	}

	/**
	 * With thisField true, only the key matching fieldName is set. With thisField false, every
	 * other key is set.
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField)
	{
		for (String key : g_selectFieldList)
		{
			if (key.equals(fieldName) && thisField)
			{
				model.setFieldValue(key, value);
			}
			else if (!key.equals(fieldName) && !thisField)
			{
				model.setFieldValue(key, value);
			}
		}
	}
	
	@Override
	public void deselectSelectFields(IModel model, String fieldName, String value)
	{
		for (String key : g_selectFieldList)
		{
			if (!key.equals(fieldName))
			{
				model.setFieldValue(key, "false");
			}
		}
		// After the given row's other choices are cleared, row 0's "ALL" fields are brought into
		// line.
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL"+fieldName;
		propagateToAllSelectFields(firstModel, allFieldName, value);
	}
		
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value)
	{
		for (String key : g_allSelectFieldList)
		{
			// Every all-select key except allFieldName is cleared. allFieldName itself is written
			// only when value is "false", so "true" leaves it unchanged.
			if (!key.equals(allFieldName))
			{
				iModel.setFieldValue(key, "false");
			}
			else
			{
				if (value.equals("false"))
				{
					iModel.setFieldValue(allFieldName, value);
				}
			}
		}
	}	
}
