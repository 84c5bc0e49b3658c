/*
 * Before content assist on an IFS path or file field, puts that path into MDPATH and MDTYPE DIR or
 * FILE; switchBackAfterCA removes both afterwards. Every other field goes to the superclass
 * member-list handling.
 */
package com.md.mdcms.model;

public abstract class SourceIFSLocations extends SourceMemberList{

	private static final long serialVersionUID = 1L;

	public void prepareForCA(String fieldName) {

		boolean pass = true;
		if (fieldName.equals("FSPATH")) {
			putField(new Field("MDPATH", getFieldValue("FSPATH")));
			putField(new Field("MDTYPE", "DIR"));
			pass = false;
		} else

			if (fieldName.equals("TSPATH")) {
				putField(new Field("MDPATH", getFieldValue("TSPATH")));
				putField(new Field("MDTYPE", "DIR"));
				pass = false;
			} else

				if (fieldName.equals("FSFILE")) {
					// File fields take their path from the paired path field, FSFILE from FSPATH
					// and TSFILE from TSPATH, not from their own value.
					putField(new Field("MDPATH", getFieldValue("FSPATH")));
					putField(new Field("MDTYPE", "FILE"));
					pass = false;
				} else

					if (fieldName.equals("TSFILE")) {
						putField(new Field("MDPATH", getFieldValue("TSPATH")));
						putField(new Field("MDTYPE", "FILE"));
						pass = false;
					}

		if (pass) {
			super.prepareForCA(fieldName);
		}
	}
	public void switchBackAfterCA(String fieldLabel) {
		if (!fieldLabel.equals("FSPATH") && !fieldLabel.equals("TSPATH") && !fieldLabel.equals("FSFILE") && !fieldLabel.equals("TSFILE"))
			super.switchBackAfterCA(fieldLabel);
		else
		{
			removeFields("MDPATH", "MDTYPE");
		}
	}
}
