/*
 * Collects a set of local files and directories that the user wants to import and lets the caller
 * read it back through getSelectedFiles after the dialog closes. Entries come from four sources: a
 * multi-file chooser, a directory chooser, files dropped onto the list, and a text list loaded
 * with MdFileUtil. All of them add to one sorted set, which is also the input of the list viewer,
 * so each change is followed by a viewer refresh. The Remove button acts on the selection recorded
 * by the viewer's selection listener. Export writes the current set back to a file.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.provider.FileDialogLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImportLocalObjectDialog extends MdDialog implements MdConstants
{
    private static Logger	LOG         = LogManager.getLogger(RequestDialog_A.class);

    /**
     * Custom button ids passed to createButton and dispatched in buttonPressed; they only need to
     * differ from each other and from the standard ids the base dialog handles.
     */
    private final static int	ADD_FILES    = 100;
    private final static int	ADD_DIR      = 150;
    private final static int	REMOVE_ENTRY = 200;
    private final static int	IMPORT_LIST = 300;
    private final static int	EXPORT_LIST = 400;
    private final static int	REQUEST      = 800;
    private final static int	CANCEL       = 900;
    // line break in the dialog's message texts
    private final static String	CR           = System.lineSeparator();

    /**
     * Read-only help text shown below the list.
     */
    private final static String patternText = "You can either Drag & Drop files into the list" +
													CR +
													CR+
													"or choose one of the button options" +
													CR+CR + 
													"Press request button to proceed.";
    
    /**
     * The viewer's most recent structured selection; null when nothing usable is selected or after
     * a Remove attempt.
     */
    protected List<Object>	g_lastSelections;
    private static ListViewer	g_listViewer;
    /**
     * Sorted by File ordering, so adding a path that is already present changes nothing and the
     * list always shows entries in path order.
     */
    private Set<File>	g_selectedFiles = new TreeSet<>();
    
    /**
     * Create the dialog.
     * 
     * @param parentShell
     */
    public ImportLocalObjectDialog(Shell parentShell)
    {
	super(parentShell);
	setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.BORDER);
    }

    @Override
    protected void initializeBounds()
    {
	super.initializeBounds();
	// Reopens the dialog where it stood when a button was last pressed, because buttonPressed
	// stores the shell location in g_dialogPoint.
	if (null != g_dialogPoint)
	{
	    Shell shell = getShell();
	    shell.setLocation(g_dialogPoint);
	}
    }

    /**
     * Create contents of the dialog.
     * 
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
	g_parent = parent;
	Composite container = (Composite) super.createDialogArea(parent);
	parent.getShell().setText("Import Local Objects");

	GridLayout layout = new GridLayout();
	layout.numColumns = 1;
	layout.verticalSpacing = 2;
	layout.marginWidth = 2;
	layout.marginHeight = 2;
	container.setLayout(layout);

	GridData layoutData = new GridData();
	layoutData.grabExcessHorizontalSpace = true;
	layoutData.horizontalAlignment = GridData.FILL;

	g_listViewer = new ListViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	g_listViewer.setContentProvider(new MdViewContentProvider());
	g_listViewer.setLabelProvider(new FileDialogLabelProvider());
	// The viewer shows the set itself rather than a copy, so later additions and removals only
	// need refresh() to appear.
	g_listViewer.setInput(g_selectedFiles);
	layoutData = new GridData();
	layoutData.grabExcessHorizontalSpace = true;
	layoutData.grabExcessVerticalSpace = true;
	layoutData.horizontalAlignment = GridData.FILL;
	layoutData.verticalAlignment = GridData.FILL;
	layoutData.minimumHeight = 300;
	g_listViewer.getControl().setLayoutData(layoutData);

	// Now the explanation text
	StyledText explainText = new StyledText(container, SWT.BORDER);
	explainText.setText(patternText);
	explainText.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
	explainText.setEditable(false);
	layoutData = new GridData();
	layoutData.grabExcessHorizontalSpace = true;
	layoutData.grabExcessVerticalSpace = true;
	layoutData.horizontalAlignment = GridData.FILL;
	layoutData.verticalAlignment = GridData.END;
	explainText.setLayoutData(layoutData);
	
	hookListeners();
	addDropSupport();

	return parent;
    }


    /**
     * Accepts files dragged in from outside as copy, move or default drops, transferred as file
     * paths.
     */
    private void addDropSupport()
    {
	int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT;
	Transfer[] types = new Transfer[] { FileTransfer.getInstance() };

	g_listViewer.addDropSupport(operations, types, new DropTargetAdapter()
	{
	    @Override
	    public void dropAccept(DropTargetEvent event)
	    {
	    }

	    @Override
	    public void drop(DropTargetEvent event)
	    {
		MdLog.logDebug(LOG, event.toString());

		// Drag end, handle data transmission
		FileTransfer fileTransfer = FileTransfer.getInstance();
		// For FileTransfer the converted data is an array of absolute path strings, one per
		// dropped file or folder, each added as a File.
		Object inObject = fileTransfer.nativeToJava(event.currentDataType);
		for (Object obj : (Object[]) inObject)
		{
		    final String fileName = (String) obj;
		    g_selectedFiles.add(new File(fileName));
		}
		g_listViewer.refresh();
	    }

	    @Override
	    public void dragOver(DropTargetEvent event)
	    {
		MdLog.logDebug(LOG, event.toString());
		// Highlights the list as the drop target while the pointer moves over it.
		event.feedback = DND.FEEDBACK_SELECT;
	    }

	    @Override
	    public void dragOperationChanged(DropTargetEvent event)
	    {

	    }

	    @Override
	    public void dragLeave(DropTargetEvent event)
	    {
	    }

	    @Override
	    public void dragEnter(DropTargetEvent event)
	    {
	    }
	});
    }


    protected void hookListeners()
    {

	// Records what is selected so that the Remove button knows which entries to take out of the
	// set.
	g_listViewer.addSelectionChangedListener(new ISelectionChangedListener()
	{
	    @Override
	    public void selectionChanged(SelectionChangedEvent event)
	    {
		if (event.getSelection() instanceof IStructuredSelection)
		{
		    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		    g_lastSelections = selection.toList();
		    for (Object selectionObject : g_lastSelections)
		    {

		    }
		}
		else
		{
		    g_lastSelections = null;
		}
	    }
	});
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
	// The location is saved before any nested chooser opens, so that initializeBounds can restore
	// it.
	setDialogLocation();
	g_dialogPoint = getShell().getLocation();
	g_dialogReturnCode = buttonId;
	if (buttonId == ADD_FILES)
	{
	    // With SWT.MULTI, open() returns only the first chosen path, so the folder is taken from
	    // it and joined with each bare name from getFileNames().
	    FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
	    dialog.setText("Select files to import");
	    String file = dialog.open();
	    String path = FilenameUtils.getFullPath(file);
	    String[] filenames = dialog.getFileNames();
	    if (filenames != null && filenames.length > 0)
	    {
		for (String filename : filenames)
		{
		    g_selectedFiles.add(new File(path + File.separator + filename));
		}
	    }
	    g_listViewer.refresh();
	}
	else if (buttonId == ADD_DIR)
	{
	    // open() returns one directory path, or null when the chooser is cancelled, in which case
	    // nothing is added.
	    DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.MULTI);
	    dialog.setText("Select directories to import");
	    String dirname = dialog.open();
	    if (dirname != null)
	    {
		g_selectedFiles.add(new File(dirname));
		g_listViewer.refresh();
	    }
	}
	else if (buttonId == REMOVE_ENTRY)
	{
	    // The confirmation lists every selected entry on its own line, set off by blank lines,
	    // before anything is removed.
	    if (g_lastSelections != null)
	    {
		StringBuffer sb = new StringBuffer();
		sb.append(CR);
		sb.append(CR);
		for (Object object : g_lastSelections)
		{
		    sb.append(object.toString());
		    sb.append(CR);
		}
		sb.append(CR);
		if (MessageDialog.openConfirm(g_parent.getShell(), "Confirm remove from list", "Are you sure you want to remove: "
			+ sb.toString() + " from list?"))
		{
		    removeFromIgnoreList();
		    g_listViewer.refresh();
		}
	    }
	    // Cleared whether or not the user confirmed, so pressing Remove again does nothing until a
	    // new selection is made.
	    g_lastSelections = null;
	}
	else if (buttonId == REQUEST)
	{
	    // Closes the dialog through the base OK handling; the caller then reads the collected
	    // entries with getSelectedFiles().
	    super.buttonPressed(Window.OK);
	}
	else if (buttonId == CANCEL)
	{
	    super.buttonPressed(Window.OK);
	}
	else if (buttonId == IMPORT_LIST)
	{
        FileDialog fileDialog = new FileDialog(g_parent.getShell());
        String importFile = fileDialog.open();
        if (importFile != null)
        {
            readImportFile(importFile);
        }
	}
	else if (buttonId == EXPORT_LIST)
	{
	    // Nothing is asked for when the set is empty; the user only gets a notice.
	    if( g_selectedFiles == null || g_selectedFiles.isEmpty() )
	    {
		MessageDialog.openInformation(g_parent.getShell(), "Nothing to export", "No entries in the list available to export");
	    }
	    else
	    {
		FileDialog fileDialog = new FileDialog(g_parent.getShell());
		String exportFile = fileDialog.open();
		if (exportFile != null)
		{
		    writeExportFile(exportFile);
		}
	    }
	}
    }

    /**
     * Adds every entry line read from the chosen file as a File. Entries already in the set are
     * kept once, and the success message appears even when the file gave no entries.
     */
    private void readImportFile(String fileToLoad)
    {
    	List<String> entries = MdFileUtil.getEntries(fileToLoad);
    	if( entries != null && ! entries.isEmpty() )
    	{
    		for(String entry : entries)
    		{
    			g_selectedFiles.add(new File(entry));
    		}
    	}
    	g_listViewer.refresh();
    	MessageDialog.openInformation(g_parent.getShell(), "Import successful", "The contents of the file " + fileToLoad + " has been imported.");
    }
    
    private void writeExportFile(String exportFile)
    {
    	// Hands the whole current set to MdFileUtil for writing, then reports the target path.
    	MdFileUtil.writeFile(new File(exportFile), g_selectedFiles);
    	MessageDialog.openInformation(g_parent.getShell(), "Export successful", "The contents of the list has been exported to the file " + exportFile + ".");
    }
    
    
    /**
     * Takes each recorded selection out of the set; the selected objects are the File elements the
     * viewer got from that same set.
     */
    private void removeFromIgnoreList()
	{
	    for (Object object : g_lastSelections)
	    {
		g_selectedFiles.remove(object);
	    }
	}

    /**
     * Create contents of the button bar.
     * 
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
	// Request is the default button, so pressing Enter triggers the request path in buttonPressed.
	createButton(parent, ADD_FILES, "Add Files", false);
	createButton(parent, ADD_DIR, "Add Directory", false);
	createButton(parent, REMOVE_ENTRY, "Remove", false);
	createButton(parent, IMPORT_LIST, "Import list", false);
	createButton(parent, EXPORT_LIST, "Export list", false);
	createButton(parent, CANCEL, "Cancel", false);
	createButton(parent, REQUEST, "Request", true);
    }

    public Set<File> getSelectedFiles()
    {
	return g_selectedFiles;
    }


}
