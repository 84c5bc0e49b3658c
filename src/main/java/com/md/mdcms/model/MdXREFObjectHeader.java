package com.md.mdcms.model;

/**
 * object for storing the xref object header informations <br>
 */
public class MdXREFObjectHeader extends ModelHeader {

	private static final long      serialVersionUID   = 1613441118142591109L;

}
