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
		/** The field of the record's description text (e.g. MDLINE) in its detail, or null. */
		String text;
		/** The detail's fields that name the text by a key of the record, e.g. GETPROJ to MDPROJ. */
		final Map<String, String> textKeys = new LinkedHashMap<>();
		/** The description text of a record, and the rows of its grids by grid id (item id to value), kept with the record. */
		final Map<Map<String, String>, String> texts = new IdentityHashMap<>();
		final Map<Map<String, String>, Map<String, List<Map<String, String>>>> grids = new IdentityHashMap<>();
		/** Grids of a detail computed from another table: grid id to the table whose records that match the record on their common fields it shows. */
		final Map<String, Table> relations = new LinkedHashMap<>();
		/** Requests that change a record (keyword "on"): ACTION=X or REQUESTCODE=X to the values it sets, e.g. REQUESTCODE=CLOSE to MHINTS=90. */
		final Map<String, Map<String, String>> onCodes = new HashMap<>();
		/** Fields that a list filters on when sent, besides the keys (e.g. an object's project). */
		final List<String> filters = new ArrayList<>();
		/** Fields of the screen of every list and detail reply (e.g. a folder), with their values. */
		final Map<String, String> screen = new LinkedHashMap<>();
		/** Fields of the GLOBAL container of every reply of the table's functions (e.g. the URL of a diagram). */
		final Map<String, String> globals = new LinkedHashMap<>();
		/** A detail that assigns the records of a table (e.g. objects) of its sent rows: the table, and the values its fields take ("@F": the value sent in F). */
		Table assignTo;
		final Map<String, String> assignments = new LinkedHashMap<>();

		Table(String name) {
			this.name = name;
		}

		List<FieldDef> keys() {
			return fields.stream().filter(FieldDef::key).toList();
		}

		FieldDef field(String name) {
			return fields.stream().filter(f -> f.name().equals(name)).findFirst().orElse(null);
		}

		/** The records whose values equal all given values of this table's fields. */
		List<Map<String, String>> find(Map<String, String> values) {
			return records.stream().filter(r -> values.entrySet().stream()
					.allMatch(e -> field(e.getKey()) == null || e.getValue().equals(r.getOrDefault(e.getKey(), "")))).toList();
		}

		/** The records whose non-empty keys equal the given keys: a record with an empty key stands for any value of it. */
		List<Map<String, String>> template(Map<String, String> keys) {
			return records.stream().filter(r -> keys.entrySet().stream().allMatch(e -> r.getOrDefault(e.getKey(), "").isEmpty()
					|| r.get(e.getKey()).equals(e.getValue()))).toList();
		}
	}

	/** A function served from a table: its kind is "list", "detail", "textread" or "textwrite". */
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
	final Map<String, Table> tables = new HashMap<>();

	/**
	 * Reads the data file: sections "[settings]", "[options FUNCTION]", "[dropdown FIELD]",
	 * "[requestcodes FUNCTION]" and "[table NAME]"; in a table, "list FUNCTION...", "detail
	 * FUNCTION...", "textread FUNCTION...", "textwrite FUNCTION...", "rename KEY>NEWFIELD", "text
	 * FIELD [NAME=KEY ...]", "field NAME | TYPE | LENGTH | FLAGS | LABEL" (flags K key, R required,
	 * G key of a grid's rows), "row FIELD=value | ..." and "grid GRID | KEY=value | ITEM=value | ..."
	 * (a row of the grid of the record with those keys; a row with the keys of an earlier row
	 * continues it), "on ACTION=X FIELD=value | ..." (or REQUESTCODE=X), "filter FIELD...", "screen F=v | ...", "global F=v | ...", "relate GRID TABLE", "assign TABLE FIELD=value ..." and
	 * "[file PATH]" sections of "> line" lines. Other lines of a section are "a | b | ..." values; # starts a comment.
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
				case "table" -> table = store.tables.computeIfAbsent(name, Table::new);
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
			if (table.text != null && record.containsKey(table.text)) {
				table.texts.put(record, record.remove(table.text));
			}
			continueRow(table, record);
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
		case "on" -> {
			String[] words = rest.split("\\s+", 2);
			Map<String, String> values = new LinkedHashMap<>();
			for (String cell : cells(words.length > 1 ? words[1] : "")) {
				String[] pair = cell.split("=", 2);
				values.put(pair[0].strip(), pair.length > 1 ? pair[1].strip() : "");
			}
			table.onCodes.put(words[0], values);
		}
		case "screen" -> table.screen.putAll(values(rest));
		case "global" -> table.globals.putAll(values(rest));
		case "filter" -> List.of(rest.strip().split("\\s+")).stream().filter(f -> !table.filters.contains(f)).forEach(table.filters::add);
		case "assign" -> {
			String[] words = rest.strip().split("\\s+", 2);
			table.assignTo = tables.computeIfAbsent(words[0], Table::new);
			for (String cell : cells(words[1])) {
				table.assignments.put(cell.split("=", 2)[0].strip(), cell.split("=", 2)[1].strip());
			}
		}
		case "relate" -> table.relations.put(rest.split("\\s+")[0], tables.computeIfAbsent(rest.split("\\s+")[1], Table::new));
		default -> throw new IllegalArgumentException("unknown line in table " + table.name + ": " + keyword + " " + rest);
		}
	}

	/** Adds the record, or, if a record with the same keys came before, its values to that record. */
	private static void continueRow(Table table, Map<String, String> record) {
		Map<String, String> keys = new LinkedHashMap<>();
		table.keys().forEach(k -> keys.put(k.name(), record.get(k.name())));
		List<Map<String, String>> earlier = table.keys().isEmpty() ? List.of() : table.find(keys);
		if (earlier.isEmpty()) {
			table.records.add(record);
		} else {
			record.forEach((name, value) -> {
				if (!value.isEmpty()) {
					earlier.get(0).put(name, value);
				}
			});
		}
	}

	private static Map<String, String> values(String cellsOfPairs) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String cell : cells(cellsOfPairs)) {
			String[] pair = cell.split("=", 2);
			values.put(pair[0].strip(), pair.length > 1 ? pair[1].strip() : "");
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
