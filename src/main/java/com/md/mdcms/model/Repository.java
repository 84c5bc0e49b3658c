package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.iseries.IseriesSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A connection to an IBM i server running the change management middleware: the root node of the
 * repository tree. Its settings are fields (ids as in STORED_FIELD_LIST) so that the generic
 * dialogs and editors can show and edit them; the open session, the locks and the connect errors
 * are runtime state only.
 */
public class Repository extends TreeObject {

	private static Logger LOG = LogManager.getLogger(Repository.class);

	/**
	 * Repositories are also written by Java serialization (see prepareToSerialize), so this number
	 * must stay fixed or stored files no longer read.
	 */
	private static final long serialVersionUID = -1370582016262713582L;

	/** Option list that builds the repository tree after connecting. */
	public static final String PERSISTENT_LIST_FUNCTION = "C.PERS.LST";
	/** Option list of the icon actions, fetched for the default repository. */
	public static final String ICON_LIST_FUNCTION = "C.ICON.LST";

	/** The children of a repository in the application hierarchy (MdRepositoryTreeView): its applications. */
	public static final Class<Application> CHILD_CLASS = Application.class;
	public static final String CHILD_LIST_FUNCTION = Application.LIST_FUNCTION;

	/** IBM i user profile names have at most 10 characters. */
	public static final int LENGTH_USERID = 10;
	/** IBM i passwords (password level 2 and 3) have at most 128 characters. */
	public static final int LENGTH_PASSWORD = 128;

	/**
	 * The fields written to repository.mdopen, one line each in this order. New fields go to the
	 * end so that older files still read.
	 */
	public static final List<String> STORED_FIELD_LIST = Arrays.asList("nickname", "host", "port", "environment",
			"userId", "password", "proxyServer", "proxyServerPort", "secureConnection", "aspGroup",
			"defaultRepository", "connectOnStartup", "connectToXAAnalysis", "stayDisconnected", "uniqueId",
			"RSE_CONNECTION");

	/** Display order of the fields; fields not named here are dropped when the file is read. */
	public static final List<String> F_FIELD_SEQUENCE = Arrays.asList("nickname", "host", "port", "environment",
			"userId", "password", "aspGroup", "secureConnection", "proxyServer", "proxyServerPort",
			"defaultRepository", "connectOnStartup", "connectToXAAnalysis", "RSE_CONNECTION", "stayDisconnected",
			"uniqueId");

	/** Connection settings taken from the Remote System Explorer connection, hidden there. */
	public static final List<String> RSE_NON_EDITABLE_FIELD_LIST = Arrays.asList("host", "port", "userId",
			"password", "proxyServer", "proxyServerPort", "secureConnection", "aspGroup");

	/** id, label, type, length, visible, editable, initial value */
	private static final String[][] FIELD_DEFINITIONS = {
			{ "nickname", "Nickname", FieldType.TEXT, "30", "true", "true", "" },
			{ "host", "Host", FieldType.TEXT, "255", "true", "true", "" },
			{ "port", "Port", FieldType.NUMBER, "5", "true", "true", "0" },
			{ "environment", "Environment", FieldType.TEXT, "4", "true", "true", "" },
			{ "userId", "User", FieldType.TEXT, String.valueOf(LENGTH_USERID), "true", "true", "" },
			{ "password", "Password", FieldType.PASSWORD, String.valueOf(LENGTH_PASSWORD), "true", "true", "" },
			{ "aspGroup", "ASP group", FieldType.TEXT, "10", "true", "true", "" },
			{ "secureConnection", "Secure connection (SSL)", FieldType.CHECKBOX, "1", "true", "true", "false" },
			{ "proxyServer", "Proxy server", FieldType.TEXT, "255", "true", "true", "" },
			{ "proxyServerPort", "Proxy server port", FieldType.NUMBER, "5", "true", "true", "0" },
			{ "defaultRepository", "Default repository", FieldType.CHECKBOX, "1", "true", "true", "false" },
			{ "connectOnStartup", "Connect on startup", FieldType.CHECKBOX, "1", "true", "true", "false" },
			{ "connectToXAAnalysis", "Connect to XA", FieldType.CHECKBOX, "1", "true", "true", "false" },
			{ "RSE_CONNECTION", "Remote System Explorer connection", FieldType.CHECKBOX, "1", "false", "false", "false" },
			{ "stayDisconnected", "Stay disconnected", FieldType.CHECKBOX, "1", "false", "false", "false" },
			{ "uniqueId", "Unique id", FieldType.TEXT, "6", "false", "false", "" } };

