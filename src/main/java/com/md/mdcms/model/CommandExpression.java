/*
 * Tree node for entries listed by C.CMD.WCRD. Its static lists are returned through overridden
 * getters, so code holding a TreeObject reads this class's values.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.List;

public class CommandExpression extends TreeObject {

    private static final long serialVersionUID = 1L;

    public static final String LIST_FUNCTION = "C.CMD.WCRD";

    public static List<String> SHOW_PROPERTY = Arrays.asList("MDWCRD");

    /**
     * The label uses MDWCRD together with MDDESC, while only MDWCRD is in the show list.
     */
    public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDWCRD",
	    "MDDESC");

    public CommandExpression() {
	super();
    }

    /**
     * Ties the node to the given session id; the no-argument constructor leaves it unset.
     */
    public CommandExpression(Integer sessionId) {
	super();

	this.setSessionId(sessionId);
    }

    @Override
    public String getLIST_FUNCTION() {
	return LIST_FUNCTION;
    }

    @Override
    public List<String> getSHOW_PROPERTY() {
	return SHOW_PROPERTY;
    }

    @Override
    public List<String> getCONTENT_LABEL_PROPERTY() {
	return CONTENT_LABEL_PROPERTY;
    }

}
