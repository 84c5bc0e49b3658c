package com.md.mdcms.model;

import com.md.mdcms.MdConstants;

/**
 * Marker interface that only brings in the MdConstants values.
 */
public interface IFileInformations extends MdConstants {

}
