/*
 * Shows a multi-select list of drop-down values and preselects the rows whose codes appear in the
 * comma-separated input value. On Save or a double-click, it records the selected values and their
 * row indices before the dialog closes, so the caller reads them through the getters afterwards.
 * Cancel leaves both results null.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.views.model.SelectItemData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Multi selection list dialog 
 *
 */
public class ComboMultiDialog extends MdGridDialog implements MdConstants {
    protected static Logger LOG = LogManager.getLogger(ComboMultiDialog.class);

    // Member fields
    private SelectItemData selectItemData;
    /**
     * Results stay null until Save is pressed; they are filled from the list just before the
     * dialog closes.
     */
    private String[] selectedDdlValues;
    private int[] selectedIndices;
    private String inputValue;
    private org.eclipse.swt.widgets.List list;
	
    /**
     * Create the dialog.
     * @param parentShell
     * @param selectItemData
     * @param inputValue
     */
    public ComboMultiDialog(Shell parentShell, SelectItemData selectItemData, String inputValue) {
        super(parentShell, null, true, true);
        this.selectItemData = selectItemData;
        this.inputValue = inputValue;
    }

    /**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        g_parent = parent;
        parent.getShell().setText("Multi selection drop down list");
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(new GridLayout());
        list = new org.eclipse.swt.widgets.List(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        list.setItems(selectItemData.getDdlValues());

        // Without a comma, the whole input (which may be null or empty) is the only candidate. For
        // example, "A,C" becomes ["A", "C"].
        String[] selectedValues = { inputValue };
        if (inputValue != null && !inputValue.equals("") && inputValue.contains(",")) {
            selectedValues = inputValue.split(",");
        }

        int indexCounter = 0;
        // List rows hold the values and codes are matched by position, so a matching code at
        // position n selects row n. The check on indexCounter means position 0 is never
        // preselected. With codes [X, A, B, C] and input "A,C", rows 1 and 3 are selected.
        for (String ddlCode: selectItemData.getDdlCodes()) {
            for (String selectedValue: selectedValues) {
                if (indexCounter > 0 && selectedValue != null && selectedValue.equals(ddlCode)) {
                    list.select(indexCounter);
                }
            }

            indexCounter++;
        }

        // A double-click anywhere on the list runs the same path as the Save button.
        list.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent event) {
                buttonPressed(IDialogConstants.OK_ID);
            }
        });

        return container;
    }	

    /**
     * Create contents of the button bar.
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton(parent, IDialogConstants.OK_ID,"Save", true);
    }

    /**
     * Process button click event
     * @param buttonId
     */
    @Override
    protected void buttonPressed(int buttonId) {
        setDialogLocation();
		
        if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        } else {
            // The selection is read here because super.buttonPressed for OK closes the dialog,
            // after which the list widget can no longer be queried.
            selectedDdlValues = list.getSelection();
            selectedIndices = list.getSelectionIndices();

            if (selectedDdlValues != null) {
                for (String selectedDdlValue: selectedDdlValues) {
                    MdLog.logDebug(LOG, "selected: " + selectedDdlValue);
                }
            }
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Get selected DDL values
     * @return
     */
    public String[] getSelectedDdlValues() {
        // Returns null if the dialog was cancelled or closed without Save.
        return selectedDdlValues;
    }

    /**
     * Get selected indices
     * @return
     */
    public int[] getSelectedIndices() {
        // Indices are in list order and line up with getSelectedDdlValues; null if the dialog was
        // never saved.
        return selectedIndices;
    }
}
