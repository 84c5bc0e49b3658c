/*
 * Stand-in for Nebula RichText org.eclipse.nebula.widgets.richtext.RichTextEditor, which Maven
 * Central does not serve: a Composite holding a multi-line SWT Text that keeps the text, its
 * modify listeners and its editable state (no formatting toolbar).
 */
package org.eclipse.nebula.widgets.richtext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RichTextEditor extends Composite {

	private final Text text;

	/**
	 * This stub ignores the configuration, which sets Nebula's toolbar.
	 */
	public RichTextEditor(Composite parent, RichTextEditorConfiguration configuration) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		text.setText(value);
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	@Override
	public boolean forceFocus() {
		return text.forceFocus();
	}
}
