package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.controller.IgnoreEntryController;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.treewalk.TreeWalk;

/**
 * One row of a file list built from a JGit tree walk or diff entry, stored as named fields on the
 * model.
 */
public class FileInformationGIT extends FileInformation implements IFileInformation{
	private static final long serialVersionUID = -4983111199604744623L;
	private static Logger LOG = LogManager.getLogger(FileInformationGIT.class);
	

	
	/**
	 * Builds a row for a file or directory reached by a tree walk; loader is read only when the
	 * entry is not a subtree.
	 */
	public FileInformationGIT(TreeWalk treeWalk, ObjectLoader loader, String requestedFilePath, IgnoreEntryController ignoreEntryController, 
			IModel currentObject_A, Date commitDate){
		super();
		// Reads tree index 0, so the walk must have its tree of interest added first.
		this.objectStore = treeWalk.getObjectId(0);
		
		this.putField(new Field("MDOBJN", treeWalk.getNameString()));
		this.putField(new Field("LCLNAM", treeWalk.getNameString()));
		// For "a/b.txt" this yields "a", so OBJPTH becomes requestedFilePath + "/a"; a top-level
		// entry keeps requestedFilePath alone.
		String additionalPath = FilenameUtils.getPathNoEndSeparator(treeWalk.getPathString());
		if (additionalPath.equals("")){
			this.putField(new Field("OBJPTH", requestedFilePath));
		}
		else {
			this.putField(new Field("OBJPTH", requestedFilePath + "/" + additionalPath));
		}
		String relPath = treeWalk.getPathString();
		// The walk path has no leading separator, so it is used as is.
		this.putField(new Field("RELPTH", relPath));
		this.putField(new Field("MDDIRF", String.valueOf(treeWalk.isSubtree())));
		
		//Temporary: support only 'Modify'-Action from local to remote side!
		this.putField(new Field("RMTACT", "M"));
		
		// MDCMTD and MDCMTT must be set before TIMSTP and SORT_TIMSTP, which read them back.
		this.putField(new Field("MDCMTD", DateTimeUtil.extractDate(commitDate)));
		this.putField(new Field("MDCMTT", DateTimeUtil.extractTime(commitDate)));
		
		if (!treeWalk.isSubtree()){//is File
			this.putField(new Field("EXTENS", FilenameUtils.getExtension(treeWalk.getNameString())));
			long filesize = loader.getSize();
			this.putField(new Field("FILSIZE", String.valueOf(filesize)));
			this.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
			this.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
			
			// converts the file size to KB, a non-empty file below 1024 bytes counts as 1 KB
			if (filesize > 0){
				if (filesize < 1024){
					filesize = 1;
				}
				else{
					// Integer division truncates: 2047 bytes gives 1 KB, 2048 gives 2 KB; an empty
					// file stays 0 KB.
					filesize = filesize / 1024;
				}
			}
			this.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
		}
		
		// checks if the file path is too long and sets some fields
		String totalFilePath = requestedFilePath + "/" + treeWalk.getPathString();
		String errorMessage = MdFileUtil.checkFileLength(totalFilePath);
		// A too-long path wins over the ignore list; such rows get IGNROW true and an unselectable
		// Selection.
		if (errorMessage != null){
			this.putField(new Field("ERRMSG", errorMessage));
			this.putField(new Field("FILNTL", "true"));
			this.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
			this.putField(new Field("IGNROW", "true"));
		}
		// check if the filename is in the ignore list and sets some fields
		else if(ignoreEntryController.isInIgnoreList(treeWalk.getNameString())){
			this.putField(new Field("ERRMSG", "file is ignored"));
			this.putField(new Field("IGNORE", "true"));
			this.putField(new Field("Selection", "Selection", "false", "true", "true", "B", 1));
			this.putField(new Field("IGNROW", "false"));
		}
		// otherwise the file is selected by default
		else{
			this.putField(new Field("ERRMSG", ""));
			this.putField(new Field("Selection", "true", "B"));
			this.putField(new Field("IGNROW", "false"));
		}
		
		// MDAGP, MDLVL and the session are copied only when a current object is given; otherwise
		// they stay unset.
		if (currentObject_A != null){
			this.putField(new Field("MDAGP", currentObject_A.getFieldValue("MDAGP")));
			this.putField(new Field("MDLVL", currentObject_A.getFieldValue("MDLVL")));
			// the session of the current object is passed to the FileInformation
			this.setSessionId(currentObject_A.getSessionId());
		}
	}
	
