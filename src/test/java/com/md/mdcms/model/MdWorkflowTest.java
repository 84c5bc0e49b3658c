/*
 * Checks that MdWorkflow decodes a base64 password field of a response and reports its type as
 * "Z". The test first stores a function detail with one alpha field, GITPWD, in the static
 * MdStore. It then sets a response whose SCREEN container holds that field in base64 form.
 */
package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MdWorkflowTest {

	@Test
	void passwordFieldsOfTheResponseAreDecodedFromBase64() {
		ItemDescription password = new ItemDescription();
		password.setFLDNAM("GITPWD");
		password.setFLDTYP("A");
		password.setFLDLEN(20);
		FunctionDetail detail = new FunctionDetail();
		detail.setSortedItemDescription(List.of(password));
		detail.setModel_properties(List.of("GITPWD"));
		detail.setModel_keys(new ArrayList<String>());
		// The detail is stored before the response is set, under the key that the workflow's field
		// handling reads.
		MdStore.putFunctionDetail("C.WFLW.DET", detail);

		Container screen = new Container(new ArrayList<Field>(List.of(new Field("GITPWD", "c2VjcmV0"))), "SCREEN");
		MdWorkflow workflow = new MdWorkflow();
		workflow.setResponseOperation(new Operation(new ArrayList<Container>(List.of(screen))));

		assertEquals("secret", workflow.getFieldValue("GITPWD"));
		assertEquals("Z", workflow.getFields().get("GITPWD").getType());
	}
}
