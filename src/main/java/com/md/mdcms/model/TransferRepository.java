package com.md.mdcms.model;

/**
 * Drag-and-drop transfer of a repository (repository preference page).
 */
public class TransferRepository extends SerializedTransfer {

	/**
	 * The only instance; the constructor is private, so callers go through getInstance.
	 */
	private static final TransferRepository INSTANCE = new TransferRepository();

	private TransferRepository() {
		super(Repository.class);
	}

	public static TransferRepository getInstance() {
		return INSTANCE;
	}
}
