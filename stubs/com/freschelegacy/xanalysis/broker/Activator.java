/*
 * Stand-in for X-Analysis' com.freschelegacy.xanalysis.broker.Activator, which Maven Central does
 * not serve. X-Analysis is not rebuilt: its bundle is the bundle this class is loaded from.
 */
package com.freschelegacy.xanalysis.broker;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class Activator {

	private static final Activator DEFAULT = new Activator();

	public static Activator getDefault() {
		return DEFAULT;
	}

	public Bundle getBundle() {
		return FrameworkUtil.getBundle(Activator.class);
	}
}
