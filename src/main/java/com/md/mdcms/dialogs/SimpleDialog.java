/*
 * Shows the fields of a model in a dialog, with an optional table, and copies the entries back
 * into the model when the user confirms. A lock or unlock process, chosen by the process id passed
 * to one constructor, switches to another layout. That layout uses one column inside a scrolled
 * composite, shows only an OK button, and does not fill model fields on OK. Otherwise the fields
 * come from createDialogFields1, and any table goes into a sash form beside them.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LevelMigration;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SimpleDialog extends MdGridDialog implements MdConstants
{
   /**
    * Set only by the five-argument constructor; it changes sizing, layout, buttons and OK
    * handling.
    */
   private boolean isLockUnlockProcess = false;

   public SimpleDialog(Shell parentShell, IModel model)
   {
      super(parentShell, model);
   }

   public SimpleDialog(Shell parentShell, IModel model, boolean modal)
   {
      super(parentShell, model, modal);
   }

   public SimpleDialog(Shell parentShell, IModel model, boolean modal, String title)
   {
      super(parentShell, model, modal);
      g_title = title;
   }

   public SimpleDialog(Shell parentShell, IModel model, boolean modal, String title, String processId)
   {
      super(parentShell, model, modal);
      g_title = title;
      // processId must not be null, because equals is called on it.
      if (processId.equals("LOCK") || processId.equals("UNLOCK"))
         isLockUnlockProcess = true;
   }

   @Override
   protected Point getInitialSize()
   {
      Point defaultSize = super.getInitialSize();
      // For example, with a default size of 500 by 300: a LevelMigration gives 600 by 300, lock or
      // unlock gives 1300 by 300, and any other case gives 600 by 800.
      if (this.g_viewObject instanceof LevelMigration)
         return new Point(defaultSize.x + 100, defaultSize.y);
      else if (isLockUnlockProcess)
         return new Point(defaultSize.x + 800, defaultSize.y);
      else
         return new Point(defaultSize.x + 100, 800);
   }

   @Override
   protected void initializeBounds()
   {
      super.initializeBounds();
      // The minimum size is set to the content's preferred size, so scroll bars appear once the
      // dialog is smaller than that.
      if (g_scrolledComposite != null)
         g_scrolledComposite.setMinSize(g_scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

   }

   @Override
   protected Control createDialogArea(Composite parent)
   {
      g_parent = parent;
      g_uiObjects = new HashMap<String, Object>();
      int columns = 3;

      // A command prompter gets a fourth column; a command prompter takes priority over the lock
      // or unlock setting when both apply.
      if (hasCommandPrompter())
         columns = 4;
      else if (isLockUnlockProcess)
         columns = 1;

      Composite container = null;
      // The lock or unlock layout sets the shell title itself and builds the scrolled composite
      // that initializeBounds later sizes.
      if (isLockUnlockProcess)
      {
         container = (Composite) super.createDialogArea(g_parent);
         g_parent.getShell().setText(g_title);
         CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, columns, false);
         g_scrolledComposite = ch.getScrolledComposite();
         g_compositeInScrolledComposite = ch.getComposite();
      }
      else
         container = createDialogFields1(columns);

      if (g_viewObject.hasGrid())
      {
         if (isLockUnlockProcess)
            createStandardTableViewer(g_compositeInScrolledComposite, columns);
         else
         {
            createStandardTableViewer(g_sashForm, columns);
            /** Increase weight of the table. */
            g_sashForm.setWeights(new int[] { 4, 1 });
         }
      }
      // Packing after all the controls are built lets the parent take its preferred size before
      // initial sizing.
      g_parent.pack();
      return container;
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent)
   {
      if (isLockUnlockProcess)
         createButton(parent, Window.OK, IDialogConstants.OK_LABEL, true);
      else
      {
         super.createButtonsForButtonBar(parent);
         Set<Item> ids = g_viewObject.getRequestCodes();
         // When the model has exactly one request code, that code's value becomes the OK button's
         // text.
         if (ids != null && ids.size() == 1)
         {
            getButton(Window.OK).setText(ids.iterator().next().getValue());
         }
      }
   }

   @Override
   protected void buttonPressed(int buttonId)
   {
      setDialogLocation();

      if (buttonId == Window.CANCEL)
      {
         // Callers that read the view object after a cancel find it null.
         g_viewObject = null;
         super.buttonPressed(buttonId);
      }
      else
      {
         // The lock or unlock layout builds no fields through createDialogFields1, so there is
         // nothing to copy back.
         if (!isLockUnlockProcess)
            fillModelFields();

         super.buttonPressed(buttonId);
      }
   }
}
