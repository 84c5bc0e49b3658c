package com.md.mdcms.dialogs.provider;

import com.md.mdcms.model.Repository;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a repository in the list of SelectRepositoryDialog: its nickname and host.
 */
public class ChooseRepositoryLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		Repository repository = (Repository) element;
		// For example, nickname DEV on host h1 shows "DEV (h1)". Every element must be a
		// Repository.
		return repository.getNickname() + " (" + repository.getHost() + ")";
	}
}
