/*
 * Stand-in for IBM LPEX's com.ibm.lpex.alef.examples.BasicLpexEditor, which Maven Central does not
 * serve: the platform text editor with an LpexView (see LpexAbstractTextEditor).
 */
package com.ibm.lpex.alef.examples;

import com.ibm.lpex.alef.LpexTextEditor;

public class BasicLpexEditor extends LpexTextEditor {
}
