package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdModelObject extends Model implements MdConstants {
	private static final long serialVersionUID = 1L;

	private static Logger LOG = LogManager.getLogger(MdModelObject.class);

	/**
	 * Function names start out null when the fields below are initialised.
	 */
	public String LIST_FUNCTION;
	public String DETAIL_FUNCTION;
	public String UPDATE_FUNCTION;

	/**
	 * These initialisers run with DETAIL_FUNCTION still null, so the lists are looked up only for
	 * a function that is set. KEY, KEY_NEW and SHOW share the same model key list.
	 */
	public List<String> MODEL_PROPERTY = DETAIL_FUNCTION == null ? null : MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public List<String> KEY_PROPERTY = DETAIL_FUNCTION == null ? null : MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public List<String> KEY_NEW_PROPERTY = DETAIL_FUNCTION == null ? null : MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public List<String> SHOW_PROPERTY = DETAIL_FUNCTION == null ? null : MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
}
