/*
 * Defines six-digit string codes that identify messages, grouped by their leading digits, plus the
 * name held in PROPS_FILE; the class has no methods, so it only supplies these values to other
 * code.
 */
package com.md.mdcms;

public class MessageCode
{
    /**
     * A name, not a code: unlike the other fields it is not a six-digit value.
     */
    public static String PROPS_FILE = "message";
    
    // Start value 10XXXX ----------------------------------
    public static String DIRTY_EDITOR_QUESTION = "100001";
    public static String DIRTY_EDITOR_QUESTION1 = "100002";
    public static String OPEN_RSE_EDITOR_FAILED = "100003";
    public static String NO_IBMICONN_FOUND = "100004";
    public static String TITLE_FILE_EXISTS = "100005";
    public static String PREVIOUS_SAVED_FILE_EXISTS = "100006";
    public static String FILE_CREATE_NEW_UNSUCCESSFULL = "100007";
    public static String COPY_FILE_PROBLEM = "100008";
    public static String GET_FILE_PROBLEM = "100009";
    public static String PASSWORD_EXPIRED = "100010";
    public static String PASSWORD_NO_MATCH = "100011";
    public static String ISERIES_OPEN_ERROR = "100012";
    public static String CONNECT_SUCCESSFUL = "100013";
    public static String CONTACT_ADMINISTRATOR = "100014";
    public static String DISCONNECT_SUCCESSFUL = "100015";
    public static String OBJECT_NOT_FOUND_EXCEPTION = "100017";


    
    // Start value 20XXXX ----------------------------------
    public static String SOURCE_LIBRARY_REQUIRED = "200001";
    public static String SOURCE_LIBRARY_FILE_REQUIRED = "200002";
    

    
    // Start value 30XXXX ----------------------------------
    // Errors
    public static String PATH_TO_LONG = "300001";
    public static String FILE_TO_LONG = "300002";
    public static String PATH_FILE_TOO_LONG = "300003";


}
