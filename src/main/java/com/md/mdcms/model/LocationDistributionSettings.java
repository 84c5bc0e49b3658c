/*
 * Model for C.DIST.DET, used as both list and detail function. Its key, property and show lists
 * are read from MdStore when the class loads, so the function details must already be stored by
 * then.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class LocationDistributionSettings extends Model {
   
   private static final long serialVersionUID = 9121799150794068847L;
   
   public static String LIST_FUNCTION = "C.DIST.DET";
   public static String DETAIL_FUNCTION = "C.DIST.DET";
   
   public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
   public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

   @Override
   public void prepareForCA(String fieldName) {
       // DQSOOO copies its own value into MDUSER and sets ALLUSR to "true". MDRSVR sets SVRTYP to
       // "F", which switchBackAfterCA leaves in place.
       if(fieldName.equals("DQSOOO")) {
           String fieldValue = getFieldValue(fieldName);
           setFieldValue("MDUSER", fieldValue);
           setFieldValue("ALLUSR", "true");
       } else if (fieldName.equals("MDRSVR")) {
           setFieldValue("SVRTYP", "F");
       }
   }
   
   @Override
   public void switchBackAfterCA(String fieldName) {
       removeFields("MDUSER", "ALLUSR");
   }
}
