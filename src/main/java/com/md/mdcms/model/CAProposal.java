package com.md.mdcms.model;

import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * Content assist proposal for a repository's connection fields, taken from an IBM i connection of
 * the workbench.
 */
public class CAProposal implements IContentProposal {

	private String content;
	private IBMiConnection instance;

	public CAProposal(String content) {
		this.content = content;
	}

	/**
	 * The connection the proposal was taken from.
	 */
	public void setInstance(IBMiConnection instance) {
		this.instance = instance;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public int getCursorPosition() {
		// The cursor ends after the inserted text. Null content puts it at 0.
		return content == null ? 0 : content.length();
	}

	@Override
	public String getLabel() {
		return content;
	}

	@Override
	public String getDescription() {
		// There is no description, so no extra popup text is shown.
		return null;
	}
}