	/**
	 * This is the id of the password field, the only stored field that is Base64-encoded in the
	 * file.
	 */
	private static final String PASSWORD = "password";

	/**
	 * Transient fields are not serialized. After deserialization they are null, including
	 * errorMessage, whose initializer does not run then.
	 */
	private transient IseriesSession iSeriesSession;
	private transient Map<String, FileThreadObject> lockedObjects;
	private transient String jobNumber;
	private transient String openError;
	private transient String initializeError;
	private transient String errorMessage = "";

	/**
	 * Every field of FIELD_DEFINITIONS exists after construction, so getFieldsField on a defined
	 * id never returns null.
	 */
	public Repository() {
		updateFields();
	}

	/**
	 * A repository offered from a Remote System Explorer connection: its RSE_CONNECTION flag
	 * (not yet set) is the first field, the selection column of AddRSEConnectionDialog.
	 */
	public Repository(boolean rseConnection) {
		// This is put before updateFields adds the other fields. updateFields keeps its "false"
		// value and only sets its label, type and length.
		if (rseConnection) {
			putField(new Field("RSE_CONNECTION", "false"));
		}
		updateFields();
	}

	/**
	 * The given fields are kept, fields that are missing are added, and a given field with a null
	 * value gets the initial value.
	 */
	public Repository(List<Field> fields) {
		for (Field field : fields) {
			putField(field);
		}
		updateFields();
	}

	public Repository(Field[] fields) {
		this(Arrays.asList(fields));
	}

	/**
	 * A copy with its own fields that shares the open session of the original.
	 */
	public Repository(Repository repository) {
		this(repository.getFieldList());
		// Only the session id and the session object are taken over; the copy shares the same
		// session.
		setSessionId(repository.getSessionId());
		this.iSeriesSession = repository.getiSeriesSession();
	}

	public Repository(String userId, String password, String host, int port, String environment, String nickname,
			String proxyServer, int proxyServerPort, boolean defaultRepository, String connectOnStartup,
			String connectToXAAnalysis, String stayDisconnected, String aspGroup) {
		// this() runs first so that every setter below finds its field.
		this();
		setUserId(userId);
		setPassword(password);
		setHost(host);
		// The int is stored as text, e.g. 8471 becomes "8471".
		setFieldValue("port", String.valueOf(port));
		setFieldValue("environment", environment);
		setNickname(nickname);
		// A null proxy server is stored as "" rather than null.
		setFieldValue("proxyServer", proxyServer == null ? "" : proxyServer);
		setFieldValue("proxyServerPort", String.valueOf(proxyServerPort));
		setDefaultRepository(defaultRepository);
		setConnectOnStartup(connectOnStartup);
		setConnectToXAAnalysis(connectToXAAnalysis);
		setStayDisconnected(stayDisconnected);
		setAspGroup(aspGroup == null ? "" : aspGroup);
	}

	/**
	 * As above, with a fixed unique id; passwordEncoded says the password is given in Base64.
	 */
	public Repository(String userId, String password, String host, int port, String environment, String nickname,
			String proxyServer, int proxyServerPort, boolean defaultRepository, boolean passwordEncoded,
			String uniqueId, String connectOnStartup, String connectToXAAnalysis, String stayDisconnected,
			String aspGroup) {
		// With passwordEncoded, the password is trimmed and Base64-decoded, and a string that is
		// not valid Base64 makes this constructor throw IllegalArgumentException.
		this(userId, passwordEncoded ? decode(password) : password, host, port, environment, nickname, proxyServer,
				proxyServerPort, defaultRepository, connectOnStartup, connectToXAAnalysis, stayDisconnected,
				aspGroup);
		// This runs after the other constructor, so the given id replaces the empty initial value.
		setUniqueId(uniqueId);
	}

