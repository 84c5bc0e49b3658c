/*
 * Keeps list-view filter settings in small text files under MdPlugin.MDCMS_FOLDER_PATH_PERM and
 * moves saved filter values between those files, the view model (IModel) and the SWT filter
 * controls. Three kinds of file are used: FILTER_<id>.filter holds one "fieldId;flag" line per
 * filter field, in display order. FILTERSEARCH_<id>[_<session>].filter holds named filter
 * collections, each a SEARCH_START / name / "id;value/id;value" / SEARCH_END block; session 0
 * means the global file. FILTERSEARCH_<id>_LAST.filter holds the last saved collection name.
 * Saving writes a block and refreshes the name combo; loading parses a block into a map, pushes it
 * into the controls and the model, and createVisibleOrderedFilterFields then decides which filter
 * fields are shown and in which order.
 */
package com.md.mdcms;

import com.md.mdcms.dialogs.FilterSaveDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CustomDdlDescription;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FilterObject;
import com.md.mdcms.model.FilterStatus;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.ModelObject;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.FilterSearchNameValidator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Static helpers only; the methods that touch the filter files synchronize on the class, so reads
 * and rewrites of the same file from different callers don't interleave.
 */
public class FilterHandler implements MdConstants {

	private static Logger LOG = LogManager.getLogger(FilterHandler.class);

	/**
	 * With allSelected the order file is deleted rather than written, so readFilterObjects later
	 * returns null and the default field order from getInitialFilterFieldIdList applies again.
	 */
	public static synchronized void saveFilterObjects(String listViewId, List<IModel> filterObjects, boolean allSelected) {
		File file = new File(getFilterFileName(listViewId));

		try {
			if (allSelected) {
				FileUtils.forceDelete(file);
				return;
			}

			// A new file is created; an existing one is truncated to empty so the append loop
			// below starts from nothing instead of adding to old lines.
			if (!file.exists()) {
				boolean success = file.createNewFile();
				if (!success) {
					// If the file can't be created the user gets a message and nothing is written.
					new MdMessage(30, "File : " + file.getAbsoluteFile()
							+ " to store filter preferences can't be created. Please check security rights for this file path!");
					return;
				}
			} else {
				FileUtils.writeStringToFile(file, "", StandardCharsets.UTF_8, false);
			}

			// Each model contributes only its first field, written as "id;value";
			// readFilterObjects splits these lines back on ";".
			for (IModel filterObject : filterObjects) {
				FileUtils.write(file, filterObject.getField(0).getId() + ";" + filterObject.getField(0).getValue() + "\n",
						StandardCharsets.UTF_8, true);
			}

		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Returns null when no order file exists, which callers treat as "no saved order", as distinct
	 * from an empty list for an empty file. Each line becomes a ModelObject holding one Field
	 * built from the two halves of the line, e.g. "FNAME;true" gives a Field with id FNAME and
	 * value true.
	 */
	public static synchronized List<IModel> readFilterObjects(String listViewId) {
		List<IModel> filterObjects = null;
		try {
			File file = new File(getFilterFileName(listViewId));
			if (file.exists()) {
				List<String> filterFieldIdList = FileUtils.readLines(file, StandardCharsets.UTF_8);
				filterObjects = new ArrayList<IModel>();
				IModel modelObject = null;
				String[] splitLine;
				for (String line : filterFieldIdList) {
					splitLine = line.split(";");
					modelObject = new ModelObject();
					modelObject.putField(new Field(splitLine[0], splitLine[1]));
					filterObjects.add(modelObject);
				}
				return filterObjects;
			} else {
				return null;
			}
		} catch (IOException e) {
			MdLog.logError(LOG, e);
			return null;
		}

	}

	/**
	 * For listViewId ORD this yields <folder>/FILTER_ORD.filter.
	 */
	private static String getFilterFileName(String listViewId) {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_PERM);
		sb.append(File.separator);
		sb.append("FILTER");
		sb.append("_");
		sb.append(listViewId);
		sb.append(".filter");
		return sb.toString();
	}

	/**
	 * For listViewId ORD and session 3 this yields <folder>/FILTERSEARCH_ORD_3.filter; session 0
	 * (or negative) leaves the suffix off and names the global file FILTERSEARCH_ORD.filter.
	 */
	private static String getFilterSearchFileName(String listViewId, int sessionId) {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_PERM);
		sb.append(File.separator);
		sb.append("FILTERSEARCH");
		sb.append("_");
		sb.append(listViewId);
		// Only positive session ids get their own file, which is why callers pass 0 to reach the
		// global collections.
		if (sessionId > 0) {
			sb.append("_");
			sb.append(sessionId);
		}
		sb.append(".filter");
		return sb.toString();
	}

