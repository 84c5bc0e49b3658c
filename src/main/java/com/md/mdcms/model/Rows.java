package com.md.mdcms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The rows of a grid: &lt;rows&gt;&lt;row nr=".."&gt;..&lt;/row&gt;..&lt;/rows&gt;.
 */
public class Rows implements Serializable {

	private static final long serialVersionUID = -6790993582384829374L;

	/**
	 * inline means the row elements sit directly in <rows> with no wrapper. Because it is not
	 * required, an empty <rows/> leaves the list null.
	 */
	@ElementList(required = false, inline = true)
	private List<Row> rows;

	public Rows() {
		// needed by simple
	}

	public Rows(List<Row> rows) {
		this.rows = rows;
	}

	/**
	 * Never null: rows read from an empty &lt;rows/&gt; element get an empty list on first access.
	 */
	public List<Row> getRows() {
		if (rows == null) {
			rows = new ArrayList<Row>();
		}
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	/**
	 * This goes through getRows, so adding works before any list is set.
	 */
	public void add(Row row) {
		getRows().add(row);
	}
}
