// Stand-in for the data that the change-management server on IBM i keeps: option lists, tables
// of records with their field and key definitions, and drop-down lists, read from a plain text
// file (see standin-data.txt) and changed in memory.
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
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

final class Store {

	/** A field of a table: name, type (A, N, D, L ...), length, key, required, label. */
	record FieldDef(String name, String type, int length, boolean key, boolean required, String label) {
	}

	static final class Table {
		final String name;
		final List<FieldDef> fields = new ArrayList<>();
		final List<Map<String, String>> records = new ArrayList<>();
		/** Key field to the field that carries its new value on RENAME, e.g. MDPROJ to NEWPRJ. */
		final Map<String, String> renames = new HashMap<>();
		/** The keys that the rows of a request's grid carry (flag G), e.g. the files of a commit. */
		final Set<String> gridKeys = new HashSet<>();
		/** Requests that change a record (keyword "on"): ACTION=X, REQUESTCODE=X or FUNCTION=X to the values it sets, e.g. REQUESTCODE=CLOSE to MHINTS=02. */
		final Map<String, Map<String, String>> onCodes = new HashMap<>();
		/** The table whose records this one shows (keyword "of"), e.g. the packages of a merge; null: its own. */
		Table source;
		/** A table "of" another that shows one of its records per value of its own keys (keyword "distinct"), e.g. the object types of the attributes. */
		boolean distinct;
		/** The records that earlier sections of the table read, which a row of a later section continues. */
		int sectionStart;
		/** The filters of a list (flag F): editable fields of its screen that take the sent value, not columns of its rows. */
		final Set<String> screenFields = new HashSet<>();
		/** The fields of a list's rows that the user may change (flag E, e.g. a row's select box). */
		final Set<String> editable = new HashSet<>();
		/** A list's filters that narrow it when sent non-blank, to the column whose value equals theirs (line "narrow F=COLUMN ..."). */
		final Map<String, String> narrows = new LinkedHashMap<>();
		/** A list's keys that carry the start typed into a content-assist field (line "starts F=COLUMN ..."): it keeps the records whose COLUMN starts with it. */
		final Map<String, String> starts = new LinkedHashMap<>();
		/** The message that a detail of a table without records (a command or a report) answers, or null. */
		String reply;
		/** The error that a list without records for the sent keys answers ({F}: the value sent in F), or null. */
		String empty;
		/** The field of the record's description text (e.g. MDLINE) in its detail, or null. */
		String text;
		/** Fields that a list takes as keys, and answers, without filtering on them (e.g. the project whose statuses it lists). */
		final List<String> anys = new ArrayList<>();
		/** Fields that a detail's request may send besides the keys: sent, they select among the records with a value for them (* any value) and show as sent. */
		final List<String> givens = new ArrayList<>();
		/** A detail's fields by a record's value (line "shows F=v,v FIELD..."): "F=v" to the only fields that a record with it shows, e.g. a request's reason its own. */
		final Map<String, List<String>> shows = new HashMap<>();
		/** Keys that a detail's request may leave blank (line "optional KEY..."): left blank, they select any record (e.g. a reference's type, which IGNORE of a finding does not send). */
		final List<String> optionals = new ArrayList<>();
		/** Fields that a list filters on when sent, besides the keys (e.g. an object's project). */
		final List<String> filters = new ArrayList<>();
		/** Fields of the screen of every list and detail reply (e.g. a folder), with their values. */
		final Map<String, String> screen = new LinkedHashMap<>();
		/** The labels of screen fields (line "label F=Label | ..."), e.g. a list's total; one without is labelled by its name. */
		final Map<String, String> labels = new HashMap<>();
		/** Actions that add a record (e.g. ADDATT), with the values of its fields ("@F": the value sent in F). */
		final Map<String, Map<String, String>> addActions = new HashMap<>();
		/** A key field that a new record without a value gets the next number in. */
		String number;
		/** Fields of the screen of a reply to a change that was applied (e.g. CONTROL=DONE). */
		final Map<String, String> done = new LinkedHashMap<>();
		/** A table and its fields that a detail takes the sent rows' records out of (e.g. objects out of a task). */
		final List<String> takeouts = new ArrayList<>();
		/** The tables whose record a detail changes, with the values it takes ("@F": the value sent in F), e.g. a status. */
		final Map<String, Map<String, String>> puts = new LinkedHashMap<>();
		/** More request codes that apply a change, besides CONFIRM, SAVE and DELETE (e.g. a dialog's NEXT). */
		final Set<String> commitCodes = new HashSet<>();
		/** The values that the rows sent to the table's list function take, in its records and the answer (e.g. a status). */
		final Map<String, String> rowValues = new LinkedHashMap<>();
		/** Request codes of a record (an ACTION without a commit) answered with a message: code to its text and changed values. */
		final Map<String, Map<String, String>> actions = new HashMap<>();
		/** The keys that the expand state of a row is kept by (the grid's expandkey), or null. */
		String expandKey;
		/** The detail's fields that name the text by a key of the record, e.g. GETPROJ to MDPROJ. */
		final Map<String, String> textKeys = new LinkedHashMap<>();
		/** The description text of a record, and the rows of its grids by grid id (item id to value), kept with the record. */
		final Map<Map<String, String>, String> texts = new IdentityHashMap<>();
		final Map<Map<String, String>, Map<String, List<Map<String, String>>>> grids = new IdentityHashMap<>();
		/** Grids of a detail computed from another table: grid id to the table of the records it shows, those that the record names by their keys. */
		final Map<String, Table> relations = new LinkedHashMap<>();
		/** Fields of the GLOBAL container of every reply of the table's functions (e.g. the URL of a diagram). */
		final Map<String, String> globals = new LinkedHashMap<>();
		/** A detail that assigns the records of a table (e.g. objects) of its sent rows: the table, and the values its fields take ("@F": the value sent in F). */
		Table assignTo;
		final Map<String, String> assignments = new LinkedHashMap<>();
		/** A function that deletes the records of a table (e.g. objects) that its sent rows name, once confirmed, and the field of its own records whose message keeps one. */
		Table dropFrom;
		String dropMessage;
		/** An IFS folder table: the field of the folder, the field of an entry's name, the folder listed when none is sent. */
		String[] folder;
		/** Actions that a detail request applies at once, without a commit request code (e.g. DELETE). */
		final Set<String> direct = new HashSet<>();
		/** Action or request code to the IFS file (a path with {FIELD} placeholders) that it writes the record into, and the message that answers it. */
		final Map<String, String[]> writes = new HashMap<>();
		/** Action or request code to the IFS file that it copies and the file it copies it to (paths with {FIELD} placeholders). */
		final Map<String, String[]> copies = new HashMap<>();
		/** A choice function to its source table and the FROM>TO mappings of the source's fields into this table's. */
		final Map<String, String[]> choices = new HashMap<>();
		/** Fields that a detail and a list's keys show hidden (flag H), e.g. a request's reason. */
		final Set<String> hidden = new HashSet<>();
		/** A record's state that the server keeps (flag S, e.g. a package's Has objects): no input of an add, copy or rename. */
		final Set<String> state = new HashSet<>();
		/** Passwords (flag P): kept as sent, answered Base64-encoded as the plug-in reads them (e.g. the workflow's). */
		final Set<String> encoded = new HashSet<>();
		/** Computed fields (FunctionSpecs): "lookup FIELD=TABLE.FIELD" and "gather FIELD=TABLE.FIELD ...". */
		final List<String> computed = new ArrayList<>();
		/** The drop-down lists that the records give (FunctionSpecs): name field, code field, value field. */
		String[] dropdown;
		/** The field whose codes (comma-separated) a record refuses, and the values of the sent row's answer then ("@F": the record's F); null: none. */
		String refuseField;
		/** The ACTION that a list request without one is answered with (keyword "acts"), or null. */
		String acts;
		/** The ACTION that a detail request without one (nor one of its thread) is answered with (keyword "opens"), or null. */
		String opens;
		final Map<String, String> refusal = new LinkedHashMap<>();
		/** The records that a list's sent rows add to other tables (keyword "imports"): "TABLE F=v ... | F=VALUE | ...". */
		final List<String> imports = new ArrayList<>();
		/** The records of other tables that a list's sent rows name and change (keyword "keeps"): "TABLE R>F F=v ... | F=VALUE | ...". */
		final List<String> keeps = new ArrayList<>();
		/** The files that a list's sent rows carry through the commit folder (keywords "stages" and "moves", each line with its keyword). */
		final List<String> files = new ArrayList<>();
		/** The values that a sent row's answer takes for a code, or for the records of the table it assigns (keyword "answer CODE F=v | F=@R", "answer TABLE ..."; "@F": the record's F), not kept in the record. */
		final Map<String, Map<String, String>> answers = new HashMap<>();

