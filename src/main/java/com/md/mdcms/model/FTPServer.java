/*
 * Model for an FTP server whose proposals show its MDDESC text. For MDSSHF, prepareForCA must run
 * before switchBackAfterCA, because only prepareForCA fills the savedFields map that the switch
 * back reads MDRSVR from.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FTPServer extends Model {
	private static final long serialVersionUID = 9121799150794068847L;
	public static String LIST_FUNCTION = "C.RSRV.LST";
	public static String DETAIL_FUNCTION = "C.RSRV.DET";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] { "MDDESC" });
	@Override public String contentProposalString() {
		return (getFields().get("MDDESC")).getValue();
	}

    /**
	 * for MDSSHF the path is taken from MDSSHF and MDRSVR is saved and removed
	 * until switchBackAfterCA restores it
	 */
	@Override public void prepareForCA(String fieldName) {
		// The map is replaced on every call, whatever the field, so a second prepare drops any
		// value saved earlier.
		this.savedFields = new HashMap<>();
		if (fieldName.equals("MDSSHF")) {
			putField(new Field("MDPATH",getFieldValue("MDSSHF")));
			savedFields.put("MDRSVR", getFieldValue("MDRSVR"));
			removeField("MDRSVR");
		}
	}

	@Override public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("MDSSHF")) {
			removeFields("MDPATH","MDTYPE");
			// Puts back the MDRSVR value saved in prepareForCA, then clears the map, so a second
			// switch back for MDSSHF needs a new prepare first.
			this.setFieldValue("MDRSVR", savedFields.get("MDRSVR"));
			savedFields = null;
		}
	}

}
