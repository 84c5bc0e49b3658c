package com.md.mdcms.model;

import com.ibm.as400.access.IFSFile;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.UserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compares a request's source with a branch; each row stands for either the request file or the
 * branch file.
 */
public class CompareRFPWithBranch extends Model implements MdConstants {

    private static Logger LOG = LogManager.getLogger(CompareRFPWithBranch.class);

    private static final long serialVersionUID = -7975090029384326912L;

    public static List<String> VISIBLE_HEADER_FIELDS = Arrays.asList(VIEWRFP,
	    EDITRFP, COMPARE, VIEWBRN, Field.RESSTS);

    public static final String LIST_FUNCTION = "C.RFP.CMP";

    /**
     * Property and key lists come from the list function, as this model has no detail function.
     */
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();
    /**
     * Shown and header fields are given here instead of being taken from the function detail.
     */
    public static List<String> SHOW_PROPERTY = Arrays.asList(MDAGP, MDLVL,
	    MDRFP, MHDSC);

    public static String[] HEADERINFOFIELDS = new String[] { MDAGP, MDLVL,
	    MDRFP, MHDSC };

    /**
     * Fills the RemoteFileInformation bean with the session, connection,
     * application, level and source name of the given file object and marks
     * the file object as read only unless it is opened for editing.
     */
    public static void setBasicInfo(
	    RemoteFileInformation remoteFileInformation, IModel fileObject) {
	remoteFileInformation.setSessionId(fileObject.getSessionId());
	// Errors are only logged, so the bean may be left partly filled.
	try {
	    remoteFileInformation.setAs400(ConnectionController
		    .getAS400(fileObject.getSessionId()));
	    remoteFileInformation.setApplication_mdagp(fileObject
		    .getFieldValue(MDAGP));
	    remoteFileInformation.setLevel_mdlvl(fileObject
		    .getFieldValue(MDLVL));
	    remoteFileInformation.setLocalFileName_mdobjn(fileObject
		    .getFieldValue(MdConstants.MDSRCN));

	    // READONLY must be set in the row after isForEdit is known, as the flag is read from the
	    // bean.
	    fileObject.setFieldValue("READONLY",
		    remoteFileInformation.isForEdit() ? "false" : "true");
	    // The source already exists on the host, so it is never marked as new.
	    remoteFileInformation.setNewsrc(false);

	    remoteFileInformation.setHost(ConnectionController.getHost(fileObject
		    .getSessionId()));

	    remoteFileInformation.setRse(fileObject.isFieldValue("RSE"));
	} catch (Exception e) {
	    MdLog.logError(LOG, e);
	}
    }

    public String[] getHEADERINFOFIELDS() {
	return HEADERINFOFIELDS;
    }

    /**
     * Updates the RemoteFileInformation bean with the source location of the
     * request or branch the given file object stands for.
     * 
     * @param fileObject
     *            The selected row.
     * @throws UserException
     *             If the source is an IFS file and the IFS file object cannot
     *             be created.
     */
    public static void setAdditionalInfo(
	    RemoteFileInformation remoteFileInformation, IModel fileObject)
	    throws UserException {

	// Field to decide if the record stands for a request number or a
	// branch.
	String colnamValue = fileObject.getFieldValue(Field.COLNAM);
	boolean isRFPFIL = false;
	// COLNAM equal to RFPFIL means the row stands for the request; any other value means the
	// branch. A null COLNAM throws here.
	if (colnamValue.equals(RFPFIL)) {
	    isRFPFIL = true;
	}

	boolean isIFS = false;
	// A request row is IFS only by its own file; a branch row only by the branch file.
	if (isRFPFIL && fileObject.getFieldValue(RFPFIL).equals("*IFS")) {
	    isIFS = true;
	} else if (!isRFPFIL && fileObject.getFieldValue(BRNFIL).equals("*IFS")) {
	    isIFS = true;
	}

	if (isIFS) {

	    remoteFileInformation.setSrctyp("IFS");

	    // For IFS sources the library field holds the directory path.
	    if (isRFPFIL) {
		remoteFileInformation.setRemotePathName_pthnam(fileObject
			.getFieldValue(RFPLIB));
	    } else {
		remoteFileInformation.setRemotePathName_pthnam(fileObject
			.getFieldValue(BRNLIB));
	    }
	    remoteFileInformation.setRemoteFileName_filnam(fileObject
		    .getFieldValue(MDSRCN));
	    // The extension of the file name picks the default editor.
	    remoteFileInformation
		    .setExtension(FilenameUtils
			    .getExtension(remoteFileInformation
				    .getRemoteFileName_filnam()));

	    remoteFileInformation.setDefaultEditorId(MdFileUtil
		    .getEditorId(remoteFileInformation.getExtension()));
	    try {
		IFSFile ifsFile = MdFileUtil.createIFSFile(
			remoteFileInformation.getAs400(), fileObject
				.getSessionId(), remoteFileInformation
				.getRemotePathName_pthnam(),
			remoteFileInformation.getRemoteFileName_filnam());
		remoteFileInformation.setIfsFile(ifsFile);
	    } catch (IOException e) {
		// An IOException is turned into a UserException naming path, file and cause.
		throw new UserException(Resource.getUserExceptionString(
			UserException.EXCEPTION_CREATING_IFS_FILE,
			remoteFileInformation.getRemotePathName_pthnam(),
			remoteFileInformation.getRemoteFileName_filnam(), e
				.getMessage()));
	    }
	} else { // All other cases
	    // Library, file and member are set both in the bean and as SRCLIB, SRCFIL, SRCMBR fields
	    // in the row.
	    remoteFileInformation.setSrctyp("MBR");

	    if (isRFPFIL) {
		remoteFileInformation.setSrclib(fileObject
			.getFieldValue(RFPLIB));
		fileObject.putField(new Field(Field.SRCLIB, fileObject
			.getFieldValue(RFPLIB)));
		remoteFileInformation.setSrcfil(fileObject.getFieldValue(RFPFIL));
		fileObject.putField(new Field(Field.SRCFIL, fileObject
			.getFieldValue(RFPFIL)));
	    } else {
		remoteFileInformation.setSrclib(fileObject
			.getFieldValue(BRNLIB));
		fileObject.putField(new Field(Field.SRCLIB, fileObject
			.getFieldValue(BRNLIB)));
		remoteFileInformation.setSrcfil(fileObject.getFieldValue(BRNFIL));
		fileObject.putField(new Field(Field.SRCFIL, fileObject
			.getFieldValue(BRNFIL)));
	    }

	    remoteFileInformation.setSrcmbr(fileObject.getFieldValue(MDSRCN));
	    fileObject.putField(new Field(Field.SRCMBR, fileObject
		    .getFieldValue(MDSRCN)));
	}
    }
}
