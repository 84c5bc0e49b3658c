// Stand-in for the server functions of the change-management system on IBM i: answers the
// plug-in's XML requests (GLOBAL container with FUNCTION, ACTION, REQUESTCODE, THREAD; KEYLIST
// keys; SCREEN fields) from a Store: option lists, lists (a page at a time, PAGEDOWN the next of
// the same THREAD), details (the sent fields shown over the record), description texts, function
// details (A.FUN.DET), the function list (A.FUN.LIST), drop-down lists (GETDDLIST, GETTABLE), and
// add, copy, change, rename and delete, which change the store. Errors come back as MESSAGELIST
// items of severity 30, with the fields as sent.
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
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
	/** Fields of a reply (the plug-in takes them where the table has them: a step, a refresh, a title, the attachments' folder, a job done and the functions next), never columns of a list nor shown in a dialog. */
	private static final Set<String> REPLY_FIELDS = Set.of("CONTROL", "REFRESH", "CAPTION", "ATTDIR", "DONE", "NXTFUN1", "NXTFUN2");

	private final Store store;
	private int threads;
	/** The rest of a list that a PAGEDOWN of the same THREAD and FUNCTION goes on with. */
	private final Map<String, Page> pages = new HashMap<>();
	/** The request that opened each THREAD, with its ACTION and keys (a dialog's later request codes send neither). */
	private final Map<String, Request> threadStarts = new HashMap<>();

	private record Page(Map<String, String> keys, List<Map<String, String>> rest, int nr) {
	}

	StoreResponder(Store store) {
		this.store = store;
	}

	/** The containers of a request: GLOBAL fields, KEYLIST keys and SCREEN fields, by id; the rows of its grids, all and by grid id. */
	private record Request(Map<String, String> global, Map<String, String> keys, Map<String, String> screen, List<Map<String, String>> rows,
			Map<String, List<Map<String, String>>> grids) {
		String function() {
			// trailing blanks do not count, as in the fixed-length fields of the server
			return global.getOrDefault("FUNCTION", "").strip();
		}
	}

	@Override
	public synchronized String respond(String requestXml, String user) {
		Request request;
		try {
			request = parse(requestXml);
		} catch (Exception e) {
			return reply(new Request(new LinkedHashMap<>(), Map.of(), Map.of(), List.of(), Map.of()), error("The request is not readable: " + e.getMessage(), null));
		}
		// the user of the server job that answers ({*USER} of a table line)
		request.global().put("*USER", user);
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
		case "*EXPAND":
		case "*COLLAPSE":
			return expandState(request, "*EXPAND".equals(function));
		default:
			Store.Function served = store.functions.get(function);
			if (served == null) {
				return reply(request, error("Function " + function + " is not known.", null));
			}
			if ("update".equals(served.kind())) {
				return reply(request, FunctionSpecs.update(store, served.table(), request.keys(), request.rows()));
			}
			if (served.kind().startsWith("text")) {
				return text(request, served.table(), "textwrite".equals(served.kind()));
			}
			if (served.table().assignTo != null && !keyRow(request, served.table()).rows().isEmpty()) {
				return assign(keyRow(request, served.table()), served.table());
			}
			if (served.table().dropFrom != null && !request.rows().isEmpty()) {
				return drop(request, served.table());
			}
			if ("amend".equals(served.kind()) || "choose".equals(served.kind())) {
				return "amend".equals(served.kind()) ? amend(request, served.table()) : choose(request, served.table(), function);
			}
			if (!request.rows().isEmpty() && !served.table().onCodes.isEmpty() && ("list".equals(served.kind()) || onCode(request, served.table()) != null)) {
				return rows(request, served.table());
			}
			return "list".equals(served.kind()) ? list(request, served.table()) : detail(request, served.table());
		}
	}

	private static Request parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(null); // the error is answered, not printed
		Element operation = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		Request request = new Request(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), new ArrayList<>(), new LinkedHashMap<>());
		NodeList rows = operation.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength(); i++) {
			Map<String, String> row = new LinkedHashMap<>();
			NodeList items = ((Element) rows.item(i)).getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) {
				row.put(((Element) items.item(j)).getAttribute("id"), ((Element) items.item(j)).getAttribute("value"));
			}
			request.rows().add(row);
			// the grid element holds a rows element that holds the row
			String grid = ((Element) rows.item(i).getParentNode().getParentNode()).getAttribute("id");
			request.grids().computeIfAbsent(grid, g -> new ArrayList<>()).add(row);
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
			// and the (hidden) fields of a reply to an applied change
			served.table().done.keySet().forEach(done -> fields.add(new Store.FieldDef(done, "A", 10, false, false, done)));
		}
		int columns = fields.size();
		// the table's screen fields, outside the list's grid (one that is a field of the table is one already),
		// and a list's done fields (of its reply to sent rows)
		served.table().screen.keySet().stream().filter(screen -> served.table().field(screen) == null)
				.forEach(screen -> fields.add(new Store.FieldDef(screen, "A", 256, false, false, screen)));
		if ("list".equals(served.kind())) {
			served.table().done.keySet().forEach(done -> fields.add(new Store.FieldDef(done, "A", 10, false, false, done)));
		}
		int nr = 1;
		for (Store.FieldDef field : fields) {
			xml.append("<row nr=\"").append(nr).append("\">").append(item("FLDNAM", field.name())).append(item("FLDTYP", field.type()))
					.append(item("FLDLEN", field.length())).append(item("FLDDEC", 0)).append(item("FLDSRT", nr)).append(item("FLDCOL", nr))
					.append(item("FLDGRD", served.table().screenFields.contains(field.name()) || nr > columns ? "" : fieldGrid)).append(item("FLDMAX", field.length())).append("</row>");
			nr++;
		}
		xml.append("</rows></grid><grid").append(attribute("id", store.settings.get("keyGrid"))).append("><rows>");
		nr = 1;
		// an amend function sends all fields as keys; a choice sends its rows' keys
		for (Store.FieldDef key : "amend".equals(served.kind()) ? served.table().fields : FunctionSpecs.keyFields(store, function, served.table(), listKeys(served.table()))) {
			xml.append("<row nr=\"").append(nr++).append("\">").append(item("KEYNAM", key.name())).append(item("KEYTYP", key.type()))
					.append(item("KEYLEN", key.length())).append(item("KEYDEC", 0))
					.append(item("KEYGRD", served.table().gridKeys.contains(key.name()) || FunctionSpecs.inGrid(store, function, key.name()) || "choose".equals(served.kind())
							? store.settings.get("listGrid") : "")).append(item("KEYMAX", key.length()))
					.append("</row>");
		}
		return reply(request, xml.append("</rows></grid></container>").toString());
	}

	private String dropdown(Request request, boolean codes) {
		String name = request.global().getOrDefault("REQUESTCODE", "");
		// a custom field's list (*DDLEDIT, *DDLVIEW) is named by ACTION
		name = name.startsWith("*DDL") ? request.global().getOrDefault("ACTION", "") : name;
		List<String[]> entries = store.dropdowns.containsKey(name) ? store.dropdowns.get(name) : FunctionSpecs.dropdown(store, name);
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
	 * grid with a header and a row each; the key fields head the screen (flag H hidden; the plug-in takes a list
	 * reply only with screen fields). A list longer than the setting pageSize is answered a page at
	 * a time: moreRows="true", and a PAGEDOWN of the same THREAD and FUNCTION answers the next page.
	 */
	private String list(Request request, Store.Table table) {
		if (table.acts != null && request.global().getOrDefault("ACTION", "").isBlank()) {
			// the thread's action (e.g. a check's), which the view's option list names
			request.global().put("ACTION", table.acts);
		}
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : FunctionSpecs.keys(store, request.function(), table, listKeys(table))) {
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), "")));
		}
		FunctionSpecs.fromGlobal(store, request.function(), keys, request.global());
		if (table.folder != null && keys.get(table.folder[0]).isBlank()) {
			keys.put(table.folder[0], table.folder[2]);
		}
		String code = request.global().getOrDefault("REQUESTCODE", "");
		if (table.writes.containsKey(code)) {
			return reply(request, writeRecords(request, table, code, narrow(request, table, FunctionSpecs.rows(store, request.function(), table, without(keys, table.anys)))));
		}
		String cursor = thread(request) + " " + request.function();
		Page page = "PAGEDOWN".equals(request.global().get("REQUESTCODE")) ? pages.remove(cursor)
				: new Page(keys, narrow(request, table, folderEntries(table, keys, FunctionSpecs.rows(store, request.function(), table, without(keys, table.anys)))), 1);
		if (page == null) {
			// no more rows of that list
			page = new Page(keys, List.of(), 1);
		}
		List<Map<String, String>> records = page.rest();
		int size = Integer.parseInt(store.settings.getOrDefault("pageSize", "0"));
		boolean more = request.rows().isEmpty() && size > 0 && records.size() > size;
		if (more) {
			pages.put(cursor, new Page(page.keys(), records.subList(size, records.size()), page.nr() + size));
			records = records.subList(0, size);
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		page.keys().forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value))
				.append(attribute("label", table.field(id).label())).append(table.hidden.contains(id) ? " visible=\"false\"" : "").append("/>"));
		xml.append(filters(request, table));
		xml.append(screenFields(table, totals(request, table, page.keys(), FunctionSpecs.withLookups(store, table, page.keys())), true)).append("<grid").append(attribute("id", store.settings.get("listGrid")))
				.append(table.expandKey == null ? "" : attribute("expandkey", table.expandKey)).append(attribute("moreRows", String.valueOf(more))).append("><header>");
		int column = 1;
		for (Store.FieldDef field : FunctionSpecs.header(store, request.function(), table)) {
			if (!column(table, field.name())) {
				continue;
			}
			// the column order is the header items' sequence
			xml.append("<item").append(attribute("id", field.name())).append(attribute("value", field.label()))
					.append(attribute("sequence", String.valueOf(column++))).append(FunctionSpecs.hidden(store, request.function(), field.name()) ? " visible=\"false\"" : "").append("/>");
		}
		xml.append("</header>");
		if (!request.rows().isEmpty() && (!table.gridKeys.isEmpty() || !table.rowValues.isEmpty())) {
			// a check of the sent rows (the files of a request or commit): each is answered, to be
			// written as the object's name (CMTOBJ) into the commit folder (CMTPTH, setting commitPath, hidden);
			// the table's row values set in the records they name
			xml.insert(xml.indexOf("<grid"), "<field id=\"CMTPTH\"" + attribute("value", store.settings.get("commitPath")) + " visible=\"false\"/>");
			// a table of another's records (of TABLE) answers each row with the records that its grid keys name at the list's keys (e.g. the objects of requests)
			Map<String, String> listKeys = page.keys();
			records = table.source == null ? request.rows() : request.rows().stream().flatMap(row -> named(table, row, listKeys).stream()).toList();
			records.forEach(row -> row.put("CMTOBJ", row.getOrDefault("MDOBJN", "")));
			applyRows(table, records);
			imports(request, table, records);
			keeps(request, table, records);
			files(request, table, records);
			xml.insert(xml.indexOf("<grid"), doneFields(table));
		}
		if (!records.isEmpty()) {
			// a grid may leave out its rows; an empty rows element is not known to be accepted
			xml.append("<rows>");
			int nr = page.nr();
			for (Map<String, String> record : records) {
				xml.append("<row nr=\"").append(nr++).append("\">");
				xml.append(rowItems(table, record));
				// a table with an expandkey sends its rows expanded (with their children) until collapsed
				xml.append(table.expandKey != null && !"false".equals(record.get("*EXPAND")) ? "<expand value=\"true\"/>" : "").append("</row>");
			}
			xml.append("</rows>");
		}
		// a table's empty line: a list without records is answered as an error
		String none = table.empty != null && records.isEmpty() && page.nr() == 1 ? error(fill(table.empty, page.keys()), null) : "";
		return reply(request, xml.append("</grid></container>").append(none).toString());
	}

	/**
	 * Copies of the records that the row names by the table's grid keys, at the list's keys that were
	 * sent (e.g. the application and level of a request's objects), with their computed fields.
	 */
	private List<Map<String, String>> named(Store.Table table, Map<String, String> row, Map<String, String> listKeys) {
		Map<String, String> keys = new LinkedHashMap<>(row);
		keys.keySet().retainAll(table.gridKeys);
		listKeys.forEach((key, value) -> {
			if (!value.isBlank()) {
				keys.putIfAbsent(key, value);
			}
		});
		List<Map<String, String>> copies = new ArrayList<>();
		table.find(keys).forEach(record -> copies.add(new LinkedHashMap<>(record)));
		copies.forEach(copy -> FunctionSpecs.compute(store, table, copy));
		return copies;
	}

	/**
	 * The message of a table with a reply (a command or a report) to a request code, or to a
	 * function without request codes: the reply's text, each {FIELD} replaced by the value shown;
	 * else none.
	 */
	private String message(Request request, Store.Table table, Map<String, String> shown) {
		if (table.reply == null || request.global().getOrDefault("REQUESTCODE", "").isBlank() && store.requestCodes.containsKey(request.function())) {
			return "";
		}
		java.util.regex.Matcher names = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(table.reply);
		StringBuilder text = new StringBuilder();
		while (names.find()) {
			names.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(shown.getOrDefault(names.group(1), "")));
		}
		names.appendTail(text);
		return "<container type=\"MESSAGELIST\"><array><item severity=\"0\"" + attribute("value", text.toString()) + " async=\"true\"/></array></container>";
	}

	/**
	 * The records that the list's filters narrow to (line "narrow F=COLUMN": a filter F sent non-blank
	 * keeps the records whose COLUMN equals it, or matches it where it has * for any characters, a
	 * generic name such as ORD*).
	 */
	private static List<Map<String, String>> narrow(Request request, Store.Table table, List<Map<String, String>> records) {
		List<Map<String, String>> kept = records;
		for (Map.Entry<String, String> narrow : table.narrows.entrySet()) {
			String value = request.keys().getOrDefault(narrow.getKey(), request.screen().getOrDefault(narrow.getKey(), "")).strip();
			String generic = java.util.regex.Pattern.quote(value).replace("*", "\\E.*\\Q");
			kept = value.isEmpty() ? kept : kept.stream().filter(r -> r.getOrDefault(narrow.getValue(), "").matches(generic)).toList();
		}
		return kept;
	}

	/**
	 * The list's screen values and the totals of its screen fields "+F": the sum of F over all the
	 * records that the list answers, not those of a page (e.g. the hours of the time entries).
	 */
	private Map<String, String> totals(Request request, Store.Table table, Map<String, String> keys, Map<String, String> values) {
		table.screen.values().stream().filter(v -> v.startsWith("+")).forEach(v -> values.put(v, narrow(request, table, FunctionSpecs.rows(store, request.function(), table,
				without(keys, table.anys))).stream().map(r -> r.getOrDefault(v.substring(1), "").strip()).filter(n -> !n.isEmpty()).map(java.math.BigDecimal::new)
				.reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add).toPlainString()));
		return values;
	}

	/** The list's filters (flag F): editable screen fields with the values sent (KEYLIST or SCREEN), else empty; a key of flag F heads the screen as a key. */
	private static String filters(Request request, Store.Table table) {
		StringBuilder xml = new StringBuilder();
		for (String id : table.fields.stream().filter(f -> !f.key()).map(Store.FieldDef::name).filter(table.screenFields::contains).toList()) {
			xml.append("<field").append(attribute("id", id)).append(attribute("value", request.keys().getOrDefault(id, request.screen().getOrDefault(id, ""))))
					.append(attribute("label", table.field(id).label())).append(" editable=\"true\"/>");
		}
		return xml.toString();
	}

	/**
	 * A detail function: without a commit request code it answers the record's fields (an empty
	 * record for ADD, a record with a key * for any value of it), the sent keys and fields shown
	 * over them, its computed fields as a list's, and CONTROL as the sent request code names it; with CONFIRM, SAVE or DELETE it applies
	 * the ACTION (ADD, COPY, RENAME, DELETE, otherwise change) to the store, the sent grids kept
	 * with the record. An add, copy, rename or change is answered with the record's fields (of a
	 * table with a description text, they name the text to write).
	 */
	private String detail(Request request, Store.Table table) {
		String action = action(request);
		opens(request, table, action);
		boolean commit = COMMIT_CODES.contains(request.global().getOrDefault("REQUESTCODE", ""))
				|| table.commitCodes.contains(request.global().getOrDefault("REQUESTCODE", "")) || table.direct.contains(action);
		String code = onCode(request, table);
		commit |= code != null;
		if (table.folder != null) {
			return folderDetail(request, table, action, commit);
		}
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : FunctionSpecs.keys(store, request.function(), table, table.keys())) {
			// a key of the rows (flag G) is the first sent row's (e.g. the object a compile is asked for)
			String sent = request.rows().isEmpty() || !table.gridKeys.contains(key.name()) ? "" : request.rows().get(0).getOrDefault(key.name(), "");
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), sent)));
		}
		Map<String, String> given = given(request, table);
		Map<String, String> added = table.addActions.get(action);
		commit |= added != null && action.equals(request.global().get("REQUESTCODE"));
		if (!table.takeouts.isEmpty()) {
			return takeOut(request, table);
		}
		if (!table.puts.isEmpty()) {
			return put(request, table);
		}
		if (("ADD".equals(action) || added != null) && !commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), keys.getOrDefault(f.name(), request.screen().getOrDefault(f.name(), ""))));
			table.filters.forEach(f -> record.put(f, request.keys().getOrDefault(f, request.screen().getOrDefault(f, ""))));
			return reply(request, screen(table, newValues(request, table, record, added), true));
		}
		if (("ADD".equals(action) || "COPY".equals(action) || added != null) && commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), request.screen().getOrDefault(f.name(), "")));
			newValues(request, table, record, added);
			String problem = check(table, record, true);
			if (problem != null) {
				return reply(request, screen(table, record, true) + problem);
			}
			table.records.add(record);
			keepGrids(request, table, record);
			return reply(request, applied(table, record));
		}
		List<Map<String, String>> found = given(table.find(withoutBlankOptionals(table, keys)), given);
		if (found.isEmpty() && templated(table, action, commit)) {
			found = given(table.template(keys), given);
		}
		found = found.isEmpty() && templated(table, action, commit) ? byGiven(table, keys, given) : found;
		if (found.isEmpty() && !commit && table.reply != null) {
			// a command or report keeps no records: its fields are shown as sent
			Map<String, String> blank = new LinkedHashMap<>();
			table.fields.forEach(f -> blank.put(f.name(), ""));
			found = List.of(blank);
		}
		if (found.isEmpty()) {
			// with an empty screen: the plug-in reads a detail's screen before its messages
			return reply(request, "<container type=\"SCREEN\"></container>" + error("Record " + keys.values() + " not found.", null));
		}
		Map<String, String> record = found.get(0);
		String written = written(request, table, asSent(record, keys, given), action, commit);
		if (written != null) {
			return reply(request, written);
		}
		String notCopied = commit ? copied(request, table, asSent(record, keys, given), action) : null;
		if (notCopied != null) {
			return reply(request, notCopied);
		}
		if (!commit && table.actions.containsKey(action)) {
			return reply(request, actionReply(table, record, table.actions.get(action)));
		}
		if (!commit) {
			Map<String, String> shown = new LinkedHashMap<>(record);
			shown.putAll(keys);
			shown.putAll(given);
			table.fields.stream().filter(f -> request.screen().containsKey(f.name())).forEach(f -> shown.put(f.name(), request.screen().get(f.name())));
			FunctionSpecs.compute(store, table, shown);
			control(request, table, shown);
			filled(record, shown);
			// a copy's keys are those of the new record, to be typed
			String fields = screen(table, shown, "COPY".equals(action), Set.of("COPY", "RENAME").contains(action), record);
			if ("RENAME".equals(action)) {
				// the fields that take the new key values, filled with the current ones
				fields = fields.replace("</container>", renameFields(table, record::get) + "</container>");
			}
			return reply(request, fields + message(request, table, shown));
		}
		if (code != null) {
			return reply(request, applyCode(request, table, record, code));
		}
		switch (action) {
		case "DELETE" -> {
			table.records.remove(record);
			table.texts.remove(record);
			table.grids.remove(record);
		}
		case "RENAME" -> {
			Map<String, String> renamed = new LinkedHashMap<>(record);
			table.renames.forEach((key, newField) -> renamed.put(key, request.keys().getOrDefault(newField, request.screen().getOrDefault(newField, ""))));
			String problem = check(table, renamed, true);
			if (problem != null) {
				return reply(request, screen(table, renamed, false) + problem);
			}
			record.putAll(renamed);
			return reply(request, applied(table, record));
		}
		default -> {
			Map<String, String> changed = new LinkedHashMap<>(record);
			table.fields.stream().filter(f -> !f.key() && !REPLY_FIELDS.contains(f.name()) && request.screen().containsKey(f.name()))
					.forEach(f -> changed.put(f.name(), request.screen().get(f.name())));
			String problem = check(table, changed, false);
			if (problem != null) {
				return reply(request, controlled(table, screen(table, changed, false), "ERROR") + problem);
			}
			record.putAll(changed);
			keepGrids(request, table, record);
			return reply(request, applied(table, record));
		}
		}
		// a delete at once answers the record, as the detail it stands for, as does one of a detail with related grids (its model reads them from every reply)
		return reply(request, table.direct.contains(action) || !table.relations.isEmpty() ? applied(table, record) : done(table, "DELETE".equals(action) ? null : record));
	}

	/**
	 * Whether a record with keys * (any value) stands in for one that the keys do not find: for a
	 * request that changes no record, and for a direct action that only writes the record into a
	 * file (a spool file's VIEW).
	 */
	private static boolean templated(Store.Table table, String action, boolean commit) {
		return !commit || table.direct.contains(action) && table.writes.containsKey(action);
	}

	/**
	 * The keys that the plug-in sends: the table's keys, its filter fields (e.g. the project of an
	 * object, which a project's list of objects and its Add object send) and its any fields.
	 */
	private static List<Store.FieldDef> listKeys(Store.Table table) {
		List<Store.FieldDef> keys = new ArrayList<>(table.keys());
		table.filters.forEach(filter -> keys.add(table.field(filter)));
		table.anys.forEach(any -> keys.add(table.field(any)));
		table.givens.forEach(given -> keys.add(table.field(given)));
		return keys;
	}

	/** The table's given fields that the request sends (as keys or on its screen), with their values. */
	private static Map<String, String> given(Request request, Store.Table table) {
		Map<String, String> given = new LinkedHashMap<>();
		for (String name : table.givens) {
			String sent = request.keys().getOrDefault(name, request.screen().get(name));
			if (sent != null) {
				given.put(name, sent);
			}
		}
		return given;
	}

	/** The keys without the table's optional keys that were left blank (line "optional KEY..."), which then select any record. */
	private static Map<String, String> withoutBlankOptionals(Store.Table table, Map<String, String> keys) {
		Map<String, String> sent = new LinkedHashMap<>(keys);
		sent.entrySet().removeIf(e -> table.optionals.contains(e.getKey()) && e.getValue().isBlank());
		return sent;
	}

	/** The records whose values of the given fields are the sent ones, * or empty (a record without one takes any). */
	private static List<Map<String, String>> given(List<Map<String, String>> records, Map<String, String> given) {
		return records.stream().filter(r -> given.entrySet().stream().allMatch(e -> r.getOrDefault(e.getKey(), "").isEmpty() || "*".equals(r.get(e.getKey()))
				|| e.getValue().equals(r.get(e.getKey())))).toList();
	}

	/**
	 * The records that have the given fields' sent values (* any value), for a request that sends
	 * them and leaves the keys blank (e.g. an object's spool file asked by the object); none else.
	 */
	private static List<Map<String, String>> byGiven(Store.Table table, Map<String, String> keys, Map<String, String> given) {
		if (given.isEmpty() || keys.values().stream().anyMatch(v -> !v.isBlank())) {
			return List.of();
		}
		return table.records().stream().filter(r -> given.entrySet().stream().allMatch(e -> "*".equals(r.get(e.getKey())) || e.getValue().equals(r.get(e.getKey())))).toList();
	}

	/** The record as it is shown: each value * (any) is the one sent for its field (a key or a given field; blank if none). */
	private static Map<String, String> asSent(Map<String, String> record, Map<String, String> keys, Map<String, String> given) {
		Map<String, String> sent = new LinkedHashMap<>(keys);
		sent.putAll(given);
		Map<String, String> shown = new LinkedHashMap<>(record);
		shown.replaceAll((id, value) -> "*".equals(value) ? sent.getOrDefault(id, "") : value);
		return shown;
	}

	/** A value of the record with {F} placeholders is shown with the shown values of the fields F (e.g. a member's path of its library). */
	private static void filled(Map<String, String> record, Map<String, String> shown) {
		Map<String, String> values = new LinkedHashMap<>(shown);
		values.values().removeIf(java.util.Objects::isNull);
		record.forEach((name, value) -> {
			if (value != null && value.contains("{")) {
				shown.put(name, fill(value, values));
			}
		});
	}

	private static Map<String, String> without(Map<String, String> values, List<String> names) {
		Map<String, String> result = new LinkedHashMap<>(values);
		result.keySet().removeAll(names);
		return result;
	}

	/**
	 * The table's screen fields (e.g. the folder of its files; one named F... is a filter field of
	 * the list view; "@F" is the list's key, a lookup that its keys give, or the record's field F;
	 * "+F" is a list's total of F) as fields of a reply's screen, labelled as the table's label line says; one that is a field of the table
	 * only on a list's screen (a detail's screen has it already). A list's filter or total and a
	 * reply's field are hidden in a detail (e.g. the add dialogs of a time entry and a link).
	 */
	private static String screenFields(Store.Table table, Map<String, String> values, boolean list) {
		StringBuilder xml = new StringBuilder();
		table.screen.entrySet().stream().filter(e -> list || table.field(e.getKey()) == null).forEach(e -> xml.append("<field").append(attribute("id", e.getKey()))
				.append(attribute("value", e.getValue().startsWith("@") ? values.getOrDefault(e.getValue().substring(1), "") : e.getValue().startsWith("+") ? values.getOrDefault(e.getValue(), "")
						: e.getValue())).append(attribute("label", table.labels.getOrDefault(e.getKey(), e.getKey())))
				.append(list || !e.getKey().startsWith("F") && !e.getValue().startsWith("+") && !REPLY_FIELDS.contains(e.getKey()) ? " editable=\"true\" visible=\"true\"/>" : " visible=\"false\"/>"));
		return xml.toString();
	}

	/**
	 * A new record's values: those of its add action (e.g. a link's type; "@F" is the value sent in
	 * F) where it has none, and the next number in the table's number field where it has none or one
	 * that another record has (a copy's).
	 */
	private static Map<String, String> newValues(Request request, Store.Table table, Map<String, String> record, Map<String, String> added) {
		if (added != null) {
			added.forEach((id, value) -> record.merge(id, value.startsWith("@") ? request.screen().getOrDefault(value.substring(1), "") : value,
					(old, given) -> old.isBlank() ? given : old));
		}
		if (table.number != null && (record.getOrDefault(table.number, "").isBlank() || table.records.stream().anyMatch(r -> record.get(table.number).equals(r.get(table.number))))) {
			int next = table.records.stream().mapToInt(r -> Integer.parseInt("0" + r.getOrDefault(table.number, "").strip())).max().orElse(0) + 1;
			record.put(table.number, String.format("%0" + table.field(table.number).length() + "d", next));
		}
		return record;
	}

	/**
	 * The reply to an applied change of a table with done fields (e.g. CONTROL=DONE): the record's
	 * fields (if it is kept) and those; empty without done fields.
	 */
	private static String done(Store.Table table, Map<String, String> record) {
		String fields = record == null ? "<container type=\"SCREEN\"></container>" : screen(table, record, false);
		return table.done.isEmpty() ? "" : fields.replace("</container>", doneFields(table) + "</container>");
	}

	private static String doneFields(Store.Table table) {
		StringBuilder xml = new StringBuilder();
		table.done.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value)).append(" visible=\"false\"/>"));
		return xml.toString();
	}

	/**
	 * A request code of a record (e.g. a test of its connection) that the table answers with a
	 * message: its text with each {FIELD} replaced by the record's value, its values set in the
	 * record, with the record's fields; a field that the text names and the record leaves empty is
	 * answered as an error instead, changing nothing.
	 */
	private static String actionReply(Store.Table table, Map<String, String> record, Map<String, String> action) {
		java.util.regex.Matcher names = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(action.get("*TEXT"));
		StringBuilder text = new StringBuilder();
		while (names.find()) {
			String value = record.getOrDefault(names.group(1), "");
			if (value.isBlank()) {
				Store.FieldDef field = table.field(names.group(1));
				return screen(table, record, false) + error((field == null ? names.group(1) : field.label()) + " must not be empty.", names.group(1));
			}
			names.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(value));
		}
		names.appendTail(text);
		action.keySet().stream().filter(id -> !id.equals("*TEXT")).forEach(id -> record.put(id, action.get(id)));
		return screen(table, record, false) + "<container type=\"MESSAGELIST\"><array><item severity=\"10\"" + attribute("value", text.toString()) + " async=\"false\"/></array></container>";
	}

	/**
	 * The table's row values (e.g. a finding's status once overridden) set in the records that each
	 * sent row names by its keys, and in the row; not for a row with a check box of its own (flag E)
	 * left unticked (a row sent without its box was chosen by it).
	 */
	private static void applyRows(Store.Table table, List<Map<String, String>> rows) {
		for (Map<String, String> row : rows) {
			boolean ticked = table.editable.stream().filter(id -> "B".equals(table.field(id).type())).allMatch(id -> !row.containsKey(id) || "true".equals(row.get(id)));
			if (!table.rowValues.isEmpty() && ticked) {
				Map<String, String> keys = new LinkedHashMap<>();
				table.keys().forEach(k -> keys.put(k.name(), row.getOrDefault(k.name(), "")));
				table.find(keys).forEach(record -> record.putAll(table.rowValues));
				row.putAll(table.rowValues);
			}
		}
	}

	/**
	 * The records that the sent rows add to other tables (table line "imports TABLE F=v ... | F=VALUE
	 * | ..."; e.g. the files of an import as objects): if the request sends the values F=v, each row
	 * adds a record to TABLE with the values, each {F} the row's value of F (else the sent one), the
	 * table's lookups and the next number of its number line; not one whose keys are empty or taken.
	 */
	private void imports(Request request, Store.Table table, List<Map<String, String>> rows) {
		for (String line : table.imports) {
			String[] cells = line.split("\\|");
			String[] when = cells[0].strip().split("\\s+");
			Store.Table target = store.tables.get(when[0]);
			if (!sends(request, when, 1)) {
				continue;
			}
			for (Map<String, String> row : rows) {
				Map<String, String> sent = new LinkedHashMap<>(request.keys());
				sent.putAll(row);
				Map<String, String> record = new LinkedHashMap<>();
				target.fields.forEach(f -> record.put(f.name(), ""));
				for (int i = 1; i < cells.length; i++) {
					String[] pair = cells[i].split("=", 2);
					record.put(pair[0].strip(), fill(pair[1].strip(), sent));
				}
				FunctionSpecs.compute(store, target, record);
				newValues(request, target, record, null);
				Map<String, String> keys = new LinkedHashMap<>();
				target.keys().forEach(k -> keys.put(k.name(), record.get(k.name())));
				if (!keys.containsValue("") && target.find(keys).isEmpty()) {
					target.records.add(record);
				}
			}
		}
	}

	/**
	 * The records of other tables that the sent rows name, changed (table line "keeps TABLE R>F F=v ... |
	 * F=VALUE | ..."; e.g. the object whose source a requested file is, which then names that file as its
	 * local copy): if the request sends the values F=v, each row sets in the TABLE records whose F is the
	 * row's value of R these values ({F}: the row's value of F, else the sent one); it adds none.
	 */
	private void keeps(Request request, Store.Table table, List<Map<String, String>> rows) {
		for (String line : table.keeps) {
			String[] cells = line.split("\\|");
			String[] when = cells[0].strip().split("\\s+");
			String[] named = when[1].split(">");
			if (!sends(request, when, 2)) {
				continue;
			}
			for (Map<String, String> row : rows) {
				Map<String, String> sent = new LinkedHashMap<>(request.keys());
				sent.put("*USER", request.global().get("*USER"));
				sent.putAll(row);
				for (Map<String, String> record : store.tables.get(when[0]).find(Map.of(named[1], sent.getOrDefault(named[0], "")))) {
					for (int i = 1; i < cells.length; i++) {
						record.put(cells[i].split("=", 2)[0].strip(), fill(cells[i].split("=", 2)[1].strip(), sent));
					}
				}
			}
		}
	}

	/** True if the request sends the values F=v that the words name from the given one on. */
	private static boolean sends(Request request, String[] words, int from) {
		return List.of(words).subList(from, words.length).stream().allMatch(pair -> pair.split("=", 2)[1].equals(request.keys().get(pair.split("=", 2)[0])));
	}

	/**
	 * The files that the sent rows carry through the commit folder (table lines "stages" and "moves"),
	 * if the request sends the values F=v. "stages F=v ... | PATH | FROM>TO": each row's IFS file PATH
	 * ({F}: the row's value of F, else the sent one) is copied into the commit folder as the row's
	 * CMTOBJ, for the plug-in to copy it from there into the user's folder, which the row's OBJPTH
	 * answers: its start that the sent FROM is replaced by the sent TO (e.g. an IFS folder's files
	 * into a workspace folder). "moves F=v ... | TABLE F=v ... | PATH": the file that the plug-in wrote
	 * into the commit folder as a row's CMTOBJ is moved to the IFS file PATH ({F}: the record's value
	 * of F) of the TABLE record (* any value) that the row's values of TABLE's keys and the values
	 * F=v name (e.g. a committed file where the object's committed source is read); a row that names
	 * none leaves it there.
	 */
	private void files(Request request, Store.Table table, List<Map<String, String>> rows) {
		for (String line : table.files) {
			String[] cells = line.split("\\|");
			if (!sends(request, cells[0].strip().split("\\s+"), 1)) {
				continue;
			}
			for (Map<String, String> row : rows) {
				Path staged = store.ifsPath(store.settings.get("commitPath") + "/" + row.get("CMTOBJ"));
				try {
					if (line.startsWith("stages")) {
						Map<String, String> sent = new LinkedHashMap<>(request.keys());
						sent.putAll(row);
						Files.copy(store.ifsPath(fill(cells[1].strip(), sent)), staged, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						String[] paths = cells[2].strip().split(">");
						String from = request.keys().getOrDefault(paths[0], "");
						row.computeIfPresent("OBJPTH", (id, path) -> path.startsWith(from) ? request.keys().getOrDefault(paths[1], "") + path.substring(from.length()) : path);
						continue;
					}
					String[] named = cells[1].strip().split("\\s+");
					Store.Table target = store.tables.get(named[0]);
					Map<String, String> keys = new LinkedHashMap<>();
					target.keys().stream().filter(k -> !row.getOrDefault(k.name(), "").isBlank()).forEach(k -> keys.put(k.name(), row.get(k.name())));
					List.of(named).subList(1, named.length).forEach(pair -> keys.put(pair.split("=", 2)[0], pair.split("=", 2)[1]));
					List<Map<String, String>> found = keys.size() < named.length ? List.of() : target.template(keys);
					if (!found.isEmpty() && Files.exists(staged)) {
						Path committed = store.ifsPath(fill(cells[2].strip(), found.get(0)));
						Files.createDirectories(committed.getParent());
						Files.move(staged, committed, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					}
				} catch (IOException | RuntimeException e) {
					row.put("ERRMSG", "The file of " + row.get("MDOBJN") + " is not in the IFS.");
				}
			}
		}
	}

	/**
	 * Takes the records of each sent row out of what the sent keys name (e.g. objects out of a
	 * task): in the records of the takeout table that match the sent keys and the row, the last
	 * named of the takeout fields and those after it are cleared.
	 */
	private String takeOut(Request request, Store.Table table) {
		Store.Table target = store.tables.get(table.takeouts.get(0));
		List<String> fields = table.takeouts.subList(1, table.takeouts.size());
		int from = 0;
		for (int i = 0; i < fields.size(); i++) {
			from = request.keys().getOrDefault(fields.get(i), "").isBlank() ? from : i;
		}
		for (Map<String, String> row : request.rows()) {
			Map<String, String> match = nonBlank(request.keys());
			match.putAll(row);
			for (Map<String, String> record : target.find(match)) {
				fields.subList(from, fields.size()).forEach(f -> record.put(f, ""));
			}
		}
		return reply(request, done(table, null));
	}

	/**
	 * Changes the record named by the sent keys (e.g. a project's or task's status): of the put
	 * tables, the last whose keys are all sent takes the put values ("@F": the value sent in F).
	 */
	private String put(Request request, Store.Table table) {
		Map<String, String> sent = new LinkedHashMap<>(nonBlank(request.screen()));
		sent.putAll(nonBlank(request.keys()));
		Map<String, Map<String, String>> found = new LinkedHashMap<>();
		table.puts.forEach((name, values) -> {
			Store.Table target = store.tables.get(name);
			Map<String, String> keys = new LinkedHashMap<>();
			target.keys().forEach(k -> keys.put(k.name(), sent.getOrDefault(k.name(), "")));
			if (!keys.containsValue("") && !target.find(keys).isEmpty()) {
				found.clear();
				found.put(name, target.find(keys).get(0));
			}
		});
		if (found.isEmpty()) {
			return reply(request, error("Record " + sent.values() + " not found.", null));
		}
		found.forEach((name, record) -> table.puts.get(name)
				.forEach((id, value) -> record.put(id, value.startsWith("@") ? sent.getOrDefault(value.substring(1), "") : value)));
		return reply(request, done(table, null));
	}

	/** *EXPAND or *COLLAPSE: the rows of the tables with an expandkey whose keys match the sent ones are sent expanded, or collapsed. */
	private String expandState(Request request, boolean expand) {
		for (Store.Table table : store.tables.values()) {
			if (table.expandKey != null && request.keys().keySet().containsAll(List.of(table.expandKey.split(";")))) {
				Map<String, String> keys = new LinkedHashMap<>();
				for (String key : table.expandKey.split(";")) {
					keys.put(key, request.keys().get(key));
				}
				table.find(keys).forEach(r -> r.put("*EXPAND", String.valueOf(expand)));
			}
		}
		return reply(request, "");
	}

	/** The sent grids (e.g. the custom fields SFLFLD of a detail), kept with the record in place of its earlier rows. */
	private static void keepGrids(Request request, Store.Table table, Map<String, String> record) {
		request.grids().forEach((grid, rows) -> table.grids.computeIfAbsent(record, r -> new LinkedHashMap<>()).put(grid, rows));
	}

	/**
	 * A request code of the function's [requestcodes] sets the CONTROL field (the step that
	 * follows) to the code's third column: NEXT moves on, a code without one (VERIFY) is a check
	 * that leaves it empty.
	 */
	private void control(Request request, Store.Table table, Map<String, String> record) {
		String code = request.global().getOrDefault("REQUESTCODE", "");
		for (String[] known : store.requestCodes.getOrDefault(request.function(), List.of())) {
			if (known[0].equals(code) && table.field("CONTROL") != null) {
				record.put("CONTROL", known.length > 2 ? known[2] : "");
			}
		}
	}

	/**
	 * A description text (textread), or a block of it written (textwrite): the record is the one of
	 * the table whose "text" line names the sent keys (e.g. GETPROJ=MDPROJ); the first block
	 * (MDCMTN 0) replaces the text, a later one is added to it. The text comes in one block.
	 */
	private String text(Request request, Store.Table box, boolean write) {
		Map<String, String> keys = new LinkedHashMap<>();
		box.keys().stream().map(Store.FieldDef::name).filter(k -> !request.keys().getOrDefault(k, "").isBlank())
				.forEach(k -> keys.put(k, request.keys().get(k)));
		for (Store.Table table : store.tables.values()) {
			List<Map<String, String>> found = table.text == null || !new HashSet<>(table.textKeys.values()).equals(keys.keySet()) ? List.of()
					: table.find(keys);
			if (!found.isEmpty()) {
				if (write) {
					boolean first = "0".equals(request.keys().getOrDefault("MDCMTN", "0"));
					table.texts.merge(found.get(0), request.keys().getOrDefault(table.text, ""), (old, block) -> first ? block : old + block);
				}
				return reply(request, "<container type=\"SCREEN\"><field" + attribute("id", table.text) + attribute("value", table.texts.getOrDefault(found.get(0), ""))
						+ "/><field id=\"MORE\" value=\"false\"/><field id=\"MDCMTN\" value=\"" + (write ? 1 : 0) + "\"/></container>");
			}
		}
		return reply(request, "<container type=\"SCREEN\"><field id=\"MORE\" value=\"false\"/><field id=\"MDCMTN\" value=\"0\"/></container>"
				+ (write ? error("Record " + keys.values() + " not found.", null) : ""));
	}

	/** Whether the field is a column of a list: not a reply's field (CONTROL, REFRESH, ...), nor one of its screen (flag F). */
	private static boolean column(Store.Table table, String name) {
		return !REPLY_FIELDS.contains(name) && !table.screenFields.contains(name);
	}

	/** A field computed from other records (has, gather; e.g. a project's Has objects): no input of a new record. */
	private static boolean gathered(Store.Table table, String name) {
		return table.computed.stream().anyMatch(line -> line.matches("(has|gather) " + name + "=.*"));
	}

	/** A table with a CONTROL field answers a change with it (ERROR for an error, else empty), as an editor reads it. */
	private static String controlled(Store.Table table, String screen, String control) {
		return table.field("CONTROL") == null ? screen : screen.replaceFirst("<field id=\"CONTROL\" value=\"[^\"]*\"", "<field id=\"CONTROL\"" + attribute("value", control));
	}

	/**
	 * The items of a list's row: the record's values (of a table "of" another, its own fields'),
	 * without the reply fields, each with a severity (0: no error), which the plug-in copies into its fields; a field of flag
	 * E editable.
	 */
	private static String rowItems(Store.Table table, Map<String, String> record) {
		Map<String, String> values = new LinkedHashMap<>(record);
		if (table.source != null) {
			values.clear();
			table.fields.forEach(field -> values.put(field.name(), record.getOrDefault(field.name(), "")));
		}
		values.keySet().removeIf(name -> !column(table, name) || name.startsWith("*"));
		StringBuilder xml = new StringBuilder();
		values.forEach((id, value) -> xml.append(item(id, value).replace("/>", " severity=\"0\"" + (table.editable.contains(id) ? " editable=\"true\"" : "") + "/>")));
		return xml.toString();
	}

	/**
	 * A request with rows to a table with "on" lines (a list's rows sent back, the selected rows of
	 * a dialog): the code of an "on" line that it sends is applied to the records of the selected
	 * rows (a row that carries fields of flag E is selected if one is true; none selected is an
	 * error). The answer is the records that the rows name, as a list with CONTROL (DONE after a
	 * code, ERROR after an error, else empty) and REFRESH (which a table declares as fields where
	 * the plug-in reads them from its model), both hidden (a dialog of the rows does not show them).
	 */
	private String rows(Request request, Store.Table table) {
		String code = onCode(request, table);
		List<Map<String, String>> named = new ArrayList<>();
		List<Map<String, String>> selected = new ArrayList<>();
		Map<Map<String, String>, Map<String, String>> answers = new IdentityHashMap<>();
		boolean refused = false;
		for (Map<String, String> row : request.rows()) {
			Map<String, String> keys = new LinkedHashMap<>();
			table.keys().forEach(k -> keys.put(k.name(), row.getOrDefault(k.name(), request.keys().getOrDefault(k.name(), request.screen().getOrDefault(k.name(), "")))));
			if (keys.containsValue("")) {
				// a row that names no record, e.g. the "all" row of a selection
				continue;
			}
			for (Map<String, String> record : table.find(keys)) {
				if (named.stream().noneMatch(r -> r == record)) {
					named.add(record);
				}
				if (answerRow(table, record, row, code, answers)) {
					refused = true;
					continue;
				}
				if (table.editable.stream().noneMatch(row::containsKey) || table.editable.stream().anyMatch(f -> "true".equals(row.get(f)))) {
					selected.add(record);
				}
			}
		}
		String problem = code != null && selected.isEmpty() && !refused ? error("Select at least one row.", null) : null;
		if (code != null && problem == null) {
			selected.forEach(record -> record.putAll(table.onCodes.get(code)));
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		xml.append("<field id=\"CONTROL\"").append(attribute("value", problem != null ? "ERROR" : code != null ? "DONE" : "")).append(" visible=\"false\"/>");
		xml.append("<field id=\"REFRESH\"").append(attribute("value", String.valueOf(code != null && problem == null))).append(" visible=\"false\"/>");
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid"))).append(" moreRows=\"false\">")
				.append(header(table.fields.stream().filter(f -> column(table, f.name())).toList()));
		if (!named.isEmpty()) {
			xml.append("<rows>");
			for (int nr = 1; nr <= named.size(); nr++) {
				xml.append("<row nr=\"").append(nr).append("\">").append(rowItems(table, answers.getOrDefault(named.get(nr - 1), named.get(nr - 1)))).append("</row>");
			}
			xml.append("</rows>");
		}
		return reply(request, xml.append("</grid></container>").append(problem == null ? "" : problem).toString());
	}

	/**
	 * The answer to a sent row of a table with a refuse line (e.g. a check's findings, keyed by the
	 * row's number): the record with the sent row's values of the fields it lacks (echoed); a record
	 * whose refuse field lists the code (e.g. ACTION=RECOMP: RECOMP) is not changed, its answer takes
	 * the refusal's values ("@F": the record's F). True if refused.
	 */
	private static boolean answerRow(Store.Table table, Map<String, String> record, Map<String, String> row, String code,
			Map<Map<String, String>, Map<String, String>> answers) {
		if (table.refuseField == null) {
			return false;
		}
		Map<String, String> answer = new LinkedHashMap<>(record);
		table.fields.forEach(f -> answer.putIfAbsent(f.name(), row.getOrDefault(f.name(), "")));
		answers.put(record, answer);
		if (code == null || !List.of(record.getOrDefault(table.refuseField, "").split(",")).contains(code.split("=", 2)[1])) {
			answered(table, record, code, answer);
			return false;
		}
		table.refusal.forEach((id, value) -> answer.put(id, value.startsWith("@") ? record.getOrDefault(value.substring(1), "") : value));
		return true;
	}

	/**
	 * The values of the table's answer line for the code (e.g. a finding's MODIFY: the function that
	 * follows, NXTFUN) in the sent row's answer ("@F": the record's F); the record keeps none of them.
	 */
	private static void answered(Store.Table table, Map<String, String> record, String code, Map<String, String> answer) {
		table.answers.getOrDefault(code, Map.of()).forEach((id, value) -> answer.put(id, value.startsWith("@") ? record.getOrDefault(value.substring(1), "") : value));
	}

	/**
	 * The trigger of the table's "on" lines that the request matches: ACTION=X, REQUESTCODE=X or
	 * FUNCTION=X as sent; null if none.
	 */
	private static String onCode(Request request, Store.Table table) {
		for (String trigger : table.onCodes.keySet()) {
			String[] pair = trigger.split("=", 2);
			if (pair[1].equals(request.global().getOrDefault(pair[0], ""))) {
				return trigger;
			}
		}
		return null;
	}

	/**
	 * Applies a request code of an "on" line to the record: the non-blank values sent of its other
	 * fields, then the line's values (*DELETE: the record is deleted); an empty required field leaves
	 * it unchanged (the error is answered with the values sent). The reply's containers: the record,
	 * with CONTROL if the line names one (e.g. CONTROL=REFRESH: the view refreshes) and the line's
	 * values of a reply's fields (e.g. DONE=true), which the record does not keep.
	 */
	private static String applyCode(Request request, Store.Table table, Map<String, String> record, String code) {
		Map<String, String> changed = new LinkedHashMap<>(record);
		// the values a dialog sends with the code (e.g. a target folder), not the empty ones it sends back (e.g. the reset dialog's)
		table.fields.stream().filter(f -> !f.key() && !request.screen().getOrDefault(f.name(), "").isBlank()).forEach(f -> changed.put(f.name(), request.screen().get(f.name())));
		Map<String, String> values = new LinkedHashMap<>(table.onCodes.get(code));
		if (values.containsKey("*DELETE")) {
			// a request that deletes the record at once (e.g. ACTION=DELETE without a request code)
			table.records.remove(record);
			return screen(table, record, false);
		}
		String control = values.remove("CONTROL");
		Map<String, String> sent = new LinkedHashMap<>(changed);
		changed.putAll(values);
		String problem = check(table, changed, false);
		if (problem != null) {
			// answered as sent, without the line's values (e.g. DONE=true would end the dialog)
			return screen(table, sent, false) + problem;
		}
		// a reply's field (e.g. DONE) is answered, not kept with the record
		changed.forEach((id, value) -> {
			if (!REPLY_FIELDS.contains(id)) {
				record.put(id, value);
			}
		});
		String fields = screen(table, changed, false, false, record);
		return control == null ? fields : fields.replace("</container>", "<field id=\"CONTROL\"" + attribute("value", control) + "/></container>");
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

	private static String screen(Store.Table table, Map<String, String> record, boolean newRecord) {
		return screen(table, record, newRecord, newRecord, record);
	}

	/**
	 * The record's fields (those of flag H hidden, the reply's fields and, in a new or renamed record
	 * (newState), those computed from other records or of its state hidden; these are never editable: shown, they are read only); the keys are editable only in a new
	 * record; the description text, the hidden fields that name it (the plug-in reads and writes
	 * the text by them) and the grid of custom fields, if the table has one; the grids kept with
	 * the stored record.
	 */
	private static String screen(Store.Table table, Map<String, String> record, boolean newRecord, boolean newState, Map<String, String> stored) {
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		// the only fields that the record shows (line "shows"), e.g. those of a request's reason
		List<String> own = table.shows.entrySet().stream().filter(e -> e.getKey().split("=", 2)[1].equals(record.get(e.getKey().split("=", 2)[0]))).map(Map.Entry::getValue)
				.findFirst().orElse(null);
		for (Store.FieldDef field : table.fields) {
			String value = record.get(field.name());
			// computed from other records or of its state: what the server keeps, never an input (read only where it is shown)
			boolean kept = gathered(table, field.name()) || table.state.contains(field.name());
			// hidden, no input (a dialog would clear it): a reply's field and, in a new or renamed record, a kept one
			boolean internal = REPLY_FIELDS.contains(field.name()) || newState && kept;
			xml.append("<field").append(attribute("id", field.name()))
					.append(attribute("value", table.encoded.contains(field.name()) ? java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) : value))
					.append(attribute("label", field.label())).append(attribute("editable", String.valueOf(!internal && !kept && (newRecord || !field.key()))))
					.append(internal || table.hidden.contains(field.name()) || own != null && !own.contains(field.name()) ? " visible=\"false\"" : "").append("/>");
		}
		xml.append(screenFields(table, record, false));
		Map<String, List<Map<String, String>>> grids = new LinkedHashMap<>();
		if (table.text != null) {
			xml.append("<field").append(attribute("id", table.text)).append(attribute("value", table.texts.getOrDefault(stored, ""))).append(" editable=\"true\"/>");
			table.textKeys.forEach((id, key) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", record.get(key))).append(" visible=\"false\"/>"));
			grids.put("SFLFLD", List.of());
		}
		grids.putAll(table.grids.getOrDefault(stored, Map.of()));
		table.relations.forEach((id, related) -> grids.put(id, related(related, record)));
		grids.forEach((id, rows) -> {
			xml.append("<grid").append(attribute("id", id)).append(">");
			if ("SFLFLD".equals(id)) {
				xml.append("<header><item id=\"MDFDSC\" value=\"Field\" sequence=\"1\"/><item id=\"MDFVAL\" value=\"Value\" sequence=\"2\"/></header>");
			} else if (table.relations.containsKey(id)) {
				xml.append(header(table.relations.get(id).fields));
			}
			if (!rows.isEmpty()) {
				xml.append("<rows>");
				for (int nr = 1; nr <= rows.size(); nr++) {
					// an item of a kept row may be changed
					xml.append("<row nr=\"").append(nr).append("\">");
					rows.get(nr - 1).forEach((item, value) -> xml.append(item(item, value).replace("/>", " editable=\"true\"/>")));
					xml.append("</row>");
				}
				xml.append("</rows>");
			}
			xml.append("</grid>");
		});
		return xml.append("</container>").toString();
	}

	/**
	 * A detail that assigns the records of its sent rows (table line "assign TABLE FIELD=value ..."),
	 * e.g. objects to a release package: if its required fields are sent, the records of TABLE that
	 * match a row take the values ("@F": the value sent in F). The reply: the sent fields, CONTROL
	 * DONE (ERROR with the message of an empty required field) and the rows, to be refreshed
	 * (REFRESH) and done (ROWDONE), each with the values of the table's answer line for TABLE
	 * ("answer TABLE F=@R ...", "@R": the assigned record's R; e.g. a request's object's request and
	 * message, OBJREQ and ERRMSG) and ERRMSG, if none, empty.
	 */
	private String assign(Request request, Store.Table table) {
		Map<String, String> sent = new LinkedHashMap<>(request.screen());
		sent.putAll(request.keys());
		Map<String, String> fields = new LinkedHashMap<>();
		table.fields.stream().filter(f -> !table.gridKeys.contains(f.name())).forEach(f -> fields.put(f.name(), sent.getOrDefault(f.name(), "")));
		String problem = null;
		for (Store.FieldDef field : table.fields) {
			if (problem == null && field.required() && fields.get(field.name()).isBlank()) {
				problem = error(field.label() + " must not be empty.", field.name());
			}
		}
		List<String> targetFields = table.assignTo.fields.stream().map(Store.FieldDef::name).toList();
		imports(request, table, problem == null ? request.rows() : List.of());
		for (Map<String, String> row : problem == null ? request.rows() : List.<Map<String, String>>of()) {
			Map<String, String> match = new LinkedHashMap<>(row);
			match.keySet().retainAll(targetFields);
			// a blank value (an imported object's request) selects any
			match.values().removeIf(String::isBlank);
			for (Map<String, String> record : table.assignTo.find(match)) {
				table.assignments.forEach((field, value) -> record.put(field, value.startsWith("@") ? sent.getOrDefault(value.substring(1), "") : value));
				answered(table, record, table.assignTo.name, row);
			}
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		fields.put("CONTROL", problem == null ? "DONE" : "ERROR");
		fields.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value))
				.append(table.field(id) == null ? "" : attribute("label", table.field(id).label())).append(" editable=\"true\"/>"));
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid"))).append("><rows>");
		int nr = 1;
		for (Map<String, String> row : request.rows()) {
			xml.append("<row nr=\"").append(nr++).append("\">");
			row.putIfAbsent("ERRMSG", "");
			// with its severity, as a row's items are (the plug-in takes them into its fields)
			row.forEach((id, value) -> xml.append(item(id, value).replace("/>", " severity=\"0\"/>")));
			xml.append(item("REFRESH", "true")).append(item("ROWDONE", String.valueOf(problem == null))).append("</row>");
		}
		return reply(request, xml.append("</rows></grid></container>").append(problem == null ? "" : problem).toString());
	}

	/**
	 * A detail request without an ACTION, nor one of its thread, to a table with an "opens" line is
	 * answered with the line's ACTION (the mode that the record opens in, e.g. EDIT: an object's
	 * editor offers the changes of its project table).
	 */
	private static void opens(Request request, Store.Table table, String action) {
		if (table.opens != null && action.isBlank()) {
			request.global().put("ACTION", table.opens);
		}
	}

	/**
	 * The request to a detail with an assign line; one committed (SAVE, CONFIRM) without rows to a
	 * table without grid keys (e.g. an object added to a project from its editor) with one row: its
	 * sent keys that are fields of the assigned table (e.g. the request number MDREQN).
	 */
	private static Request keyRow(Request request, Store.Table table) {
		Map<String, String> row = nonBlank(request.keys());
		row.keySet().retainAll(table.assignTo.fields.stream().map(Store.FieldDef::name).toList());
		boolean committed = COMMIT_CODES.contains(request.global().getOrDefault("REQUESTCODE", ""));
		return !request.rows().isEmpty() || !committed || !table.gridKeys.isEmpty() || row.isEmpty() ? request
				: new Request(request.global(), request.keys(), request.screen(), List.of(row), request.grids());
	}

	/** A grid's header: the fields' labels, in their order. */
	private static String header(List<Store.FieldDef> fields) {
		StringBuilder xml = new StringBuilder("<header>");
		for (int column = 1; column <= fields.size(); column++) {
			xml.append("<item").append(attribute("id", fields.get(column - 1).name())).append(attribute("value", fields.get(column - 1).label()))
					.append(attribute("sequence", String.valueOf(column))).append("/>");
		}
		return xml.append("</header>").toString();
	}

	/**
	 * A function that deletes the records of another table that its sent rows name (table line "drop
	 * TABLE FIELD"), e.g. objects by their request: asked with rows, it answers CONTROL GRID and a
	 * row of its fields per record, to be confirmed (a record of this table with the row's keys gives
	 * its values: a message in FIELD keeps the record; E fields are check boxes, editable without
	 * one); the rows sent back with CONFIRM delete the records without a message, CONTROL DONE.
	 */
	private String drop(Request request, Store.Table table) {
		boolean confirm = "CONFIRM".equals(request.global().get("REQUESTCODE"));
		List<String> targetFields = table.dropFrom.fields.stream().map(Store.FieldDef::name).toList();
		List<Store.FieldDef> columns = table.fields.stream().filter(f -> !"CONTROL".equals(f.name())).toList();
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\"><field id=\"CONTROL\"").append(attribute("value", confirm ? "DONE" : "GRID")).append("/>");
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid"))).append(" moreRows=\"false\">").append(header(columns)).append("<rows>");
		int nr = 1;
		for (Map<String, String> row : request.rows()) {
			Map<String, String> keys = new LinkedHashMap<>();
			table.gridKeys.forEach(key -> keys.put(key, row.getOrDefault(key, "")));
			Map<String, String> own = table.find(keys).stream().findFirst().orElse(Map.of());
			boolean kept = !own.getOrDefault(table.dropMessage, "").isBlank();
			keys.keySet().retainAll(targetFields);
			for (Map<String, String> record : table.dropFrom.find(keys)) {
				if (confirm && !kept) {
					table.dropFrom.records.remove(record);
				}
				if (confirm) {
					continue;
				}
				xml.append("<row nr=\"").append(nr++).append("\">");
				for (Store.FieldDef field : columns) {
					String value = own.getOrDefault(field.name(), "").isBlank() ? record.getOrDefault(field.name(), "") : own.get(field.name());
					boolean box = table.editable.contains(field.name());
					xml.append(item(field.name(), box && value.isBlank() ? "false" : value).replace("/>", " severity=\"0\"" + (box && !kept ? " editable=\"true\"/>" : "/>")));
				}
				xml.append("</row>");
			}
		}
		return reply(request, xml.append("</rows></grid></container>").toString());
	}

	/**
	 * The request's ACTION; a request without one takes the ACTION of the request that opened its
	 * THREAD (a dialog's request code sends none), and a request code DELETE without one is a
	 * DELETE (a removal sends its request code only).
	 */
	private String action(Request request) {
		Request start = threadStarts.get(thread(request));
		String action = request.global().getOrDefault("ACTION", "");
		action = action.isBlank() && start != null ? start.global().getOrDefault("ACTION", "") : action;
		return action.isBlank() && "DELETE".equals(request.global().get("REQUESTCODE")) ? "DELETE" : action;
	}

	/**
	 * The records of a list and, for an IFS folder table, the entries of the sent folder that they
	 * do not name (none for a sent folder that is none: the plug-in puts the chosen entry after it).
	 */
	private List<Map<String, String>> folderEntries(Store.Table table, Map<String, String> keys, List<Map<String, String>> records) {
		if (table.folder == null) {
			return records;
		}
		List<Map<String, String>> entries = new ArrayList<>(records);
		store.folderRecords(table, keys.get(table.folder[0])).stream()
				.filter(e -> records.stream().noneMatch(r -> r.get(table.folder[1]).equals(e.get(table.folder[1])))).forEach(entries::add);
		return entries;
	}

	/**
	 * The reply to an applied add, copy, rename or change (or a delete at once): the record's fields
	 * (a tree labels its new node with them, an editor shows them after its save) with its grids,
	 * and the done fields.
	 */
	private static String applied(Store.Table table, Map<String, String> record) {
		return screen(table, record, false).replace("</container>", doneFields(table) + "</container>");
	}

	/** An amend function: the record with the sent keys takes the other values sent (its layout sends all fields as keys). */
	private String amend(Request request, Store.Table table) {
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

	/**
	 * An applied action or request code of a detail that writes the record into an IFS file (line
	 * "writes"): the record's fields with the file's path in MDPATH, and the message of the line; a
	 * field that the path or message names and the record (or the request) leaves empty is answered
	 * as an error. Null if none applies.
	 */
	private String written(Request request, Store.Table table, Map<String, String> record, String action, boolean commit) {
		String code = request.global().getOrDefault("REQUESTCODE", "");
		String[] write = commit ? table.writes.getOrDefault(code, table.writes.get(action)) : null;
		if (write == null) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<>(record);
		values.putAll(nonBlank(request.screen()));
		String problem = emptyPlaceholder(table, String.join(" ", write), values);
		if (problem != null) {
			return screen(table, values, false) + problem;
		}
		String path = writeFile(table, fill(write[1], values), List.of(values));
		if (path == null) {
			return error("The file " + fill(write[1], values) + " is not in the IFS.", null);
		}
		values.put("PATH", path);
		Map<String, String> answered = new LinkedHashMap<>(record);
		answered.put("MDPATH", path);
		String fields = screen(table, answered, false);
		if (table.field("MDPATH") == null) {
			fields = fields.replace("</container>", "<field id=\"MDPATH\"" + attribute("value", path) + "/></container>");
		}
		return fields + (write.length > 2 ? info(fill(write[2], values)) : "");
	}

	/**
	 * An applied action or request code of a detail that copies an IFS file (line "copies CODE | FROM
	 * | TO"): the file FROM is copied to TO ({FIELD}: the value sent, else the record's), replacing it.
	 * Null once copied (or if none applies), else the problem, answered with the fields as sent: an
	 * empty field that a path names, a FROM that is no file, a folder of TO that does not exist.
	 */
	private String copied(Request request, Store.Table table, Map<String, String> record, String action) {
		String[] copy = table.copies.getOrDefault(request.global().getOrDefault("REQUESTCODE", ""), table.copies.get(action));
		if (copy == null) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<>(record);
		values.putAll(nonBlank(request.screen()));
		String from = fill(copy[1], values);
		String to = fill(copy[2], values);
		String problem = emptyPlaceholder(table, copy[1] + " " + copy[2], values);
		Path source = store.ifsPath(from);
		Path target = store.ifsPath(to);
		if (problem == null && (source == null || !Files.isRegularFile(source))) {
			problem = error("File " + from + " does not exist.", null);
		} else if (problem == null && (target == null || !Files.isDirectory(target.getParent()))) {
			problem = error("Folder " + to.replaceFirst("/+[^/]*$", "") + " does not exist.", null);
		}
		try {
			if (problem == null) {
				Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			problem = error("File " + to + " cannot be written.", null);
		}
		return problem == null ? null : screen(table, values, false) + problem;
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

	/** The text, each {F} the value of F, each {F.} that value less its extension (a file's name: the object's, e.g. INV200 of INV200.RPGLE). */
	private static String fill(String text, Map<String, String> values) {
		String filled = text;
		for (Map.Entry<String, String> value : values.entrySet()) {
			filled = filled.replace("{" + value.getKey() + "}", value.getValue().strip());
			filled = filled.replace("{" + value.getKey() + ".}", value.getValue().strip().replaceFirst("\\.[^./]*$", ""));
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
	 * that opened the thread to the folder and name sent, RENAME renames the entry to its rename field's value,
	 * DELETE deletes it. Without a commit these answer the fields for the dialog (CONTROL DETAIL);
	 * other actions answer the entry (its folder and name), for an editor (CONTROL IFS),
	 * or the message of the table's action line (* for any). A new file is answered for its editor
	 * too, the other changes with CONTROL DONE.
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
		// a copy's source: the entry (in its folder) of the request that opened its thread
		String source = "COPY".equals(action) && commit && start != null ? start.keys().getOrDefault(nameField, name) : name;
		String sourceFolder = "COPY".equals(action) && commit && start != null ? sent(start, pathField, folder) : folder;
		Path entry = store.ifsPath(fullPath(sourceFolder, source));
		if (!Set.of("ADD", "CRTFLR").contains(action) && (entry == null || change && source.isBlank() || !Files.exists(entry))) {
			return reply(request, error(fullPath(sourceFolder, source) + " not found.", null));
		}
		Map<String, String> job = table.actions.getOrDefault(action, table.actions.get("*"));
		if (!commit && !change && job != null) {
			// a job on the entry (or the folder) answered with its message
			return reply(request, info(fill(job.get("*TEXT"), Map.of(pathField, fullPath(folder, name)))));
		}
		if (!commit) {
			record.put("CONTROL", change ? "DETAIL" : "IFS");
			String fields = screen(table, record, Set.of("ADD", "CRTFLR", "COPY").contains(action));
			if ("RENAME".equals(action)) {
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
			if (!Files.isDirectory(targetEntry.getParent())) {
				return reply(request, error("Folder " + folder + " does not exist.", pathField));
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
			return reply(request, error(fullPath(folder, target) + (e instanceof java.nio.file.DirectoryNotEmptyException ? " is not empty." : " cannot be changed."), null));
		}
		record.put(nameField, target);
		record.put("CONTROL", "ADD".equals(action) ? "IFS" : "DONE");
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
	 * The records of a related table (table line "relate GRID TABLE") that the record names by their
	 * keys (e.g. an object's project); of a table "of" another, its own fields of them, a field that
	 * they lack with the record's value (e.g. the object's task).
	 */
	private static List<Map<String, String>> related(Store.Table related, Map<String, String> record) {
		Map<String, String> match = new LinkedHashMap<>(record);
		match.keySet().retainAll(related.keys().stream().map(Store.FieldDef::name).toList());
		return related.source == null ? related.find(match) : related.find(match).stream().map(found -> {
			Map<String, String> row = new LinkedHashMap<>();
			related.fields.forEach(f -> row.put(f.name(), found.getOrDefault(f.name(), record.getOrDefault(f.name(), ""))));
			return row;
		}).toList();
	}

	private static String error(String text, String fieldId) {
		return "<container type=\"MESSAGELIST\"><array><item severity=\"30\"" + attribute("value", text) + " async=\"false\""
				+ (fieldId == null ? "" : attribute("fieldId", fieldId)) + "/></array></container>";
	}

	/** The reply: the request's FUNCTION, ACTION and REQUESTCODE (the plug-in reads them; an editor sets REQUESTCODE to save), a THREAD (kept or new), the given containers and the function's request codes. */
	private String reply(Request request, String containers) {
		String thread = thread(request);
		StringBuilder xml = new StringBuilder("<operation><container type=\"GLOBAL\">");
		xml.append("<field id=\"FUNCTION\"").append(attribute("value", request.function())).append("/>");
		xml.append("<field id=\"ACTION\"").append(attribute("value", request.global().getOrDefault("ACTION", ""))).append("/>");
		xml.append("<field id=\"REQUESTCODE\"").append(attribute("value", request.global().getOrDefault("REQUESTCODE", ""))).append("/>");
		xml.append("<field id=\"THREAD\"").append(attribute("value", thread)).append("/>");
		Store.Function served = store.functions.get(request.function());
		if (served != null) {
			// the table's global fields (e.g. the URL of a diagram)
			served.table().globals.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value)).append("/>"));
		}
		xml.append("</container>").append(served == null || "list".equals(served.kind()) ? containers : withSentFields(request, served.table(), containers));
		List<String[]> codes = store.requestCodes.get(request.function());
		if (codes != null) {
			xml.append("<container type=\"REQUESTCODELIST\"><array>");
			codes.forEach(code -> xml.append("<item").append(attribute("id", code[0])).append(attribute("value", code[1])).append("/>"));
			xml.append("</array></container>");
		}
		return xml.append("</operation>").toString();
	}

	/**
	 * An error answer (severity 30) without fields carries the fields as sent, as a required field's
	 * answer does (a dialog takes a reply's fields: without them its next OK sends them empty): the
	 * table's fields, their keys editable where the thread began a new record (ADD, COPY, CRTFLR or
	 * an add action), a rename's new keys.
	 */
	private String withSentFields(Request request, Store.Table table, String containers) {
		if (!containers.contains(" severity=\"30\"") || containers.contains("<field")) {
			return containers;
		}
		Map<String, String> sent = new LinkedHashMap<>();
		table.fields.forEach(f -> sent.put(f.name(), sent(request, f.name(), "")));
		String begun = threadStarts.getOrDefault(request.global().get("THREAD"), request).global().getOrDefault("ACTION", "");
		String fields = screen(table, sent, Set.of("ADD", "COPY", "CRTFLR").contains(begun) || table.addActions.containsKey(begun));
		fields = "RENAME".equals(begun) ? fields.replace("</container>", renameFields(table, key -> sent(request, table.renames.get(key), "")) + "</container>") : fields;
		return fields + containers.replace("<container type=\"SCREEN\"></container>", "");
	}

	/** The fields of a rename's new keys (table line "rename KEY>FIELD"), editable, each with its value. */
	private static String renameFields(Store.Table table, java.util.function.UnaryOperator<String> value) {
		StringBuilder renames = new StringBuilder();
		table.renames.forEach((key, newField) -> renames.append("<field").append(attribute("id", newField)).append(attribute("value", value.apply(key)))
				.append(attribute("label", "New " + table.field(key).label())).append(" editable=\"true\"/>"));
		return renames.toString();
	}

	/** The request's THREAD; a new one for a request without. */
	private String thread(Request request) {
		if (request.global().getOrDefault("THREAD", "").isBlank()) {
			request.global().put("THREAD", String.valueOf(++threads));
			threadStarts.put(request.global().get("THREAD"), request);
		}
		return request.global().get("THREAD");
	}

	private static String item(String id, Object value) {
		return "<item" + attribute("id", id) + attribute("value", String.valueOf(value)) + "/>";
	}

	private static String attribute(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\"";
	}
}
