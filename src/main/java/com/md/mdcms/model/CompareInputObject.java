/*
 * Empty Model subclass that adds nothing beyond its parent.
 */
package com.md.mdcms.model;

public class CompareInputObject extends Model {

    private static final long serialVersionUID = -9105219788565959169L;

}
