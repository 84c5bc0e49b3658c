/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.services.qsys.api.IQSYSLibrary, which Maven Central
 * does not serve: a library (*LIB object) of an IBM i.
 */
package com.ibm.etools.iseries.services.qsys.api;

import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IQSYSLibrary {

	String getName();

	/** The library the object lies in: QSYS. */
	String getLibrary();

	/** QSYS/NAME */
	String getAbsoluteName();

	/** NAME.LIB */
	String getFullName();

	String getType();

	String getSubType() throws SystemMessageException;

	String getDescription() throws SystemMessageException;

	long getSize() throws SystemMessageException;

	boolean exists() throws SystemMessageException;
}
