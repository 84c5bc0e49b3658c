/*
 * Shows the conflicts found for one object: a label with the object's text, an error field and,
 * when the model's "SFLCNF" list has entries, a sortable table of them. A left-click selection in
 * the "CNFLIB" column builds a Comparison from the viewed object and the selected row, then hands
 * it to CompareController. The viewer, label provider and sort listener are fields filled in
 * createDialogArea. createTableColumns and hookListeners rely on these fields being set first.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.dialogs.provider.MdGridDialogEditingSupport;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 *         Creates a GUI with table display.
 */
public class ConflictsDialog extends MdGridDialog {

   /**
    * Label provider for the conflict table. It is created, and given the model's session id, only
    * when the conflict list is non-empty.
    */
   protected IMdTableLabelProvider g_tableLabelProvider;
   /**
    * A single listener shared by every column header. It must exist before createTableColumns
    * registers it on each column.
    */
   protected TableSortListener g_tableSortListener;


   public ConflictsDialog(Shell parentShell,
                          IModel selectedObject) {
      super (parentShell, selectedObject);
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      g_parent = parent;

      parent.getShell ().setText (Resource
               .getDialogResourceString ("SOURCE_OR_OBJECT_FOUND"));

      g_uiObjects = new HashMap<> ();
      Composite container = (Composite) super.createDialogArea(parent);

      GridLayout layout = new GridLayout (1, false);
      layout.marginRight = 2;
      layout.marginLeft = 2;
      container.setLayout (layout);

      GridData gd = new GridData (SWT.FILL, SWT.FILL, true, false);
      container.setLayoutData (gd);

      LabelFactory.createDetailLabel (container, g_viewObject.toString ());
      g_errorText = TextFactory.createErrorText (container, 1);

      // Loads the "SFLCNF" grid into the model's list. When that list is null or empty, no table
      // is built, and the dialog shows only the label and the error field.
      MdUtil.fillGridAsListInModel (g_viewObject, "SFLCNF");
      List<IModel> list = g_viewObject.getList ();
      if (list != null && ! list.isEmpty ()) {
         g_tableViewer = new TableViewer (parent, SWT.FULL_SELECTION
                  | SWT.V_SCROLL | SWT.H_SCROLL);
         g_tableViewer.setContentProvider (new MdViewContentProvider ());

         // Set Table Label Provider
         g_tableLabelProvider = new MdListViewLabelProvider ();
         g_tableLabelProvider.setSessionId (g_viewObject.getSessionId ());
         g_tableViewer.setLabelProvider (g_tableLabelProvider);
         g_tableSortListener = new TableSortListener ();
         createTableColumns ();

         // Hash lookup speeds up mapping from elements to table items, but it requires the list
         // elements to have consistent equals and hashCode.
         g_tableViewer.setUseHashlookup (true);

         // Standard layoutData;
         GridData layoutData = new GridData ();
         layoutData.horizontalSpan = 1;
         layoutData.minimumHeight = 100;
         layoutData.grabExcessHorizontalSpace = true;
         layoutData.grabExcessVerticalSpace = true;
         layoutData.horizontalAlignment = GridData.FILL;
         layoutData.verticalAlignment = GridData.FILL;
         g_tableViewer.getControl ().setLayoutData (layoutData);

         // Fill with data
         g_tableViewer.setInput (list);
         g_tableViewer.refresh ();

         hookListeners ();
      }
      // The error field is filled whether or not a table was built.
      fillErrorField ();
      if (list != null && ! list.isEmpty ()) {
         // Columns are resized only after the input is set so that widths fit the loaded rows. The
         // guard matches the branch that created the viewer in this call.
         MdUtil.resizeTableColumns (g_tableViewer);
      }
      g_parent.layout (true);
      if (list != null && ! list.isEmpty ()) {
         g_tableViewer.getTable ().getShell ().setMinimumSize (-1, -1);
      }
      g_parent.getShell ().setMinimumSize (-1, -1);

      return container;
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      super.createButtonsForButtonBar (parent);
   }

   @Override
   protected void buttonPressed(int buttonId) {
      setDialogLocation ();
      super.buttonPressed (buttonId);
   }

