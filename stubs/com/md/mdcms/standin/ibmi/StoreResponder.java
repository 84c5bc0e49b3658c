// Stand-in for the server functions of the change-management system on IBM i: answers the
// plug-in's XML requests (GLOBAL container with FUNCTION, ACTION, REQUESTCODE, THREAD; KEYLIST
// keys; SCREEN fields) from a Store: option lists, lists, details, function details (A.FUN.DET),
// the function list (A.FUN.LIST), drop-down lists (GETDDLIST, GETTABLE), and add, copy, change,
// rename and delete, which change the store. Errors come back as MESSAGELIST items of severity 30.
package com.md.mdcms.standin.ibmi;

import java.io.StringReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class StoreResponder implements Responder {

	private static final Set<String> COMMIT_CODES = Set.of("CONFIRM", "SAVE", "DELETE");

	private final Store store;
	private int threads;
	/** The ACTION and keys of the request that opened each THREAD (a dialog's later request codes send neither). */
	private final Map<String, Request> threadStarts = new HashMap<>();

	StoreResponder(Store store) {
		this.store = store;
	}

	/** The containers of a request: GLOBAL fields, KEYLIST keys and SCREEN fields, by id; the rows of its grids. */
	private record Request(Map<String, String> global, Map<String, String> keys, Map<String, String> screen, List<Map<String, String>> rows) {
		String function() {
			// trailing blanks do not count, as in the fixed-length fields of the server
			return global.getOrDefault("FUNCTION", "").strip();
		}
	}

	@Override
	public synchronized String respond(String requestXml) {
		Request request;
		try {
			request = parse(requestXml);
		} catch (Exception e) {
			return reply(new Request(Map.of(), Map.of(), Map.of(), List.of()), error("The request is not readable: " + e.getMessage(), null));
		}
		String function = request.function();
		if ("*OPTLIST".equals(request.global().get("ACTION"))) {
			return optionList(request);
		}
		switch (function) {
		case "*KEEPALIVE":
			return reply(request, "");
		case "A.FUN.LIST":
			return functionList(request);
		case "A.FUN.DET":
			return functionDetail(request, request.keys().getOrDefault("MDFUN", "").strip());
		case "GETDDLIST":
		case "GETTABLE":
			return dropdown(request, "GETDDLIST".equals(function));
		default:
			Store.Function served = store.functions.get(function);
			if (served == null) {
				return reply(request, error("Function " + function + " is not known.", null));
			}
			String action = threadAction(request);
			return switch (served.kind()) {
			case "list" -> list(request, served.table());
			case "update" -> update(request, served.table());
			case "choose" -> choose(request, served.table(), function);
			default -> detail(request, served.table(), action);
			};
		}
	}

	private static Request parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(null); // the error is answered, not printed
		Element operation = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		Request request = new Request(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), new ArrayList<>());
		NodeList rows = operation.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength(); i++) {
			Map<String, String> row = new LinkedHashMap<>();
			NodeList items = ((Element) rows.item(i)).getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) {
				row.put(((Element) items.item(j)).getAttribute("id"), ((Element) items.item(j)).getAttribute("value"));
			}
			request.rows().add(row);
		}
		NodeList containers = operation.getElementsByTagName("container");
		for (int i = 0; i < containers.getLength(); i++) {
			Element container = (Element) containers.item(i);
			Map<String, String> target = switch (container.getAttribute("type")) {
			case "GLOBAL" -> request.global();
			case "KEYLIST" -> request.keys();
			case "SCREEN" -> request.screen();
			default -> null;
			};
			if (target == null) {
				continue;
			}
			for (org.w3c.dom.Node node = container.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element e && ("field".equals(e.getTagName()) || "key".equals(e.getTagName()))) {
					// the first of equal ids counts: a rename sends the old keys before the new ones
					target.putIfAbsent(e.getAttribute("id"), e.getAttribute("value"));
				}
			}
		}
		return request;
	}

	private String optionList(Request request) {
		// a function without options has an empty list
		List<String[]> items = store.options.getOrDefault(request.function(), List.of());
		StringBuilder xml = new StringBuilder("<container type=\"OPTIONLIST\"><array>");
		for (String[] item : items) {
			xml.append("<item").append(attribute("id", item[0])).append(attribute("type", item[1])).append(attribute("value", item[2]))
					.append(item.length > 3 ? attribute("function", item[3]) : "").append("/>");
		}
		return reply(request, xml.append("</array></container>").toString());
	}

	private String functionList(Request request) {
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\"><grid").append(attribute("id", store.settings.get("listGrid")))
				.append(" moreRows=\"false\"><header><item id=\"MDFUN\" value=\"Function\" sequence=\"1\"/></header><rows>");
		int nr = 1;
		for (String function : store.functions.keySet().stream().sorted().toList()) {
			xml.append("<row nr=\"").append(nr++).append("\"><item id=\"MDFUN\"").append(attribute("value", function)).append("/></row>");
		}
		return reply(request, xml.append("</rows></grid></container>").toString());
	}

	/**
	 * The fields (FLDNAM, FLDTYP, ...) and keys (KEYNAM, KEYTYP, ...) of a function, one grid row
	 * each; a function the store does not serve has none (the plug-in's models read the layouts of
	 * many functions when their classes load, and fail on a reply without one).
	 */
	private String functionDetail(Request request, String function) {
		Store.Function served = store.functions.get(function);
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\"><field id=\"MDFUN\"").append(attribute("value", function)).append("/>");
		if (served == null) {
			xml.append("<grid").append(attribute("id", store.settings.get("fieldGrid"))).append("/>");
			xml.append("<grid").append(attribute("id", store.settings.get("keyGrid"))).append("/>");
			return reply(request, xml.append("</container>").toString());
		}
		String fieldGrid = Set.of("list", "choose").contains(served.kind()) ? store.settings.get("listGrid") : "";
		xml.append("<grid").append(attribute("id", store.settings.get("fieldGrid"))).append("><rows>");
		List<Store.FieldDef> fields = new ArrayList<>(served.table().fields);
		if ("choose".equals(served.kind())) {
			fields.add(0, new Store.FieldDef("SELECT", "B", 1, false, false, "Select")); // the box heads the row
		} else if (!"list".equals(served.kind())) {
			// a detail's screen has the fields of a rename's new keys as well
			served.table().renames.forEach((key, newField) -> fields.add(new Store.FieldDef(newField, served.table().field(key).type(),
					served.table().field(key).length(), false, false, "New " + served.table().field(key).label())));
		}
		int nr = 1;
		for (Store.FieldDef field : fields) {
			xml.append("<row nr=\"").append(nr).append("\">").append(item("FLDNAM", field.name())).append(item("FLDTYP", field.type()))
					.append(item("FLDLEN", field.length())).append(item("FLDDEC", 0)).append(item("FLDSRT", nr)).append(item("FLDCOL", nr))
					.append(item("FLDGRD", fieldGrid)).append(item("FLDMAX", field.length())).append("</row>");
			nr++;
		}
		// the list's more screen fields (e.g. a CAPTION), outside its grid
		for (String field : "list".equals(served.kind()) ? served.table().screenFields.keySet() : Set.<String>of()) {
			xml.append("<row nr=\"").append(nr).append("\">").append(item("FLDNAM", field)).append(item("FLDTYP", "A")).append(item("FLDLEN", 50))
					.append(item("FLDDEC", 0)).append(item("FLDSRT", nr)).append(item("FLDCOL", nr)).append(item("FLDGRD", "")).append(item("FLDMAX", 50)).append("</row>");
			nr++;
		}
		xml.append("</rows></grid><grid").append(attribute("id", store.settings.get("keyGrid"))).append("><rows>");
		nr = 1;
		// an update function sends all fields as keys
		for (Store.FieldDef key : "update".equals(served.kind()) ? served.table().fields : served.table().keys()) {
			xml.append("<row nr=\"").append(nr++).append("\">").append(item("KEYNAM", key.name())).append(item("KEYTYP", key.type()))
					.append(item("KEYLEN", key.length())).append(item("KEYDEC", 0))
					.append(item("KEYGRD", served.table().gridKeys.contains(key.name()) || "choose".equals(served.kind()) ? store.settings.get("listGrid") : "")).append(item("KEYMAX", key.length()))
					.append("</row>");
		}
		return reply(request, xml.append("</rows></grid></container>").toString());
	}

	private String dropdown(Request request, boolean codes) {
		String name = request.global().getOrDefault("REQUESTCODE", "");
		List<String[]> entries = store.dropdowns.get(name);
		if (entries == null) {
			return reply(request, error("No list for " + name + ".", null));
		}
		StringBuilder xml = new StringBuilder("<container type=\"").append(codes ? "DROPDOWNLIST" : "TABLE").append("\"><array>");
		for (String[] entry : entries) {
			xml.append("<item").append(attribute(codes ? "code" : "key1", entry[0])).append(attribute("value", entry[1])).append("/>");
		}
		return reply(request, xml.append("</array></container>").toString());
	}

	/**
	 * The records that match the request's keys (KEYLIST, or SCREEN fields of key names), as one
	 * grid with a header and a row each; the key fields head the screen (the plug-in takes a list
	 * reply only with screen fields).
	 */
	private String list(Request request, Store.Table table) {
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : table.keys()) {
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), "")));
		}
		if (table.folder != null && keys.get(table.folder[0]).isBlank()) {
			keys.put(table.folder[0], table.folder[2]);
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		// the keys sent (the list's context); a key not sent is an empty filter field (F and the
		// key's name without its first two letters, e.g. FAGP), as a blank key would be taken for a
		// row's key (Model.fillKeys)
		keys.forEach((id, value) -> xml.append("<field").append(attribute("id", value.isBlank() ? "F" + id.substring(2) : id)).append(attribute("value", value))
				.append(attribute("label", table.field(id).label())).append("/>"));
		table.screenFields.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value)).append("/>"));
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid")))
				.append(" moreRows=\"false\"><header>");
		int column = 1;
		for (Store.FieldDef field : table.fields) {
			// the column order is the header items' sequence
			xml.append("<item").append(attribute("id", field.name())).append(attribute("value", field.label()))
					.append(attribute("sequence", String.valueOf(column++))).append("/>");
		}
		xml.append("</header>");
		List<Map<String, String>> records = matchingSentFields(request, table, table.folder != null
				? store.folderRecords(table, keys.get(table.folder[0]).isBlank() ? table.folder[2] : keys.get(table.folder[0])) : table.find(nonBlank(keys)));
		String code = request.global().getOrDefault("REQUESTCODE", "");
		if (table.writes.containsKey(code)) {
			return reply(request, writeRecords(request, table, code, records));
		}
		if (!request.rows().isEmpty() && !table.rowValues.isEmpty()) {
			records = appliedRows(request, table);
		} else if (!request.rows().isEmpty()) {
			// a check of the sent rows (the files of a request or commit): each is answered, to be
			// written as the object's name (CMTOBJ) into the commit folder (CMTPTH, setting commitPath)
			xml.insert(xml.indexOf("<grid"), "<field id=\"CMTPTH\"" + attribute("value", store.settings.get("commitPath")) + "/>");
			records = request.rows();
			records.forEach(row -> row.put("CMTOBJ", row.getOrDefault("MDOBJN", "")));
		}
		if (!records.isEmpty()) {
			// a grid may leave out its rows; an empty rows element is not known to be accepted
			xml.append("<rows>");
			int nr = 1;
			for (Map<String, String> record : records) {
				xml.append("<row nr=\"").append(nr++).append("\">");
				// a row's items carry a severity (0: no error), which the plug-in copies into its fields
				record.forEach((id, value) -> xml.append(item(id, value).replace("/>", (table.editable.contains(id) ? " editable=\"true\"" : "") + " severity=\"0\"/>")));
				xml.append(table.expand ? "<expand/></row>" : "</row>");
			}
			xml.append("</rows>");
		}
		return reply(request, xml.append("</grid></container>").toString());
	}

	/**
	 * A detail function: without a commit request code it answers the record's fields (an empty
	 * record for ADD); with CONFIRM, SAVE or DELETE it applies the ACTION (ADD, COPY, RENAME,
	 * DELETE, otherwise change) to the store.
	 */
	private String detail(Request request, Store.Table table, String action) {
		String code = request.global().getOrDefault("REQUESTCODE", "");
		boolean commit = COMMIT_CODES.contains(code) || table.commitCodes.contains(code) || table.direct.contains(action);
		if (action.isBlank() && "DELETE".equals(code)) {
			action = "DELETE"; // a removal sends its request code only
		}
		if (table.folder != null) {
			return folderDetail(request, table, action, commit);
		}
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : table.keys()) {
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), "")));
		}
		if ("ADD".equals(action) && !commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), keys.getOrDefault(f.name(), "")));
			return reply(request, withGrids(screen(table, record, true), table, record));
		}
		if (("ADD".equals(action) || "COPY".equals(action)) && commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), request.screen().getOrDefault(f.name(), "")));
			String problem = check(table, record, true);
			if (problem != null) {
				return reply(request, screen(table, record, true) + problem);
			}
			table.records.add(record);
			return reply(request, changed(table, record));
		}
		List<Map<String, String>> found = table.find(keys);
		if (found.isEmpty()) {
			return reply(request, error("Record " + keys.values() + " not found.", null));
		}
		Map<String, String> record = found.get(0);
		String job = fileOrMessage(request, table, record, action, code, commit);
		if (job != null) {
			return reply(request, job);
		}
		if (!commit) {
			// a copy's keys take the new record's values
			String fields = withGrids(screen(table, record, "COPY".equals(action)), table, record);
			if ("RENAME".equals(action)) {
				// the fields that take the new key values, filled with the current ones
				StringBuilder renames = new StringBuilder();
				table.renames.forEach((key, newField) -> renames.append("<field").append(attribute("id", newField))
						.append(attribute("value", record.get(key))).append(attribute("label", "New " + table.field(key).label())).append(" editable=\"true\"/>"));
				fields = fields.replace("</container>", renames + "</container>");
			}
			return reply(request, fields);
		}
		switch (action) {
		case "DELETE" -> {
			table.records.remove(record);
			if (table.direct.contains("DELETE") || !table.grids.isEmpty()) {
				return reply(request, changed(table, record)); // a delete at once answers like a detail, as does one of a detail with grids
			}
			return reply(request, "");
		}
		case "RENAME" -> {
			Map<String, String> renamed = new LinkedHashMap<>(record);
			table.renames.forEach((key, newField) -> renamed.put(key, request.keys().getOrDefault(newField, request.screen().getOrDefault(newField, ""))));
			String problem = check(table, renamed, true);
			if (problem != null) {
				return reply(request, screen(table, renamed, false) + problem);
			}
			record.putAll(renamed);
			return reply(request, changed(table, record));
		}
		default -> {
			Map<String, String> changed = new LinkedHashMap<>(record);
			table.fields.stream().filter(f -> !f.key() && request.screen().containsKey(f.name())).forEach(f -> changed.put(f.name(), request.screen().get(f.name())));
			String problem = check(table, changed, false);
			if (problem != null) {
				return reply(request, screen(table, changed, false) + problem);
			}
			record.putAll(changed);
			// the record as saved (an editor saves again from it)
			return reply(request, changed(table, record));
		}
		}
	}

	/**
	 * The request's ACTION; a request without one takes the ACTION of the request that opened its
	 * THREAD (a dialog's request code sends none). A request without a THREAD gets a new one, which
	 * remembers its ACTION and keys.
	 */
	private String threadAction(Request request) {
		String thread = request.global().getOrDefault("THREAD", "");
		if (thread.isBlank()) {
			thread = String.valueOf(++threads);
			request.global().put("THREAD", thread);
			threadStarts.put(thread, request);
		}
		String action = request.global().getOrDefault("ACTION", "");
		Request start = threadStarts.get(thread);
		return action.isBlank() && start != null ? start.global().getOrDefault("ACTION", "") : action;
	}

	/** The records whose fields equal the sent keys that name other fields of the table than its keys (e.g. the attributes of an object type). */
	private static List<Map<String, String>> matchingSentFields(Request request, Store.Table table, List<Map<String, String>> records) {
		Map<String, String> sent = new LinkedHashMap<>();
		request.keys().forEach((id, value) -> {
			if (table.field(id) != null && !table.field(id).key() && !value.isBlank()) {
				sent.put(id, value);
			}
		});
		return records.stream().filter(r -> sent.entrySet().stream().allMatch(e -> e.getValue().equals(r.get(e.getKey())))).toList();
	}

	/**
	 * A choice of the records of another table (choose FUNCTION SOURCE FROM>TO ...): the source's
	 * records, their fields mapped into this table's, that this table lacks for the sent keys, each
	 * with a SELECT box; with CONFIRM, the sent rows are added with the sent keys.
	 */
	private String choose(Request request, Store.Table table, String function) {
		String[] choice = table.choices.get(function);
		Map<String, String> keys = nonBlank(request.keys());
		keys.keySet().retainAll(table.keys().stream().map(Store.FieldDef::name).toList());
		if ("CONFIRM".equals(request.global().get("REQUESTCODE"))) {
			for (Map<String, String> row : request.rows()) {
				Map<String, String> record = new LinkedHashMap<>();
				table.fields.forEach(f -> record.put(f.name(), keys.getOrDefault(f.name(), row.getOrDefault(f.name(), ""))));
				if (check(table, record, true) == null) {
					table.records.add(record);
				}
			}
			return reply(request, "");
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		keys.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value)).append("/>"));
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid"))).append(" moreRows=\"false\"><header><item id=\"SELECT\" value=\"Select\" sequence=\"1\"/>");
		int column = 2;
		for (Store.FieldDef field : table.fields) {
			xml.append("<item").append(attribute("id", field.name())).append(attribute("value", field.label())).append(attribute("sequence", String.valueOf(column++))).append("/>");
		}
		xml.append("</header><rows>");
		int nr = 1;
		for (Map<String, String> source : store.tables.get(choice[1]).records) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), keys.getOrDefault(f.name(), "")));
			for (int i = 2; i < choice.length; i++) {
				record.put(choice[i].split(">")[1], source.getOrDefault(choice[i].split(">")[0], ""));
			}
			Map<String, String> recordKeys = new LinkedHashMap<>();
			table.keys().forEach(k -> recordKeys.put(k.name(), record.get(k.name())));
			if (table.find(recordKeys).isEmpty()) {
				xml.append("<row nr=\"").append(nr++).append("\"><item id=\"SELECT\" value=\"false\" editable=\"true\" severity=\"0\"/>");
				record.forEach((id, value) -> xml.append(item(id, value).replace("/>", " severity=\"0\"/>")));
				xml.append("</row>");
			}
		}
		return reply(request, xml.append("</rows></grid></container>").toString());
	}

	/** The reply to an applied change: the record's screen (a tree shows the new node from it), with the detail's grids and the table's done fields. */
	private String changed(Store.Table table, Map<String, String> record) {
		StringBuilder done = new StringBuilder();
		table.done.forEach((id, value) -> done.append("<field").append(attribute("id", id)).append(attribute("value", value)).append("/>"));
		return withGrids(screen(table, record, false), table, record).replace("</container>", done + "</container>");
	}

	/** The detail's screen with the grids of the records of the table's grid tables that belong to the record (equal in the child's keys that the record has). */
	private String withGrids(String screen, Store.Table table, Map<String, String> record) {
		StringBuilder grids = new StringBuilder();
		for (String name : table.grids) {
			Store.Table child = store.tables.get(name);
			Map<String, String> keys = new LinkedHashMap<>();
			child.keys().stream().filter(k -> record.containsKey(k.name())).forEach(k -> keys.put(k.name(), record.get(k.name())));
			grids.append("<grid").append(attribute("id", store.settings.get("listGrid"))).append(" moreRows=\"false\"><header>");
			int column = 1;
			for (Store.FieldDef field : child.fields) {
				grids.append("<item").append(attribute("id", field.name())).append(attribute("value", field.label())).append(attribute("sequence", String.valueOf(column++))).append("/>");
			}
			grids.append("</header>");
			List<Map<String, String>> rows = child.find(keys);
			if (!rows.isEmpty()) {
				grids.append("<rows>");
				int nr = 1;
				for (Map<String, String> row : rows) {
					grids.append("<row nr=\"").append(nr++).append("\">");
					row.forEach((id, value) -> grids.append(item(id, value).replace("/>", " severity=\"0\"/>")));
					grids.append("</row>");
				}
				grids.append("</rows>");
			}
			grids.append("</grid>");
		}
		return screen.replace("</container>", grids + "</container>");
	}

	/** The sent rows, with the table's row values (ROWDONE=true ...), which the records with the row's keys (and the sent keys) take as well. */
	private static List<Map<String, String>> appliedRows(Request request, Store.Table table) {
		List<Map<String, String>> answered = new ArrayList<>();
		for (Map<String, String> row : request.rows()) {
			Map<String, String> keys = new LinkedHashMap<>(nonBlank(request.keys()));
			row.forEach((id, value) -> {
				if (table.field(id) != null && table.field(id).key()) {
					keys.put(id, value);
				}
			});
			table.find(keys).forEach(r -> table.rowValues.forEach((id, value) -> {
				if (r.containsKey(id)) {
					r.put(id, value);
				}
			}));
			Map<String, String> done = new LinkedHashMap<>(row);
			done.putAll(table.rowValues);
			answered.add(done);
		}
		return answered;
	}

	/** An update function: the record with the sent keys takes the other values sent (its layout sends all fields as keys). */
	private String update(Request request, Store.Table table) {
		Map<String, String> sent = new LinkedHashMap<>(request.screen());
		sent.putAll(request.keys());
		Map<String, String> keys = new LinkedHashMap<>();
		table.keys().forEach(k -> keys.put(k.name(), sent.getOrDefault(k.name(), "")));
		List<Map<String, String>> found = table.find(keys);
		if (found.isEmpty()) {
			return reply(request, error("Record " + keys.values() + " not found.", null));
		}
		table.fields.stream().filter(f -> !f.key() && sent.containsKey(f.name())).forEach(f -> found.get(0).put(f.name(), sent.get(f.name())));
		return reply(request, "");
	}

	/**
	 * The jobs of a detail that end in a file or a message: a commit whose request code or action
	 * writes the record into an IFS file (answered with the file's path in MDPATH), and a request
	 * code or action answered with a message; the fields named in the path or message must not be
	 * empty. Null if none applies.
	 */
	private String fileOrMessage(Request request, Store.Table table, Map<String, String> record, String action, String code, boolean commit) {
		String job = table.writes.containsKey(code) || table.actions.containsKey(code) ? code : action;
		String write = commit && table.writes.containsKey(job) ? table.writes.get(job)[1] : null;
		// the message of a file comes with the file; an action's without a commit
		String text = write != null ? table.writes.get(job).length > 2 ? table.writes.get(job)[2] : null : commit ? null : table.actions.get(job);
		if (write == null && text == null) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<>(record);
		values.putAll(nonBlank(request.screen()));
		String problem = emptyPlaceholder(table, (write == null ? "" : write) + (text == null ? "" : text), values);
		if (problem != null) {
			return screen(table, values, false) + problem;
		}
		Map<String, String> answered = new LinkedHashMap<>(record);
		if (write != null) {
			String path = writeFile(table, fill(write, values), List.of(values));
			if (path == null) {
				return error("The file " + fill(write, values) + " is not in the IFS.", null);
			}
			values.put("PATH", path);
			answered.put("MDPATH", path);
		}
		String fields = screen(table, answered, false);
		if (write != null && table.field("MDPATH") == null) {
			fields = fields.replace("</container>", "<field id=\"MDPATH\"" + attribute("value", values.get("PATH")) + "/></container>");
		}
		return fields + (text == null ? "" : info(fill(text, values)));
	}

	/** A list request whose request code writes the listed records into an IFS file, answered with its message. */
	private String writeRecords(Request request, Store.Table table, String code, List<Map<String, String>> records) {
		Map<String, String> values = new LinkedHashMap<>(request.screen());
		values.putAll(request.keys());
		String[] write = table.writes.get(code);
		StringBuilder keys = new StringBuilder("<container type=\"SCREEN\">");
		nonBlank(request.keys()).forEach((id, value) -> keys.append("<field").append(attribute("id", id)).append(attribute("value", value)).append("/>"));
		keys.append("</container>");
		String problem = emptyPlaceholder(table, write[1], values);
		if (problem != null) {
			return keys + problem;
		}
		String path = writeFile(table, fill(write[1], values), records);
		if (path == null) {
			return error("The file " + fill(write[1], values) + " is not in the IFS.", null);
		}
		values.put("PATH", path);
		return keys + info(fill(write.length > 2 ? write[2] : "{PATH} written.", values));
	}

	/** An error for the first {FIELD} of the text whose value is empty; null if none. */
	private static String emptyPlaceholder(Store.Table table, String text, Map<String, String> values) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(text);
		while (m.find()) {
			if (!"PATH".equals(m.group(1)) && values.getOrDefault(m.group(1), "").isBlank()) {
				String label = table.field(m.group(1)) == null ? m.group(1) : table.field(m.group(1)).label();
				return error(label + " must not be empty.", m.group(1));
			}
		}
		return null;
	}

	private static String fill(String text, Map<String, String> values) {
		String filled = text;
		for (Map.Entry<String, String> value : values.entrySet()) {
			filled = filled.replace("{" + value.getKey() + "}", value.getValue().strip());
		}
		return filled;
	}

	/** Writes the records, one "label: value" line per field, into the IFS file of the path; the path, or null outside the IFS. */
	private String writeFile(Store.Table table, String path, List<Map<String, String>> records) {
		Path file = store.ifsPath(path);
		if (file == null) {
			return null;
		}
		List<String> lines = new ArrayList<>();
		for (Map<String, String> record : records) {
			table.fields.forEach(f -> lines.add(f.label() + ": " + record.getOrDefault(f.name(), "")));
			lines.add("");
		}
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	/**
	 * A detail of an IFS folder table (folder FOLDERFIELD NAMEFIELD BASE): ADD makes a file and
	 * CRTFLR a folder (named by the name field, or NEWFLR), COPY copies the entry of the request
	 * that opened the thread to the name sent, RENAME renames the entry to its rename field's value,
	 * DELETE deletes it. Without a commit these answer the fields for the dialog (CONTROL DETAIL);
	 * other actions answer the entry's full path in the folder field, for an editor (CONTROL IFS). A
	 * new file is answered for its editor too, the other changes with CONTROL DONE.
	 */
	private String folderDetail(Request request, Store.Table table, String action, boolean commit) {
		String pathField = table.folder[0];
		String nameField = table.folder[1];
		String folder = sent(request, pathField, table.folder[2]);
		String name = sent(request, nameField, "");
		Map<String, String> record = new LinkedHashMap<>();
		table.fields.forEach(f -> record.put(f.name(), ""));
		record.put(pathField, folder);
		record.put(nameField, name);
		boolean change = Set.of("ADD", "CRTFLR", "COPY", "RENAME", "DELETE").contains(action);
		Request start = threadStarts.get(request.global().get("THREAD"));
		// a copy's source: the entry of the request that opened its thread
		String source = "COPY".equals(action) && commit && start != null ? start.keys().getOrDefault(nameField, name) : name;
		Path entry = store.ifsPath(fullPath(folder, source));
		if (!Set.of("ADD", "CRTFLR").contains(action) && (entry == null || change && source.isBlank() || !Files.exists(entry))) {
			return reply(request, error(fullPath(folder, source) + " not found.", null));
		}
		String text = table.actions.get(table.actions.containsKey(action) ? action : "*");
		if (!commit && !change && text != null) {
			// a job on the entry (or the folder) answered with its message
			return reply(request, info(fill(text, Map.of(pathField, fullPath(folder, name)))));
		}
		if (!commit) {
			record.put("CONTROL", change ? "DETAIL" : "IFS");
			if (!change) {
				record.put(pathField, fullPath(folder, name));
			}
			String fields = screen(table, record, Set.of("ADD", "CRTFLR", "COPY").contains(action));
			if ("RENAME".equals(action)) {
				table.renames.forEach((key, newField) -> record.put(newField, record.get(key)));
				fields = fields.replace("</container>", table.renames.values().stream().map(f -> "<field" + attribute("id", f) + attribute("value", name)
						+ attribute("label", "New " + table.field(nameField).label()) + " editable=\"true\"/>").reduce("", String::concat) + "</container>");
			}
			return reply(request, fields);
		}
		String target = switch (action) {
		case "CRTFLR" -> table.field("NEWFLR") != null && !sent(request, "NEWFLR", "").isBlank() ? sent(request, "NEWFLR", "") : name;
		case "COPY" -> request.screen().getOrDefault(nameField, name);
		case "RENAME" -> table.renames.containsKey(nameField) ? sent(request, table.renames.get(nameField), "") : name;
		default -> name;
		};
		Path targetEntry = store.ifsPath(fullPath(folder, target));
		if (!"DELETE".equals(action)) {
			if (target.isBlank()) {
				return reply(request, screen(table, record, true) + error(table.field(nameField).label() + " must not be empty.", nameField));
			}
			if (targetEntry == null || Files.exists(targetEntry)) {
				return reply(request, screen(table, record, true) + error(fullPath(folder, target) + " exists already.", nameField));
			}
		}
		try {
			switch (action) {
			case "ADD" -> Files.createFile(targetEntry);
			case "CRTFLR" -> Files.createDirectory(targetEntry);
			case "COPY" -> Files.copy(entry, targetEntry);
			case "RENAME" -> Files.move(entry, targetEntry);
			default -> Files.delete(entry);
			}
		} catch (IOException e) {
			return reply(request, error(fullPath(folder, target) + ": " + e, null));
		}
		record.put(nameField, target);
		record.put("CONTROL", "ADD".equals(action) ? "IFS" : "DONE");
		if ("ADD".equals(action)) {
			record.put(pathField, fullPath(folder, target));
		}
		return reply(request, screen(table, record, false));
	}

	/** A sent value: the key, else the screen field, else the default. */
	private static String sent(Request request, String id, String otherwise) {
		String value = request.keys().getOrDefault(id, "");
		return value.isBlank() ? request.screen().getOrDefault(id, "").isBlank() ? otherwise : request.screen().get(id) : value;
	}

	private static String fullPath(String folder, String name) {
		return name.isBlank() ? folder : folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	private static String info(String text) {
		return "<container type=\"MESSAGELIST\"><array><item severity=\"10\"" + attribute("value", text) + " async=\"false\"/></array></container>";
	}

	/**
	 * An error for an empty required field or (for a new key) a record that exists already; null if
	 * none. It is answered with the fields as sent, whose labels the plug-in's message names.
	 */
	private static String check(Store.Table table, Map<String, String> record, boolean newKey) {
		for (Store.FieldDef field : table.fields) {
			if ((field.required() || field.key()) && record.get(field.name()).isBlank()) {
				return error(field.label() + " must not be empty.", field.name());
			}
		}
		Map<String, String> keys = new LinkedHashMap<>();
		table.keys().forEach(k -> keys.put(k.name(), record.get(k.name())));
		return newKey && !table.find(keys).isEmpty() ? error("Record " + keys.values() + " exists already.", null) : null;
	}

	private static Map<String, String> nonBlank(Map<String, String> values) {
		Map<String, String> result = new LinkedHashMap<>(values);
		result.values().removeIf(String::isBlank);
		return result;
	}

	/** The record's fields; the keys are editable only in a new record; the description text, if the table has one. */
	private static String screen(Store.Table table, Map<String, String> record, boolean newRecord) {
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		for (Store.FieldDef field : table.fields) {
			xml.append("<field").append(attribute("id", field.name())).append(attribute("value", record.get(field.name())))
					.append(attribute("label", field.label())).append(attribute("editable", String.valueOf(newRecord || !field.key())))
					.append(table.hidden.contains(field.name()) ? " visible=\"false\"" : "").append("/>");
		}
		if (table.text != null) {
			// the description text (its lines are not kept, so it starts empty) and the grid of custom fields, without any
			xml.append("<field").append(attribute("id", table.text)).append(" value=\"\" editable=\"true\"/><grid id=\"SFLFLD\"><header>")
					.append("<item id=\"MDFDSC\" value=\"Field\" sequence=\"1\"/><item id=\"MDFVAL\" value=\"Value\" sequence=\"2\"/></header></grid>");
		}
		return xml.append("</container>").toString();
	}

	private static String error(String text, String fieldId) {
		return "<container type=\"MESSAGELIST\"><array><item severity=\"30\"" + attribute("value", text) + " async=\"false\""
				+ (fieldId == null ? "" : attribute("fieldId", fieldId)) + "/></array></container>";
	}

	/** The reply: the request's FUNCTION, ACTION and REQUESTCODE (the plug-in reads them; an editor sets REQUESTCODE to save), a THREAD (kept or new), the given containers and the function's request codes. */
	private String reply(Request request, String containers) {
		String thread = request.global().getOrDefault("THREAD", "");
		if (thread.isBlank()) {
			thread = String.valueOf(++threads);
		}
		StringBuilder xml = new StringBuilder("<operation><container type=\"GLOBAL\">");
		xml.append("<field id=\"FUNCTION\"").append(attribute("value", request.function())).append("/>");
		xml.append("<field id=\"ACTION\"").append(attribute("value", request.global().getOrDefault("ACTION", ""))).append("/>");
		xml.append("<field id=\"REQUESTCODE\"").append(attribute("value", request.global().getOrDefault("REQUESTCODE", ""))).append("/>");
		xml.append("<field id=\"THREAD\"").append(attribute("value", thread)).append("/>");
		xml.append("</container>").append(containers);
		List<String[]> codes = store.requestCodes.get(request.function());
		if (codes != null) {
			xml.append("<container type=\"REQUESTCODELIST\"><array>");
			codes.forEach(code -> xml.append("<item").append(attribute("id", code[0])).append(attribute("value", code[1])).append("/>"));
			xml.append("</array></container>");
		}
		return xml.append("</operation>").toString();
	}

	private static String item(String id, Object value) {
		return "<item" + attribute("id", id) + attribute("value", String.valueOf(value)) + "/>";
	}

	private static String attribute(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\"";
	}
}
