/*
 * Exports the records of a view model to an .xlsx workbook using Apache POI's streaming API, then
 * opens the file in a registered editor or lets the user save a copy. createExcelAndOpen drives
 * the export. It stores the model, tree root and flags in instance fields and builds fonts and
 * styles once. It then writes an optional title row, a column heading row and the data rows,
 * either from a flat list through createDataSheet or, for cross-reference trees, through recursive
 * walks that carry row, column and depth in an ExcelData object. Every cell writer passes its text
 * to calcWidth, which keeps the widest estimate per column in columnWidth, and those widths are
 * applied to the sheet before it is written. Because all export state lives in fields, an instance
 * handles one export at a time, and the helpers only work inside createExcelAndOpen after
 * createFonts has run.
 */
package com.md.mdcms.controller;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.ExcelData;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.SelectItemData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

public class ExcelController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(ExcelController.class);
	/**
	 * Fallback cell types by field name, consulted only when a Field reports no type; a name not
	 * listed here falls back to "A", which ends in the plain text branch of the writers.
	 */
	private static final Map<String, String> fieldNameTypeMap = new HashMap<String, String>();
	static {
		fieldNameTypeMap.put("Selection", "B");
		fieldNameTypeMap.put("TIMSTP", "DT");
		fieldNameTypeMap.put("FILSIZEKB", "A");
		fieldNameTypeMap.put("EXTENS", "A");
		fieldNameTypeMap.put("ERRMSG", "A");
	}
	/**
	 * Field names shown in the title row, keyed by view id; a view not listed here takes its
	 * fields from MdUtil.createHeaders over the model's headers.
	 */
	private static final Map<String, List<String>> listViewHeaderFields = new HashMap<String, List<String>>();
	static {
		listViewHeaderFields.put("com.md.mdcms.views.MdProjectView",
				Arrays.asList(new String[] { "MDPROJ", "MMDSC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdTaskView",
				Arrays.asList(new String[] { "MDPROJ", "MDTASK", "MDSTSK", "MDDESC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdSubtaskView",
				Arrays.asList(new String[] { "MDPROJ", "MDTASK", "MDSTSK", "MDDESC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPView",
				Arrays.asList(new String[] { "MDAGP", "MDLVL", "MDRFP", "MHDSC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPSendView",
				Arrays.asList(new String[] { "MDAGP", "MDLVL", "MDRFP", "MHDSC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdInstallationHistoryView",
				Arrays.asList(new String[] { "MDAGP", "MDLVL", "MDRFP", "MHDSC" }));
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPSendHistoryView",
				Arrays.asList(new String[] { "MHAGP", "MHLVL", "MHRFP", "MHRLOC", "MHTLVL", "MHDSC" }));
	}
	/**
	 * Field names whose values are appended to the work file name for a single parent export;
	 * views not listed here use the model's key properties instead.
	 */
	private static final Map<String, List<String>> listViewFileNameFields = new HashMap<String, List<String>>();
	static {
		listViewFileNameFields.put("com.md.mdcms.views.MdRFPSendHistoryView",
				Arrays.asList(new String[] { "MHAGP", "MHLVL", "MHRFP", "MHRLOC", "MHTLVL" }));
	}

	private static final String XLSX = ".xlsx";
	private static final String XLSX_FILTER_EXT = "*" + XLSX;
	private static final String ARIAL = "Arial";
	private static final String COURIER = "Courier";
	/**
	 * Character classes used by calcWidth to estimate how wide a character renders; each set maps
	 * to one width there, and a character found in none of them counts as 8.
	 */
	private static final String CHAR_SPEC_AND_FILJIT = "-(),:;.filjIt";
	private static final String TWO_POINTS = "..";

	private static final String DOUBLE_POINT = ":";
	private static final String SMALL_R = "r";
	private static final String SMALL_S = "s";
	private static final String CHAR_CJKVYZZ = "cJkvyZz";
	private static final String CHAR_ABCDHKNPRSUVX = "ABCDHKNPSUVX";
	private static final String CHAR_GOQ = "GOQ";
	private static final String CHAR_MW = "Mw";
	private static final String SMALL_M = "m";
	private static final String BIG_W = "W";

	/**
	 * Labels for the title row, used when the model's headers have no entry for a header field
	 * name.
	 */
	private static final Map<String, String> HEADER_TEXT = new HashMap<String, String>();
	static {
		HEADER_TEXT.put("MDPROJ", "Project");
		HEADER_TEXT.put("MDTASK", "Task");
	}
	/**
	 * Taken from the workbook at the start of each export; createFonts, the hyperlink and the
	 * picture anchor all depend on it, so it must be assigned before createFonts runs.
	 */
	private CreationHelper creationHelper = null;
	private XSSFFont arial09 = null;
	private XSSFFont arial09Bold = null;
	private XSSFFont arial10 = null;
	private XSSFFont arial10Bold = null;
	private XSSFFont arial12Bold = null;
	private XSSFFont courier11 = null;
	private XSSFFont courier11Bold = null;
	private XSSFFont courier12Bold = null;
	private XSSFFont courier15Bold = null;
	private DataFormat dateFormat = null;
	/**
	 * Styles below reference the fonts above and are replaced by createFonts for every new
	 * workbook, since POI styles belong to the workbook that created them.
	 */
	private XSSFCellStyle detailText = null;
	private XSSFCellStyle detailAmount = null;
	private XSSFCellStyle detailNumber = null;
	private XSSFCellStyle detailDate = null;
	private XSSFCellStyle detailTime = null;
	private XSSFCellStyle header1 = null;
	private XSSFCellStyle colHeadingTop = null;
	private XSSFCellStyle colHeading = null;
	private XSSFCellStyle colHeading2 = null;
	private XSSFCellStyle colHeadingNumber = null;
	private XSSFCellStyle colHeadingNumber2 = null;
	private XSSFCellStyle total = null;
	private XSSFCellStyle hyperlink = null;
	boolean insertImage = false;
	/**
	 * Base unit for column widths in calcWidth; every character width, the start padding and both
	 * limits are multiplied by it.
	 */
	private int pixel = 32;
	/**
	 * Width scale set by setFactorForOrientation for the most recently created row and read by
	 * calcWidth, so width estimates depend on whether that row was set up as a heading.
	 */
	private double factor = 0d;
	/**
	 * Export state assigned at the start of createExcelAndOpen and read by the helpers; a second
	 * export on the same instance overwrites it.
	 */
	private IModel g_excelObject = null;
	private ITreeObject g_invisibleRoot = null;
	private SXSSFWorkbook workbook = null;
	private SXSSFSheet sheet = null;
	private boolean forChildOnly = false;
	private boolean includeChildren = false;
	private String viewId = null;
	/**
	 * Rotation in degrees for heading styles; setFactorForOrientation treats 90 and 45 specially
	 * and any other value as horizontal text.
	 */
	private int orientation = 0;
	/**
	 * Estimated width per column, sized from the heading count; calcWidth only ever raises an
	 * entry and ignores column numbers past the end.
	 */
	private int[] columnWidth;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	private DecimalFormat dfAmount = new DecimalFormat("###,###,###,###,##0.00");
	private DecimalFormat dfInterest = new DecimalFormat("##0.0000");
	private DecimalFormat df6 = new DecimalFormat("000000");
	/**
	 * Session of the exported model, passed to the date, time and drop-down lookups so values
	 * appear in that session's format.
	 */
	private Integer sessionId = null;

	/**
	 * Exports without a title override, without dropping a first row and with the visible fields
	 * of each object as columns.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, IModel g_viewObject,
			ITreeObject g_invisibleRoot, String viewId) {
		createExcelAndOpen(includeChildren, forChildOnly, null, false, g_viewObject, g_invisibleRoot, viewId);
	}

	/**
	 * Delegates with columnFieldNames null, so columns come from each object's visible fields.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, String headerTitle,
			boolean removeFirstAllRow, IModel g_viewObject, ITreeObject g_invisibleRoot, String viewId) {
		createExcelAndOpen(includeChildren, forChildOnly, headerTitle, removeFirstAllRow, g_viewObject, g_invisibleRoot,
				viewId, null);
	}

	/**
	 * Builds the workbook, writes it to a work file, then opens it in an external editor or offers
	 * a save dialog. With a title (forChildOnly or headerTitle), row 0 holds the title and the
	 * column headings start at row 2; otherwise the headings are row 0 and data starts at row 1.
	 * Any exception is shown in an error dialog and logged. The finally block puts back a first
	 * element removed for removeFirstAllRow.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, String headerTitle,
			boolean removeFirstAllRow, IModel g_viewObject, ITreeObject g_invisibleRoot, String viewId,
			List<String> columnFieldNames) {
		this.includeChildren = includeChildren;
		this.forChildOnly = forChildOnly;
		g_excelObject = g_viewObject;
		sessionId = g_viewObject.getSessionId();
		this.g_invisibleRoot = g_invisibleRoot;
		// Streaming workbook that keeps 500 rows in memory and flushes older ones to temporary
		// files, so rows are written in increasing order; dispose() later removes those files.
		workbook = new SXSSFWorkbook(500);
		this.viewId = viewId;
		sheet = workbook.createSheet(MdUtil.getViewName(viewId));
		creationHelper = workbook.getCreationHelper();
		// Fixed sheet width estimate for the print setup below; at 50000 the page is landscape and
		// scaled to one page wide.
		int totalWidth = 50000;
		IModel removedModel = null;
		List<IModel> objectList = null;

		try {
			File file = new File(createFileName());
			// Each export marks its file read-only at the end, so a file left by an earlier export
			// of the same view must be made writable before it can be overwritten.
			if (file.exists()) {
				file.setWritable(true);
			}
			FileOutputStream fos = new FileOutputStream(file);
			// Fonts and styles need creationHelper and sessionId, both set above, and must exist
			// before any row is written.
			createFonts();
			int rowNr = 0;
			// The title goes in row 0; adding 2 also skips the blank row 1.
			if (forChildOnly || headerTitle != null) {
				List<String> headerFields = listViewHeaderFields.get(viewId);
				if (headerFields == null) {
					headerFields = MdUtil.createHeaders(g_excelObject.getHeaders());
				}
				createHeadingTop(rowNr, headerFields, headerTitle);
				rowNr += 2;
			}
			Map<String, Item> headerItemsRoot = g_excelObject.getHeaders();
			// Column count is the larger of the parent's and the children's heading counts, so
			// columnWidth can hold widths for both heading rows of a single parent export.
			int headerItemsSize = headerItemsRoot.size();
			Map<String, Item> headerItemsChildren = null;
			if (forChildOnly) {
				// The first child supplies the headers for the child section, and it is skipped
				// when the child rows are written below.
				headerItemsChildren = g_invisibleRoot.getChildren()[0].getHeaders();
				if (headerItemsChildren.size() > headerItemsSize) {
					headerItemsSize = headerItemsChildren.size();
				}
			}
			columnWidth = new int[headerItemsSize];
			createListHeading(rowNr, headerItemsRoot.values(), false);

			// Freezes the panes above the first data row so the headings stay visible while
			// scrolling, except in cross-reference layouts that repeat headings or use depth
			// columns.
			if (!MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && !MdPlugin.MDXREF_EXCEL_SEPARATE_COLUMN) {
				sheet.createFreezePane(0, rowNr + 1);
			}
			if (forChildOnly) {
				sheet.createFreezePane(0, rowNr + 2);
				sheet.createFreezePane(0, rowNr + 3);
			}
			rowNr += 1;

			// Single parent export: the parent itself is written as one data row, then a child
			// heading row follows. With headings at row 2, the parent lands on row 3, the child
			// headings on row 4 and the first child on row 5.
			if (forChildOnly) {
				objectList = new ArrayList<IModel>();
				objectList.add(g_invisibleRoot);
				createDataSheet(rowNr, objectList, columnFieldNames, false);
				rowNr += 1;
				createListHeading(rowNr, headerItemsChildren.values(), true);
				rowNr += 1;
			}

			// Children after the first are written with childObject true, which prefixes their
			// first column to match the child heading row.
			if (forChildOnly) {
				objectList = new ArrayList<IModel>();
				int count = 0;
				for (TreeObject to : g_invisibleRoot.getChildren()) {
					if (count > 0) {
						objectList.add(to);
					}
					count++;
				}
				createDataSheet(rowNr, objectList, columnFieldNames, true);
			} else if (g_viewObject instanceof MdxrefObject && (MdPlugin.MDXREF_EXCEL_INDENT
					|| MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER || MdPlugin.MDXREF_EXCEL_SEPARATE_COLUMN)) {
				// Cross-reference tree with an indented or column-per-depth layout: when the model
				// has no flat list, the tree under g_invisibleRoot is walked recursively by
				// createDataSheetMdxref.
				objectList = g_excelObject.getList();
				if ((objectList == null || objectList.isEmpty()) && g_excelObject instanceof ITreeObject
						&& g_invisibleRoot != null && g_invisibleRoot.hasChildren()) {
					createDataSheetMdxref(rowNr, g_invisibleRoot, columnFieldNames, headerItemsRoot);
				}
			} else {
				// Default path: use the model's flat list, or build one from the tree when that
				// list is null or empty.
				objectList = g_excelObject.getList();
				if ((objectList == null || objectList.isEmpty()) && g_excelObject instanceof ITreeObject) {
					// Top-level tree nodes are collected in order, and cross-reference nodes also
					// pull in all their descendants depth-first.
					if (g_invisibleRoot != null && g_invisibleRoot.hasChildren()) {
						objectList = new ArrayList<IModel>();
						for (TreeObject to : g_invisibleRoot.getChildren()) {
							objectList.add(to);
							if ((to instanceof MdxrefObject) && to.hasChildren()) {
								addFurtherObjectsToList(to, objectList);
							}
							// With includeChildren, the rows collected so far (this node included)
							// are written together with a child heading and this node's children,
							// and collection restarts with a fresh list. Nodes with a pending
							// object are excluded from this. includeChildrenProcess returns the
							// next free row.
							if (includeChildren && to.hasChildren() && !to.hasPendingObject()) {
								rowNr = includeChildrenProcess(to, rowNr, objectList, columnFieldNames);
								objectList = new ArrayList<IModel>();
							}
						}
					} else if (((ITreeObject) g_excelObject).hasChildren()) {
						// Without an invisible root, the model's own direct children become the
						// rows.
						objectList = new ArrayList<IModel>();
						for (IModel child : ((ITreeObject) g_excelObject).getChildren()) {
							objectList.add(child);
						}
					}
				}
				// Drops the first element before writing; the finally block reinserts it. On an
				// empty list remove(0) throws, which ends in the error dialog.
				if (objectList != null && removeFirstAllRow) {
					removedModel = objectList.remove(0);
				}
				// Writes whatever was collected after the last includeChildren flush; an empty
				// list writes nothing.
				createDataSheet(rowNr, objectList, columnFieldNames, false);
			}
			int colCount = 0;
			// Applies the widths gathered by calcWidth during all heading and data writes; POI
			// takes them in 1/256ths of a character width.
			for (int width : columnWidth) {
				sheet.setColumnWidth(colCount, width);
				colCount++;
			}
			if (forChildOnly || headerTitle != null) {
				// Stretches the title cell across every column so a long title is not clipped to
				// the width of column 0.
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, columnWidth.length - 1));
			}
			// Print setup: A4 paper, with orientation and fit to width decided from totalWidth; a
			// fit height of 0 leaves the number of pages downwards unlimited.
			sheet.setAutobreaks(true);
			XSSFPrintSetup printSetup = (XSSFPrintSetup) sheet.getPrintSetup();
			printSetup.setLandscape(true);
			printSetup.setPaperSize(PrintSetup.A4_PAPERSIZE);
			if (totalWidth < 25000) {
				printSetup.setLandscape(false);
			} else {
				printSetup.setLandscape(true);
			}
			if (totalWidth < 60000) {
				sheet.setFitToPage(true);
				printSetup.setFitWidth((short) 1);
				printSetup.setFitHeight((short) 0);
			}
			// Writes the file, then flushes and closes the stream before dispose discards the
			// streaming temporary files; the file is marked read-only only once it is complete.
			workbook.write(fos);
			fos.flush();
			fos.close();
			workbook.dispose();
			file.setReadOnly();
			IEditorPart editorPart = null;
			boolean openSaveDialog = true;
			// If an editor is registered for the file name, it opens the work file directly and no
			// save dialog appears. Otherwise an optional notice explains how to register one, and
			// the save dialog follows.
			if (EditorController.hasExternalEditor(file.getName())) {
				editorPart = EditorController.openIDEEditor(file);
				openSaveDialog = false;
			} else {
				if (PreferenceHelper.isPreferenceOn("openExcelInsteadSave")) {
					StringBuffer sb = new StringBuffer();
					sb.append("Can not open file because no editor");
					sb.append("\n");
					sb.append("was found for the file extension: ");
					sb.append(XLSX);
					sb.append("\n");
					sb.append("\n");
					sb.append("Please register editor for extension: ");
					sb.append(XLSX);
					sb.append("\n");
					sb.append("   -> Preferences -> General -> Editors -> File Associations");
					sb.append("\n");
					sb.append("\n");
					sb.append("Preferable use 'Microsoft Excel Worksheet (default)' as associated editor");
					new MdMessageDialog(20, "No editor found for this file association", sb.toString());
				}
			}
			if (openSaveDialog) {
				Shell shell = MdUtil.getShellWithLocation();
				FileDialog dialog = new FileDialog(shell, SWT.SAVE);
				dialog.setFilterExtensions(new String[] { XLSX_FILTER_EXT });
				dialog.setFileName(file.getName());
				String selectedPath = dialog.open();
				MdLog.logDebug(LOG, "selected path: " + selectedPath);
				shell.dispose();
				// Cancelling leaves the file in the work folder; choosing a path copies it there
				// and deletes the work copy.
				if (selectedPath != null) {
					MdFileUtil.copyFile(file.getAbsolutePath(), selectedPath);
					file.delete();
				}
			}
		} catch (Exception e) {
			// Any failure, including a failed write or an empty list with removeFirstAllRow, is
			// reported to the user and logged rather than thrown.
			new MdMessageDialog(40, "Excel Report creation failed",
					"Something went wrong creating the excel report: " + e.getLocalizedMessage());
			MdLog.logError(LOG, e);
		} finally {
			// Puts the removed element back at index 0 of the list it came from, even when writing
			// failed.
			if (objectList != null && removeFirstAllRow) {
				if (removedModel != null) {
					objectList.add(0, removedModel);
				}
			}
		}
	}

	/**
	 * Writes the rows collected so far, then a child heading built from the first child's headers,
	 * then the remaining children with the child prefix, then an empty spacer row, and returns the
	 * next free row. Example: from row 5 with 3 collected rows and 4 children, the data fills rows
	 * 5 to 7, the heading row 8, the children rows 9 to 11 and the spacer row 12, and the method
	 * returns 13.
	 */
	private int includeChildrenProcess(ITreeObject to, int rowNr, List<IModel> objectList,
			List<String> columnFieldNames) {
		Map<String, Item> headerItemsChildren;
		headerItemsChildren = to.getChildren()[0].getHeaders();
		createDataSheet(rowNr, objectList, columnFieldNames, false);
		rowNr += objectList.size();
		createListHeading(rowNr, headerItemsChildren.values(), true);
		rowNr += 1;
		// Rebinding the parameter only affects this method; the caller starts its own new list
		// after the call returns.
		objectList = new ArrayList<IModel>();
		int count = 0;
		for (TreeObject to2 : to.getChildren()) {
			if (count > 0) {
				objectList.add(to2);
			}
			count++;
		}
		createDataSheet(rowNr, objectList, columnFieldNames, true);
		rowNr += objectList.size();
		createEmptyRow(rowNr);
		rowNr += 1;
		return rowNr;
	}

	/**
	 * Appends every descendant in depth-first pre-order, so each node is directly followed by its
	 * own subtree.
	 */
	private void addFurtherObjectsToList(TreeObject treeObject, List<IModel> objectList) {
		for (TreeObject childTo : treeObject.getChildren()) {
			objectList.add(childTo);
			if (childTo.hasChildren()) {
				addFurtherObjectsToList(childTo, objectList);
			}
		}
	}

	/**
	 * Work file path: the work folder, the view name and, for single parent exports, an underscore
	 * plus each non-null key value, then .xlsx; every asterisk is removed from the whole path.
	 * Example: view name Tasks with key values P1 and 10 gives Tasks_P1_10.xlsx in the work
	 * folder.
	 */
	private String createFileName() {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_WORK);
		sb.append("/");
		sb.append(MdUtil.getViewName(viewId));
		if (forChildOnly) {
			List<String> keys = listViewFileNameFields.get(viewId);
			if (keys == null) {
				keys = g_excelObject.getKEY_PROPERTY();
			}
			for (String key : keys) {
				String keyValue = g_invisibleRoot.getFieldValue(key);
				if (keyValue != null) {
					sb.append("_");
					sb.append(keyValue);
				}
			}
		}
		sb.append(XLSX);
		String filename = sb.toString();
		filename = filename.replace("*", "");
		return filename;
	}

	/**
	 * Writes one row per object, starting at rowNr. Objects whose class name ends in "Header"
	 * become a single heading cell. That row is merged over the first columnCountForRow columns,
	 * the column count of the first object in the list. One empty row is always created after the last
	 * object.
	 */
	private void createDataSheet(int rowNr, List<IModel> objectList, List<String> columnFieldNames,
			boolean childObject) {
		int colNr = 0;
		int columnCountForRow = 0;
		boolean headingWritten = false;
		String id = null;
		String value = null;
		String type = null;
		boolean visible = false;
		Cell cell = null;
		// A null or empty list writes nothing, not even the first row.
		if (objectList == null || objectList.isEmpty()) {
			return;
		}
		SXSSFRow row = sheet.createRow(rowNr);
		// Only the first row gets an explicit height and resets factor to 1.0; the rows created
		// later in the loop keep POI's default height.
		setFactorForOrientation(row, false);
		for (IModel modelObject : objectList) {
			// Heading objects do not advance colNr, so they never set columnCountForRow, and the
			// merge width comes from the first object that wrote columns. Rows of 5 columns
			// followed by a heading give a heading row merged over columns 0 to 4; a heading at
			// the very start of the list is not merged.
			if (modelObject.getClass().getSimpleName().endsWith("Header")) {
				try {
					cell = row.createCell(colNr);
					cell.setCellStyle(colHeading);
					Collection<Item> headerItems = modelObject.getHeaders().values();
					cell.setCellValue(headerItems.iterator().next().getValue());
				} catch (Exception e) {
					cell.setCellValue("");
				}
				headingWritten = true;
			} else {
				// Named column mode: each requested name is one column, in the given order. A name
				// the object lacks leaves its column empty but still advances colNr, which keeps
				// the later columns aligned.
				if (columnFieldNames != null) {
					for (String columnFieldName : columnFieldNames) {
						Field field = modelObject.getFieldsField(columnFieldName);
						id = columnFieldName;
						if (field != null) {
							value = field.getValue();
							type = field.getType();
							// Missing types fall back to fieldNameTypeMap, then to "A".
							if (type == null) {
								type = fieldNameTypeMap.get(id);
								if (type == null) {
									type = "A";
								}
							}
							// Width is measured on the raw stored value before any date, time or
							// drop-down conversion; fillDropDownCell measures its display text
							// again, and the larger value wins.
							calcWidth(value, type, colNr);
							cell = row.createCell(colNr);
							if (type.equals("N")) {
								fillNumberCell(cell, field, value);
							} else if (type.equals("D")) {
								fillDateCell(cell, field, value);
							} else if (type.equals("T")) {
								fillTimeCell(cell, field, value);
							} else if (type.equals("DT")) {
								cell.setCellStyle(detailText);
								cell.setCellValue(value);
							} else if (type.equals("L")) {
								fillDropDownCell(cell, colNr, field, id, type, value);
							} else if (id.equals("URL")) {
								fillUrlCell(modelObject, cell, rowNr, colNr, field, type, value);
							} else {
								cell.setCellStyle(detailText);
								cell.setCellValue(value);
							}
						}
						colNr++;
					}
				} else if (!(g_excelObject instanceof BoundILEObject)
						|| !modelObject.getFieldValue("MDOBJN").equals("")) {
					// Visible field mode, used unless the export is a BoundILEObject list and this
					// row's MDOBJN is empty; a skipped object still advances rowNr and leaves a
					// blank row.
					List<Field> fields = modelObject.getFieldList();
					for (Field field : fields) {
						id = field.getId();
						visible = field.canVisible();
						value = field.getValue();
						// Child rows get the child prefix in column 0, the same prefix
						// createListHeading adds to the first label of a child heading.
						if (colNr == 0 && childObject) {
							value = MdUtil.getString(1, 4) + value;
						}
						type = field.getType();
						// Only visible, typed fields become columns, and icon header fields are
						// skipped without taking a column. This mirrors the filter in
						// createListHeading so data and headings line up.
						if (visible && type != null) {
							if (MdUtil.checkIconHeader(id)) {
								continue;
							}
							calcWidth(value, type, colNr);
							cell = row.createCell(colNr);
							if (type.equals("N")) {
								fillNumberCell(cell, field, value);
							} else if (type.equals("D")) {
								fillDateCell(cell, field, value);
							} else if (type.equals("T")) {
								fillTimeCell(cell, field, value);
							} else if (!type.equals("DT")) {
								if (type.equals("L")) {
									fillDropDownCell(cell, colNr, field, id, type, value);
								} else if (id.equals("URL")) {
									fillUrlCell(modelObject, cell, rowNr, colNr, field, type, value);
								} else {
									cell.setCellStyle(detailText);
									cell.setCellValue(value);
								}
							}
							colNr++;
						}
					}
				}
			}
			rowNr += 1;
			// columnCountForRow is fixed by the first object that wrote at least one column.
			if (columnCountForRow == 0) {
				columnCountForRow = colNr;
			}
			colNr = 0;
			row = sheet.createRow(rowNr);
			// The merge targets rowNr - 1, the row just written, because rowNr has already been
			// advanced.
			if (headingWritten && columnCountForRow > 1) {
				sheet.addMergedRegion(new CellRangeAddress(rowNr - 1, rowNr - 1, 0, columnCountForRow - 1));
			}
			headingWritten = false;
		}
	}

	/**
	 * Walks the cross-reference tree under root, starting at rowNr. The indent layouts mark depth
	 * with a text prefix in column 0, and the separate column layout shifts each level right by
	 * one empty cell per depth. ExcelData carries the row number, column, depth and heading state
	 * through the recursion.
	 */
	private void createDataSheetMdxref(int rowNr, ITreeObject root, List<String> columnFieldNames,
			Map<String, Item> headerItemsRoot) {
		ExcelData excelData = new ExcelData();
		excelData.setRowNr(rowNr);
		excelData.setColumnFieldNames(columnFieldNames);
		if (MdPlugin.MDXREF_EXCEL_INDENT || MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER) {
			excelData = createDataSheetRowLoop1(root, excelData, headerItemsRoot);
		} else {
			excelData = createDataSheetRowLoop2(root, excelData, headerItemsRoot);
		}
	}

	/**
	 * Depth-first walk for the indented layouts. A heading node's row is merged from column 0 to
	 * the stored column count. When headings are repeated and there is more than one sibling, a
	 * column heading row follows each heading node and each subtree except the last sibling's.
	 * Depth is raised around the recursive call so descendants are indented one step further.
	 */
	private ExcelData createDataSheetRowLoop1(ITreeObject treeObject, ExcelData excelData,
			Map<String, Item> headerItemsRoot) {
		int counter = 0;
		int totalChildrenCount = treeObject.getChildrenLength();
		for (TreeObject treeObject2 : treeObject.getChildren()) {
			excelData = createDataSheetRow1((ITreeObject) treeObject2, excelData);
			if (excelData.isHeadingWritten()) {
				sheet.addMergedRegion(new CellRangeAddress(excelData.getRowNr() - 1, excelData.getRowNr() - 1, 0,
						excelData.getColumnCountForRow()));
				excelData.setHeadingWritten(false);
				if (MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && totalChildrenCount > 1) {
					excelData.createNewRow(sheet);
					createListHeading1(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			if (treeObject2.hasChildren()) {
				excelData.addToLayer(1);
				excelData = createDataSheetRowLoop1((ITreeObject) treeObject2, excelData, headerItemsRoot);
				excelData.addToLayer(-1);
				if (MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && totalChildrenCount > 1
						&& counter < totalChildrenCount - 1) {
					excelData.createNewRow(sheet);
					createListHeading1(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			counter++;
		}
		return excelData;
	}
	
	/**
	 * Same walk as createDataSheetRowLoop1 but for one column per depth. Merges start at the depth
	 * column, and column headings repeat whenever there is more than one sibling, whatever the
	 * indent flags say.
	 */
	private ExcelData createDataSheetRowLoop2(ITreeObject treeObject, ExcelData excelData,
			Map<String, Item> headerItemsRoot) {
		int counter = 0;
		int totalChildrenCount = treeObject.getChildrenLength();
		for (TreeObject treeObject2 : treeObject.getChildren()) {
			excelData = createDataSheetRow2((ITreeObject) treeObject2, excelData);
			if (excelData.isHeadingWritten()) {
				sheet.addMergedRegion(new CellRangeAddress(
						excelData.getRowNr() - 1, excelData.getRowNr() - 1, 
						excelData.getLayer(), excelData.getColumnCountForRow()));
				excelData.setHeadingWritten(false);
				if (totalChildrenCount > 1) {
					excelData.createNewRow(sheet);
					createListHeading2(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			if (treeObject2.hasChildren()) {
				excelData.addToLayer(1);
				excelData = createDataSheetRowLoop2((ITreeObject) treeObject2, excelData, headerItemsRoot);
				excelData.addToLayer(-1);
				if (totalChildrenCount > 1
						&& counter < totalChildrenCount - 1) {
					excelData.createNewRow(sheet);
					createListHeading2(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			counter++;
		}
		return excelData;
	}

	/**
	 * Writes one node as a row. createNewRow is called before the row number advances, so callers
	 * use getRowNr() - 1 for the row just written. A heading node writes a single prefixed cell
	 * and leaves colNr untouched; other nodes write named or visible fields.
	 */
	private ExcelData createDataSheetRow1(ITreeObject treeObject, ExcelData excelData) {
		excelData.createNewRow(sheet);
		excelData.addToRowNr(1);
		if (treeObject.getClass().getSimpleName().endsWith("Header")) {
			createDataSheetRowHeader1(treeObject, excelData);
			excelData.setHeadingWritten(true);
		} else {
			setFactorForOrientation(excelData.getRow(), false);
			if (excelData.getColumnFieldNames() != null) {
				for (String columnFieldName : excelData.getColumnFieldNames()) {
					excelData = createDataSheetCol11(treeObject, excelData, columnFieldName);
					// The column advances for every requested name, even when the node lacks the
					// field, unlike in createDataSheetCol12.
					excelData.addToColNr(1);
				}
			} else {
				if (!(g_excelObject instanceof BoundILEObject)
						|| !treeObject.getFieldValue("MDOBJN").equals("")) {
					List<Field> fields = treeObject.getFieldList();
					for (Field field : fields) {
						excelData = createDataSheetCol21(treeObject, excelData, field);
					}
				}
			}
			// Stored for merging the heading rows that follow.
			excelData.assignColumnCountForRow();
			excelData.setColNr(0);
		}
		return excelData;
	}

	/**
	 * Like createDataSheetRow1, but it indents by writing one empty cell per depth level before
	 * the content, so the content starts at the column equal to the depth. colNr is reset for
	 * heading and data rows alike.
	 */
	private ExcelData createDataSheetRow2(ITreeObject treeObject, ExcelData excelData) {
		excelData.createNewRow(sheet);
		excelData.addToRowNr(1);
		for (int i = 0; i < excelData.getLayer(); i++) {
			excelData.getRow().createCell(excelData.getColNr());
			excelData.addToColNr(1);
		}
		if (treeObject.getClass().getSimpleName().endsWith("Header")) {
			createDataSheetRowHeader2(treeObject, excelData);
			excelData.setHeadingWritten(true);
		} else {
			setFactorForOrientation(excelData.getRow(), false);
			if (excelData.getColumnFieldNames() != null) {
				for (String columnFieldName : excelData.getColumnFieldNames()) {
					excelData = createDataSheetCol12(treeObject, excelData, columnFieldName);
				}
			} else {
				if (!(g_excelObject instanceof BoundILEObject)
						|| !treeObject.getFieldValue("MDOBJN").equals("")) {
					List<Field> fields = treeObject.getFieldList();
					for (Field field : fields) {
						excelData = createDataSheetCol22(treeObject, excelData, field);
					}
				}
			}
			excelData.assignColumnCountForRow();
		}
		excelData.setColNr(0);
		return excelData;
	}
	
	/**
	 * Heading cell for the indented layout: the first header item's value with a depth-based
	 * prefix, in the colHeading2 style. If reading the headers fails after the cell exists, the
	 * cell is left empty.
	 */
	private void createDataSheetRowHeader1(ITreeObject treeObject, ExcelData excelData) {
		Cell cell = null;
		try {
			setFactorForOrientation(excelData.getRow(), true);
			cell = excelData.getRow().createCell(excelData.getColNr());
			cell.setCellStyle(colHeading2);
			Collection<Item> headerItems = treeObject.getHeaders().values();
			cell.setCellValue(
					MdUtil.getString(excelData.getLayer(), 3) + headerItems.iterator().next().getValue());
		} catch (Exception e) {
			cell.setCellValue("");
		}
	}
	
	/**
	 * Same heading cell without a text prefix, since the leading empty cells already show the
	 * depth.
	 */
	private void createDataSheetRowHeader2(ITreeObject treeObject, ExcelData excelData) {
		Cell cell = null;
		try {
			setFactorForOrientation(excelData.getRow(), true);
			cell = excelData.getRow().createCell(excelData.getColNr());
			cell.setCellStyle(colHeading2);
			Collection<Item> headerItems = treeObject.getHeaders().values();
			cell.setCellValue(headerItems.iterator().next().getValue());
		} catch (Exception e) {
			cell.setCellValue("");
		}
	}

	/**
	 * One named column for the indented layout, typed as in createDataSheet; the text branch
	 * prefixes column 0 by depth. Width is measured after the prefix, so indentation widens the
	 * column. The caller advances colNr.
	 */
	private ExcelData createDataSheetCol11(ITreeObject treeObject, ExcelData excelData, String columnFieldName) {
		String id;
		String value;
		String type;
		Cell cell;
		Field field = treeObject.getFieldsField(columnFieldName);
		id = columnFieldName;
		if (field != null) {
			value = field.getValue();
			type = field.getType();
			if (type == null) {
				type = fieldNameTypeMap.get(id);
				if (type == null) {
					type = "A";
				}
			}
			cell = excelData.getRow().createCell(excelData.getColNr());
			if (type.equals("N")) {
				fillNumberCell(cell, field, value);
			} else if (type.equals("D")) {
				fillDateCell(cell, field, value);
			} else if (type.equals("T")) {
				fillTimeCell(cell, field, value);
			} else if (type.equals("DT")) {
				cell.setCellStyle(detailText);
				cell.setCellValue(value);
			} else if (type.equals("L")) {
				fillDropDownCell(cell, excelData.getColNr(), field, id, type, value);
			} else if (id.equals("URL")) {
				fillUrlCell(treeObject, cell, excelData.getRowNr(), excelData.getColNr(), field, type, value);
			} else {
				cell.setCellStyle(detailText);
				if (excelData.getColNr() == 0) {
					value = MdUtil.getString(excelData.getLayer(), 4) + value;
				}
				cell.setCellValue(value);
			}
			calcWidth(value, type, excelData.getColNr());
		}
		return excelData;
	}
	
	/**
	 * Variant for the column-per-depth layout that advances colNr itself and only when the field
	 * exists, so missing fields close up instead of leaving gaps. Column 0 is only reached at
	 * depth 0, because the leading cells push colNr to the depth.
	 */
	private ExcelData createDataSheetCol12(ITreeObject treeObject, ExcelData excelData, String columnFieldName) {
		String id;
		String value;
		String type;
		Cell cell;
		Field field = treeObject.getFieldsField(columnFieldName);
		id = columnFieldName;
		if (field != null) {
			value = field.getValue();
			type = field.getType();
			if (type == null) {
				type = fieldNameTypeMap.get(id);
				if (type == null) {
					type = "A";
				}
			}
			cell = excelData.getRow().createCell(excelData.getColNr());
			if (type.equals("N")) {
				fillNumberCell(cell, field, value);
			} else if (type.equals("D")) {
				fillDateCell(cell, field, value);
			} else if (type.equals("T")) {
				fillTimeCell(cell, field, value);
			} else if (type.equals("DT")) {
				cell.setCellStyle(detailText);
				cell.setCellValue(value);
			} else if (type.equals("L")) {
				fillDropDownCell(cell, excelData.getColNr(), field, id, type, value);
			} else if (id.equals("URL")) {
				fillUrlCell(treeObject, cell, excelData.getRowNr(), excelData.getColNr(), field, type, value);
			} else {
				cell.setCellStyle(detailText);
				if (excelData.getColNr() == 0) {
					value = MdUtil.getString(excelData.getLayer(), 4) + value;
				}
				cell.setCellValue(value);
			}
			calcWidth(value, type, excelData.getColNr());
			excelData.addToColNr(1);
		}
		return excelData;
	}

	/**
	 * Visible field column for the indented layout; invisible, untyped and icon header fields take
	 * no column. A DT field takes a column without a value, and plain text in column 0 gets the
	 * depth prefix.
	 */
	private ExcelData createDataSheetCol21(ITreeObject treeObject, ExcelData excelData, Field field) {
		String id = field.getId();
		boolean visible = field.canVisible();
		String value = field.getValue();
		String type = field.getType();
		Cell cell;
		if (visible && type != null) {
			if (MdUtil.checkIconHeader(id)) {
				return excelData;
			}
			cell = excelData.getRow().createCell(excelData.getColNr());
			if (type.equals("N")) {
				fillNumberCell(cell, field, value);
			} else if (type.equals("D")) {
				fillDateCell(cell, field, value);
			} else if (type.equals("T")) {
				fillTimeCell(cell, field, value);
			} else if (!type.equals("DT")) {
				if (type.equals("L")) {
					fillDropDownCell(cell, excelData.getColNr(), field, id, type, value);
				} else if (id.equals("URL")) {
					fillUrlCell(treeObject, cell, excelData.getRowNr(), excelData.getColNr(), field, type, value);
				} else {
					cell.setCellStyle(detailText);
					if (excelData.getColNr() == 0) {
						value = MdUtil.getString(excelData.getLayer(), 4) + value;
					}
					cell.setCellValue(value);
				}
			}
			calcWidth(value, type, excelData.getColNr());
			excelData.addToColNr(1);
		}
		return excelData;
	}
	
	/**
	 * Same as createDataSheetCol21 without the depth prefix, because this layout shows depth
	 * through leading empty cells.
	 */
	private ExcelData createDataSheetCol22(ITreeObject treeObject, ExcelData excelData, Field field) {
		String id = field.getId();
		boolean visible = field.canVisible();
		String value = field.getValue();
		String type = field.getType();
		Cell cell;
		if (visible && type != null) {
			if (MdUtil.checkIconHeader(id)) {
				return excelData;
			}
			cell = excelData.getRow().createCell(excelData.getColNr());
			if (type.equals("N")) {
				fillNumberCell(cell, field, value);
			} else if (type.equals("D")) {
				fillDateCell(cell, field, value);
			} else if (type.equals("T")) {
				fillTimeCell(cell, field, value);
			} else if (!type.equals("DT")) {
				if (type.equals("L")) {
					fillDropDownCell(cell, excelData.getColNr(), field, id, type, value);
				} else if (id.equals("URL")) {
					fillUrlCell(treeObject, cell, excelData.getRowNr(), excelData.getColNr(), field, type, value);
				} else {
					cell.setCellStyle(detailText);
					cell.setCellValue(value);
				}
			}
			calcWidth(value, type, excelData.getColNr());
			excelData.addToColNr(1);
		}
		return excelData;
	}

	/**
	 * Loads the plugin's URL icon and adds it to the workbook, then writes the object's URLLNK
	 * value as the cell text with a URL hyperlink and the hyperlink style, and widens the column
	 * for it. The URLLNK value replaces the field's own value. If the icon cannot be located or
	 * read, the outer catch logs it and the cell gets no text or link.
	 */
	private void fillUrlCell(IModel modelObject, Cell cell, int rowNr, int colNr, Field field, String type,
			String value) {
		try {
			Bundle bundle = MdPlugin.getMDPluginBundle();
			Path path = new Path("/icons/URL.gif");
			URL fileUrl;
			fileUrl = FileLocator.find(bundle, path, null);
			URL resolved = null;
			resolved = FileLocator.resolve(fileUrl);
			String fileUrlString = resolved.getFile();
			byte[] pictureData;
			try (FileInputStream stream = new FileInputStream(fileUrlString)) {
				pictureData = IOUtils.toByteArray(stream);
			}
			String linkValue = modelObject.getFieldValue("URLLNK");
			ClientAnchor anchor = creationHelper.createClientAnchor();
			anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
			workbook.addPicture(pictureData, Workbook.PICTURE_TYPE_PNG);
			boolean nok = true;
			if (nok) {
				try {
					anchor.setCol1(colNr);
					anchor.setRow1(rowNr);
					value = linkValue;
					cell.setCellValue(value);
					// Create hyperlink.
					Hyperlink link = creationHelper.createHyperlink(HyperlinkType.URL);
					link.setAddress(linkValue);
					cell.setHyperlink(link);
					// Style the cell.
					cell.setCellStyle(hyperlink);
					calcWidth(value, type, colNr);
					nok = false;
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Shows the display text of a drop-down value: MdStore supplies the selection data for this
	 * session and field, and getDdlValue maps the stored value to it. Any failure, including a
	 * missing list, writes the stored value instead.
	 */
	private void fillDropDownCell(Cell cell, int colNr, Field field, String id, String type, String value) {
		cell.setCellStyle(detailText);
		try {
			SelectItemData sid = MdStore.getDdl(sessionId, field);
			String ddlValue = sid.getDdlValue(value);
			cell.setCellValue(ddlValue);
			calcWidth(ddlValue, type, colNr);
		} catch (Exception e) {
			cell.setCellValue(value);
		}
	}

	/**
	 * The time is written as text converted to the session's external format, in the plain text
	 * style rather than detailTime.
	 */
	private void fillTimeCell(Cell cell, Field field, String value) {
		cell.setCellStyle(detailText);
		cell.setCellValue(DateTimeUtil.convertTimeToExtern(value, sessionId));
	}

	/**
	 * The date is written as text converted to the session's external format, in the plain text
	 * style rather than detailDate.
	 */
	private void fillDateCell(Cell cell, Field field, String value) {
		cell.setCellStyle(detailText);
		cell.setCellValue(DateTimeUtil.convertDateToExtern(value, sessionId));
	}

	/**
	 * Fields with decimals become numeric cells in the amount format, which shows at least two and
	 * at most nine decimal places, so "1234.5" appears as 1,234.50. A value that does not parse
	 * stays text. Fields without decimals keep their text but are right-aligned like numbers.
	 */
	private void fillNumberCell(Cell cell, Field field, String value) {
		int decimals = field.getDecimals();
		if (decimals > 0) {
			cell.setCellStyle(detailAmount);
			try {
				double doubleValue = Double.valueOf(value);
				cell.setCellValue(doubleValue);
			} catch (Exception e) {
				cell.setCellValue(value);
			}
		} else {
			cell.setCellStyle(detailNumber);
			cell.setCellValue(value);
		}
	}

	/**
	 * Writes a heading row from header items and packs the columns together. Favourites, empty or
	 * null labels, untyped items and icon headers take no column. Number columns are
	 * right-aligned. Child headings use the lighter grey colHeading2 styles and prefix the first
	 * label. Label widths go through calcWidth with the heading factor, so headings often set a
	 * column's starting width.
	 */
	private void createListHeading(int rowNr, Collection<Item> headerItems, boolean childHeading) {
		int colNr = 0;
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(rowNr);
		setFactorForOrientation(row, true);
		Cell cell = null;
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			if (!isFavourite && label != null && !label.equals("") && type != null
					&& !MdUtil.checkIconHeader(item.getId())) {
				cell = row.createCell(colNr);
				if (childHeading) {
					if (type.equals("N")) {
						cell.setCellStyle(colHeadingNumber2);
					} else {
						cell.setCellStyle(colHeading2);
					}
				} else {
					if (type.equals("N")) {
						cell.setCellStyle(colHeadingNumber);
					} else {
						cell.setCellStyle(colHeading);
					}
				}
				if (colNr == 0 && childHeading) {
					label = MdUtil.getString(1, 4) + label;
				}
				cell.setCellValue(label);
				calcWidth(label, type, colNr);
				colNr++;
			}
		}
	}
	
	/**
	 * Heading row for the indented cross-reference layout, written at the current row number. The
	 * first label gets the depth prefix used by the heading nodes, and colNr advances once per
	 * written label.
	 */
	private void createListHeading1(Collection<Item> headerItems, ExcelData excelData) {
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(excelData.getRowNr());
		setFactorForOrientation(row, true);
		Cell cell = null;
		int counter = 0;
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			if (!isFavourite && label != null && !label.equals("") && type != null
					&& !MdUtil.checkIconHeader(item.getId())) {
				cell = row.createCell(excelData.getColNr());
				if (type.equals("N")) {
					cell.setCellStyle(colHeadingNumber);
				} else {
					cell.setCellStyle(colHeading);
				}
				if (counter == 0) {
					label = MdUtil.getString(excelData.getLayer(), 3) + label;
				}
				cell.setCellValue(label);
				calcWidth(label, type, excelData.getColNr());
				excelData.addToColNr(1);
				counter++;
			}
		}
	}
	
	/**
	 * Heading row for the column-per-depth layout; one empty cell per depth level comes first so
	 * the labels start at the depth column.
	 */
	private void createListHeading2(Collection<Item> headerItems, ExcelData excelData) {
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(excelData.getRowNr());
		setFactorForOrientation(row, true);
		Cell cell = null;
		for (int i = 0; i < excelData.getLayer(); i++) {
			excelData.getRow().createCell(excelData.getColNr());
			excelData.addToColNr(1);
		}
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			if (!isFavourite && label != null && !label.equals("") && type != null
					&& !MdUtil.checkIconHeader(item.getId())) {
				cell = row.createCell(excelData.getColNr());
				if (type.equals("N")) {
					cell.setCellStyle(colHeadingNumber);
				} else {
					cell.setCellStyle(colHeading);
				}
				cell.setCellValue(label);
				calcWidth(label, type, excelData.getColNr());
				excelData.addToColNr(1);
			}
		}
	}

	/**
	 * Title cell at column 0. Without headerTitle the text is the view name and "for:", then "
	 * label: value /" for each header field; MDSTSK is left out when its value is "0", and the
	 * final slash is cut off. View name Tasks with MDPROJ labelled Project and valued P1 gives
	 * "Tasks for: Project: P1 ". Labels come from the model's headers, else from HEADER_TEXT. An
	 * explicit headerTitle gets the title font over its full length.
	 */
	private void createHeadingTop(int rowNr, List<String> headerFields, String headerTitle) {
		int colNr = 0;
		SXSSFRow row = sheet.createRow(rowNr);
		setFactorForOrientation(row, false);
		Cell cell = row.createCell(colNr);
		cell.setCellStyle(colHeadingTop);
		int headerTitleLength = 0;
		XSSFRichTextString richText = null;
		if (headerTitle == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(MdUtil.getViewName(viewId));
			sb.append(" ");
			sb.append("for");
			sb.append(DOUBLE_POINT);
			headerTitleLength = this.viewId.length() + 6;
			for (String headerFieldName : headerFields) {
				if (headerFieldName.equals("MDSTSK")) {
					if ("0".equals(g_invisibleRoot.getFieldValue(headerFieldName))) {
						continue;
					}
				}
				sb.append(" ");
				if (g_excelObject.getHeaders().get(headerFieldName) != null) {
					sb.append(g_excelObject.getHeaders().get(headerFieldName).getValue());
				} else {
					sb.append(HEADER_TEXT.get(headerFieldName));
				}
				sb.append(DOUBLE_POINT);
				sb.append(" ");
				if (g_invisibleRoot.getFieldValue(headerFieldName) != null) {
					sb.append(g_invisibleRoot.getFieldValue(headerFieldName));
				}
				sb.append(" ");
				sb.append("/");
			}
			richText = new XSSFRichTextString(sb.toString().substring(0, sb.length() - 1));
		} else {
			headerTitleLength = headerTitle.length();
			richText = new XSSFRichTextString(headerTitle);
		}
		richText.applyFont(0, headerTitleLength, courier15Bold);
		cell.setCellValue(richText);
	}

	/**
	 * Creates a blank spacer row with heading height and no cells.
	 */
	private void createEmptyRow(int rowNr) {
		int colNr = 0;
		SXSSFRow row = sheet.createRow(rowNr);
		setFactorForOrientation(row, true);
		Cell cell = null;
	}

	/**
	 * Sets the row height and the factor calcWidth applies to text in this row. Data rows get 15
	 * pt and factor 1.0. Headings get 90 pt and 0.30 at 90 degrees, 75 pt and 0.65 at 45 degrees,
	 * and otherwise 20 pt and 1.40, so horizontal headings are estimated wider than data.
	 */
	private void setFactorForOrientation(SXSSFRow row, boolean isHeading) {
		row.setHeightInPoints(15);
		factor = 1.0d;
		if (isHeading) {
			if (orientation == 90) {
				row.setHeightInPoints(90);
				factor = 0.30d;
			} else if (orientation == 45) {
				row.setHeightInPoints(75);
				factor = 0.65d;
			} else {
				row.setHeightInPoints(20);
				factor = 1.40d;
			}
		}
	}

	/**
	 * Creates the fonts and cell styles for one workbook; every cell shares them, which keeps the
	 * workbook's style table small. It needs creationHelper for data formats and sessionId for the
	 * date format and time separator, so it runs after both are set.
	 */
	private void createFonts() {
		arial09 = (XSSFFont) workbook.createFont();
		arial09.setFontName(ARIAL);
		arial09.setFontHeightInPoints((short) 9);
		arial09Bold = (XSSFFont) workbook.createFont();
		arial09Bold.setFontName(ARIAL);
		arial09Bold.setFontHeightInPoints((short) 9);
		arial09Bold.setBold(true);
		arial10 = (XSSFFont) workbook.createFont();
		arial10.setFontName(ARIAL);
		arial10.setFontHeightInPoints((short) 10);
		arial10Bold = (XSSFFont) workbook.createFont();
		arial10Bold.setFontName(ARIAL);
		arial10Bold.setFontHeightInPoints((short) 10);
		arial10Bold.setBold(true);
		arial12Bold = (XSSFFont) workbook.createFont();
		arial12Bold.setFontName(ARIAL);
		arial12Bold.setFontHeightInPoints((short) 12);
		arial12Bold.setBold(true);
		courier11 = (XSSFFont) workbook.createFont();
		courier11.setFontName(COURIER);
		courier11.setFontHeightInPoints((short) 11);
		courier11Bold = (XSSFFont) workbook.createFont();
		courier11Bold.setFontName(COURIER);
		courier11Bold.setFontHeightInPoints((short) 11);
		courier11Bold.setBold(true);
		courier12Bold = (XSSFFont) workbook.createFont();
		courier12Bold.setFontName(COURIER);
		courier12Bold.setFontHeightInPoints((short) 12);
		courier12Bold.setBold(true);
		courier15Bold = (XSSFFont) workbook.createFont();
		courier15Bold.setFontName(COURIER);
		courier15Bold.setFontHeightInPoints((short) 15);
		courier15Bold.setBold(true);
		courier15Bold.setColor(IndexedColors.BLUE.getIndex());
		detailText = (XSSFCellStyle) workbook.createCellStyle();
		detailText.setFont(arial09);
		detailText.setWrapText(true);
		detailAmount = (XSSFCellStyle) workbook.createCellStyle();
		detailAmount.setFont(arial09);
		detailAmount.setDataFormat(creationHelper.createDataFormat().getFormat("#,###,###,###,##0.00#######"));
		detailAmount.setAlignment(HorizontalAlignment.RIGHT);
		detailNumber = (XSSFCellStyle) workbook.createCellStyle();
		detailNumber.setFont(arial09);
		detailNumber.setAlignment(HorizontalAlignment.RIGHT);
		detailDate = (XSSFCellStyle) workbook.createCellStyle();
		detailDate.setFont(arial09);
		String dateFormat = MdStore.getDateFormat(sessionId);
		detailDate.setDataFormat(creationHelper.createDataFormat().getFormat(dateFormat));
		detailTime = (XSSFCellStyle) workbook.createCellStyle();
		detailTime.setFont(arial09);
		String timeSeparator = MdStore.getTimeSeparator(sessionId);
		// The time format is built from the session's separator; a separator of ":" gives
		// HH:mm:ss.
		detailTime.setDataFormat(creationHelper.createDataFormat()
				.getFormat("HH" + timeSeparator + "mm" + timeSeparator + "ss"));
		header1 = (XSSFCellStyle) workbook.createCellStyle();
		header1.setFont(courier11Bold);
		colHeadingTop = (XSSFCellStyle) workbook.createCellStyle();
		colHeadingTop.setFont(arial12Bold);
		// Heading styles rotate their text by orientation, matching the row heights chosen in
		// setFactorForOrientation.
		colHeadingTop.setRotation((short) orientation);
		colHeadingTop.setAlignment(HorizontalAlignment.LEFT);
		colHeadingTop.setVerticalAlignment(VerticalAlignment.CENTER);
		colHeadingTop.setWrapText(true);
		colHeading = (XSSFCellStyle) workbook.createCellStyle();
		colHeading.setFont(arial10Bold);
		colHeading.setRotation((short) orientation);
		colHeading.setAlignment(HorizontalAlignment.LEFT);
		colHeading.setVerticalAlignment(VerticalAlignment.CENTER);
		colHeading.setWrapText(true);
		colHeading.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		colHeading.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		colHeading.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		colHeading2 = (XSSFCellStyle) workbook.createCellStyle();
		colHeading2.setFont(arial10Bold);
		colHeading2.setVerticalAlignment(VerticalAlignment.CENTER);
		colHeading2.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		colHeading2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		colHeadingNumber = (XSSFCellStyle) workbook.createCellStyle();
		colHeadingNumber.setFont(arial10Bold);
		colHeadingNumber.setRotation((short) orientation);
		colHeadingNumber.setAlignment(HorizontalAlignment.RIGHT);
		colHeadingNumber.setVerticalAlignment(VerticalAlignment.CENTER);
		colHeadingNumber.setWrapText(true);
		colHeadingNumber.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		colHeadingNumber.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		colHeadingNumber.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		colHeadingNumber2 = (XSSFCellStyle) workbook.createCellStyle();
		colHeadingNumber2.setFont(arial10Bold);
		colHeadingNumber2.setRotation((short) orientation);
		colHeadingNumber2.setAlignment(HorizontalAlignment.RIGHT);
		colHeadingNumber2.setVerticalAlignment(VerticalAlignment.CENTER);
		colHeadingNumber2.setWrapText(true);
		colHeadingNumber2.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		colHeadingNumber2.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		colHeadingNumber2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		total = (XSSFCellStyle) workbook.createCellStyle();
		total.setFont(arial09Bold);
		total.setBorderTop(BorderStyle.DOUBLE);
		total.setDataFormat(creationHelper.createDataFormat().getFormat("#,###,###,###,##0.00"));
		// Underlined blue font for cells that carry a hyperlink.
		Font hyperlinkFont = workbook.createFont();
		hyperlinkFont.setUnderline((byte) 1);
		hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());
		hyperlink = (XSSFCellStyle) workbook.createCellStyle();
		hyperlink.setFont(hyperlinkFont);
		hyperlink.setWrapText(true);
	}

	/**
	 * Raises a column's stored width to the estimate for value and never lowers it. The estimate
	 * starts at 5 times pixel, adds each character's width times factor times pixel, and is
	 * clamped between 9 and 640 times pixel. For "Ab" in a data row (factor 1.0): 160, plus 10*32
	 * for 'A', plus the default 8*32 for 'b', gives 736. Column numbers outside columnWidth are
	 * ignored, and a null value counts as padding only.
	 */
	private void calcWidth(String value, String type, int columnNr) {
		if (!(columnNr < columnWidth.length)) {
			return;
		}
		int currentWidth = columnWidth[columnNr];
		int width = 0; 
		double w = 5 * pixel;
		// Dates and times are padded with two narrow characters of extra room.
		if (FieldType.isDate(type) || FieldType.isTime(type)) {
			value = value + TWO_POINTS;
		}
		String oneChar = null;
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				int charWidth = 8;
				oneChar = value.substring(i, i + 1);
				// The sets are checked in order, so a character listed in two sets takes the width
				// of the first match.
				if (CHAR_SPEC_AND_FILJIT.contains(oneChar)) {
					charWidth = 5;
				} else if (SMALL_R.contains(oneChar)) {
					charWidth = 6;
				} else if (SMALL_S.contains(oneChar)) {
					charWidth = 7;
				} else if (CHAR_CJKVYZZ.contains(oneChar)) {
					charWidth = 8;
				} else if (CHAR_ABCDHKNPRSUVX.contains(oneChar)) {
					charWidth = 10;
				} else if (CHAR_GOQ.contains(oneChar)) {
					charWidth = 11;
				} else if (CHAR_MW.contains(oneChar)) {
					charWidth = 12;
				} else if (SMALL_M.contains(oneChar)) {
					charWidth = 13;
				} else if (BIG_W.contains(oneChar)) {
					charWidth = 14;
				} else if (" ".contains(oneChar)) {
					charWidth = 5;
				}
				w += charWidth * factor * pixel;
				// Once the running width passes the cap the loop stops early; the cap itself is
				// applied again below.
				if (w > 640 * pixel) {
					i = value.length();
				}
			}
		}
		width = Double.valueOf(w).intValue();
		if (width > 640 * pixel) {
			width = 640 * pixel;
		}
		// The floor of 9 times pixel, 288 with pixel at 32, keeps columns for short or empty
		// values from becoming too narrow.
		if (width < 9 * pixel) {
			width = 9 * pixel;
		}
		// Only widening is stored, so each column ends at the width of its widest heading or
		// value.
		if (width < currentWidth) {
			width = currentWidth;
		}
		columnWidth[columnNr] = width;
	}

}
