/*
 * A model whose property lists come from the function detail of "C.IFS.DET" and are read once when
 * the class loads. It joins path values for content-assist prefixes and display. Before a list
 * call it steps into or out of a folder, and for the NEWFLR content-assist field it sets MDPATH
 * from MDBASE and marks the type as DIR.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GITLogs extends Model{

	private static final long serialVersionUID = 3480352513660102473L;
    public static String        LIST_FUNCTION       = "C.GIT.LOG";
    public static String        DETAIL_FUNCTION     = "C.IFS.DET";
	/**
	 * Evaluated once at class loading, so MdStore must already hold this function detail; later
	 * replacement of its lists is not seen here.
	 */
	public static List<String>  KEY_PROPERTY        = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String>  MODEL_PROPERTY      = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	/**
	 * The same key list as KEY_PROPERTY.
	 */
	public static List<String>  SHOW_PROPERTY       = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal,String fieldId) {
		String start = null;
		try {
			start = modelForProposal.getFieldValue(fieldId);
			if (!start.equals("")) {
				start = (start + '/');
			}
		} catch (Exception e) {
			return null;
		}
		return start;
	}
	
	/**
     * representation of the model 
     */
    @Override
    public String toSpecialString() {
        StringBuffer sb = new StringBuffer();
        List<String> showProperties = Arrays.asList(new String[]{"MDPATH","MDFILE"});
        if (showProperties != null) {
            Iterator<String> iterator = showProperties.iterator();
            while (iterator.hasNext()) {
                String property = iterator.next();
                try {
                    // A missing field throws inside the try, so neither its value nor its
                    // separator is appended.
                    sb.append(getFields().get(property).getValue());
                    sb.append(" / ");
                }
                catch (Exception e) {
                //  log toString/show method of model is uncorrect  
                }
            }
            String str = sb.toString().trim();
            // Drops the trailing " /". For example, "a / b.txt / " trims to "a / b.txt /" and
            // becomes "a / b.txt". If nothing was appended, the result is "".
            if (str.length() > 2) {
                str = str.substring(0, str.length() - 2);
            }
            return str;
        }
        else {
            return "no SHOW_PROPERTY for this model " + this.getClass().getName();
        }
    }
    
    @Override
	/**
	 * this Method could be called to reverse the current FolderPath to parentFolder on TH Provider
	 */
	public void prepareForListFunction() {
		String mdobjn = getFieldValue("MDOBJN");
		String mdpath = getFieldValue("MDPATH");
		if ("..".equals(mdobjn)) {
			// ".." steps up one level: "x/y" becomes "x". A path without a slash becomes empty.
			int lastSep = mdpath.lastIndexOf('/');
			mdpath = mdpath.substring(0, Math.max(lastSep, 0));
		} else {
			// Stepping into an object: MDPATH "x" and MDOBJN "y" give "x/y", and an empty MDPATH
			// gives "/y".
			mdpath = (mdpath + '/');
			mdpath = (mdpath +mdobjn);
		}
		// Needs an existing MDPATH entry in the field map; the new path is written back there for
		// the list call.
		getFields().get("MDPATH").setValue(mdpath);
	}
    
    @Override
	/**
	 * this Method could be called to modify the TH MDPATH on the ContentAssist field NEWFLR 
	 */
	public void prepareForCA(String fieldId) {
		// Acts only for NEWFLR, compared without regard to case; every other field ID leaves the
		// model unchanged.
		if("NEWFLR".equalsIgnoreCase(fieldId)){
			String mdbase=getFieldValue("MDBASE");
			String newFlr=getFieldValue("NEWFLR");
			// MDBASE "base" with NEWFLR "f" gives MDPATH "base/f"; an empty or null NEWFLR sets
			// MDPATH to MDBASE alone.
			if (newFlr != null && !"".equals(newFlr)) {
				mdbase = (mdbase + '/');
				mdbase = (mdbase +newFlr);
			}
			getFields().get("MDPATH").setValue(mdbase);
			// If setting the value on the existing entry fails, for example because there is no
			// MDTYPE entry, a new MDTYPE field with "DIR" is put into the map.
			try{
				getFields().get("MDTYPE").setValue("DIR");
			}catch(Exception e){
				getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
			}
		}
		
	}
}
