/*
 * Stand-in for X-Analysis' com.freschelegacy.xanalysis.broker.IXanalysisPluginApi, which Maven
 * Central does not serve: the OSGi service X-Analysis offers for drawing diagrams of IBM i objects.
 * X-Analysis is not rebuilt: nothing registers this service, so the plug-in finds none.
 */
package com.freschelegacy.xanalysis.broker;

import org.eclipse.ui.part.EditorPart;

public interface IXanalysisPluginApi {

	/** Names of the diagram types, indexed by the action types; none without X-Analysis. */
	String[] diagramNames = {};

	String getVersion();

	void setDetails(String host, String userId, String password);

	void setDetails(String host, String userId, String password, String aspGroup);

	void initialize();

	boolean isInitialized();

	boolean generateXADiagram(String library, String object, String attribute, int diagramType);

	boolean generateXADiagramforXRef(String xrefLibrary, String library, String object, String attribute, int diagramType);

	int[] getActionTypesForType(String object, String library, String type, String attribute);

	String[] getSelectionDetails(Object selectedObject);

	boolean isXAEditor(EditorPart editor);
}
