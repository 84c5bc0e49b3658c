/*
 * Contract for asking the analysis plugin, per repository, for selection details and editor
 * ownership.
 */
package com.md.mdcms.xa;

import com.md.mdcms.model.Repository;

import org.eclipse.ui.part.EditorPart;

public interface MdIXanalysisPluginApi
{

  public abstract String[] getSelectionDetails(Repository repository, Object selectedObject);
  
  public abstract boolean isXAEditor(Repository repository, EditorPart editor);

}
