/*
 * Row model for the C.CMP.SRC function, whose columns carry a suffix 2 or 3 for each of two sides.
 * Before a CA call on a row, prepareForCA copies that side's values into unsuffixed fields such as
 * SRCTYP, SRCLIB or MDPATH. switchBackAfterCA removes those fields again, so the two calls bracket
 * the CA call.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class Comparison extends Model {

    private static final long serialVersionUID = -2493101652018318513L;

    /**
     * Unsuffixed names are the temporary fields built for a CA call; the same names with 2 or 3
     * hold the per-side values they are copied from.
     */
    private static final String SRCTYP = "SRCTYP";
    private static final String SRCTYP2 = "SRCTYP2";
    private static final String SRCTYP3 = "SRCTYP3";
    private static final String MDPATH = "MDPATH";
    private static final String MDFILE = "MDFILE";

    private static final String MDTYPE = "MDTYPE";
    private static final String DIR = "DIR";
    private static final String FILE = "FILE";

    private static final String MDSLIB = "MDSLIB";
    private static final String LIBTYP = "LIBTYP";
    private static final String SRCLIB = "SRCLIB";
    private static final String SRCFIL = "SRCFIL";
    private static final String SRC = "SRC";

    private static final String MDSFIL = "MDSFIL";
    private static final String MDSMBR = "MDSMBR";
    private static final String LIBNAM = "LIBNAM";
    private static final String SRCMBR = "SRCMBR";

    public static String LIST_FUNCTION = "C.CMP.SRC";

    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

    public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
	    LIST_FUNCTION).getModel_keys();

    @Override
    public void prepareForCA(String row) {

	// Fields ending in "2" belong to the first source, all others to the
	// second one ("3").
	String suffix = "2";
	// Only a trailing 2 selects side 2, and every other row is treated as side 3. Example: row
	// MDSFIL2 copies SRCTYP2, while row MDSFIL3 copies SRCTYP3.
	if (row.endsWith("2")) {
	    putField(new Field(SRCTYP, getFieldValue(SRCTYP2)));
	} else {
	    putField(new Field(SRCTYP, getFieldValue(SRCTYP3)));
	    suffix = "3";
	}

	// A library row sets LIBTYP to SRC and takes LIBNAM from that side's library. For example, row
	// MDSLIB3 reads MDSLIB3.
	if (row.startsWith(MDSLIB)) {
	    putField(new Field(LIBTYP, SRC));
	    putField(new Field(LIBNAM, getFieldValue(MDSLIB + suffix)));
	}

	// A file row needs both the library and the file of the same side.
	if (row.startsWith(MDSFIL)) {
	    putField(new Field(SRCLIB, getFieldValue(MDSLIB + suffix)));
	    putField(new Field(SRCFIL, getFieldValue(MDSFIL + suffix)));
	}

	// A member row adds the member to the library and file, all read with the same suffix.
	if (row.startsWith(MDSMBR)) {
	    putField(new Field(SRCLIB, getFieldValue(MDSLIB + suffix)));
	    putField(new Field(SRCFIL, getFieldValue(MDSFIL + suffix)));
	    putField(new Field(SRCMBR, getFieldValue(MDSMBR + suffix)));
	}

	// A path row copies its own value as a DIR. A file row is typed FILE but takes the side's
	// MDPATH; for example, row MDFILE3 gives MDPATH from MDPATH3.
	if (row.startsWith(MDPATH)) {
	    putField(new Field(MDTYPE, DIR));
	    putField(new Field(MDPATH, getFieldValue(row)));
	} else if (row.startsWith(MDFILE)) {
	    putField(new Field(MDTYPE, FILE));
	    putField(new Field(MDPATH, getFieldValue(MDPATH + suffix)));
	}
    }

    @Override
    public void switchBackAfterCA(String row) {

	// Removes all eight fields prepareForCA can add, whichever branches ran for the row.
	removeFields(SRCTYP, MDTYPE, MDPATH, LIBTYP, SRCLIB, SRCFIL, LIBNAM,
		SRCMBR);
    }

}
