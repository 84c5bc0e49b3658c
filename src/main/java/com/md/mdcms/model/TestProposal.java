/*
 * Builds fixed content proposals whose label and description are both the stored proposal string.
 */
package com.md.mdcms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;

public class TestProposal extends Model implements Serializable{
	
	private static final long serialVersionUID = 1528593938767162453L;
	
	public String proposal;
	
	public TestProposal(){
		
	}
	
	public TestProposal(String string){
		this.proposal = string;
	}
	
	/**
	 * Returns ten proposals, labelled test0 through test9; the TestProposal array can be returned
	 * as IContentProposal[] only because the Model hierarchy is an IContentProposal.
	 */
	public static IContentProposal[] getProposals(){
		List<TestProposal> testProposals = new ArrayList<TestProposal>();  
		for (int i = 0; i < 10; i++) {
			TestProposal tp = new TestProposal("test" + i);
			testProposals.add(tp);
		}
		return testProposals.toArray(new TestProposal[testProposals.size()]);
	}
	
	@Override
	public String getLabel(){
		return this.proposal;
	}

	@Override
	public String getDescription() {
		return this.proposal;
	}	

}
