/*
 * Closes a proposal popup when focus leaves it, its shell deactivates or closes, or the user
 * clicks, disposes, moves or resizes the target control or its shell. Scrollbar and control
 * selections do not close it but scroll the proposals instead. One instance is registered for
 * every event source by installListeners, and removeListeners must later take it off the same
 * sources. The scrollbarClicked flag is shared by the focus-out and selection paths so that a
 * scrollbar drag does not close the popup.
 */
package com.md.mdcms.views.contentassist;

import com.md.mdcms.MdLog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

final class PopupCloserListener
  implements Listener
{
  /**
   * Cleared on each focus-out and set by each selection event, and read later by the deferred
   * focus-out check.
   */
  private boolean scrollbarClicked = false;
  private final MdContentProposalAdapter.ContentProposalPopup popup;

  PopupCloserListener(MdContentProposalAdapter.ContentProposalPopup popup) {
    this.popup = popup;
  }

  public void handleEvent(Event e) {
    if (e.type == SWT.FocusOut) {
      this.scrollbarClicked = false;
      // The close check is deferred with asyncExec so that a scrollbar selection arriving right
      // after the focus change can set scrollbarClicked first and keep the popup open.
      e.display.asyncExec(() -> { if (this.popup.isValid() && !this.scrollbarClicked && !this.popup.hasFocus()) this.popup.close(); });
    } else if (e.type == SWT.Selection)
    {
      int newSelection = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getSelectionIndex();
      int visibleRows = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getSize().y / MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getItemHeight() - 1;
      ScrollBar scrollbar = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getVerticalBar();
      this.scrollbarClicked = true;
      // The larger of the table selection and the scrollbar position wins; with row 2 selected and
      // the scrollbar at 10, the update uses 10.
      if (scrollbar.getSelection() > newSelection) {
        newSelection = scrollbar.getSelection();
      }
      MdLog.logDebug(MdContentProposalAdapter.LOG, "go into doAsyncProposalUpdate(newSelection): " + newSelection);
      MdContentProposalAdapter.ContentProposalPopup.doAsyncProposalUpdateOn(this.popup, newSelection);
      MdLog.logDebug(MdContentProposalAdapter.LOG, "back from doAsyncProposalUpdate(newSelection): " + newSelection);
      // The same event is then passed to the adapter popup's target-control listener, so that
      // selection keeps its usual handling as well.
      MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).popup.getTargetControlListener().handleEvent(e);
    } else {
      // Any other registered event (Deactivate, Close, MouseDoubleClick, MouseDown, Dispose, Move,
      // Resize) closes the popup at once.
      this.popup.close();
    }
  }

  void installListeners()
  {
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.addListener(SWT.FocusOut, this);

    ScrollBar scrollbar = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getVerticalBar();
    // getVerticalBar returns null when the table has no vertical scrollbar, so the Selection
    // listener is added only if one exists.
    if (scrollbar != null)
    {
      scrollbar.addListener(SWT.Selection, this);
    }
    this.popup.getShell().addListener(SWT.Deactivate, this);
    this.popup.getShell().addListener(SWT.Close, this);

    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.addListener(SWT.MouseDoubleClick, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.addListener(SWT.MouseDown, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.addListener(SWT.Dispose, this);

    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.addListener(SWT.FocusOut, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.addListener(SWT.Selection, this);

    Shell controlShell = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.getShell();

    // Moving or resizing the control's shell would leave the popup out of place, so both events
    // fall through to close.
    controlShell.addListener(SWT.Move, this);
    controlShell.addListener(SWT.Resize, this);
  }

  void removeListeners()
  {
    // Popup-side listeners are removed only while isPopupValid holds. The control-side ones are
    // handled separately below.
    if (MdContentProposalAdapter.ContentProposalPopup.isPopupValid(this.popup)) {
      MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.removeListener(SWT.FocusOut, this);

      ScrollBar scrollbar = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).proposalTable.getVerticalBar();
      if (scrollbar != null) {
        scrollbar.removeListener(SWT.Selection, this);
      }

      this.popup.getShell().removeListener(SWT.Deactivate, this);
      this.popup.getShell().removeListener(SWT.Close, this);
    }

    // SWT throws when removeListener is called on a disposed widget, so control-side removal stops
    // here if the control is null or already disposed.
    if ((MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control == null) || (MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.isDisposed())) {
      return;
    }

    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.removeListener(SWT.MouseDoubleClick, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.removeListener(SWT.MouseDown, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.removeListener(SWT.Dispose, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.removeListener(SWT.FocusOut, this);
    MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.removeListener(SWT.Selection, this);

    Shell controlShell = MdContentProposalAdapter.ContentProposalPopup.adapterOf(this.popup).control.getShell();

    controlShell.removeListener(SWT.Move, this);
    controlShell.removeListener(SWT.Resize, this);
  }
}
