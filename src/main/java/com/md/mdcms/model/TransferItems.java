package com.md.mdcms.model;

/**
 * Drag-and-drop transfer of a header item (column sort order dialog).
 */
public class TransferItems extends SerializedTransfer {

	/**
	 * A single instance means the type name is registered only once.
	 */
	private static final TransferItems INSTANCE = new TransferItems();

	private TransferItems() {
		super(Item.class);
	}

	public static TransferItems getInstance() {
		return INSTANCE;
	}
}
