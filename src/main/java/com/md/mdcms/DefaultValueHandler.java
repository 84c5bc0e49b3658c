package com.md.mdcms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Default values of dialog fields, kept per dialog object in the perm folder as
 * DEFVAL_&lt;ObjectName&gt;.default. The file is a properties file whose first comment line is
 * "defaultFieldValue &lt;ObjectName&gt;"; each key is a field name and each value is
 * "label;value;length;type", as MdOpenDefaultValues shows them. The controls carry the data keys
 * "ObjectName", "fieldName", "fieldLabel" and "fieldType".
 */
public class DefaultValueHandler {

	private static Logger LOG = LogManager.getLogger(DefaultValueHandler.class);

	private static final String FILE_PREFIX = "DEFVAL_";

	private static final String FILE_EXT = ".default";

	public static String getDefaultFieldValueFileName(String objectName) {
		// The object name goes into the file name unchanged.
		return MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + FILE_PREFIX + objectName + FILE_EXT;
	}

	/**
	 * All default value files of the perm folder; empty when there are none.
	 */
	public static List<File> getDefaultValueFileNames() {
		File[] files = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM).listFiles(
				(dir, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_EXT));
		// listFiles gives null when the folder is missing or cannot be read. The returned list is
		// a new one that may be changed.
		return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
	}

	public static void deleteFile(String objectName) {
		// The result of delete is not checked, so a missing file is no error.
		new File(getDefaultFieldValueFileName(objectName)).delete();
	}

	public static void saveDefaultValue(Text text) throws IOException {
		saveDefaultValue(text, text.getText(), text.getTextLimit());
	}

	public static void saveDefaultValue(Button button) throws IOException {
		// Stored as "true" or "false" with length 1, and read back with Boolean.parseBoolean.
		saveDefaultValue(button, String.valueOf(button.getSelection()), 1);
	}

	public static void saveDefaultValue(Combo combo) throws IOException {
		saveDefaultValue(combo, combo.getText(), combo.getTextLimit());
	}

	/**
	 * Puts the stored default of the control's field into the control: the text of a Text or
	 * Combo, the selection of a Button. Controls without a stored default are left as they are.
	 */
	public static void loadDefaultValue(Control control) {
		try {
			String value = loadProperties((String) control.getData("ObjectName")).getProperty((String) control.getData("fieldName"));
			if (value == null) {
				return;
			}
			// The value is the second ";" part, so a label or value containing ";" shifts or cuts
			// what is read.
			String fieldValue = value.split(";")[1];
			if (control instanceof Text) {
				((Text) control).setText(fieldValue);
			} else if (control instanceof Button) {
				((Button) control).setSelection(Boolean.parseBoolean(fieldValue));
			} else if (control instanceof Combo) {
				((Combo) control).setText(fieldValue);
			}
		} catch (IOException e) {
			// When reading fails the error is only logged and the control keeps its content.
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Removes the field named by the button's "fieldName" from the file of its "ObjectName".
	 */
	public static void removeDefaultFieldValue(Button button) {
		String objectName = (String) button.getData("ObjectName");
		try {
			Properties properties = loadProperties(objectName);
			properties.remove(button.getData("fieldName"));
			// The file is rewritten even when the field was not in it.
			storeProperties(objectName, properties);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

	private static void saveDefaultValue(Control control, String value, int length) throws IOException {
		String objectName = (String) control.getData("ObjectName");
		// Read, change, write: the other fields of the object's file are kept.
		Properties properties = loadProperties(objectName);
		// Label and type are appended as objects, so a missing one is written as "null".
		properties.setProperty((String) control.getData("fieldName"), new StringBuilder().append(control.getData("fieldLabel")).append(";")
				.append(value).append(";").append(length).append(";").append(control.getData("fieldType")).toString());
		storeProperties(objectName, properties);
	}

	private static Properties loadProperties(String objectName) throws IOException {
		Properties properties = new Properties();
		File file = new File(getDefaultFieldValueFileName(objectName));
		// Without a file the properties start empty, and the first save creates the file.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		return properties;
	}

	private static void storeProperties(String objectName, Properties properties) throws IOException {
		try (OutputStream out = new FileOutputStream(getDefaultFieldValueFileName(objectName))) {
			// store writes this comment after "#" as the first line, followed by a date comment
			// line.
			properties.store(out, " defaultFieldValue " + objectName);
		}
	}
}
