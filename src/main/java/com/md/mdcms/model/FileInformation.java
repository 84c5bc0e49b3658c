/*
 * Builds one tree entry of named string fields that describe a file, taken either from a local
 * File on disk or from the fields of another model. The constructors fill in the name, path,
 * extension, date, time, byte size, rounded KB size and the selection, ignore and error state. An
 * instance made with the (File, String) constructor holds only the file and remote action, and
 * completeWith fills in the rest afterwards. The pairs saveFields/recoverFields and
 * prepareForCA/switchBackAfterCA must be called in that order: the first of each overwrites fields
 * and stashes the old values in savedFields, and the second restores them and clears the stash.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileInformation extends TreeObject implements IFileInformation {
	
	/**
	 * Logger passed to MdLog by the CA switch methods; the other catch blocks log through MdLog
	 * without it.
	 */
	private static Logger LOG = LogManager.getLogger( FileInformation.class );
	private static final long serialVersionUID = -4983111199604744623L;
	/**
	 * Keyed by the REASON field value; each list holds maps from the field to overwrite to the
	 * field that supplies its new value.
	 */
	private static final Map<String, List<Map<String,String>>> saveFieldMap = new HashMap<>();
	
	/**
	 * ERRMSG text stored for every entry whose name is on the ignore list.
	 */
	public static final String FILE_IGNORE_MESSAGE = "file is ignored";
	/**
	 * Set only by the (File, String) constructor; completeWith and getFile read it, and it stays
	 * null for every other constructor.
	 */
	private File file;
	/*
	 * Predefined map for fields to be saved, keyed by the value of the REASON field.
	 * Each entry maps the field to overwrite to the field that supplies the new value.
	 */
	static {
		Map<String, String> fieldMap = new HashMap<>();
		fieldMap.put("SERVER", "IMPSVR");
		fieldMap.put("MDPATH", "FRMPTH");
		// All four reasons wrap the same fieldMap instance, so they share the one mapping SERVER
		// from IMPSVR and MDPATH from FRMPTH; changing it affects every reason.
		saveFieldMap.put("REMOTECPY", Arrays.asList(fieldMap));
		saveFieldMap.put("REMOTE", Arrays.asList(fieldMap));
		saveFieldMap.put("FOLDERCPY", Arrays.asList(fieldMap));
		saveFieldMap.put("FOLDER", Arrays.asList(fieldMap));
	}

	/**
	 * Creates an entry with no fields and no file.
	 */
	public FileInformation() {

	}

	@Override
	public void saveFields() {
		// REASON must hold one of the four keys in saveFieldMap; the lookup has no fallback for
		// any other value, including a missing REASON.
		String keyForFieldsToSave = getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for (Map<String, String> map : mapOfFieldsToSave) {
			// With REASON "REMOTE", the current SERVER and MDPATH values are stashed, then SERVER
			// takes the IMPSVR value and MDPATH takes the FRMPTH value.
			for (String key : map.keySet()) {
				// Save the field
				getSavedFields().put(key, getFieldValue(key));
				// Set the target value to the field
				setFieldValue(key, getFieldValue(map.get(key)));
			}
		}
		
	}

	@Override
	public void recoverFields() {
		// The same REASON lookup picks the same target keys that saveFields stashed; REASON is not
		// one of the overwritten fields, so it is unchanged between the two calls.
		String keyForFieldsToSave = getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for (Map<String, String> map : mapOfFieldsToSave) {
			for (String key : map.keySet()) {
				// Set the seved value back to the original field
				setFieldValue(key, savedFields.get(key));
			}
		}
		// Emptying the stash means a later saveFields or prepareForCA starts without values left
		// over from this round.
		getSavedFields().clear();
	}
	
	/**
	 * Constructor method for object FileInformation
	 * @param forFile
	 * @param repositoryPath
	 * @param ignoreEntryController
	 * @param mdebModel 
	 */
	public FileInformation(File forFile, String repositoryPath, IgnoreEntryController ignoreEntryController, IModel mdebModel) {
		// Attribute 0
		this.putField(new Field("MDOBJN",forFile.getName()));
		// Attribute 1
		this.putField(new Field("LCLNAM",forFile.getName()));
		// Attribute 2
		this.putField(new Field("OBJPTH",forFile.getParent()));
		// Attribute 3
		String relPath = forFile.getAbsolutePath().replace(repositoryPath, "");
		// Strips the repository path, then drops the first character. For example, repository
		// "/repo" and file "/repo/src/a.txt" give "/src/a.txt", which becomes "src/a.txt". The
		// length check leaves an empty or one-character result as it is. replace removes every
		// occurrence of the repository path, not only a leading one.
		if (relPath.length()>1) {
			relPath = relPath.substring(1,relPath.length());
		}
		this.putField(new Field("RELPTH",relPath));
		// Attribute 4
		this.putField(new Field("MDDIRF",String.valueOf(forFile.isDirectory())));
		// Attribute 5
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(forFile.getName())));
		// Attribute 6
		this.putField(new Field("MDCMTD",DateTimeUtil.extractDate(forFile)));
		// Attribute 7
		this.putField(new Field("MDCMTT",DateTimeUtil.extractTime(forFile)));
		// Attribute 8
		long filesize = forFile.length();
		// FILSIZE keeps the exact byte count; the KB figure below is derived separately.
		this.putField(new Field("FILSIZE",String.valueOf(filesize)));
		// Attribute 9
		this.putField(new Field("TIMSTP",DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		// Both timestamps are built from the MDCMTD and MDCMTT values stored just above, so they
		// must come after those fields.
		this.putField(new Field("SORT_TIMSTP",DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		// Rounding for the KB display: 0 stays 0, 1 to 1023 bytes show as 1, and larger sizes
		// floor, so 1536 gives 1 and 2048 gives 2.
		if(filesize > 0) {
			if (filesize < 1024) {
				filesize = 1;
			} else {
				filesize = filesize / 1024;
			}
		}
		// Attribute 10
		this.putField(new Field("FILSIZEKB",String.valueOf(filesize)+" KB"));
		// Attribute 11
		String errorMessage = MdFileUtil.checkFileLength(forFile.getAbsolutePath());
		// The length check takes precedence over the ignore list. A file that fails the check gets
		// IGNROW true and FILNTL, while an ignored file keeps IGNROW false and gets IGNORE
		// instead.
		if(errorMessage != null) {
			// Attribute 11
			this.putField(new Field("ERRMSG",errorMessage));
			// Attribute 12
			this.putField(new Field("FILNTL","true"));
			// Attribute 13
			this.putField(new Field("Selection","Selection","false","false","false","B",1));
			// Attribute 14
			this.putField(new Field("IGNROW", "true"));
		} else if(ignoreEntryController.isInIgnoreList(forFile.getName())) {
			// Attribute 11
			this.putField(new Field("ERRMSG",FILE_IGNORE_MESSAGE));
			// Attribute 12
			this.putField(new Field("IGNORE","true"));
			// Attribute 13
			this.putField(new Field("Selection","Selection","false","true","true","B",1));
			// Attribute 14
			this.putField(new Field("IGNROW", "false"));
		} else {
			// Attribute 11
			this.putField(new Field("ERRMSG",""));
			// Attribute 13
			this.putField(new Field("Selection","true","B"));
			// Attribute 14
			this.putField(new Field("IGNROW", "false"));
		}
		// With a null model, MDAGP, MDLVL and the session id are left unset.
		if(mdebModel!=null) {
			// Attribute 15
			this.putField(new Field("MDAGP",mdebModel.getFieldValue("MDAGP")));
			// Attribute 16
			this.putField(new Field("MDLVL",mdebModel.getFieldValue("MDLVL")));
			this.setSessionId(mdebModel.getSessionId());
		}
	}
	
	/**
	 * Construcutor for simple FileInformation built from the file alone.
	 * @param forFile
	 */
	public FileInformation(File forFile) {
		// This variant stores the full absolute path as RELPTH and sets no TIMSTP, SORT_TIMSTP or
		// FILSIZEKB. It also skips the ignore list, so only the length check decides the
		// selection.
		this.putField(new Field("MDOBJN",forFile.getName()));
		this.putField(new Field("LCLNAM",forFile.getName()));
		this.putField(new Field("OBJPTH",forFile.getParent()));
		this.putField(new Field("RELPTH",forFile.getAbsolutePath()));
		this.putField(new Field("MDDIRF",String.valueOf(forFile.isDirectory())));
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(forFile.getName())));
		this.putField(new Field("MDCMTD",DateTimeUtil.extractDate(forFile)));
		this.putField(new Field("MDCMTT",DateTimeUtil.extractTime(forFile)));
		long filesize = forFile.length();
		this.putField(new Field("FILSIZE",String.valueOf(filesize)));
		String errorMessage = null;
		errorMessage = MdFileUtil.checkFileLength(forFile.getAbsolutePath());
		if(errorMessage != null) {
			this.putField(new Field("ERRMSG",errorMessage));
			this.putField(new Field("FILNTL","true"));
			this.putField(new Field("Selection","false"));
			this.putField(new Field("IGNROW", "true"));
		} else {
			this.putField(new Field("ERRMSG",""));
			this.putField(new Field("Selection","true"));
			this.putField(new Field("IGNROW", "false"));
		}
	}
	
	
	/**
	 * Constructor method to include the remote action
	 * @param file
	 * @param rmtact
	 */
	public FileInformation(File file, String rmtact) {
		// attribute 0
		this.file = file;
		// attribute 1
		this.putField(new Field("RMTACT",rmtact));	
	}

	/**
	 * Constructor method to evaluate value-mappings based on part annotations
	 * @param mdebModel
	 * @param localPathTgt
	 */
	public FileInformation(IModel mdebModel, String localPathTgt) {
		// Attribute 0
		this.putField(new Field("MDOBJN",mdebModel.getFieldValue("MDOBJN")));
		// Attribute 1
		this.putField(new Field("LCLNAM",mdebModel.getFieldValue("LCLNAM")));
		// Attribute 2
		this.putField(new Field("OBJPTH",mdebModel.getFieldValue("MDFOLB")));
		// Attribute 3
		this.putField(new Field("RELPTH",FilenameUtils.concat(mdebModel.getFieldValue("MDFOLB"), mdebModel.getFieldValue("LCLNAM"))));
		// Attribute 4 
		this.putField(new Field("MDDIRF",mdebModel.getFieldValue("MDDIRF")));
		// Attribute 5
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(mdebModel.getFieldValue("MDOBJN"))));
		// Attribute 6, 7, 8 set case-specific
		this.putField(new Field("MDREQN",mdebModel.getFieldValue("MDREQN")));		
		// The local copy is looked up at MDFOLB joined with LCLNAM. If it exists, date, time and
		// size come from disk. Otherwise, if MDREVN is positive, a revision and ENTPTH are stored.
		// If neither holds, no date, time or size is set.
		File forFile = new File(FilenameUtils.concat(mdebModel.getFieldValue("MDFOLB"), mdebModel.getFieldValue("LCLNAM")));
		int mdrevnValue = mdebModel.getIntegerFieldValue("MDREVN");
		if(forFile.exists()) {
			this.putField(new Field("MDCMTD",DateTimeUtil.extractDate(forFile)));
			this.putField(new Field("MDCMTT",DateTimeUtil.extractTime(forFile)));
			// Attribute 8
			long filesize = forFile.length();
			this.putField(new Field("FILSIZE",String.valueOf(filesize)));

		} else if(mdrevnValue > 0){
			// Attribute 6
			this.putField(new Field("MDREVN",String.valueOf(mdrevnValue)));
			// Attribute 7

			String mdfolbValue = mdebModel.getFieldValue("MDFOLB");			
			// Removing the target root makes ENTPTH relative to it. For example, MDFOLB
			// "/tgt/lib", localPathTgt "/tgt" and LCLNAM "x.c" give "/lib/x.c", and any platform
			// separators are turned into "/".
			String mdfolbValue2 = mdfolbValue.replace(localPathTgt, "");
			String entpthValue = FilenameUtils.concat(mdfolbValue2, mdebModel.getFieldValue("LCLNAM"));
			entpthValue = entpthValue.replace(File.separator, "/");
			this.putField(new Field("ENTPTH",entpthValue));
		}
		// Attribute 9
		this.putField(new Field("ERRMSG",""));
		// These three fields are set on every path through the constructor, with no ignore or
		// length check.
		this.putField(new Field("Selection","true"));
		this.putField(new Field("IGNROW", "false"));
	}
	
	/**
	 * Constructor method to evaluate value-mappings based on part annotations for
	 * source-target comparison. Has additional attributes path from, path to (computed from path from (computed) + path local)
	 * @param mdebModel
	 * @param localPathFrm
	 * @param localPathTgt
	 * @param localPathToDup
	 * @param ignoreEntryController
	 */
	public FileInformation(IModel mdebModel, String localPathFrm, String localPathTgt, String localPathToDup, IgnoreEntryController ignoreEntryController) {
		// Attribute 0
		this.putField(new Field("MDOBJN",mdebModel.getFieldValue("MDOBJN")));
		// Attribute 1 not used here
		// Attribute 2
		this.putField(new Field("OBJPTH",localPathFrm));
		// Attribute 3
		String relPath = localPathToDup.replace(localPathFrm, "");
		// RELPTH is the duplicate path with the source root removed, joined with the object name.
		// For example, "/a/b/sub" minus "/a/b" is "/sub", which gives "/sub/f.txt" and then
		// "sub/f.txt". When both paths are equal the join yields "f.txt", which has no leading
		// "/", so RELPTH stays unset, yet compareTo reads RELPTH.
		relPath = FilenameUtils.concat(relPath, this.getFieldValue("MDOBJN"));
		if(relPath.startsWith("/")) {
			if (relPath.length()>1) {
				relPath = relPath.substring(1,relPath.length());
			}
			this.putField(new Field("RELPTH",relPath));
		}
		// Attribute 4
		this.putField(new Field("MDDIRF",mdebModel.getFieldValue("MDDIRF")));
		// Attribute 5
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(mdebModel.getFieldValue("MDOBJN"))));
		// Attribute 6 
		this.putField(new Field("MDCMTD",mdebModel.getFieldValue("MDDATE")));
		// Attribute 7 
		this.putField(new Field("MDCMTT",mdebModel.getFieldValue("MDTIME")));
		// Attribute 8 
		long filesize = Long.parseLong(mdebModel.getFieldValue("MDSIZE"));
		// MDSIZE must be a decimal number; parseLong throws NumberFormatException otherwise, and
		// nothing in this constructor catches it.
		this.putField(new Field("FILSIZE",String.valueOf(filesize)));
		this.putField(new Field("TIMSTP",DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		this.putField(new Field("SORT_TIMSTP",DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		// Same KB rounding as the file-based constructor: 0 stays 0, below 1024 shows 1, otherwise
		// the size is floored to whole KB.
		if(filesize > 0) {
			if (filesize < 1024) {
				filesize = 1;
			} else {
				filesize = filesize / 1024;
			}
		}
		this.putField(new Field("FILSIZEKB",String.valueOf(filesize)+" KB"));
		// Attribute 9
		this.putField(new Field("MDPATH",FilenameUtils.concat(localPathToDup, mdebModel.getFieldValue("MDOBJN"))));
		// Attribute 12
		this.putField("FRMPTH",FilenameUtils.concat(localPathFrm, this.getFieldValue("MDOBJN")));
		// Only the ignore list decides the selection state here; no file-length check is made.
		String errorMessage = null;
		boolean isIgnored = false;
		if(ignoreEntryController.isInIgnoreList(mdebModel.getFieldValue("MDOBJN"))) {
			isIgnored = true;
			// Attribute 13
			this.putField(new Field("IGNORE","true"));
			errorMessage = FILE_IGNORE_MESSAGE;
		}
		 if(isIgnored) {
			// Attribute 14
			this.putField(new Field("ERRMSG",errorMessage));
			// Attribute 16
			this.putField(new Field("Selection","Selection","false","true","true","B",1));
			// Attribute 17
			this.putField(new Field("IGNROW", "false"));
		} else {
			// Attribute 14
			this.putField(new Field("ERRMSG",""));
			// Attribute 16
			this.putField(new Field("Selection","true","B"));
			// Attribute 17
			this.putField(new Field("IGNROW", "false"));
		}
	}
	
	/**
	 * Constructor method to evaluate value-mappings based on part annotations
	 * @param mdebModel
	 * @param localPathFrm
	 * @param localPathTgt
	 * @param ignoreEntryController
	 */
	public FileInformation(IModel mdebModel, String localPathFrm, String localPathTgt, IgnoreEntryController ignoreEntryController) {
		// Attribute 0
		this.putField(new Field("MDOBJN",mdebModel.getFieldValue("MDOBJN")));
		// Attribute 2
		this.putField(new Field("OBJPTH",mdebModel.getFieldValue("MDPATH")));
		// Attribute 3
		String relPath = FilenameUtils.concat(localPathTgt, this.getFieldValue("MDOBJN"));
		// RELPTH is set only when the target path joined with the name starts with "/", minus that
		// slash; a relative localPathTgt leaves RELPTH unset.
		if(relPath.startsWith("/")) {
			if (relPath.length()>1) {
				relPath = relPath.substring(1,relPath.length());
			}
			this.putField(new Field("RELPTH",relPath));
		}
		// Attribute 4
		this.putField(new Field("MDDIRF",mdebModel.getFieldValue("MDDIRF")));
		// Attribute 5
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(mdebModel.getFieldValue("MDOBJN"))));
		// Attribute 6, 7, 8 are attributes of the file - set case-by-case
		String lstmodValue = mdebModel.getFieldValue("LSTMOD");
		// A non-null LSTMOD is used only when OBJCNT is positive; otherwise no date, time or
		// timestamps are set. The first 10 characters are the date, character 10 is skipped as a
		// separator, and the rest is the time. TIMSTP keeps the raw LSTMOD string.
		if (lstmodValue != null) {
			int objectCount = mdebModel.getIntegerFieldValue("OBJCNT");
			if (objectCount > 0) {	
				String formattedDateValue, formattedTimeValue;
				// Any exception in this block, such as an LSTMOD shorter than 11 characters, is
				// logged; fields already put before the failure stay set.
				try {
					formattedDateValue = lstmodValue.substring(0, 10);
					formattedTimeValue = lstmodValue.substring(11);
					this.putField(new Field("MDCMTD", DateTimeUtil.convertDateToInternSimple(formattedDateValue)));   
					this.putField(new Field("MDCMTT", DateTimeUtil.convertTimeToIntern(formattedTimeValue, 6, mdebModel.getSessionId())));  
					this.putField(new Field("MDCMTT",DateTimeUtil.convertTimeToIntern(formattedTimeValue, 6, mdebModel.getSessionId())));
					this.putField(new Field("TIMSTP", lstmodValue));
					this.putField(new Field("SORT_TIMSTP",DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
				} catch (Exception e) {
					MdLog.logError(e);
				}
			}
		} else {
			// Without LSTMOD, the model's MDDATE and MDTIME are copied, and both timestamps are
			// built from them as in the file-based constructors.
			try {
				this.putField(new Field("MDCMTD", mdebModel.getFieldValue("MDDATE")));
				this.putField(new Field("MDCMTT",mdebModel.getFieldValue("MDTIME")));
				this.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
				this.putField(new Field("SORT_TIMSTP",DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
		long filesize = 0;
		// MDSIZE is optional here; a missing field gives size 0 and "0 KB".
		if(mdebModel.getFieldsField("MDSIZE")!=null) {
			filesize = Long.parseLong(mdebModel.getFieldValue("MDSIZE"));
		}
		this.putField(new Field("FILSIZE",String.valueOf(filesize)));
		if(filesize > 0) {
			if (filesize < 1024) {
				filesize = 1;
			} else {
				filesize = filesize / 1024;
			}
		}
		this.putField(new Field("FILSIZEKB",String.valueOf(filesize)+" KB"));
		// Attribute 9
		this.putField(new Field("MDPATH",FilenameUtils.concat(localPathTgt, mdebModel.getFieldValue("MDPATH"))));
		// Attribute 12
		this.putField("FRMPTH",FilenameUtils.concat(this.getFieldValue("MDPATH"), this.getFieldValue("MDOBJN")));
		String errorMessage = null;
		boolean isIgnored = false;
		if(ignoreEntryController.isInIgnoreList(mdebModel.getFieldValue("MDOBJN"))) {
			isIgnored = true;
			// Attribute 13
			this.putField(new Field("IGNORE","true"));
			errorMessage = FILE_IGNORE_MESSAGE;
		}
		// Same ignore handling as the comparison constructor: an ignored entry gets IGNORE, the
		// ignore message and a selection set to false, and IGNROW is false in both branches.
		if(isIgnored) {
			// Attribute 14
			this.putField(new Field("ERRMSG",errorMessage));
			// Attribute 16
			this.putField(new Field("Selection","Selection","false","true","true","B",1));
			// Attribute 17
			this.putField(new Field("IGNROW", "false"));
		} else {
			// Attribute 14
			this.putField(new Field("ERRMSG",""));
			// Attribute 16
			this.putField(new Field("Selection","true","B"));
			// Attribute 17
			this.putField(new Field("IGNROW", "false"));
		}
	}

	@Override
	public void completeWith(String requestPath, IgnoreEntryController ignoreEntryController) {
		// Needs the file set by the (File, String) constructor. It fills the same fields as the
		// repository-based file constructor, with the path made relative to requestPath, and adds
		// no model-derived fields.
		this.putField(new Field("MDOBJN",file.getName()));
		this.putField(new Field("LCLNAM",file.getName()));
		this.putField(new Field("OBJPTH",file.getParent()));
		// For example, requestPath "/req" and file "/req/x/y.txt" give "/x/y.txt", and dropping
		// the first character leaves "x/y.txt".
		String relPath = file.getAbsolutePath().replace(requestPath, "");
		if (relPath.length()>1) {
			relPath = relPath.substring(1,relPath.length());
		}
		// Attribute 3
		this.putField(new Field("RELPTH",relPath));
		// Attribute 4
		this.putField(new Field("MDDIRF",String.valueOf(file.isDirectory())));
		// Attribute 5
		this.putField(new Field("EXTENS",FilenameUtils.getExtension(file.getName())));
		// Attribute 6
		this.putField(new Field("MDCMTD",DateTimeUtil.extractDate(file)));
		// Attribute 7
		this.putField(new Field("MDCMTT",DateTimeUtil.extractTime(file)));
		// Attribute 8
		this.putField(new Field("TIMSTP",DateTimeUtil.createTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		this.putField(new Field("SORT_TIMSTP",DateTimeUtil.createSortTimestamp(this.getFieldValue("MDCMTD"), this.getFieldValue("MDCMTT"))));
		long filesize = file.length();
		this.putField(new Field("FILSIZE",String.valueOf(filesize)));
		if(filesize > 0) {
			if (filesize < 1024) {
				filesize = 1;
			} else {
				filesize = filesize / 1024;
			}
		}
		// Attribute 9
		this.putField(new Field("FILSIZEKB",String.valueOf(filesize)+" KB"));
		// Attribute 10
		String errorMessage = MdFileUtil.checkFileLength(file.getAbsolutePath());
		// As in the file constructor, the length check wins over the ignore list, and only that
		// failure sets IGNROW true.
		if(errorMessage != null) {
			// Attribute 11
			this.putField(new Field("ERRMSG",errorMessage));
			// Attribute 12
			this.putField(new Field("FILNTL","true"));
			// Attribute 13
			this.putField(new Field("Selection","Selection","false","false","false","B",1));
			// Attribute 14
			this.putField(new Field("IGNROW", "true"));
		} else if(ignoreEntryController.isInIgnoreList(file.getName())) {
			// Attribute 11
			this.putField(new Field("ERRMSG",FILE_IGNORE_MESSAGE));
			// Attribute 12
			this.putField(new Field("IGNORE","true"));
			// Attribute 13
			this.putField(new Field("Selection","Selection","false","true","true","B",1));
			// Attribute 14
			this.putField(new Field("IGNROW", "false"));
		} else {
			// Attribute 11
			this.putField(new Field("ERRMSG",""));
			// Attribute 13
			this.putField(new Field("Selection","true","B"));
			// Attribute 14
			this.putField(new Field("IGNROW", "false"));
		}
	}
	
	/**
	 * Case-by-case write the mapped value into MDOBJN,
	 * keeping the original value in the saved fields
	 */
	@Override
	public void prepareForCA(String fieldName) {
		// Replaces the saved-field map with a new one, which discards anything saveFields stashed
		// and not yet recovered.
		try {
			savedFields = new HashMap<String, String>();
			if(fieldName.equals("MDOBJA")) {
			} else if(fieldName.equals("MDSYSO")) {
				// Write the mapped value into MDOBJN of the entry
				savedFields.put("MDOBJN",this.getFieldValue("MDOBJN"));				
				// For example, MDOBJN "A" with MDSYSO "B" stashes "A" and sets MDOBJN to "B" until
				// switchBackAfterCA is called with the same field name. MDOBJA and unlisted names
				// change nothing.
				this.setFieldValue("MDOBJN", this.getFieldValue("MDSYSO"));
			} else if(fieldName.equals("MDMBR")) {
				savedFields.put("MDOBJN",this.getFieldValue("MDOBJN"));
				this.setFieldValue("MDOBJN", this.getFieldValue("MDMBR"));
			}
		} catch (Exception e) {
			// Any exception, including a null fieldName, is logged and not rethrown.
			MdLog.logError(LOG, e);
		}
	}
	
	@Override
	public void switchBackAfterCA(String fieldName) {
		// Must receive the same fieldName as prepareForCA so that the stashed MDOBJN is put back;
		// the stash is cleared afterwards even when restoring fails.
		try {			
			if(fieldName.equals("MDOBJA")) {
			} else if(fieldName.equals("MDSYSO")) {
				// Restore the original value of MDOBJN
				this.setFieldValue("MDOBJN", savedFields.get("MDOBJN"));
			} else if(fieldName.equals("MDMBR")) {
				this.setFieldValue("MDOBJN", savedFields.get("MDOBJN"));
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		// clean up
		this.savedFields.clear();
	}

	/**
	 * 
	 * @param type
	 * @return type M for create action, D for delete action
	 */
	public String adjustType(char type) {
		// Only 'D' maps to "D"; any other character, such as 'A' or 'C', maps to "M".
		if(type == 'D') {
			return "D";
		} else {
			return "M";
		}
	}

	@Override
	public boolean hasActionDelete() {
		// Checking for null first makes entries without RMTACT, such as those from the model-based
		// constructors, report no delete.
		if(this.getFieldValue("RMTACT")!=null && this.getFieldValue("RMTACT").equals("D")) {
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(IFileInformation fi) {
		// Orders entries by the case-sensitive string order of RELPTH, so "src/B" sorts before
		// "src/a"; both entries need RELPTH set.
		return this.getFieldValue("RELPTH").compareTo(fi.getFieldValue("RELPTH"));
	}
	
	public boolean equals(IFileInformation fi) {
		// Two entries match when MDOBJN and OBJPTH are equal; RELPTH, size and dates are ignored.
		if(this.getFieldValue("MDOBJN").equals(fi.getFieldValue("MDOBJN")) && this.getFieldValue("OBJPTH").equals(fi.getFieldValue("OBJPTH"))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null unless the entry was built with the (File, String) constructor.
	 */
	public File getFile() {
		return file;
	}
}
