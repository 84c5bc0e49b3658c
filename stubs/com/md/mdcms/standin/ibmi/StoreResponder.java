// Stand-in for the server functions of the change-management system on IBM i: answers the
// plug-in's XML requests (GLOBAL container with FUNCTION, ACTION, REQUESTCODE, THREAD; KEYLIST
// keys; SCREEN fields) from a Store: option lists, lists, details, function details (A.FUN.DET),
// the function list (A.FUN.LIST), drop-down lists (GETDDLIST, GETTABLE), and add, copy, change,
// rename and delete, which change the store. Errors come back as MESSAGELIST items of severity 30.
package com.md.mdcms.standin.ibmi;

import java.io.StringReader;
import java.util.ArrayList;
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

	StoreResponder(Store store) {
		this.store = store;
	}

	/** The containers of a request: GLOBAL fields, KEYLIST keys and SCREEN fields, by id; the rows of its grids. */
	private record Request(Map<String, String> global, Map<String, String> keys, Map<String, String> screen, List<Map<String, String>> rows) {
		String function() {
			return global.getOrDefault("FUNCTION", "");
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
			return functionDetail(request, request.keys().getOrDefault("MDFUN", ""));
		case "GETDDLIST":
		case "GETTABLE":
			return dropdown(request, "GETDDLIST".equals(function));
		default:
			Store.Function served = store.functions.get(function);
			if (served == null) {
				return reply(request, error("Function " + function + " is not known.", null));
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
		String fieldGrid = "list".equals(served.kind()) ? store.settings.get("listGrid") : "";
		xml.append("<grid").append(attribute("id", store.settings.get("fieldGrid"))).append("><rows>");
		List<Store.FieldDef> fields = new ArrayList<>(served.table().fields);
		if (!"list".equals(served.kind())) {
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
		xml.append("</rows></grid><grid").append(attribute("id", store.settings.get("keyGrid"))).append("><rows>");
		nr = 1;
		for (Store.FieldDef key : "list".equals(served.kind()) ? listKeys(served.table()) : served.table().keys()) {
			xml.append("<row nr=\"").append(nr++).append("\">").append(item("KEYNAM", key.name())).append(item("KEYTYP", key.type()))
					.append(item("KEYLEN", key.length())).append(item("KEYDEC", 0))
					.append(item("KEYGRD", served.table().gridKeys.contains(key.name()) ? store.settings.get("listGrid") : "")).append(item("KEYMAX", key.length()))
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
		for (Store.FieldDef key : listKeys(table)) {
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), "")));
		}
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		keys.forEach((id, value) -> xml.append("<field").append(attribute("id", id)).append(attribute("value", value))
				.append(attribute("label", table.field(id).label())).append("/>"));
		xml.append("<grid").append(attribute("id", store.settings.get("listGrid")))
				.append(" moreRows=\"false\"><header>");
		int column = 1;
		for (Store.FieldDef field : table.fields) {
			// the column order is the header items' sequence
			xml.append("<item").append(attribute("id", field.name())).append(attribute("value", field.label()))
					.append(attribute("sequence", String.valueOf(column++))).append("/>");
		}
		xml.append("</header>");
		List<Map<String, String>> records = table.find(nonBlank(keys));
		if (!request.rows().isEmpty()) {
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
				record.forEach((id, value) -> xml.append(item(id, value).replace("/>", " severity=\"0\"/>")));
				xml.append("</row>");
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
	private String detail(Request request, Store.Table table) {
		String action = request.global().getOrDefault("ACTION", "");
		boolean commit = COMMIT_CODES.contains(request.global().getOrDefault("REQUESTCODE", ""));
		String code = onCode(request, table);
		commit |= code != null;
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : table.keys()) {
			keys.put(key.name(), request.keys().getOrDefault(key.name(), request.screen().getOrDefault(key.name(), "")));
		}
		if ("ADD".equals(action) && !commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), keys.getOrDefault(f.name(), "")));
			return reply(request, screen(table, record, true));
		}
		if (("ADD".equals(action) || "COPY".equals(action)) && commit) {
			Map<String, String> record = new LinkedHashMap<>();
			table.fields.forEach(f -> record.put(f.name(), request.screen().getOrDefault(f.name(), "")));
			String problem = check(table, record, true);
			if (problem != null) {
				return reply(request, screen(table, record, true) + problem);
			}
			table.records.add(record);
			return reply(request, "");
		}
		List<Map<String, String>> found = table.find(keys);
		if (found.isEmpty()) {
			return reply(request, error("Record " + keys.values() + " not found.", null));
		}
		Map<String, String> record = found.get(0);
		if (!commit) {
			String fields = screen(table, record, false);
			if ("RENAME".equals(action)) {
				// the fields that take the new key values, filled with the current ones
				StringBuilder renames = new StringBuilder();
				table.renames.forEach((key, newField) -> renames.append("<field").append(attribute("id", newField))
						.append(attribute("value", record.get(key))).append(attribute("label", "New " + table.field(key).label())).append(" editable=\"true\"/>"));
				fields = fields.replace("</container>", renames + "</container>");
			}
			return reply(request, fields);
		}
		if (code != null) {
			return reply(request, applyCode(request, table, record, code));
		}
		switch (action) {
		case "DELETE" -> table.records.remove(record);
		case "RENAME" -> {
			Map<String, String> renamed = new LinkedHashMap<>(record);
			table.renames.forEach((key, newField) -> renamed.put(key, request.keys().getOrDefault(newField, request.screen().getOrDefault(newField, ""))));
			String problem = check(table, renamed, true);
			if (problem != null) {
				return reply(request, screen(table, renamed, false) + problem);
			}
			record.putAll(renamed);
		}
		default -> {
			Map<String, String> changed = new LinkedHashMap<>(record);
			table.fields.stream().filter(f -> !f.key() && request.screen().containsKey(f.name())).forEach(f -> changed.put(f.name(), request.screen().get(f.name())));
			String problem = check(table, changed, false);
			if (problem != null) {
				return reply(request, screen(table, changed, false) + problem);
			}
			record.putAll(changed);
		}
		}
		return reply(request, "");
	}

	/**
	 * The trigger of the table's "on" lines that the request matches: ACTION=X or REQUESTCODE=X
	 * as sent; null if none.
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
	 * Applies a request code of an "on" line to the record: the sent values of its other fields,
	 * then the line's values; an empty required field leaves it unchanged. The reply's containers.
	 */
	private static String applyCode(Request request, Store.Table table, Map<String, String> record, String code) {
		Map<String, String> changed = new LinkedHashMap<>(record);
		table.fields.stream().filter(f -> !f.key() && request.screen().containsKey(f.name())).forEach(f -> changed.put(f.name(), request.screen().get(f.name())));
		changed.putAll(table.onCodes.get(code));
		String problem = check(table, changed, false);
		if (problem != null) {
			return screen(table, changed, false) + problem;
		}
		record.putAll(changed);
		return "";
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

	/** The keys of the table's list functions: its keys and the fields of flag L. */
	private static List<Store.FieldDef> listKeys(Store.Table table) {
		List<Store.FieldDef> keys = new ArrayList<>(table.keys());
		table.listKeys.forEach(name -> keys.add(table.field(name)));
		return keys;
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
					.append(attribute("label", field.label())).append(attribute("editable", String.valueOf(newRecord || !field.key()))).append("/>");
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
