/*
 * A model whose list and detail function IDs are the same string, with every property list taken
 * from that function. When a response operation arrives, it also fills itself from the response's
 * SCREEN container.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GitlabProjectWebhook extends Model implements MdConstants{

	private static final long serialVersionUID = 1L;
	
    private static Logger LOG  = LogManager.getLogger(GitlabProjectWebhook.class);

    public static final String LIST_FUNCTION   = "C.GLWH.LST";
    public static final String DETAIL_FUNCTION = "C.GLWH.LST";
	
	public static List<String> MODEL_PROPERTY  = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY    = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	/**
	 * The same key list as KEY_PROPERTY and SHOW_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY    = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY   = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	

	@Override
	public void setResponseOperation(Operation responseOperation) {
		// The response is stored first. ListDataController is called only if a SCREEN container
		// exists; a null response or one without SCREEN is only stored.
		super.setResponseOperation(responseOperation);	
		if(responseOperation != null && responseOperation.getContainer(SCREEN) != null){
			Container screenContainer = responseOperation.getContainer(SCREEN);	
			ListDataController.setListInObject(this, screenContainer, null, null);
		}
	}
}
