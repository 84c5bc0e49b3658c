package com.md.mdcms.controller;

/**
 * editing systems
 *
 */
public class EditorIds {

	//LPEX EDITOR ID
    public static final String LPEX_EDITOR_ID = "com.ibm.etools.systems.editor";
    
    //LPEX BASIC EDITOR ID (as identified in lpex group)
    public static final String LPEX_BASIC_EDITOR_ID = "com.ibm.lpex.BasicLpexEditor";
    
    /**
     * Editor id of the Eclipse COBOL editor, kept beside the LPEX ids.
     */
    public static final String ECLIPSE_COBOL_EDITOR_ID = "org.eclipse.cobol.ui.editor.COBOLEditor";
    
}