	/**
	 * For listViewId ORD this yields <folder>/FILTERSEARCH_ORD_LAST.filter, holding only the last
	 * saved collection name.
	 */
	private static String getFilterSearchFileNameLast(String listViewId) {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_PERM);
		sb.append(File.separator);
		sb.append("FILTERSEARCH");
		sb.append("_");
		sb.append(listViewId);
		sb.append("_");
		sb.append("LAST");
		sb.append(".filter");
		return sb.toString();
	}

	/**
	 * Decides which filter fields are shown and in what order, starting from the saved order (or
	 * the one passed from a combo change, which takes precedence) and appending fields not yet in
	 * that order. Example: initial ids [FA, FB, FC], saved order [FB;true, FA;false], FA empty in
	 * the view object: FB is kept, FA is dropped, FC is appended, giving [FB, FC]. With no saved
	 * order at all, every initial id is returned; an empty result becomes null.
	 */
	public static List<String> createVisibleOrderedFilterFields(IModel viewObject, String listViewId, boolean clearViewObjectValue,
			List<IModel> orderedFilterObjectsFromComboChange) {
		List<String> initialFilterFieldIdList = getInitialFilterFieldIdList(viewObject);
		List<IModel> orderedFilterObjects = readFilterObjects(listViewId);
		if (orderedFilterObjectsFromComboChange != null) {
			orderedFilterObjects = orderedFilterObjectsFromComboChange;
		}
		if (orderedFilterObjects != null) {
			List<String> orderedFilterNames = new ArrayList<String>();
			Field field = null;
			String fieldId = null;
			for (IModel model : orderedFilterObjects) {
				field = model.getField(0);
				fieldId = field.getId();
				// A field counts as visible if its flag is true, or, when values are not being
				// cleared, if the view object already holds a value for it; ids no longer in the
				// initial list are skipped so stale saved entries don't reappear.
				if (field.isTrue() || (!clearViewObjectValue && hasValueInViewObject(fieldId, viewObject))) {
					if (initialFilterFieldIdList.contains(fieldId)) {
						orderedFilterNames.add(fieldId);
					}
				} else if (clearViewObjectValue) {
					// Hidden fields lose their view-object value only in clearing mode, so a
					// filter that is not shown can't still restrict the list.
					clearViewObjectValue(fieldId, viewObject);
				}
				// Removing each handled id leaves only ids that the saved order didn't mention;
				// those are appended at the end in their initial order.
				initialFilterFieldIdList.remove(fieldId);
			}

			if (!initialFilterFieldIdList.isEmpty()) {
				for (String fieldIdE : initialFilterFieldIdList) {
					orderedFilterNames.add(fieldIdE);
				}
			}

			if (!orderedFilterNames.isEmpty()) {
				return orderedFilterNames;
			} else {
				return null;
			}

		} else {
			return getInitialFilterFieldIdList(viewObject);
		}

	}

	/**
	 * Resets an editable field to its empty value by type: "B" to "false", "N" to "0", anything
	 * else to ""; read-only fields and fields without a type are left as they are.
	 */
	private static void clearViewObjectValue(String fieldId, IModel viewObject) {
		Field field = viewObject.getFieldsField(fieldId);

		if (field != null) {
			if (field.canEdit()) {
				String fieldType = field.getType();

				if (fieldType != null) {
					if (fieldType.equals("B")) {
						field.setValue("false");
					} else if (fieldType.equals("N")) {
						field.setValue("0");
					} else {
						field.setValue("");
					}
				}
			}
		}
	}

	/**
	 * Decides whether a field holds a value that would restrict the filter: type "B" only when it
	 * is "true", types "N", "D" and "T" when it is neither "0" nor "", other types when it is not
	 * blank after trimming. A missing field, type or value counts as no value.
	 */
	private static boolean hasValueInViewObject(String fieldId, IModel viewObject) {

		Field field = viewObject.getFieldsField(fieldId);

		if (field != null) {
			String fieldType = field.getType();

			if (fieldType != null) {
				String fieldValue = field.getValue();

				if (fieldValue != null) {
					if (fieldType.equals("B")) {
						if (fieldValue.equals("true")) {
							return true;
						} else {
							return false;
						}
					} else if (fieldType.equals("N") || fieldType.equals("D") || fieldType.equals("T")) {
						if (fieldValue.equals("0") || fieldValue.equals("")) {
							return false;
						} else {
							return true;
						}
					} else {
						if (fieldValue.trim().equals("")) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Asks for a name, optionally removes an existing collection of that name, appends the current
	 * filter values as a new block to the global or session file, remembers the name as last used
	 * and reloads the combo. Returns true only when the block was written; cancelling or an
	 * IOException gives false.
	 */
	public static synchronized boolean saveFilterValues(IModel viewObject, List<Object> uiFilterObjects, Combo filterCombo, String listViewId,
			Integer sessionId) {
		String lastFilterSearchName = getLastFilterName(listViewId);
		// The dialog is prefilled with the last saved name, so saving again under the same name
		// needs only a confirmation.
		FilterSaveDialog dialog = new FilterSaveDialog(MdUtil.getShellWithLocation(), "Enter name for this filter collection",
				"Please enter a name for this filter collection", lastFilterSearchName.trim(),
				new FilterSearchNameValidator(listViewId, sessionId));

		if (dialog.open() == Window.OK) {
			String newFilterSearchName = dialog.getValue();
			// Overwriting is done only when the user asked for it and the name really exists among
			// the global and session collections.
			boolean overwrite = isOverwrite(listViewId, newFilterSearchName, dialog.isOverwrite(), sessionId);
			boolean global = dialog.isGlobal();
			if (overwrite) {
				// The old block is removed first so the new one doesn't sit beside it under the
				// same name.
				deleteFilterSearchValuesMain(newFilterSearchName, listViewId, sessionId);
			}

			File file = null;
			// A global collection goes to the session-0 file, which every session reads first in
			// getFilterSearchNames.
			if (global) {
				file = new File(getFilterSearchFileName(listViewId, 0));
			} else {
				file = new File(getFilterSearchFileName(listViewId, sessionId));
			}

			try {
				if (!file.exists()) {
					file.createNewFile();
				}

				// The block layout (start marker, name line, one values line, end marker) is what
				// readFilterSearchFile, processRemove, readFilterValues and
				// getSavedFilterValueMapName rely on; the values line must stay a single line.
				FileUtils.write(file, "SEARCH_START\n", StandardCharsets.UTF_8, true);

				FileUtils.write(file, newFilterSearchName + "\n", StandardCharsets.UTF_8, true);

				String lineToWrite = writeFilterCollection(uiFilterObjects, viewObject, sessionId);

				FileUtils.write(file, lineToWrite + "\n", StandardCharsets.UTF_8, true);

				FileUtils.write(file, "SEARCH_END\n", StandardCharsets.UTF_8, true);

				saveLastFilterName(listViewId, newFilterSearchName);

				String[] filterSearchNames = getFilterSearchNames(listViewId, sessionId);
				// The combo is refilled from both files so it shows the new name in sorted
				// position.
				filterCombo.setItems(filterSearchNames);
				// Modify listeners are taken off while selecting so the programmatic selection
				// doesn't trigger the handlers that load a collection; they are put back right
				// after.
				Listener[] listeners = MdUtil.removeListeners(filterCombo, SWT.Modify);
				filterCombo.select(findIndexOfLastSaved(filterSearchNames, newFilterSearchName));
				MdUtil.addListeners(filterCombo, SWT.Modify, listeners);
				return true;

			} catch (IOException e) {
				MdLog.logError(LOG, e);
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Returns the position of the name in the array, or 0 (the blank entry) when it isn't found.
	 */
	private static int findIndexOfLastSaved(String[] filterSearchNames, String newFilterSearchName) {
		int index = 0;
		for (String filterSearchName : filterSearchNames) {
			if (filterSearchName.equals(newFilterSearchName)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Returns the first line of the LAST file, or "" when the file doesn't exist or can't be read.
	 */
	private static String getLastFilterName(String listViewId) {
		File file = new File(getFilterSearchFileNameLast(listViewId));
		if (file.exists()) {
			try {
				List<String> inLines = FileUtils.readLines(file, StandardCharsets.UTF_8);
				return inLines.get(0);
			} catch (IOException e) {
				MdLog.logError(LOG, e);
				return "";
			}

		} else {
			return "";
		}
	}

	/**
	 * Writing with append set to false replaces any previous name, so the file always holds just
	 * the latest one.
	 */
	private static void saveLastFilterName(String listViewId, String newFilterSearchName) {
		File file = new File(getFilterSearchFileNameLast(listViewId));

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileUtils.write(file, newFilterSearchName, StandardCharsets.UTF_8, false);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

	private static String writeFilterCollection(List<Object> uiFilterObjects, IModel viewObject, Integer sessionId) {
		StringBuffer sb = new StringBuffer();

		List<String> filterFieldIdsList = getInitialFilterFieldIdList(viewObject);

		for (String filterId : filterFieldIdsList) {
			String fieldValue = determineFilterFieldValue(filterId, uiFilterObjects, viewObject);
			// "/" separates the pairs, so a slash inside a value is written as "#@#@";
			// fillFilterAndModelFields turns it back into "/".
			if (fieldValue.contains("/")) {
				fieldValue = fieldValue.replace("/", "#@#@");
			}
			sb.append(filterId + ";" + fieldValue + "/");

			if (CUSTOM_FILTER_FIELD_ID.contains(filterId)) {
				String customFieldValue = determineFilterFieldValue("FCVAL", uiFilterObjects, viewObject);
				// An empty FCVAL value is written as a single space, which the reader turns back
				// into "".
				if (customFieldValue == null || customFieldValue.equals("")) {
					customFieldValue = " ";
				}
				if (customFieldValue.contains("/")) {
					customFieldValue = customFieldValue.replace("/", "#@#@");
				}
				sb.append("FCVAL;" + customFieldValue + "/");
			}
		}
		// Drops the trailing "/" that the loop leaves after the last pair.
		return sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * Gets a field's value in the stored form: the model's initial value unless a control for the
	 * field exists, in which case the control wins. Text in a date field is converted only when it
	 * has exactly 10 characters, otherwise "0"; non-blank text in a time field is converted using
	 * the field length, otherwise "0". A combo gives the code of its selected entry from the
	 * SelectItemData stored under "selectItemData"; a check button gives "true" or "false".
	 */
	private static String determineFilterFieldValue(String filterId, List<Object> uiFilterObjects, IModel viewObject) {
		Field field = viewObject.getFieldsField(filterId);
		String fieldValue = field.getInitValue();
		if (uiFilterObjects != null) {
			Object filterObject = getFilterObject(uiFilterObjects, filterId);
			if (filterObject != null) {
				String filterFieldValue = null;
				if (filterObject instanceof Text) {

					Text text = (Text) filterObject;
					filterFieldValue = text.getText();
					if (field.isNumberType()) {
						if (filterFieldValue.trim().equals("")) {
						}
					} else if (field.isDateType()) {
						if (!"".equals(filterFieldValue.trim()) && filterFieldValue.length() == 10) {
							filterFieldValue = DateTimeUtil.convertDateToIntern(filterFieldValue, viewObject.getSessionId());
						} else {
							filterFieldValue = "0";
						}
					} else if (field.isTimeType()) {
						if (!"".equals(filterFieldValue.trim())) {
							filterFieldValue = DateTimeUtil.convertTimeToIntern(filterFieldValue, field.getLength(), viewObject.getSessionId());
						} else {
							filterFieldValue = "0";
						}
					}

				} else if (filterObject instanceof Combo) {
					Combo combo = (Combo) filterObject;

					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					filterFieldValue = sid.getCodeForCombo(combo);

				} else if (filterObject instanceof Button) {
					Button button = (Button) filterObject;
					filterFieldValue = String.valueOf(button.getSelection());
				}
				fieldValue = filterFieldValue;
			}

		}

		// An empty value becomes a single space so the pair still has something after the ";";
		// fillFilterAndModelFields maps " " back to "".
		if (fieldValue.equals("")) {
			fieldValue = " ";
		}
		return fieldValue;
	}

	/**
	 * Builds the same "id;value/..." line from the controls alone, taking each id and type from
	 * the control's "fieldId" and "fieldType" data; blank type "N" text becomes "0", and dates and
	 * times are converted as in determineFilterFieldValue. Controls without an id or value are
	 * skipped. Without controls, the view object's values of the initial filter fields are used,
	 * with empty ones written as " ".
	 */
	private static String writeFilterCollectionOld(List<Object> uiFilterObjects, IModel viewObject, Integer sessionId) {
		String fieldId = null;
		String fieldValue = null;
		String fieldType = null;
		int fieldLength = 0;

		StringBuffer sb = new StringBuffer();

		if (uiFilterObjects != null) {
			for (Object filterObject : uiFilterObjects) {
				fieldId = null;
				fieldValue = null;

				if (filterObject instanceof Text) {

					Text text = (Text) filterObject;
					fieldId = (String) text.getData("fieldId");
					fieldType = (String) text.getData("fieldType");
					fieldValue = text.getText();
					fieldLength = text.getTextLimit();

					if ("N".equals(fieldType)) {
						if (fieldValue.trim().equals("")) {
							fieldValue = "0";
						}
					} else if ("D".equals(fieldType)) {
						if (!"".equals(fieldValue.trim()) && fieldValue.length() == 10) {
							fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, sessionId);
						} else {
							fieldValue = "0";
						}
					} else if ("T".equals(fieldType)) {
						if (!"".equals(fieldValue.trim())) {
							fieldValue = DateTimeUtil.convertTimeToIntern(fieldValue, fieldLength, sessionId);
						} else {
							fieldValue = "0";
						}
					}

					if (fieldValue.equals("")) {
						fieldValue = " ";
					}

				} else if (filterObject instanceof Combo) {
					Combo combo = (Combo) filterObject;
					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					fieldId = (String) combo.getData("fieldId");
					fieldValue = sid.getCodeForCombo(combo);
				} else if (filterObject instanceof Button) {
					Button button = (Button) filterObject;
					fieldId = (String) button.getData("fieldId");
					fieldValue = String.valueOf(button.getSelection());
				}

				if (fieldId != null && fieldValue != null) {
					sb.append(fieldId + ";" + fieldValue + "/");
				}
			}
		} else {
			List<String> filterFieldIdsList = getInitialFilterFieldIdList(viewObject);

			for (String filterId : filterFieldIdsList) {
				fieldValue = viewObject.getFieldValue(filterId);
				if (fieldValue == null || fieldValue.equals("")) {
					fieldValue = " ";
				}
				sb.append(filterId + ";" + fieldValue + "/");
			}
		}

		return sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * Returns true only when overwrite was requested and searchName is one of the existing
	 * collection names from either file.
	 */
	private static boolean isOverwrite(String listViewId, String searchName, boolean overwrite, Integer sessionId) {
		if (overwrite) {
			String[] existingFilterSearchNames = FilterHandler.getFilterSearchNames(listViewId, sessionId);
			for (String filterSearchName : existingFilterSearchNames) {
				if (filterSearchName.equals(searchName)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Tries the session file first; only if nothing was removed there (result below 2) is the
	 * global file tried. Returns true when either file lost the named block.
	 */
	public synchronized static boolean deleteFilterSearchValuesMain(String searchName, String listViewId, Integer sessionId) {
		if (FilterHandler.deleteFilterSearchValues(searchName, listViewId, sessionId) < 2) {
			if (FilterHandler.deleteFilterSearchValues(searchName, listViewId, 0) == 2) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Removes the named filter collection from the filter search file of the given session.
	 * 
	 * @return 0 if nothing was removed, 1 on a read or write error, 2 if the collection was removed
	 */
	public synchronized static int deleteFilterSearchValues(String searchName, String listViewId, Integer sessionId) {
		try {
			File oldFile = new File(getFilterSearchFileName(listViewId, sessionId));
			List<String> oldLines = FileUtils.readLines(oldFile, StandardCharsets.UTF_8);
			List<String> newLines = processRemove(oldLines, searchName);
			// An unchanged line count means no block matched, so the file is left alone and 0 is
			// returned.
			if (newLines.size() != oldLines.size()) {
				File newFile = new File(getFilterSearchFileName("NEWER" + listViewId, sessionId));
				for (String newLine : newLines) {
					FileUtils.write(newFile, newLine + "\n", StandardCharsets.UTF_8, true);
				}
				FileUtils.forceDelete(oldFile);
				boolean successfullRename = newFile.renameTo(oldFile);
				if (successfullRename) {
					MdLog.logDebug(LOG, "renaming to: " + oldFile.getName() + " successfull");
					return 2;
				} else {
					// If every block was removed no line was written, so the temporary file
					// doesn't exist and the rename fails; the LAST file is then deleted too, and
					// the result is still 2 because the original file is gone.
					MdLog.logDebug(LOG, "renaming to: " + oldFile.getName() + " not successfull");
					File file = new File(getFilterSearchFileNameLast(listViewId));
					if (file.exists()) {
						FileUtils.forceDelete(file);
					}
					return 2;
				}
			} else {
				return 0;
			}
		} catch (IOException e) {
			return 1;
		}
	}

	/**
	 * Buffers each block's lines until SEARCH_END and copies the buffer only when no line in it
	 * equals searchName. Example: blocks named A and B, removing B, keeps only the four lines of
	 * A.
	 */
	private static List<String> processRemove(List<String> oldLines, String searchName) {
		List<String> newLines = new ArrayList<String>();
		List<String> stackLines = new ArrayList<String>();
		boolean doWrite = true;
		for (String line : oldLines) {
			stackLines.add(line);
			if (line.equals(searchName)) {
				doWrite = false;
			}
			if (line.equals("SEARCH_END")) {
				if (doWrite) {
					for (String stackLine : stackLines) {
						newLines.add(stackLine);
					}
				}
				stackLines = new ArrayList<String>();
				doWrite = true;
			}
		}
		return newLines;
	}

	/**
	 * Removes the block at a 1-based position in the session file by copying every other line to a
	 * temporary file and renaming it over the original. Example: selectionIndex 2 skips from the
	 * second SEARCH_START through its SEARCH_END.
	 */
	public synchronized static boolean deleteFilterValues(int selectionIndex, String listViewId, Integer sessionid) {
		File oldFile = new File(getFilterSearchFileName(listViewId, sessionid));
		File newFile = new File(getFilterSearchFileName("NEWER" + listViewId, sessionid));
		try {
			List<String> lines = FileUtils.readLines(oldFile, StandardCharsets.UTF_8);
			int counter = 1;
			boolean doWrite = true;
			for (String line : lines) {
				if (line.equals("SEARCH_START")) {
					// counter counts blocks from 1 and is raised at each SEARCH_END, so it already
					// names the next block when its SEARCH_START arrives.
					if (counter == selectionIndex) {
						doWrite = false;
					}
				}
				if (doWrite) {
					FileUtils.write(newFile, line + "\n", StandardCharsets.UTF_8, true);
				}
				if (line.equals("SEARCH_END")) {
					doWrite = true;
					counter++;
				}
			}

			FileUtils.forceDelete(oldFile);

			boolean successfullRename = newFile.renameTo(oldFile);

			if (successfullRename) {
				MdLog.logDebug(LOG, "renaming to: " + oldFile.getName() + " successfull");
				return true;
			} else {
				MdLog.logDebug(LOG, "renaming to: " + oldFile.getName() + " not successfull");
				return true;
			}

		} catch (IOException e) {
			MdLog.logError(LOG, e);
			return false;
		}
	}

	/**
	 * Collects names from the global file, then the session file, behind a leading " " entry, and
	 * sorts them with SearchNameComparator; the blank entry gives the combo a "no filter" choice.
	 */
	public static String[] getFilterSearchNames(String listViewId, Integer sessionId) {
		MdLog.logDebug(LOG, "getFilterSearchNames entered");
		List<String> searchNameList = new ArrayList<String>();
		searchNameList.add(" ");

		// global first
		File file = new File(getFilterSearchFileName(listViewId, 0));
		searchNameList.addAll(readFilterSearchFile(file));

		file = new File(getFilterSearchFileName(listViewId, sessionId));
		searchNameList.addAll(readFilterSearchFile(file));

		Collections.sort(searchNameList, new SearchNameComparator());

		String[] searchNameArray = new String[searchNameList.size()];
		MdLog.logDebug(LOG, "getFilterSearchNames exit");
		return searchNameList.toArray(searchNameArray);
	}

	/**
	 * The line after each SEARCH_START is a collection name; a missing or unreadable file yields
	 * an empty list.
	 */
	private static List<String> readFilterSearchFile(File file) {
		List<String> searchNameList = new ArrayList<String>();

		if (file.exists()) {

			try {
				List<String> lines;
				lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
				boolean fetchName = false;
				if (lines != null && !lines.isEmpty()) {
					for (String line : lines) {
						if (fetchName) {
							searchNameList.add(line);
							fetchName = false;
						}
						if (line.equals("SEARCH_START")) {
							fetchName = true;
						}
					}
					return searchNameList;
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
			}
		}
		return searchNameList;
	}

	/**
	 * Loads the block at a 1-based position in the session file: after the matching SEARCH_START
	 * the next line is the name and the one after it holds the values, which are pushed into the
	 * model and the controls before returning.
	 */
	public synchronized static void readFilterValues(int selectionIndex, IModel viewObject, List<Object> uiFilterObjects, String listViewId,
			Integer sessionId) {
		File file = new File(getFilterSearchFileName(listViewId, sessionId));
		if (file.exists()) {
			try {
				List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
				if (lines != null && !lines.isEmpty()) {
					int counter = 1;
					boolean fetchName = false;
					boolean fetchFields = false;
					boolean canStop = false;
					for (String line : lines) {
						if (fetchFields) {
							fillFilterAndModelFields(line, viewObject, uiFilterObjects);
							fetchFields = false;
							canStop = true;
							if (canStop) {
								return;
							}
						}
						if (fetchName) {
							fetchName = false;
							fetchFields = true;
						}
						// counter is raised at every SEARCH_START, so selectionIndex 1 means the
						// first block in the file.
						if (line.equals("SEARCH_START")) {
							if (selectionIndex == counter) {
								fetchName = true;
							}
							counter++;
						}
					}
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
			}
		}
	}

	/**
	 * Looks for the named collection in the global file first and falls back to the session file;
	 * returns null when neither has it. Loading the map also fills the view object and any
	 * controls passed in.
	 */
	public static Map<String, String> getSavedFilterIdValueMapName(String filterSearchName, IModel viewObject, List<Object> uiFilterObjects,
			String listViewId) {
		MdLog.logDebug(LOG, "getSavedFilterIdValueMapName entered");
		Map<String, String> savedFilterIdValueMap = null;
		File file = new File(getFilterSearchFileName(listViewId, 0));
		savedFilterIdValueMap = getSavedFilterValueMapName(file, viewObject, uiFilterObjects, filterSearchName);
		if (savedFilterIdValueMap == null) {
			file = new File(getFilterSearchFileName(listViewId, viewObject.getSessionId()));
			savedFilterIdValueMap = getSavedFilterValueMapName(file, viewObject, uiFilterObjects, filterSearchName);
		}
		MdLog.logDebug(LOG, "getSavedFilterIdValueMapName exit");
		return savedFilterIdValueMap;
	}

	/**
	 * Takes the first line equal to the name and parses the next line as the values line; returns
	 * null if the name isn't found or the file can't be read.
	 */
	private static Map<String, String> getSavedFilterValueMapName(File file, IModel viewObject, List<Object> uiFilterObjects, String filterSearchName) {
		if (file.exists()) {
			try {
				List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
				if (lines != null && !lines.isEmpty()) {
					boolean fetchFields = false;
					for (String line : lines) {
						if (fetchFields) {
							return fillFilterAndModelFields(line, viewObject, uiFilterObjects);
						}
						if (line.equals(filterSearchName)) {
							fetchFields = true;
						}
					}
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
			}
		}
		return null;
	}

	/**
	 * Loads a named collection into the model and controls, then works out whether the current set
	 * of filter controls still fits it. allFilterFieldsCreated ends false when a custom filter
	 * field changed value, when a hidden field now has a saved value but no control, or when a
	 * hidden field without value still has one.
	 */
	public synchronized static FilterStatus readFilterValuesUpdateViewObjectGetFilterFieldsName(String filterSearchName, IModel viewObject,
			List<Object> uiFilterObjects, String listViewId) {
		MdLog.logDebug(LOG, "readFilterValuesUpdateViewObjectGetFilterFieldsName entered");
		FilterStatus filterStatus = new FilterStatus();
		// The custom field value is read before loading so customFilterFieldChanged can compare it
		// with the value the saved collection brings.
		String customFieldValue = viewObject.getFieldValue("FCFLDP");
		if (customFieldValue == null) {
			customFieldValue = viewObject.getFieldValue("FCFLDT");
		}
		Map<String, String> savedFilterIdValueMap = getSavedFilterIdValueMapName(filterSearchName, viewObject, uiFilterObjects, listViewId);
		// The order list returned by readFilterObjects is changed in place below and handed back
		// through FilterStatus, so createVisibleOrderedFilterFields can use it as its combo-change
		// order.
		List<IModel> orderedFilterObjects = readFilterObjects(listViewId); // names and value true or false
		boolean allUIFilterFieldsAreCreated = true;
		if (orderedFilterObjects != null) {
			String filterObjectId = null;
			String savedFilterObjectValue = null;
			String fieldType = null;
			for (IModel filterObject : orderedFilterObjects) { // change value
				// in view
				// object
				filterObjectId = filterObject.getField(0).getId();
				MdLog.logDebug(LOG, "filterObjectId: " + filterObjectId);
				savedFilterObjectValue = savedFilterIdValueMap.get(filterObjectId);
				fieldType = viewObject.getFieldsField(filterObjectId).getType();
				// filter value from map
				if (savedFilterObjectValue == null || savedFilterObjectValue.equals(" ")) {
					savedFilterObjectValue = "";
				}
				if (allUIFilterFieldsAreCreated) {
					// The check runs only while nothing has failed yet, and needCustomFieldChange
					// is set true each time it runs, so it is true whenever the first field is
					// reached.
					allUIFilterFieldsAreCreated = FilterHandler.customFilterFieldChanged(viewObject, filterObjectId, customFieldValue);
					filterStatus.setNeedCustomFieldChange(true);
				}
				viewObject.setFieldValue(filterObjectId, savedFilterObjectValue);
				// A hidden field is marked visible when the saved collection gives it a value
				// ("true" for type "B", non-empty for other types).
				if (!filterObject.getField(0).isTrue()) {
					// not visible, saved filter may have a
					// value
					if ((fieldType.equals("B") && savedFilterObjectValue.equals("true")) || (!fieldType.equals("B") && !savedFilterObjectValue.equals(""))) {
						filterObject.getField(0).setValue("true");
						if (FilterHandler.getUiFilterFieldObject(uiFilterObjects, filterObjectId) == null) {
							allUIFilterFieldsAreCreated = false;
						}
					} else {
						if (FilterHandler.getUiFilterFieldObject(uiFilterObjects, filterObjectId) != null) {
							allUIFilterFieldsAreCreated = false;
						}
					}
				}
			}
			filterStatus.setOrderedFilterObjectsFromComboChange(orderedFilterObjects);
		} else {
			// Without a saved order every initial filter field takes its value from the map; no
			// visibility flags are changed.
			List<String> initialFilterFieldIds = getInitialFilterFieldIdList(viewObject);
			String filterValue = null;
			for (String filterId : initialFilterFieldIds) {
				filterValue = savedFilterIdValueMap.get(filterId);
				if (filterValue == null || filterValue.equals(" ")) {
					filterValue = "";
				}
				if (allUIFilterFieldsAreCreated) {
					allUIFilterFieldsAreCreated = FilterHandler.customFilterFieldChanged(viewObject, filterId, customFieldValue);
					filterStatus.setNeedCustomFieldChange(true);
				}
				viewObject.setFieldValue(filterId, filterValue);
			}
		}
		filterStatus.setAllFilterFieldsCreated(allUIFilterFieldsAreCreated);
		MdLog.logDebug(LOG, "readFilterValuesUpdateViewObjectGetFilterFieldsName exit");
		return filterStatus;
	}

	/**
	 * Loads the collection named by the FilterObject's label for its list view, using the
	 * FilterObject itself as the model and no controls.
	 */
	public static Map<String, String> getSavedFilterIdValueMap(FilterObject filterObject) {
		MdLog.logDebug(LOG, "populateSelectedObjectWithFilterValues entered");
		String filterSearchName = filterObject.getLabel();
		String listViewId = filterObject.getListViewId();
		return FilterHandler.getSavedFilterIdValueMapName(filterSearchName, filterObject, null, listViewId);
	}

	/**
	 * Returns false only for a custom filter field whose current model value differs from
	 * oldFilterValue; every other field, and a custom field with no value, gives true.
	 */
	private static boolean customFilterFieldChanged(IModel viewObject, String filterId, String oldFilterValue) {
		if (CUSTOM_FILTER_FIELD_ID.contains(filterId)) {
			String currentViewObjectValue = viewObject.getFieldValue(filterId);
			if (currentViewObjectValue != null) {
				if (!currentViewObjectValue.equals(oldFilterValue)) {
					return false;
				}
			}
		}
		return true;
	}

	private static synchronized Map<String, String> fillFilterAndModelFields(String line, IModel viewObject, List<Object> uiFilterObjects) {
		String[] idsValuesArray = line.split("/");
		Map<String, String> filterIdValueMap = new HashMap<String, String>();
		for (String idValueString : idsValuesArray) {
			if (idValueString.contains(";")) {
				String[] idValueSplit = idValueString.split(";");
				String fieldId = idValueSplit[0];
				String fieldValue = "";
				if (idValueSplit.length > 1) {
					fieldValue = idValueSplit[1];
					if (fieldValue.contains("#@#@")) {
						fieldValue = fieldValue.replace("#@#@", "/");
					}
					if (fieldValue.equals(" ")) {
						fieldValue = "";
					}
				} else {
					MdLog.logDebug(LOG, "filter idValueString off " + idValueString);
				}

				filterIdValueMap.put(fieldId, fieldValue);
			}
		}
		FilterHandler.fillModelAndUIFields(filterIdValueMap, viewObject, uiFilterObjects);
		return filterIdValueMap;
	}

	/**
	 * Pushes the map into every live control, then writes every map entry into the view object. A
	 * failure on one control is logged and the loop goes on with the next.
	 */
	private static synchronized void fillModelAndUIFields(Map<String, String> savedFilterIdValueMap, IModel viewObject, List<Object> uiFilterObjects) {
		if (uiFilterObjects != null) {
			Text text = null;
			Combo combo = null;
			Button button = null;

			for (Object object : uiFilterObjects) {
				try {
					if (object instanceof Text) {
						MdLog.logDebug(LOG, "is Text");
						text = (Text) object;
						if (text.isDisposed()) {
							MdLog.logDebug(LOG, "text is disposed");
							continue;
						}
						String fieldId = (String) text.getData("fieldId");

						MdLog.logDebug(LOG, "is Text id: " + fieldId);
						String fieldValue = savedFilterIdValueMap.get(fieldId);

						if (fieldValue == null) {
							fieldValue = "";
						}

						// Date text is converted to display form only when it has 8 characters and
						// time text only when it has 6; other values are shown as stored.
						fieldValue = fieldValue.trim();

						String fieldType = (String) text.getData("fieldType");

						if ("D".equals(fieldType)) {
							if (!"".equals(fieldValue.trim()) && fieldValue.length() == 8) {
								fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, viewObject.getSessionId());
							}
						} else if ("T".equals(fieldType)) {
							if (!"".equals(fieldValue.trim()) && fieldValue.length() == 6) {
								fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, viewObject.getSessionId());
							}
						}
						text.setText(fieldValue);

					} else if (object instanceof Combo) {
						MdLog.logDebug(LOG, "is Combo");
						combo = (Combo) object;
						if (combo.isDisposed()) {
							MdLog.logDebug(LOG, "combo is disposed");
							continue;
						}
						String fieldId = (String) combo.getData("fieldId");
						MdLog.logDebug(LOG, "is Combo id: " + fieldId);
						Field field = viewObject.getFields().get(fieldId);
						String fieldValue = savedFilterIdValueMap.get(fieldId);
						if (fieldValue == null) {
							// A missing combo value becomes " ", the same placeholder used for
							// empty values in the file.
							fieldValue = " ";
						}
						SelectItemData sid = null;

						// Fields listed in MdStore.dropDownFieldsNotDDL take their entries from
						// the view object; others use the combo's own SelectItemData or, failing
						// that, the store's list for the field.
						if (MdStore.dropDownFieldsNotDDL.contains(fieldId)) {
							sid = viewObject.getDdl(fieldId);
						} else {

							sid = (SelectItemData) combo.getData("selectItemData");
							if (sid == null) {
								sid = MdStore.getDdl(viewObject.getSessionId(), field);
							}
						}

						if (sid != null) {

							// Listeners are detached while selecting so restoring a saved value
							// doesn't fire the combo's modify handling.
							Listener[] listeners = MdUtil.removeListeners(combo, SWT.Modify);
							combo.select(sid.getIndexWithCode(fieldValue));
							MdUtil.addListeners(combo, SWT.Modify, listeners);
						}

					} else if (object instanceof Button) {
						MdLog.logDebug(LOG, "is Button");
						button = (Button) object;
						if (button.isDisposed()) {
							MdLog.logDebug(LOG, "button is disposed");
							continue;
						}
						String fieldId = (String) button.getData("fieldId");
						MdLog.logDebug(LOG, "is Button id: " + fieldId);
						String fieldValue = savedFilterIdValueMap.get(fieldId);
						if (fieldValue == null || fieldValue.equals("")) {
							fieldValue = "false";
						}
						button.setSelection(Boolean.valueOf(fieldValue));
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		}
		// The model is updated even when no controls are given, so it always reflects the saved
		// collection.
		for (String fieldId : savedFilterIdValueMap.keySet()) {
			String fieldValue = savedFilterIdValueMap.get(fieldId);
			viewObject.setFieldValue(fieldId, fieldValue);
		}
	}

	/**
	 * True as soon as any model in the list has a field with the given name; false for an empty
	 * list.
	 */
	public static boolean filterObjectsContainsFilterField(List<IModel> filterObjects, String fieldName) {
		for (IModel model : filterObjects) {
			if (model.getFieldsField(fieldName) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Chooses 11, 8 or 5 from the field count. Examples: 4 gives 11 (4 % 4 == 0), 7 gives 11 (7 %
	 * 4 == 3), 10 gives 11, 3 gives 8 (3 % 3 == 0), 5 gives 8 (5 % 3 == 2), 9 gives 8, while 1 and
	 * 2 give 5.
	 */
	public static int calculateFilterColumns(int filterFieldsCount) {
		if (filterFieldsCount > 9 || (filterFieldsCount > 3 && (filterFieldsCount % 4 == 0 || filterFieldsCount % 4 > 2))) {
			return 11;
		} else {
			if (filterFieldsCount > 2 && (filterFieldsCount % 3 == 0 || filterFieldsCount % 3 > 1)) {
				return 8;
			}
			return 5;
		}
	}

	/**
	 * Takes the model properties of the view's list function and keeps ids that start with "F",
	 * exist in the view object and are not FCVAL, in property order.
	 */
	public static List<String> getInitialFilterFieldIdList(IModel viewObject) {
		List<String> filterFieldIdList = new ArrayList<String>();
		List<String> listProperties = MdStore.getFunctionDetail(viewObject.getLIST_FUNCTION()).getModel_properties();
		for (String fieldId : listProperties) {
			if (!fieldId.equals("FCVAL")) {
				if (fieldId.startsWith("F") && viewObject.getFieldsField(fieldId) != null) {
					filterFieldIdList.add(fieldId);
				}
			}
		}
		return filterFieldIdList;
	}

	/**
	 * Compares ids position by position; a null entry in filterObjects is skipped, and entries
	 * beyond the length of initialFilterFields are ignored.
	 */
	public static boolean checkAreEqual(List<IModel> filterObjects, List<String> initialFilterFields) {
		int index = 0;
		IModel modelObject;
		Field field;
		for (String fieldId : initialFilterFields) {
			modelObject = filterObjects.get(index);
			if (modelObject != null) {
				field = modelObject.getField(0);
				if (field == null || !field.getId().equals(fieldId)) {
					return false;
				}
			}
			index++;
		}

		return true;
	}

	/**
	 * Looks for the FCFLDP control first and falls back to FCFLDT; any exception during the lookup
	 * gives null.
	 */
	public static org.eclipse.swt.widgets.Control getCustomUiFilterFieldObject(List<Object> g_uiFilterObjects) {
		org.eclipse.swt.widgets.Control fieldControl = null;
		try {
			if (g_uiFilterObjects != null) {
				fieldControl = (org.eclipse.swt.widgets.Control) getUiFilterFieldObject(g_uiFilterObjects, "FCFLDP");
				if (fieldControl == null) {
					fieldControl = (org.eclipse.swt.widgets.Control) getUiFilterFieldObject(g_uiFilterObjects, "FCFLDT");
				}
			}
		} catch (Exception e) {
			fieldControl = null;
		}
		return fieldControl;
	}

	/**
	 * The filler control is the one whose fieldId is the custom field's id followed by "FILLER".
	 */
	public static Control getCustomUiFilterFillerFieldObject(List<Object> g_uiFilterObjects, Control customFieldControl) {
		String fieldId = (String) customFieldControl.getData("fieldId");
		Control fieldControl = (org.eclipse.swt.widgets.Control) getUiFilterFieldObject(g_uiFilterObjects, fieldId + "FILLER");
		if (fieldControl == null) {
			fieldControl = (org.eclipse.swt.widgets.Control) getUiFilterFieldObject(g_uiFilterObjects, fieldId + "FILLER");
		}

		return fieldControl;
	}

	/**
	 * Matches controls by their "fieldId" data and skips disposed ones; unlike getFilterObject it
	 * also matches Labels.
	 */
	public static Object getUiFilterFieldObject(Collection<Object> filterObjects, String fieldName) {
		for (Object object : filterObjects) {
			if (object instanceof Combo) {
				if (!((Combo) object).isDisposed()) {
					String fieldId = (String) ((Combo) object).getData("fieldId");
					if (fieldId.equals(fieldName)) {
						return object;
					}
				}
			} else if (object instanceof Text) {
				if (!((Text) object).isDisposed()) {
					String fieldId = (String) ((Text) object).getData("fieldId");
					if (fieldId.equals(fieldName)) {
						return object;
					}
				}
			} else if (object instanceof Button) {
				if (!((Button) object).isDisposed()) {
					String fieldId = (String) ((Button) object).getData("fieldId");
					if (fieldId.equals(fieldName)) {
						return object;
					}
				}
			} else if (object instanceof Label) {
				if (!((Label) object).isDisposed()) {
					String fieldId = (String) ((Label) object).getData("fieldId");
					if (fieldId.equals(fieldName)) {
						return object;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A combo yields its displayed text rather than its code, a check button "true" or "false";
	 * null when no control has that id.
	 */
	public static String getFilterFieldValue(List<Object> filterObjects, String fieldName) {
		for (Object object : filterObjects) {
			if (object instanceof Combo) {
				Combo comboObject = (Combo) object;
				String fieldId = (String) comboObject.getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return comboObject.getText();
				}
			} else if (object instanceof Text) {
				Text textObject = (Text) object;
				String fieldId = (String) textObject.getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return textObject.getText();
				}
			} else if (object instanceof Button) {
				String fieldId;
				Button button = (Button) object;
				fieldId = (String) ((Button) object).getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return button.getSelection() ? "true" : "false";
				}
			}
		}
		return null;
	}

	/**
	 * Returns the Combo, Text or Button whose "fieldId" data equals fieldName, or null; disposed
	 * state isn't checked here.
	 */
	public static Object getFilterObject(List<Object> filterObjects, String fieldName) {
		for (Object object : filterObjects) {
			if (object instanceof Combo) {
				Combo comboObject = (Combo) object;
				String fieldId = (String) comboObject.getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return comboObject;
				}
			} else if (object instanceof Text) {
				Text textObject = (Text) object;
				String fieldId = (String) textObject.getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return textObject;
				}
			} else if (object instanceof Button) {
				String fieldId;
				Button button = (Button) object;
				fieldId = (String) ((Button) object).getData("fieldId");
				if (fieldId.equals(fieldName)) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the controls no longer match what createVisibleOrderedFilterFields would
	 * show: a visible field without a control, a hidden field with one, or a custom filter field
	 * among the initial fields while an FCVAL control exists.
	 */
	public static boolean uiFilterFieldsNeedsChange(IModel viewObject, List<Object> uiFilterObjects, String listViewId) {
		// Clearing is off here, so fields that merely hold a value count as visible, the same rule
		// used when the controls are built.
		List<String> visibleOrderedFilterFields = createVisibleOrderedFilterFields(viewObject, listViewId, false, null);
		List<String> initialFilterFieldIds = getInitialFilterFieldIdList(viewObject);
		for (String filterFieldId : initialFilterFieldIds) {
			if (CUSTOM_FILTER_FIELD_ID.contains(filterFieldId) && getUiFilterFieldObject(uiFilterObjects, "FCVAL") != null) {
				return true;
			}
			if (visibleOrderedFilterFields != null && visibleOrderedFilterFields.contains(filterFieldId)) {
				if (getUiFilterFieldObject(uiFilterObjects, filterFieldId) == null) {
					return true;
				}
			} else {
				if (getUiFilterFieldObject(uiFilterObjects, filterFieldId) != null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * parentWidget must be a Combo carrying SelectItemData; the description of the selected entry
	 * is parsed and copied into the FCVAL field.
	 */
	public static void updateFcvalField(Widget parentWidget, Field fieldFcval) {
		MdLog.logDebug(LOG, "updateFcvalField entered");
		Combo combo = (Combo) parentWidget;
		SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
		CustomDdlDescription customDdlDescription = new CustomDdlDescription(sid.getDescriptionFor(combo.getSelectionIndex()));
		customDdlDescription.populateField(fieldFcval);
		MdLog.logDebug(LOG, "updateFcvalField exit");
	}

	/**
	 * Finds the list view id whose request code equals the item's id, taking the first match, and
	 * adds a FilterObject for every non-blank collection name of that view.
	 */
	public static void addFilterChildren(OptionListItem optionListItem) {
		MdLog.logDebug(LOG, "addFilterChildren entered");
		String id = optionListItem.getId();
		Integer sessionId = optionListItem.getSessionId();
		String keyToUse = null;
		for (String key : MdStore.viewIdToRequestCodeMap.keySet()) {
			if (MdStore.viewIdToRequestCodeMap.get(key).equals(id)) {
				keyToUse = key;
				break;
			}
		}

		String[] filterSearchNames = FilterHandler.getFilterSearchNames(keyToUse, sessionId);
		if (filterSearchNames != null && filterSearchNames.length > 0) {
			int index = 0;
			for (String filterSearchName : filterSearchNames) {
				if (!filterSearchName.trim().equals("")) {
					optionListItem.add(new FilterObject(filterSearchName, index, keyToUse, optionListItem.getSessionId()));
				}
				// The index counts blank entries too, so each FilterObject carries its position in
				// the full names array, including the leading " " entry.
				index++;
			}
		}
		MdLog.logDebug(LOG, "addFilterChildren exit");
	}

	/**
	 * A model contributes its selected filter name, any other object is cast to String; returns 0
	 * (the blank entry) when nothing matches.
	 */
	public static int getSelectionIndex(String[] filterSearchNames, Object object) {
		String searchFilterName = null;
		if (object instanceof IModel) {
			searchFilterName = ((IModel) object).getSelectedFilterName();
		} else {
			searchFilterName = (String) object;
		}
		int counter = 0;
		for (String filterName : filterSearchNames) {
			if (filterName.equals(searchFilterName)) {
				return counter;
			}
			counter++;
		}
		return 0;
	}

	/**
	 * Checks only container fields whose id starts with "F". A field present in the map must match
	 * exactly, except that screen "0" equals filter "". A field missing from the map matches only
	 * if its screen value is blank, "0" or "false". An empty or null field list counts as equal.
	 */
	public static boolean filterFieldsAreEqual(Container screenContainer, Map<String, String> filterFields) {
		List<Field> screenContainerFieldList = screenContainer.getFields();
		if (screenContainerFieldList != null && !screenContainerFieldList.isEmpty()) {

			for (Field screenContainerField : screenContainerFieldList) {
				String fieldId = screenContainerField.getId();
				String valueOfScreenContainerField = screenContainerField.getValue();
				if (fieldId.startsWith("F")) {
					String valueOfFilterField = filterFields.get(fieldId);
					if (valueOfFilterField != null) {
						if (valueOfScreenContainerField.equals("0") && valueOfFilterField.equals("")) {
							valueOfFilterField = "0";
						}
						if (!valueOfFilterField.equals(valueOfScreenContainerField)) {
							return false;
						}
					} else {
						if (!valueOfScreenContainerField.trim().equals("")) {
							// The field differs only when both tests hold, i.e. the value is
							// neither "0" nor "false".
							boolean preCondition = valueOfScreenContainerField.equals("0") ? false : true;
							boolean mainCondition = valueOfScreenContainerField.equals("false") ? false : true;
							if (preCondition & mainCondition) {
								return false;
							}
						}
					}
				}
			}

			return true;
		} else {
			return true;
		}

	}

	/**
	 * Walks the map keys instead of the container fields: a key present on only one side makes
	 * them unequal, and screen "0" still equals filter "".
	 */
	public static boolean filterFieldsAreEqualOld(Container screenContainer, Map<String, String> filterFields) {
		for (String filterFieldKey : filterFields.keySet()) {
			String valueOfFilterField = filterFields.get(filterFieldKey);
			String valueOfScreenContainerField = screenContainer.getFieldValue(filterFieldKey);
			if (valueOfFilterField != null && valueOfScreenContainerField != null) {
				if (valueOfScreenContainerField.equals("0") && valueOfFilterField.equals("")) {
					valueOfFilterField = "0";
				}
				if (!valueOfFilterField.equals(valueOfScreenContainerField)) {
					return false;
				}
			} else {
				if (valueOfFilterField != null && valueOfScreenContainerField == null) {
					return false;
				} else if (valueOfFilterField == null && valueOfScreenContainerField != null) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Copies every map entry into the container, including empty values.
	 */
	public static void populate(Container screenContainer, Map<String, String> filterFields) {
		for (String filterFieldKey : filterFields.keySet()) {
			screenContainer.setFieldValue(filterFieldKey, filterFields.get(filterFieldKey));
		}
	}

}
