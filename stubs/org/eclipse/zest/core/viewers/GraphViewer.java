/*
 * Stand-in for Zest (GEF) org.eclipse.zest.core.viewers.GraphViewer, which Maven Central does not
 * serve. Only its type is named (a field of GraphJFaceSnippet2 whose code was never built).
 */
package org.eclipse.zest.core.viewers;

public class GraphViewer {
}
