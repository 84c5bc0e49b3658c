/*
 * Asks for a new password for one repository after its current one was rejected, in a modal
 * dialog. createDialogArea shows any error message, the repository, a checkbox that applies the
 * choice to all connections, and a masked password field with an eye button. buttonPressed and
 * handleShellCloseEvent store a return code for the caller to read through getReturnCode after the
 * dialog closes. A non-empty password is written to the repository and passed to
 * RepositoryController.changePassword. An empty password keeps the dialog open with an error.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetPasswordDialog extends MdDialog implements MdConstants
{
   protected Composite         g_parent;

   private String              g_errorMessage;
   private Label               g_errorLabel;
   private Text                g_password;
   private Button              g_continueWithoutConnecting;
   private Repository          g_repository;

   private int                 g_returnCode;

   public SetPasswordDialog(Shell shell, Repository repository, String errorMessage)
   {
      super(shell);
      // Application-modal and on top, so the user must answer before going back to the main
      // window.
      setShellStyle(SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.BORDER | SWT.MIN | SWT.TITLE | SWT.RESIZE);
      g_errorMessage = errorMessage;
      g_repository = repository;
   }

   @Override
   protected Control createDialogArea(Composite parent)
   {
      g_parent = parent;
      // Three columns hold the password label, the text field and the eye button; the other rows
      // span all three.
      int numColumns = 3;
      parent.getShell().setText("Current repository password not valid. Set password");
      Composite container = (Composite) super.createDialogArea(parent);
      GridLayout layout = new GridLayout(numColumns, false);
      layout.marginRight = 2;
      layout.marginLeft = 2;

      container.setLayout(layout);
      GridData gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.horizontalAlignment = GridData.FILL;
      gd.verticalAlignment = GridData.FILL;
      gd.minimumWidth = 600;
      container.setLayoutData(gd);

      g_errorLabel = LabelFactory.createErrorLabel(container, numColumns);
      // A null message leaves the error label blank, but it is still made visible.
      if (g_errorMessage != null)
      {
         g_errorLabel.setText(g_errorMessage);
      }
      g_errorLabel.setVisible(true);

      // This layout data spans every column and is given to the repository label, info label,
      // separators and checkbox.
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalAlignment = GridData.FILL;
      gd.verticalAlignment = GridData.FILL;
      gd.horizontalSpan = numColumns;
      Label label = new Label(container, SWT.SINGLE);
      label.setText(new StringBuilder("Repository: ").append(g_repository.toString()).toString());
      label.setLayoutData(gd);
      label.setFont(Font.getFontRegistry().get(Font.LABEL_9));

      label = new Label(container, SWT.SINGLE);
      label.setText(Resource.getDialogResourceString("SET_PASSWORD_INFO"));
      label.setLayoutData(gd);
      label.setFont(Font.getFontRegistry().get(Font.LABEL_9));

      label = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
      label.setLayoutData(gd);

      // The checkbox's state decides whether a cancel or a window close returns 2 instead of
      // Window.CANCEL.
      g_continueWithoutConnecting = new Button(container, SWT.CHECK);
      g_continueWithoutConnecting.setText(Resource.getDialogResourceString("DO_FOR_ALL_CONNECTIONS"));
      g_continueWithoutConnecting.setSelection(false);
      g_continueWithoutConnecting.setLayoutData(gd);
      g_continueWithoutConnecting.setFont(Font.getFontRegistry().get(Font.LABEL_10));

      label = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
      label.setLayoutData(gd);

      gd = new GridData();
      gd.grabExcessHorizontalSpace = false;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalAlignment = SWT.BEGINNING;
      gd.verticalAlignment = SWT.TOP;
      Label passwordLabel = new Label(container, SWT.NONE);
      passwordLabel.setText("Password: ");
      passwordLabel.setLayoutData(gd);
      g_password = new Text(container, SWT.PASSWORD);
      // Input is capped at the repository's password length.
      g_password.setTextLimit(Repository.LENGTH_PASSWORD);
      g_password.setText("");
      g_password.setFocus();
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = false;
      gd.horizontalAlignment = GridData.FILL;
      gd.verticalAlignment = SWT.TOP;
      g_password.setLayoutData(gd);
      
      ButtonFactory.createEyeButton(container, g_password);

      // Brings the dialog shell to the front so the password field can take input at once.
      getShell().forceActive();

      return container;
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent)
   {
      super.createButtonsForButtonBar(parent);
   }

   @Override
   protected void handleShellCloseEvent()
   {
      // Closing the window counts as a cancel: with the checkbox ticked the code is 2, otherwise
      // Window.CANCEL (1).
      g_returnCode = g_continueWithoutConnecting.getSelection() ? 2 : Window.CANCEL;
      super.handleShellCloseEvent();
   }

   @Override
   protected void buttonPressed(int buttonId)
   {
      setDialogLocation();

      if (buttonId == Window.CANCEL)
      {
         g_returnCode = Window.CANCEL;
         if (g_continueWithoutConnecting.getSelection())
         {
            // cancel for all connections
            g_returnCode = 2;
         }
         super.buttonPressed(buttonId);
      }
      else
      {
         // Clears any earlier error so a valid second try does not still show it.
         g_errorLabel.setText("");
         g_errorLabel.setVisible(false);

         if ("".equals(g_password.getText()) || "".equals(g_password.getText()))
         {
            g_errorLabel.setText("Please provide entry for each password field!");
            g_errorLabel.setVisible(true);
            if ("".equals(g_password.getText()))
            {
               g_password.setFocus();
            }
            // Returning without calling super keeps the dialog open for another try.
            return;
         }
         MessageDialog.openInformation(g_parent.getShell(), "Change password", "Password changed.");
         // The password is set on the repository before changePassword is called, which receives
         // that repository.
         g_repository.setPassword(g_password.getText());
         RepositoryController.changePassword(g_repository);
         super.buttonPressed(buttonId);
      }
   }

   /**
    * After OK g_returnCode is never assigned, so it keeps its default 0, which equals Window.OK.
    * After a cancel it is 1, or 2 when the checkbox was ticked.
    */
   public int getReturnCode()
   {
      return g_returnCode;
   }

}
