/*
 * Tree object that takes in MdConstants and adds only a public class logger, with no behavior of
 * its own.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageObject extends TreeObject implements MdConstants {

	private static final long serialVersionUID = 8259327318045783359L;
	public static Logger      LOG              = LogManager.getLogger(MessageObject.class);

}
