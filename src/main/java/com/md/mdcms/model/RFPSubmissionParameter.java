/*
 * Describes submission parameters on top of SourceLibraryList; its list and detail codes are the
 * same, so both lists come from one definition.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPSubmissionParameter extends SourceLibraryList {

    private static final long serialVersionUID = -8666037013323379977L;
    
    public static final String LIST_FUNCTION = "C.CNF.SBM";
    public static final String DETAIL_FUNCTION = "C.CNF.SBM";
    
    /**
     * Read once at class initialization; MdStore must already hold C.CNF.SBM by then.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
}