		Table(String name) {
			this.name = name;
		}

		List<FieldDef> keys() {
			return fields.stream().filter(FieldDef::key).toList();
		}

		FieldDef field(String name) {
			return fields.stream().filter(f -> f.name().equals(name)).findFirst().orElse(null);
		}

		/** The records this table shows: its own, or those of the table it is "of" (distinct: the first of each value of its keys). */
		List<Map<String, String>> records() {
			if (source != null && distinct) {
				Map<List<String>, Map<String, String>> first = new LinkedHashMap<>();
				source.records.forEach(r -> first.putIfAbsent(keys().stream().map(k -> r.getOrDefault(k.name(), "")).toList(), r));
				return new ArrayList<>(first.values());
			}
			return source == null ? records : source.records;
		}

		/** The records whose values equal all given values of this table's fields. */
		List<Map<String, String>> find(Map<String, String> values) {
			return records().stream().filter(r -> values.entrySet().stream()
					.allMatch(e -> field(e.getKey()) == null || e.getValue().equals(r.getOrDefault(e.getKey(), "")))).toList();
		}

		/** The records whose keys equal the given keys or are * (any value). */
		List<Map<String, String>> template(Map<String, String> keys) {
			return records().stream().filter(r -> keys.entrySet().stream().allMatch(e -> "*".equals(r.get(e.getKey()))
					|| e.getValue().equals(r.getOrDefault(e.getKey(), "")))).toList();
		}
	}

