/*
 * Builds an Eclipse preference page that lists the default-value property files named by
 * DefaultValueHandler. Each file gets a block with a header row (name, filler, export button), one
 * read-only row per property with a delete button, and a closing separator. Two maps keyed by
 * object name let the delete handlers see how many rows remain per object and which separator ends
 * its block. Deleting the last row removes the block and has the handler delete the file. Import
 * writes files into place and then rebuilds the listing; export copies one file, or concatenates
 * every DEFVAL file into one target.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.DefaultValueHandler;
import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.dialogs.MdMessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Creates the preferences page for mdOpen default values
 */
public class MdOpenDefaultValues extends PreferencePage implements IWorkbenchPreferencePage, MdConstants {
	
	protected static Logger LOG = LogManager.getLogger(  MdOpenDefaultValues.class );

	public static final String ID = "MdOpenDefaultValues"; //$NON-NLS-1$ 
	/**
	 * Rows built successfully per object name; the delete handler counts this down, and zero
	 * triggers removal of the whole block.
	 */
	private Map<String, Integer> objectCounterMap;
	/**
	 * Separator ending each object's block, kept so the last delete in a block can dispose it.
	 */
	private Map<String, Control> objectLineMap;
	private ScrolledComposite g_scrolledComposite;
	private Composite g_parent;
	private Composite g_composite;

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		g_parent = parent;
		// The cast throws ClassCastException unless the parent's grandparent is a
		// ScrolledComposite.
		g_scrolledComposite = (ScrolledComposite) g_parent.getParent().getParent();
		createComposite();
		return g_composite;
	}

	private void createComposite() {
		// The composite, its layout and the resize listener are created once; refresh reuses the
		// composite after disposing its children, so only the listing is rebuilt.
		if (g_composite == null) {
			g_composite = new Composite(g_parent, SWT.NONE);
			g_composite.setLayout(new GridLayout(3, false));
			GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
			g_composite.setLayoutData(gridData);
			g_composite.getParent().getParent().addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					 // Recomputes the preferred size at the current client width (-1 is
					 // SWT.DEFAULT height), so content wraps to the width and scrolls vertically.
					 int width = g_scrolledComposite.getClientArea().width;
					 g_scrolledComposite.setMinSize(g_parent.computeSize(width, -1));
				}
			});
			
		}
		
		// Recreated on every build, so counts and separators from a previous listing are dropped
		// on refresh.
		objectCounterMap = new HashMap<String, Integer>();
		objectLineMap = new HashMap<String, Control>();
		
		List<File> defaultValueFiles = DefaultValueHandler.getDefaultValueFileNames();

		try {
			if (defaultValueFiles != null) {
				for (File defaultValueFile : defaultValueFiles) {
					Properties properties = new Properties();
					// An IOException skips only this file; the remaining files are still listed.
					try {
						try (FileInputStream input = new FileInputStream(defaultValueFile)) {
							properties.load(input);
						}
						// Files with no keys get neither a block nor a separator.
						if (!properties.keySet().isEmpty()){
							String objectName = createObjectEntry(defaultValueFile, properties);
					
							Label separator = new Label(g_composite, SWT.SEPARATOR | SWT.HORIZONTAL);
							separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
							objectLineMap.put(objectName, separator);
						}
					} catch (IOException e) {
						MdLog.logError( LOG, "problem loading file: " + defaultValueFile.getAbsolutePath(), e ); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			// Any other exception ends the loop, leaving later files unlisted, but the buttons
			// below are still created.
			MdLog.logError( LOG, "Something went wrong loading one of the default value files. Wrong content.", e ); //$NON-NLS-1$
		}
		
		// Added after all blocks, so the import and export-all buttons sit at the end of the grid.
		createImportExportButtons();
		
		noDefaultAndApplyButton();

		g_composite.layout();
		g_parent.layout();
	}

	private void createImportExportButtons() {
		Button importButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		importButton.setImage(importImage);
		importButton.setText("Import default values");
		importButton.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent event) {
				// open() returns null when the dialog is cancelled, and importFile returns early
				// on null.
				FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell());
				String importFileName = fileDialog.open();
				importFile(importFileName);
			}
		});
		
		Button exportButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		exportButton.setImage(exportImage);
		exportButton.setText("Export all default values");
		exportButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				FileDialog fileDialog = new FileDialog(
						Display.getDefault().getActiveShell(), SWT.SAVE);
				fileDialog.setFileName("DEFVAL_MDOPEN_ALL.default");
				String exportFileName = fileDialog.open();
				exportAllFiles(exportFileName);
			}
		});
	}

	/**
	 * The name label, filler and export button fill one three-column grid row, so each property
	 * row below starts on a fresh row.
	 */
	private String createObjectEntry(File defaultValueFile, Properties properties) {
		Label listLabel = new Label(g_composite, 5);
		listLabel.setFont(Font.getFontRegistry().get(Font.LABEL_11));
		String objectName = getViewName(defaultValueFile);
		listLabel.setText(objectName);

		Label fillerLabel1 = new Label(g_composite, SWT.NONE);
		fillerLabel1.setText(" ");
		
		Button exportButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		exportButton.setImage(exportImage);
		exportButton.setText("Export default values");
		// The path travels with the button so the listener reads it from the event source.
		exportButton.setData("DEFAULTVALUEFILEPATH", defaultValueFile.getAbsolutePath());
		
		exportButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				final Button button = (Button) event.getSource();
				String filePathToExport = (String) button.getData("DEFAULTVALUEFILEPATH");
				FileDialog fileDialog = new FileDialog(
						Display.getDefault().getActiveShell(), SWT.SAVE);
				fileDialog.setFileName(FilenameUtils.getName(filePathToExport));
				String exportFile = fileDialog.open();
				exportFile(filePathToExport, exportFile);
			}
		});
		
		// Counts only keys whose row was built without a RuntimeException, so the delete countdown
		// matches the rows shown.
		int counter = 0;
		for (Object keyObject : properties.keySet()) {
			try {
				createObjectEntryFields(listLabel, fillerLabel1, objectName, exportButton, properties, keyObject);
				counter++;
			} catch (RuntimeException e) {
				MdLog.logError( LOG, "wrong content in default value file: " + defaultValueFile.getAbsolutePath(), e ); //$NON-NLS-1$
			}
		}
		objectCounterMap.put(objectName, counter);
		
		return objectName;
	}

	/**
	 * A value has the form label;value;length;type, e.g. "Customer;ACME;10;A" gives label
	 * Customer, text ACME, limit 10. Fewer than four parts or a non-numeric length for a non-B
	 * type throws, and the caller logs it and skips the key.
	 */
	private void createObjectEntryFields(Label listLabel, Label fillerLabel1,
			String objectName, Button exportButton, Properties properties, Object keyObject) {
		String key = (String) keyObject;
		String value = properties.getProperty(key);

		String[] splitProperty = value.split(";");
		String textLabel = splitProperty[0];
		String textValue = splitProperty[1];
		String textLength = splitProperty[2];
		String fieldType = splitProperty[3];
		// For type B the length is ignored; the checkbox is ticked only when the value is exactly
		// "true".
		int textLimit = fieldType.equals("B") ? 0 : Integer.parseInt(textLength);
		Label label = new Label(g_composite, 5);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText(textLabel);
		GridData controlGridData = new GridData();
		controlGridData.grabExcessHorizontalSpace = true;
		controlGridData.horizontalAlignment = SWT.FILL;
		
		// Each row is three cells: label, value control and delete button.
		Control uiObjectForData = null;
		if (fieldType.equals("B")) {
			Button button = new Button(g_composite, SWT.CHECK);
			button.setSelection(textValue.equals("true") ? true : false);
			button.setEnabled(false);
			button.setData("ObjectName", objectName);
			button.setData("fieldName", key);
			button.setData("fieldLabel", textLabel);
			button.setLayoutData(controlGridData);
			uiObjectForData = button;
		} else {
			Text text = new Text(g_composite, SWT.SINGLE);
			text.setText(textValue);
			text.setEditable(false);
			text.setTextLimit(textLimit);
			text.setData("ObjectName", objectName);
			text.setData("fieldName", key);
			text.setData("fieldLabel", textLabel);
			text.setLayoutData(controlGridData);
			uiObjectForData = text;			
		}

		// The delete button carries every control it must dispose, including the block header, so
		// its listener needs only the event source and the two maps.
		Button button = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		button.setImage(deleteImage);
		button.setData("ObjectName", objectName);
		button.setData("fieldName", key);
		button.setData("Label", label);
		button.setData("CONTROL", uiObjectForData);
		button.setData("Composite", g_composite);
		button.setData("LISTLABEL", listLabel);
		button.setData("FILLER", fillerLabel1);
		button.setData("EXPORTBUTTON", exportButton);
		
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				final Button button = (Button) event.getSource();
				String objectName = (String) button.getData("ObjectName");
				final Label label = (Label) button.getData("Label");
				Control control = (Control) button.getData("CONTROL");
				final Composite data = (Composite) button.getData("Composite");
				// Receives the delete button itself, which carries the ObjectName and fieldName
				// data identifying the entry.
				DefaultValueHandler.removeDefaultFieldValue(button);
				label.dispose();
				control.dispose();
				
				// Example: a block with 3 rows goes 3, 2, 1, 0; on the third delete the header,
				// filler, export button and separator are disposed and the file is deleted.
				Integer count = objectCounterMap.get(objectName);
				count--;
				if (count == 0) {
					Label listLabel = (Label) button.getData("LISTLABEL");
					Label fillerLabel1 = (Label) button.getData("FILLER");
					Button exportButton = (Button) button.getData("EXPORTBUTTON");
					listLabel.dispose();
					fillerLabel1.dispose();
					exportButton.dispose();
					Control separator = objectLineMap.get(objectName);
					separator.dispose();
					objectLineMap.remove(objectName);
					DefaultValueHandler.deleteFile(objectName);
				}
				objectCounterMap.put(objectName, count);
				
				// Disposed last because its data is read above; layout() then reflows the
				// remaining rows.
				button.dispose();
				g_composite.layout();
			}
		});
	}
	
	/**
	 * Disposes all children, then createComposite refills the same composite with fresh maps.
	 */
	private void refresh(){
		for (Control child : g_composite.getChildren()) {
			child.dispose();
		}
		createComposite();
		
		// On a rebuild the page's Restore Defaults and Apply buttons already exist, so they are
		// hidden directly here.
		Button defaultButton = getDefaultsButton();
		Button applyButton = getApplyButton();
		if (defaultButton != null) {
			defaultButton.setVisible(false);
			applyButton.setVisible(false);
		} 
	}

	/**
	 * Lines containing defaultFieldValue are taken as object headers, and the object name is the
	 * text after the last space on that line. Any failure shows a dialog and is logged.
	 */
	protected void importFile(String importFileName) {
		// dialog was cancelled
		if (importFileName == null) {
			return;
		}
		Charset charset = StandardCharsets.UTF_8;
		File importFile = new File(importFileName);
		try {
			if (importFile.exists()) {
				
				List<String> fileContents = FileUtils.readLines(importFile, charset);
				
				int counter = 0;
				for (String line : fileContents) {
					if (line.contains("defaultFieldValue")){
						counter++;
					}
				}
				
				if (counter != 1) {
					// import file holds several objects: split it into one file per object
					int lineCounter = 0;
					String objectName = null;
					StringBuffer sb = new StringBuffer();
					for (String line : fileContents) {
						if (line.contains("defaultFieldValue")) {
							if (lineCounter == 0) {
								objectName = line.substring(line.lastIndexOf(" ") + 1);
							} else {
								FileUtils.writeStringToFile(new File(DefaultValueHandler.getDefaultFieldValueFileName(objectName)), sb.toString(), charset);
								objectName = line.substring(line.lastIndexOf(" ") + 1);
								sb = new StringBuffer();
							}
						}
						lineCounter++;
						sb.append(line);
						sb.append("\n");
					}
					FileUtils.writeStringToFile(new File(DefaultValueHandler.getDefaultFieldValueFileName(objectName)), sb.toString(), charset);
				} else {
					// With exactly one header, the whole file is copied and the name is read from
					// the first line.
					String objectName = fileContents.get(0).substring(fileContents.get(0).lastIndexOf(" ") + 1);
					String defaultValueFileName = DefaultValueHandler.getDefaultFieldValueFileName(objectName);
					FileUtils.copyFile(importFile, new File(defaultValueFileName));
				}
					
				// Rebuilds the listing so imported files appear at once.
				refresh();
			}
		} catch (Exception e) {
			new MdMessageDialog("INFO","Problem importing default value file", "There was a problem importing the default value file: " + e.getLocalizedMessage());
			MdLog.logError( LOG, e );
		}
	}

	/**
	 * Example: "DEFVAL_app.Orders.default" becomes "_app.Orders.default", then
	 * "app.Orders.default", then "app.Orders"; the last dot is at 3, so the substring from 4 gives
	 * "Orders". With no dot, -1 becomes 0 and the whole string is kept.
	 */
	private String getViewName(File defaultValueFile) {
		String viewName = defaultValueFile.getName().replace("DEFVAL", "");
		viewName = viewName.replace("_", "");
		viewName = viewName.replace(".default", "");
		int lastIndex = viewName.lastIndexOf(".");
		viewName = viewName.substring(++lastIndex);
		return viewName;
	}

	
	/**
	 * Overwrites the chosen target with a copy of the source; a copy failure is only logged, with
	 * no dialog.
	 */
	private void exportFile(String srcFilePath, String targetFilePath) {
		// dialog was cancelled
		if (targetFilePath == null) {
			return;
		}

		try {
			FileUtils.copyFile(new File(srcFilePath), new File(targetFilePath));
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Export successful", "The default values have been exported to the file " + targetFilePath + ".");
		} catch (IOException e) {
			MdLog.logError( LOG, "copy file: " + srcFilePath + " to " + targetFilePath + " failed.", e );
		}
	}
	
	private void exportAllFiles(String targetFilePath) {
		// dialog was cancelled
		if (targetFilePath == null) {
			return;
		}

		try {
			@SuppressWarnings("unused")
			Charset charset = StandardCharsets.UTF_8;
			
			// Only files directly in the permanent folder whose names start with DEFVAL are
			// exported.
			File permFolder = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM);
			
			File[] defaultValueFiles = permFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.startsWith("DEFVAL")) {
						return true;
					}
					return false;
				}
			});
			
			OutputStream output = null;
			try {

				// The stream truncates an existing target, so the file holds only this export.
				output = new BufferedOutputStream(new FileOutputStream(new File(targetFilePath)));

				// Files are written back to back in listing order, which File.listFiles does not
				// guarantee, in the header-per-object shape importFile splits.
				for(File source : defaultValueFiles){
					appendFile(output, source);
				}

				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Export successful", "The default values have been exported to the file " + targetFilePath + ".");
				
			} finally {
				// Closes the target even when an append fails; errors on close are swallowed.
				IOUtils.closeQuietly(output);
			}

		} catch (IOException e) {
			MdLog.logError( LOG, "copy of all DEFVAL files to: " + targetFilePath + " failed.", e );
		}
	}
    /**
     * Opens the destination in append mode, so existing bytes are kept and new ones follow them.
     */
    private static BufferedOutputStream createAppendableStream(File destination)
		    throws FileNotFoundException {
		    return new BufferedOutputStream(new FileOutputStream(destination, true));
		}

		/**
		 * Copies all bytes of source into output without closing output, so the caller can append
		 * further files; the input stream is always closed.
		 */
		private static void appendFile(OutputStream output, File source)
		    throws IOException {
		    InputStream input = null;
		    try {
		        input = new BufferedInputStream(new FileInputStream(source));
		        IOUtils.copy(input, output);
		    } finally {
		        IOUtils.closeQuietly(input);
		    }
		}
}
