package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * The &lt;tabList&gt; element of a container. The client reads nothing from it, so its content is
 * skipped.
 */
@Root(strict = false)
public class Tablist implements Serializable {

	/**
	 * With strict = false, every child element and attribute of <tabList> is ignored.
	 */
	private static final long serialVersionUID = 3550779402424880718L;
}
