/*
 * Stand-in for RSE's org.eclipse.rse.files.ui.resources.SystemEditableRemoteFile, which Maven
 * Central does not serve: a remote file edited through a local copy. The copy is a file of the
 * workspace project "RemoteFiles"; it is opened in an editor of the workbench, and each save of an
 * editable copy is uploaded to the remote file.
 */
package org.eclipse.rse.files.ui.resources;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SystemEditableRemoteFile {

	private static final String PROJECT = "RemoteFiles";
	private static final String SOURCE_EDITOR_ID = "com.ibm.etools.systems.editor";
	private static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor";

	private final IRemoteFile remoteFile;
	private IEditorPart editor;

	public SystemEditableRemoteFile(IRemoteFile remoteFile) {
		this.remoteFile = remoteFile;
	}

	/** The local copy in the workspace (not yet downloaded until the file is opened). */
	public IFile getLocalResource() {
		IPath path = new Path(remoteFile.getAbsolutePath().replace(':', '_'));
		return ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).getFile(path);
	}

	public IEditorPart getEditor() {
		return editor;
	}

	public void open(Shell shell, boolean readOnly) {
		openLocalCopy(null, readOnly);
	}

	/**
	 * Downloads the remote file into the local copy and opens it in the active page (on the UI
	 * thread), in the given editor or else in the source editor when one is registered, else in the
	 * text editor; an editable copy is uploaded whenever its editor is saved.
	 */
	protected void openLocalCopy(String editorId, boolean readOnly) {
		try {
			IFile file = download(readOnly);
			String id = editorId != null ? editorId
					: PlatformUI.getWorkbench().getEditorRegistry().findEditor(SOURCE_EDITOR_ID) != null ? SOURCE_EDITOR_ID : TEXT_EDITOR_ID;
			Exception[] failure = new Exception[1];
			Display.getDefault().syncExec(() -> {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					editor = IDE.openEditor(page, file, id, true);
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
			if (!readOnly) {
				editor.addPropertyListener((source, property) -> {
					if (property == IEditorPart.PROP_DIRTY && !editor.isDirty()) {
						upload(file);
					}
				});
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot open " + remoteFile.getAbsolutePath(), e);
		}
	}

	/** Writes the saved local copy to the remote file. */
	private void upload(IFile file) {
		try (InputStream contents = file.getContents(true)) {
			remoteFile.setContents(contents);
		} catch (Exception e) {
			throw new IllegalStateException("cannot save " + remoteFile.getAbsolutePath(), e);
		}
	}

	private IFile download(boolean readOnly) throws Exception {
		IFile file = getLocalResource();
		IProject project = file.getProject();
		if (!project.exists()) {
			project.create(null);
		}
		if (!project.isOpen()) {
			project.open(null);
		}
		createFolders(file.getParent() instanceof IFolder ? (IFolder) file.getParent() : null);
		ResourceAttributes attributes = file.getResourceAttributes();
		if (attributes != null && attributes.isReadOnly()) {
			attributes.setReadOnly(false);
			file.setResourceAttributes(attributes);
		}
		try (InputStream contents = remoteFile.getContents()) {
			if (file.exists()) {
				file.setContents(contents, true, false, null);
			} else {
				file.create(contents, true, null);
			}
		}
		attributes = file.getResourceAttributes();
		attributes.setReadOnly(readOnly);
		file.setResourceAttributes(attributes);
		return file;
	}

	private static void createFolders(IFolder folder) throws CoreException {
		if (folder != null && !folder.exists()) {
			createFolders(folder.getParent() instanceof IFolder ? (IFolder) folder.getParent() : null);
			folder.create(true, true, null);
		}
	}
}
