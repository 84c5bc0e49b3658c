/*
 * Model for the C.RFP.RES function, holding model and key property lists read from that function's
 * metadata when the class loads. It declares no SHOW_PROPERTY and overrides no methods.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompareRFPWithBranchStatusChange extends Model implements
	MdConstants {

    private static Logger LOG = LogManager
	    .getLogger(CompareRFPWithBranchStatusChange.class);

    private static final long serialVersionUID = -6829100003371214147L;

    public static final String LIST_FUNCTION = "C.RFP.RES";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

    /**
     * KEY_NEW_PROPERTY is the same key list as KEY_PROPERTY.
     */
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

}
