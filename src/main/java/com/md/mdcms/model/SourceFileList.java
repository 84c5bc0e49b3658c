package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SourceFileList extends SourceLibraryList {

	private static final long serialVersionUID = -4508937799724949337L;

	/**
	 * the list function to call for this kind of model 
	 */
	public static final String LIST_FUNCTION = "X.SFL.LST";

	/**
	 * Detail function for this kind of model
	 */
	public static final String DETAIL_FUNCTION = "X.SFL.LST";

	/**
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	/**
	 * Specification of the business relevant properties (keys) that designate a data object from a business
	 * point of view for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public String getContent()
	{
		return getFieldValue("SRCFIL");
	}

	/**
	 * Each source-file field is paired with its library field; content assist needs both as SRCLIB
	 * and SRCFIL.
	 */
	public void prepareForCA(String fieldName)
	{
		if (fieldName.equals("FISFL"))
		{
			String libValue = getFieldValue("FISLB");
			// An empty or missing library shows an error and adds nothing.
			if (libValue != null && !libValue.equals(""))
			{
				putField(new Field("SRCLIB", libValue));
				putField(new Field("SRCFIL", getFieldValue("FISFL")));
			}
			else
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Mandatory field missing", Resource.getMessageResourceString(MessageCode.SOURCE_LIBRARY_REQUIRED));
			}
		}
		else if (fieldName.equals("ILISFL"))
		{
			String libValue = getFieldValue("ILISLB");
			if (libValue != null && !libValue.equals(""))
			{
				putField(new Field("SRCLIB", libValue));
				putField(new Field("SRCFIL", getFieldValue("ILISFL")));
			}
			else
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Mandatory field missing", Resource.getMessageResourceString(MessageCode.SOURCE_LIBRARY_REQUIRED));
			}
		}
		else if (fieldName.equals("FSRCFL"))
		{
			String libValue = getFieldValue("FSRCLB");
			if (libValue != null && !libValue.equals(""))
			{
				putField(new Field("SRCLIB", libValue));
				putField(new Field("SRCFIL", getFieldValue("FSRCFL")));
			}
			else
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Mandatory field missing", Resource.getMessageResourceString(MessageCode.SOURCE_LIBRARY_REQUIRED));
			}
		}
		else
		{
			// Fields not handled here fall back to the library list behaviour.
			super.prepareForCA(fieldName);
		}
	}

	public void switchBackAfterCA(String fieldLabel) {
		// FISFL is not listed, so after assist on it the SRCLIB/SRCFIL pair is left to the parent,
		// which removes only its own fields.
		if (!fieldLabel.equals("ILISFL") && !fieldLabel.equals("FSRCFL"))
			super.switchBackAfterCA(fieldLabel);
		else
		{
			removeFields("SRCLIB", "SRCFIL");
		}
	}
}