	/**
	 * Adds each missing field of FIELD_DEFINITIONS with its initial value; all get the defined
	 * type and length, and the defined label unless they carry one (e.g. "Set New Password").
	 */
	public void updateFields() {
		for (String[] definition : FIELD_DEFINITIONS) {
			Field field = getFieldsField(definition[0]);
			if (field == null) {
				// Visible and editable are only set on fields added here; fields that already
				// exist keep their own flags.
				field = new Field(definition[0], definition[6]);
				field.setVisible(definition[4]);
				field.setEditable(definition[5]);
				putField(field);
			} else if (field.getValue() == null) {
				// Only a null value is replaced; an existing "" is kept.
				field.setValue(definition[6]);
			}
			// A label equal to the id is replaced by the defined label; any other label is kept.
			if (field.getLabel().equals(definition[0])) {
				field.setLabel(definition[1]);
			}
			field.setType(definition[2]);
			// Column 3 must hold an integer, or parseInt throws NumberFormatException on every
			// construction.
			field.setLength(Integer.parseInt(definition[3]));
		}
	}

	/**
	 * Sets one stored field from its line in repository.mdopen (see writeToFile).
	 */
	public void read(String line, String fieldName) {
		// Only the password line is decoded; every other line is taken as it is.
		setFieldValue(fieldName, PASSWORD.equals(fieldName) ? decode(line) : line);
	}

	/**
	 * Appends the repository to the file: a REPOSITORY_START line with the counter, the values of
	 * STORED_FIELD_LIST one per line (the password in Base64), a REPOSITORY_END line.
	 */
	public void writeToFile(File file, int counter) throws IOException {
		List<String> lines = new ArrayList<String>();
		// The start and end lines carry the same counter.
		lines.add("REPOSITORY_START " + counter);
		for (String fieldName : STORED_FIELD_LIST) {
			String value = getFieldValue(fieldName);
			// A null value becomes an empty line so that each field keeps its line. A skipped line
			// would shift every later value into the wrong field when the file is read.
			if (value == null) {
				value = "";
			}
			// Base64 keeps a password that contains line breaks on one line, e.g. "abc" is written
			// as "YWJj".
			lines.add(PASSWORD.equals(fieldName) ? encode(value) : value);
		}
		lines.add("REPOSITORY_END " + counter);
		// The last argument true appends, so each call adds one more block to the file; writing
		// the same repository twice leaves two blocks.
		FileUtils.writeLines(file, StandardCharsets.UTF_8.name(), lines, true);
	}

