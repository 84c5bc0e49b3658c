/*
 * Classifies a workbench perspective id. isRelevantPerspective accepts one id prefix and three
 * exact SVN and Git repository ids. getPerspectiveStatus maps the same ids, plus the
 * MdcmsPerspective id, to numeric codes.
 */
package com.md.mdcms.controller;

public class PerspectiveController {

	public static boolean isRelevantPerspective(String perspectivId) {
		if (perspectivId != null) {
			if (perspectivId.startsWith("com.databorough.xanalysis.perspective")) {
				return true;
			}
			if (perspectivId.equals("org.eclipse.team.svn.ui.repository.RepositoryPerspective")) {
				return true;
			}
			if (perspectivId.equals("org.tigris.subversion.subclipse.ui.svnPerspective")) {
				return true;
			}
			if (perspectivId.equals("org.eclipse.egit.ui.GitRepositoryExploring")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns 1 for the prefix match and 2 to 4 for the repository ids in the order checked. It
	 * returns 5 for MdcmsPerspective, the one id isRelevantPerspective rejects, and 0 for null or
	 * any other id.
	 */
	public static int getPerspectiveStatus(String perspectivId) {
		if (perspectivId != null) {
			if (perspectivId.startsWith("com.databorough.xanalysis.perspective")) {
				return 1;
			}
			if (perspectivId.equals("org.eclipse.team.svn.ui.repository.RepositoryPerspective")) {
				return 2;
			}
			if (perspectivId.equals("org.tigris.subversion.subclipse.ui.svnPerspective")) {
				return 3;
			}
			if (perspectivId.equals("org.eclipse.egit.ui.GitRepositoryExploring")) {
				return 4;
			}
			if (perspectivId.equals("com.md.mdcms.MdcmsPerspective")) {
				return 5;
			}
		}
		return 0;
	}
}
