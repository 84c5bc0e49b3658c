/*
 * Debug-logging helpers that format SVNKit log and directory entries, a UI object map, or the
 * children of an SWT Composite into a single multi-line string. Each string is passed to
 * MdLog.logDebug with the caller's logger. The methods keep no state.
 */
package com.md.mdcms;

import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;

public class MdPrintHelper implements MdConstants {

	public static void printSVNLogEntry(Logger LOG, SVNLogEntry logEntry) {
		MdLog.logDebug(LOG, "\n--------------------------------------------------\n" + "  revision   : " + logEntry.getRevision() + "\n" + "  author     : "
				+ logEntry.getAuthor() + "\n" + "  date       : " + logEntry.getDate() + "\n" + "  log message: " + logEntry.getMessage());
	}

	/**
	 * Prints given change path.
	 * 
	 * @param svnLogEntryPath
	 *            change path to print out
	 */
	public static void printSVNLogEntryPath(Logger LOG, SVNLogEntryPath svnLogEntryPath) {
		// The copy source is appended only when getCopyPath is non-null; for example type A, path
		// /trunk/a.txt copied from /branches/b.txt at revision 12 logs as A, a tab, then
		// /trunk/a.txt (from /branches/b.txt revision 12).
		MdLog.logDebug(LOG,
				svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
						+ (svnLogEntryPath.getCopyPath() != null
								? (" (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")") : ""));
	}

	public static void printSVNDirEntry(Logger LOG, SVNDirEntry svnDirEntry) {
		MdLog.logDebug(LOG, "\n==>> SVNDirEntry <<===========================\n" + "  Author           : " + svnDirEntry.getAuthor() + "\n" + "  CommitMessage    :\t"
				+ svnDirEntry.getCommitMessage() + "\n" + "  ExternalTarget   :\t" + svnDirEntry.getExternalTarget() + "\n" + "  Name             :\t"
				+ svnDirEntry.getName() + "\n" + "  Path             :\t" + svnDirEntry.getPath() + "\n" + "  RelativePath     :\t" + svnDirEntry.getRelativePath()
				+ "\n" + "  Revision         :\t" + svnDirEntry.getRevision() + "\n" + "  Size             :\t" + svnDirEntry.getSize() + "\n"
				+ "  Date             :\t" + svnDirEntry.getDate() + "\n" + "  Kind             :\t" + svnDirEntry.getKind() + "\n" + "  UrlPath          :\t"
				+ svnDirEntry.getURL().getPath() + "\n" + "  ==>> SVNDirEntry <<============================");
	}

	/**
	 * Writes one key/value line per map entry between a header and a footer that both carry the
	 * activity label; an empty map logs only those two lines.
	 */
	public static void show(Logger LOG, Map<String, Object> g_uiObjects, String activity) {
		StringBuffer sb = new StringBuffer();
		sb.append("g_uiObjects " + activity + " ================>");
		sb.append("\n");
		for (String key : g_uiObjects.keySet()) {
			sb.append(key);
			sb.append("/");
			sb.append(g_uiObjects.get(key));
			sb.append("\n");
		}
		sb.append("<========================== " + activity + " g_uiObjects");
		MdLog.logDebug(LOG, sb.toString());
	}

	public static void show(Logger LOG, Composite g_fieldContainer, String activity) {
		StringBuffer sb = new StringBuffer();
		sb.append("CONTROLS " + activity + " ================>");
		sb.append("\n");
		// Lists only the direct children, one per line, each followed by a slash.
		for (Control control : g_fieldContainer.getChildren()) {
			sb.append(control);
			sb.append("/");
			sb.append("\n");
		}
		sb.append("<========================== " + activity + " CONTROLS");
		MdLog.logDebug(LOG, sb.toString());
	}
}
