/*
 * Cell editing for one column of an IGridDialog table, addressed by column index. Rows are either
 * IModel records, edited according to the field type, or Item rows whose favourite flag is toggled
 * by a checkbox. getCellEditor picks the editor and fills editorModel and ddlCodes, which getValue
 * and setValue then use to map combo indices to stored codes. Passwords are masked in the editor
 * and restored if the mask is left unchanged. Every setValue ends with a full refresh of the
 * dialog's table viewer.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdEditingSupport;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Text;

public class MdDialogTableEditingSupport extends MdEditingSupport
{
    private CellEditor cellEditor;
    /**
     * Set only when a combo editor was built; its presence switches getValue and setValue to
     * index-to-code handling.
     */
    private Map<String, SelectItem> editorModel;
    /**
     * Codes aligned with the combo's displayed values, so a selected index maps to
     * ddlCodes.get(index).
     */
    private List<String> ddlCodes;
    /**
     * Holds the real password between getValue and setValue while the editor shows the mask.
     */
    private String passwordValue;
    
    public MdDialogTableEditingSupport(TableViewer viewer, int columnIndex, String columnName, IGridDialog mdDialog)
    {
        super(viewer, mdDialog);
        // columnIndex is inherited and picks the field by position in each row.
        this.columnIndex = columnIndex;
    }
    
    @Override
    protected boolean canEdit(Object element)
    {
        if (element instanceof IModel)
        {
            IModel model = (IModel) element;
            Field field = model.getField(this.columnIndex);
        	// The dialog is told the selected column on every check, even when the cell then
        	// proves read-only.
        	this.dialog.setSelectedColumnIndex(this.columnIndex);

        	// A null or non-"true" editable value makes the cell read-only.
        	return Boolean.parseBoolean(field.getEditable());					// If true -> execute cell editor
        } 
        else
        {
            // Any element that is not an IModel must be an Item; other types throw
            // ClassCastException.
            Item item = (Item) element;
            // Any column of "favorite columns" can be edited
            return (true);
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        // The text editor is the default, used for "A", "N" and unknown field types.
        this.cellEditor = new TextCellEditor(this.table);
                                                                        // Only reaches here if editable
        if (element instanceof IModel)                                  // Table with IModel is used in this case
        {
            IModel model = (IModel) element;
            Field field = model.getField(this.columnIndex);
            // Cleared so an earlier combo list is not reused; Item rows never read it.
            this.editorModel = null;

            if ("A".equals(field.getType()))
            {                                                           // Restrict number of characters user can enter
                ((Text) this.cellEditor.getControl()).setTextLimit(field.getLength());
            }
            else if ("B".equals(field.getType()))
            {
                this.cellEditor = new CheckboxCellEditor(this.table, SWT.CHECK);
            }
            else if ("L".equals(field.getType()))                       // Combobox
            {
                // Drop-down data comes from MdStore for this session and field. Lists that allow
                // custom values get an editor that accepts typed text.
                SelectItemData sid = MdStore.getDdl(this.sessionId, field);
                if (sid.isWithCustomValue())
                {
                    this.cellEditor = new ComboBoxTextCellEditor(this.table, sid.getDdlValues());
                    this.editorModel = sid.getSelectItems();
                    this.ddlCodes = sid.getDdlCodes();
                }
                else
                {
                    this.cellEditor = new ComboBoxCellEditor(this.table, sid.getDdlValues());
                    this.editorModel = sid.getSelectItems();
                    this.ddlCodes = sid.getDdlCodes();
                }
            }
            else if ("N".equals(field.getType()))
            {
                // Numeric fields use the plain text editor
            }
        }
        else
        {                                                               // Favorites
            // Favorites column: use a checkbox editor
            this.cellEditor = new CheckboxCellEditor(this.table, SWT.CHECK);
        }
        return this.cellEditor;
    }

    @Override
    protected Object getValue(Object element)
    {
        if (element instanceof IModel)
        {
            IModel model = (IModel) element;
            Field field = model.getField(this.columnIndex);
            if ("B".equals(field.getType()))
            {
                // "true" in any case gives a checked box; null or other text gives false.
                return Boolean.parseBoolean(field.getValue());
            } 
            else if (this.editorModel != null)
            {
                // An unknown stored code selects no entry, index -1, and setValue keeps it when
                // nothing is chosen.
                if (this.ddlCodes.contains(field.getValue()))
                {
                    // For example, codes [A, B, C] and a stored "C" give index 2. An unknown code
                    // gives -1, and the combo shows no entry.
                    return this.ddlCodes.indexOf(field.getValue());
                }
                else
                {
                    return -1;
                }
            }
            else if (field.isPassword())
            {
                // The real value is kept here and only the mask reaches the editor.
                this.passwordValue = field.getValue();
                return "********";
            }
            else
            {
                return field.getValue();
            }
        }
        else
        {
            Item item = (Item) element;
            // Item rows edit only their favourite flag, shown as a checkbox value.
            return item.isFavourite();
        }
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        
        if (element instanceof IModel)
        {
            IModel model = (IModel) element;
            
            Field field = model.getField(this.columnIndex);
            if ("B".equals(field.getType()))
            {
                field.setValue(String.valueOf(value));
            } 
            else if (this.editorModel != null)
            {
                // For example, codes [A, B, C] and index 1 store "B". A -1 from an empty combo
                // keeps the old code, per the fallback below.
                String ddlCode = "";
                try
                {
                    // A bad index keeps the stored code while the combo shows no text, else
                    // stores the text typed into a combo that allows custom values, or "".
                    ddlCode = this.ddlCodes.get((Integer) value);
                } catch (Exception e)
                {
                    MdLog.logInfo(field.getId());
                    String text = ((CCombo) this.cellEditor.getControl()).getText();
                    ddlCode = text.isEmpty() ? field.getValue() : this.cellEditor instanceof ComboBoxTextCellEditor ? text : "";
                }
                field.setValue(ddlCode);
            }
            else
            {
                if (!"********".equals(value.toString()))
                {
                    // Any text other than the mask is stored as typed.
                    field.setValue(value.toString());
                }
                else
                {
                    // The mask came back unchanged, so the password read in getValue is put back.
                    field.setValue(this.passwordValue);
                }
            }
        }
        else
        {
            Item item = (Item) element;
            // The checkbox editor returns a Boolean, which becomes the new favourite flag.
            item.setFavourite((Boolean) value);
        }
        // Passing true updates the labels of all rows, not only their structure.
        this.dialog.getTableViewer().refresh(true);
    }
}
