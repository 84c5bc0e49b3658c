/*
 * Model for browsing directory entries: the list uses C.SCRP.LST and details use C.IFS.DET, with
 * key and property lists loaded from MdStore at class load. prepareForListFunction turns the
 * selected MDOBJN into a new MDPATH before listing again. prepareForCA builds MDPATH from MDBASE
 * and NEWFLR. Content assist proposals are prefixed with the field's value plus a slash.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Logs extends Model {
   
   private static final long serialVersionUID = 3480352513660102473L;

   public static String LIST_FUNCTION = "C.SCRP.LST";
   public static String DETAIL_FUNCTION = "C.IFS.DET";
   
   public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
   public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
   public static List<String> SHOW_PROPERTY = Arrays.asList(new String[]{"MDOBJN"});
   public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[]{"MDOBJN"});
   public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[]{"MDOBJN"});
   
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
           // Each value found is followed by " / ". Trimming leaves a trailing " /", which the
           // next step cuts, so "logs" and "a.txt" give "logs / a.txt". Missing fields are
           // skipped.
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
       // ".." moves up one level, so "/a/b" becomes "/a". Any other entry is appended, so "/a"
       // with "b" gives "/a/b".
       if("..".equals(mdobjn)) {
           int lastSep = mdpath.lastIndexOf('/');
           mdpath = mdpath.substring(0, lastSep);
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
           if(newflr != null && !"".equals(newflr)) {
               mdbase = mdbase + '/' + newflr;
           }
           getFields().get("MDPATH").setValue(mdbase);
           // If setting MDTYPE throws, for instance when no such field exists, a new DIR field is
           // put into the map instead.
           try {
               getFields().get("MDTYPE").setValue("DIR");
           } catch (Exception e) {
               getFields().put("MDTYPE",new Field("MDTYPE", "DIR"));
           }
       }
   }

}
