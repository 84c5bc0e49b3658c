/*
 * Plain mutable holder grouping a function name, a parent view, a depending model, an operation,
 * the element models, header items, single fields, request codes and a message. It has no logic:
 * each field starts null, and getters return the stored lists and set by reference, so changes
 * made through one caller are seen by every holder of this object.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;

import java.util.List;
import java.util.Set;

public class ModelData {

	private String function;
	private String parentView;
	private IModel dependingModel;
	private Operation operation;
	private List<IModel> elements;
	private List<Item> sortedHeaderItems;
	private List<Field> singleFields;
	/**
	 * Held as a set, so items equal by Item's equality are kept once.
	 */
	private Set<Item> requestCodes;
	private MdMessage mdMessage;

	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public String getParentView() {
		return parentView;
	}
	public void setParentView(String parentView) {
		this.parentView = parentView;
	}
	public IModel getDependingModel() {
		return dependingModel;
	}
	public void setDependingModel(IModel dependingModel) {
		this.dependingModel = dependingModel;
	}
	public Operation getOperation() {
		return operation;
	}
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	public List<IModel> getElements() {
		return elements;
	}
	public void setElements(List<IModel> elements) {
		this.elements = elements;
	}
	public List<Item> getSortedHeaderItems() {
		return sortedHeaderItems;
	}
	public void setSortedHeaderItems(List<Item> sortedHeaderItems) {
		this.sortedHeaderItems = sortedHeaderItems;
	}
	public List<Field> getSingleFields() {
		return singleFields;
	}
	public void setSingleFields(List<Field> singleFields) {
		this.singleFields = singleFields;
	}
	public Set<Item> getRequestCodes() {
		return requestCodes;
	}
	public void setRequestCodes(Set<Item> requestCodes) {
		this.requestCodes = requestCodes;
	}
	public MdMessage getMdMessage() {
		return mdMessage;
	}
	public void setMdMessage(MdMessage mdMessage) {
		this.mdMessage = mdMessage;
	}
}
