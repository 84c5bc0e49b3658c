/*
 * Checks that RemoteFileInformation, built for the CompareRFPWithBranch list, treats a row whose
 * request library and file name a member as a member source even when the row's branch fields name
 * an IFS path.
 */
package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.MdStore;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CompareRFPWithBranchTest {

	@Test
	void requestRowWithMemberFileStaysMemberWhenBranchFileIsIFS() throws Exception {
		FunctionDetail detail = new FunctionDetail();
		detail.setModel_properties(new ArrayList<String>());
		detail.setModel_keys(new ArrayList<String>());
		// An empty function detail is stored in the static MdStore under the list's function name
		// before the row information is built.
		MdStore.putFunctionDetail(CompareRFPWithBranch.LIST_FUNCTION, detail);

		TreeObject row = new TreeObject();
		row.putField(new Field(Field.COLNAM, "RFPFIL"));
		row.putField(new Field("RFPLIB", "ORDLIB"));
		row.putField(new Field("RFPFIL", "QRPGSRC"));
		row.putField(new Field("BRNLIB", "/home/branch"));
		row.putField(new Field("BRNFIL", "*IFS"));
		row.putField(new Field("MDSRCN", "ORD100"));

		// The class name tells RemoteFileInformation which list the row comes from. The expected
		// MBR, ORDLIB and QRPGSRC all come from the RFP fields, none from the BRN fields.
		RemoteFileInformation info = new RemoteFileInformation(row, false, false,
				CompareRFPWithBranch.class.getName());

		assertEquals("MBR", info.getSrctyp());
		assertEquals("ORDLIB", info.getSrclib());
		assertEquals("QRPGSRC", info.getSrcfil());
	}
}
