package com.md.mdcms.ibm;

/**
 * Fully qualified IBM class names and an editor id kept as strings, so callers can refer to these
 * types by name instead of compiling against them.
 */
public interface IBMHelperInterface {
	// the IBM i connection class
	public final String IBMiConnectionClass = "com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection";
	// the QSYS member class
	public final String IQSYSMemberClass = "com.ibm.etools.iseries.services.qsys.api.IQSYSMember";
	// QSYSEditableRemoteSourceFileMember
	public final String QSYSEditableRemoteSourceFileMemberClass = "com.ibm.etools.iseries.rse.ui.resources.QSYSEditableRemoteSourceFileMember";
	// the id of the IBM systems editor
	public final String IBMSystemEditorId = "com.ibm.etools.systems.editor";
	// the iSeriesProblemMarker class
	public final String ISeriesProblemMarkerClass = "com.ibm.etools.iseries.rse.ui.iSeriesProblemMarker";
}
