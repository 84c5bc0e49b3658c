/*
 * Declares an abstract subclass of the object request controller that adds nothing beyond its own
 * logger.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseGitObjectRequestController extends BaseObjectRequestController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(BaseGitObjectRequestController.class);


}
