/*
 * Content assist model backed by S.ROLE.LST as both list and detail function. Its key, property
 * and show lists are read from MdStore when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class MDSECUserRoleCA extends Model {
   
   private static final long serialVersionUID = 9121799150794068847L;
   
   public static String LIST_FUNCTION = "S.ROLE.LST";
   public static String DETAIL_FUNCTION = "S.ROLE.LST";
   
   public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
   public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"GPUSER", "MDDESC"});
   public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"GPUSER", "MDDESC"});
   
   @Override
   public String contentProposalString() {
       return getFieldValue("GPUSER");
   }
}
