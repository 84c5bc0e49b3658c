/*
 * Checks that XmlStreamController turns server XML into the Operation model and writes it back.
 * The first test reads a list reply with a grid, a message list and an option list, then checks
 * what the model derives from it, including what a TreeObject reads from the reply. The second
 * takes the message text out of an interim status through ConnectionController.extractMessageText.
 * The third builds a request with keys and a grid row, writes it and reads it back with the same
 * reader, so the writer's output must be valid input for the reader.
 */
package com.md.mdcms.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.TreeObject;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Replies of the server as they come from the response data queue, and requests as the client
 * writes them.
 */
class XmlStreamControllerTest {

	/**
	 * The grid's moreRows attribute and the message's comma-separated fieldId are what hasMoreRows
	 * and getErrorFieldIds are expected to report.
	 */
	private static final String LIST_REPLY = "<operation>"
			+ "<container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"C.OBJ.LST\"/></container>"
			+ "<container type=\"SCREEN\"><expand value=\"true\"/>"
			+ "<grid id=\"SFL01\" moreRows=\"true\"><header><item id=\"USROBJ\" value=\"Object\" sequence=\"1\" sort=\"A\"/></header>"
			+ "<rows><row nr=\"1\"><item id=\"USROBJ\" value=\"PGM1\"/><item id=\"USRTYP\" value=\"*PGM\"/></row>"
			+ "<row nr=\"2\"><item id=\"USROBJ\" value=\"PGM2\"/><item id=\"USRTYP\" value=\"*PGM\"/></row></rows></grid></container>"
			+ "<container type=\"MESSAGELIST\"><array><item severity=\"30\" value=\"Object is locked\" async=\"false\" fieldId=\"USROBJ,USRTYP\"/></array></container>"
			+ "<container type=\"OPTIONLIST\"><array><item id=\"PROJECTS\" type=\"folder\" value=\"Projects\" function=\"*FOLDER\" icon=\"prj.gif\"/></array></container>"
			+ "</operation>";

	@Test
	void aListReplyIsReadIntoGridRowsItemsAndMessages() {
		Operation reply = (Operation) XmlStreamController.readResponseFromSource(Operation.class, LIST_REPLY);

		// The grid's rows element holds the list of row elements, hence the two getRows calls.
		List<Row> rows = reply.getContainer("SCREEN").getGrid("SFL01").getRows().getRows();
		assertEquals(2, rows.size());
		// Index 1 is the second row, nr="2", whose USROBJ item is PGM2.
		assertEquals("PGM2", rows.get(1).getItemValue("USROBJ"));
		assertEquals("A", reply.getContainer("SCREEN").getGrid("SFL01").getHeader().getHeaderItems().get(0).getSort());
		assertTrue(reply.hasMoreRows());
		// The single fieldId "USROBJ,USRTYP" must come back as two ids in their order.
		assertEquals(Arrays.asList("USROBJ", "USRTYP"), reply.getErrorFieldIds());
		Item option = reply.getOptionlist().get(0);
		assertEquals("*FOLDER", option.getFunction());
		assertEquals("prj.gif", option.getIcon());
		TreeObject listObject = new TreeObject();
		listObject.setResponseOperation(reply, false);
		// The reply's SCREEN container carries expand value true, which the tree object is
		// expected to report once it takes the reply.
		assertTrue(listObject.filterExpanded());
	}

	@Test
	void anInterimStatusGivesItsMessageText() {
		String status = "<status><message text=\"Copying member 3 of 10\" sev=\"0\"/></status>";

		assertEquals("Copying member 3 of 10",
				ConnectionController.extractMessageText(new Operation(), status, 1, "status"));
	}

	@Test
	void keysAndRowsOfARequestAreWrittenAndReadBack() {
		Operation request = new Operation();
		Container global = new Container("GLOBAL");
		global.setFunction("C.OBJ.DET");
		request.add(global);
		Container keyList = new Container("KEYLIST");
		keyList.add(Arrays.asList(new Key("USROBJ", "PGM1"), new Key("USRLIB", "")));
		Grid grid = new Grid("KEYS");
		grid.getRows().add(new Row(1, new Item("ROWNR", "1")));
		keyList.add(grid);
		request.add(keyList);

		String xml = XmlStreamController.writeRequestFromSource(request, null);
		Operation read = (Operation) XmlStreamController.readResponseFromSource(Operation.class, xml);

		Container readKeyList = read.getContainer("KEYLIST");
		assertEquals("PGM1", readKeyList.getKeyValue("USROBJ"));
		// The empty USRLIB key must survive the round trip as an empty string.
		assertEquals("", readKeyList.getKeyValue("USRLIB"));
		assertEquals("1", readKeyList.getGrid("KEYS").getRows().getRows().get(0).getItemValue("ROWNR"));
	}
}
