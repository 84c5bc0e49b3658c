/*
 * Builds a two-column grid with one row per ignore entry: an editable single-line text field
 * limited to 50 characters, next to a "delete" check box. A last row holds an empty field for a
 * new entry. Each check box keeps its own text field as data, and on mouse-down the listener
 * passes that field's current text to removeFromList. buttonPressed closes the dialog on Cancel
 * and forwards every button id to the superclass.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.controller.IgnoreEntryController;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class IgnoreListDialogSave extends MdDialog {

    
    private static final int RESET_ID = 22;
    private List<String> ignoreEntries;
    private static ListViewer listViewer;
    private Composite dialogComposite;
    private Text[] texte;

    public IgnoreListDialogSave() {
        super();
        init();
    }

    private void init() {
        ignoreEntries = IgnoreEntryController.getEntries();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, true));

        // One slot more than there are entries, so that the blank field for a new entry fits at
        // index i after the loop.
        texte = new Text[this.ignoreEntries.size() + 1];
        int i = 0;
        Iterator<String> iterator = this.ignoreEntries.iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            texte[i] = new Text(composite, SWT.SINGLE);
            texte[i].setText(entry);
            texte[i].setTextLimit(50);
            Button btn = new Button(composite, SWT.CHECK);
            btn.setText("delete");
            // Linking the field to its check box lets the listener find it without an index, and
            // the text is read when the box is pressed, so any edit made in the field is included.
            btn.setData(texte[i]);
            btn.addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }

                @Override
                public void mouseDown(MouseEvent e) {
                    // Fires on mouse-down, so the entry is passed on before the mouse button is
                    // released.
                    String text = ((Text) ((Button)e.getSource()).getData()).getText();
                    removeFromList(text);
                }

                @Override
                public void mouseDoubleClick(MouseEvent e) {
                }
            });

            i++;
        }

        // empty field for a new entry
        texte[i] = new Text(composite, SWT.SINGLE);
        texte[i].setText("");
        texte[i].setTextLimit(50);

        return composite;
    }

    protected void removeFromList(String text) {
    }

    /**
     * Closes the dialog when the 'Cancel' button is pressed.
     * 
     * @param buttonId
     *            what's pressed
     */
    @Override
    protected void buttonPressed(int buttonId) {
        setDialogLocation();
        if (buttonId == RESET_ID) {

        } else if (buttonId == IDialogConstants.OK_ID) {

        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            close();
        }
        super.buttonPressed(buttonId);
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
    }
}
