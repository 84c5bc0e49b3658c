/*
 * Turns one Subversion repository entry, file or folder, into a field map that is shown as a
 * selectable row. The SVNKit constructor copies identity fields from an existing model, builds the
 * repository-relative path and asks the repository for the file's revision history to record the
 * newest revision. The other constructor branches on the runtime type of the resource (String URL,
 * RemoteFile, RemoteFolder, SVNDirEntry or SVNLogEntryPath) to fill path, revision, date and size
 * fields. It then sets error, selection and ignore flags from the path-length check and the ignore
 * list, and takes grouping fields and the session id from an optional parent model.
 */
package com.md.mdcms.svn.subclipse.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.tigris.subversion.subclipse.core.resources.RemoteFile;
import org.tigris.subversion.subclipse.core.resources.RemoteFolder;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

public class FileInformationSVNT extends FileInformation implements IFileInformation {
	
	private final static long serialVersionUID = -4983111199604744623L;

	private static Logger LOG = LogManager.getLogger(FileInformationSVNT.class);

	public FileInformationSVNT() {

	}

	/**
	 * Prüft Datei über SVNKit.
	 * 
	 * @param forObject
	 * @param svnRepository
	 * @throws SVNException
	 */
	public FileInformationSVNT(IModel forObject, SVNRepository svnRepository) throws SVNException {
		
		// Name, folder, directory flag and request number come straight from forObject; OBJPTH
		// holds the MDFOLB value, and RELPTH joins MDFOLB and LCLNAM with the platform separator.
		putField(new Field("MDOBJN", forObject.getFieldValue("MDOBJN")));
		String lclnamValue = forObject.getFieldValue("LCLNAM");
		putField(new Field("LCLNAM", lclnamValue));		
		String mdfolbValue = forObject.getFieldValue("MDFOLB");
		putField(new Field("OBJPTH", mdfolbValue));
		putField(new Field("RELPTH", FilenameUtils
				.concat(forObject.getFieldValue("MDFOLB"), forObject.getFieldValue("LCLNAM"))));
		putField(new Field("MDDIRF", forObject.getFieldValue("MDDIRF")));
		putField(new Field("EXTENS", FilenameUtils.getExtension(forObject.getFieldValue("MDOBJN"))));
		
		putField(new Field("MDREQN", forObject.getFieldValue("MDREQN")));
		// Used only in the debug log below; the stored MDREVN comes from the repository history
		// instead.
		long currentMdrevnValue = forObject.getLongFieldValue("MDREVN");
		
		// Passing true lets SVNKit contact the server if the root URL is not yet known, so this
		// can throw SVNException.
		String repoUrl = svnRepository.getRepositoryRoot(true).toString();
		// The range 0 to the latest revision covers the file's whole history.
		long startRevision = 0;
		long endRevision = svnRepository.getLatestRevision();

				// Removes the root URL from MDFOLB to get a repository path, e.g.
				// "<root>/trunk/src" with root "<root>" gives "/trunk/src".
				String fileRepoPath = mdfolbValue.replace(repoUrl, "");
				String entpthValue = FilenameUtils.concat(fileRepoPath, lclnamValue);
				// FilenameUtils.concat uses the platform separator, so on Windows the path holds
				// backslashes; SVN paths need '/'.
				entpthValue = entpthValue.replace(File.separator, "/");
				putField(new Field("ENTPTH", entpthValue));
				
				// Revisionen nur bei Dateien prüfen, nicht bei Verzeichnissen
				if (!forObject.isFolder()) {
					List<SVNFileRevision> revisions = new ArrayList<>();
					// Fills the list with every revision in the range in which the file changed;
					// the last element is taken below as the newest.
					svnRepository.getFileRevisions(entpthValue, revisions, startRevision, endRevision);
					
					MdLog.logInfo(LOG, "=====================================================");
					MdLog.logDebug(LOG, "Current revision for file: " + entpthValue + " / " + currentMdrevnValue);
					for (SVNFileRevision revision : revisions) {						
						MdLog.logDebug(LOG, "Revision for file: " + entpthValue + " / " + revision.getRevision());
						SVNProperties svnProperties = revision.getRevisionProperties();
						// Debug aid: logs every revision property such as author, date or log
						// message.
						for (String key : svnProperties.asMap().keySet()) {
							MdLog.logInfo(LOG, "Key: " + key + " / value: " + svnProperties.getStringValue(key));
						}
					}
					MdLog.logInfo(LOG, "=====================================================");				
					
					// The list is created above, so it is never null; when it is empty, this
					// constructor writes no MDREVN field at all.
					if (revisions != null && !revisions.isEmpty()) {
						
						// Neueste Revision
						putField(new Field("MDREVN", String.valueOf(revisions.get(revisions.size() - 1).getRevision())));
					} // Ende if 'revisions' not empty
				} // Ende if 'forObject' is not folder

				// This constructor never reports an error, so every row it builds is selected and
				// not marked as an ignored row.
				putField(new Field("ERRMSG", ""));
				putField(new Field("Selection", "true"));
				putField(new Field("IGNROW", "false"));
			
	}

