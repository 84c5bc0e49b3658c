/*
 * Gives the rest of the program access to the analysis plugin through IXAnalysisObjectModelHelper,
 * which fetches the plugin API for each repository. It offers static convenience calls as well as
 * the interface methods. It also turns a diagram shortcut name into a numeric code and opens that
 * diagram through IXAnalysisHelper.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import org.eclipse.ui.part.EditorPart;

public class MdIXanalysisPluginApiImpl implements MdIXanalysisPluginApi
{

  public static IXanalysisPluginApi getIXanalysisPluginApi(Repository repository)
  {
    return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repository);
  }

  /**
   * Returns false rather than failing when no API is available for the repository.
   */
  public static boolean notNullAndXAEditor(Repository repository, EditorPart editor)
  {
    IXanalysisPluginApi xaApi = getIXanalysisPluginApi(repository);
    if (xaApi != null
        && xaApi.isXAEditor(editor))
    {
      return true;
    }
    return false;
  }
  
  public static String[] getSelectionDetails2(Repository repository, Object firstElement)
  {
    IXanalysisPluginApi xaApi = getIXanalysisPluginApi(repository);
    return xaApi.getSelectionDetails(firstElement);
  }
  
  @Override
  public String[] getSelectionDetails(Repository repository, Object selectedObject)
  {
    return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repository).getSelectionDetails(selectedObject);
  }

  @Override
  public boolean isXAEditor(Repository repository, EditorPart editor)
  {
    return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repository).isXAEditor(editor);
  }

  /**
   * The code indexes diagramNames directly, so it must lie within that array.
   */
  public String diagramName(int diagramInt)
  {
    return IXanalysisPluginApi.diagramNames[diagramInt];
  }
  
  public void openIXAnalysisDiagram(IModel selectedObject, String diagramShortcut)
  {
    // The shortcut is converted to its diagram code before the diagram is opened.
    IXAnalysisHelper.getInstance().openIXAnalysisDiagram(selectedObject, staticInt(diagramShortcut));
  }
  
  /**
   * Maps shortcut names to diagram codes with case-sensitive matching; for example, "DMD" gives
   * 12, and codes 7 to 11 have no shortcut here. An unknown name gives 0, and a null name throws
   * NullPointerException.
   */
  private int staticInt(String diagramShortcut)
  {
    if (diagramShortcut.equals("DFD"))
    {
      return 1;
    }
    else if (diagramShortcut.equals("SCD"))
    {
      return 2;
    }
    else if (diagramShortcut.equals("PSC"))
    {
      return 3;
    }
    else if (diagramShortcut.equals("SOURCE"))
    {
      return 4;
    }
    else if (diagramShortcut.equals("OWU"))
    {
      return 5;
    }
    else if (diagramShortcut.equals("VWU"))
    {
      return 6;
    }
    else if (diagramShortcut.equals("DMD"))
    {
      return 12;
    }
    else if (diagramShortcut.equals("APD"))
    {
      return 13;
    }
    else if (diagramShortcut.equals("FFD"))
    {
      return 14;
    }
    else if (diagramShortcut.equals("DSPCODEREVIEW"))
    {
      return 15;
    }
    return 0;
  }
  
}