	private static String encode(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(String value) {
		// trim drops surrounding whitespace, such as a trailing carriage return, which the Base64
		// decoder would reject.
		return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
	}

	/**
	 * Checks the settings entered in a dialog; see the five-argument form.
	 */
	public void plausi(String requestCode, Repository originalRepository, boolean fromRSE) {
		// Without an original repository there is no unique id, and the default flag is "false".
		plausi(requestCode, originalRepository, originalRepository == null ? null : originalRepository.getUniqueId(),
				originalRepository == null ? "false" : String.valueOf(originalRepository.isDefaultRepository()),
				fromRSE);
	}

	/**
	 * Checks the settings before the repository is stored. An edited repository ("edit") keeps the
	 * unique id and may keep its own nickname; any other request gets a new unique id if it has
	 * none and needs a nickname no other repository has. Host, environment, and (unless the
	 * connection comes from the Remote System Explorer) user and password are required; a
	 * password already registered may be left empty. Ports must be numbers. Each failing field is
	 * marked; getErrorMessage returns the messages, "" when all is well. The default flag needs no
	 * check: RepositoryController.addRepository takes it from the other repositories.
	 */
	public void plausi(String requestCode, Repository originalRepository, String originalUniqueId,
			String originalDefaultRepository, boolean fromRSE) {
		MdLog.logDebug(LOG, "plausi " + requestCode + " default before: " + originalDefaultRepository);
		StringBuilder errors = new StringBuilder();
		// Marks left from an earlier check are cleared first, so only the current failures stay
		// marked.
		for (Field field : getFields().values()) {
			field.setHasError(false);
			field.setExceptionText(null);
		}
		boolean edit = "edit".equalsIgnoreCase(requestCode);
		if (edit) {
			// An edit always restores the original id, even when it is null.
			setUniqueId(originalUniqueId);
		} else if (getUniqueId() == null || getUniqueId().isEmpty()) {
			// A new id is drawn only when the id is null or empty, so a checked repository keeps
			// its id on the next check.
			setUniqueId(RepositoryController.getRandomUniqueId());
		}
		if (isEmpty("nickname")) {
			attachError("nickname", "Nickname is required", errors);
		} else if (RepositoryController.checkForDuplicate(null, "nickname", getNickname(),
				edit && originalRepository != null ? originalRepository.getNickname() : null)) {
			attachError("nickname", "Nickname is already taken", errors);
		}
		if (isEmpty("host")) {
			attachError("host", "Host is required", errors);
		}
		if (isEmpty("environment")) {
			attachError("environment", "Environment is required", errors);
		}
		if (!fromRSE) {
			if (isEmpty("userId")) {
				attachError("userId", "User is required", errors);
			} else if (getUserId().length() > LENGTH_USERID) {
				attachError("userId", "User has more than " + LENGTH_USERID + " characters", errors);
			}
			// password_registered is a dialog field, removed again by clean.
			if (isEmpty(PASSWORD) && !isFieldValue("password_registered")) {
				attachError(PASSWORD, "Password is required", errors);
			}
		}
		for (String portField : Arrays.asList("port", "proxyServerPort")) {
			String port = getFieldValue(portField);
			// A port must be one to five digits with no sign or spaces, so " 8471" fails. An empty
			// or missing value passes.
			if (port != null && !port.isEmpty() && !port.matches("\\d{1,5}")) {
				// Both port fields always exist after updateFields, so getLabel cannot hit a null
				// field here.
				attachError(portField, getFieldsField(portField).getLabel() + " must be a number", errors);
			}
		}
		// This is "" when no check failed, and isOk then depends only on the server response.
		errorMessage = errors.toString();
	}

	private boolean isEmpty(String fieldName) {
		String value = getFieldValue(fieldName);
		return value == null || value.trim().isEmpty();
	}

	private void attachError(String fieldName, String message, StringBuilder errors) {
		// The field must exist; every name passed here is one of FIELD_DEFINITIONS, which the
		// constructors always add.
		Field field = getFieldsField(fieldName);
		field.setHasError(true);
		field.setExceptionText(message);
		if (errors.length() > 0) {
			errors.append("\n");
		}
		errors.append(message);
	}

	/**
	 * The plausi messages, otherwise those of the last server response.
	 */
	@Override
	public String getErrorMessage() {
		// errorMessage is null after deserialization, hence the null check.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			return errorMessage;
		}
		return super.getErrorMessage();
	}

	@Override
	public boolean isOk() {
		// With no server response yet (responseOperation null), only the plausi result counts.
		return (errorMessage == null || errorMessage.isEmpty())
				&& (responseOperation == null || super.isOk());
	}

	/**
	 * Drops what a dialog added (selection, messages, the password_registered flag) and the error
	 * marks, before the repository is stored.
	 */
	public void clean() {
		// This keeps only fields named in F_FIELD_SEQUENCE, e.g. password_registered is removed.
		getFields().keySet().retainAll(F_FIELD_SEQUENCE);
		for (Field field : getFields().values()) {
			field.setHasError(false);
			field.setExceptionText(null);
		}
		errorMessage = "";
	}

