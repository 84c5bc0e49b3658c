/*
 * Finds the IXanalysis plugin services registered in OSGi and connects one to each repository
 * host. loadIXanalyseServiceReference records every service version and keeps the highest one in
 * MdPlugin.XA_VERSION. initializeIxanalysisApi and getIxanalysisApi then use that version,
 * together with the repository host, as the key into a cache of connected APIs. A service is first
 * given the repository's login details and then initialized. openIXAnalysisDiagram and
 * convertIntoModel move object data to and from the plugin. loadXAExtensions registers an
 * extension file built from a template only once XA is marked available.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.Activator;
import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.IXAnalysisHostVersion;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.PasswordDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Repository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Helper class for accessing the IXanalysis plugin API
 */
public class IXAnalysisHelper implements IXAnalysisHelperInterface, MdConstants {

    private static Logger LOG = LogManager.getLogger(IXAnalysisHelper.class);

    /**
     * The single shared helper, created lazily by getInstance.
     */
    private static IXAnalysisHelper instance = null;

    /**
     * Cache of APIs keyed by repository host plus XA version. Hashtable allows neither null keys
     * nor null values. Entries are added only while initializing and are never removed.
     */
    private Map<IXAnalysisHostVersion, IXanalysisPluginApi> ixanalysisApis = new Hashtable<IXAnalysisHostVersion, IXanalysisPluginApi>();

    /**
     * Every version reported by a registered service. TreeSet drops duplicates and keeps them in
     * string order.
     */
    private Set<String> ixanalysisVersions = new TreeSet<String>();

    /**
     * Maps each integer action code to its text id. Codes 1 to 15 are each used once.
     */
    public static Map<Integer, String> actionIntToIdMap = new HashMap<Integer, String>();

    /**
     * Inverse of actionIntToIdMap, filled in the same static block. Both maps must be changed
     * together so that each id maps back to the same code.
     */
    public static Map<String, Integer> actionIdToIntMap;

    static {
        actionIntToIdMap.put(13, "APD");
        actionIntToIdMap.put(1, "DFD");
        actionIntToIdMap.put(12, "DMD");
        actionIntToIdMap.put(15, "DSPCODEREVIEW");
        actionIntToIdMap.put(14, "FFD");
        actionIntToIdMap.put(9, "FUNCEDITOR");
        actionIntToIdMap.put(11, "GENERATE");
        actionIntToIdMap.put(10, "LOGIC");
        actionIntToIdMap.put(5, "OWU");
        actionIntToIdMap.put(3, "PSC");
        actionIntToIdMap.put(2, "SCD");
        actionIntToIdMap.put(8, "SCREEN");
        actionIntToIdMap.put(4, "SOURCE");
        actionIntToIdMap.put(7, "UMLCLASS");
        actionIntToIdMap.put(6, "VWU");

        actionIdToIntMap = new HashMap<String, Integer>();

        actionIdToIntMap.put("APD", 13);
        actionIdToIntMap.put("DFD", 1);
        actionIdToIntMap.put("DMD", 12);
        actionIdToIntMap.put("DSPCODEREVIEW", 15);
        actionIdToIntMap.put("FFD", 14);
        actionIdToIntMap.put("FUNCEDITOR", 9);
        actionIdToIntMap.put("GENERATE", 11);
        actionIdToIntMap.put("LOGIC", 10);
        actionIdToIntMap.put("OWU", 5);
        actionIdToIntMap.put("PSC", 3);
        actionIdToIntMap.put("SCD", 2);
        actionIdToIntMap.put("SCREEN", 8);
        actionIdToIntMap.put("SOURCE", 4);
        actionIdToIntMap.put("UMLCLASS", 7);
        actionIdToIntMap.put("VWU", 6);
    }

    /**
     * Get instance of singleton
     *
     * @return the shared helper instance
     */
    public static IXAnalysisHelper getInstance() {
        /* Double-checked locking */
        if (instance == null) {
            synchronized (IXAnalysisHelper.class) {
                // The second null check stops a thread that waited on the lock from creating
                // another instance once the first thread has set it.
                if (instance == null) {
                    instance = new IXAnalysisHelper();
                }
            }
        }
        return instance;
    }

