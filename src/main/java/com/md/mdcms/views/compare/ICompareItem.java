/*
 * Lets compare inputs fill an item's name, text, type, backing file, remote information and
 * session id without depending on a concrete class; the Eclipse compare interfaces are implemented
 * separately.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.model.RemoteFileInformation;

import java.io.File;

public interface ICompareItem {
	public void setName(String name);
	
	public String getName();
	
	public void setContents(String contents);
	
	public void setType(String type);
	
	public void setRemoteFileInformation(RemoteFileInformation remoteFileInformation);
	  
	public RemoteFileInformation getRemoteFileInformation();
	
	public void setLocalFile(File localFile);
	
	public void setSessionId(Integer sessionId);
}