	/**
	 * Takes over the stored settings of the given repository (e.g. a new password), keeping this
	 * repository's session and children.
	 */
	public void updateEditFields(Repository repository) {
		// Only the fields of STORED_FIELD_LIST are copied, null values included; the session,
		// locks and children of this repository stay.
		for (String fieldName : STORED_FIELD_LIST) {
			setFieldValue(fieldName, repository.getFieldValue(fieldName));
		}
	}

	public void setRepository(Repository repository) {
		updateEditFields(repository);
	}

	/**
	 * Nothing of the runtime state (children, session) goes into the serialized file.
	 */
	public void prepareToSerialize() {
		clearChildren();
		setSessionId(-1);
	}

	/**
	 * A repository read from the serialized file gets the current field definitions.
	 */
	public void deserialize() {
		updateFields();
	}

	/**
	 * True when a repository under the root has the same host and user.
	 */
	public boolean equalsOne(ITreeObject root) {
		// If this repository itself is a child of root, it matches itself and this returns true.
		return getEnvironmentsFor(root) != null;
	}

	/**
	 * The environments of the repositories under the root with the same host and user, separated
	 * by ", "; null when there is none.
	 */
	public String getEnvironmentsFor(ITreeObject root) {
		// Host and user compare ignoring case. A null host or user on this repository throws
		// NullPointerException.
		StringBuilder environments = null;
		for (TreeObject child : root.getChildren()) {
			if (child instanceof Repository) {
				Repository repository = (Repository) child;
				if (getHost().equalsIgnoreCase(repository.getHost())
						&& getUserId().equalsIgnoreCase(repository.getUserId())) {
					if (environments == null) {
						// With two matches the result is e.g. "PROD, TEST".
						environments = new StringBuilder(repository.getEnvironment());
					} else {
						environments.append(", ").append(repository.getEnvironment());
					}
				}
			}
		}
		return environments == null ? null : environments.toString();
	}

	public void showChildren() {
		MdLog.logDebug(LOG, "children of " + this + ": " + Arrays.toString(getChildren()));
	}

	public String getIcon() {
		return hasValidSessionId() ? "repository.gif" : "repository_no.gif";
	}

	public Map<String, FileThreadObject> getLockedObjects() {
		// This is created on first use because the transient map is null after deserialization.
		if (lockedObjects == null) {
			lockedObjects = new HashMap<String, FileThreadObject>();
		}
		return lockedObjects;
	}

	/**
	 * A second lock under the same mdreqn replaces the first.
	 */
	public void doLock(String mdreqn, FileThreadObject fileThreadObject) {
		getLockedObjects().put(mdreqn, fileThreadObject);
	}

	public void releaseLock(String mdreqn) {
		getLockedObjects().remove(mdreqn);
	}

	/**
	 * Saves the editor of the locked object, which lets its file save thread upload the file, and
	 * releases the lock.
	 */
	public void saveAndReleaseLock(String mdreqn) {
		FileThreadObject fileThreadObject = getLockedObjects().get(mdreqn);
		// Only a dirty editor is saved; the lock is released in every case.
		if (fileThreadObject != null && fileThreadObject.getEditorPart() != null
				&& fileThreadObject.getEditorPart().isDirty()) {
			fileThreadObject.getEditorPart().doSave(new NullProgressMonitor());
		}
		releaseLock(mdreqn);
	}

	public boolean hasErrors() {
		// Both getters return "" instead of null, so isEmpty is safe here.
		return !getOpenError().isEmpty() || !getInitializeError().isEmpty();
	}

