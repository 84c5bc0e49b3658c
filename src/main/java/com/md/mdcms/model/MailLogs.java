/*
 * Model for entries listed by C.MAIL.LOG, with C.IFS.DET details and key, property and show lists
 * read from MdStore at class load. Navigation rewrites MDPATH from the chosen MDOBJN before
 * listing again. Content assist for NEWFLR points MDPATH at a folder under MDBASE, and
 * toSpecialString joins MDPATH and MDFILE for display.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MailLogs extends Model {
   
   private static final long serialVersionUID = 3480352513660102473L;

   public static String LIST_FUNCTION = "C.MAIL.LOG";
   public static String DETAIL_FUNCTION = "C.IFS.DET";
   
   public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
   public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   @Override
   public String createContentAssistConcatStart(IModel modelForProposal, String fieldname) {
       String start = null;
       try	{
           start = modelForProposal.getFieldValue(fieldname);
           if(!start.equals(""))
               start += "/";
       } catch (Exception e) { return null; }
       return start;
   }
   
   @Override
   public String toSpecialString() {
       StringBuffer sb = new StringBuffer();
       List<String> showProperties = Arrays.asList(new String[]{"MDPATH", "MDFILE"});
       if(showProperties != null) {
           for (Iterator<String> iterator = showProperties.iterator(); iterator.hasNext();) {
               String property = iterator.next();
               try {
                   sb.append(getFields().get(property).getValue());
                   sb.append(" / ");
               } catch (Exception e) { /* no property? - ignore */ }
           }
           // Trimming removes the final space and the substring drops the remaining " /", so
           // "/logs" and "x.log" give "/logs / x.log". Missing fields are skipped.
           String str = sb.toString().trim();
           if (str.length() > 2) {
               str = str.substring(0, str.length() - 2);
           }
           return str;
       }
       return "no SHOW_PROPERTY for this model " + this.getClass().getName();
   }
   
   @Override
   public void prepareForListFunction() {
       String mdobjn = getFieldValue("MDOBJN");
       String mdpath = getFieldValue("MDPATH");
       if("..".equals(mdobjn)) {
           int lastSep = mdpath.lastIndexOf('/');
           // For ".." the last segment is cut, so "/a/b" becomes "/a". With no slash at all,
           // Math.max keeps the end index at 0 and the path becomes empty.
           mdpath = mdpath.substring(0, Math.max(lastSep, 0));
       } else {
           mdpath = mdpath + '/' + mdobjn;
       }
       getFields().get("MDPATH").setValue(mdpath);
   }
   
   @Override
   public void prepareForCA(String fieldName) {
       if("NEWFLR".equalsIgnoreCase(fieldName)) {
           String mdbase = getFieldValue("MDBASE");
           String newflr = getFieldValue("NEWFLR");
           // An empty or null NEWFLR leaves MDPATH equal to MDBASE.
           if(newflr != null && !"".equals(newflr)) {
               mdbase = mdbase + '/' + newflr;
           }
           getFields().get("MDPATH").setValue(mdbase);
           try {
               getFields().get("MDTYPE").setValue("DIR");
           } catch (Exception e) {
               getFields().put("MDTYPE",new Field("MDTYPE", "DIR"));
           }
       }
   }

}