   /**
    * Adds one column per header item, in the map's iteration order. columnCount serves as the
    * insert index, the "ci" data value and the editable-column test.
    */
   @Override
   public void createTableColumns() {
      int columnCount = 0;
      TableColumn[] columns = g_tableViewer.getTable ().getColumns ();
      Map<String, Item> headerItems = g_viewObject.getHeaders ();
      for (Item item : headerItems.values ()) {
         String fieldLabel = item.getValue ();
         // A header with an empty or null label is skipped without advancing the index only when
         // the table had no column at that position on entry. On a fresh table there are no
         // columns, so every unlabeled header is skipped.
         if (fieldLabel == null || fieldLabel.equals ("")) {
            if (columns.length <= columnCount) {
               continue;
            }
         }
         String fieldType = item.getType ();
         try {
            TableViewerColumn tc = new TableViewerColumn (g_tableViewer,
                     SWT.BORDER, columnCount);
            tc.getViewer ().setLabelProvider (g_tableViewer.getLabelProvider ());

            tc.getColumn ().setMoveable (true);
            tc.getColumn ().setData ("ci", columnCount);
            tc.getColumn ().addListener (SWT.Selection, g_tableSortListener);
            // Only the column at index 1 gets editing support, bound to the header item's id and
            // to this dialog.
            if (columnCount == 1) {
               tc.setEditingSupport (new MdGridDialogEditingSupport (
                        g_tableViewer, columnCount, item.getId (), this));
            }
            tc.getColumn ().setText (fieldLabel);
            tc.getColumn ().setResizable (true);
            tc.getColumn ().setMoveable (true);

         } catch (Exception e) {
            // Do nothing
         }
         // The counter advances even if creating the column threw an exception, so later headers
         // keep their positional index.
         columnCount++;

      }
      g_tableViewer.getTable ().setHeaderVisible (true);
      g_tableViewer.getTable ().setLinesVisible (true);
   }

   protected void hookListeners() {
      hookMouseAndKeyListenersForTableViewer ();
      g_tableViewer
               .addSelectionChangedListener (new ISelectionChangedListener() {
                  @Override
                  public void selectionChanged(SelectionChangedEvent event) {
                     IModel selectedObject = null;
                     // The selection is acted on only when leftMousePressOK allows it.
                     // setTableViewerSelection runs first so that the selected object and the
                     // column name are current.
                     if (leftMousePressOK ()) {
                        try {
                           setTableViewerSelection ();
                           selectedObject = getSelectedObjectInView ();
                           if (g_selectedColumnName != null) {
                              // A compare starts only when the clicked column is "CNFLIB".
                              if (g_selectedColumnName.equals ("CNFLIB")) {
                                 doCompare ();
                              }
                           }
                        } catch (Exception e) {
                           MdLog.logError (e);
                        }
                        // The column index and name are cleared after every handled selection,
                        // including failed ones, so a stale column cannot trigger a compare on the
                        // next selection.
                        g_selectedColumnIndex = -1;
                        g_selectedColumnName = null;
                     }
                  }
               });
   }

   /**
    * Builds a two-sided Comparison and runs the "COMPARE" action on it. The viewed object supplies
    * side 1, and the selected row supplies side 2's library or path.
    */
   protected void doCompare() {
      IModel compareModel = new Comparison ();
      IModel selectedObject = getSelectedObjectInView ();
      compareModel.setSessionId (g_viewObject.getSessionId ());
      String fsfileValue = g_viewObject.getFieldValue ("FSFILE");
      // A non-empty FSFILE selects type "I". Both sides then use the same file, with side 1 on
      // FSPATH and side 2 on the row's CNFLIB. Otherwise both sides are type "M", built from
      // source file, library and member.
      if (! fsfileValue.equals ("")) {
         compareModel.putField (new Field ("SRCTYP1", "I"));
         compareModel.putField (new Field ("MDFILE1", fsfileValue));
         compareModel.putField (new Field ("MDPATH1", g_viewObject
                  .getFieldValue ("FSPATH")));
         compareModel.putField (new Field ("SRCTYP2", "I"));
         compareModel.putField (new Field ("MDFILE2", fsfileValue));
         compareModel.putField (new Field ("MDPATH2", selectedObject
                  .getFieldValue ("CNFLIB")));
      } else {
         compareModel.putField (new Field ("SRCTYP1", "M"));
         compareModel.putField (new Field ("MDSFIL1", g_viewObject
                  .getFieldValue ("FSRCFL")));
         compareModel.putField (new Field ("MDSLIB1", g_viewObject
                  .getFieldValue ("FSRCLB")));
         compareModel.putField (new Field ("MDSMBR1", g_viewObject
                  .getFieldValue ("FSRCMB")));
         compareModel.putField (new Field ("SRCTYP2", "M"));
         String cnffilValue = selectedObject.getFieldValue ("CNFFIL");
         // The row's CNFFIL is used when it is non-empty. Otherwise side 2 falls back to the
         // viewed object's FSRCFL, while the member FSRCMB stays the same on both sides.
         if (! cnffilValue.equals ("")) {
            compareModel.putField (new Field ("MDSFIL2", cnffilValue));
         } else {
            compareModel.putField (new Field ("MDSFIL2", g_viewObject
                     .getFieldValue ("FSRCFL")));
         }
         compareModel.putField (new Field ("MDSLIB2", selectedObject
                  .getFieldValue ("CNFLIB")));
         compareModel.putField (new Field ("MDSMBR2", g_viewObject
                  .getFieldValue ("FSRCMB")));
      }
      CompareController compareController = new CompareController ();
      compareController.compareAction (compareModel, "COMPARE");
   }

}
