package com.md.mdcms.model;

/**
 * for proposals with possibly empty result because the preceeding fields
 * were not filled
 */

public class EmptyProposal extends Model {
	private static final long serialVersionUID = 2434757181628711488L;
	/**
	 * Empty content with a fixed label, shown when preceding fields give nothing to propose.
	 */
	private String content = "";
	private String label = "no entries available for selection";
	private String description = null;
	public EmptyProposal() {
		super();
	}
	public EmptyProposal(String label) {
		super();
		this.label = label;
	}
	@Override
	public String getContent() {
		return content;
	}
	@Override
	public String getLabel() {
		return label;
	}
	@Override
	public String getDescription() {
		return description;
	}
	
}
