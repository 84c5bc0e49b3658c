/*
 * Finds, sets up and caches one analysis plugin service per repository host, and uses it to open
 * diagrams for a selected object. Services come from the OSGi registry. A lookup prefers the
 * service whose version equals MdPlugin.XA_VERSION, which loadIXanalyseServiceReference sets to
 * the first service it enumerates. getIxanalysisApi moves itself onto the SWT UI thread and takes
 * a class lock. It then reuses the host's cached API or fetches a new one, and initializeXAApi
 * gives that API connection details and initializes it. APIs are stored in the host map only after
 * they report being initialized, and each version string seen during a lookup is added to a shared
 * set.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class IXAnalysisHelperSave implements IXAnalysisHelperInterface, MdConstants
{
  private static Logger LOG = LogManager.getLogger(IXAnalysisHelperSave.class);

  /**
   * Created lazily by getInstance under a class lock; every other member is static and does not
   * read it.
   */
  private static IXAnalysisHelperSave instance = null;
  /**
   * Host name to API map; an entry is added only after initialize succeeds, so a host whose
   * initialization failed is looked up afresh next time.
   */
  private static Map<String,IXanalysisPluginApi> ixanalysisApis = new Hashtable<String, IXanalysisPluginApi>();
  /**
   * Version strings of every service enumerated by either registry scan; as a set, repeated scans
   * add no duplicates.
   */
  private static Set<String> ixanalysisVersions = new HashSet<String>();

  public static IXAnalysisHelperSave getInstance()
  {
    if (instance == null)
    {
      synchronized (IXAnalysisHelperSave.class)
      {
        if (instance == null)
        {
          instance = new IXAnalysisHelperSave();
        }
      }
    }
    return instance;
  }

  /**
   * Resolves the session to its repository through ConnectionController, then uses the repository
   * overload.
   */
  public static IXanalysisPluginApi getIxanalysisApi(Integer sessionId)
  {
    return getIxanalysisApi(ConnectionController.getRepository(sessionId));
  }

  /**
   * Returns the host's API once it is initialized, or null when no service is registered or
   * initialization fails.
   */
  public static IXanalysisPluginApi getIxanalysisApi(Repository repository)
  {
    // Off the UI thread the whole lookup runs on the UI thread, so the lock is only taken there
    // and the initialize call below never waits on a thread that waits for the lock.
    if (Display.getCurrent() == null)
    {
      // A one-element array lets the anonymous Runnable hand back its result; syncExec blocks
      // until run finishes, so result[0] is filled in before it is read.
      final IXanalysisPluginApi[] result = new IXanalysisPluginApi[1];
      final Repository repo = repository;
      Display.getDefault().syncExec(new Runnable()
      {
        @Override
        public void run()
        {
          result[0] = getIxanalysisApi(repo);
        }
      });
      return result[0];
    }
    // Makes cache lookup, initialization and the cache put one step, so two callers cannot set up
    // an API for the same host at once.
    synchronized (IXanalysisPluginApi.class)
    {
      MdLog.logDebug(LOG, "getIxanalysisApi");

      String host = repository.getHost();
      IXanalysisPluginApi apiToReturn = null;
      // Exact, case-sensitive match of the repository host against cached keys; a null host fails
      // at the equals call.
      Iterator<String> hostkeys = ixanalysisApis.keySet().iterator();

      while (hostkeys.hasNext())
      {
        String hostkey = hostkeys.next();
        if (host.equals(hostkey)) 
        {
          apiToReturn = ixanalysisApis.get(hostkey);
          break;
        }
      }

      if (apiToReturn == null)
      {
        // On a cache miss the registry is asked for a service, which is cached only if
        // initialization below succeeds.
        apiToReturn = getIXanalysisPluginApi();
      }

      // A cached API still passes through initializeXAApi, which returns at once if it is still
      // initialized and sets it up again if not.
      if (apiToReturn != null && initializeXAApi(apiToReturn, repository)) 
      {
        return apiToReturn;
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * Only called from getIxanalysisApi after it has moved onto the UI thread, so the syncExec below
   * does not wait on another thread.
   */
  private static boolean initializeXAApi(final IXanalysisPluginApi api, Repository repository)
  {
    if (api.isInitialized()) 
    {
      MdLog.logDebug(LOG, "IXanalysisPluginApi already initialized");
      return true;
    }
    else 
    {
      MdLog.logDebug(LOG, "IXanalysisPluginApi setDetails");
      
      String aspGroup = repository.getAspGroup();
      String xaVersion = api.getVersion(); 
      MdLog.logDebug(LOG, "ASP Group: '"+aspGroup+"' for XA version: '"+xaVersion+"'");
      
      // The version check runs first, so the version is parsed even when the ASP group is empty.
      // For example, version "13.2.01" with group "G1" uses the four-argument form, while
      // "13.1.05" or an empty group uses the three-argument form.
      if (isAspGroupConformVersion(xaVersion)
          && aspGroup != null 
          && !aspGroup.equals(""))
      {
        api.setDetails(repository.getHost(), repository.getUserId(), repository.getPassword(), aspGroup);
      }
      else
      {
        api.setDetails(repository.getHost(), repository.getUserId(), repository.getPassword());
      }

      MdLog.logDebug(LOG, "IXanalysisPluginApi initialize start");
      Display.getDefault().syncExec(new Runnable() 
      {
        @Override
        public void run() 
        {
          api.initialize();
          MdLog.logDebug(LOG, "IXanalysisPluginApi initialize completed");
        }
      });

      // Success is judged by isInitialized after the call, because initialize reports nothing
      // back.
      if (api.isInitialized())
      {
        ixanalysisApis.put(repository.getHost(), api);
        MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - success");
        return true;
      }
      else
      {
        MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - failure");
        return false;
      }
    }
  }
  
  private static boolean isAspGroupConformVersion(String xaVersion)
  {
    // convert version to number 13.1.05 = 13105
    int aspGroupConformVersionInt = Integer.valueOf("13.1.06".replace(".",""));
    // Removing the dots turns "13.2.01" into 13201, which is at least the 13106 threshold, so the
    // result is true. A version with any character other than digits and dots makes
    // Integer.valueOf throw NumberFormatException.
    int    xaVersionInt = Integer.valueOf(xaVersion.replace(".",""));
    if (xaVersionInt >= aspGroupConformVersionInt)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Reads the object's name, library, attribute and type fields and asks the host's API to draw
   * the diagram with the given code. The type is logged but is not passed to the API.
   */
  public static void openIXAnalysisDiagram(IModel selectedObject, int diagCode)
  {
    IXanalysisPluginApi api = IXAnalysisHelperSave.getIxanalysisApi(selectedObject.getSessionId());
    if ((api != null)
        && (api.isInitialized())) 
    {
      String objName = selectedObject.getFieldValue("USROBJ");
      String objLib = selectedObject.getFieldValue("USRLIB");
      String objAttr = selectedObject.getFieldValue("USRATR");
      String objType = selectedObject.getFieldValue("USRTYP");
      MdLog.logInfo(LOG, "about to generateXADiagram: "+diagCode);
      MdLog.logDebug(LOG, "for object");
      MdLog.logDebug(LOG, "objAtr: "+ objAttr);
      MdLog.logDebug(LOG, "objLib: "+ objLib);
      MdLog.logDebug(LOG, "objName: "+ objName);
      MdLog.logDebug(LOG, "objType: "+ objType);
      // The cross-reference variant is used only when the flag is set and the cross-reference
      // library is not blank; its false result is not logged, unlike the plain variant.
      if (MdPlugin.XA_GENERATEFORXREF
          && !MdPlugin.XA_XREFLIB.trim().equals(""))
      {
        if (api.generateXADiagramforXRef(MdPlugin.XA_XREFLIB,
                                         objLib,
                                         objName,
                                         objAttr,
                                         diagCode) )
        {
          //ok
        }
        else
        {
          //bad but ignored
        }
      }
      else
      {
        if (api.generateXADiagram(objLib, 
                                  objName, 
                                  objAttr, 
                                  diagCode) )
        {
          //ok
        }
        else
        {
          MdLog.logError(LOG, "IXAnalysis generateXADiagram error", null);
        }
      }
    }
    else
    {
      // Reached when no API could be obtained or it did not initialize; no diagram is produced.
      MdLog.logError(LOG, "IXAnalysis initialize error", null);
    }
  }

  /**
   * Fills the host cache for the session ahead of use; the returned API is discarded.
   */
  public static void initializeIxanalysisApi(Integer sessionId)
  {
    IXAnalysisHelperSave.getIxanalysisApi(sessionId);
  }

  /**
   * Records the version of every registered service, sets XA_AVAILABLE when at least one is found,
   * and sets XA_VERSION from the first one in iteration order. With no services registered,
   * neither flag is changed.
   */
  public static void loadIXanalyseServiceReference()
  {
    BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();

    try 
    {
      Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = 
        context.getServiceReferences(IXanalysisPluginApi.class, null);
      int version_count = 0;
      for (ServiceReference<IXanalysisPluginApi> serviceReference : serviceReferences) 
      {
        version_count++;
        IXanalysisPluginApi service = context.getService(serviceReference);
        ixanalysisVersions.add(service.getVersion());
        MdLog.logDebug(LOG, "XA-Version: " + service.getVersion());
        MdPlugin.XA_AVAILABLE=true;
        if (version_count == 1) 
        {
          MdPlugin.XA_VERSION = service.getVersion();
        }
      }
    } 
    catch (InvalidSyntaxException e) 
    {
      MdLog.logError(LOG, e);
      MdPlugin.XA_AVAILABLE=false;
    }
  }

  /**
   * For example, if the registered versions are "13.1.05" then "13.2.01" and XA_VERSION is
   * "13.2.01", the second is returned. If XA_VERSION matches neither, the first is returned, and
   * with none registered the result is null.
   */
  public static IXanalysisPluginApi getIXanalysisPluginApi()
  {
    BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();

    try 
    {
      IXanalysisPluginApi defaultService = null;
      Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = 
        context.getServiceReferences(IXanalysisPluginApi.class, null);
      int version_count = 0;
      for (ServiceReference<IXanalysisPluginApi> serviceReference : serviceReferences) 
      {
        version_count++;
        IXanalysisPluginApi service = context.getService(serviceReference);
        ixanalysisVersions.add(service.getVersion());
        if (service.getVersion().equals(MdPlugin.XA_VERSION)) 
        {
          return service;
        }
        if (version_count == 1) 
        {
          defaultService=service;
        }
      }
      return defaultService;
    } 
    catch (InvalidSyntaxException e) 
    {
      MdLog.logError(LOG, e);
      MdPlugin.XA_AVAILABLE=false;
    }
    return null;
  }

  /**
   * Hands out the shared set itself, so callers see later additions and any changes they make
   * affect this class.
   */
  public static Set<String> getIxanalysisVersions()
  {
    return ixanalysisVersions;
  }

}
