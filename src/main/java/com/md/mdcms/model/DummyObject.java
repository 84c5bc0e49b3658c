package com.md.mdcms.model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * this is for non-defined objects that can't be an instance of model class itself, e. g. for defining a complete->part of title, because
 * you need to keep some model type in mdtab->valueobjects but it is no real type
 */

public class DummyObject extends Model {

	/**
	 * Holds a session id so that a value with no real model type can still be stored where a Model
	 * is required.
	 */
	public DummyObject(Integer sessionId) {
		super();
		this.setSessionId(sessionId);
	}

	public static Logger LOG = LogManager.getLogger(DummyObject.class);

	private static final long serialVersionUID = 7006137053146144370L;
}