    /**
     * With a null filter every registered IXanalysisPluginApi service is returned. If there are
     * none, the loop does not run and the availability and version flags stay unchanged. Call this
     * before initializeIxanalysisApi, because that method matches services against the version
     * chosen here.
     */
    public void loadIXanalyseServiceReference() {
        // just check if XA services are available

        BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();

        Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = null;
        try {

            serviceReferences = context.getServiceReferences(
                    IXanalysisPluginApi.class, null);

            for (Iterator<ServiceReference<IXanalysisPluginApi>> one = serviceReferences
                    .iterator(); one.hasNext();) {
                IXanalysisPluginApi service = context
                        .getService(one
                                .next());

                // For each service the version is recorded, XA is marked available, and
                // fillXAVersion may raise the default version. After the loop the default is
                // therefore the highest version seen.
                ixanalysisVersions.add(service.getVersion());
                MdLog.logDebug(LOG, "XA-Version: " + service.getVersion());

                // set it as available
                MdPlugin.XA_AVAILABLE = true;

                // set default version
                fillXAVersion(service.getVersion());

            }

        } catch (InvalidSyntaxException e) {
            MdLog.logError(LOG, e);
            MdPlugin.XA_AVAILABLE = false;
        }
    }

    /**
     * set XA version
     */
    private void fillXAVersion(String version) {

        // "n/a" means no version has been chosen yet, so the first version offered is taken as is.
        // Later versions replace it only if they compare higher.
        if (!MdPlugin.XA_VERSION.equals("n/a")) {

            // Dots become semicolons before splitting because split takes a regex, and a bare "."
            // would match every character.
            String[] versionInSplitString = version.replace(".", ";").split(";");
            String[] versionCurrentSplitString = MdPlugin.XA_VERSION.replace(".",
                    ";").split(";");
            // Parts are compared numerically from left to right, and the first part that differs
            // decides the result. For example, current "13.1.06" against incoming "13.2.01" gives
            // 13 = 13, then 2 > 1, so the incoming version wins. Equal versions leave the loop
            // without any change.
            for (int i = 0; i < versionInSplitString.length; i++) {
                int version_in = Integer.valueOf(versionInSplitString[i]).intValue();
                int version_cu = Integer.valueOf(versionCurrentSplitString[i]).intValue();
                if (version_in > version_cu) {
                    MdPlugin.XA_VERSION = version;

                    MdLog.logDebug(LOG,
                            "IXanalysisPluginApi default api version changed to: "
                                    + version);

                    return;
                }
                if (version_in < version_cu) {
                    return;
                }

            }
        } else {
            MdPlugin.XA_VERSION = version;
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getIxanalysisVersions() {
        return ixanalysisVersions;
    }

    /**
     * Returns true when the cached or found API is connected for this repository's host under the
     * current default XA version. When repositoryIn is null, the repository is looked up from
     * sessionIdIn.
     */
    public boolean initializeIxanalysisApi(Repository repositoryIn, Integer sessionIdIn)
            throws Exception {
        IXanalysisPluginApi apiFound = null;

        Repository repository = repositoryIn;
        if (repository == null) {
            repository = ConnectionController.getRepository(sessionIdIn);
        }

        String host = repository.getHost();
        String version = MdPlugin.XA_VERSION;

        // The key is built from the hostname as stored. The host variable is later replaced by its
        // IP address, but the cache stays keyed by the original name.
        IXAnalysisHostVersion hostVersion = new IXAnalysisHostVersion(host, version);

        try {
            // Any exception during the cache lookup or the service search is swallowed by the
            // outer catch, and the method goes on with whatever apiFound holds.
            apiFound = ixanalysisApis.get(hostVersion);

            if (apiFound == null) {
                // search if there is matching ixanalysis api for given version

                BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();

                Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = null;
                try {

                    serviceReferences = context.getServiceReferences(
                            IXanalysisPluginApi.class, null);

                    // Only a service whose version equals MdPlugin.XA_VERSION is cached. If
                    // several match, the last one in the iteration stays in the cache.
                    for (Iterator<ServiceReference<IXanalysisPluginApi>> one = serviceReferences
                            .iterator(); one.hasNext();) {
                        IXanalysisPluginApi service = context
                                .getService(one
                                        .next());

                        if (service.getVersion().equals(MdPlugin.XA_VERSION)) {
                            // set it as available
                            MdPlugin.XA_AVAILABLE = true;

                            MdLog.logDebug(LOG,
                                    "IXanalysisPluginApi found, version: " + service.getVersion() + " initialized: " + service.isInitialized());
                            // store it for future usage
                            ixanalysisApis.put(hostVersion, service);
                            apiFound = ixanalysisApis.get(hostVersion);
                        }
                    }

                } catch (InvalidSyntaxException e) {
                    MdLog.logError(LOG, e);
                    MdPlugin.XA_AVAILABLE = false;
                }
            }
        } catch (Exception e) {
            // nothing todo
        }

        // An API that is already initialized is reused without asking for a password or sending
        // its details again.
        if (apiFound != null && apiFound.isInitialized()) {
            MdLog.logDebug(LOG,
                    "IXanalysisPluginApi already initialized");
            return true;
        }

        MdLog.logDebug(LOG,
                "IXanalysisPluginApi setDetails");

        MdLog.logDebug(LOG, "Host used: " + host);
        try {
            // The host is resolved to an IP address for setDetails. If resolution fails, the error
            // is logged and the original hostname is sent instead.
            InetAddress address = InetAddress.getByName(host);
            host = address.getHostAddress();
            MdLog.logDebug(LOG, "Host ip address: " + host);
        } catch (UnknownHostException e) {
            MdLog.logError(LOG, "Host can't be translated in ip", e);
        }

        String aspGroup = repository.getAspGroup();

        String xaVersion = apiFound.getVersion();
        MdLog.logDebug(LOG, "ASP Group: '" + aspGroup + "' for XA version: '" + xaVersion + "'");

        // ask for the password if none is stored
        String password = repository.getPassword();
        // A stored password is used without prompting. Dialog return code 2 is taken as
        // acceptance, and the password is then stored on the repository. Any other code leaves the
        // repository password unchanged.
        if (password == null || password.equals("")) {
            PasswordDialog dialog = new PasswordDialog(MdUtil.getShellWithLocation(), repository.getNickname());
            int returnCode = dialog.open();
            if (returnCode == 2) {
                password = dialog.getPassword();
                repository.setPassword(password);
            }
        }

        // set details
        if (isAspGroupConformVersion(xaVersion) && aspGroup != null && !aspGroup.equals("")) {
            // The ASP group is passed only when the XA version is at least ASP_GROUP_API_VERSION
            // and the group is not empty. Otherwise the three-argument form is used.
            apiFound.setDetails(host, repository.getUserId(), repository.getPassword(), aspGroup);
        } else {
            apiFound.setDetails(host, repository.getUserId(), repository.getPassword());
        }

        try {
            MdLog.logDebug(LOG, "IXanalysisPluginApi initialize start");

            // Exceptions from initialize are logged and reported as false. Only a successful
            // initialize puts the API into the cache again under the same key.
            apiFound.initialize();
            MdLog.logDebug(LOG, "IXanalysisPluginApi initialize completed");
            if (apiFound.isInitialized()) {
                MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - success");
                // store it for future usage
                ixanalysisApis.put(hostVersion, apiFound);
                return true;
            } else {
                MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - failure");
                return false;
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
            return false;
        }
    }

    private boolean isAspGroupConformVersion(String xaVersion) {
        // Dots are removed and the digits are compared as one integer. For example, "13.1.06"
        // becomes 13106, and "13.2.01" becomes 13201, which is greater, so the version qualifies.
        // "13.0.10" becomes 13010, which is smaller, so it does not qualify.
        int aspGroupConformVersionInt = Integer
                .valueOf(ASP_GROUP_API_VERSION.replace(".", ""));
        int xaVersionInt = Integer.valueOf(xaVersion.replace(".", ""));

        if (xaVersionInt >= aspGroupConformVersionInt) {
            return true;
        }

        return false;
    }

    /**
     * Looks up the API for this repository's host and the current default version. If none is
     * cached, it initializes one and looks again. It returns null when initialization fails.
     */
    public IXanalysisPluginApi getIxanalysisApi(Repository repository) throws Exception {
        MdLog.logDebug(LOG, "getIxanalysisApi");

        IXanalysisPluginApi apiToReturn = null;

        String host = repository.getHost();
        String version = MdPlugin.XA_VERSION;

        IXAnalysisHostVersion hostVersionToCompare = new IXAnalysisHostVersion(host, version);

        // go through all stored APIs
        for (IXAnalysisHostVersion hostVersion : ixanalysisApis.keySet()) {
            // Matching relies on IXAnalysisHostVersion.equals, and a linear scan finds the entry.
            if (hostVersion.equals(hostVersionToCompare)) {
                apiToReturn = ixanalysisApis.get(hostVersion);
                MdLog.logDebug(LOG, "getIxanalysisApi apiToReturn found");
                break;
            }
        }

        // The repository is passed directly, so the session id argument is not needed.
        if (apiToReturn == null) {
            // not ready so far try to initialize it
            boolean ixanalyseInitOk = initializeIxanalysisApi(repository, null);
            if (ixanalyseInitOk) {
                // check again
                // go through all stored APIs
                IXanalysisPluginApi test_IXanalysisPluginApi = ixanalysisApis.get(hostVersionToCompare);
                MdLog.logDebug(LOG,
                        "IXanalysisPluginApi: " + test_IXanalysisPluginApi);

                // The direct get and the scan that follows look for the same key, and the scan's
                // result is the one returned.
                apiToReturn = ixanalysisApis.get(hostVersionToCompare);
                for (IXAnalysisHostVersion hostVersion : ixanalysisApis.keySet()) {
                    if (hostVersion.equals(hostVersionToCompare)) {
                        apiToReturn = ixanalysisApis.get(hostVersion);
                        MdLog.logDebug(LOG, "getIxanalysisApi apiToReturn found");
                        break;
                    }
                }
            }
        }

        return apiToReturn;
    }

    public IXanalysisPluginApi getIxanalysisApi() throws Exception {
        MdLog.logDebug(LOG, "getFirstIxanalysisApi");

        // Returns an arbitrary cached API, because Hashtable values have no defined order. When
        // the cache is empty, next() throws NoSuchElementException.
        return ixanalysisApis.values().iterator().next();
    }

    /**
     * Opens a diagram for the selected object in the plugin. Failures are only logged, and nothing
     * is reported to the caller.
     */
    public void openIXAnalysisDiagram(IModel selectedObject, int diagCode) {

        Repository repository = ConnectionController.getRepository(
                selectedObject.getSessionId());
        try {
            IXanalysisPluginApi api = getIxanalysisApi(repository);

            // Object name, library, attribute and type are read from the USROBJ, USRLIB, USRATR
            // and USRTYP fields of the selected model.
            if (api != null && api.isInitialized()) {

                String objName = selectedObject.getFieldValue("USROBJ");
                String objLib = selectedObject.getFieldValue("USRLIB");
                String objAttr = selectedObject.getFieldValue("USRATR");
                String objType = selectedObject.getFieldValue("USRTYP");
                MdLog.logInfo(LOG, "about to generateXADiagram: " + diagCode);
                MdLog.logDebug(LOG, "for object");
                MdLog.logDebug(LOG, "objAtr: " + objAttr);
                MdLog.logDebug(LOG, "objLib: " + objLib);
                MdLog.logDebug(LOG, "objName: " + objName);
                MdLog.logDebug(LOG, "objType: " + objType);

                // When cross-reference generation is on and a non-blank cross-reference library is
                // set, the XRef variant is called with that library. Otherwise the plain call is
                // made and a false status is logged.
                if (MdPlugin.XA_GENERATEFORXREF &&
                        !MdPlugin.XA_XREFLIB.trim().equals("")) {
                    api.generateXADiagramforXRef(MdPlugin.XA_XREFLIB,
                            objLib, objName, objAttr, diagCode);
                } else {
                    boolean status = api.generateXADiagram(objLib, objName, objAttr,
                            diagCode);
                    if (!status) {
                        MdLog.logError(LOG,
                                "IXAnalysis generateXADiagram error", null);
                    }
                }
            } else {
                MdLog.logError(LOG, "IXAnalysis initialize error", null);
            }
        } catch (Exception e) {
            MdLog.logError(LOG, "IXAnalysis error", e);
        }

    }

    /**
     * convert string array received by ixanalyse to model object
     */
    public IModel convertIntoModel(String[] dataStringArray) {
        // Returns null when every entry is blank after trimming, or when the array is empty.
        IModel modelObject = null;

        int counter = 0;
        boolean objectIsEmpty = true;
        MdLog.logDebug(LOG,
                "Start - XA selected object data XA - Start");
        // Each non-blank entry is logged with its index.
        for (String dataString : dataStringArray) {
            if (!dataString.trim().equals("")) {
                MdLog.logDebug(LOG,
                        counter + ": " + dataString);
                objectIsEmpty = false;
            }
            counter++;
        }
        MdLog.logDebug(LOG,
                "End - XA selected object data XA - End");
        if (!objectIsEmpty) {
            modelObject = new MdxrefObject();

            // A non-empty entry 0 selects an object record built from entries 0 to 3. Otherwise a
            // source member record is built from entries 4 to 6, so the array must have at least 7
            // entries. For example, {"", "", "", "", "A", "B", "C"} gives SRCMBR=A, SRCLIB=B and
            // SRCFIL=C. A value of only spaces counts as non-empty here, because this check does
            // not trim.
            if (!dataStringArray[0].equals("")) {
                modelObject.putField(new Field(
                        "MDOBJN",
                        dataStringArray[0]));
                modelObject.putField(new Field(
                        "MDOBJL",
                        dataStringArray[1]));
                modelObject.putField(new Field(
                        "MDOBJT",
                        dataStringArray[2]));
                modelObject.putField(new Field(
                        "MDOBJA",
                        dataStringArray[3]));
            } else {
                modelObject.putField(new Field(
                        "SRCMBR",
                        dataStringArray[4]));
                modelObject.putField(new Field(
                        "SRCLIB",
                        dataStringArray[5]));
                modelObject.putField(new Field(
                        "SRCFIL",
                        dataStringArray[6]));
            }
        }
        return modelObject;
    }

    /**
     * Does nothing unless XA is marked available, so it must run after
     * loadIXanalyseServiceReference.
     */
    public void loadXAExtensions() {

        if (MdPlugin.XA_AVAILABLE) {

            try {
                // Copies the bundled xa.xml template into the permanent folder. Each #xaversion#
                // placeholder is replaced with the current default XA version.
                InputStream is = MdPlugin.getResourceUrl("resperm", "xa.xml").openStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                BufferedWriter bw = MdFileUtil.createBufferedWriter(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar,
                        "xa.xml");
                String inline = null;
                while ((inline = br.readLine()) != null) {

                    if (inline.contains("#xaversion#")) {
                        inline = inline.replace("#xaversion#", MdPlugin.XA_VERSION);
                    }

                    bw.write(inline);
                }
                bw.flush();
                bw.close();

                br.close();
                isr.close();
                is.close();

                try {
                    IExtensionRegistry registry = Platform.getExtensionRegistry();
                    // The temporary user token from the internal ExtensionRegistry is required for
                    // addContribution to accept a contribution from outside the registry.
                    Object key = ( (ExtensionRegistry) registry ).getTemporaryUserToken();
                    Bundle bundle = Activator.getDefault().getBundle();
                    IContributor contributor = ContributorFactoryOSGi.createContributor(bundle);
                    InputStream inputStream = MdFileUtil.createInputStream(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar,
                            "xa.xml");
                    try {
                        // The file is registered as coming from the xanalysis broker bundle.
                        // Passing false for persist keeps it only for the current session.
                        registry.addContribution(inputStream, contributor, false, null, null, key);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // The IllegalStateException is caught by the outer catch and logged. Whether
                    // registration succeeds or fails, the temporary xa.xml is deleted afterwards.
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
                MdLog.logError("Trouble preparing xa.xml",
                        e);
            }

            // delete file
            MdFileUtil.deleteFile(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar, "xa.xml");
        }
    }
}
