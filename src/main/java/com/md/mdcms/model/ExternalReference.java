/*
 * Model for an external reference that ties a path and file to a library object, with metadata
 * read from the X.EXTR.DET detail function at class load. Content assist runs in three steps:
 * getContentAssistFunction picks an *SVN or *GIT lookup from EXTTYP and EXTRID, prepareForCA adds
 * helper fields for the field being assisted, and switchBackAfterCA removes them again.
 * processDetail turns each selected list row into a KEYLIST request and runs the requests through
 * the middleware one row at a time.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalReference extends Model {

	private static final long serialVersionUID = 9049194966458451648L;
	public final static String LIST_FUNCTION = "X.EXTR.LST";
	public final static String DETAIL_FUNCTION = "X.EXTR.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Each key is linked to one or two field names, for example EXTPTH to MDPATH and ADDEXTPTH;
	 * MDOBJN and MDOBJT link back to OBJNAM and OBJTYP.
	 */
	public static Map<String,List<String>> staticFieldMappings = new HashMap<String,List<String>>();
	static {
		staticFieldMappings.put("EXTPTH", Arrays.asList(new String[] { "MDPATH", "ADDEXTPTH" }));
		staticFieldMappings.put("EXTNAM", Arrays.asList(new String[] { "MDOBJN", "ADDEXTNAM" }));
		staticFieldMappings.put("EXTRID", Arrays.asList(new String[] { "ADDEXTRID" }));
		staticFieldMappings.put("EXTTYP", Arrays.asList(new String[] { "ADDEXTTYP" }));
		staticFieldMappings.put("OBJNAM", Arrays.asList(new String[] { "USROBJ", "ADDOBJNAM" }));
		staticFieldMappings.put("OBJTYP", Arrays.asList(new String[] { "USRTYP", "ADDOBJTYP" }));
		staticFieldMappings.put("OBJLIB", Arrays.asList(new String[] { "USRLIB", "ADDOBJLIB" }));
		staticFieldMappings.put("STARTSWITH", Arrays.asList(new String[] { "EXTNAM" }));
		staticFieldMappings.put("MDOBJN", Arrays.asList(new String[] { "OBJNAM" }));
		staticFieldMappings.put("MDOBJT", Arrays.asList(new String[] { "OBJTYP" }));
	}

	public ExternalReference() {
		this.getFieldMapping().putAll(staticFieldMappings);
	}

	/**
	 * content assist start followed by MDOBJN, with multiple slashes cleaned up
	 */
	@Override public String getContent() {
		// Example: a start of "src/" and an MDOBJN of "main.c" build "src/main.c"; without a
		// start, only MDOBJN is used.
		String content = null;
		StringBuffer sb = new StringBuffer();
		boolean showContentAssistStart = (contentAssistStart != null);
		if (showContentAssistStart) {
			sb.append(contentAssistStart);
			showContentAssistStart = false;
		}
		sb.append( (getFields().get("MDOBJN")).getValue() );
		content = MdUtil.cleanupMultiSlash(sb.toString());
		return content;
	}

	/**
	 * An empty value or "/" yields "/", "src" yields "src/", and "src/" yields "src//". Any
	 * exception, including a null value reaching equals, returns null instead of a prefix.
	 */
	@Override public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		String str = null;
		try {
			str = modelForProposal.getFieldValue(fieldName);
			if (str.equals("") || str.equals("/")) {
				str = "/";
			} else {
				str += '/';
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

	/**
	 * returns the CA function for a specific fieldName
	 */
	@Override public String getContentAssistFunction(IModel model, String fieldName) {
		// Path and name lookups need *SVN or *GIT together with a non-blank EXTRID, and an
		// all-blank EXTRID counts as empty after trim. Example: EXTTYP *SVN with a blank EXTRID
		// falls through to null.
		if(fieldName.equals("EXTPTH") || fieldName.equals("EXTNAM") ) {
			String exttypValue = model.getFieldValue("EXTTYP");
			String extridValue = model.getFieldValue("EXTRID").trim();
			if (exttypValue.equals("*SVN") && (!extridValue.equals("")) ) return "X.SVN.CA";
			if (exttypValue.equals("*GIT") && (!extridValue.equals("")) ) return "C.GIT.PTH ";
		} else if (fieldName.equals("EXTRID")) {
			String exttypValue = model.getFieldValue("EXTTYP");
			String extridValue = model.getFieldValue("EXTRID").trim();
			if (exttypValue.equals("*SVN")) return "C.SVN.LST";
			if (exttypValue.equals("*GIT")) return "C.GIT.LST";
		}
		return null;
	}

	@Override public void prepareForCA(String fieldName) {
		// The folder is described by MDPATH and MDTYPE DIR. FOLDERS is added only for *SVN with a
		// non-blank EXTRID; EXTNAM below does the same with FILE and FILES.
		if (fieldName.equals("EXTPTH")) {
			putField(new Field("MDPATH",getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE","DIR"));
			String exttypValue = getFieldValue("EXTTYP");
			String extridValue = getFieldValue("EXTRID").trim();
			if ( (exttypValue.equals("*SVN") && (!extridValue.equals("")))){
				putField("FOLDERS","true");
			}
		} else if (fieldName.equals("EXTNAM")) {
			putField(new Field("MDPATH",getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE","FILE"));
			String exttypValue = getFieldValue("EXTTYP");
			String extridValue = getFieldValue("EXTRID").trim();
			if ( (exttypValue.equals("*SVN") && (!extridValue.equals("")))){
				putField("FILES","true");
			}
		} else if (fieldName.equals("OBJNAM")) {
			putField(new Field("MDOBJN",getFieldValue("OBJNAM")));
			putField(new Field("MDOBJT",getFieldValue("OBJTYP")));
		} else if (fieldName.equals("OBJTYP")) {
			putField(new Field("XREF","true"));
		} else if (fieldName.equals("OBJLIB")) {
			putField(new Field("LIBNAM",getFieldValue("OBJLIB")));
			putField(new Field("LIBTYP","XRF"));
		}
	}

	/**
	 * removes the fields added in prepareForCA
	 */
	@Override public void switchBackAfterCA(String fieldName) {
		// Removes all four helpers even when FOLDERS or FILES was never added. The fieldName must
		// match the one given to prepareForCA, or the helpers stay on the model.
		if (fieldName.equals("EXTPTH") || fieldName.equals("EXTNAM")) {
			removeFields("MDPATH", "MDTYPE", "FOLDERS", "FILES");
		} else if (fieldName.equals("OBJNAM")) {
			removeFields("MDOBJN", "MDOBJT");
		} else if (fieldName.equals("OBJTYP")) {
			removeFields("XREF");
		} else if (fieldName.equals("OBJLIB")) {
			removeFields("LIBNAM", "LIBTYP");
		}
	}

    /**
     * processes the selected objects to create a detail view for them
     */
    public static MdMessage processDetail(List<IModel> selectedObjectsInView,
			IModel viewObject) {
		// Sends one middleware request per selected row, named process_ plus DETAIL_FUNCTION. A
		// failed result does not stop the loop, and the method returns null in every case,
		// including for an empty list.
		for (IModel selectedObject : selectedObjectsInView) {
			Operation operation = createDetailOperation(selectedObject, viewObject);
			Operation outOperation = ConnectionController.runMiddleware(
					viewObject, Operation.class, operation,
					"process_" + DETAIL_FUNCTION);
			if (!outOperation.isOk()) {
				continue;
			}
		}
    	return null;
	}

	private static Operation createDetailOperation(IModel selectedObject, IModel viewObject) {
        Operation operation = new Operation();
        Container container = null;
		//GLOBAL
		container = new Container("GLOBAL");
		container.add(Model.FIELD_LANGID);
		// Same text as DETAIL_FUNCTION; keep the two equal, since processDetail names the
		// middleware call after the constant.
		container.addField("FUNCTION", "X.EXTR.DET");
		container.addField("ACTION", "IGNORE");
		operation.add(container);
		//KEYLIST
		container = new Container("KEYLIST");
		// List rows name fields differently from the detail: MDPATH becomes EXTPTH, MDOBJN becomes
		// EXTNAM, MDREFO becomes OBJNAM, MDSYSA becomes OBJTYP and MDOLIB becomes OBJLIB, while
		// MDAGP and MDLVL keep their names.
		container.addKey("EXTPTH", selectedObject.getFieldValue("MDPATH"));
		container.addKey("EXTNAM", selectedObject.getFieldValue("MDOBJN"));
		container.addKey("OBJNAM", selectedObject.getFieldValue("MDREFO"));
		container.addKey("OBJTYP", selectedObject.getFieldValue("MDSYSA"));
		container.addKey("OBJLIB", selectedObject.getFieldValue("MDOLIB"));
		container.addKey("MDAGP", selectedObject.getFieldValue("MDAGP"));
		container.addKey("MDLVL", selectedObject.getFieldValue("MDLVL"));
		operation.add(container);
		return operation;
	}

}
