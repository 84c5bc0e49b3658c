package com.md.mdcms;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects lines of cells and returns them as text in which every column is padded to its widest
 * cell, e.g. for copying an editor's labels and values to the clipboard.
 */
public class OutputAligner {

	private List<List<String>> lines = new ArrayList<List<String>>();

	private String paddingChar = " ";

	public void addLine(List<String> line) {
		lines.add(line);
	}

	public void setPaddingChar(String paddingChar) {
		this.paddingChar = paddingChar;
	}

	/**
	 * Cells are padded with the padding character and separated by one blank; the last cell of a
	 * line is not padded. Lines end with a line feed.
	 */
	@Override
	public String toString() {
		List<Integer> widths = new ArrayList<Integer>();
		for (List<String> line : lines) {
			for (int i = 0; i < line.size(); i++) {
				// A null cell is measured and printed as "null", four characters.
				int length = String.valueOf(line.get(i)).length();
				// Lines may differ in length; a new column is added when a line is longer than all
				// before it.
				if (i == widths.size()) {
					widths.add(length);
				} else if (length > widths.get(i)) {
					widths.set(i, length);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (List<String> line : lines) {
			for (int i = 0; i < line.size(); i++) {
				String cell = String.valueOf(line.get(i));
				sb.append(cell);
				if (i < line.size() - 1) {
					// Pads to the column width before the separating blank. For example, "ab" in a
					// column of width 5 gets three padding characters. A padding string longer
					// than one character is repeated whole.
					sb.append(paddingChar.repeat(widths.get(i) - cell.length())).append(" ");
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
