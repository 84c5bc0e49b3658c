/*
 * Models a request server record whose property and key lists are read from the detail function's
 * metadata at class load. The constructors copy state from another IModel, either just the session
 * and the LFOLDR field, or the session, thread and all fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RequestServer extends Model {

	private static final long serialVersionUID = -3855531148423900986L;
	public static final String DETAIL_FUNCTION = "C.REQA.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Filled from the model keys rather than the model properties.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public RequestServer() {
	}

	/**
	 * Copies only the session id and the LFOLDR field; the thread and other fields are left unset
	 * whatever onlyPath holds.
	 */
	public RequestServer(IModel requestServer, boolean onlyPath) {
		setSessionId(requestServer.getSessionId());
		putField(requestServer.getFieldsField("LFOLDR"));
	}

	public RequestServer(IModel requestServer) {
		setSessionId(requestServer.getSessionId());
		setThread(requestServer.getThread());
		setFields(requestServer.getFields());
	}
}
