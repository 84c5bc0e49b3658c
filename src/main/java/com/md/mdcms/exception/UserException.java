/*
 * Exception whose message is meant for the user. One constructor takes the text as given, one adds
 * a cause, and one looks up a bundle key and fills in the parameters through
 * Resource.getUserExceptionString. Which constructor a call reaches follows Java overload rules,
 * which try fixed-arity constructors before the varargs one.
 */
package com.md.mdcms.exception;

import com.md.mdcms.Resource;

/**
 * A problem to show to the user. The message is either given as text or built from a key of the
 * bundle PROPS_FILE, whose placeholders {1}, {2}, ... take the parameters in order.
 */
public class UserException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Base name of the properties bundle holding the texts for the keys below.
	 */
	public static final String PROPS_FILE = "userexception";

	/**
	 * Each constant's value equals its name and is meant as the messageKey of the varargs
	 * constructor.
	 */
	public static final String AS400_SECURITY_EXCEPTION = "AS400_SECURITY_EXCEPTION";
	public static final String COLLECT_FILES_EXCEPTION = "COLLECT_FILES_EXCEPTION";
	public static final String CONNECTION_EXCEPTION = "CONNECTION_EXCEPTION";
	public static final String COPY_FILE_PROBLEM = "COPY_FILE_PROBLEM";
	public static final String COPY_IFSFILE_TO_FILE_PROBLEM = "COPY_IFSFILE_TO_FILE_PROBLEM";
	public static final String EXCEPTION_CREATING_IFS_FILE = "EXCEPTION_CREATING_IFS_FILE";
	public static final String FILE_GET_PROBLEM = "FILE_GET_PROBLEM";
	public static final String FILE_INFORMATION_OPERATION_EXC = "FILE_INFORMATION_OPERATION_EXC";
	public static final String FOLDER_NOT_EDITABLE = "FOLDER_NOT_EDITABLE";
	public static final String IFS_COPY_EXCEPTION = "IFS_COPY_EXCEPTION";
	public static final String IFS_FILE_DOES_NOT_EXIST = "IFS_FILE_DOES_NOT_EXIST";
	public static final String IFS_FILE_GET_PROBLEM = "IFS_FILE_GET_PROBLEM";
	public static final String IFS_FILE_GET_PROBLEM_IN_RSE = "IFS_FILE_GET_PROBLEM_IN_RSE";
	public static final String LOCAL_DIRS_NOT_CREATED = "LOCAL_DIRS_NOT_CREATED";
	public static final String LOCAL_FILE_DOES_NOT_EXIST = "LOCAL_FILE_DOES_NOT_EXIST";
	public static final String LOCAL_FILE_NOT_CREATED = "LOCAL_FILE_NOT_CREATED";
	public static final String LOCAL_FILE_PATH_NOT_CREATED = "LOCAL_FILE_PATH_NOT_CREATED";
	public static final String LOCAL_OR_REMOTE_FILE_DO_NOT_EXIST = "LOCAL_OR_REMOTE_FILE_DO_NOT_EXIST";
	public static final String NEW_IFS_FILE_NOT_CREATED = "NEW_IFS_FILE_NOT_CREATED";
	public static final String NEW_IFS_PATH_NOT_CREATED = "NEW_IFS_PATH_NOT_CREATED";
	public static final String NOT_POSSIBLE_TO_OPEN_FILE = "NOT_POSSIBLE_TO_OPEN_FILE";
	public static final String NO_IBMICONN_FOUND = "NO_IBMICONN_FOUND";
	public static final String NO_KEYNAM_FOUND_FOR_FUNCTION = "NO_KEYNAM_FOUND_FOR_FUNCTION";
	public static final String PROBLEM_GETTING_REMOTE_FILE_INFO = "PROBLEM_GETTING_REMOTE_FILE_INFO";
	public static final String UNKNOWN_MIDDLEWARE_PROBLEM = "UNKNOWN_MIDDLEWARE_PROBLEM";
	public static final String UNZIP_FILE_PROBLEM = "UNZIP_FILE_PROBLEM";
	public static final String VIEW_RESTORE_PROBLEM = "VIEW_RESTORE_PROBLEM";

	/**
	 * A call with a single String lands here, even when that String is a key constant, because the
	 * fixed-arity match wins. For example, new UserException(CONNECTION_EXCEPTION) has the message
	 * "CONNECTION_EXCEPTION" and no lookup is done.
	 */
	public UserException(String message) {
		super(message);
	}

	/**
	 * A literal null as the second argument also selects this constructor rather than the varargs
	 * one.
	 */
	public UserException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is resolved once, at construction, from the key and at least one String
	 * parameter, for example ("KEY", "a") or an explicit String array.
	 */
	public UserException(String messageKey, String... messageParams) {
		super(Resource.getUserExceptionString(messageKey, messageParams));
	}
}
