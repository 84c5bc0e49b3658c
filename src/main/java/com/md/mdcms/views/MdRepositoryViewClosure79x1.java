/*
 * Lists view extensions of the org.eclipse.ui.views extension point whose contributor name starts
 * with com.md.mdcms. For each configuration element that is a ConfigurationElementHandle, every
 * non-null category attribute is printed to standard output, with debug markers written to
 * MdRepositoryView.LOG around the scan. Runs as a Runnable built with an MdRepositoryView$79
 * owner.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;

import org.eclipse.core.internal.registry.ConfigurationElementHandle;
import org.eclipse.core.internal.registry.ExtensionHandle;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

class MdRepositoryViewClosure79x1 implements Runnable {
	final MdRepositoryView$79 owner;

	MdRepositoryViewClosure79x1(MdRepositoryView$79 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		MdLog.logDebug(MdRepositoryView.LOG, "extensions");
		MdLog.logDebug(MdRepositoryView.LOG, "VIEW NAMES");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint elementView = registry.getExtensionPoint("org.eclipse.ui.views");
        // Without that extension point, only the start and end markers are logged.
        if (null != elementView ) {
            IExtension e[] = elementView.getExtensions();
            StringBuffer sb = new StringBuffer();
            for (IExtension ie: e) {

            	for (IExtension x: e ) {

        			// only views contributed by this plug-in
        			if (x.getContributor().getName().startsWith("com.md.mdcms")) {

        				if (x instanceof ExtensionHandle) {
        					ExtensionHandle handle = (ExtensionHandle)x;
        				}

        				IConfigurationElement[] celements = x.getConfigurationElements();

        				for (IConfigurationElement ce: celements) {
            				// Only ConfigurationElementHandle elements are scanned, and the name
            				// match ignores case, so "Category" also counts.
            				if (ce instanceof ConfigurationElementHandle) {
            					ConfigurationElementHandle ceh = (ConfigurationElementHandle)ce;
            					// print the view category
            					for(String atr : ceh.getAttributeNames()) {
            	        			if (atr.equalsIgnoreCase("category")) {
                	        			if (ceh.getAttributeAsIs(atr) != null) {
                	        				System.out.println(ceh.getAttributeAsIs(atr));
                	        			}
            	        			}
            					}
            				}
        				}
        			}
            		sb.append("\n");
                	MdLog.logDebug(MdRepositoryView.LOG, sb.toString());
        		}
            }
        }
        MdLog.logDebug(MdRepositoryView.LOG, "VIEW NAMES");
        MdLog.logDebug(MdRepositoryView.LOG, "extensions");
	}
}