	/**
	 * Equal repositories have the same unique id; without one a repository equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		// The ids compare case-sensitively; hashCode follows the same rule.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Repository)) {
			return false;
		}
		String uniqueId = getUniqueId();
		return uniqueId != null && !uniqueId.isEmpty() && uniqueId.equals(((Repository) obj).getUniqueId());
	}

	@Override
	public int hashCode() {
		String uniqueId = getUniqueId();
		// The hash changes once a unique id is set, so set the id before putting the repository
		// into a hash-based collection.
		return uniqueId == null || uniqueId.isEmpty() ? System.identityHashCode(this) : uniqueId.hashCode();
	}

	@Override
	public String toString() {
		// This is null when no nickname is set.
		return getNickname();
	}

	public String getNickname() {
		return getFieldValue("nickname");
	}

	public void setNickname(String nickname) {
		setFieldValue("nickname", nickname);
	}

	public String getHost() {
		return getFieldValue("host");
	}

	public void setHost(String host) {
		setFieldValue("host", host);
	}

	public int getPort() {
		return getIntegerFieldValue("port");
	}

	public String getEnvironment() {
		return getFieldValue("environment");
	}

	public String getUserId() {
		return getFieldValue("userId");
	}

	public void setUserId(String userId) {
		setFieldValue("userId", userId);
	}

	public String getPassword() {
		return getFieldValue(PASSWORD);
	}

	public void setPassword(String password) {
		setFieldValue(PASSWORD, password);
	}

	public String getProxyServer() {
		return getFieldValue("proxyServer");
	}

	public int getProxyServerPort() {
		return getIntegerFieldValue("proxyServerPort");
	}

	public boolean isSecureConnection() {
		return isFieldValue("secureConnection");
	}

	public void setSecureConnection(String secureConnection) {
		setFieldValue("secureConnection", secureConnection);
	}

	public String getAspGroup() {
		return getFieldValue("aspGroup");
	}

	public void setAspGroup(String aspGroup) {
		setFieldValue("aspGroup", aspGroup == null ? "" : aspGroup);
	}

	public boolean isDefaultRepository() {
		return isFieldValue("defaultRepository");
	}

	public void setDefaultRepository(boolean defaultRepository) {
		setFieldValue("defaultRepository", String.valueOf(defaultRepository));
	}

	public String getConnectOnStartup() {
		return getFieldValue("connectOnStartup");
	}

	public boolean isConnectOnStartup() {
		return isFieldValue("connectOnStartup");
	}

	public void setConnectOnStartup(String connectOnStartup) {
		setFieldValue("connectOnStartup", connectOnStartup);
	}

	public String getConnectToXaAnalysis() {
		return getFieldValue("connectToXAAnalysis");
	}

	public boolean isConnectToXaAnalysis() {
		return isFieldValue("connectToXAAnalysis");
	}

	public void setConnectToXAAnalysis(String connectToXAAnalysis) {
		setFieldValue("connectToXAAnalysis", connectToXAAnalysis);
	}

	public String getStayDisconnected() {
		return getFieldValue("stayDisconnected");
	}

	public void setStayDisconnected(String stayDisconnected) {
		setFieldValue("stayDisconnected", stayDisconnected);
	}

	public String getUniqueId() {
		return getFieldValue("uniqueId");
	}

	public void setUniqueId(String uniqueId) {
		setFieldValue("uniqueId", uniqueId);
	}

	public boolean isRSEConnection() {
		return isFieldValue("RSE_CONNECTION");
	}

	public IseriesSession getiSeriesSession() {
		return iSeriesSession;
	}

	public void setiSeriesSession(IseriesSession iSeriesSession) {
		this.iSeriesSession = iSeriesSession;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	/**
	 * "" when the last open succeeded.
	 */
	public String getOpenError() {
		return openError == null ? "" : openError;
	}

	public void setOpenError(String openError) {
		this.openError = openError;
	}

	/**
	 * "" when the last initialize succeeded.
	 */
	public String getInitializeError() {
		return initializeError == null ? "" : initializeError;
	}

	public void setInitializeError(String initializeError) {
		this.initializeError = initializeError;
	}
}
