package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.IController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RequestDialog extends MdGridDialog
{

	/**
	 * Source types for which the file lists can be filtered by the DATMIN and DATMAX dates.
	 */
	protected static final List<String> MIN_MAX_DATE_TYPES = Arrays.asList("GIT", "SVN", "WORKSPACE", "REMOTE", "FOLDER", "LOCAL", "IFSOBJ", "IFSSRC");

	protected int g_layoutCounter = 0;
	protected String g_reason;
	protected boolean g_isCommitDialog = false;
	protected boolean g_isImportFromRemoteServerDialog = false;
	protected boolean g_isImportIFSFolderDialog = false;
	protected boolean g_isSVNDialog = false;
	protected boolean g_isGit = false;
	protected boolean g_isGitRequest = false;
	protected boolean g_isGitTag = false;
	protected boolean g_isIFS;

	protected TableViewer g_tableViewerIgnored;
	protected TableViewer g_tableViewerTooLong;
	protected ITableLabelProvider g_tableLabelProvider;
	protected IController g_controller;

	/**
	 * Constructor with a view object
	 * @param p_viewObject
	 */
	public RequestDialog(IModel p_viewObject)
	{
		super(p_viewObject);
	}

	/**
	 * Constructor for request dialogs
	 * @param p_shell
	 * @param p_b_isCommitArea
	 */
	public RequestDialog(Shell p_shell, boolean p_b_isCommitArea)
	{
		super(p_shell, p_b_isCommitArea);
	}

	/**
	 * Constructor with a selected tree object
	 * @param shell                      - the parent shell
	 * @param treeObject                 - selected treeObject
	 */
	public RequestDialog(Shell shell, ITreeObject treeObject)
	{
		super(shell, treeObject);
	}

	/**
	 * Reorder the file lists which are shown inside the dialog
	 * according to the thresholds set for the min and max date.
	 */
	@Override
	public void reorderListAccordingToMinMaxDate()
	{
		MdLog.logDebug(LOG, "reorderListAccordingToMinMaxDate");

		// get the thresholds which user sets for min and max date.
		// convert them to int for comparison

		// datmin field
		int datminValueInt = 10010101;
		String datminValueString = ((Text) g_uiObjects.get("DATMIN")).getText().trim();
		// an empty text field keeps the default min date
		if (datminValueString != null && (!datminValueString.equals("")))
		{
			datminValueString = DateTimeUtil.convertDateToIntern(datminValueString, g_sessionId);
			// This expects the converted date to be all digits, such as 20240131, so that integer
			// order matches date order; other input makes Integer.valueOf throw.
			datminValueInt = Integer.valueOf(datminValueString);
		}
		// datmax field
		int datmaxValueInt = 99991231;
		String datmaxValueString = ((Text) g_uiObjects.get("DATMAX")).getText().trim();
		// an empty text field keeps the default max date
		if (datmaxValueString != null && (!datmaxValueString.equals("")))
		{
			datmaxValueString = DateTimeUtil.convertDateToIntern(datmaxValueString, g_sessionId);
			datmaxValueInt = Integer.valueOf(datmaxValueString);
		}

		// Create the file lists which need to be shown inside the tables.
		// The output contains display list for all types of files (normal, ignored and too long).
		List<List<IModel>> filesToShowInTables = MdUtil.createFileListsToShowInTables(g_treeObject, g_isCommitDialog, datminValueInt, datmaxValueInt);
		// The result list is indexed by position: 0 normal, 1 ignored, 2 too long.
		List<IModel> normalFiles = filesToShowInTables.get(0);
		List<IModel> ignoredFiles = filesToShowInTables.get(1);
		List<IModel> tooLongFiles = filesToShowInTables.get(2);

		// fill the tables using the filtered list of files
		g_tableViewer.setInput(normalFiles);

		// The ignored and too-long tables are optional, so each one is filled only when it exists.
		if (g_tableViewerIgnored != null)
		{
			g_tableViewerIgnored.setInput(ignoredFiles);
		}
		if (g_tableViewerTooLong != null)
		{
			g_tableViewerTooLong.setInput(tooLongFiles);
		}

		// resize the table columns
		MdUtil.resizeTableColumns(g_tableViewer);
		// The optional viewers are passed to resizeTableColumns even when null.
		MdUtil.resizeTableColumns(g_tableViewerIgnored);
		MdUtil.resizeTableColumns(g_tableViewerTooLong);
	}

	/**
	 * Sets the controller
	 * @param p_controller
	 */
	public void setController(IController p_controller)
	{
		g_controller = p_controller;
	}
}
