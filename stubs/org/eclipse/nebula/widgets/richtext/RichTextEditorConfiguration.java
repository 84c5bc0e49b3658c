/*
 * Stand-in for Nebula RichText org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration,
 * which Maven Central does not serve: the options a RichTextEditor is created with. The plain-text
 * stand-in editor has no toolbar, so the values are only kept.
 */
package org.eclipse.nebula.widgets.richtext;

import java.util.HashMap;
import java.util.Map;

public class RichTextEditorConfiguration {

	private final Map<String, String> options = new HashMap<String, String>();
	private boolean toolbarCollapsible;
	private boolean toolbarInitialExpanded;

	public void setOption(String key, String value) {
		options.put(key, value);
	}

	public void setToolbarCollapsible(boolean toolbarCollapsible) {
		this.toolbarCollapsible = toolbarCollapsible;
	}

	public void setToolbarInitialExpanded(boolean toolbarInitialExpanded) {
		this.toolbarInitialExpanded = toolbarInitialExpanded;
	}
}
