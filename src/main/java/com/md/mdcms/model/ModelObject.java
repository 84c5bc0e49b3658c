/*
 * Subclass of MdObjectImpl that adds only a public class logger; its constructor just calls the
 * superclass constructor.
 */
package com.md.mdcms.model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelObject extends MdObjectImpl {

	public static Logger         LOG          = LogManager.getLogger(ModelObject.class);

	private static final long    serialVersionUID = 7006137053146144370L;



	public ModelObject() {
		super();
	}
}
