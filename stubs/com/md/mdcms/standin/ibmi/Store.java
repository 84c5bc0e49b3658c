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
		/** An IFS folder table: the field of the folder, the field of an entry's name, the folder listed when none is sent. */
		String[] folder;
		/** Actions that a detail request applies at once, without a commit request code (e.g. DELETE). */
		final Set<String> direct = new HashSet<>();
		/** Request codes that apply the action of the request (or of its thread), besides CONFIRM, SAVE and DELETE. */
		final Set<String> commitCodes = new HashSet<>();
		/** Action or request code to the IFS file (a path with {FIELD} placeholders) that it writes the record into, and the message that answers it. */
		final Map<String, String[]> writes = new HashMap<>();
		/** Action to the message that answers it ({FIELD} placeholders filled from the record). */
		final Map<String, String> actions = new HashMap<>();
		/** The rows of its lists come expanded (an expand element): the plug-in loads their children at once. */
		boolean expand;
		/** Tables whose records that belong to a record (equal in the child's keys) its detail shows as a grid (e.g. a definition's libraries). */
		final List<String> grids = new ArrayList<>();
		/** Fields of the screen of a reply to a change that was applied (e.g. CONTROL=DONE), with their values. */
		final Map<String, String> done = new LinkedHashMap<>();
		/** The values that the rows sent to the table's list function take, in its records and the answer (e.g. ROWDONE=true). */
		final Map<String, String> rowValues = new LinkedHashMap<>();
		/** More fields of a list's screen (e.g. a view's CAPTION), with their values. */
		final Map<String, String> screenFields = new LinkedHashMap<>();
		/** A choice function to its source table and the FROM>TO mappings of the source's fields into this table's. */
		final Map<String, String[]> choices = new HashMap<>();
		/** Fields that a list's rows let the user change (flag E), e.g. a check box to select a row. */
		final Set<String> editable = new HashSet<>();
		/** Fields that a detail shows hidden (flag H), e.g. the server's CONTROL. */
		final Set<String> hidden = new HashSet<>();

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
	}

	/** A function served from a table: its kind is "list" or "detail". */
	record Function(Table table, String kind) {
	}

	/** Settings (grid ids), option lists by function ("*" for any) and drop-down lists by field. */
	final Map<String, String> settings = new HashMap<>();
	final Map<String, List<String[]>> options = new LinkedHashMap<>();
	final Map<String, List<String[]>> dropdowns = new LinkedHashMap<>();
	/** The request codes (the dialog's buttons) that a function's replies offer: code, label. */
	final Map<String, List<String[]>> requestCodes = new LinkedHashMap<>();
	final Map<String, Function> functions = new HashMap<>();
	final Map<String, Table> tables = new HashMap<>();
	/** Files of the IFS by path (sections "[file PATH]" of "> line" lines), written when the stand-in starts. */
	final Map<String, List<String>> files = new LinkedHashMap<>();
	/** The folder that holds the stand-in's IFS, or null (no folder tables then). */
	Path ifsRoot;

	/**
	 * Reads the data file: sections "[settings]", "[options FUNCTION]", "[dropdown FIELD]",
	 * "[requestcodes FUNCTION]" and "[table NAME]"; in a table, "list FUNCTION...", "detail
	 * FUNCTION...", "rename KEY>NEWFIELD", "text FIELD", "field NAME | TYPE | LENGTH | FLAGS | LABEL"
	 * (flags K key, R required, G key of a grid's rows) and
	 * "row FIELD=value | ...". Other lines of a section are "a | b | ..." values; # starts a comment.
	 * A section whose kind and name came before continues that section (more options, fields or rows).
	 */
	static Store read(Path file) throws IOException {
		Store store = new Store();
		List<String[]> section = null;
		List<String> lines = null;
		Table table = null;
		for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String line = raw.strip();
			if (lines != null && line.startsWith(">")) {
				// a line of a file: what follows "> "
				lines.add(raw.substring(raw.indexOf('>') + 1).replaceFirst("^ ", ""));
				continue;
			}
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				String[] head = line.substring(1, line.indexOf(']')).strip().split("\\s+", 2);
				String name = head.length > 1 ? head[1] : "";
				table = null;
				section = null;
				lines = null;
				switch (head[0]) {
				// a section whose name came before continues it
				case "options" -> section = store.options.computeIfAbsent(name, n -> new ArrayList<>());
				case "dropdown" -> section = store.dropdowns.computeIfAbsent(name, n -> new ArrayList<>());
				case "requestcodes" -> section = store.requestCodes.computeIfAbsent(name, n -> new ArrayList<>());
				case "table" -> table = store.tables.computeIfAbsent(name, Table::new);
				case "file" -> lines = store.files.computeIfAbsent(name, n -> new ArrayList<>());
				default -> {
					// [settings]
				}
				}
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
		case "list", "detail", "update" -> {
			for (String function : rest.split("\\s+")) {
				functions.put(function, new Function(table, keyword));
			}
		}
		case "rename" -> {
			String[] pair = rest.split(">");
			table.renames.put(pair[0].strip(), pair[1].strip());
		}
		case "text" -> table.text = rest.strip();
		case "screen", "rows", "done" -> {
			for (String cell : cells(rest)) {
				(keyword.equals("rows") ? table.rowValues : keyword.equals("done") ? table.done : table.screenFields).put(cell.split("=", 2)[0].strip(),
						cell.split("=", 2)[1].strip());
			}
		}
		case "choose" -> {
			String[] words = rest.strip().split("\\s+");
			functions.put(words[0], new Function(table, "choose"));
			table.choices.put(words[0], words);
		}
		case "grid" -> table.grids.add(rest.strip());
		case "expand" -> table.expand = true;
		case "folder" -> table.folder = rest.strip().split("\\s+");
		case "direct" -> table.direct.addAll(List.of(rest.strip().split("\\s+")));
		case "commit" -> table.commitCodes.addAll(List.of(rest.strip().split("\\s+")));
		case "writes" -> table.writes.put(cells(rest)[0], cells(rest));
		case "action" -> table.actions.put(cells(rest)[0], cells(rest)[1]);
		case "field" -> {
			String[] c = cells(rest);
			table.fields.add(new FieldDef(c[0], c[1], Integer.parseInt(c[2]), c[3].contains("K"), c[3].contains("R"), c[4]));
			// a field added by a later section is empty in the records read before it
			table.records.forEach(r -> r.putIfAbsent(c[0], ""));
			if (c[3].contains("G")) {
				table.gridKeys.add(c[0]);
			}
			if (c[3].contains("H")) {
				table.hidden.add(c[0]);
			}
			if (c[3].contains("E")) {
				table.editable.add(c[0]);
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
			table.records.add(record);
		}
		default -> throw new IllegalArgumentException("unknown line in table " + table.name + ": " + keyword + " " + rest);
		}
	}

	/** Writes the files of the "[file PATH]" sections into the IFS folder (those that are missing) and keeps the folder for the folder tables. */
	void seedIfs(Path root) throws IOException {
		ifsRoot = root;
		for (Map.Entry<String, List<String>> file : files.entrySet()) {
			Path path = ifsPath(file.getKey());
			if (path != null && !Files.exists(path)) {
				Files.createDirectories(path.getParent());
				Files.write(path, file.getValue(), StandardCharsets.UTF_8);
			}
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
	 * folder with entries), MDTYPE (DIR or FILE), MDSIZE, OBJCNT and LSTMOD.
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
				Map<String, String> values = Map.of(table.folder[0], folder, table.folder[1], entry.getFileName().toString(), "MDDIRF",
						String.valueOf(isFolder), "SUBOBJ", String.valueOf(isFolder && !"0".equals(count[0])), "MDTYPE", isFolder ? "DIR" : "FILE",
						"MDSIZE", String.valueOf(isFolder ? 0 : Files.size(entry)), "OBJCNT", count[0], "LSTMOD",
						Files.getLastModifiedTime(entry).toInstant().toString().substring(0, 19).replace('T', ' '));
				Map<String, String> record = new LinkedHashMap<>();
				table.fields.forEach(f -> record.put(f.name(), values.getOrDefault(f.name(), "")));
				records.add(record);
			}
		} catch (IOException e) {
			// an unreadable folder lists nothing
		}
		return records;
	}

	private static String[] cells(String line) {
		String[] cells = line.split("\\|", -1);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = cells[i].strip();
		}
		return cells;
	}
}
