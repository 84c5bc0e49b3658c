/*
 * A modal dialog that asks for the old and the new password of one repository connection.
 * createDialogArea builds an error line over two masked rows, and each row has a button from
 * ButtonFactory beside it. buttonPressed handles OK in stages. It checks that both fields are
 * filled, then compares the old entry with the repository's in-memory password, then asks
 * ConnectionController to change the password. The text of the error label carries the outcome
 * between stages, and only an empty label leads to saving through RepositoryController and
 * closing.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Class ChangePasswordDialog.
 */
public class ChangePasswordDialog extends MdDialog {

    
    /**
     * Button id that buttonPressed handles by clearing both fields, hiding the error line and
     * focusing the old-password field.
     */
    private static final int RESET_ID = 22;
    /**
     * Message put on the error line when the dialog area is built; when it is null, as with the
     * two-argument constructor, the label is left as LabelFactory created it.
     */
    private String      g_errorMessage;
    
    // text fields
    private Text        g_oldPassword;
    private Text        g_password;
    
    // labels
    protected Label     g_errorLabel;
    
    /**
     * Connection whose stored password is checked against the old-password entry and replaced once
     * the server accepts the change.
     */
    private Repository  g_repository;

    
    /**
     * Instantiates a new Change password dialog.
     * 
     * @param parentShell
     *            the parent shell
     * @param errorMessage
     *            the error message
     * @param repository
     *            the repository
     */
    public ChangePasswordDialog(Shell parentShell, String errorMessage, Repository repository) {
        super(parentShell);
        this.g_errorMessage = errorMessage;
        this.g_repository= repository;
    }

    public ChangePasswordDialog(Shell parentShell, Repository repository) {
        super(parentShell);
        this.g_repository = repository;
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected Point getInitialSize() {
        // The width is fixed at 500 pixels, while the height follows the shell's preferred size
        // for its content.
        Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        return new Point(500, defaultSize.y);
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        
        this.g_parent = parent;

        parent.getShell().setText(Resource.getDialogResourceString("CHANGE_PASSWORD", g_repository.toString()));
        
        Composite container = (Composite) super.createDialogArea(parent);
        // Each row fills three columns: a label, the password field and the button ButtonFactory
        // adds beside it; the error label spans all three.
        GridLayout layout = new GridLayout(3, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        container.setLayout(layout);
        GridData gridData =  new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.TOP;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        container.setLayoutData(gridData);
        
        // error line
        g_errorLabel = LabelFactory.createErrorLabel(container, 3);
        if (this.g_errorMessage != null) {
            g_errorLabel.setText(g_errorMessage);
            g_errorLabel.setVisible(true);
        }

        // This single GridData is set on both password fields, so both fill horizontally and are
        // at least 300 pixels wide.
        gridData = new GridData(GridData.FILL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.minimumWidth = 300;
        gridData.horizontalAlignment = GridData.FILL;
        
        Label oldpwLabel = new Label(container, SWT.NONE);
        oldpwLabel.setText("Old password: ");
        g_oldPassword = new Text(container, SWT.SINGLE | SWT.PASSWORD);
        // Entries are capped at Repository.LENGTH_PASSWORD characters.
        g_oldPassword.setTextLimit(Repository.LENGTH_PASSWORD);
        g_oldPassword.setText("");
        g_oldPassword.setLayoutData(gridData);
        ButtonFactory.createEyeButton(container, g_oldPassword);

        Label newpwLabel = new Label(container, SWT.NONE);
        newpwLabel.setText("New password: ");
        
        g_password = new Text(container, SWT.SINGLE | SWT.PASSWORD);
        g_password.setTextLimit(Repository.LENGTH_PASSWORD);
        g_password.setText("");
        g_password.setLayoutData(gridData);
        ButtonFactory.createEyeButton(container, g_password);

        
        return container;
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Change password",
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected void buttonPressed(int buttonId) {

        setDialogLocation();
        
        if (buttonId == RESET_ID) {

            g_oldPassword.setText("");
            g_password.setText("");
            g_errorLabel.setText("");
            g_errorLabel.setVisible(false);
            g_oldPassword.setFocus();
            
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }else{
            
            // Clear any earlier error first, because the final check treats an empty label as
            // success.
            g_errorLabel.setText("");
            g_errorLabel.setVisible(false);
            
            boolean isOk= true;

            // verify the password fields are not empty
            if ("".equals(g_oldPassword.getText()) ||
                    "".equals(g_password.getText())) {
                g_errorLabel.setText("Please provide entry for each password field!");
                // Focus goes to the new-password field first and then to the old one, so when both
                // are empty the old-password field ends up focused.
                if ("".equals(g_password.getText())) {
                    g_password.setFocus();
                }
                if ("".equals(g_oldPassword.getText())) {
                    g_oldPassword.setFocus();
                }
                isOk= false;
            }

            // validate the password
            if (isOk) {
                // The old entry is compared with the password held in the Repository object, so a
                // wrong entry is rejected before any server call.
                if (!g_repository.getPassword().equals(g_oldPassword.getText())) {
                    g_errorLabel.setText("Old password is not valid.");
                    g_oldPassword.setText("");
                    g_oldPassword.setFocus();
                    isOk= false;
                }else {
                    // ConnectionController.changePassword returns message text; an empty string is
                    // taken as success, and any other text is shown as the error.
                    g_errorLabel.setText(ConnectionController.changePassword(g_repository, g_password.getText()));

                    if (!"".equals(g_errorLabel.getText())) {
                        g_oldPassword.setFocus();
                        isOk= false;
                    } else {
                        // The in-memory password changes only after the server call reported no
                        // error.
                        g_repository.setPassword(g_password.getText());
                    }
                }
            }
            
            // An empty label here means every stage passed.
            if ("".equals(g_errorLabel.getText())) {
                MessageDialog.openInformation(
                        g_parent.getShell(),
                        "Change password",
                        "Password successfully changed.");

                // save change
                RepositoryController.changePassword(g_repository);
                // Closes the dialog through the base handler with the OK id.
                super.buttonPressed(buttonId);

            } else {
                // pack and refresh
                g_errorLabel.setVisible(true);
                // Re-pack so the label grows to fit the new message.
                g_errorLabel.pack();
            }
        }
    }    
}
