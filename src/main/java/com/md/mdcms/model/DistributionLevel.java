/*
 * Model for a distribution level whose keys and properties come from the detail function in
 * MdStore, while the tree shows a fixed set of three fields. Around content-assist prompting it
 * raises an assist flag for the location field being prompted and lowers it again afterwards.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class DistributionLevel extends Model {

    private static final long serialVersionUID = -4058194948620681802L;
    public static final String LIST_FUNCTION = "C.DSTQ.LST";
    public static final String DETAIL_FUNCTION = "C.DSTQ.DET";
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    /**
     * Fixed in code rather than read from MdStore, so changes to the function's keys do not reach
     * the shown text.
     */
    public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "DQTADR");

    @Override
    public void prepareForCA(String fieldName) {

        // Only MDRLOC and DQRLOC set a flag, and each has its own flag; the flags are stored as
        // the strings "true" and "false".
        if ("MDRLOC".equals(fieldName)) {
            putField("MDASSIST", "true");
        } else if ("DQRLOC".equals(fieldName)) {
            putField("DQASSIST", "true");
        }

    }

    @Override
    public void switchBackAfterCA(String fieldName) {

        // The flag is set to "false" rather than removed, so it stays in the model after the first
        // prompt.
        if ("MDRLOC".equals(fieldName)) {
            putField("MDASSIST", "false");
        } else if ("DQRLOC".equals(fieldName)) {
            putField("DQASSIST", "false");
        }

    }



}
