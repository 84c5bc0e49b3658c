package com.md.mdcms.model;

import org.eclipse.jface.action.Action;

public class OptionListItem extends TreeObject {
	
	private static final long serialVersionUID = -8346086347218718958L;
	
	private Action jfaceAction;
	private String id;
	private String type;
	private String value;
	private String label;
	private String tooltip;
	private String function;
	private String icon;
	
	
	public OptionListItem() {
	}


	/**
	 * Label and tooltip both start out as the item value, not a separate source.
	 */
	public OptionListItem(Item item) {
		this.id = item.getId();
		this.type = item.getType() ;
		this.value = item.getValue();
		this.label = item.getValue();
		this.tooltip = item.getValue();
		this.function = item.getFunction();
		this.icon = item.getIcon();
	}


	@Override
	public String toString() {
		// type must be set: the no-arg constructor leaves it null, and then this throws. A
		// "separator" item shows as a line of dashes instead of its label.
		if (type.equals("separator"))
			return "--------------";
		else
			return label;
	}

	
	public String showFields() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("====== OptionListItem ========");
		sb.append("\n");
		sb.append("Id: "+id);
		sb.append("\n");
		sb.append("Value: "+value);
		sb.append("\n");
		sb.append("Function: "+function);
		sb.append("\n");
		sb.append("Icon: "+icon);
		sb.append("\n");
		sb.append("Type: "+type);
		sb.append("\n");
		sb.append("====== OptionListItem ========");
		return sb.toString();
	}


	
	
	
	/**
	 * @return the jfaceAction
	 */
	public Action getJfaceAction() {
		return jfaceAction;
	}



	/**
	 * @param jfaceAction the jfaceAction to set
	 */
	public void setJfaceAction(Action jfaceAction) {
		this.jfaceAction = jfaceAction;
	}
	
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}



	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}



	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}



	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}



	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * @return the label
	 */
	
	@Override
	public String getLabel() {
		return label;
	}



	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}



	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}



	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}



	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}



	/**
	 * @param function the function to set
	 */
	public void setFunction(String function) {
		this.function = function;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}



	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	
}
