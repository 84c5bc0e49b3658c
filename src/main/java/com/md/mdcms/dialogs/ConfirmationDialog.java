/*
 * Shows a dialog that lists the objects of the given model in a table inside a scrolled area and
 * offers Confirm and Cancel buttons for the action named by the title. createDialogArea builds the
 * scrolled composite, label and table viewer and stores them in inherited fields. initializeBounds
 * then reads those fields, so it depends on createDialogArea having run first.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *         Creates a GUI with table display.
 */
public class ConfirmationDialog extends MdGridDialog {
   private String g_title;


   public ConfirmationDialog(String title,
                             IModel listObject) {
      super (MdUtil.getShellWithLocation(), listObject, true);
      g_title = title;
   }
   @Override
   protected void initializeBounds() {
      super.initializeBounds();
      // The scrolled composite exists only after createDialogArea has assigned it. Its minimum
      // size is set to the inner composite's preferred size so the content scrolls rather than
      // shrinks.
      if (g_scrolledComposite != null) {
         g_scrolledComposite
                  .setMinSize (g_compositeInScrolledComposite
                                    .computeSize (SWT.DEFAULT, SWT.DEFAULT));
      }
   }
   @Override
   protected Point getInitialSize() {
      Point defaultSize = super.getInitialSize ();
      // Widens the default width by 2.5 and caps it at 1100 while keeping the default height. For
      // example, 400 becomes 1000, and 500 becomes 1250, which is cut to 1100.
      int x = (int) (defaultSize.x * 2.5);
      if (x > 1100) {
         x = 1100;
      }
      return new Point (x, defaultSize.y);
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      g_parent = parent;
      Composite container = (Composite) super.createDialogArea(parent);
      parent.getShell ().setText (g_title);
      CompositeHolder ch = CompositeFactory
               .createDialogScrolledComposite (container, 1);
      g_scrolledComposite = ch.getScrolledComposite ();
      g_compositeInScrolledComposite = ch.getComposite ();
      createStandardTableLabel (g_compositeInScrolledComposite, 1);
      g_tableLabel.setText (g_title + " for the listed objects");
      // The map and the session's label provider are assigned before createStandardTableViewer so
      // that they are in place when the viewer is created.
      g_uiObjects = new HashMap<> ();
      g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
      createStandardTableViewer (g_compositeInScrolledComposite, 1);
      parent.pack ();
      return container;
   }

   @Override
   protected void createButtonsForButtonBar (Composite parent) {
      // Confirm reuses OK_ID, so it maps to the standard OK handling. Neither button is made the
      // default button.
      createButton (parent, IDialogConstants.OK_ID, "Confirm",
               false);
      createButton (parent, IDialogConstants.CANCEL_ID,
               IDialogConstants.CANCEL_LABEL, false);
   }
}
