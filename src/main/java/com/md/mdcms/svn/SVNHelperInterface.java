package com.md.mdcms.svn;

import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.ITreeObject;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNFileRevision;

/**
 * SVN activities the request and commit controllers hand over to, independent of the SVN team
 * provider that supplies the selected repository resources.
 */
public interface SVNHelperInterface {

	/**
	 * Finds the MdSVNRepository for the repository url, or for the requested repository resource
	 * when the url is null, and opens it.
	 *
	 * @return the opened repository, or null if there is none
	 */
	public SVNRepository determineMdSVNRepository(Integer sessionId, String repositoryUrl,
			Object requestedRepositoryResource);

	/**
	 * Adds the file/folder entries below the requested repository resource that lie between the
	 * start and end revision (all of them for a commit) to the current request object.
	 */
	public void collectSVNEntries(IProgressMonitor monitor, String sourceLocation, boolean isSVNCommit,
			IgnoreEntryController ignoreEntryController, Object requestedRepositoryResource, long startRevision,
			long endRevision, ITreeObject currentRequestObject) throws Exception;

	/**
	 * @return the revisions of the object's file between the start and end revision
	 */
	public List<SVNFileRevision> getFileRevisionsFor(Object object) throws SVNException;
}
