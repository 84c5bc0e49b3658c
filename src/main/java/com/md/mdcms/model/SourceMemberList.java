/*
 * A source member list model whose content is the SRCMBR field. For content assist on FSRCMB it
 * copies the form's library, file and member into the SRCLIB, SRCFIL and SRCMBR keys, and it
 * removes them again afterwards. Any other field name goes to the SourceFileList handling.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SourceMemberList extends SourceFileList {
	private static final long serialVersionUID = -4508937799724949337L;

	/**
	 * Detail lookups call the same server function as the list.
	 */
	public static final String LIST_FUNCTION = "X.MBR.LST";
	public static final String DETAIL_FUNCTION = "X.MBR.LST";
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public SourceMemberList() {
		super();
	}

	@Override
	public String getContent() {
		return getFieldValue("SRCMBR");
	}

	// in dieser Methode werden für das Content Assist des speziellen Memberfields die Source lib,
	// die Source file und der Member im Modell gesetzt
	@Override
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("FSRCMB")) {
			String libValue = getFieldValue("FSRCLB");
			String filValue = getFieldValue("FSRCFL");
			String mbrValue = getFieldValue("FSRCMB");
			// Library and file must both be non-empty before the lookup keys are set. A blank
			// member is copied as it is. If library or file is missing, only an error dialog
			// appears and the model is left unchanged.
			if (!libValue.equals("") && !filValue.equals("")) {
				setFieldValue("SRCLIB", libValue);
				setFieldValue("SRCFIL", filValue);
				setFieldValue("SRCMBR", mbrValue);
			} else {
				MessageDialog.openError(
						Display.getDefault().getActiveShell(),
						"Mandatory field missing",
						Resource.getMessageResourceString(MessageCode.SOURCE_LIBRARY_FILE_REQUIRED));
			}
		} else {
			super.prepareForCA(fieldName);
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		// This drops the three lookup keys that prepareForCA added for FSRCMB. It runs whether or
		// not that call added them or showed its error instead.
		if (fieldName.equals("FSRCMB")) {
			removeFields("SRCLIB", "SRCFIL", "SRCMBR");
		} else {
			super.switchBackAfterCA(fieldName);
		}
	}
}
