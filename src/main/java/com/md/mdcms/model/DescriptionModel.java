package com.md.mdcms.model;

import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.TextboxController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * base class for default editor editing mdexe models (MdLine, Description, Program, ...)
 */

public abstract class DescriptionModel extends TreeObject {

	protected static Logger LOG = LogManager.getLogger(DescriptionModel.class);

	private static final long serialVersionUID = -5032147153972781855L;
	// original source text without formatting (MDLINE field)
	protected String textMdline;
	// formatted text
	protected String textRtline;
	// length of the description, derived from the row count of the text
	protected int descriptionLength;

	protected boolean editable; // resolved from the edit state of the MDLINE field

	/**
	 * Nothing changes when there is no response or the SCREEN container has no fields; grids are
	 * filled only for the given detail function.
	 */
	public void setResponseOperation(Operation responseOperation, String detailFunction) {

		if (responseOperation != null) {
			String function = responseOperation.getFunction();
			Container screenContainer = responseOperation.getContainer("SCREEN");

			if (screenContainer == null || (screenContainer.getFields()==null||screenContainer.getFields().isEmpty())) {
				return;
			}
			super.setResponseOperation(responseOperation, true);
			if (screenContainer.getGrids() != null && !screenContainer.getGrids().isEmpty() && function.equals(detailFunction)) {
				fillGrids(screenContainer);
			}
		}
	}

	private void fillGrids(Container screenContainer) {

		// Text is loaded only when GETPROJ has a value; otherwise both texts stay empty and the
		// length is 0.
		String getprojValue = screenContainer.getFieldValue("GETPROJ");
		editable = screenContainer.getField("MDLINE").canEdit();
		textMdline = "";
		textRtline = "";

		if (getprojValue == null || getprojValue.equals("")) {
			descriptionLength = 0;
		} else {
			DescriptionText descriptionText = TextboxController.getText(screenContainer, this);
			textMdline = descriptionText.getMdlineOrig();
			if (descriptionText.getRtlineOrig() != null) {
				textRtline = descriptionText.getRtlineOrig();
			} else {
				// Without formatted text, the plain text stands in for it so the editor always has
				// something to show.
				textRtline = textMdline;
			}
			// Length is 80 characters per row, for example 3 rows give 240.
			descriptionLength = descriptionText.getRowcount() * 80;
		}

		// the grid rows are stored as CustomField
		Grid grid = screenContainer.getGrid("SFLFLD");
		if (grid != null) {
			List<Row> rows = grid.getRows().getRows();
			if (rows != null && !rows.isEmpty()) {
				// Each SFLFLD grid row becomes a field of this model; a later row with the same
				// field replaces an earlier one.
				for (Row row : rows) {
					Field cf = CustomField.asField(row);
					putField(cf);
				}
			}
		}
	}

	@Override
	public void prepareForCA(String fieldName) {
		// add MDUSER for prompting
		Field field = getFieldsField(fieldName);
		// Only fields of type P get MDUSER set to their value for the prompt; switchBackAfterCA
		// removes MDUSER in every case.
		if (field.getType().equals("P")) {
			putField(new Field("MDUSER", getFieldValue(fieldName), false));
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		// removing MDUSER
		removeField("MDUSER");
	}

	public String getTextMdline() {
		return textMdline;
	}

	/**
	 * Setting the plain text clears the formatted text; the flag is not used.
	 */
	public void setTextMdline(String textMdline, boolean old) {
		this.textMdline = textMdline;
		// after changing the sourcetext, make sure all formats are lost
		this.textRtline = ""; // formatted text is deleted
	}

	public String getTextRtline() {
		return textRtline;
	}

	// when editing the formatted text, the original text is set to the stripped
	// content
	public void setTextRtline(String textRtline) {
		this.textRtline = textRtline;
		// this strips the formatting codes from the text
		this.textMdline = MdUtil.cleanText(textRtline);
	}

	public int getDescriptionLength() {
		return descriptionLength;
	}

	public void setDescriptionLength(int descriptionLength) {
		this.descriptionLength = descriptionLength;
	}


	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