	/**
	 * Builds a row from a diff entry; it is always treated as a file, so loader must not be null.
	 */
	public FileInformationGIT(DiffEntry diffEntry, ObjectLoader loader, String requestedFilePath, IgnoreEntryController ignoreEntryController, 
			IModel currentObject_A, Date commitDate){
		
		super();
		
		DiffEntry.ChangeType changeType = diffEntry.getChangeType();
		// ADD and MODIFY map to "M" and DELETE to "D"; any other change type leaves RMTACT unset
		// at this point.
		if (DiffEntry.ChangeType.ADD.equals(changeType) || DiffEntry.ChangeType.MODIFY.equals(changeType)){
			this.putField(new Field("RMTACT", "M"));
		}
		else if (DiffEntry.ChangeType.DELETE.equals(changeType)){
			this.putField(new Field("RMTACT", "D"));
		}
		
		// Uses the new side of the diff for the object id and all path fields.
		this.objectStore = diffEntry.getNewId().toObjectId();
		this.putField(new Field("MDOBJN", FilenameUtils.getName(diffEntry.getNewPath())));
		this.putField(new Field("LCLNAM", FilenameUtils.getName(diffEntry.getNewPath())));
		String additionalPath = FilenameUtils.getPathNoEndSeparator(diffEntry.getNewPath());
		if (additionalPath.equals("")){
			this.putField(new Field("OBJPTH", requestedFilePath));
		}
		else {
			this.putField(new Field("OBJPTH", requestedFilePath + "/" + additionalPath));
		}
		
		String relPath = diffEntry.getNewPath();
		this.putField(new Field("RELPTH", relPath));
		this.putField(new Field("MDDIRF", String.valueOf(false)));
		
		//Temporary: support only 'Modify'-Action from local to remote side!
		this.putField(new Field("RMTACT", "M"));
		
		// Set before the timestamps below, which are derived from these two fields.
		this.putField(new Field("MDCMTD", DateTimeUtil.extractDate(commitDate)));
		this.putField(new Field("MDCMTT", DateTimeUtil.extractTime(commitDate)));
		

		this.putField(new Field("EXTENS", FilenameUtils.getExtension(diffEntry.getNewPath())));
		long filesize = loader.getSize();
		this.putField(new Field("FILSIZE", String.valueOf(filesize)));
		this.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		this.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		
		// converts the file size to KB, a non-empty file below 1024 bytes counts as 1 KB
		if (filesize > 0){
			if (filesize < 1024){
				filesize = 1;
			}
			else{
				filesize = filesize / 1024;
			}
		}
		this.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
		
		
		// checks if the file path is too long and sets some fields
		String totalFilePath = requestedFilePath + "/" + diffEntry.getNewPath();
		String errorMessage = MdFileUtil.checkFileLength(totalFilePath);
		if (errorMessage != null){
			this.putField(new Field("ERRMSG", errorMessage));
			this.putField(new Field("FILNTL", "true"));
			this.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
			this.putField(new Field("IGNROW", "true"));
		}
		// check if the filename is in the ignore list and sets some fields
		else if(ignoreEntryController.isInIgnoreList(diffEntry.getNewPath())){
			this.putField(new Field("ERRMSG", "file is ignored"));
			this.putField(new Field("IGNORE", "true"));
			this.putField(new Field("Selection", "Selection", "false", "true", "true", "B", 1));
			this.putField(new Field("IGNROW", "false"));
		}
		// otherwise the file is selected by default
		else{
			this.putField(new Field("ERRMSG", ""));
			this.putField(new Field("Selection", "true", "B"));
			this.putField(new Field("IGNROW", "false"));
		}
		
		if (currentObject_A != null){
			this.putField(new Field("MDAGP", currentObject_A.getFieldValue("MDAGP")));
			this.putField(new Field("MDLVL", currentObject_A.getFieldValue("MDLVL")));
			// the session of the current object is passed to the FileInformation
			this.setSessionId(currentObject_A.getSessionId());
		}
		
	}
}
