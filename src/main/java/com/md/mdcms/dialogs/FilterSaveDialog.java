package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.provider.FilterSearchNameValidator;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog for the name of a filter collection, with options to
 * overwrite an existing name and to use the filter for all repositories.
 */
public class FilterSaveDialog extends InputDialog implements MdConstants {

	private FilterSearchNameValidator 	g_validator;
	
	/** Members: checkbox to overwrite an existing filter collection name. 		*/
	private Button 						g_overwriteCheckbox;

	/** Members: checkbox to make the filter 'global', i.e. for all repositories. 		*/
	private Button 						g_globalCheckbox;

	/** Members: if checkbox is true an existing filter collection name is overwritten.   		*/
	private boolean 					g_overwrite;

	/** Members: if checkbox is true filter globally saved (for all repositories).   		*/
	private boolean 					g_global;
	
	public FilterSaveDialog(final Shell parentShell, 
							final String  dialogTitle, 
						    final String  dialogMessage, 
						    final String  initialValue, 
						    final IInputValidator validator) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		
		// The cast requires every caller to pass a FilterSearchNameValidator; any other validator
		// throws ClassCastException.
		g_validator = (FilterSearchNameValidator)validator;
	}

	/**
	 * Create the checkboxes below the input field within the composite.
	 */
	@Override
    protected Control createDialogArea(final Composite parent) {
		 
        final Composite composite = (Composite)super.createDialogArea(parent);

        // Overwrite starts as selected and global starts unselected; the flags are read right
        // after creation so the getters are valid before any click.
        g_overwriteCheckbox  = ButtonFactory.createCheckbox(composite, new Field("OVWRT", "Overwrite filter collection name", "true" , "true", "true", "B", 1));
		g_overwriteCheckbox.setText("Overwrite filter collection name");
		g_overwrite = g_overwriteCheckbox.getSelection() ;

        g_globalCheckbox   =  ButtonFactory.createCheckbox(composite, new Field("GLOFI", "Use filter for all repositories", "false" , "true", "true", "B", 1));
		g_globalCheckbox.setText("Use filter for all repositories");
		g_global = g_globalCheckbox.getSelection() ;
		
    	g_overwriteCheckbox.addSelectionListener(new SelectionAdapter() {
			/**
			 * Save checkbox value to local variable.
			 */
			@Override
			public void widgetSelected(final SelectionEvent event) {

				// The validator must learn the new option before the text is checked again below.
				g_validator.setOverwrite(g_overwriteCheckbox.getSelection());

				g_overwrite = g_overwriteCheckbox.getSelection() ;

				// Setting the same text again fires a modify event,
				// which validates the text with the changed option.
				getText().setText(getText().getText());

			}
	    });

    	g_globalCheckbox.addSelectionListener(new SelectionAdapter() {
			/**
			 * Save check-buttons value to local variable.
			 */
			@Override
			public void widgetSelected(final SelectionEvent event) {
				g_global = g_globalCheckbox.getSelection() ;

			}
	    });

        return composite;
    }

	/**
	 * Fragt die Überschreiben-Checkbox ab.
	 */
    public boolean isOverwrite() {
        return g_overwrite;
    }

	/**
	 * Fragt die Check-box ab, die die Filter nutzbar für alle Repositories macht.
	 */
    public boolean isGlobal() {
        return g_global;
    }
}
