/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.subsystems.qsys.objects.QSYSRemoteSourceMember,
 * which Maven Central does not serve: a source member on an IBM i, reached with the IBM Toolbox for
 * Java (jt400).
 */
package com.ibm.etools.iseries.subsystems.qsys.objects;

import com.ibm.as400.access.AS400;
import com.ibm.etools.iseries.services.qsys.api.IQSYSMember;

public class QSYSRemoteSourceMember implements IQSYSMember {

	private final AS400 as400;
	private final String library;
	private final String file;
	private final String name;
	private final String sourceType;

	public QSYSRemoteSourceMember(AS400 as400, String library, String file, String name, String sourceType) {
		this.as400 = as400;
		this.library = library;
		this.file = file;
		this.name = name;
		this.sourceType = sourceType;
	}

	public AS400 getSystem() {
		return as400;
	}

	public String getLibrary() {
		return library;
	}

	public String getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getAbsoluteName() {
		return library + "/" + file + "(" + name + ")";
	}

	@Override
	public String getFullName() {
		return sourceType.isEmpty() ? name : name + "." + sourceType;
	}

	@Override
	public String getType() {
		return "*MBR";
	}

	@Override
	public String getSubType() {
		return sourceType;
	}
}
