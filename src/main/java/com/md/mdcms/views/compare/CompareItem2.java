/*
 * Represents one side of a comparison that also reports a charset to the compare framework. When
 * it is backed by a local file or remote file information, each getContents reads the file,
 * detects a charset from the text and encodes the stream in that charset. getCharset returns the
 * charset from the last such read, so it is meaningful only after getContents has run. Edits go
 * back through setContents, with the local file taking precedence over remote information. Remote
 * saves normalise line endings, write the local copy, copy it to the IFS file and call
 * FileController.saveFile. Save failures become an MdMessage tied to the session id.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IModificationDate;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.mozilla.universalchardet.UniversalDetector;

public class CompareItem2 implements ICompareItem, ITypedElement, IEditableContent, IStreamContentAccessor, IModificationDate, IEncodedStreamContentAccessor {
	protected static Logger LOG = LogManager.getLogger(CompareItem2.class);
	/**
	 * Fallback charset names: ISO when detection finds nothing, WINDOWS when detection throws.
	 */
	private static String WINDOWS = "WINDOWS-1252";
	private static String ISO = "ISO-8859-1";

	private Integer sessionId = null;
	private RemoteFileInformation remoteFileInformation = null;
	private File localFile = null;
	private String name;
	private String contents;
	private long time;
	private String type;
	/**
	 * Null until getContents has read a backing file; it is written only by setCharsetName.
	 */
	private String charsetName;

	/**
	 * The session id is taken up front so that a failed save can be reported against it.
	 */
	public CompareItem2(String name, String contents, long time, Integer sessionId) {
		this.name = name;
		this.contents = contents;
		this.time = time;
		this.sessionId = sessionId;
	}
   
	public CompareItem2(String name, String contents, Integer sessionId) {
		this.name = name;
		this.contents = contents;
		this.sessionId = sessionId;
	}
   
	public CompareItem2() {
	}

	/**
	 * Defaults to "txt" when no type was set. The compare framework uses the element type to pick
	 * a content viewer.
	 */
	@Override
	public String getType() {
		if (type != null) {
			return type;
		}
	    return "txt";
	}
   
	/**
	 * An item is editable exactly when it has a save target, either a local file or remote
	 * information.
	 */
	@Override
	public boolean isEditable() {
		if (localFile != null) {
			return true;
		}
		else if (remoteFileInformation != null) {
			return true;
		}
		return false;
	}
   
	/**
	 * Returns the second element unchanged, since the item keeps no child structure.
	 */
	@Override
	public ITypedElement replace(ITypedElement te1, ITypedElement te2) {
		return te2;
	}
   
	/**
	 * Decodes the bytes with the platform default charset and changes only the in-memory text,
	 * writing no file.
	 */
	@Override
	public void setContent(byte[] contents) {
		this.contents = new String(contents);
	}
  
	/**
	 * Detection runs on the text re-encoded with the platform default charset, not on the raw file
	 * bytes, and its result then sets how the stream is encoded.
	 */
	@Override
	public InputStream getContents() throws CoreException {
		if (localFile != null) {
			this.contents = MdFileUtil.getFileAsString(localFile);
			setCharsetName(this.contents.getBytes(), localFile.getName());
		}
		else if (remoteFileInformation != null) {
			this.contents = MdFileUtil.getFileAsString(remoteFileInformation.getLocalInputFile());
			setCharsetName(this.contents.getBytes(), remoteFileInformation.getLocalInputFile().getName());
		}
		
		// Uses the platform default encoding when no charset is known, as for in-memory items, or
		// when this JVM does not support the detected name.
		return new ByteArrayInputStream(charsetName != null && Charset.isSupported(charsetName) ? this.contents.getBytes(Charset.forName(charsetName)) : this.contents.getBytes());
	} 
   
	/**
	 * Returns the charset found by the last getContents that read a file, or null for an item that
	 * has never done so.
	 */
	@Override
	public String getCharset() throws CoreException {
		return charsetName;
	}

   
	@Override
	public Image getImage() {
		return null;
	}
	
	/**
	 * Returns the backing file's last-modified time in milliseconds, or 0 for an in-memory item or
	 * a file that does not exist.
	 */
	@Override
	public long getModificationDate() {
		if (localFile != null ) {
			return localFile.lastModified();
		}
		else if (remoteFileInformation != null ) {
			return remoteFileInformation.getLocalInputFile().lastModified();
		}
		return 0;
	}
   
	/**
	 * A UserException from any step is caught and reported as a message, not passed on to the
	 * caller. The in-memory text is replaced at the end in every case.
	 */
	@Override
	public void setContents(String contents) {
		if (localFile != null) {
			try {
				MdFileUtil.saveContent(localFile, contents);
			}
			catch (UserException e) {
				new MdMessage(sessionId, Integer.valueOf(30), "Save file failed", e, true);
			}		
		}
		else if (remoteFileInformation != null) {
			try {
				String newLine = System.getProperty("line.separator");
				// Normalises LF and CRLF endings to the platform separator: "a\r\nb" becomes
				// "a\nb" on Linux.
				contents = contents.replaceAll("\r?\n", newLine);
				
				File localInputFile = remoteFileInformation.getLocalInputFile();
				MdFileUtil.saveContent(localInputFile, contents);
				
				// The local copy is written first, because it is the file sent to IFS before
				// FileController.saveFile runs.
				MdFileUtil.copyLocalFileToIFSFile(localInputFile, remoteFileInformation.getIfsFile());
				FileController.saveFile(remoteFileInformation.getOperation(), remoteFileInformation);
			}
			catch (UserException e) {
				new MdMessage(sessionId, Integer.valueOf(30), "Save file failed", e, true);
			}
		}
		
		this.contents = contents;
	}
   
	@Override
	public RemoteFileInformation getRemoteFileInformation() {
		return remoteFileInformation;
	}

	@Override
	public void setRemoteFileInformation(RemoteFileInformation remoteFileInformation) {
		this.remoteFileInformation = remoteFileInformation;
	}
   
	public File getLocalFile() {
		return localFile;
	}
   
	@Override
	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
   
	@Override
	public String getName() {
		return name;
	}
   
	@Override
	public void setName(String name) {
		this.name = name;
	}
  
	public long getTime() {
		return time;
	}
   
	public void setTime(long time) {
		this.time = time;
	}
   
	@Override
	public void setType(String type) {
		this.type = type;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}
   
	/**
	 * Feeds the whole buffer to UniversalDetector and keeps the detected name. When nothing is
	 * detected it falls back to ISO-8859-1, and when any exception is thrown it falls back to
	 * WINDOWS-1252.
	 */
	private void setCharsetName(byte[] bytes, String fileName) {
		try {
			byte[] buf = bytes;
	        
			UniversalDetector detector = new UniversalDetector(null);
	        detector.handleData(buf, 0, buf.length);
	        detector.dataEnd();

	        String encoding = detector.getDetectedCharset();
	        if (encoding != null) {
	        	MdLog.logDebug(LOG, "Detected encoding = " + encoding);
	        	charsetName = encoding;
	        }
	        else {
	        	MdLog.logDebug(LOG, "No encoding detected.");
	        	charsetName = ISO;
	        }
	        
	        detector.reset();	
		}
		catch (Exception e) {
			charsetName = WINDOWS;
			MdLog.logError(LOG, "Problem detecting charset for file: " + fileName + " setting to ISO-8859-1", e);
		}
    }
}
