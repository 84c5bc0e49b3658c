package org.eclipse.wb.swt;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs inside a ProgressMonitorDialog as one unit of work per simulated file.
 */
public class MyOwnThread implements IRunnableWithProgress {

    private int workload;
    private ProgressMonitorDialog pmd;

    public MyOwnThread (int workload, ProgressMonitorDialog pmd) {
        super();
        this.workload = workload;
        this.pmd = pmd;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A workload of zero or less skips the loop and goes straight to done.
        monitor.beginTask("Copying files", workload);
        
        for (int i = 0; i < workload; i++) {
            monitor.subTask("Copying file "+(i+1)+" of " + workload + "...");
            // simulates copying one file
            Thread.sleep(2000);

            // Once three files are finished the dialog can no longer be cancelled, so a later
            // press of cancel is not possible.
            if (i == 2) //--> after the third file DISABLE the stop button
                pmd.setCancelable(false);

            // one unit of work per file
            monitor.worked(1);

            // test ob stop button gedrueckt wurde..
            if(monitor.isCanceled()) {
                // Cancelling ends the task quietly; no InterruptedException is thrown to the
                // caller.
                monitor.done();
                return; // OHNE exception zu werfen!
            }
        }
        monitor.done();

    }
}
