package com.md.mdcms.svn.subversive.model;

import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.svn.subclipse.model.FileInformationSVNT;

import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;

/**
 * Row model for one SVN entry of the Subversive side. Besides what FileInformationSVNT takes, it
 * takes a Subversive RepositoryResource, which is built as its url, and an SVNDiffStatus, which
 * is built as the changed path it stands for.
 */
public class FileInformationSVN extends FileInformationSVNT implements IFileInformation {

	private static final long serialVersionUID = -4983111199604744623L;

	/**
	 * Checks the file of the object through SVNKit, see FileInformationSVNT.
	 */
	public FileInformationSVN(IModel forObject, SVNRepository svnRepository) throws SVNException {
		super(forObject, svnRepository);
	}

	public FileInformationSVN(Object repositoryResource, String basePath, String repPath, String requestedParentUrl,
			IgnoreEntryController ignoreEntryController, IModel parentModel, String commitToRevision) {
		// Nothing may run before super in a constructor, so the resource is converted by a static
		// helper inside the super call.
		super(asSVNTResource(repositoryResource, repPath), basePath, repPath, requestedParentUrl, ignoreEntryController,
				parentModel, commitToRevision);

		// The url form carries no revision, so it is taken from the resource as for a folder.
		if (repositoryResource instanceof RepositoryResource) {
			// An explicit commit revision takes precedence over the revision the resource carries.
			putField(new Field("MDREVN", commitToRevision != null ? commitToRevision
					: String.valueOf(((RepositoryResource) repositoryResource).getRevision())));
		}
	}

	/**
	 * A RepositoryResource becomes its url; a diff status becomes the log entry path of its url
	 * relative to the repository url, with the status code (A, M, D) as change type.
	 */
	private static Object asSVNTResource(Object repositoryResource, String repPath) {
		if (repositoryResource instanceof RepositoryResource) {
			return ((RepositoryResource) repositoryResource).getRepositoryResource().getUrl();
		}
		if (repositoryResource instanceof SVNDiffStatus) {
			SVNDiffStatus diffStatus = (SVNDiffStatus) repositoryResource;
			// replace drops every occurrence of repPath, not only a leading one. For example, with
			// repPath "R", the url "R/trunk/a.txt" gives "/trunk/a.txt".
			String path = diffStatus.getURL().toDecodedString().replace(repPath, "");
			// There is no copy source: the copy path is null and the copy revision is -1.
			return new SVNLogEntryPath(path, diffStatus.getModificationType().getCode(), null, -1, diffStatus.getKind());
		}
		// Any other object goes to FileInformationSVNT unchanged.
		return repositoryResource;
	}
}
