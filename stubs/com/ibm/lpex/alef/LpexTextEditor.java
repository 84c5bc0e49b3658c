/*
 * Stand-in for IBM LPEX's com.ibm.lpex.alef.LpexTextEditor, which Maven Central does not serve:
 * the platform text editor with an LpexView (see LpexAbstractTextEditor).
 */
package com.ibm.lpex.alef;

public class LpexTextEditor extends LpexAbstractTextEditor {
}
