/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.rse.ui.resources.QSYSEditableRemoteSourceFileMember,
 * which Maven Central does not serve: a source member edited through a local copy. The source
 * lines are read and, when the copy is saved, written with the IBM Toolbox for Java (jt400), as
 * the stream file of the member in the QSYS.LIB file system of the IFS; see SystemEditableRemoteFile
 * for the local copy and the editor.
 */
package com.ibm.etools.iseries.rse.ui.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.files.ui.resources.SystemEditableRemoteFile;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.swt.widgets.Shell;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.etools.iseries.services.qsys.api.IQSYSMember;
import com.ibm.etools.iseries.subsystems.qsys.objects.QSYSRemoteSourceMember;
import com.ibm.etools.systems.editor.SystemTextEditor;

public class QSYSEditableRemoteSourceFileMember extends SystemEditableRemoteFile {

	private boolean readOnly;

	public QSYSEditableRemoteSourceFileMember(IQSYSMember member) {
		super(sourceOf((QSYSRemoteSourceMember) member));
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The editor the member is open in, when it is a source (LPEX) editor. */
	@Override
	public SystemTextEditor getEditor() {
		return super.getEditor() instanceof SystemTextEditor ? (SystemTextEditor) super.getEditor() : null;
	}

	public void open(String editorId, boolean readOnly, int line, IProgressMonitor monitor) {
		openEditor(editorId, readOnly, line);
	}

	public void open(boolean readOnly, int line, IProgressMonitor monitor) {
		openEditor(null, readOnly, line);
	}

	public void open(Shell shell, boolean readOnly, int line) {
		openEditor(null, readOnly, line);
	}

	public void open(Shell shell, boolean readOnly, int line, String editorId) {
		openEditor(editorId, readOnly, line);
	}

	public void openEditor(int line) {
		openEditor(null, readOnly, line);
	}

	/** Opens the member and, in a source editor, goes to the 1-based line (0: stays at the top). */
	public void openEditor(String editorId, boolean readOnly, int line) {
		this.readOnly = readOnly;
		openLocalCopy(editorId, readOnly);
		if (getEditor() != null && line > 0) {
			getEditor().gotoLine(line);
		}
	}

	private static IRemoteFile sourceOf(QSYSRemoteSourceMember member) {
		IFSFile file = new IFSFile(member.getSystem(), QSYSObjectPathName.toPath(member.getLibrary(), member.getFile(), member.getName(), "MBR"));
		return new IRemoteFile() {

			@Override
			public String getAbsolutePath() {
				return member.getLibrary() + "/" + member.getFile() + "/" + member.getFullName();
			}

			@Override
			public InputStream getContents() throws SystemMessageException {
				try (IFSFileInputStream in = new IFSFileInputStream(file)) {
					return new ByteArrayInputStream(in.readAllBytes());
				} catch (Exception e) {
					throw new SystemMessageException(e);
				}
			}

			@Override
			public void setContents(InputStream contents) throws SystemMessageException {
				try (IFSFileOutputStream out = new IFSFileOutputStream(file)) {
					contents.transferTo(out);
				} catch (Exception e) {
					throw new SystemMessageException(e);
				}
			}
		};
	}
}
