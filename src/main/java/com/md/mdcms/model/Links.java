/*
 * Model for link rows whose lists come from the link detail function at class load. It picks an
 * icon by the one-letter link type in MDLNKT. Around content assist on MDLTSK or MDLSTK it swaps
 * the linked project and task into MDPROJ and MDTASK, saving the originals for switchBackAfterCA
 * to restore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class Links extends Model implements MdConstants {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "C.LINK.LST";
	public static final String DETAIL_FUNCTION = "C.LINK.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Has no entries here, so the constructor adds none unless other code fills it first.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	
	public Links() {
		getFieldMapping().putAll(staticFieldMappings );
	}

	/**
	 * Returns the icon matching the link type (MDLNKT).
	 * @return
	 */
	@Override
	public ImageDescriptor getLinkIcon() {
		String mdlnkt = getFieldValue("MDLNKT");
		ImageDescriptor imgDesc = null;
		
		// A switch on a null String throws NullPointerException; a type outside F, T, P, A and U
		// gives a null icon.
		switch(mdlnkt){
			case "F" :
				imgDesc = MdPlugin.getImageDescriptor("icons/link.gif");
				break;
			case "T" :
				imgDesc = taskDescriptor;
				break;
			case "P" :
				imgDesc = MdPlugin.getImageDescriptor("icons/project.gif");
				break;
			case "A" :
				imgDesc = MdPlugin.getImageDescriptor("icons/attach.gif");
				break;
			case "U" :
				imgDesc = MdPlugin.getImageDescriptor("icons/URL.gif");
				break;
			default:
				break;
			
		}
		return imgDesc;
	}
		
	@Override
	public void prepareForCA(String fieldKey) {
		// Both keys take the task from MDLTSK; the original project and task go to _SAVE fields
		// first.
		if (fieldKey.equals("MDLTSK")||fieldKey.equals("MDLSTK")) {
			String mdprojVal = getFieldValue("MDPROJ");
			String mdlprjVal = getFieldValue("MDLPRJ");
			String mdtaskVal = getFieldValue("MDTASK");
			String mdltskVal = getFieldValue("MDLTSK");
			//save
			setFieldValue("MDPROJ_SAVE", mdprojVal);
			setFieldValue("MDPROJ", mdlprjVal);
			
			setFieldValue("MDTASK_SAVE", mdtaskVal);
			setFieldValue("MDTASK", mdltskVal);
		}
	}

	/**
	 * Restores the project and task for the linked task fields, whose values prepareForCA
	 * saved.
	 */
	@Override
	public void switchBackAfterCA(String fieldKey) {
		if (!fieldKey.equals("MDLTSK") && !fieldKey.equals("MDLSTK")) {
			return;
		}
		//restore
		setFieldValue("MDPROJ", getFieldValue("MDPROJ_SAVE"));
		// Removed only after its value was copied back above; reversing the two steps would lose
		// it.
		removeFields("MDPROJ_SAVE");
		
		setFieldValue("MDTASK", getFieldValue("MDTASK_SAVE"));
		removeFields("MDTASK_SAVE");
	}
}
