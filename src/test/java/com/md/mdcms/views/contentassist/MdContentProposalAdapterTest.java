/*
 * Runs the content proposal adapter on a real single-line SWT text in an open shell, then checks
 * the field, the popup and the listeners. Every test builds its adapter through the helper, which
 * turns plain strings into fixed proposals and passes an optional trigger keystroke. The popup
 * opens either through the external entry point or from a synthesized key-down event. Acceptance
 * is simulated by selecting a table row and firing DefaultSelection. Each shell is disposed in
 * finally, so no widgets outlive a test.
 */
package com.md.mdcms.views.contentassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MdContentProposalAdapterTest {

	@Test
	void proposalChosenInThePopupReplacesTheFieldAndReachesTheListeners() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.SINGLE);
			text.setText("PR");
			MdContentProposalAdapter adapter = adapter(text, null, "PROD", "PROJ");
			// Replace style makes the chosen content overwrite all of "PR" instead of being added
			// at the caret.
			adapter.setProposalAcceptanceStyle(MdContentProposalAdapter.PROPOSAL_REPLACE);
			List<IContentProposal> accepted = new ArrayList<>();
			adapter.addContentProposalListener(accepted::add);
			shell.open();

			adapter.openProposalPopupExtern();
			assertNotNull(adapter.popup);
			assertEquals(2, adapter.proposalTable.getItemCount());
			// Row 1 is "PROJ", because rows follow the order the strings were given to the helper.
			adapter.proposalTable.setSelection(1);
			// DefaultSelection is the event Enter or a double-click sends, so firing it accepts
			// the selected row.
			adapter.proposalTable.notifyListeners(SWT.DefaultSelection, null);

			assertEquals("PROJ", text.getText());
			assertEquals("PROJ", accepted.get(0).getContent());
			// Accepting closes the popup: the field goes back to null, but the disposed table
			// stays reachable for the next check.
			assertNull(adapter.popup);
			assertTrue(adapter.proposalTable.isDisposed());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void onlyTheTriggerKeystrokeOpensThePopupAndOtherKeysReachTheField() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.SINGLE);
			text.setText("A");
			MdContentProposalAdapter adapter = adapter(text, KeyStroke.getInstance("Ctrl+Space"), "ALPHA1");
			shell.open();

			// Shift+L is not the trigger, so doit stays true and the key still reaches the text.
			assertTrue(keyDown(text, 'l', 'L', SWT.SHIFT).doit);
			assertNull(adapter.popup);

			// Ctrl+Space matches the trigger, so the adapter consumes it by clearing doit and
			// opens the popup.
			assertFalse(keyDown(text, ' ', ' ', SWT.CTRL).doit);
			assertNotNull(adapter.popup);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theFieldsButtonWithNoProposalsOpensNoPopup() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.SINGLE);
			text.setText("ZZ");
			// No strings are given, so the provider has an empty array and opening must leave both
			// the popup and the text alone.
			MdContentProposalAdapter adapter = adapter(text, null);
			shell.open();

			adapter.openProposalPopupExtern();
			assertNull(adapter.popup);
			assertEquals("ZZ", text.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void anInsertedProposalLeavesTheCaretRightAfterIt() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.SINGLE);
			text.setText("XY");
			// With the caret at 0, the insertion lands before "XY".
			text.setSelection(0);
			MdContentProposalAdapter adapter = adapter(text, null, "AB");
			adapter.setProposalAcceptanceStyle(MdContentProposalAdapter.PROPOSAL_INSERT);
			shell.open();

			adapter.openProposalPopupExtern();
			adapter.proposalTable.setSelection(0);
			adapter.proposalTable.notifyListeners(SWT.DefaultSelection, null);

			assertEquals("ABXY", text.getText());
			// The caret sits at the old position plus the inserted length: 0 + 2 = 2.
			assertEquals(2, text.getCaretPosition());
		} finally {
			shell.dispose();
		}
	}

	/** The field's adapter, opened by the given keystroke (or only from outside), offering the given proposals. */
	private static MdContentProposalAdapter adapter(Text text, KeyStroke trigger, String... proposals) {
		IContentProposal[] contentProposals = new IContentProposal[proposals.length];
		for (int i = 0; i < proposals.length; i++) {
			contentProposals[i] = new ContentProposal(proposals[i]);
		}
		MdContentProposalProvider provider = new MdContentProposalProvider(new String[0]);
		provider.setContentProposals(contentProposals);
		// A null trigger means only openProposalPopupExtern can open the popup.
		return new MdContentProposalAdapter(text, new TextContentAdapter(), provider, trigger, null);
	}

	/** The key pressed on the field, as its key listeners get it. */
	private static Event keyDown(Text text, int keyCode, char character, int stateMask) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		event.stateMask = stateMask;
		// Listeners change the same event object, so the caller can read doit afterwards.
		text.notifyListeners(SWT.KeyDown, event);
		return event;
	}
}
