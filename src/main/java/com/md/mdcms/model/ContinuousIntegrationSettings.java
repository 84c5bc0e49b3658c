/*
 * Holds the settings that link a repository path and object to an external source repository, read
 * through the C.CI.DET detail function. The constructor adds this class's field mappings (REPTYP,
 * EXTRID and EXTPTH to their KEY names) to the instance's mapping. Content assist runs in three
 * steps: getContentAssistFunction picks the lookup function from the field and the repository
 * type, prepareForCA adds the temporary fields that lookup reads, and switchBackAfterCA removes
 * them afterwards. processDetail builds one detail operation for each selected object and sends it
 * through the middleware.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContinuousIntegrationSettings extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "C.CI.LST";
	public static final String DETAIL_FUNCTION = "C.CI.DET";

	/**
	 * These lists are read from MdStore when the class is first loaded, so the C.CI.DET function
	 * detail must already be there by then; the key, new-key and show lists all hold the detail
	 * function's model keys.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Shared by all instances and changeable, so any change to this map reaches every instance
	 * built afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	
	static {
		staticFieldMappings.put("REPTYP",Arrays.asList("KEYTYP"));
		staticFieldMappings.put("EXTRID",Arrays.asList("KEYRID"));
		staticFieldMappings.put("EXTPTH",Arrays.asList("KEYPTH"));
	}
	public ContinuousIntegrationSettings() {
		super();
		getFieldMapping().putAll(staticFieldMappings);
	}
	
	@Override
	public String getContent(){
		
		// The proposal text is the content-assist prefix, if one is set, followed by MDOBJN, and
		// the joined result goes through MdUtil.cleanupMultiSlash.
		boolean showContentAssistStart = contentAssistStart != null;
		StringBuffer sb = new StringBuffer();
		
		
		if(showContentAssistStart) {
			sb.append(this.contentAssistStart);
			showContentAssistStart = false;
		}
		sb.append(this.getFields().get("MDOBJN").getValue());
		return MdUtil.cleanupMultiSlash(sb.toString());
	}
		
	@Override
	public String createContentAssistConcatStart(IModel modelForProposal,
			String fieldName) {
		
		String start = null;
		
		// Turns the proposal field's value into a directory prefix: "" or "/" become "/", and
		// "/src" becomes "/src/". Any exception, such as a null value failing at equals, gives
		// null.
		try {
			start = modelForProposal.getFieldValue(fieldName);
			if(start.equals("") || start.equals("/")) {
				start = "/";
			}
			else {
				start += '/';
			}
			
		}
		catch(Exception e) {
			start = null;
		}
		return start;
	}
	

	@Override
	public String getContentAssistFunction(IModel modelObject, String fieldName) {
		// The EXTPTH lookup needs both a repository type and a repository id; EXTRID is trimmed
		// first, so an id made only of blanks counts as empty and the method returns null.
		if(fieldName.equals("EXTPTH")) {
			String reptypValue = modelObject.getFieldValue("REPTYP");
			String extridValue = modelObject.getFieldValue("EXTRID").trim();	
			if (reptypValue.equals("*SVN") && !extridValue.equals("")) {
				return "X.SVN.CA";
			}
			else if (reptypValue.equals("*GIT") && !extridValue.equals("")) {
				return "C.GIT.PTH ";
			}
		}
		else if(fieldName.equals("EXTRID")) {
			String reptypValue = modelObject.getFieldValue("REPTYP");
			String extridValue = modelObject.getFieldValue("EXTRID").trim();
			// For EXTRID only the repository type counts; the id read above is not used in this
			// choice.
			if (reptypValue.equals("*SVN")) {
				return "C.SVN.LST";
			}
			else if (reptypValue.equals("*GIT")) {
				return "C.GIT.LST";
			}
		}
		else if(fieldName.equals("MDOBJA")) {
			// If REQOBJ is set, the lookup lists remote objects; otherwise it lists through
			// C.OBJA.LST.
			boolean reqobj = isFieldValue("REQOBJ");
			if (reqobj) {
				return RemoteObject.LIST_FUNCTION;
			}
			else {
				return "C.OBJA.LST";
			}

		}
		else if(fieldName.equals("MAPPTH")) {
			return "X.IFS.LST";
		}
		return null;
	}
	
	
	
	@Override
	public void prepareForCA(String fieldName) {
		// A new map on every call, so switchBackAfterCA can only restore a value saved by the
		// prepareForCA call just before it.
		savedFields = new HashMap<>();
		if(fieldName.equals("EXTPTH")) {
			putField(new Field("MDPATH", this.getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE", "DIR"));
			String reptypValue = getFieldValue("REPTYP");
			String extridValue = getFieldValue("EXTRID").trim();
			// FOLDERS is set only for SVN with a repository id, and the EXTPTH branch of
			// switchBackAfterCA removes it with MDPATH and MDTYPE.
			if (reptypValue.equals("*SVN") && !extridValue.equals("")) {
				putField("FOLDERS", "true");
				
			}
		}
		else if(fieldName.equals("EXTNAM")) {
			putField(new Field("MDPATH", this.getFieldValue("EXTPTH")));
			putField(new Field("MDTYPE", "FILE"));
		}
		else if(fieldName.equals("OBJNAM")) {
			putField(new Field("MDOBJN", this.getFieldValue("OBJNAM")));
			putField(new Field("MDOBJT", this.getFieldValue("OBJTYP")));
		}
		else if(fieldName.equals("OBJTYP")) {
			putField(new Field("XREF", "true"));
		}
		else if(fieldName.equals("OBJLIB")) {
			putField(new Field("LIBNAM", this.getFieldValue("OBJLIB")));
			
			putField(new Field("LIBTYP", "XRF"));
		}
		else if(fieldName.equals("MDPIPA")) {
			putField(new Field("MDOBJT", "*PIPE"));
			// The lookup writes into MDOBJA, so its current value is saved here, and
			// switchBackAfterCA puts it back once MDPIPA's lookup is over.
			savedFields.put("MDOBJA", this.getFieldValue("MDOBJA"));
			putField(new Field("MDOBJA", this.getFieldValue("MDPIPA")));
		}
		else if(fieldName.equals("MAPPTH")) {
			String mappthValue = getFieldValue("MAPPTH") ;
			setFieldValue("MDPATH", mappthValue);
			putField(new Field("MDTYPE", "DIR"));
		}
	}
	
	@Override
	public void switchBackAfterCA(String fieldName) {
		if(fieldName.equals("EXTPTH")) {
			removeFields(new String[]{"MDPATH", "MDTYPE", "FOLDERS"});
		}
		else if(fieldName.equals("OBJNAM")) {
			removeFields(new String[]{"MDOBJN", "MDOBJT"});
		}
		else if(fieldName.equals("OBJTYP")) {
			removeFields(new String[]{"XREF"});
		}
		else if(fieldName.equals("OBJLIB")) {
			removeFields(new String[]{"LIBNAM", "LIBTYP"});
		}
		else if(fieldName.equals("MDPIPA")) {
			// Needs prepareForCA("MDPIPA") to have run first; otherwise savedFields does not hold
			// this key.
			setFieldValue("MDOBJA", savedFields.get("MDOBJA"));
			removeFields(new String[]{"MDOBJT"});
		}
	}
	public static MdMessage processDetail(List<IModel> selectedObjectsInView, IModel viewObject) {
		// Each selected object is processed on its own through the middleware, under the name
		// "process_C.CI.DET".
		for (IModel selectedObject : selectedObjectsInView) {
			Operation operation = createDetailOperation(selectedObject, viewObject);
			Operation outOperation = ConnectionController.runMiddleware(viewObject, Operation.class,
					operation, "process_" + ContinuousIntegrationSettings.DETAIL_FUNCTION);
			outOperation.isOk();
		}
		return null;
	}
	private static Operation createDetailOperation(IModel selectedObject, IModel viewObject) {
		Operation operation = new Operation();
		// The GLOBAL container carries the language, the detail function and the action "IGNORE".
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", DETAIL_FUNCTION);
		container.addField("ACTION", "IGNORE");
		operation.add(container);
		
		container = new Container("KEYLIST");
		// Copies the selected list row's fields into the detail keys: MDPATH becomes EXTPTH,
		// MDOBJN becomes EXTNAM, MDREFO becomes OBJNAM, MDSYSA becomes OBJTYP and MDOLIB becomes
		// OBJLIB, while MDAGP and MDLVL keep their names.
		container.addKey("EXTPTH", selectedObject.getFieldValue("MDPATH"));
		container.addKey("EXTNAM",selectedObject.getFieldValue("MDOBJN"));
		container.addKey("OBJNAM", selectedObject.getFieldValue("MDREFO"));
		container.addKey("OBJTYP", selectedObject.getFieldValue("MDSYSA"));
		container.addKey("OBJLIB", selectedObject.getFieldValue("MDOLIB"));
		container.addKey("MDAGP", selectedObject.getFieldValue("MDAGP"));
		container.addKey("MDLVL", selectedObject.getFieldValue("MDLVL"));
		
		operation.add(container);
		
		return operation;
	}
}
