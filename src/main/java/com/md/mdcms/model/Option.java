package com.md.mdcms.model;

import java.io.Serializable;

/**
 * Value type of MdStore's options map; nothing is stored in it yet.
 */
public class Option implements Serializable {

	/**
	 * Keep this number fixed: a changed value makes stored serialized options unreadable.
	 */
	private static final long serialVersionUID = 7391386604766454707L;
}
