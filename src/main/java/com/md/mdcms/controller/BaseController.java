/*
 * Holds the session id, progress monitor and more-work flag that its controller subclasses share.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaseController implements MdConstants {
	protected Integer			g_sessionId			= null;
	protected IProgressMonitor	g_monitor;
	protected boolean			g_hasMoreWorkToDo	= false;
}
