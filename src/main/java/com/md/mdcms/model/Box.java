package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * A &lt;box&gt; element of a container. The client reads nothing from it, so its content is
 * skipped.
 */
@Root(strict = false)
public class Box implements Serializable {

	/**
	 * The class has no fields, so nothing of the element is kept.
	 */
	private static final long serialVersionUID = -2406046245806566658L;
}
