/*
 * Level variant of the external reference model, read from X.EXTS.DET metadata at class load,
 * whose shared mapping links EXTTYP, EXTRID and EXTPTH to KEYTYP, KEYRID and KEYPTH. Content
 * assist follows the same lookup, prepare and switch-back steps as ExternalReference, but only
 * EXTPTH and EXTRID get a lookup function. processDetail sends one X.EXTS.DET request per selected
 * row through the middleware.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalReferenceLevel extends Model {

	private static final long serialVersionUID = 9049194966458451648L;
	public final static String LIST_FUNCTION = "X.EXTS.LST";
	public final static String DETAIL_FUNCTION = "X.EXTS.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static Map<String,List<String>> staticFieldMappings = new HashMap<String,List<String>>();
	static {
		staticFieldMappings.put("EXTTYP", Arrays.asList(new String[] { "KEYTYP" }));
		staticFieldMappings.put("EXTRID", Arrays.asList(new String[] { "KEYRID" }));
		staticFieldMappings.put("EXTPTH", Arrays.asList(new String[] { "KEYPTH" }));
	}

	public ExternalReferenceLevel() {
		// Gives each instance the three KEY field links from the shared map.
		this.getFieldMapping().putAll(staticFieldMappings);
	}

	/**
	 * content assist start followed by MDOBJN, with multiple slashes cleaned up
	 */
	@Override public String getContent() {
		// Example: a start of "/lib/" and an MDOBJN of "util" build "/lib/util" before slash
		// cleanup.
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
	 * "" and "/" both become "/", while "docs" becomes "docs/". A failure, such as a null field
	 * value, returns null.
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
		// Unlike ExternalReference, EXTNAM gets no lookup here. EXTPTH needs *SVN or *GIT plus a
		// non-blank EXTRID; otherwise the result is null.
		if(fieldName.equals("EXTPTH")) {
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
		// FOLDERS is added only when EXTTYP is *SVN and EXTRID is non-blank after trimming.
		if (fieldName.equals("EXTPTH")) {
			putField(new Field("MDPATH",getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE","DIR"));
			String exttypValue = getFieldValue("EXTTYP");
			String extridValue = getFieldValue("EXTRID").trim();
			if ( (exttypValue.equals("*SVN") && (!extridValue.equals("")))){
				putField("FOLDERS","true");
			}
		} else if (fieldName.equals("EXTNAM")) {
			// EXTNAM gets MDPATH and MDTYPE FILE with no *SVN flag.
			putField(new Field("MDPATH",getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE","FILE"));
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
		// EXTPTH clears MDPATH, MDTYPE and FOLDERS. EXTNAM has no branch here, so its MDPATH and
		// MDTYPE remain after content assist.
		if (fieldName.equals("EXTPTH")) {
			removeFields("MDPATH", "MDTYPE", "FOLDERS");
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
		// Each row becomes its own middleware call. A failed call is skipped without stopping the
		// loop, and null is always returned.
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
		// Must match DETAIL_FUNCTION, which names the middleware call in processDetail.
		container.addField("FUNCTION", "X.EXTS.DET");
		container.addField("ACTION", "IGNORE");
		operation.add(container);
		//KEYLIST
		container = new Container("KEYLIST");
		// Row fields map to detail keys as in ExternalReference: MDPATH to EXTPTH, MDOBJN to
		// EXTNAM, MDREFO to OBJNAM, MDSYSA to OBJTYP and MDOLIB to OBJLIB.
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
