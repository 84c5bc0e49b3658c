/*
 * Holds the request operation, the model, the function code and the content proposal array that
 * callers read and write between steps. No field is validated or defaulted.
 */
package com.md.mdcms.model;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * all needed data to build the proposal list
 *
 */
public class ProposalData {

	private Operation operation;
	private IModel modelForProposal;
	private String function;
	/**
	 * Null until setProposals is called.
	 */
	private IContentProposal[] proposals;


	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	public IModel getModelForProposal() {
		return modelForProposal;
	}

	public void setModelForProposal(IModel modelForProposal) {
		this.modelForProposal = modelForProposal;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public IContentProposal[] getProposals() {
		return proposals;
	}

	/**
	 * Stores the array reference as given, so later changes to that array by the caller show up
	 * here.
	 */
	public void setProposals(IContentProposal[] proposals) {
		this.proposals = proposals;
	}

}
