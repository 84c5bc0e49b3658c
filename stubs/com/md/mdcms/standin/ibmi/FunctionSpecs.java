// Stand-in for what the server's functions declare beyond their table (standin-data.txt): a
// function's own keys and fixed values, its columns, the table whose records it lists one row
// each, the grid of an update function; a table's computed fields (lookup, gather, has; a lookup also
// gives the value of a screen field "@F" that a list's keys name) and its drop-down lists. Each
// function line with clauses is
//   list|detail|update FUNCTION | keys KEY... FIELD=value... | columns FIELD... | over TABLE | grid FIELD...
package com.md.mdcms.standin.ibmi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class FunctionSpecs {

	/** The clauses of one function; keys is null where the function takes its table's keys. */
	static final class Spec {
		List<String> keys;
		final Map<String, String> fixed = new LinkedHashMap<>();
		final List<String> columns = new ArrayList<>();
		String over;
		final List<String> grid = new ArrayList<>();
	}

	private FunctionSpecs() {
	}

	/**
	 * Reads a table line of this kind: a function with clauses ("list", "detail" or "update"),
	 * "lookup FIELD=TABLE.FIELD" (the value of the record of TABLE whose keys this record's fields
	 * give), "gather FIELD=TABLE.FIELD FIELD=value..." (the values of the records of TABLE that share
	 * this record's keys and have the given values, joined by commas), "has FIELD=TABLE" (true if TABLE
	 * has records that share this record's keys, else false) or "dropdown FIELD CODE VALUE
	 * [NAME=value ...]" (the drop-down list named like a record's FIELD, or NAME for the records whose
	 * FIELD is value: its CODE and VALUE) or "starts F=COLUMN ..." (F alone: F=F; a list's key F, the
	 * start typed into a content-assist field, keeps the records whose COLUMN starts with it). False
	 * for other lines.
	 */
	static boolean line(Store store, Store.Table table, String keyword, String rest) {
		switch (keyword) {
		case "list", "detail", "update" -> {
			if (!rest.contains("|") && !"update".equals(keyword)) {
				return false;
			}
			String[] clauses = rest.split("\\|");
			String function = clauses[0].strip();
			Spec spec = new Spec();
			spec.keys = "update".equals(keyword) ? new ArrayList<>() : null;
			for (int i = 1; i < clauses.length; i++) {
				clause(spec, clauses[i].strip().split("\\s+"));
			}
			store.functions.put(function, new Store.Function(table, keyword));
			store.specs.put(function, spec);
			return true;
		}
		case "lookup", "gather", "has" -> table.computed.add(keyword + " " + rest);
		case "dropdown" -> table.dropdown = rest.split("\\s+");
		case "starts" -> {
			for (String pair : rest.strip().split("\\s+")) {
				table.starts.put(pair.split("=")[0], pair.contains("=") ? pair.split("=")[1] : pair);
			}
		}
		default -> {
			return false;
		}
		}
		return true;
	}

	private static void clause(Spec spec, String[] words) {
		if ("keys".equals(words[0]) && spec.keys == null) {
			spec.keys = new ArrayList<>();
		}
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			switch (words[0]) {
			case "keys" -> {
				if (pair.length > 1) {
					spec.fixed.put(pair[0], pair[1]);
				} else {
					spec.keys.add(pair[0]);
				}
			}
			case "columns" -> spec.columns.add(words[i]);
			case "over" -> spec.over = words[i];
			case "grid" -> spec.grid.add(words[i]);
			default -> throw new IllegalArgumentException("unknown clause " + words[0]);
			}
		}
	}

	/** The function's keys: its own, or the given keys of its table. */
	static List<Store.FieldDef> keys(Store store, String function, Store.Table table, List<Store.FieldDef> tableKeys) {
		Spec spec = store.specs.get(function);
		return spec == null || spec.keys == null ? tableKeys : spec.keys.stream().map(table::field).toList();
	}

	/** The keys of the function's key grid: its keys (or the given ones of its table), then an update's grid fields. */
	static List<Store.FieldDef> keyFields(Store store, String function, Store.Table table, List<Store.FieldDef> tableKeys) {
		Spec spec = store.specs.get(function);
		List<Store.FieldDef> keys = new ArrayList<>(keys(store, function, table, tableKeys));
		if (spec != null) {
			spec.grid.forEach(name -> keys.add(table.field(name)));
		}
		return keys;
	}

	/** True for a field that the function's grid rows carry. */
	static boolean inGrid(Store store, String function, String name) {
		Spec spec = store.specs.get(function);
		return spec != null && spec.grid.contains(name);
	}

	/** The list's header fields: the function's columns first, then the other fields (hidden). */
	static List<Store.FieldDef> header(Store store, String function, Store.Table table) {
		Spec spec = store.specs.get(function);
		List<Store.FieldDef> fields = new ArrayList<>();
		if (spec != null) {
			spec.columns.forEach(name -> fields.add(table.field(name)));
		}
		table.fields.stream().filter(f -> !fields.contains(f)).forEach(fields::add);
		return fields;
	}

	/** True for a field that the function's list does not show (it has columns, and not this one). */
	static boolean hidden(Store store, String function, String name) {
		Spec spec = store.specs.get(function);
		return spec != null && !spec.columns.isEmpty() && !spec.columns.contains(name);
	}

	/** A blank key that the function names takes the GLOBAL field of its name (e.g. ACTION). */
	static void fromGlobal(Store store, String function, Map<String, String> keys, Map<String, String> global) {
		if (store.specs.containsKey(function)) {
			keys.replaceAll((id, value) -> value.isBlank() ? global.getOrDefault(id, "") : value);
		}
	}

	/**
	 * The records a list answers, with their computed fields: those that match the sent keys and
	 * the function's fixed values (a key of the table's starts: those that start with it); with "over
	 * TABLE" one per record of TABLE, a new empty one where this table has none.
	 */
	static List<Map<String, String>> rows(Store store, String function, Store.Table table, Map<String, String> keys) {
		Spec spec = store.specs.get(function);
		Map<String, String> match = new LinkedHashMap<>();
		keys.forEach((id, value) -> {
			if (!value.isBlank() && !table.starts.containsKey(id)) {
				match.put(id, value);
			}
		});
		if (spec != null) {
			match.putAll(spec.fixed);
		}
		List<Map<String, String>> records = new ArrayList<>();
		if (spec == null || spec.over == null) {
			table.find(match).forEach(r -> records.add(new LinkedHashMap<>(r)));
		} else {
			Store.Table over = store.tables.get(spec.over);
			for (Map<String, String> each : over.records) {
				Map<String, String> one = new LinkedHashMap<>(match);
				over.keys().forEach(k -> one.put(k.name(), each.get(k.name())));
				List<Map<String, String>> found = table.find(one);
				records.add(found.isEmpty() ? empty(table, one) : new LinkedHashMap<>(found.get(0)));
			}
		}
		records.removeIf(r -> table.starts.entrySet().stream().anyMatch(s -> !r.getOrDefault(s.getValue(), "").toUpperCase()
				.startsWith(keys.getOrDefault(s.getKey(), "").strip().toUpperCase())));
		records.forEach(r -> compute(store, table, r));
		return records;
	}

	/** A record with the given values, check boxes false, other fields empty. */
	private static Map<String, String> empty(Store.Table table, Map<String, String> values) {
		Map<String, String> record = new LinkedHashMap<>();
		table.fields.forEach(f -> record.put(f.name(), values.getOrDefault(f.name(), "B".equals(f.type()) ? "false" : "")));
		return record;
	}

	/** Fills the record's lookup, gather and has fields. */
	static void compute(Store store, Store.Table table, Map<String, String> record) {
		for (String line : table.computed) {
			String[] words = line.split("\\s+");
			String[] target = words[1].split("=", 2);
			String[] source = target[1].split("\\.", 2);
			Store.Table other = store.tables.get(source[0]);
			if ("lookup".equals(words[0])) {
				Map<String, String> found = find(other, record);
				if (found != null && record.getOrDefault(target[0], "").isBlank()) {
					record.put(target[0], found.get(source[1]));
				}
			} else {
				Map<String, String> match = new LinkedHashMap<>();
				table.keys().stream().filter(k -> other.field(k.name()) != null).forEach(k -> match.put(k.name(), record.get(k.name())));
				for (int i = 2; i < words.length; i++) {
					String[] pair = words[i].split("=", 2);
					match.put(pair[0], pair[1]);
				}
				List<Map<String, String>> found = other.find(match);
				record.put(target[0], "has".equals(words[0]) ? String.valueOf(!found.isEmpty()) : found.stream().map(r -> r.get(source[1])).collect(Collectors.joining(",")));
			}
		}
	}

	/** The record of the table whose keys the given values all give (none blank), or null. */
	private static Map<String, String> find(Store.Table table, Map<String, String> values) {
		Map<String, String> keys = new LinkedHashMap<>();
		for (Store.FieldDef key : table.keys()) {
			String value = values.getOrDefault(key.name(), "");
			if (value.isBlank()) {
				return null;
			}
			keys.put(key.name(), value);
		}
		List<Map<String, String>> found = table.find(keys);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A list's keys and the values of the table's lookups that they give (for its screen fields "@F"). */
	static Map<String, String> withLookups(Store store, Store.Table table, Map<String, String> keys) {
		Map<String, String> values = new LinkedHashMap<>(keys);
		for (String line : table.computed) {
			String[] words = line.split("\\s+");
			String[] target = words[1].split("=", 2);
			String[] source = target[1].split("\\.", 2);
			Map<String, String> found = "lookup".equals(words[0]) ? find(store.tables.get(source[0]), keys) : null;
			if (found != null) {
				values.putIfAbsent(target[0], found.get(source[1]));
			}
		}
		return values;
	}

	/**
	 * An update function: each sent row changes the records that the sent keys and the row's key
	 * fields give (a new record where there is none) to the row's other fields; the answer is the
	 * table's done fields (e.g. CONTROL=OK) and the rows as sent.
	 */
	static String update(Store store, Store.Table table, Map<String, String> keys, List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<container type=\"SCREEN\">");
		table.done.forEach((id, value) -> xml.append("<field id=\"").append(id).append("\" value=\"").append(value).append("\"/>"));
		xml.append("<grid id=\"").append(store.settings.get("listGrid")).append("\"><rows>");
		int nr = 1;
		for (Map<String, String> row : rows) {
			Map<String, String> match = new LinkedHashMap<>();
			keys.forEach((id, value) -> {
				if (table.field(id) != null && !value.isBlank()) {
					match.put(id, value);
				}
			});
			table.keys().stream().filter(k -> row.containsKey(k.name())).forEach(k -> match.put(k.name(), row.get(k.name())));
			List<Map<String, String>> found = table.find(match);
			if (found.isEmpty()) {
				Map<String, String> values = new LinkedHashMap<>(keys);
				values.putAll(match);
				found = List.of(empty(table, values));
				table.records.add(found.get(0));
			}
			for (Map<String, String> record : found) {
				table.fields.stream().filter(f -> !f.key() && row.containsKey(f.name())).forEach(f -> record.put(f.name(), row.get(f.name())));
			}
			xml.append("<row nr=\"").append(nr++).append("\">");
			row.forEach((id, value) -> xml.append("<item id=\"").append(id).append("\" value=\"").append(value.replace("\"", "&quot;")).append("\" severity=\"0\"/>"));
			xml.append("</row>");
		}
		return xml.append("</rows></grid></container>").toString();
	}

	/** The drop-down list of the given name from a table's dropdown clause (code, value), or null. */
	static List<String[]> dropdown(Store store, String name) {
		for (Store.Table table : store.tables.values()) {
			if (table.dropdown != null) {
				String value = List.of(table.dropdown).stream().filter(w -> w.startsWith(name + "=")).map(w -> w.substring(name.length() + 1)).findFirst().orElse(name);
				List<String[]> entries = table.find(Map.of(table.dropdown[0], value)).stream()
						.map(r -> new String[] { r.get(table.dropdown[1]), r.get(table.dropdown[2]) }).toList();
				if (!entries.isEmpty()) {
					return entries;
				}
			}
		}
		return null;
	}
}
