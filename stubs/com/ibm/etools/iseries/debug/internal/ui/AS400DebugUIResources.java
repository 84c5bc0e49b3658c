/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.AS400DebugUIResources, which
 * Maven Central does not serve: texts of the IBM i debugger's user interface.
 */
package com.ibm.etools.iseries.debug.internal.ui;

public class AS400DebugUIResources {

	public static final String RESID_INFO_MESSAGE_DIALOG_TITLE = "Service Entry Point";
}
