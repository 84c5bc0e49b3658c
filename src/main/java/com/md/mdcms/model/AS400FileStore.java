/*
 * Eclipse FileStore subclass holding a file name, a path name, an AS400 connection, a read-only
 * flag and an IFSFile handle, all supplied through its constructor. Each overridden FileStore
 * method writes its own name to standard output and returns null. As a result, callers get null
 * for the children, file info, child store, name, parent, input stream and URI. The stored fields
 * are not read by any of the shown methods.
 */
package com.md.mdcms.model;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;

import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AS400FileStore extends FileStore {
	
	private String fileName;
	private String pathName;
	private AS400 as400;
	private boolean readonly;
	private IFSFile ifsFile;

	/**
	 * Leaves every reference field null and readonly false until an instance is built through the
	 * full constructor.
	 */
	public AS400FileStore() {
	}
	
	/**
	 * Stores the five values exactly as passed; none of them are checked for null or for agreement
	 * with each other.
	 */
	public AS400FileStore(String fileName, String pathName, AS400 as400, boolean readonly, IFSFile ifsFile) {
		this.fileName = fileName;
		this.pathName = pathName;
		this.as400 = as400;
		this.readonly = readonly;
		this.ifsFile = ifsFile;
	}
	


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
		System.out.println("childNames");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#fetchInfo(int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
		System.out.println("fetchInfo");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#getChild(java.lang.String)
	 */
	@Override
	public IFileStore getChild(String name) {
		System.out.println("getChild");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#getName()
	 */
	@Override
	public String getName() {
		System.out.println("getName");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#getParent()
	 */
	@Override
	public IFileStore getParent() {
		System.out.println("getParent");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#openInputStream(int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		System.out.println("openInputStream");
		System.out.println("openInputStream");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.filesystem.IFileStore#toURI()
	 */
	@Override
	public URI toURI() {
		System.out.println("toURI");
		return null;
	}

}
