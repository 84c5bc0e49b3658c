package com.md.mdcms.model;

/**
 * Drag-and-drop transfer of a model (filter chooser order dialog).
 */
public class TransferModel extends SerializedTransfer {

	/**
	 * The only instance; the constructor is private, so callers go through getInstance.
	 */
	private static final TransferModel INSTANCE = new TransferModel();

	private TransferModel() {
		super(Model.class);
	}

	public static TransferModel getInstance() {
		return INSTANCE;
	}
}
