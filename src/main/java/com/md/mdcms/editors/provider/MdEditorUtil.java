package com.md.mdcms.editors.provider;

import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;

/**
 * Helpers for showing field values in the editors.
 */
public class MdEditorUtil {

	private MdEditorUtil() {
	}

	/**
	 * @return the text of the drop-down entry whose code is the field's value ("" if there is none)
	 */
	public static String getDropDownLabelText(Integer sessionId, Field field) {
		String value = field.getValue();
		// A null value gives "" without asking MdStore for the drop-down.
		return value == null ? "" : MdStore.getDdl(sessionId, field).getDdlValue(value);
	}
}
