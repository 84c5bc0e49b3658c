/*
 * Opens a 400x400 shell with a horizontal sash splitting it into two bordered panels. The left
 * panel holds nine centred buttons, the right panel holds one button filling it, and a standard
 * SWT event loop runs until the shell is closed.
 */
package org.eclipse.wb.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LayoutTest
{

    public static void main(String[] args)
    {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout(1, false));

        // GridData with FILL and grab in both directions makes the sash take the shell's whole
        // client area, the single cell of the one-column grid.
        SashForm sashForm = new SashForm(shell, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 1st column
        Composite container = new Composite(sashForm, SWT.BORDER);
        // Three equal-width columns, so the nine buttons below wrap into a 3x3 grid.
        container.setLayout(new GridLayout(3, true));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for( int i = 0; i < 9; i++ )
        {
            Button cmdA = new Button(container, SWT.PUSH);
            cmdA.setText("Button " + i);
            // With grab set in both directions, each cell takes an equal share of the panel's
            // space, and CENTER keeps each button at its preferred size in the middle of that
            // share.
            cmdA.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        }

        // 2nd column
        container = new Composite(sashForm, SWT.BORDER);
        container.setLayout(new GridLayout(1, true));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Button cmdD = new Button(container, SWT.PUSH);
        cmdD.setText("Fill");
        // FILL with grab stretches this single button over the whole right panel.
        cmdD.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Weights 4 and 1 give the left panel 4/5 of the sash width. Of the roughly 400-pixel
        // width, about 320 goes left and 80 right, before trim and sash width are taken off. The
        // array needs one entry per child and must be set after both panels exist.
        sashForm.setWeights(new int[] { 4, 1 });

        shell.setSize(400, 400);
        shell.open();

        // Dispatches events until the shell is closed, and sleeps when the queue is empty so the
        // loop does not busy-wait. The Display is disposed only after the loop exits.
        while( !shell.isDisposed() )
        {
            if( !display.readAndDispatch() )
                display.sleep();
        }
        display.dispose();
    }

}