	/** A function served from a table: its kind is "list", "detail", "textread", "textwrite" or "update" (FunctionSpecs). */
	record Function(Table table, String kind) {
	}

	/** Settings (grid ids), option lists by function ("*" for any) and drop-down lists by field. */
	final Map<String, String> settings = new HashMap<>();
	final Map<String, List<String[]>> options = new LinkedHashMap<>();
	final Map<String, List<String[]>> dropdowns = new LinkedHashMap<>();
	/** The request codes (the dialog's buttons) that a function's replies offer: code, label. */
	final Map<String, List<String[]>> requestCodes = new LinkedHashMap<>();
	final Map<String, Function> functions = new HashMap<>();
	/** The stream files and source members that the server keeps in its IFS (path to text), written there at the start. */
	final Map<String, StringBuilder> files = new LinkedHashMap<>();
	/** The folder that holds the stand-in's IFS, or null (no folder tables then). */
	Path ifsRoot;
	final Map<String, Table> tables = new HashMap<>();
	/** The clauses of the functions declared with them (FunctionSpecs), by function. */
	final Map<String, FunctionSpecs.Spec> specs = new HashMap<>();

	/**
	 * Reads the data file: sections "[settings]", "[options FUNCTION]", "[dropdown FIELD]",
	 * "[requestcodes FUNCTION]" and "[table NAME]"; in a table, "list FUNCTION...", "detail
	 * FUNCTION...", "textread FUNCTION...", "textwrite FUNCTION...", "rename KEY>NEWFIELD", "text
	 * FIELD [NAME=KEY ...]", "reply TEXT", "commit", "action", "rows" (see replyLine), "narrow FILTER=COLUMN ...", "field NAME | TYPE | LENGTH | FLAGS | LABEL" (flags K key, R required,
	 * G key of a grid's rows, F filter of a list, E editable in a list's rows, H hidden in a detail and a list's keys, S state kept by the server, P a password answered Base64-encoded), "of TABLE" (it shows TABLE's records), "on ACTION=X
	 * FIELD=value | ..." (or REQUESTCODE=X, FUNCTION=X), "row FIELD=value | ..." (a row with the keys of a row of an earlier section continues it)
	 * and "grid GRID | KEY=value | ITEM=value | ..." (a row of the grid of the record with those keys), "global F=v | ...",
	 * "assign TABLE FIELD=value ...", "drop TABLE FIELD" (see StoreResponder), and "[file PATH]" sections of "> line"
	 * lines. Other lines of a section are "a | b | ..." values; # starts a comment.
	 * A section whose kind and name came before continues that section (more options, fields or rows).
	 */
	static Store read(Path file) throws IOException {
		Store store = new Store();
		List<String[]> section = null;
		Table table = null;
		StringBuilder text = null;
		for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String line = raw.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				String[] head = line.substring(1, line.indexOf(']')).strip().split("\\s+", 2);
				String name = head.length > 1 ? head[1] : "";
				table = null;
				section = null;
				text = null;
				switch (head[0]) {
				// a section whose name came before continues it
				case "options" -> section = store.options.computeIfAbsent(name, n -> new ArrayList<>());
				case "dropdown" -> section = store.dropdowns.computeIfAbsent(name, n -> new ArrayList<>());
				case "requestcodes" -> section = store.requestCodes.computeIfAbsent(name, n -> new ArrayList<>());
				case "table" -> {
					table = store.tables.computeIfAbsent(name, Table::new);
					table.sectionStart = table.records.size();
				}
				case "file" -> text = store.files.computeIfAbsent(name, n -> new StringBuilder());
				default -> {
					// [settings]
				}
				}
				continue;
			}
			if (text != null && line.startsWith(">")) {
				// a line of the file: what follows "> "
				text.append(raw.substring(raw.indexOf('>') + 1).replaceFirst("^ ", "")).append('\n');
				continue;
			}
			String[] words = line.split("\\s+", 2);
			String rest = words.length > 1 ? words[1] : "";
			if (table != null) {
				store.tableLine(table, words[0], rest);
			} else if (section != null) {
				section.add(cells(line));
			} else {
				String[] setting = line.split("=", 2);
				store.settings.put(setting[0].strip(), setting[1].strip());
			}
		}
		return store;
	}

	private void tableLine(Table table, String keyword, String rest) {
		if (FunctionSpecs.line(this, table, keyword, rest)) {
			return;
		}
		switch (keyword) {
		case "list", "detail", "textread", "textwrite" -> {
			for (String function : rest.split("\\s+")) {
				functions.put(function, new Function(table, keyword));
			}
		}
		case "rename" -> {
			String[] pair = rest.split(">");
			table.renames.put(pair[0].strip(), pair[1].strip());
		}
		case "text" -> {
			String[] words = rest.strip().split("\\s+");
			table.text = words[0];
			for (int i = 1; i < words.length; i++) {
				table.textKeys.put(words[i].split("=")[0], words[i].split("=")[1]);
			}
		}
		case "filter", "screen", "label", "add", "number", "done", "expand", "takeout", "put", "any", "imports", "keeps", "stages", "moves" -> moreTableLine(table, keyword, rest);
		case "commit", "action", "rows" -> replyLine(table, keyword, rest);
		case "amend", "choose", "folder", "direct", "writes", "copies", "relate" -> settingsLine(table, keyword, rest);
		case "reply" -> table.reply = rest.strip();
		case "empty" -> table.empty = rest.strip();
		case "refuse" -> refuseLine(table, rest);
		case "answer" -> table.answers.put(rest.strip().split("\\s+", 2)[0], values(rest.strip().split("\\s+", 2)[1]));
		case "acts" -> table.acts = rest.strip();
		case "opens" -> table.opens = rest.strip();
		case "given" -> table.givens.addAll(List.of(rest.strip().split("\\s+")));
		case "shows" -> {
			String[] words = rest.strip().split("\\s+", 2);
			String[] pair = words[0].split("=", 2);
			for (String value : pair[1].split(",")) {
				table.shows.put(pair[0] + "=" + value, List.of(words[1].split("\\s+")));
			}
		}
		case "optional" -> table.optionals.addAll(List.of(rest.strip().split("\\s+")));
		case "narrow" -> {
			for (String pair : rest.strip().split("\\s+")) {
				table.narrows.put(pair.split("=")[0], pair.split("=")[1]);
			}
		}
		case "field" -> {
			String[] c = cells(rest);
			if (table.field(c[0]) != null) {
				return; // a field that two regions define is defined once
			}
			table.fields.add(new FieldDef(c[0], c[1], Integer.parseInt(c[2]), c[3].contains("K"), c[3].contains("R"), c[4]));
			// a field added by a later section is empty in the records read before it
			table.records.forEach(r -> r.putIfAbsent(c[0], ""));
			if (c[3].contains("G")) {
				table.gridKeys.add(c[0]);
			}
			if (c[3].contains("F")) {
				table.screenFields.add(c[0]);
			}
			if (c[3].contains("E")) {
				table.editable.add(c[0]);
			}
			if (c[3].contains("H")) {
				table.hidden.add(c[0]);
			}
			if (c[3].contains("S")) {
				table.state.add(c[0]);
			}
			if (c[3].contains("P")) {
				table.encoded.add(c[0]);
			}
		}
		case "row" -> {
			Map<String, String> record = new LinkedHashMap<>();
			for (FieldDef field : table.fields) {
				record.put(field.name(), "");
			}
			for (String cell : cells(rest)) {
				String[] pair = cell.split("=", 2);
				record.put(pair[0].strip(), pair[1].strip());
			}
			String text = table.text != null ? record.remove(table.text) : null;
			Map<String, String> kept = continueRow(table, record);
			if (text != null) {
				table.texts.put(kept, text);
			}
		}
		case "of" -> table.source = tables.computeIfAbsent(rest.strip(), Table::new);
		case "distinct" -> table.distinct = true;
		case "global" -> table.globals.putAll(values(rest));
		case "assign" -> {
			String[] words = rest.strip().split("\\s+", 2);
			table.assignTo = tables.computeIfAbsent(words[0], Table::new);
			for (String cell : cells(words[1])) {
				table.assignments.put(cell.split("=", 2)[0].strip(), cell.split("=", 2)[1].strip());
			}
		}
		case "drop" -> {
			table.dropFrom = tables.computeIfAbsent(rest.strip().split("\\s+")[0], Table::new);
			table.dropMessage = rest.strip().split("\\s+")[1];
		}
		case "on" -> {
			String[] words = rest.split("\\s+", 2);
			Map<String, String> values = new LinkedHashMap<>();
			for (String cell : cells(words.length > 1 ? words[1] : "")) {
				String[] pair = cell.split("=", 2);
				values.put(pair[0].strip(), pair.length > 1 ? pair[1].strip() : "");
			}
			table.onCodes.put(words[0], values);
		}
		case "grid" -> {
			// the cells of key fields name the record, the others are the row's items
			String[] c = cells(rest);
			Map<String, String> keys = new LinkedHashMap<>();
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < c.length; i++) {
				String[] pair = c[i].split("=", 2);
				FieldDef field = table.field(pair[0].strip());
				(field != null && field.key() ? keys : row).put(pair[0].strip(), pair[1].strip());
			}
			Map<String, String> record = table.find(keys).get(0);
			table.grids.computeIfAbsent(record, r -> new LinkedHashMap<>()).computeIfAbsent(c[0], g -> new ArrayList<>()).add(row);
		}
		default -> throw new IllegalArgumentException("unknown line in table " + table.name + ": " + keyword + " " + rest);
		}
	}

	/**
	 * Adds the record, or, if a record of an earlier section of the table has the same keys, its
	 * values to that record (rows of one section with the same keys are records of their own); the
	 * record kept.
	 */
	private static Map<String, String> continueRow(Table table, Map<String, String> record) {
		Map<String, String> keys = new LinkedHashMap<>();
		table.keys().forEach(k -> keys.put(k.name(), record.get(k.name())));
		List<Map<String, String>> earlier = table.keys().isEmpty() ? List.of() : table.records.subList(0, table.sectionStart).stream()
				.filter(r -> keys.entrySet().stream().allMatch(e -> e.getValue().equals(r.getOrDefault(e.getKey(), "")))).toList();
		if (earlier.isEmpty()) {
			table.records.add(record);
			return record;
		}
		record.forEach((name, value) -> {
			if (!value.isEmpty()) {
				earlier.get(0).put(name, value);
			}
		});
		return earlier.get(0);
	}

	/**
	 * "filter FIELD...", "screen F=v | ...", "label F=Label | ...", "add ACTION F=v | F=@SENT ...", "number FIELD", "done F=v | ...",
	 * "takeout TABLE FIELD..." (a detail that clears the fields of the sent rows' records, see StoreResponder.takeOut),
	 * "any FIELD..." (keys of a list that do not filter it), "imports TABLE F=v ... | F=VALUE | ..." (see StoreResponder.imports), "keeps TABLE R>F F=v ... | F=VALUE | ..." (see StoreResponder.keeps), "stages F=v ... | PATH | FROM>TO" and "moves F=v ... | TABLE F=v ... | PATH" (see StoreResponder.files), "put TABLE F=@SENT ..." (a detail that changes the record of the last such table whose keys are all sent),
	 * "expand KEY;KEY" (the rows are sent expanded, with their children, until *COLLAPSE; *EXPAND again).
	 */
	private static void moreTableLine(Table table, String keyword, String rest) {
		switch (keyword) {
		case "filter" -> table.filters.addAll(List.of(rest.strip().split("\\s+")));
		case "screen" -> table.screen.putAll(values(rest));
		case "label" -> table.labels.putAll(values(rest));
		case "add" -> {
			String[] words = rest.strip().split("\\s+", 2);
			table.addActions.put(words[0], words.length > 1 ? values(words[1]) : Map.of());
		}
		case "number" -> table.number = rest.strip();
		case "done" -> table.done.putAll(values(rest));
		case "takeout" -> table.takeouts.addAll(List.of(rest.strip().split("\\s+")));
		case "any" -> table.anys.addAll(List.of(rest.strip().split("\\s+")));
		case "imports" -> table.imports.add(rest.strip());
		case "keeps" -> table.keeps.add(rest.strip());
		case "stages", "moves" -> table.files.add(keyword + " " + rest.strip());
		case "put" -> {
			String[] words = rest.strip().split("\\s+", 2);
			table.puts.put(words[0], values(words[1]));
		}
		default -> table.expandKey = rest.strip();
		}
	}

	/**
	 * "rows F=v | ..." (see StoreResponder.applyRows), "commit CODE...", "action CODE | TEXT | F=v | ..." (the
	 * text's {F} is the record's value of F; the values are set in the record).
	 */
	private static void replyLine(Table table, String keyword, String rest) {
		switch (keyword) {
		case "rows" -> table.rowValues.putAll(values(rest));
		case "commit" -> table.commitCodes.addAll(List.of(rest.strip().split("\\s+")));
		default -> {
			String[] c = cells(rest);
			Map<String, String> action = values(String.join("|", List.of(c).subList(2, c.length)));
			action.put("*TEXT", c[1]);
			table.actions.put(c[0], action);
		}
		}
	}

	/**
	 * "amend FUNCTION..." (functions that change the record of the sent keys, see StoreResponder.amend),
	 * "choose FUNCTION SOURCE A>B ...", "folder FIELD NAMEFIELD BASE", "direct ACTION...", "writes CODE | PATH [| TEXT]",
	 * "copies CODE | FROM | TO" and "relate GRID TABLE" (see the data file's header).
	 */
	private void settingsLine(Table table, String keyword, String rest) {
		switch (keyword) {
		case "amend" -> {
			for (String function : rest.strip().split("\\s+")) {
				functions.put(function, new Function(table, keyword));
			}
		}
		case "choose" -> {
			String[] words = rest.strip().split("\\s+");
			functions.put(words[0], new Function(table, keyword));
			table.choices.put(words[0], words);
		}
		case "folder" -> table.folder = rest.strip().split("\\s+");
		case "direct" -> table.direct.addAll(List.of(rest.strip().split("\\s+")));
		case "writes" -> table.writes.put(cells(rest)[0], cells(rest));
		case "copies" -> table.copies.put(cells(rest)[0], cells(rest));
		default -> table.relations.put(rest.split("\\s+")[0], tables.computeIfAbsent(rest.strip().split("\\s+")[1], Table::new));
		}
	}

	/** The local file of an IFS path, or null outside the IFS folder (or without one). */
	Path ifsPath(String ifsPath) {
		if (ifsRoot == null) {
			return null;
		}
		Path path = ifsRoot.resolve(ifsPath.strip().replaceFirst("^/+", "")).normalize();
		return path.startsWith(ifsRoot) ? path : null;
	}

	/**
	 * The entries of an IFS folder as records of a folder table: the folder and the entry's name in
	 * its folder and name fields, and, where the table has them, MDDIRF (a folder), SUBOBJ (a
	 * folder with entries), MDTYPE (DIR or FILE), MDSIZE, OBJCNT, LSTMOD and its date and time
	 * MDDATE (yyyyMMdd) and MDTIME (HHmmss).
	 */
	List<Map<String, String>> folderRecords(Table table, String folder) {
		Path dir = ifsPath(folder);
		List<Map<String, String>> records = new ArrayList<>();
		if (dir == null || !Files.isDirectory(dir)) {
			return records;
		}
		try (java.util.stream.Stream<Path> entries = Files.list(dir)) {
			for (Path entry : entries.sorted().toList()) {
				boolean isFolder = Files.isDirectory(entry);
				String[] count = { "0" };
				if (isFolder) {
					try (java.util.stream.Stream<Path> inner = Files.list(entry)) {
						count[0] = String.valueOf(inner.count());
					}
				}
				String changed = Files.getLastModifiedTime(entry).toInstant().toString().substring(0, 19).replace('T', ' ');
				Map<String, String> values = Map.of(table.folder[0], folder, table.folder[1], entry.getFileName().toString(), "MDDIRF",
						String.valueOf(isFolder), "SUBOBJ", String.valueOf(isFolder && !"0".equals(count[0])), "MDTYPE", isFolder ? "DIR" : "FILE",
						"MDSIZE", String.valueOf(isFolder ? 0 : Files.size(entry)), "OBJCNT", count[0], "LSTMOD", changed,
						"MDDATE", changed.substring(0, 10).replace("-", ""), "MDTIME", changed.substring(11).replace(":", ""));
				Map<String, String> record = new LinkedHashMap<>();
				table.fields.forEach(f -> record.put(f.name(), values.getOrDefault(f.name(), "")));
				records.add(record);
			}
		} catch (IOException e) {
			// an unreadable folder lists nothing
		}
		return records;
	}

	/** "refuse FIELD | F=v | ..." (see StoreResponder.answerRow). */
	private static void refuseLine(Table table, String rest) {
		String[] c = cells(rest);
		table.refuseField = c[0];
		table.refusal.putAll(values(String.join("|", List.of(c).subList(1, c.length))));
	}

	private static Map<String, String> values(String cellsOfPairs) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String cell : cells(cellsOfPairs)) {
			String[] pair = cell.split("=", 2);
			if (!pair[0].isBlank()) {
				values.put(pair[0].strip(), pair.length > 1 ? pair[1].strip() : "");
			}
		}
		return values;
	}

	private static String[] cells(String line) {
		String[] cells = line.split("\\|", -1);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = cells[i].strip();
		}
		return cells;
	}
}
