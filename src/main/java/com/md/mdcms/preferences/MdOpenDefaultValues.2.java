/*
 * Builds a preference page that lists the stored default field values, one block per default value
 * file, and lets the user delete single values, import files and export one or all files.
 * createComposite reads the files named by DefaultValueHandler into a three-column grid: a header
 * row of bold object name, filler and export button, then one row per property (a read-only text
 * or disabled checkbox plus a delete button), then a separator. objectCounterMap and objectLineMap
 * carry per-object state from building to deletion, so that removing the last row also removes the
 * header, the separator and the file. importFile writes the imported content into default value
 * files and then calls refresh, which disposes every child and runs createComposite again.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenDefaultValues extends PreferencePage implements IWorkbenchPreferencePage, MdConstants
{
	protected static Logger LOG = LogManager.getLogger(MdOpenDefaultValues.class );
	
	public static final String ID = "MdOpenDefaultValues";
	/**
	 * Rows still shown per object name; the delete handler decrements this to know when a block
	 * has become empty.
	 */
	private Map<String, Integer> objectCounterMap;
	/**
	 * Separator label below each object's block, keyed by object name, so it can be disposed once
	 * the block has no rows left.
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
		// scrolled composite is parent of parent which is parent
		g_scrolledComposite = (ScrolledComposite)g_parent.getParent().getParent();
		createComposite();
		return g_composite;
	}

	private void createComposite() {
		// The composite, its layout and the resize listener are made only on the first call;
		// refresh reuses the composite after disposing its children.
		if (g_composite == null) {
			g_composite = new Composite(g_parent, SWT.NONE);
			g_composite.setLayout(new GridLayout(3, false));
			GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true
			, false, 1, 1);
			g_composite.setLayoutData(gridData);

			g_composite.getParent().getParent().addListener(SWT.Resize, new MdOpenDefaultValuesClosure(this));
		}

		// Both maps are recreated on every build, so counts and separators from before a refresh
		// are dropped along with their widgets.
		objectCounterMap = new HashMap<String, Integer>();
		objectLineMap = new HashMap<String, Control>();
		List<File> defaultValueFiles = DefaultValueHandler.getDefaultValueFileNames();

		try {
			if (defaultValueFiles != null) {
				for (File defaultValueFile : defaultValueFiles) {
					Properties properties = new Properties();
					try {
						properties.load(new FileInputStream(defaultValueFile));
						// A file with no keys gets no block, no separator and no counter entry.
						if (!properties.keySet().isEmpty()) {
							String objectName = createObjectEntry(defaultValueFile, properties);
							Label separator = new Label(g_composite, SWT.SEPARATOR | SWT.HORIZONTAL);
							separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
							objectLineMap.put(objectName, separator);
						}
					} catch (IOException e) {
						MdLog.logError(LOG, "problem loading file: " + defaultValueFile.getAbsolutePath(), e);
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Something went wrong loading one of the default value files. Wrong content.", e);
		}

		// Added after all blocks, so these buttons end up at the bottom of the three-column grid.
		createImportExportButtons();
		// On a refresh the page's buttons already exist when this runs, which is why refresh also
		// hides them directly.
		noDefaultAndApplyButton();
		g_composite.layout();
		g_parent.layout();
	}

	private void createImportExportButtons() {
		Button importButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		importButton.setImage(importImage);
		importButton.setText("Import default values");

		importButton.addMouseListener(new MdOpenDefaultValuesClosure2(this));

		Button exportButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		exportButton.setImage(exportImage);
		exportButton.setText("Export all default values");

		exportButton.addMouseListener(new MdOpenDefaultValuesClosure3(this));
	}

	/**
	 * Builds a block's header row, giving the export button the file's absolute path under
	 * "DEFAULTVALUEFILEPATH". It then adds one row per key. A malformed value fails while it is
	 * being parsed, before any widget of its row exists, so it is only logged and left out of the
	 * count.
	 */
	private String createObjectEntry(final File defaultValueFile, Properties properties) {
		Label listLabel = new Label(g_composite, SWT.SINGLE | SWT.BOLD);
		listLabel.setFont(Font.getFontRegistry().get(Font.LABEL_11));
		final String objectName = getViewName(defaultValueFile);
		listLabel.setText(objectName);

		Label fillerLabel1 = new Label(g_composite, SWT.NONE);
		fillerLabel1.setText(" ");

		Button exportButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
		exportButton.setImage(exportImage);
		exportButton.setText("Export default values");
		exportButton.setData("DEFAULTVALUEFILEPATH", defaultValueFile.getAbsolutePath());

		exportButton.addMouseListener(new MdOpenDefaultValuesClosure4(this));

		int counter = 0;
		for (Object keyObject : properties.keySet()) {
			try {
				createObjectEntryFields(listLabel, fillerLabel1, objectName, exportButton, properties, keyObject);
				counter++;
			} catch (RuntimeException e) {
				MdLog.logError(LOG, "wrong content in default value file: " + defaultValueFile.getAbsolutePath(), e);
			}
		}

		objectCounterMap.put(objectName, Integer.valueOf(counter));

		return objectName;
	}

	/**
	 * Each value has the form "label;value;length;type". For example, "Owner;ABC;10;A" gives label
	 * Owner and a text box holding ABC, limited to 10 characters. Type "B" gives a disabled
	 * checkbox that is checked only for "true", and its length is not parsed. Because split drops
	 * trailing empty parts, "Owner;ABC;10;" has only three parts and throws
	 * ArrayIndexOutOfBoundsException; a non-numeric length throws NumberFormatException. The
	 * caller catches both.
	 */
	private void createObjectEntryFields(final Label listLabel, final Label fillerLabel1, final String objectName,
			final Button exportButton, Properties properties, Object keyObject) {
		final String key = (String)keyObject;
		final String value = properties.getProperty(key);
		String[] splitProperty = value.split(";");
		final String textLabel = splitProperty[0];
		final String textValue = splitProperty[1];
		final String textLength = splitProperty[2];
		final String fieldType = splitProperty[3];
		final int textLimit = fieldType.equals("B") ? 0 : Integer.parseInt(textLength);

		final Label label = new Label(g_composite, SWT.SINGLE | SWT.BOLD);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText(textLabel);
		final GridData controlGridData = new GridData();
		controlGridData.grabExcessHorizontalSpace = true;
		controlGridData.horizontalAlignment = GridData.FILL;
		final Control uiObjectForData;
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
		// The delete button carries every widget it must dispose in its data, because the listener
		// reads them from the event source rather than from this method.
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
			public void mouseUp(MouseEvent event) {
				Button button = (Button)event.getSource();
				String objectName = (String)button.getData("ObjectName");
				Label label = (Label)button.getData("Label");
				Control control = (Control) button.getData("CONTROL");
				Composite composite = (Composite) button.getData("Composite");

				// Removes the stored value before any widget goes away; the handler gets the
				// button itself, whose data names the object and the field.
				DefaultValueHandler.removeDefaultFieldValue(button);

				label.dispose();
				control.dispose();

				// For a block of three rows, successive deletes take the count 3, 2, 1, 0; at 0
				// the header, filler, export button and separator are disposed and the object's
				// file is deleted.
				Integer count = objectCounterMap.get(objectName);
				count = count - 1;
				// in case all fields - delete header of entry and line
				if (count == 0) {
					Label listLabel = (Label) button.getData("LISTLABEL");
					Label fillerLabel1 = (Label) button.getData("FILLER");
					Button exportButton = (Button) button.getData("EXPORTBUTTON");
					listLabel.dispose();
					fillerLabel1.dispose();
					exportButton.dispose();

					Control separator = (Control) objectLineMap.get(objectName);
					separator.dispose();
					objectLineMap.remove(objectName);
					DefaultValueHandler.deleteFile(objectName);
				}
				// Written back even at zero.
				objectCounterMap.put(objectName, count);

				button.dispose();
				// Re-laying out closes the gap left by the disposed row.
				g_composite.layout();
			}
		});
	}

	private void refresh() {
		// dispose children --> all UI elements
		Control[] children = g_composite.getChildren();
		for (Control child:children) {
			child.dispose();
		}
		createComposite();

		Button defaultButton = getDefaultsButton();
		Button applyButton = getApplyButton();
		// Only the defaults button is checked for null before both buttons are hidden.
		if (defaultButton != null) {
			defaultButton.setVisible(false);
			applyButton.setVisible(false);
		}
	}

	protected void importFile(String importFileName) {
		Charset charset = StandardCharsets.UTF_8;
		File importFile = new File(importFileName);

		try {
			if (importFile.exists()) {
				List<String> fileContents = FileUtils.readLines(importFile, charset);
				int counter = 0;
				for (String line : fileContents) {
					if (line.contains("defaultFieldValue")) {
						counter++;
					}
				}
				if (counter != 1) {
					int lineCounter = 0;
					String objectName = null;
					StringBuffer sb = new StringBuffer();
					for (String line : fileContents) {
						if (line.contains("defaultFieldValue")) {
							if (lineCounter == 0) {
								objectName = line.substring(line.lastIndexOf(" ")+1);
							} else {
								FileUtils.writeStringToFile(new File(DefaultValueHandler.getDefaultFieldValueFileName(objectName)), sb.toString(), charset);
								objectName = line.substring(line.lastIndexOf(" ")+1);
								sb = new StringBuffer();
							}
						}
						lineCounter++;
						sb.append(line);
						sb.append("\n");
					}
					FileUtils.writeStringToFile(new File(DefaultValueHandler.getDefaultFieldValueFileName(objectName)), sb.toString(), charset);
				} else {
					String objectName = fileContents.get(0).substring(fileContents.get(0).lastIndexOf(" ")+1);
					String defaultValueFileName = DefaultValueHandler.getDefaultFieldValueFileName(objectName);
					FileUtils.copyFile(importFile, new File(defaultValueFileName));
				}
				refresh();
			}
		} catch (Exception e) {
			new MdMessageDialog("INFO", "Problem importing default value file", "There was a problem importing the default value file: "+e.getLocalizedMessage());
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Derives the shown name from the file name. For "DEFVAL_com.x.Orders.default", removing
	 * "DEFVAL", "_" and ".default" gives "com.x.Orders", and the part after the last dot is
	 * "Orders". With no dot, lastIndex becomes 0 and the whole string is kept.
	 */
	private String getViewName(File defaultValueFile) {
		String viewName = defaultValueFile.getName().replace("DEFVAL", "");
		viewName = viewName.replace("_", "");
		viewName = viewName.replace(".default", "");
		int lastIndex = viewName.lastIndexOf(".");
		lastIndex = lastIndex + 1;
		viewName = viewName.substring(lastIndex);
		return viewName;
	}

	/**
	 * copyFile overwrites the target. A failure is only logged, with no dialog.
	 */
	private void exportFile(String srcFilePath, String targetFilePath) {
		try {
			FileUtils.copyFile(new File(srcFilePath), new File(targetFilePath));
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Export successful", "The default values have been exported to the file " + targetFilePath + ".");
		} catch (IOException e) {
			MdLog.logError(LOG, "copy file: " + srcFilePath + " to " + targetFilePath + " failed.", e);
		}
	}

	/**
	 * Concatenates every file the filter accepts in the permanent folder into the target. The
	 * stream appends, so any content already in the target is kept ahead of the new data.
	 */
	private void exportAllFiles(String targetFilePath) {
		try {
			Charset charset = StandardCharsets.UTF_8;

			File permFolder = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM);
			File[] defaultValueFiles = permFolder.listFiles(new MdOpenDefaultValuesClosure6(this));
			OutputStream output = null;
			try {
				output = createAppendableStream(new File(targetFilePath));
				for (File source : defaultValueFiles)
				{
					appendFile(output, source);
				}
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Export successful", "The default values have been exported to the file " + targetFilePath + ".");
			} finally {
				IOUtils.closeQuietly(output);
			}
		} catch (IOException e) {
			MdLog.logError(LOG, "copy of all DEFVAL files to: " + targetFilePath + " failed.", e);
		}
	}

	private static BufferedOutputStream createAppendableStream(File destination)
			throws FileNotFoundException {
		// The true flag opens the file in append mode instead of truncating it.
		return new BufferedOutputStream(new FileOutputStream(destination, true));
	}

	/**
	 * Closes only the input; the output stays open for the next file and is closed by
	 * exportAllFiles.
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

	/**
	 * Static accessor for the page's ScrolledComposite, for code that holds only the page.
	 */
	static ScrolledComposite access$0(MdOpenDefaultValues page) {
		return page.g_scrolledComposite;
	}

	/**
	 * Static accessor for the parent composite passed to createContents.
	 */
	static Composite access$1(MdOpenDefaultValues page) {
		return page.g_parent;
	}

	/**
	 * Static entry to exportAllFiles, which is private, for code that holds only the page.
	 */
	static void access$2(MdOpenDefaultValues page, String targetFilePath) {
		page.exportAllFiles(targetFilePath);
	}

	/**
	 * Static entry to exportFile, which is private, for code that holds only the page.
	 */
	static void access$3(MdOpenDefaultValues page, String srcFilePath, String targetFilePath) {
		page.exportFile(srcFilePath, targetFilePath);
	}
}
