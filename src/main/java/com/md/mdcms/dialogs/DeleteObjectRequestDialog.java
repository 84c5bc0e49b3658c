/*
 * Shows the objects of a delete request in an editable table and lets the user confirm or cancel.
 * createDialogArea first runs checkSelectionOptions, which either drops the leading "all" row of
 * g_viewObject's list or makes its MDDELOALL / MDDELSALL checkbox visible, and which records
 * whether every data row has a message. Only after that are the columns, label provider and input
 * set. JFace builds the dialog area before the button bar, so createButtonsForButtonBar sees the
 * finished g_allMsgtxtPopulated flag. The two show-all flags also tell buttonPressed whether index
 * 0 is still the "all" row that must be stripped before the superclass handles a non-cancel
 * button.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.DeleteObjectRequestEditingSupport;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class DeleteObjectRequestDialog extends MdGridDialog implements MdConstants {

  protected static Logger     LOG                     = LogManager.getLogger(DeleteObjectRequestDialog.class);
  /**
   * Set by checkSelectionOptions; while either this flag or g_showMddeloAllRow is true, index 0 of
   * the list is the "all" row.
   */
  private boolean             g_showMddelsAllRow      = false;
  private boolean             g_showMddeloAllRow      = false;
  private boolean             g_allMsgtxtPopulated    = false;
  /**
   * Used only to build the dialog title.
   */
  private int g_totalObjects;

  public DeleteObjectRequestDialog(Shell parentShell, IModel model, int totalObjects) {
    super(parentShell, model);
    g_totalObjects = totalObjects;
  }

  /**
   * Same rendering rules as the top-level ViewLabelProvider, except that rows with an MDDELSALL
   * field use the SWT title-background system color.
   */
  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider,
      IColorProvider {

    private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
    ImageDescriptor                     descriptor = null;
    Image                               image      = null;

    @Override
    public String getColumnText(Object obj, int index) {

      try {

        IModel model = (Model) obj;
        Field field = model.getField(index);
        if (field == null || !field.canVisible()) return "";

        if (!"B".equals(field.getType())) {
          return field.getValue();
        }

        else {
          if (field.getTooltip() == null || field.getTooltip().equals("")) {
            return "";
          } else {
            return field.getLabel();
          }
        }
      } catch (Exception e) {
        return "";
      }
    }

    @Override
    public Image getColumnImage(Object obj, int index) {

      // These fields are per-call scratch values, cleared so an image from the previous cell is
      // never returned for this one.
      descriptor = null;
      image = null;

      IModel model = (IModel) obj;
      Field field = model.getField(index);

      if (field == null || !"B".equals(field.getType()) || !field.canVisible()) return image;

      descriptor =
          MdPlugin.getImageDescriptor(model.getField(index).getCheckboxImagePath());

      if (descriptor != null) {
        image = imageCache.get(descriptor);
        if (image == null) {
          image = descriptor.createImage();
          imageCache.put(descriptor, image);
        }
      }
      return image;
    }

    @Override
    public Color getBackground(Object obj) {

      try {
        IModel model = (Model) obj;
        if (model.getFieldsField("MDDELSALL") == null)
          return null;
        else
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
        if (model.getFieldsField("MDDELSALL") == null)
          return null;
        else
          return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
      } catch (Exception e) {
        return null;
      }
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    g_parent = parent;
    // The object count is passed as a string to the DELETE_OBJECT_REQUEST resource to build the
    // shell title.
    parent.getShell().setText(Resource.getDialogResourceString("DELETE_OBJECT_REQUEST", g_totalObjects+""));

    // Must run before setInput, because it may remove the "all" row and unhide its checkbox
    // fields, and the table should show the list in that final shape.
    checkSelectionOptions();

    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayout(new FillLayout());

    g_tableViewer = new TableViewer(container, SWT.MULTI | SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    g_tableViewer.setContentProvider(new MdViewContentProvider());

    // Columns exist before the label provider and input are set, so the first refresh already has
    // every column to fill.
    createTableColumns();

    g_tableViewer.setLabelProvider(new ViewLabelProvider());

    g_tableViewer.setInput(g_viewObject.getList());
    g_tableViewer.refresh(true);

    MdUtil.resizeTableColumns(g_tableViewer);

    return container;
  }

  private void checkSelectionOptions() {

    /*
     * the first row is the "all" row; it is kept only if some other row has an editable and
     * visible MDDELS / MDDELO field
     */

    g_allMsgtxtPopulated = true;

    List<IModel> models = g_viewObject.getList();

    // counter skips index 0, the "all" row, so only data rows decide the three flags.
    int counter = 0;
    for (IModel mo : models) {

      if (counter > 0) {
        // One empty MSGTXT in any data row is enough to clear the flag. The flag stays true only
        // for a list with no data rows, or when every data row seen has a message. The loop does
        // not stop before an empty message is found, so no such row is missed.
        if (mo.getFieldValue("MSGTXT").equals(""))
          g_allMsgtxtPopulated = false;

        if (!g_showMddelsAllRow) {
          // if a field in a row is editable
          Field mddelsField = mo.getFieldsField("MDDELS");
          if (mddelsField.canEdit() & mddelsField.canVisible()) g_showMddelsAllRow = true;
        }

        if (!g_showMddeloAllRow) {
          // if a field in a row is editable
          Field mddeloField = mo.getFieldsField("MDDELO");
          if (mddeloField.canEdit() & mddeloField.canVisible()) g_showMddeloAllRow = true;
        }

        // Once both "all" checkboxes are known to be needed and an empty message has been found,
        // later rows can't change any flag, so the scan stops.
        if (g_showMddeloAllRow && g_showMddelsAllRow && !g_allMsgtxtPopulated) break;
      }

      counter++;
    }

    // Example: for rows [all, r1, r2] where neither r1 nor r2 has an editable, visible MDDELS or
    // MDDELO, both flags stay false and the list becomes [r1, r2]. If only r1's MDDELO qualifies,
    // the "all" row stays and only its MDDELOALL checkbox is shown.
    if (!g_showMddeloAllRow && !g_showMddelsAllRow) g_viewObject.getList().remove(0); // drop the "all" row

    if (g_showMddeloAllRow)
      g_viewObject.getList().get(0).getFieldsField("MDDELOALL").setVisible("true");

    if (g_showMddelsAllRow)
      g_viewObject.getList().get(0).getFieldsField("MDDELSALL").setVisible("true");
  }

  @Override
  public void propagateToModel(String fieldName, String fieldValue) {

    MdLog.logInfo("propagate: fieldName / value: " + fieldName + " / " + fieldValue);

    List<IModel> listObjects = g_viewObject.getList();
    Iterator<IModel> iterator = listObjects.iterator();
    while (iterator.hasNext()) {
      IModel mo = iterator.next();
      Field field = mo.getFieldsField(fieldName);
      // Rows without the field, or whose field is not editable, keep their value; the "all" row is
      // changed too when its field is editable.
      if (field != null && field.canEdit()) field.setValue(fieldValue);
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {

    // When every data row already has a message, only a default Cancel button is offered.
    // Otherwise Confirm, labelled by the request code, appears only if the request allows CONFIRM,
    // and it becomes the default button.
    if (g_allMsgtxtPopulated) {
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    } else {
      if (g_viewObject.isAllowedTo("CONFIRM"))
        createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);

      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
  }

  @Override
  protected void buttonPressed(int buttonId) {

    setDialogLocation();

    // Cancel leaves the list untouched. Any other button first strips the "all" row, so the
    // superclass handling sees only data rows.
    if (buttonId == IDialogConstants.CANCEL_ID)
      super.buttonPressed(buttonId);
    else {
      if (g_showMddeloAllRow || g_showMddelsAllRow) g_viewObject.getList().remove(0); // drop the "all" row

      super.buttonPressed(buttonId);
    }
  }

  @Override
  public void createTableColumns() {

    // Columns follow the iteration order of the header map's values, and headers with an empty
    // value get no column.
    List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());

    int i = 0;
    Vector<String> columnPropertiesVector = new Vector<String>();

    for (Item item : headerItems) {

      if (item.getValue().equals("")) continue;

      TableViewerColumn tvc;
      tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
      try {
        tvc.getColumn().setWidth(100);
        tvc.getColumn().setText(item.getValue());
        columnPropertiesVector.add(item.getValue());

        // i counts only created columns, so editing support goes to the first two shown columns,
        // whatever headers were skipped before them.
        if (i == 0) tvc.setEditingSupport(new DeleteObjectRequestEditingSupport(g_tableViewer, i, this));
        else if (i == 1) tvc.setEditingSupport(new DeleteObjectRequestEditingSupport(g_tableViewer, i, this));
        i++;

      } catch (Exception e) {
        // The failed column stays in the table with an empty heading, and i is not advanced for
        // it.
        MdLog.logError(LOG, e);
        tvc.getColumn().setText("");
      }
    }

    // The properties are the heading texts collected above, in column order.
    g_tableViewer.setColumnProperties(columnPropertiesVector.toArray(new String[columnPropertiesVector.size()]));
    g_tableViewer.getTable().setHeaderVisible(true);
    g_tableViewer.getTable().setLinesVisible(true);
  }
}