	/**
	 * basePath is removed from the name for RELPTH, repPath is removed from URLs for ENTPTH,
	 * requestedParentUrl is the base for RELPTH in the SVNDirEntry and log-path branches, and a
	 * non-null commitToRevision overrides the resource's own revision. A resource of any other
	 * type gets no path fields but still ends in the plain selectable branch below.
	 */
	public FileInformationSVNT(Object repositoryResource, String basePath, String repPath, String requestedParentUrl,
			IgnoreEntryController ignoreEntryController, IModel parentModel, String commitToRevision) {
		String errorMessage = null;
		boolean isIgnored = false;
		
		// A bare URL string is treated as a directory with remote action "M"; it gets no revision,
		// date or size.
		if (repositoryResource instanceof String) {
			String repUrl = (String) repositoryResource;
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField(new Field("MDOBJN", mdobjnValue));
			putField(new Field("LCLNAM", mdobjnValue));
			putField(new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)));
			// RELPTH is built from the name alone, so basePath is removed only where it occurs
			// inside the name.
			putField(new Field("RELPTH", getFieldValue("MDOBJN").replace(basePath, "")));
			putField(new Field("ENTPTH", repUrl.replace(repPath, "")));
			putField(new Field("MDDIRF", "true"));
			putField(new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))));
			putField(new Field("RMTACT", "M"));

		} else if (repositoryResource instanceof RemoteFile) {
			RemoteFile rf = (RemoteFile) repositoryResource;
			String repUrl = rf.getUrl().toString();
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField(new Field("MDOBJN", mdobjnValue));
			putField(new Field("LCLNAM", mdobjnValue));
			putField(new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)));
			putField(new Field("RELPTH", getFieldValue("MDOBJN").replace(basePath, "")));
			putField(new Field("ENTPTH", repUrl.replace(repPath, "")));
			putField(new Field("MDDIRF", "false"));
			putField(new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))));
			// If the revision cannot be read, the error is only logged and MDREVN is left unset.
			try {
				if (commitToRevision != null) {
					putField(new Field("MDREVN", commitToRevision));
				} else {
					putField(new Field("MDREVN", rf.getRevision().toString()));
				}
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			
			rf.getAuthor();
			long lastChangedDate = rf.getDate().getTime();

			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(lastChangedDate);
			Date date = cal.getTime();
			
			// Date and time must be stored first, because both timestamps read them back through
			// getFieldValue.
			putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
			putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
			
			putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(getFieldValue("MDCMTD"), getFieldValue("MDCMTT"))));
			putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(getFieldValue("MDCMTD"), getFieldValue("MDCMTT"))));


			long filesize = rf.getSize();
			putField(new Field("FILSIZE", "0"));
			putField(new Field("FILSIZE", String.valueOf(filesize)));

			// Filesize in KBytes
			if (filesize > 0) {
				if (filesize < 1024) {
					filesize = 1;
				} else {
					filesize = filesize / 1024;
				}
			}
			putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));

			//Check file length
			errorMessage = MdFileUtil.checkFileLength(repUrl);

			// If no errors - file could still be on ignore list 
			if (errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN"))) {
				
				// The ignore list is checked only when the length check passed; isIgnored later
				// selects the ignored-row flags instead of the error flags.
				isIgnored = true;
				putField(new Field("IGNORE", "true"));
				errorMessage = "file is ignored";
			}

 		} else if (repositoryResource instanceof RemoteFolder) {

			// This branch sets no date or size and skips the length and ignore checks, so a folder
			// always ends in the plain selectable branch.
			RemoteFolder rf = (RemoteFolder) repositoryResource;
			String repUrl = rf.getUrl().toString();
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField(new Field("MDOBJN", mdobjnValue));
			putField(new Field("LCLNAM", mdobjnValue));
			putField(new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)));
			putField(new Field("RELPTH", getFieldValue("MDOBJN").replace(basePath, "")));
			putField(new Field("ENTPTH", repUrl.replace(repPath, "")));
			
			putField(new Field("MDDIRF", "true"));
			putField(new Field("EXTENS", ""));

			try {
				if (commitToRevision != null) {					
					putField(new Field("MDREVN", commitToRevision));
				} else {
					putField(new Field("MDREVN", rf.getRevision().toString()));
				}
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		
		} else if (repositoryResource instanceof SVNDirEntry) {
			SVNDirEntry svnDirEntry = (SVNDirEntry) repositoryResource;
			String entryUrl = svnDirEntry.getURL().toDecodedString();
			String mdobjnValue = FilenameUtils.getName(entryUrl);
			putField(new Field("MDOBJN", mdobjnValue));
			putField(new Field("LCLNAM", mdobjnValue));
			putField(new Field("OBJPTH", FilenameUtils.getFullPathNoEndSeparator(entryUrl)));
			// The entry is expected to lie below requestedParentUrl. After stripping that prefix,
			// the leading '/' is dropped. For example, an OBJPTH of ".../trunk/a" with a parent of
			// ".../trunk" gives "a", and then "a/x.txt"; an entry directly in ".../trunk" gives "x.txt".
			String relPath = getFieldValue("OBJPTH").replace(requestedParentUrl, "");
			if (relPath.isEmpty()) {
				relPath = getFieldValue("MDOBJN");
			} else {
				relPath = relPath.substring(1, relPath.length());
				relPath = relPath + "/" + getFieldValue("MDOBJN");
			}
			putField(new Field("RELPTH", relPath));
			putField(new Field("ENTPTH", entryUrl.replace(repPath, "")));

			// Directories get no EXTENS field in this branch.
			if (svnDirEntry.getKind() == SVNNodeKind.DIR) {
				putField(new Field("MDDIRF", "true"));
			} else {
				putField(new Field("MDDIRF", "false"));
				putField(new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))));
			}
			
			try {
				if (commitToRevision != null) {
					putField(new Field("MDREVN", commitToRevision));
				} else {
					putField(new Field("MDREVN", String.valueOf(svnDirEntry.getRevision())));
				}
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}

			Date date = svnDirEntry.getDate();
			
			putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
			putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
			
			putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(getFieldValue("MDCMTD"), getFieldValue("MDCMTT"))));
			putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(getFieldValue("MDCMTD"), getFieldValue("MDCMTT"))));

			// Same size fields and KB rounding as in the RemoteFile branch.
			long filesize = svnDirEntry.getSize();
			putField(new Field("FILSIZE", String.valueOf(filesize)));

			// Filesize in KBytes
			if (filesize > 0) {
				if (filesize < 1024) {
					filesize = 1;
				} else {
					filesize = filesize / 1024;
				}
			}
			putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));

			//Check file length
			errorMessage = MdFileUtil.checkFileLength(entryUrl);

			// If no errors - file could still be on ignore list 
			if (errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN"))) {
				
				isIgnored = true;
				putField(new Field("IGNORE", "true"));
				errorMessage = "file is ignored";
			}
		
		} else if (repositoryResource instanceof SVNLogEntryPath) {

			SVNLogEntryPath svnLogEntryPath = (SVNLogEntryPath) repositoryResource;
			// The log path is relative to the repository, so OBJPTH is rebuilt by putting repPath
			// in front of its folder.
			String entryUrl = svnLogEntryPath.getPath();
			String mdobjnValue = FilenameUtils.getName(entryUrl);
			
			putField(new Field("MDOBJN", mdobjnValue));
			putField(new Field("LCLNAM", mdobjnValue));
			putField(new Field("OBJPTH", repPath + FilenameUtils.getFullPathNoEndSeparator(entryUrl)));
			// Both prefixes are removed, then a leading character is dropped if more than one
			// remains: a folder repPath+"/trunk/a" under parent repPath+"/trunk" gives "/a", then
			// "a/x.txt"; a file directly in the parent leaves "", which gives "/x.txt".
			String relPath = getFieldValue("OBJPTH").replace(requestedParentUrl, "");
			relPath = relPath.replace(repPath, "");
			if (relPath.length() > 1) {
				relPath = relPath.substring(1, relPath.length());
			}
			relPath = relPath + "/" + getFieldValue("MDOBJN");
			putField(new Field("RELPTH", relPath));
			
			// For a copied entry, ENTPTH is the copy source path as SVN reports it, and the
			// revision is the copy source revision unless commitToRevision is set; without a copy
			// source, this branch writes no MDREVN.
			String copyPath = svnLogEntryPath.getCopyPath();
			if (copyPath != null && !"".equals(copyPath)) {
				putField(new Field("ENTPTH", copyPath));
				putField(new Field("CPYPTH", "true"));
				if (commitToRevision != null) {
					putField(new Field("MDREVN", commitToRevision));
				} else {
					putField(new Field("MDREVN", String.valueOf(svnLogEntryPath.getCopyRevision())));
				}
			} else {
				putField(new Field("ENTPTH", entryUrl.replace(repPath, "")));
				putField(new Field("CPYPTH", "false"));				
			}

			if (svnLogEntryPath.getKind() == SVNNodeKind.DIR) {
				putField(new Field("MDDIRF", "true"));
				// Only directories get FILSIZE here; files get EXTENS instead.
				putField(new Field("FILSIZE", "0"));
			} else {
				putField(new Field("MDDIRF", "false"));
				putField(new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))));
			}
			// The SVN change-type character is passed through the inherited adjustType before it
			// is stored as the remote action.
			putField(new Field("RMTACT", adjustType(svnLogEntryPath.getType())));
			
			//Check file length
			errorMessage = MdFileUtil.checkFileLength(entryUrl);

			// If no errors - file could still be on ignore list 
			if (errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN"))) {
				
				isIgnored = true;
				putField(new Field("IGNORE", "true"));
				errorMessage = "file is ignored";
			}

		}
			
		// Three outcomes: a length error marks the row with FILNTL and IGNROW "true" and
		// unselected; an ignored entry keeps the "file is ignored" message with different
		// selection flags; otherwise the message is empty and the row is selected.
		if (errorMessage != null && !isIgnored) {
			
			putField(new Field("ERRMSG", errorMessage));
			putField(new Field("FILNTL", "true"));
			putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
			putField(new Field("IGNROW", "true"));

		} else if (isIgnored) {			
			putField(new Field("ERRMSG", errorMessage));
			putField(new Field("Selection", "Selection", "false", "true", "true", "B", 1));
			putField(new Field("IGNROW", "false"));

		} else {
			putField(new Field("ERRMSG", ""));
			putField(new Field("Selection", "true", "B"));
			putField(new Field("IGNROW", "false"));
		}

		// parentModel is optional; when present, its group and level fields and its session id are
		// copied onto this entry.
		if (parentModel != null) {
			putField(new Field("MDAGP", parentModel.getFieldValue("MDAGP")));
			putField(new Field("MDLVL", parentModel.getFieldValue("MDLVL")));
			setSessionId(parentModel.getSessionId());
		}
	}
}
