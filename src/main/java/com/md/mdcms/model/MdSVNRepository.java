package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.svn.SVNHelper;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Client-side model of one svn repository, keyed by the fields MDURL, MDRUSR and MDPWD1 that the
 * middleware detail function returns.
 */
public class MdSVNRepository extends MdRepository {

	private static final long         serialVersionUID  = -4058194948620681802L;

	private static Logger             LOG               = LogManager.getLogger(SVNHelper.class);

	private static String             INVALID_SELECTION = "invalid selection";

	private SVNClientManager          svnClientManager;

	private SVNRepository             svnRepository     = null;

	public final static String        LIST_FUNCTION     = "C.SVN.LST";

	public final static String        DETAIL_FUNCTION   = "C.SVN.DET";

	public final static String        CONTENT_ASSIST_FUNCTION2   = "X.SVN.CA";

	/**
	 * The property lists are read from the function detail once, when the class loads, so that
	 * detail must already be present in MdStore.
	 */
	public static List<String>        MODEL_PROPERTY    = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String>        KEY_PROPERTY      = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>        KEY_NEW_PROPERTY  = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>        SHOW_PROPERTY      = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>        CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"MDRID",  "MDURL"});

    public static List<String>        CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"MDDESC",  "MDRID",  "MDURL"});

    @Override
	public String contentProposalString() {
    	return this.getFieldValue("MDRID");
	}

	/**
	 * Stores the url and session first because getDetail builds its key list and middleware call
	 * from them.
	 */
	public boolean createRepositoryDetail(String repositoryUrl, Integer sessionId) {
		setSessionId(sessionId);
		this.putField(new Field("MDURL", repositoryUrl));
		return getDetail();
	}


	public void createRepository(String urlToCheck, boolean defaultRepository) {

	}

	/**
	 * tests the connection to the svn repository <br>
	 * fromType 1 - on failure the user is asked whether to store the repository anyway <br>
	 * fromType 2 - on failure an error is shown and the process is quit <br>
	 * fromType 3 - on failure an error with the tested path is shown <br>
	 * @param fromType
	 * @return true if the connection works or the user wants to store it anyway
	 */
	public boolean testConnection(int fromType) throws UserException {
		// The client manager and repository are built again on every call, so changes to url, user
		// or password are picked up; a url that does not parse fails as the connection does.
		try {
			this.createRepository();
			svnRepository.testConnection();
			return true;
		} catch (SVNException e) {
			if (fromType == 1) {
				if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "SVN connection failure", "The connection to the svn repository failed: " + e.getMessage() + ".\nDo you want to store it anyways?")) {
					return true;
		    	}
			} else if (fromType == 2) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "SVN connection failure", "The connection to the svn repository failed: " + e.getMessage() + "\n" + "\nQuit process.");
				return false;
			} else if (fromType == 3) {
				// svnRepository is null when the url did not parse: the url is shown as it is
				MessageDialog.openError(Display.getDefault().getActiveShell(), "SVN connection failure", "Test failed for: "
						+ (svnRepository == null ? getRepositoryUrl() : svnRepository.getLocation().getURIEncodedPath()) + "\n" + "Failure: " + e.getMessage());
				return false;
			}
			// Only fromType 1 with a declined question, or an unknown fromType, reaches this log;
			// types 2 and 3 return before it.
			MdLog.logError(e);
		}
		return false;
	}

	/**
	 * Errors are logged and passed on to the caller.
	 */
	private void createRepository() throws SVNException {
		try {
			DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
			svnClientManager          = SVNClientManager.newInstance(options, this.getName(), this.getPassword());
			svnRepository             = svnClientManager.createRepository(SVNURL.parseURIEncoded(getRepositoryUrl()), true);
			// This is a first connection test; testConnection tests again and handles the failure
			// by fromType.
			svnRepository.testConnection();
		} catch (SVNException e) {
			MdLog.logError(LOG, e);
			throw e;
		}
	}

	/**
	 * loads the repository details for the url from the middleware
	 *
	 * @return false if the repository is not defined
	 */
	private boolean getDetail() {
		Operation  outOperation = new Operation();
		Container  container    = new Container("GLOBAL");

		container.add(FIELD_LANGID);
		container.addField("FUNCTION", DETAIL_FUNCTION);
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.add(getKeys());
		outOperation.add(container);
		// The middleware reply replaces this model's fields through setResponseOperation before
		// the messages are checked.
		Operation inOperation = ConnectionController.runMiddleware(new DummyObject(getSessionId()), Operation.class, outOperation, "get svn details");
		setResponseOperation(inOperation);

		List<MdMessage> messages = inOperation.getMessages();
		if ((messages != null) && (!messages.isEmpty())) {
			for (MdMessage msg : messages) {
				// Only an invalid-selection message on MDURL counts as an undefined repository;
				// getFieldIds must hold at least one id.
				if (msg.getValue().equalsIgnoreCase(INVALID_SELECTION) && msg.getFieldIds()[0].equalsIgnoreCase("MDURL")) {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "SVN repository is not defined",
							"The svn repository for url: " + this.getFieldValue("MDURL") + " is not defined in svn repository list." + "\n\nPlease add svn repository and retry.");
					return false;
				}
			}
			// Other messages are shown, and the detail still counts as loaded.
			showMessages();
		}
		return true;
	}

	/**
	 * @param svnPath the svnPath to set
	 */
	public void setRepositoryUrl(String svnPath) {
		this.putField(new Field("MDURL", svnPath));
	}

	/**
	 * @return the svnPath
	 */
	public String getRepositoryUrl() {
		return this.getFieldValue("MDURL");
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return this.getFieldValue("MDRUSR");
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return this.getFieldValue("MDPWD1");
	}

	/**
	 * @return the svnRepository
	 */
	public SVNRepository getSvnRepository() {
		return svnRepository;
	}

	/**
	 * @return the svnClientManager
	 */
	public SVNClientManager getSvnClientManager() {
		return svnClientManager;
	}
}
