/*
 * Holds a request's field values and, around a lookup on one field, rewrites other fields so that
 * the lookup sees the right server, path and type, then puts them back. prepareForCA picks a
 * handler by field name. The handler copies each original value into a matching *_SAVE field
 * before overwriting it. switchBackAfterCA picks a handler by the same name, which copies saved
 * values back, or removes a field when nothing was saved, and then drops the save fields. Call the
 * two in that order with the same field name, because the saved values live only in the object's
 * own fields between the calls.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.io.File;
import java.util.List;

public class RequestObject_A extends Model {

	private static final long serialVersionUID = -3855531148423900986L;

	/**
	 * Names of the temporary fields that keep values overwritten by prepareForCA until
	 * switchBackAfterCA restores them.
	 */
	private static final String MDPATH_SAVE = "MDPATH_SAVE";
	private static final String MDTYPE_SAVE = "MDTYPE_SAVE";
	private static final String SERVER_SAVE = "SERVER_SAVE";
	private static final String MDAGP_SAVE = "MDAGP_SAVE";
	private static final String MDLVL_SAVE = "MDLVL_SAVE";
	
	// DETAIL
	public static final String DETAIL_FUNCTION = "C.REQA.DET";
	/**
	 * Read from the definition of DETAIL_FUNCTION when the class is first loaded; SHOW_PROPERTY is
	 * filled from the same model keys as KEY_PROPERTY.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public RequestObject_A() {
		
	}

	public RequestObject_A(String reason) {
		this.putField(new Field("REASON",reason));
	}
	
	/**
	 * A relative File is resolved against the working directory here, because LFOLDR receives the
	 * absolute path.
	 */
	public RequestObject_A(String reason, File requestedFile) {
		this.putField(new Field("REASON",reason));
		this.putField(new Field("LFOLDR",requestedFile.getAbsolutePath()));
	}
	
	public RequestObject_A(String reason, String requestedFilePath) {
		this.putField(new Field("REASON",reason));
		this.putField(new Field("LFOLDR",requestedFilePath));
	}
	
	@Override
	public void prepareForCA(String fieldName) {
		if(fieldName.equals("MDPATH")) {
			preCAMDPATHHandling(fieldName);
		} else if (fieldName.equals("IMPFLR")) {
			preCAIMPFLRHandling(fieldName);
		} else if(fieldName.equals("IMPLIB")) {
			preCAIMPLIBHandling(fieldName);
		} else if(fieldName.equals("DEVFLR")) {
			preCADEVFLRHandling(fieldName);
		} else if(fieldName.equals("IMPSVR")) {
			// SVRTYP is only added here, and switchBackAfterCA removes it again, so nothing needs
			// saving.
			this.putField("SVRTYP","F");
		}
	}
	
	/**
	 * A missing MDAGP or MDLVL leaves no save field. postCAIMPLIBHandling takes that as a signal
	 * to remove the field rather than restore it.
	 */
	private void preCAIMPLIBHandling(String fieldName) {
		
		this.putField("LIBNAM",this.getFieldValue("IMPLIB"));
		
		String origFieldValue = this.getFieldValue("MDAGP");
		if(origFieldValue != null) {
			this.putField(MDAGP_SAVE, origFieldValue);
		}
		
		this.putField("MDAGP", "");
		
		origFieldValue = this.getFieldValue("MDLVL");
		if(origFieldValue != null) {
			this.putField(MDLVL_SAVE, origFieldValue);
		}
		
		this.putField("MDLVL", "0");
		this.putField("LIBTYP","ALL");
	}
	
	/**
	 * Does nothing when IMPSVR is empty. Otherwise it saves SERVER, MDPATH and MDTYPE, points
	 * SERVER at IMPSVR and MDPATH at IMPFLR, and sets MDTYPE to DIR. An IMPSVR ending in IFS also
	 * sets LIBTYP to *ALL.
	 */
	private void preCAIMPFLRHandling(String fieldName) {
		
		String serverValue = this.getFieldValue("IMPSVR");
		
		// is it an IFS?
		if(serverValue.endsWith("IFS")) {
			String origFieldValue = this.getFieldValue("SERVER");
			if(origFieldValue != null) {
				this.putField(SERVER_SAVE, origFieldValue);
			}
			
			this.putField("SERVER", this.getFieldValue("IMPSVR"));
			
			origFieldValue = this.getFieldValue("MDPATH");
			if(origFieldValue != null) {
				this.putField(new Field(MDPATH_SAVE, origFieldValue));
			}
			
			
			// fieldName is always IMPFLR here, so this matches the direct IMPFLR read in the other
			// branch.
			String mdpathCAValue = this.getFieldValue(fieldName);
			this.setFieldValue("MDPATH",mdpathCAValue);
			
			origFieldValue = this.getFieldValue("MDTYPE");
			if(origFieldValue != null) {
				this.putField(MDTYPE_SAVE, origFieldValue);
			}
			
			this.putField(new Field("MDTYPE","DIR"));
			this.putField("LIBTYP","*ALL");
			
		} else if(!serverValue.equals("")) {
			
			
			
			String origFieldValue = this.getFieldValue("SERVER");
			if(origFieldValue != null) {
				this.putField(SERVER_SAVE, origFieldValue);
			}
			
			this.putField("SERVER", this.getFieldValue("IMPSVR"));
			
			origFieldValue = this.getFieldValue("MDPATH");
			if(origFieldValue != null) {
				this.putField(new Field(MDPATH_SAVE, origFieldValue));
			}
			this.setFieldValue("MDPATH", this.getFieldValue("IMPFLR"));
			
			origFieldValue = this.getFieldValue("MDTYPE");
			if(origFieldValue != null) {
				this.putField(MDTYPE_SAVE, origFieldValue);
			}
			this.putField(new Field("MDTYPE","DIR"));
			
		}
	}
	/**
	 * Both branches put ILILIB and a slash in front of MDPATH. With ILILIB LIB1 and MDPATH src,
	 * the lookup sees LIB1/src, MDPATH_SAVE holds src, and MDTYPE becomes DIR. An empty SERVER
	 * leaves every field as it was.
	 */
	private void preCAMDPATHHandling(String fieldName) {
		
		String serverValue = this.getFieldValue("SERVER");
		if(serverValue.endsWith("IFS")) {
			String origFieldValue = this.getFieldValue(fieldName);
			if(origFieldValue != null) {
				this.putField(new Field(MDPATH_SAVE, origFieldValue));
			}
			String mdpathCAValue = new StringBuilder(String.valueOf(this.getFieldValue("ILILIB"))).append("/").append(origFieldValue).toString();
			this.setFieldValue("MDPATH",mdpathCAValue);
			
			origFieldValue = this.getFieldValue("MDTYPE");
			if(origFieldValue != null) {
				this.putField(MDTYPE_SAVE, origFieldValue);
			}
			
			origFieldValue = this.getFieldValue("MDTYPE");
			if(origFieldValue != null) {
				this.putField(MDTYPE_SAVE, origFieldValue);
			}
			this.putField(new Field("MDTYPE","DIR"));
		} else if(!serverValue.equals("")) {
			String origFieldValue = this.getFieldValue(fieldName);
			if(origFieldValue != null) {
				this.putField(new Field(MDPATH_SAVE, origFieldValue));
			}
			String mdpathCAValue = new StringBuilder(String.valueOf(this.getFieldValue("ILILIB"))).append("/").append(origFieldValue).toString();
			this.setFieldValue("MDPATH",mdpathCAValue);
			
			origFieldValue = this.getFieldValue("MDTYPE");
			if(origFieldValue != null) {
				this.putField(MDTYPE_SAVE, origFieldValue);
			}
			this.putField(new Field("MDTYPE","DIR"));
		}
	}
	
	/**
	 * MDTYPE is set to DIR without being saved, which is why postCADEVFLRHandling removes it
	 * instead of restoring it.
	 */
	private void preCADEVFLRHandling(String fieldName) {
		
		String mdpathValue = this.getFieldValue("MDPATH");
		if(mdpathValue != null) {
			this.putField(new Field(MDPATH_SAVE, mdpathValue));
		}
		String mdpathCAValue = this.getFieldValue("DEVFLR");
		this.setFieldValue("MDPATH", mdpathCAValue);
		this.putField(new Field("MDTYPE","DIR"));
	}
	
	@Override
	public void switchBackAfterCA(String fieldName) {
		if(fieldName.equals("MDPATH")) {
			postCAMDPATHHandling(fieldName);
		} else if (fieldName.equals("IMPFLR")) {
			postCAIMPFLRHandling(fieldName);
		} else if(fieldName.equals("IMPLIB")) {
			postCAIMPLIBHandling(fieldName);
		} else if(fieldName.equals("DEVFLR")) {
			postCADEVFLRHandling(fieldName);
		} else if(fieldName.equals("IMPSVR")) {
			this.removeField("SVRTYP");
		}
	}
	
	/**
	 * Afterwards no save field and no LIBTYP remain, whether or not originals existed.
	 */
	private void postCAIMPLIBHandling(String fieldName) {
		String origFieldValue = this.getFieldValue(MDAGP_SAVE);
		if(origFieldValue != null) {
			this.putField("MDAGP", origFieldValue);
		} else{
			this.removeField("MDAGP");
		}
		
		origFieldValue = this.getFieldValue(MDLVL_SAVE);
		if(origFieldValue != null) {
			this.putField("MDLVL", origFieldValue);
		} else {
			this.removeField("MDLVL");
		}
		
		this.removeFields("LIBTYP",
				          MDAGP_SAVE,
				          MDLVL_SAVE
				          );
	}
	
	/**
	 * MDPATH and SERVER are written back only if they were saved, so after an empty IMPSVR they
	 * keep their current values. LIBTYP is removed in every case.
	 */
	private void postCAIMPFLRHandling(String fieldName) {
		if(fieldName.equals("IMPFLR")) {
			String origFieldValue = this.getFieldValue(MDPATH_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("MDPATH", origFieldValue);
			}
			
			origFieldValue = this.getFieldValue(SERVER_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("SERVER", origFieldValue);
			}
			
			origFieldValue = this.getFieldValue(MDTYPE_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("MDTYPE", origFieldValue);
			} else {
				this.removeFields("MDTYPE");
			}
			
			this.removeFields(MDPATH_SAVE,
					          MDTYPE_SAVE,
					          SERVER_SAVE,
					          "LIBTYP"
					          );
		}
	}
	
	/**
	 * MDTYPE is restored from its save field, or removed when none exists, before both save fields
	 * are dropped.
	 */
	private void postCAMDPATHHandling(String fieldName) {
		if(fieldName.equals("MDPATH")) {
			String origFieldValue = this.getFieldValue(MDPATH_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("MDPATH", origFieldValue);
			}
			
			origFieldValue = this.getFieldValue(MDTYPE_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("MDTYPE", origFieldValue);
			} else {
				this.removeFields("MDTYPE");
			}
			
			this.removeFields(MDTYPE_SAVE,
					          MDPATH_SAVE
					          );
		}
	}
	
	private void postCADEVFLRHandling(String fieldName) {
		if(fieldName.equals("DEVFLR")) {
			String origFieldValue = this.getFieldValue(MDPATH_SAVE);
			if(origFieldValue != null) {
				this.setFieldValue("MDPATH", origFieldValue);
			}
			
			this.removeFields(MDPATH_SAVE,
					          "MDTYPE"
					          );
		}
	}
}
