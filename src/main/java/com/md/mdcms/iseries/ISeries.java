package com.md.mdcms.iseries;

import com.ibm.as400.access.AS400;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Interface ISeries.
 * Description: Defines the AS400 server.
 */
public interface ISeries {

	/**
	 * Midddleware execution.
	 *
	 * @param aCommand the a command
	 * @return the string
	 */
	public String runMiddleware(String aCommand);

	/**
	 * Midddleware execution.
	 *
	 * @param aCommand the a command
	 * @param aMonitor the a monitor
	 * @param isSaving the is saving
	 * @return the string
	 */
	public String runMiddleware(String aCommand, IProgressMonitor aMonitor, boolean isSaving);

	/**
	 * Midddleware execution.
	 *
	 * @param aCommand the a command
	 * @param aSplitFlag the a split flag
	 * @param anOperation the a COMMIT or ROLLBACK command
	 * @param aMonitor the a monitor
	 * @param isSaving the is saving
	 * @return the model of the command
	 */
	public String runMiddleware(String aCommand, boolean aSplitFlag, Operation anOperation, IProgressMonitor aMonitor, boolean isSaving);

	/**
	 * Midddleware execution without session id.
	 *
	 * @param aCommand the a command
	 * @param aMonitor the a monitor
	 * @param isSaving the is saving
	 * @return the string
	 */
	public String runMiddlewareNs(String aCommand, IProgressMonitor aMonitor, boolean isSaving);
	
	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public Integer getSessionId();

	/**
	 * Sets the session id.
	 *
	 * @param sessionId the session id
	 */
	public void setSessionId(Integer sessionId);

	/**
	 * Close connection.
	 *
	 * @param needToRemoveJob the need to remove job
	 */
	public void close(boolean needToRemoveJob);

	/**
	 * Create the file path of the server.
	 *
	 * @return the complete file path of iSeries server
	 */
	public String getServer();

	/**
	 * Gets the date format.
	 *
	 * @return the date format
	 */
	public String getDateFormat();

	/**
	 * Gets the AS400 server.
	 *
	 * @return the AS400.
	 */
	public AS400 getAs400();

	/**
	 * Check if all the required programs and objects exists in the target.
	 *
	 * @return A Vector with the programs or objects absents
	 */
	public Vector<String> checkMiddleware();

	/**
	 * Gets the time separator.
	 *
	 * @return the time separator
	 */
	public String getTimeSeparator();

	/**
	 * Remove a Data Definition Language (DDL) file.
	 *
	 * @param ddlName the Data Definition Language's file name
	 * @param isLocal the flag that indicates if is needed to save this DDL in local disk to be used by the XSDbuilder
	 */
	public void removeDdl(String ddlName, boolean isLocal);

	/**
	 * Retrieve a Data Definition Language (DDL) file.
	 *
	 * @param ddlName the Data Definition Language's file name
	 * @param isLocal the flag that indicates if is needed to save this DDL in local disk to be used by the XSDbuilder
     * @return a SelectItemData which contains the HashMap that in turn contains all DDL data: each table/source name's table name which in turn contains a HashMap
     * with each field's key (usualy myfield_33) and field name and the one or more index/keyfields of this table 
	 */
	@SuppressWarnings("rawtypes")
	public SelectItemData getDdl(String ddlName, boolean isLocal);

	/**
	 * Retrieve a Data Definition Language (DDL) file.
	 *
	 * @param selectedField the selected field
	 * @return a SelectItemData which contains the HashMap that in turn contains all DDL data: each table/source name's table name which in turn contains a HashMap
	 * with each field's key (usualy myfield_33) and field name and the one or more index/keyfields of this table
	 */
	@SuppressWarnings("rawtypes")
	public SelectItemData getDdl(Field selectedField);

	/**
	 * Change password.
	 *
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @return the error message if has any error
	 */
	public String changePassword(String oldPassword, String newPassword);

	/**
	 * Initialize iSeries parameters and load the queries properties.
	 *
	 * @param aRepository the corresponding repository
	 * @return the complete file path of iSeries server
	 */
	public String initialize(Repository aRepository);
	
	/**
	 * Try to open a connection with AS400.
	 *
	 * @param aRepository the corresponding repository
	 * @return the message with the OK or the error message if has any error
	 */
	public String open(Repository aRepository);

	/**
	 * Try to open a connection with AS400.
	 *
	 * @param aRepository the corresponding repository
	 * @param aPasswordRenewalFlag flag that indicates if a password must be renewed
	 * @return the message with the OK or the error message if has any error
	 */
	public String open(Repository aRepository, boolean aPasswordRenewalFlag);
	
	/**
	 * Call a command using an AS400 command.
	 *
	 * @param aCommand the command used to call the program
	 * @return okFlag: main answer
	 */
	public boolean doCommandCall(String aCommand);

}
