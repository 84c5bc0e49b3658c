/*
 * Pairs a ScrolledComposite with the composite set as its content, as filled in by
 * CompositeFactory.createDialogScrolledComposite; both fields stay null until their setters run.
 */
package com.md.mdcms.views.factory;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class CompositeHolder {
  private ScrolledComposite scrolledComposite;
  private Composite composite;
public ScrolledComposite getScrolledComposite() {
	return scrolledComposite;
}
public void setScrolledComposite(ScrolledComposite scrolledComposite) {
	this.scrolledComposite = scrolledComposite;
}
public Composite getComposite() {
	return composite;
}
public void setComposite(Composite composite) {
	this.composite = composite;
}
  
}
