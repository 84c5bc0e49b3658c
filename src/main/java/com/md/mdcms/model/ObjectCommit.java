/*
 * Describes one commit candidate as a map of named Fields, built from a local file, an SVN
 * directory entry or an MdSVNEntry. Each constructor records whether the item is a folder, its
 * name and its parent folder. For local files it also stores the last-modified time as an
 * eight-character date and a six-character time. updateDateTimeFieldsForFileToCommit refreshes
 * those two values later, and getFilePathName and getFile join folder and name back into a path.
 * The skip flag lives beside the field map, not inside it.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNNodeKind;

public class ObjectCommit extends TreeObject implements MdConstants
{
	private static final long	serialVersionUID			= -7255331413604201526L;

	public static final String	F_IS_FOLDER					= "MDDIRF";
	public static final String	F_LOCAL_FOLDER				= "LFOLDR";
	public static final String	F_REMOTE_FOLDER				= "TFOLDR";
	public static final String	F_LOCAL_FILE_PATH			= "MDFOLB";
	public static final String	F_LOCAL_FILE				= "LCLNAM";
	public static final String	F_REMOTE_FILE				= "TOBJ";
	public static final String	F_COMMIT_FILE_DATE			= "MDCMTD";
	public static final String	F_COMMIT_FILE_TIME			= "MDCMTT";
	public static final String	F_MDREQN					= "MDREQN";

	public static final String	F_COMMIT_ICON				= "CMTICO";
	public static final String	F_COMMIT_OPTION				= "CMTOPT";
	public static final String	F_COMMIT_FOLDER				= "CMTDOB";

	/**
	 * Kept outside the field map, so it never appears among the fields.
	 */
	private boolean				skip;

	public static final String	DETAIL_FUNCTION				= "C.RMTO.CMT";

	/**
	 * Pads the year to four digits, while the two-digit format below pads month, day, hour, minute
	 * and second.
	 */
	private DecimalFormat yearFormat = new DecimalFormat("0000");
	private DecimalFormat format = new DecimalFormat("00");


	/**
	 * This is the property of the TreeObject which can be described by a list of the names of its fields.
	 * Properties are used to display columns of content and for horizontal filters.
	 */
	public static List<String> MODEL_PROPERTY			= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	/**
	 * This is the key of the TreeObject seen as a list of the names of its fields.
	 */
	public static List<String> KEY_PROPERTY				= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * This is the property used to list the TreeObjects when selecting them for prepared views..
	 */
	public static List<String> SHOW_PROPERTY			= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public ObjectCommit()
	{
	}

	/**
	 * Adds only the request number to the map returned by getFields and leaves the other fields
	 * unset.
	 */
	public ObjectCommit(String mdreqn)
	{
		getFields().put(F_MDREQN, new Field(F_MDREQN, mdreqn));
	}

	/**
	 * Directories get only the folder flag, name and parent folder. Files also get date and time,
	 * which are inserted first, so the field order differs between the two cases.
	 */
	public ObjectCommit(File requestedFile)
	{
		Field mdobjn = null;
		Field lfoldr = null;
		Field mddirf = null;
		Field mdcmtd = null;
		Field mdcmtt = null;
		LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();

		/*
		 * F_IS_FOLDER
		 */
		if (requestedFile.isDirectory())
		{
			mddirf = new Field(F_IS_FOLDER, String.valueOf(true));
		}
		else
		{
			mddirf = new Field(F_IS_FOLDER, String.valueOf(false));

			/*
			 * F_COMMIT_FILE_DATE
			 */
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(requestedFile.lastModified());
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so March reads as 2 and is stored as 03.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Month 3 and day 7 become 03 and 07 after the padded year, always giving eight
			// characters.
			String date = yearFormat.format(year) + format.format(month) + format.format(day);
			mdcmtd = new Field(F_COMMIT_FILE_DATE, date);

			/*
			 * F_COMMIT_FILE_TIME
			 */
			int hour = cal.get(Calendar.HOUR);
			
			// HOUR runs 0 to 11 and AM_PM is 1 after noon, so this yields a 24-hour value: 3 PM
			// gives 15, noon gives 12 and midnight stays 0.
			if (cal.get(Calendar.AM_PM) == 1)
			{
				hour += 12;
			}

			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);

			// Six characters, hours then minutes then seconds, each padded to two digits.
			String time = format.format(hour) + format.format(minute) + format.format(second);
			mdcmtt = new Field(F_COMMIT_FILE_TIME, time);

			fieldMap.put(F_COMMIT_FILE_DATE, mdcmtd);
			fieldMap.put(F_COMMIT_FILE_TIME, mdcmtt);
		}

		fieldMap.put(mddirf.getId(), mddirf);

		/*
		 * F_LOCAL_FILE
		 */
		String fileName = requestedFile.getName();
		mdobjn = new Field(F_LOCAL_FILE, fileName);
		fieldMap.put(mdobjn.getId(), mdobjn);

		/*
		 * F_LOCAL_FOLDER
		 */
		String absolutePath = requestedFile.getAbsolutePath();
		// Removes the name plus one separator character. For a path /a/b/c.txt the name has 5
		// characters, so 6 are cut, leaving /a/b.
		absolutePath = absolutePath.substring(0, absolutePath.length() - (fileName.length() + 1));
		lfoldr = new Field(F_LOCAL_FOLDER, absolutePath);

		fieldMap.put(lfoldr.getId(), lfoldr);

		this.setFields(fieldMap);
	}

	/**
	 * Builds the entry from a repository listing, with the parent folder given as a URL. No date
	 * or time fields are set.
	 */
	public ObjectCommit(String svnRootUrl, SVNDirEntry svnDirEntry)
	{
		Field mdobjn = null;
		Field lfoldr = null;
		Field mddirf = null;
		LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		String fileName = null;
		String absolutePath = null;

		if (svnDirEntry.getKind() == SVNNodeKind.DIR)
		{
			mddirf = new Field(F_IS_FOLDER, String.valueOf(true));
		}
		else
		{
			mddirf = new Field(F_IS_FOLDER, String.valueOf(false));
		}

		fileName = svnDirEntry.getName();

		// The folder value keeps the URI-encoded form of the entry path appended to the root URL.
		absolutePath = svnRootUrl.concat(svnDirEntry.getURL().getURIEncodedPath());
		// Cuts the encoded name plus its slash from the end, at the last slash of the encoded
		// path.
		absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));

		fieldMap.put(mddirf.getId(), mddirf);

		/*
		 * F_LOCAL_FILE
		 */
		mdobjn = new Field(F_LOCAL_FILE, fileName);
		fieldMap.put(mdobjn.getId(), mdobjn);

		/*
		 * F_LOCAL_FOLDER
		 */
		lfoldr = new Field(F_LOCAL_FOLDER, absolutePath);

		fieldMap.put(lfoldr.getId(), lfoldr);

		this.setFields(fieldMap);
	}

	/**
	 * Copies the folder flag, name and absolute path directly from the entry, with no trimming and
	 * no date or time fields.
	 */
	public ObjectCommit(String svnRootUrl, MdSVNEntry svnEntry)
	{
		Field mdobjn = null;
		Field lfoldr = null;
		Field mddirf = null;
		LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		String fileName = null;
		String absolutePath = null;

		mddirf = new Field(F_IS_FOLDER, String.valueOf(svnEntry.isFolder()));

		fileName = svnEntry.getName();
		absolutePath = svnEntry.getAbsolutePath();

		fieldMap.put(mddirf.getId(), mddirf);

		/*
		 * F_LOCAL_FILE
		 */
		mdobjn = new Field(F_LOCAL_FILE, fileName);
		fieldMap.put(mdobjn.getId(), mdobjn);

		/*
		 * F_LOCAL_FOLDER
		 */
		lfoldr = new Field(F_LOCAL_FOLDER, absolutePath);

		fieldMap.put(lfoldr.getId(), lfoldr);

		this.setFields(fieldMap);
	}

	/**
	 * Acts only on non-directories, using the same date and time formatting as the file
	 * constructor. Directories leave the fields untouched.
	 */
	public void updateDateTimeFieldsForFileToCommit(File fileToCommit)
	{
		Field mdcmtd = null;
		Field mdcmtt = null;

		if (!fileToCommit.isDirectory())
		{
			/*
			 * F_COMMIT_FILE_DATE
			 */
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(fileToCommit.lastModified());
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			String date = yearFormat.format(year) + format.format(month) + format.format(day);
			// The length of 8 matches the padded date string built above.
			mdcmtd = new Field(F_COMMIT_FILE_DATE, "Commit file date", date, "false", "false", "D", 8);

			/*
			 * F_COMMIT_FILE_TIME
			 */
			int hour = cal.get(Calendar.HOUR);
			
			if (cal.get(Calendar.AM_PM) == 1)
			{
				hour += 12;
			}

			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);

			String time = format.format(hour) + format.format(minute) + format.format(second);
			// The length of 6 matches the padded time string.
			mdcmtt = new Field(F_COMMIT_FILE_TIME, "Commit file time", time, "false", "false", "T", 6);

			// date field
			Field dateField = this.getFields().get(F_COMMIT_FILE_DATE);
			// An existing Field only gets its value replaced and keeps its other attributes. The
			// full Field with label, type and length is inserted only when none exists.
			if(dateField != null)
			{
				dateField.setValue(date);
			}
			else
			{
				this.getFields().put(F_COMMIT_FILE_DATE, mdcmtd);
			}

			// time field
			Field timeField = this.getFields().get(F_COMMIT_FILE_TIME);
			if(timeField != null)
			{
				timeField.setValue(time);
			}
			else
			{
				this.getFields().put(F_COMMIT_FILE_TIME, mdcmtt);
			}
		}
	}

	public String getFilePathName()
	{
		String localFolder = this.getFieldValue(F_LOCAL_FOLDER);
		String localFile = this.getFieldValue(F_LOCAL_FILE);

		// Joins folder and name with the platform separator, reversing the split done in the File
		// constructor.
		return localFolder + File.separator + localFile;
	}

	public String getLocalFilePath()
	{
		return this.getFieldValue(F_LOCAL_FOLDER);
	}

	public String getRemoteFilePath()
	{
		// No constructor here sets the remote folder or remote file field, so their values depend
		// on fields set elsewhere.
		return this.getFieldValue(F_REMOTE_FOLDER);
	}

	public String getRemoteFileName()
	{
		return this.getFieldValue(F_REMOTE_FILE);
	}

	public File getFile()
	{
		return new File(this.getFilePathName());
	}

	public boolean isSkip()
	{
		return skip;
	}

	public void setSkip(boolean skip)
	{
		this.skip = skip;
	}
}
