/*
 * Builds the tray notification text by finding out whether a newer product version is published.
 * getUpdateVersion collects candidate site.xml URLs from the p2 repositories known to the default
 * provisioning UI (searchUpdateURLs) and appends the default update URL. It then returns the
 * feature version of the first site.xml that downloads and parses. getUpdateMessage compares that
 * version with MdPlugin.CMS_SUBVERSION through compareVersions, and getCurrentNotificationMessage
 * wraps the result with a fallback text. Nothing is cached, so every message request repeats the
 * network lookup.
 */
package com.md.mdcms;

import com.md.mdcms.controller.XmlStreamController;
import com.md.mdcms.model.Site;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.equinox.p2.operations.RepositoryTracker;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.ToolTip;

public class NotificationHelper implements MdConstants {

	private static Logger LOG = LogManager.getLogger(NotificationHelper.class);
	
	public ToolTip bubbleTrayTooltip;
	
	/**
	 * current notification message
	 */
	public static String getCurrentNotificationMessage(boolean withHost) {
		// Null when the versions are equal and empty when there is no newer version; both leave
		// msg1 out of the buffer.
		String msg1 = getUpdateMessage();
		String msg2 = null;
		if (withHost) {
			if (MdPlugin.IS_RSE) {
			}
		}
		StringBuffer sb = new StringBuffer();
		if (msg1 != null && !msg1.equals("")) {
			sb.append(msg1);
			sb.append("\n");
		}
		if (msg2 != null) {
			sb.append(msg2);
		}
		String msg = sb.toString().trim();

		MdLog.logDebug(LOG, "1 current notification msg: '" + msg + "'");
		// An empty result is replaced by a fixed text, so callers never receive an empty string.
		if (msg == null || "".equals(msg)) {
			msg = "Currently no notifications";
		} else {
			MdLog.logDebug(LOG, "2 current notification msg: '" + msg + "'");
		}
		MdLog.logDebug(LOG, "3 current notification msg: '" + msg + "'");
		return msg;
	}
	
	private String getVersionInformation() {
		StringBuffer sb = new StringBuffer();
		sb.append("MDOpen version: " + MdPlugin.CMS_VERSION);
		sb.append("\n");
		sb.append("MDOpen subversion: " + MdPlugin.CMS_SUBVERSION);
		sb.append("\n");
		// Same lookup as getUpdateMessage, but without a numeric comparison: equal versions give
		// an up-to-date line and any other value is reported as an available update.
		String newVersion = getUpdateVersion();
		if (newVersion.startsWith("EXCEPTION")) {
			sb.append(newVersion.replace("EXCEPTION", ""));
		} else if (newVersion.equals(MdPlugin.CMS_SUBVERSION)) {
			sb.append("Your current version is up-to-date");
		} else {
			sb.append("Update version: " + newVersion + " available");
		}
		return sb.toString();
	}
	
	/**
	 * search for update versions by checking update urls
	 */
	public static String getUpdateVersion() {
		// searchUpdateURLs returns a mutable list, which is why the default URL can be appended
		// here; repository URLs are therefore tried before the default one.
		final List<URL> urls = searchUpdateURLs();
		try {
			// add default update url string
			urls.add(new URL(MdPlugin.DEFAULT_UPDATE_URL_STRING));
			
		} catch (MalformedURLException e) {
			MdLog.logError(LOG, e);
		}
		for (Iterator<URL> iterator = urls.iterator(); iterator.hasNext();) {
			URL url = iterator.next();
			try {
				MdLog.logInfo(LOG, "Update site url found: " + url);
				HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
				if (httpUrlConnection != null) {
					httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
					// openConnection does not connect; the request is sent here, and
					// getInputStream throws IOException for unreachable hosts and HTTP error
					// statuses.
					InputStream inputStream = httpUrlConnection.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					String inputLine;
					StringBuffer sb = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						sb.append(inputLine);
					}
					in.close();
					MdLog.logInfo(LOG, "Read site.xml");
					Site site = (Site)XmlStreamController.readResponseFromSource(Site.class, sb.toString());
					if (site != null) {
						MdLog.logInfo(LOG, "site version: " + site.getFeature().getVersion());
						// The first site that parses wins; the remaining URLs are not contacted.
						return site.getFeature().getVersion();
					} else {
						MdLog.logInfo(LOG, "site is null");
					}
				}
			} catch (IOException e) {
				// A failed URL is only logged, and the loop moves on to the next candidate.
				MdLog.logError(e);
			}
		}
		
	// An empty string means that no URL produced a parsable site.xml.
	return "";
	}
	
	/**
	 * get all update site from p2 repositories
	 */
	private static List<URL> searchUpdateURLs() {
	    MdLog.logInfo(LOG, "searchUpdateURLs");
	    final List<URL> updateUrls = new ArrayList<URL>();
		try {
			final ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();
			final RepositoryTracker tracker = provisioningUI.getRepositoryTracker();
			final URI[] repositories = tracker.getKnownRepositories(provisioningUI.getSession());
			
			MdLog.logInfo(LOG, "Available update sites urls start");
			String uriString = null;
			// A URI is kept only when it names one of the two update hosts, contains
			// CMS_VERSION_TO_CHECK and is not a _test repository; site.xml is then appended to its
			// root.
			for (URI uri : repositories) {
				MdLog.logInfo(LOG, "uri: " + uri.toString());
				uriString = uri.toString();
				if (uriString.contains("update-eu.example") &&
					uriString.contains(MdPlugin.CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {
					
					uriString += "/site.xml";
					updateUrls.add(new URL(uriString));
				}
				if (uriString.contains("update-open.example") &&
					uriString.contains(MdPlugin.CMS_VERSION_TO_CHECK) && !uriString.contains("_test")) {
					
					uriString += "/site.xml";
					updateUrls.add(new URL(uriString));
				}
			}
 
        } catch (Exception e) {
        	// Any exception while querying repositories or building URLs is logged, and the URLs
        	// gathered up to that point are still returned.
        	MdLog.logError(LOG, e);
        }
		MdLog.logInfo(LOG, "Available update sites urls end");
		
		return updateUrls;
	}
	
	private static String getUpdateMessage() {
		String newVersion = getUpdateVersion();
		StringBuffer sb = new StringBuffer();
		String msgString = "";
		// An EXCEPTION-prefixed result has the prefix stripped and is shown as the message text.
		if (newVersion.startsWith("EXCEPTION")) {
			sb.append(newVersion.replace("EXCEPTION", ""));
		} else if (newVersion.equals(MdPlugin.CMS_SUBVERSION)) {
			return null;
		} else if (compareVersions(MdPlugin.CMS_SUBVERSION, newVersion) < 0) {
			sb.append("Update version: " + newVersion + " available");
		}
		msgString = sb.toString();
		return msgString.trim();
	}
	
	/**
	 * Compares dotted versions segment by segment and returns a negative, zero or positive value
	 * like compareTo. Segments that are both all digits compare numerically through BigInteger, so
	 * 1.10 is greater than 1.9 and long segments cannot overflow; other segments compare as
	 * strings. A missing segment counts as empty, so 1.2 against 1.2.0 compares an empty string
	 * with 0 and gives a negative result.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "";
			String y = i < pb.length ? pb[i] : "";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = new BigInteger(x).compareTo(new BigInteger(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
