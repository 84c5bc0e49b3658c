/*
 * Answers which diagram actions the analysis plugin offers for a selected object, and hands out
 * the plugin API for a repository. It uses the IXAnalysisHelper singleton for lookup and is itself
 * a lazily created singleton. Each caller gets the same instance through getInstance.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.IXAnalysisHostVersion;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IXAnalysisObjectModelHelper implements IXAnalysisHelperInterface, MdConstants
{

  private static Logger LOG = LogManager.getLogger(IXAnalysisObjectModelHelper.class);
  private static IXAnalysisObjectModelHelper instance = null;

  private Map<IXAnalysisHostVersion, IXanalysisPluginApi> ixanalysisApis = 
    new Hashtable<IXAnalysisHostVersion, IXanalysisPluginApi>();
  private Set<String> ixanalysisVersions = new HashSet<String>();

  private IXanalysisPluginApi apiToInitialize = null;

  public static IXAnalysisObjectModelHelper getInstance()
  {
    if (instance == null)
    {
      synchronized (IXAnalysisObjectModelHelper.class)
      {
        if (instance == null)
        {
          instance = new IXAnalysisObjectModelHelper();
        }
      }
    }
    return instance;
  }
  
  /**
   * Returns the plugin's action codes for the object, or null when no initialized API is
   * available. Exceptions from the API lookup propagate to the caller.
   */
  public int[] getActionsForType(IModel selectedObject) throws Exception
  {
    Repository repository = ConnectionController.getRepository(selectedObject.getSessionId());
    IXanalysisPluginApi api = IXAnalysisHelper.getInstance().getIxanalysisApi(repository);
    if ((api != null)
        && (api.isInitialized())) 
    {
      String objName = selectedObject.getFieldValue("USROBJ");
      String objLib = selectedObject.getFieldValue("USRLIB");
      String objAtr = selectedObject.getFieldValue("USRATR");
      String objType = selectedObject.getFieldValue("USRTYP");
      MdLog.logDebug(LOG, "IXanalysisPluginApi.getActionTypesForType");
      MdLog.logDebug(LOG, "objAtr: "+ objAtr);
      MdLog.logDebug(LOG, "objLib: "+ objLib);
      MdLog.logDebug(LOG, "objName: "+ objName);
      MdLog.logDebug(LOG, "objType: "+ objType);
      MdLog.logDebug(LOG, "IXanalysisPluginApi.getActionTypesForType");
      // The arguments go in the order name, library, type, attribute.
      int[] actionTypes = api.getActionTypesForType(objName, objLib, objType, objAtr);
      // The try covers only the logging loop. If the array is null or holds a code outside
      // diagramNames, the error is logged and the method returns null instead of the codes.
      try 
      {
        for (int actionType : actionTypes)  
        {
          MdLog.logDebug(LOG, actionType+ ": " + IXanalysisPluginApi.diagramNames[actionType]);
        }
        return actionTypes;
      } 
      catch (Exception e) 
      {
        MdLog.logError(LOG, e);  
      }
      MdLog.logDebug(LOG, "done");
      return null;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Same lookup as getActionsForType, but any exception is logged and turned into null.
   */
  public IXanalysisPluginApi getIXanalysisPluginApi(Repository repository)
  {
    try
    {
      return IXAnalysisHelper.getInstance().getIxanalysisApi(repository);
    }
    catch (Exception e)
    {
      MdLog.logError(LOG, e);
      return null;
    }
  }
  
  /**
   * Lookup with no repository given, with exceptions logged and turned into null.
   */
  public IXanalysisPluginApi getIXanalysisPluginApi()
  {
    try
    {
      return IXAnalysisHelper.getInstance().getIxanalysisApi();
    }
    catch (Exception e)
    {
      MdLog.logError(LOG, e);
      return null;
    }
  }

}
