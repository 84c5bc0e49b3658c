/*
 * Builds an Excel .xlsx export of a view's list or tree data with the Apache POI streaming
 * workbook, writes it into the plugin work folder, and then opens it in an IDE editor or offers a
 * save dialog. createExcelAndOpen stores the export state in instance fields (workbook, sheet,
 * view id, model, root, flags, session) that every other method reads. It creates fonts and
 * styles, an optional title row, a heading row and the data rows, through either createDataSheet
 * or the recursive Mdxref walkers that carry their position in an ExcelData object. While cells
 * are written, calcWidth grows the shared columnWidth array, which is applied to the sheet before
 * the print setup and the file write.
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
import java.util.Iterator;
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
import org.osgi.framework.Bundle;

public class ExcelController implements MdConstants {

	private static Logger LOG = LogManager.getLogger(ExcelController.class);
	
	/**
	 * Fallback type codes by column field id, used only when a Field carries no type while columns
	 * are chosen by name; an id missing here falls back to "A".
	 */
	private static final Map<String,String> fieldNameTypeMap = new HashMap<String,String>();
	static {
		fieldNameTypeMap.put("Selection", "B");
		fieldNameTypeMap.put("TIMSTP", "DT");
		fieldNameTypeMap.put("FILSIZEKB", "A");
		fieldNameTypeMap.put("EXTENS", "A");
		fieldNameTypeMap.put("ERRMSG", "A");
	}
	
	/**
	 * Maps a view id to the field names whose values make up the title row in createHeadingTop; a
	 * view not listed here takes its fields from MdUtil.createHeaders on the model headers.
	 */
	private static final Map<String, List<String>> listViewHeaderFields = new HashMap<String, List<String>>();
	static {
		listViewHeaderFields.put("com.md.mdcms.views.MdProjectView", Arrays.asList("MDPROJ","MMDSC"));
		listViewHeaderFields.put("com.md.mdcms.views.MdTaskView", Arrays.asList("MDPROJ","MDTASK","MDSTSK","MDDESC"));
		listViewHeaderFields.put("com.md.mdcms.views.MdSubtaskView", Arrays.asList("MDPROJ","MDTASK","MDSTSK","MDDESC"));
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPView", Arrays.asList("MDAGP","MDLVL","MDRFP","MHDSC"));
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPSendView", Arrays.asList("MDAGP","MDLVL","MDRFP","MHDSC"));
		listViewHeaderFields.put("com.md.mdcms.views.MdInstallationHistoryView", Arrays.asList("MDAGP","MDLVL","MDRFP","MHDSC"));	
		listViewHeaderFields.put("com.md.mdcms.views.MdRFPSendHistoryView", Arrays.asList("MHAGP","MHLVL","MHRFP","MHRLOC","MHTLVL","MHDSC"));	
	}	
	/**
	 * For forChildOnly exports, maps a view id to the key fields whose root values are appended to
	 * the file name; other views use the model's KEY_PROPERTY list.
	 */
	private static final Map<String, List<String>> listViewFileNameFields = new HashMap<String, List<String>>();
	static {
		listViewFileNameFields.put("com.md.mdcms.views.MdRFPSendHistoryView", Arrays.asList("MHAGP","MHLVL","MHRFP","MHRLOC","MHTLVL"));
	}	
	
	// types
	private static final String XLSX = ".xlsx";
	/**
	 * Filter pattern for the save dialog, built from the extension so both stay in step.
	 */
	private static final String XLSX_FILTER_EXT = "*"+XLSX;
	private static final String ARIAL = "Arial";
	private static final String COURIER = "Courier";
	
	// character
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
	 * Fallback labels for the title row, used when the model headers have no Item for a header
	 * field.
	 */
	private static final Map<String,String> HEADER_TEXT;
	static {
		HEADER_TEXT = new HashMap<String, String>();
		HEADER_TEXT.put("MDPROJ","Project");
		HEADER_TEXT.put("MDTASK","Task");
	}
	
	/**
	 * Taken from the current workbook and used to build data formats, client anchors and
	 * hyperlinks; it must be set before createFonts runs.
	 */
	private CreationHelper creationHelper = null;
	/**
	 * Fonts and the styles below belong to one workbook, so createFonts rebuilds them for each
	 * export; every cell shares these style objects, which keeps the number of styles constant
	 * however many rows are written.
	 */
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

	// for pixel measurements all values x 32
	private int pixel = 32;

	/**
	 * Width multiplier set by setFactorForOrientation on each new row and read by calcWidth; since
	 * it is a single field, calcWidth always uses the factor of the row prepared most recently.
	 */
	private double factor = 0.0;

	/**
	 * Export state set at the start of createExcelAndOpen and read by the helpers in place of
	 * parameters; createFileName, createHeadingTop and createDataSheet all depend on it.
	 */
	private IModel g_excelObject = null;
	private ITreeObject g_invisibleRoot = null;
	private SXSSFWorkbook workbook = null;
	private SXSSFSheet sheet = null;
	/**
	 * forChildOnly lays the sheet out as one root row followed by a child table; includeChildren
	 * expands each root child that has children into its own child table.
	 */
	private boolean forChildOnly = false;
	private boolean includeChildren = false;
	private String viewId = null;

	// text rotation of the headings: 0, 45 or 90
	private int orientation = 0;

	/**
	 * Largest estimated width per column, passed straight to setColumnWidth (units of 1/256 of a
	 * character); its length is the header count, and calcWidth ignores any column beyond it.
	 */
	private int[] columnWidth;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	private DecimalFormat dfAmount = new DecimalFormat("###,###,###,###,##0.00");
	private DecimalFormat dfInterest = new DecimalFormat("##0.0000");
	private DecimalFormat df6 = new DecimalFormat("000000");
	/**
	 * Session of the exported model, used for drop-down lookups, date and time conversion and the
	 * date and time formats.
	 */
	private Integer sessionId = null;

	
	/**
	 * Exports with no title, keeps the first list entry, and passes no column list, so each
	 * visible typed field of each object becomes a column.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, IModel g_viewObject, ITreeObject g_invisibleRoot, String viewId) {
		createExcelAndOpen(includeChildren, forChildOnly, null, false, g_viewObject, g_invisibleRoot, viewId);
	}

	/**
	 * Same as the full variant, with a null column list, so columns come from each object's own
	 * visible fields.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, String headerTitle, boolean removeFirstAllRow, IModel g_viewObject, ITreeObject g_invisibleRoot, String viewId) {
		createExcelAndOpen(includeChildren, forChildOnly, headerTitle, removeFirstAllRow, g_viewObject, g_invisibleRoot, viewId, null);
	}	

	/**
	 * Builds the whole sheet, tracking the next free row in rowNr, then writes, shows and
	 * optionally copies the file. Any exception ends in an error dialog and a log entry. The list
	 * may be the model's own list from getList, so an entry removed for removeFirstAllRow is put
	 * back at index 0 in the finally block.
	 */
	public void createExcelAndOpen(boolean includeChildren, boolean forChildOnly, String headerTitle, boolean removeFirstAllRow, IModel g_viewObject, ITreeObject g_invisibleRoot, 
			                       String viewId, List<String> columnFieldNames) {
		
		this.includeChildren = includeChildren;
		this.forChildOnly = forChildOnly;
		this.g_excelObject = g_viewObject;
		this.sessionId = g_viewObject.getSessionId();
		this.g_invisibleRoot = g_invisibleRoot;
		// The streaming workbook keeps only the newest 500 rows in memory and flushes older rows
		// to temporary files, where they can no longer be accessed.
		this.workbook = new SXSSFWorkbook(500);
		this.viewId = viewId;
		this.sheet = workbook.createSheet(MdUtil.getViewName(viewId));	
		this.creationHelper = workbook.getCreationHelper();
		
		// totalWidth is fixed here, so the print setup below always takes the landscape and
		// fit-to-width branches.
		int totalWidth = 50000;
		int headerItemsSize;
		
		IModel removedModel = null;
		List<IModel> objectList = null;
		try {
			// createFileName reads viewId, forChildOnly, g_excelObject and g_invisibleRoot, so
			// those fields have to be assigned before this call.
			File file = new File(createFileName());
			// make an already existing file writable again
			if (file.exists()) {
				// A previous export of the same name is left read-only further down, so it has to
				// be made writable again or the output stream cannot open it.
				file.setWritable(true);
			}	

			// throws exception
			FileOutputStream fos = new FileOutputStream(file);
			// createFonts needs workbook, creationHelper and sessionId to be set, and it must run
			// before any cell gets a style.
			createFonts();
			int rowNr = 0;
			// With a title, row 0 holds it, row 1 stays empty, and the column heading goes to row
			// 2.
			if (forChildOnly || headerTitle != null) {
				List<String> headerFields = listViewHeaderFields.get(viewId);
				if (headerFields == null) {
					headerFields = MdUtil.createHeaders(g_excelObject.getHeaders());
				}
				createHeadingTop(rowNr, headerFields, headerTitle);
				rowNr += 2;
			}
				
			// Heading 
			Map<String, Item> headerItemsRoot = g_excelObject.getHeaders();
			Map<String, Item> headerItemsChildren = null;
			headerItemsSize = headerItemsRoot.size();			
			if (forChildOnly) {
				// In forChildOnly mode the first child supplies the child heading labels and is
				// skipped as a data row below.
				headerItemsChildren = g_invisibleRoot.getChildren()[0].getHeaders();
				// The width array covers the larger of the two header sets, so both the root table
				// and the child table get widths for all their columns.
				if (headerItemsChildren.size() > headerItemsSize) {
					headerItemsSize = headerItemsChildren.size();
				}
			}
			columnWidth = new int[headerItemsSize];
			createListHeading(rowNr, headerItemsRoot.values(), false);
			// A single frozen pane under the heading is used unless the Mdxref settings repeat
			// headings inside the body.
			if (!MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && !MdPlugin.MDXREF_EXCEL_SEPARATE_COLUMN) {
				sheet.createFreezePane(0, rowNr+1);
			}
			if (forChildOnly) {
				sheet.createFreezePane(0, rowNr+2);
				sheet.createFreezePane(0, rowNr+3);
			}
			rowNr++;
			
			// Writes the root object as one row, then a child heading row using the lighter child
			// styles.
			if (forChildOnly) {
				objectList = new ArrayList<IModel>();
				objectList.add(g_invisibleRoot);
				createDataSheet(rowNr, objectList, columnFieldNames, false);
				rowNr++;
				createListHeading(rowNr, headerItemsChildren.values(), true);
				rowNr++;
			}

			// Details
			if (forChildOnly) {
				// Children from index 1 only, since index 0 served as the source of the child
				// headings.
				objectList = new ArrayList<IModel>(); 
				int count = 0;
				for (TreeObject to : g_invisibleRoot.getChildren()) {
					if (count > 0) {
						objectList.add(to);
					}
					count++;
				}
				createDataSheet(rowNr, objectList, columnFieldNames, true);			
			} else if (g_viewObject instanceof MdxrefObject && (MdPlugin.MDXREF_EXCEL_INDENT || MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER || MdPlugin.MDXREF_EXCEL_SEPARATE_COLUMN)) {
				objectList = g_excelObject.getList();
				if (objectList == null || objectList.isEmpty()) {
					if (g_excelObject instanceof ITreeObject && g_invisibleRoot != null && g_invisibleRoot.hasChildren()) {
						createDataSheetMdxref(rowNr, g_invisibleRoot, columnFieldNames, headerItemsRoot);					
					}
				}				
			} else {
				objectList = g_excelObject.getList();
				if (objectList == null || objectList.isEmpty()) {
					// Falls back to the tree when the model has no list: root children first, and
					// for Mdxref children their whole subtree flattened depth-first.
					if (g_excelObject instanceof ITreeObject) {
						if (g_invisibleRoot != null && g_invisibleRoot.hasChildren()) {
							objectList = new ArrayList<IModel>();
							for (TreeObject to : g_invisibleRoot.getChildren()) {
								objectList.add(to);
								if (to instanceof MdxrefObject && to.hasChildren()) {
									addFurtherObjectsToList(to, objectList);
								}
								// The rows collected so far plus this node's child table are
								// written at once; the list is then restarted so those objects are
								// not written a second time.
								if (includeChildren && to.hasChildren() && !to.hasPendingObject()) {
									rowNr = includeChildrenProcess(to, rowNr, objectList, columnFieldNames);
									objectList = new ArrayList<IModel>();
								}
							}
						} else if (((ITreeObject) g_excelObject).hasChildren()) {
							if (objectList == null) {
								objectList = new ArrayList<IModel>();
							}
							for (IModel child : ((ITreeObject) g_excelObject).getChildren()) {
								objectList.add(child);
							}
						}
					}
				}

				// remove first 'all' row in list if setting is true
				if (objectList != null && removeFirstAllRow && !objectList.isEmpty()) {
					removedModel = objectList.remove(0);
				}
				
				// Writes what is left in the list starting at rowNr; after includeChildren
				// expansion this holds only the objects after the last expanded node.
				createDataSheet(rowNr, objectList, columnFieldNames, false);
			}
			
			// Applies the widths gathered by calcWidth; a column that never received a width keeps
			// 0 from the array initialisation.
			int colCount = 0;
			for (int width : columnWidth) {
				sheet.setColumnWidth(colCount, width);
				colCount++;
			}
			
			if (forChildOnly || headerTitle != null) {
				// Merges the title cell across every sized column of row 0.
				sheet.addMergedRegion(new CellRangeAddress(0,0,0,columnWidth.length-1));
			}
			
			// Print Setup
			sheet.setAutobreaks(true);
			// Sets A4-size landscape printing; the paper size code and orientation are set before
			// the width-based checks below can override the orientation.
			XSSFPrintSetup printSetup = (XSSFPrintSetup) sheet.getPrintSetup();
			printSetup.setLandscape(true);
			printSetup.setPaperSize((short) 9);
			if (totalWidth < 25000) {
				printSetup.setLandscape(false); // Portrait
			} else {
				printSetup.setLandscape(true); // Landscape	
			}
			
			// Fits the sheet to one page wide, while a fit height of 0 leaves the number of pages
			// in height unconstrained.
			if (totalWidth < 60000) {
				sheet.setFitToPage(true);
				printSetup.setFitWidth((short)1);
				printSetup.setFitHeight((short)0);
			}
			// write workbook to stream
			workbook.write(fos);
			fos.flush();
			fos.close();

			// clean up the temp files of the streaming workbook
			workbook.dispose();
			// The file stays read-only until the next export with the same name makes it writable
			// again.
			file.setReadOnly();

			boolean openSaveDialog = true;
			// An IDE editor registered for the extension opens the file and no save dialog is
			// shown; without one, a warning is added when the openExcelInsteadSave preference is
			// on, and the save dialog still follows.
			if (EditorController.hasExternalEditor(file.getName())) {
				// open in ide's editor			
				EditorController.openIDEEditor(file);
				openSaveDialog = false;
			} else {
				if (PreferenceHelper.isPreferenceOn("openExcelInsteadSave")) {
					//  Can not open Excel File because no editor was found for this file association
					StringBuffer sb = new StringBuffer();
					sb.append("Can not open file because no editor").append("\n");
					sb.append("was found for the file extension: ").append(XLSX).append("\n");
					sb.append("\n");
					sb.append("Please register editor for extension: ").append(XLSX).append("\n");
					sb.append("   -> Preferences -> General -> Editors -> File Associations").append("\n");
					sb.append("\n");
					sb.append("Preferable use 'Microsoft Excel Worksheet (default)' as associated editor");
					new MdMessageDialog(20, "No editor found for this file association", sb.toString());
				}
			}
		
			// open a save dialog box in order to save the file with a meaningful name to disk
			if (openSaveDialog) {
				// The shell is created only for this dialog and is disposed right after it closes.
				Shell shell = MdUtil.getShellWithLocation();					
				FileDialog dialog = new FileDialog(shell, SWT.SAVE);
				dialog.setFilterExtensions(new String[] { XLSX_FILTER_EXT });
				dialog.setFileName(file.getName());
				String selectedPath = dialog.open();
				MdLog.logDebug(LOG, "selected path: " + selectedPath);
				shell.dispose();

				// if a path was provided, copy the file and delete the temp file
				if (selectedPath != null) {
					MdFileUtil.copyFile(file.getAbsolutePath(), selectedPath);
					file.delete();
				}
			}				
		} catch (Exception e) {
			new MdMessageDialog(40, "Excel Report creation failed", "Something went wrong creating the excel report: " + e.getLocalizedMessage());
			MdLog.logError(LOG, e);
		} finally {
			// put the removed first row back into the list
			if (objectList != null) {
				if (removeFirstAllRow && removedModel != null) {
					objectList.add(0, removedModel);
				}
			}
		}
	}

	/**
	 * Writes the collected list objects one row each, a child heading from the first child's
	 * headers, the children from index 1 as child rows, and a blank row, then returns the next
	 * free row. Example: rowNr 3, two list objects and four children give rows 3–4 for the list, 5
	 * for the heading, 6–8 for the children and 9 blank, returning 10. Reassigning objectList here
	 * does not affect the caller's list.
	 */
	private int includeChildrenProcess(ITreeObject to, int rowNr, List<IModel> objectList, List<String> columnFieldNames) {
		Map<String, Item> headerItemsChildren = to.getChildren()[0].getHeaders();
		createDataSheet(rowNr, objectList, columnFieldNames, false);
		rowNr += objectList.size();
		createListHeading(rowNr, headerItemsChildren.values(), true);
		rowNr++;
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
		rowNr++;
		return rowNr;		
	}

	/**
	 * Appends every descendant in depth-first pre-order, each node directly before its own
	 * children.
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
	 * Builds "<work folder>/<view name>[_key value...].xlsx", skipping null key values and
	 * removing every "*". Example: view name Tasks with key values P1 and 10 gives
	 * ".../Tasks_P1_10.xlsx".
	 */
	private String createFileName() {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_WORK).append("/");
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
		sb.append(".xlsx");	
		String filename = sb.toString();
		filename = filename.replace("*", "");
		return filename;
	}

	/**
	 * Writes one row per object starting at rowNr. Objects whose class name ends in "Header"
	 * become one merged heading cell. Other objects take their columns either from
	 * columnFieldNames, at fixed positions, or from their own visible typed fields. An empty or
	 * null list writes nothing. After each object the next row is already created, so one empty
	 * row follows the last object.
	 */
	private void createDataSheet(int rowNr, List<IModel> objectList, List<String> columnFieldNames, boolean childObject) {
		int colNr = 0;
		int columnCountForRow = 0;
		boolean headingWritten = false;
		Iterator<String> iter;
		Iterator<Field> fieldIter;
		Item item;
		String id = null;
		String value = null;
		String type = null;
		boolean visible = false;
		Cell cell = null;
		Field field = null;
		List<Field> fields;
		if (objectList == null || objectList.isEmpty()) {
			return;
		}
		SXSSFRow row = sheet.createRow(rowNr);
		setFactorForOrientation(row, false);

		Iterator<IModel> iterModel = objectList.iterator();
		while (iterModel.hasNext()) {
			IModel modelObject = iterModel.next();
			if (modelObject.getClass().getSimpleName().endsWith("Header")) {
				try {
					cell = row.createCell(colNr);
					cell.setCellStyle(colHeading);
					Map<String, Item> items = modelObject.getHeaders();
					// The first header item's value is the heading text; any failure, such as an
					// object with no headers, leaves an empty cell.
					item = items.values().iterator().next();
					cell.setCellValue(item.getValue());
				} catch (Exception e) {
					cell.setCellValue("");
				}
				headingWritten = true;
			} else {
				// With an explicit column list, the position follows the name index, so a missing
				// field leaves a gap and the columns stay aligned.
				if (columnFieldNames != null) {
					iter = columnFieldNames.iterator();
					while (iter.hasNext()) {
						String columnFieldName = iter.next();
						field = modelObject.getFieldsField(columnFieldName);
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
							// The width is estimated from the raw value before any conversion by
							// the fill methods.
							calcWidth(value, type, colNr);
							cell = row.createCell(colNr);
							// The type is checked before the id, so a field named URL with type N,
							// D, T, DT or L is written according to its type and not as a
							// hyperlink.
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
								// DDL-List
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
				} else {
					// For a BoundILEObject export, objects with an empty MDOBJN get no cells at
					// all, but their row is still used and left empty.
					if (!(g_excelObject instanceof BoundILEObject) || (!modelObject.getFieldValue("MDOBJN").equals(""))) {
						fields = modelObject.getFieldList();
						fieldIter = fields.iterator();
						while (fieldIter.hasNext()) {
							field = fieldIter.next();
							id = field.getId();
							visible = field.canVisible();
							value = field.getValue();
							
							// The prefix is added before the visibility check, so whichever field
							// finally lands in column 0 of a child row carries it.
							if (colNr==0 && childObject) {
								value = MdUtil.getString(1, 4) + value;
							}
							
							type = field.getType();
							
							// Skipped fields do not advance colNr, so the following fields move
							// left into the gap.
							if( !(visible) || type == null || MdUtil.checkIconHeader(id) ){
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
									// DDL-List
									fillDropDownCell(cell, colNr, field, id, type, value);
								} else if (id.equals("URL")) {
									fillUrlCell(modelObject, cell, rowNr, colNr, field, type, value);
								} else {
									cell.setCellStyle(detailText);
									cell.setCellValue(value);
								}
							}
							colNr++;
						} // while
					}
				}
			} // else	

			// next data-line (with data from another object)
			rowNr++;
			// The merge width comes from the first object that produced columns; a heading object
			// adds none, so headings before any data row merge across the full columnWidth length.
			if (columnCountForRow == 0) {
				columnCountForRow = colNr;
			}
			colNr = 0;
			row = sheet.createRow(rowNr);
			// Example: first data row had 5 columns, so the heading row just passed is merged over
			// columns 0–4; the check for more than column 0 is needed because POI rejects a merged
			// region of one cell.
			int lastMergeCol = (columnCountForRow > 0 ? columnCountForRow : columnWidth.length) - 1;
			if (headingWritten && lastMergeCol > 0) {
				sheet.addMergedRegion(new CellRangeAddress(rowNr-1,rowNr-1,0,lastMergeCol));
			}
			headingWritten = false;
		} // next object
	}

	/**
	 * ExcelData carries the current row, row number, column, depth layer, heading flag and column
	 * count through the recursion. The indent settings choose loop 1, which indents with a text
	 * prefix, and the remaining case chooses loop 2, which indents with empty leading cells.
	 */
	private void createDataSheetMdxref(int rowNr, ITreeObject root, List<String> columnFieldNames, Map<String, Item> headerItemsRoot) {
		ExcelData excelData = new ExcelData();
		excelData.setRowNr(rowNr);
		excelData.setColumnFieldNames(columnFieldNames);
		if (MdPlugin.MDXREF_EXCEL_INDENT || MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER) {
			createDataSheetRowLoop1(root, excelData, headerItemsRoot);
		} else {
			createDataSheetRowLoop2(root, excelData, headerItemsRoot);
		}
	}
	
	/**
	 * Writes each child of the node, recursing into subtrees one layer deeper. After a heading row
	 * it merges that row, and with MDXREF_EXCEL_INDENT_WITH_HEADER and more than one sibling it
	 * repeats the root heading after the heading and after each subtree except the last sibling's.
	 */
	private ExcelData createDataSheetRowLoop1(ITreeObject treeObject, ExcelData excelData, Map<String, Item> headerItemsRoot) {
		int counter = 0;
		int totalChildrenCount = treeObject.getChildrenLength();
		for (TreeObject childTreeObject: treeObject.getChildren()) {
			excelData = createDataSheetRow1(childTreeObject, excelData);
			if (excelData.isHeadingWritten()) {
				// rowNr has already moved past the row just written, hence getRowNr()-1; the merge
				// starts at column 0 because indentation here is inside the text.
				sheet.addMergedRegion(new CellRangeAddress(excelData.getRowNr()-1, excelData.getRowNr()-1, 0, excelData.getColumnCountForRow()));
				excelData.setHeadingWritten(false);
				if (MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && totalChildrenCount > 1) {
					excelData.createNewRow(sheet);
					createListHeading1(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			if (childTreeObject.hasChildren()) {
				excelData.addToLayer(1);
				excelData = createDataSheetRowLoop1(childTreeObject, excelData, headerItemsRoot);
				excelData.addToLayer(-1);
				
				if (MdPlugin.MDXREF_EXCEL_INDENT_WITH_HEADER && totalChildrenCount > 1 && counter < totalChildrenCount-1) {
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
	 * Same walk as loop 1, but the headings are repeated whenever there is more than one sibling,
	 * whatever the header setting.
	 */
	private ExcelData createDataSheetRowLoop2(ITreeObject treeObject, ExcelData excelData, Map<String, Item> headerItemsRoot) {
		int counter = 0;
		int totalChildrenCount = treeObject.getChildrenLength();
		for (TreeObject childTreeObject: treeObject.getChildren()) {
			excelData = createDataSheetRow2(childTreeObject, excelData);
			if (excelData.isHeadingWritten()) {
				// The merge starts at the layer column, because the columns before it hold the
				// indent cells written by createDataSheetRow2.
				sheet.addMergedRegion(new CellRangeAddress(excelData.getRowNr()-1, excelData.getRowNr()-1, excelData.getLayer(), excelData.getColumnCountForRow()));
				excelData.setHeadingWritten(false);
				if (totalChildrenCount > 1) {
					excelData.createNewRow(sheet);
					createListHeading2(headerItemsRoot.values(), excelData);
					excelData.setColNr(0);
					excelData.addToRowNr(1);
				}
			}
			if (childTreeObject.hasChildren()) {
				excelData.addToLayer(1);
				excelData = createDataSheetRowLoop2(childTreeObject, excelData, headerItemsRoot);
				excelData.addToLayer(-1);
				
				if (totalChildrenCount > 1 && counter < totalChildrenCount-1) {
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
	 * Starts a new row and advances the row number, then writes either a heading cell or the data
	 * columns; colNr is reset only after data rows.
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
					// createDataSheetCol11 does not move the column itself, so each name takes one
					// column here even when the field is missing.
					excelData = createDataSheetCol11(treeObject, excelData, columnFieldName);
					excelData.addToColNr(1);
				}
			} else {
				if (!(g_excelObject instanceof BoundILEObject) || (!treeObject.getFieldValue("MDOBJN").equals(""))) {
					List<Field> fields = treeObject.getFieldList();
					for (Field field : fields) {
						excelData = createDataSheetCol21(treeObject, excelData, field);
					}
				}
			}
			
			excelData.assignColumnCountForRow();
			excelData.setColNr(0); // new line
		}				
		return excelData;
	}	

	/**
	 * Writes one empty cell per layer before the content, so a node at layer 2 leaves columns 0–1
	 * empty and starts its data at column 2.
	 */
	private ExcelData createDataSheetRow2(ITreeObject treeObject, ExcelData excelData) {
		excelData.createNewRow(sheet);
		excelData.addToRowNr(1);		

		// create indent cells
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
				if (!(g_excelObject instanceof BoundILEObject) || (!treeObject.getFieldValue("MDOBJN").equals(""))) {
					List<Field> fields = treeObject.getFieldList();
					for (Field field : fields) {
						excelData = createDataSheetCol22(treeObject, excelData, field);
					}
				}
			}		
			excelData.assignColumnCountForRow();
		}			
		excelData.setColNr(0); // new line
		
		return excelData;
	}	
	
	/**
	 * Heading cell at the current column, with the text prefixed by MdUtil.getString(layer, 3); an
	 * empty value is written if reading the headers fails.
	 */
	private void createDataSheetRowHeader1(ITreeObject treeObject, ExcelData excelData) {
		Cell cell = null;
		try {
			setFactorForOrientation(excelData.getRow(), true);
			cell = excelData.getRow().createCell(excelData.getColNr());
			cell.setCellStyle(colHeading2);
			Map<String, Item> items = treeObject.getHeaders();
			Item item = items.values().iterator().next();
			cell.setCellValue(MdUtil.getString(excelData.getLayer(), 3) + item.getValue());
		} catch (Exception e) {
			cell.setCellValue("");
		}		
	}	

	/**
	 * Like createDataSheetRowHeader1 but without a prefix, since the leading empty cells already
	 * indent it.
	 */
	private void createDataSheetRowHeader2(ITreeObject treeObject, ExcelData excelData) {
		Cell cell = null;
		try {
			setFactorForOrientation(excelData.getRow(), true);
			cell = excelData.getRow().createCell(excelData.getColNr());
			cell.setCellStyle(colHeading2);
			Map<String, Item> items = treeObject.getHeaders();
			Item item = items.values().iterator().next();
			cell.setCellValue(item.getValue());
		} catch (Exception e) {
			cell.setCellValue("");
		}		
	}	

	
	/**
	 * Chooses the cell type as createDataSheet does; plain text in column 0 gets the
	 * MdUtil.getString(layer, 4) prefix, and the width is taken afterwards from the prefixed
	 * value. A missing field writes nothing.
	 */
	private ExcelData createDataSheetCol11(ITreeObject treeObject, ExcelData excelData, String columnFieldName) {
		String id;
		String type;
		String value;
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
			Cell cell = excelData.getRow().createCell(excelData.getColNr());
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
	 * Unlike createDataSheetCol11, it advances the column only when the field exists, so a missing
	 * field closes the gap.
	 */
	private ExcelData createDataSheetCol12(ITreeObject treeObject, ExcelData excelData, String columnFieldName) {
		String id;
		String type;
		String value;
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
			Cell cell = excelData.getRow().createCell(excelData.getColNr());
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
				// DDL-List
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
	 * Invisible, untyped or icon fields return without taking a column; a DT field takes a column
	 * with an empty cell; text in column 0 gets the layer prefix.
	 */
	private ExcelData createDataSheetCol21(ITreeObject treeObject, ExcelData excelData, Field field) {
		String id = field.getId();
		boolean visible = field.canVisible();
		String value = field.getValue();
		String type = field.getType();
				
		if (!(visible) || type == null || MdUtil.checkIconHeader(id)) {
			return excelData;
		}
		Cell cell = excelData.getRow().createCell(excelData.getColNr());
		if (type.equals("N")) {
			fillNumberCell(cell, field, value);
		} else if (type.equals("D")) {
			fillDateCell(cell, field, value);
		} else if (type.equals("T")) {
			fillTimeCell(cell, field, value);
		} else if (!type.equals("DT")) {
			if (type.equals("L")) {
				// DDL-List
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
		return excelData;
	}

	/**
	 * Same as createDataSheetCol21 but without the text prefix, because loop 2 indents with
	 * leading cells.
	 */
	private ExcelData createDataSheetCol22(ITreeObject treeObject, ExcelData excelData, Field field) {
		String id = field.getId();
		boolean visible = field.canVisible();
		String value = field.getValue();
		String type = field.getType();
				
		if (!(visible) || type == null || MdUtil.checkIconHeader(id)) {
			return excelData;
		}
		Cell cell = excelData.getRow().createCell(excelData.getColNr());
		if (type.equals("N")) {
			fillNumberCell(cell, field, value);
		} else if (type.equals("D")) {
			fillDateCell(cell, field, value);
		} else if (type.equals("T")) {
			fillTimeCell(cell, field, value);
		} else if (!type.equals("DT")) {
			if (type.equals("L")) {
				// DDL-List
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
		return excelData;
	}	
	

	/**
	 * Reads the URL.gif icon bytes from the plugin bundle and adds them to the workbook, then
	 * writes the URLLNK field of the object as the cell text and as a URL hyperlink with the
	 * hyperlink style, sizing the column from the link. Any failure while loading the icon skips
	 * the link as well, and the error is only logged.
	 */
	private void fillUrlCell(IModel modelObject, Cell cell, int rowNr, int colNr, Field field, String type, String value) {
		try {
			boolean nok;
			Bundle bundle = MdPlugin.getMDPluginBundle();
			Path path = new Path("/icons/URL.gif");
			URL fileUrl = FileLocator.find(bundle, path, null);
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
			nok = true;
			if (nok) {
				try {
					anchor.setCol1(colNr);
					anchor.setRow1(rowNr);
					value = linkValue;
					cell.setCellValue(value);
					Hyperlink link = creationHelper.createHyperlink(HyperlinkType.URL);
					link.setAddress(linkValue);
					cell.setHyperlink(link);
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
	 * Looks up the session's drop-down data for the field and writes the display text mapped from
	 * the stored value, widening the column for it; on any failure the raw value is written
	 * instead.
	 */
	private void fillDropDownCell(Cell cell, int colNr, Field field, String id, String type, String value) {
		SelectItemData sid;
		String ddlValue;
		cell.setCellStyle(detailText);
		try {
			sid = MdStore.getDdl(sessionId, field);
			ddlValue = sid.getDdlValue(value);
			cell.setCellValue(ddlValue);
			calcWidth(ddlValue, type, colNr);
		} catch (Exception e) {
			cell.setCellValue(value);
		}
	}

	/**
	 * The time is converted to its external text form for the session and stored as text with the
	 * plain detail style.
	 */
	private void fillTimeCell(Cell cell, Field field, String value) {
		cell.setCellStyle(detailText);
		cell.setCellValue(DateTimeUtil.convertTimeToExtern(value, sessionId));
	}

	/**
	 * The date is converted to its external text form for the session and stored as text, so Excel
	 * does not treat it as a date value.
	 */
	private void fillDateCell(Cell cell, Field field, String value) {
		cell.setCellStyle(detailText);
		cell.setCellValue(DateTimeUtil.convertDateToExtern(value, sessionId));
	}

	/**
	 * With decimals the value is parsed into a real number using the amount format, so "1234.5"
	 * shows as 1,234.50; text that cannot be parsed is kept as a string. Without decimals the
	 * value stays text and is only right-aligned.
	 */
	private void fillNumberCell(Cell cell, Field field, String value) {
		double doubleValue;
		int decimals;
		decimals = field.getDecimals();
		if (decimals > 0) {
			cell.setCellStyle(detailAmount);
			try {
				doubleValue = Double.valueOf(value).doubleValue();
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
	 * Writes one heading row, skipping favourite, unlabeled, untyped and icon items, so the
	 * columns are packed left. Number columns are right-aligned. Child headings use the lighter
	 * grey styles, and their first column gets the same prefix as the child data rows.
	 */
	private void createListHeading(int rowNr, Collection<Item> headerItems, boolean childHeading) {
		int colNr = 0;
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(rowNr); // HEADER
		setFactorForOrientation(row, true);
		Cell cell = null;
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			
			if( isFavourite || label == null || label.equals("") || type == null || MdUtil.checkIconHeader(item.getId()) ){
				continue;
			}
			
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
			if (colNr==0 && childHeading) {
				label = MdUtil.getString(1, 4) + label;
			}
			cell.setCellValue(label);
			calcWidth(label, type, colNr);
			colNr++;
		}
	}

	/**
	 * Heading row starting at the current column, with the first kept label prefixed by
	 * MdUtil.getString(layer, 3); the caller resets the column and advances the row afterwards.
	 */
	private void createListHeading1(Collection<Item> headerItems, ExcelData excelData) {
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(excelData.getRowNr()); // HEADER
		setFactorForOrientation(row, true);
		Cell cell = null;
		int counter = 0;
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			
			if( isFavourite || label == null || label.equals("") || type == null || MdUtil.checkIconHeader(item.getId()) ){
				continue;
			}
			
			cell = row.createCell(excelData.getColNr());
			if (type.equals("N")) {
				cell.setCellStyle(colHeadingNumber);
			} else {
				cell.setCellStyle(colHeading);
			}
			if (counter==0) {
				label = MdUtil.getString(excelData.getLayer(), 3) + label;
			}
			cell.setCellValue(label);
			calcWidth(label, type, excelData.getColNr());
			excelData.addToColNr(1);
			counter++;
		}
	}

	
	/**
	 * Heading row for the empty-cell layout: one empty cell per layer, then the kept labels,
	 * without a text prefix.
	 */
	private void createListHeading2(Collection<Item> headerItems, ExcelData excelData) {
		String label = null;
		String type = null;
		boolean isFavourite = false;
		SXSSFRow row = sheet.createRow(excelData.getRowNr()); // HEADER
		setFactorForOrientation(row, true);
		Cell cell = null;
		
		// create indent cells
		for (int i = 0; i < excelData.getLayer(); i++) {
			excelData.getRow().createCell(excelData.getColNr());
			excelData.addToColNr(1);
		}		
		
		for (Item item : headerItems) {
			label = item.getValue();
			type = item.getType();
			isFavourite = item.isFavourite();
			
			if( isFavourite || label == null || label.equals("") || type == null || MdUtil.checkIconHeader(item.getId()) ){
				continue;
			}
			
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
	
	
	/**
	 * Writes one title cell, either the given headerTitle or a built "view for:" line, and applies
	 * the large blue font to its first headerTitleLength characters. Example: view Tasks with
	 * Project P1 and Task 10 builds "Tasks for: Project: P1 / Task: 10 /", and the substring drops
	 * the final "/".
	 */
	private void createHeadingTop(int rowNr, List<String> headerFields, String headerTitle) {
		int colNr = 0;
		SXSSFRow row = sheet.createRow(rowNr); // HEADER
		setFactorForOrientation(row, false);
		Cell cell = row.createCell(colNr);
		cell.setCellStyle(colHeadingTop);

		int headerTitleLength = 0;
		XSSFRichTextString richText = null;
		if (headerTitle == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(MdUtil.getViewName(viewId)).append(" ");
			sb.append("for").append(DOUBLE_POINT);
			headerTitleLength = viewId.length() + 6;
			
			// here we use the Map HEADER_TEXT in case that an Item is not defined in g_excelObject.getHeaders()
			for (String headerFieldName : headerFields) {
				// A subtask value of "0" is left out of the title.
				if (headerFieldName.equals("MDSTSK") && "0".equals(g_invisibleRoot.getFieldValue(headerFieldName))) {
					continue;
				}
				sb.append(" ");
				if (g_excelObject.getHeaders().get(headerFieldName) != null) {
					sb.append(g_excelObject.getHeaders().get(headerFieldName).getValue());
				} else {
					sb.append(HEADER_TEXT.get(headerFieldName));
				}
				sb.append(DOUBLE_POINT).append(" ");
				if (g_invisibleRoot.getFieldValue(headerFieldName) != null) {
					sb.append(g_invisibleRoot.getFieldValue(headerFieldName));
				}
				sb.append(" ").append("/");				
			}
			richText = new XSSFRichTextString(sb.toString().substring(0, sb.length()-1));
		} else {
			headerTitleLength = headerTitle.length();
			richText = new XSSFRichTextString(headerTitle);
		}		
		richText.applyFont(0, headerTitleLength, courier15Bold);
		cell.setCellValue(richText);
	}

	/**
	 * Spacer row after a child table, given the heading row height.
	 */
	private void createEmptyRow(int rowNr) {
		SXSSFRow row = sheet.createRow(rowNr); // Empty row
		setFactorForOrientation(row, true);		
	}

	
	/**
	 * Data rows get 15 points and factor 1.0; heading rows get 20 points and 1.4 at orientation 0,
	 * 75 and 0.65 at 45, or 90 and 0.3 at 90. This has to be called for each row before calcWidth
	 * measures that row's values.
	 */
	private void setFactorForOrientation(SXSSFRow row, boolean isHeading) {
		row.setHeightInPoints(15);
		factor = 1.0;
		if (isHeading) {
			if (orientation == 45) {
				row.setHeightInPoints(75);
				factor = 0.65;
			} else if (orientation == 90) {
				row.setHeightInPoints(90);
				factor = 0.3;
			} else {
				row.setHeightInPoints(20);
				factor = 1.4;
			}
		}
	}

	/**
	 * Creates the fonts and cell styles for the current workbook, using creationHelper for the
	 * data formats and the session's date format and time separator; it must run after the
	 * workbook is created and before any cell is styled.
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
		// Shows at least two decimals and up to nine, with thousands grouping.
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
		// Example: with separator ":" the format becomes HH:mm:ss.
		detailTime.setDataFormat(creationHelper.createDataFormat().getFormat("HH"+timeSeparator+"mm"+timeSeparator+"ss"));

		header1 = (XSSFCellStyle) workbook.createCellStyle();
		header1.setFont(courier11Bold);

		colHeadingTop = (XSSFCellStyle) workbook.createCellStyle();
		colHeadingTop.setFont(arial12Bold);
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
		// SOLID_FOREGROUND is what makes the foreground grey visible as the cell fill.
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

		Font hyperlinkFont = workbook.createFont();
		hyperlinkFont.setUnderline(Font.U_SINGLE);
		hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());

		hyperlink = (XSSFCellStyle) workbook.createCellStyle();
		hyperlink.setFont(hyperlinkFont);
		hyperlink.setWrapText(true);
	}

	// estimates the column width from the characters of the value
	private void calcWidth(String value, String type, int columnNr) {
		// Columns beyond the width array are ignored. The estimate starts at 5×32 = 160, adds
		// charWidth×factor×32 for each character, and is clamped to 288..20480; the result never
		// shrinks a column. Example: "Task" in a heading with factor 1.4 counts 8+8+7+8 = 31, so
		// 160 + 31×1.4×32 = 1548.8, stored as 1548.
		if (columnNr < columnWidth.length) {
			int currentWidth = columnWidth[columnNr];
			int width = 0;
			double w = 5* pixel;
		    
			if (FieldType.isDate(type) || FieldType.isTime(type)) {
				// Two dots are appended to date and time values, adding 10 units before the factor
				// so the converted text fits.
				value = value + TWO_POINTS;
			}
			String oneChar = null;
			if (value != null) {				
				for (int i=0; i < value.length(); i++){
				    int charWidth = 8;
				    oneChar = value.substring(i,i+1);
				    if (CHAR_SPEC_AND_FILJIT.contains(oneChar)){ 
				    	charWidth = 5;
				    } else if (SMALL_R.contains(oneChar)){
				    	charWidth = 6;
				    } else if (SMALL_S.contains(oneChar)){
				    	charWidth = 7;
				    } else if (CHAR_CJKVYZZ.contains(oneChar)){
				    	charWidth = 8;
				    } else if (CHAR_ABCDHKNPRSUVX.contains(oneChar)){
				    	charWidth = 10;
				    } else if (CHAR_GOQ.contains(oneChar)){
				    	charWidth = 11;
				    } else if (CHAR_MW.contains(oneChar)){
				    	charWidth = 12;
				    } else if (SMALL_M.contains(oneChar)){
				    	charWidth = 13;
				    } else if (BIG_W.contains(oneChar)){
				    	charWidth = 14;
				    } else if (" ".contains(oneChar)){
				    	charWidth = 5;
				    }
				    
				    w = w + (charWidth * factor * pixel);
					// Once the maximum is passed, the loop ends early because the clamp below caps
					// the width anyway.
					if (w > 640*pixel) { // if value is too long, stop loop
					   	i = value.length();
					}
				}
			}

			width = Double.valueOf(w).intValue();			
			if (width > 640*pixel) { // maximal width
				width = 640*pixel;
			}
			if (width < 9*pixel) { // minimal width
				width = 9*pixel;
			}
			
			// Keeps the widest value seen so far, so later shorter values never narrow a column.
			if (width < currentWidth) {
				width = currentWidth;
			}
			columnWidth[columnNr] = width;
		}
	}
}
