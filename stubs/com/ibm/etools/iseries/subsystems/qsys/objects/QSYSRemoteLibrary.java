/*
 * Part of the stand-in for IBM RDi (com.ibm.etools.iseries), which Maven Central does not serve: a
 * library on an IBM i, described through the IBM Toolbox for Java (jt400).
 */
package com.ibm.etools.iseries.subsystems.qsys.objects;

import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.etools.iseries.services.qsys.api.IQSYSLibrary;

public class QSYSRemoteLibrary implements IQSYSLibrary {

	private final String name;
	private final ObjectDescription description;

	public QSYSRemoteLibrary(AS400 as400, String name) {
		this.name = name;
		this.description = new ObjectDescription(as400, "QSYS", name, "LIB");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLibrary() {
		return "QSYS";
	}

	@Override
	public String getAbsoluteName() {
		return "QSYS/" + name;
	}

	@Override
	public String getFullName() {
		return name + ".LIB";
	}

	@Override
	public String getType() {
		return "*LIB";
	}

	@Override
	public String getSubType() throws SystemMessageException {
		return value(ObjectDescription.EXTENDED_ATTRIBUTE);
	}

	@Override
	public String getDescription() throws SystemMessageException {
		return value(ObjectDescription.TEXT_DESCRIPTION);
	}

	@Override
	public long getSize() throws SystemMessageException {
		return Long.parseLong(value(ObjectDescription.OBJECT_SIZE));
	}

	@Override
	public boolean exists() throws SystemMessageException {
		try {
			return description.exists();
		} catch (Exception e) {
			throw new SystemMessageException(e);
		}
	}

	private String value(int attribute) throws SystemMessageException {
		try {
			return description.getValueAsString(attribute);
		} catch (Exception e) {
			throw new SystemMessageException(e);
		}
	}
}
