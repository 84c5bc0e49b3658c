/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.services.qsys.api.IQSYSMember, which Maven Central
 * does not serve: a member of a source physical file in the QSYS library system of an IBM i.
 */
package com.ibm.etools.iseries.services.qsys.api;

public interface IQSYSMember {

	/** LIBRARY/FILE(MEMBER) */
	String getAbsoluteName();

	/** MEMBER.SOURCETYPE */
	String getFullName();

	String getType();

	/** The source type of the member, e.g. RPGLE. */
	String getSubType();
}
