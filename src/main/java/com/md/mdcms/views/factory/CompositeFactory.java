/*
 * Creates SWT composites laid out with GridLayout and GridData, either plain or wrapped in a
 * ScrolledComposite. The scrolled variant returns a CompositeHolder carrying both the scroller and
 * the inner composite, so callers add children to the inner one and can still reach the scroller.
 * The shorter overloads fill in defaults and pass through to the fuller forms.
 */
package com.md.mdcms.views.factory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CompositeFactory {
	/**
	 * Defaults to one column with vertical grabbing.
	 */
	public static CompositeHolder createDialogScrolledComposite(Composite container) {
		return createDialogScrolledComposite(container, 1, true);
	}
	public static CompositeHolder createDialogScrolledComposite(Composite container, int numColumns) {
		return createDialogScrolledComposite(container, numColumns, true);
	}
	public static CompositeHolder createDialogScrolledComposite(Composite container, int numColumns, boolean grabExcessVerticalSpace) {
		CompositeHolder compositeHolder = new CompositeHolder();
	    ScrolledComposite sc = new ScrolledComposite(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

	    // The content is stretched to the scroller's visible area in both directions.
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, grabExcessVerticalSpace);

	    sc.setLayoutData(gd);
	    // The inner composite is the scroller's content and takes a GridLayout with numColumns
	    // columns and 2-pixel side margins; children belong here.
	    Composite c = new Composite(sc, SWT.NONE);
	    sc.setContent(c);
	    GridLayout gl = new GridLayout(numColumns, false);
	    gl.marginRight = 2;
	    gl.marginLeft = 2;
	    c.setLayout(gl);
	    c.setLayoutData(gd);
	    compositeHolder.setScrolledComposite(sc);
	    compositeHolder.setComposite(c);
	    return compositeHolder;
	}
	
	/**
	 * One column, filling and grabbing space both ways.
	 */
	public static Composite createComposite(Composite container) {
	    Composite c = new Composite(container, SWT.NONE);
	    c.setLayout(new GridLayout());
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    c.setLayoutData(gd);
	    return c;
	}
	public static Composite createComposite(Composite container, int numColumns) {
		// Passes -100 so the indent keeps its default, with a span of 1.
		return createComposite(container, numColumns, -100, 1);
	}
	
	// a horizontalIndent of -100 or less keeps the default indent
	public static Composite createComposite(Composite container, int numColumns, int horizontalIndent, int horizontalSpan) {
	    Composite c = new Composite(container, SWT.NONE);
	    c.setLayout(new GridLayout(numColumns, false));
	    // Left-aligned, vertically centred, grabbing only horizontal space; e.g. horizontalIndent
	    // 0 sets a zero indent, while -150 leaves GridData's own value.
	    GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
	    if (horizontalIndent > -100) gd.horizontalIndent = horizontalIndent;
	    gd.horizontalSpan = horizontalSpan;
	    c.setLayoutData(gd);
	    return c;
	}
	
	public static Composite createComposite(Composite parent, int numColumns, int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan) {
	    Composite c = new Composite(parent, SWT.NONE);
	    c.setLayout(new GridLayout(2, false));
	    // The layout data takes the given alignments, grab flags and span.
	    GridData gd = new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, grabExcessVerticalSpace);
	    gd.horizontalSpan = horizontalSpan;
	    c.setLayoutData(gd);
	    return c;
	}
}
