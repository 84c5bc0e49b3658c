/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.subsystems.ifs.files.IFSFileServiceSubSystem,
 * which Maven Central does not serve: the integrated file system (IFS) of an IBM i connection,
 * reached with the IBM Toolbox for Java (jt400).
 */
package com.ibm.etools.iseries.subsystems.ifs.files;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;

public class IFSFileServiceSubSystem implements ISubSystem {

	private final AS400 as400;

	public IFSFileServiceSubSystem(AS400 as400) {
		this.as400 = as400;
	}

	public IRemoteFile getRemoteFileObject(String path, IProgressMonitor monitor) {
		IFSFile file = new IFSFile(as400, path);
		return new IRemoteFile() {

			@Override
			public String getAbsolutePath() {
				return file.getAbsolutePath();
			}

			@Override
			public InputStream getContents() throws SystemMessageException {
				try {
					return new IFSFileInputStream(file);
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
