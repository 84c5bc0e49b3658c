/*
 * Holds the plugin interface class name, an object model class name, and the minimum XA version
 * that accepts an ASP group.
 */
package com.md.mdcms.xa;

/**
 * Constants for accessing the IXanalysis plugin API
 */
public interface IXAnalysisHelperInterface {
	public final static String IXanalysisPluginApiClass = "com.freschelegacy.xanalysis.broker.IXanalysisPluginApi";
	public final static String ObjectModelClass = "com.databorough.xanalysis.viewrenderer.ObjectModel";	

	final String ASP_GROUP_API_VERSION = "13.1.06";

}
