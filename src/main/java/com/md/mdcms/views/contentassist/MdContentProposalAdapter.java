package com.md.mdcms.views.contentassist;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.EmptyProposal;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.model.Row;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Attaches content assist to a single control. It opens a ContentProposalPopup from a keystroke or
 * auto-activation, writes the accepted proposal back into the control, fills dependent fields, and
 * can load further proposal rows from the server one page per call.
 */
public class MdContentProposalAdapter implements MdConstants
{
    //Logger
    static Logger LOG = LogManager.getLogger(MdContentProposalAdapter.class);

    private int sessionId;
    //Table ProposalTable
    Table proposalTable;
    //IContentProposals proposals
    private IContentProposal[] proposals;
    //IContentProposalProvider proposalProvider
    private IContentProposalProvider proposalProvider;
    //String filterText
    private String filterText = "";

    public static final boolean DEBUG = MdPlugin.LOG_DEBUG;
    //Accept behaviors
    /**
     * Constant describing a proposal acceptance style of POPUP, which inserts the
     * proposal.
     */
    public static final int PROPOSAL_INSERT = 1;

    /**
     * Constant describing a proposal acceptance style of POPUP, which replaces the
     * contents.
     */
    public static final int PROPOSAL_REPLACE = 2;

    /**
     * Constant describing a proposal acceptance style of DIALOG, which performs no
     * insertion after a proposal is selected.
     */
    public static final int PROPOSAL_IGNORE = 3;

    /**
     * Constant describing the filtering style of NONE, which filters none of the
     * proposals based on the contents of the field.
     */
    public static final int FILTER_NONE = 1;

    /**
     * Constant describing the filtering style of CHARACTER, which filters
     * proposals based upon the single character at the current cursor location.
     */
    public static final int FILTER_CHARACTER = 2;

    /**
     * Constant describing the filtering style of CUMULATIVE, which filters
     * proposals based upon the accumulation of characters starting at the left
     * most position of the field.
     */
    public static final int FILTER_CUMULATIVE = 3;

    /**
     * On the motif platform the table is filled item by item; elsewhere it is used as a virtual
     * table.
     */
    private static final boolean USE_VIRTUAL = !("motif".equals(SWT.getPlatform())); //$NON-NLS-1$
    private static final int POPUP_DELAY = 750; // 750ms
    private static final int POPUP_CHAR_HEIGHT = 10;
    private static final int POPUP_MINIMUM_WIDTH = 300;
    private static final int POPUP_OFFSET = 3;
    private static final String EMPTY = "";

    private ILabelProvider labelProvider;

    /*
     * The control for which content proposals are provided. Must not be null.
     */
    Control control;

    /*
     * The adapter used to access programmatically modify the control's content.
     * Must not be null.
     */

    private IControlContentAdapter controlContentAdapter;

    /*
     * The popup used to show content proposals.
     */
    ContentProposalPopup popup;

    /*
     * The KeyStroke used to invoke content proposal when the user has not
     * enabled auto-activation.
     */
    private KeyStroke triggerKeyStroke;

    /*
     * A String consisting of characters which will auto-activate content
     * proposal. e.g., '.' or '@'.
     */
    private String autoActivateString;

    /*
     * Style controlling whether proposals are inserted into the text, or used to
     * replace the contents of the field.
     */
    private int proposalAcceptanceStyle = PROPOSAL_INSERT;

    /*
     * Flag indicating whether or not to propagate key strokes (characters or
     * accelerators) to the control when typed and the content proposal is open.
     * Defaults to true.
     */
    private boolean propagateKeys = true;

    private int filterStyle = FILTER_NONE;

    /*
     * Listener that listens for events on the control.
     */
    private Listener controlListener;

    /*
     * Listeners that are notified when the user selects a proposal.
     */
    private ListenerList proposalListeners = new ListenerList();
    private ListenerList proposalListeners2 = new ListenerList();

    /*
     * Boolean flag used to control whether the adapter is enabled.
     */
    private boolean isEnabled = true;

    /*
     * Delay in ms used for auto-activation of the popup.
     */
    private int autoActivationDelay = 0;

    /*
     * Boolean flag used to track whether we have already received key down.
     * This is used along with delayed auto-activation so that we don't
     * auto-activate a delayed popup once a key has been pressed.
     */
    boolean receivedKeyDown;

    /*
     * Cache of initial information when the popup is opened.
     */
    private Point popupSize;

    /*
     * Collect the previous cursor position when the user changes content, so
     * that we can detect cursor movement.
     */
    private int insertionPos = -1;

    /*
     * Collect the previous selection ranget when the user changes content, so
     * that we can detect selection events. The text field is valid if x > -1
     */
    private Point selectionRange = new Point(-1, -1);

    /*
     * A boolean that is set whenever a change in selection should indicate
     * something other than start of content.
     */
    private boolean watchModify = false;

    /**
     * Construct a content proposal adapter that can assist the user with choosing
     * content for the field. Specify whether the content proposal should open
     * automatically when a certain character is typed (auto-activation) or when a
     * key binding is invoked.
     *
     * @param control
     *               the control for which the adapter is providing content
     *               assist. May not be <code>null</code>.
     * @param controlContentAdapter
     *               the <code>IControlContentAdapter</code> used to obtain and
     *               update the control's contents as proposals are accepted May
     *               not be <code>null</code>.
     * @param autoActivationCharacters
     *               An array of characters that trigger auto-activation of
     *               content proposal. If specified, these characters will trigger
     *               auto-activation of the proposal popup, regardless of the
     *               auto-activation setting of the
     *               <code>ContentProposalAdapter</code>. If this parameter is
     *               <code>null</code>, then only the setting of the auto-activate
     *               property of the <code>ContentProposalAdapter</code> will
     *               determine whether auto-activation occurs.
     */
    public MdContentProposalAdapter(Control control,
            IControlContentAdapter controlContentAdapter,
            IContentProposalProvider proposalProvider, KeyStroke keyStroke,
            char[] autoActivationCharacters)
    {

        // These cannot be null
        Assert.isNotNull(control);
        // The proposal provider and keystroke may be null. Without a provider no proposals are
        // ever returned, and without a keystroke key presses never open the popup.
        Assert.isNotNull(controlContentAdapter);

        this.control = control;
        this.controlContentAdapter = controlContentAdapter;
        this.proposalProvider = proposalProvider;
        this.triggerKeyStroke = keyStroke;
        // With null characters, autoActivateString stays null and getAutoActivationCharacters
        // returns null.
        if (autoActivationCharacters != null)
        {
            autoActivateString = new String(autoActivationCharacters);
        }

        // Add a listener to the control that adds extended
        // content proposal capability to the control. When these fire, it is
        // appropriate to open the proposal popup if it is not open or if
        // autoactivate is true.
        addControlListener(control);
    }

    /**
     * Accessor method that returns the <code>Control</code> being used for
     * content proposal by this adapter. Subclasses may override, but should call
     * <code>super.getControl()</code> when doing so.
     * 
     * @return the content proposal <code>Control</code>. May be <code>null</code>
     *         if there is no such control.
     */
    public Control getControl()
    {
        return control;
    }

    /**
     * Accessor method that returns the <code>LabelProvider</code> used to provide
     * label and image data about each proposal. Returns <code>null</code> if no
     * label provider has been specified. Subclasses may override, but may not
     * return null.
     * 
     * @return the <code>LabelProvider</code> used to show proposals. May return
     *         <code>null</code>.
     */
    public ILabelProvider getLabelProvider()
    {
        return labelProvider;
    }

    /**
     * @return A <code>boolean</code> indicating whether the adapter is enabled or
     *         not.
     */
    public boolean isEnabled()
    {
        return isEnabled;
    }

    /**
     * Set the <code>LabelProvider</code> used to provide label and image data
     * about each proposal. If this method is not called, then the adapter will
     * use the label of each proposal, or its content if it has no label.
     * <p>
     * Subclasses may override, but should call <code>super</code> if overriding
     * this method.
     * </p>
     * 
     * @param labelProvider
     *                      the label provider used to show proposals.
     */
    public void setLabelProvider(ILabelProvider labelProvider)
    {
        this.labelProvider = labelProvider;
    }

    /**
     * Return the content proposal provider used by this adapter. This provider is
     * the source of all content proposals that can be made on the control.
     * 
     * @return the content proposal provider.
     */
    public IContentProposalProvider getContentProposalProvider()
    {
        return proposalProvider;
    }

    /*
     * Set the content proposal provider used by this adapter. This provider is
     * the source of all content proposals that can be made on the control.
     * Subclasses may override.
     * @param provider
     *               the <code>IContentProposalProvider</code> used to
     *               obtain content proposals for this control.
     */
    public void setContentProposalProvider(IContentProposalProvider provider)
    {
        proposalProvider = provider;
    }

    /**
     * Get the autoactivation characters for this adapter. These are characters
     * whose reception by the adapter will trigger the opening of the proposal
     * popup.
     * <p>
     * Subclasses may override, but must call super if overriding this method.
     * </p>
     * 
     * @return an array of the characters that auto-activate the content
     *         proposal feature, or <code>null</code> if none are set.
     */
    public char[] getAutoActivationCharacters()
    {
        if (autoActivateString == null)
        {
            return null;
        }
        // Each call returns a new array, so changes to it do not affect the adapter.
        return autoActivateString.toCharArray();
    }

    /**
     * Set the characters that will trigger autoactivation of the popup. This
     * replaces any characters specified when the adapter was constructed. If this
     * method is called with null, no characters will trigger auto-activation.
     * 
     * @param autoActivateChars
     *                          an array of characters that trigger auto-activation
     *                          of content proposal. If specified, these characters
     *                          will trigger auto-activation of the proposal popup,
     *                          regardless of the auto-activation setting of the
     *                          <code>ContentProposalAdapter</code>.
     */
    public void setAutoActivationCharacters(char[] autoActivateChars)
    {
        if (autoActivateChars == null)
        {
            autoActivateString = null;
        }
        else
        {
            autoActivateString = new String(autoActivateChars);
        }
    }

    /**
     * Get the delay in milliseconds used when auto activating the content
     * proposal popup. If auto activation is not enabled, this value is ignored.
     * 
     * @return an int that is the number of milliseconds used to delay when
     *         auto-activating the content proposal popup.
     */
    public int getAutoActivationDelay()
    {
        return autoActivationDelay;
    }

    /**
     * Set the delay in milliseconds used when auto activating the content
     * proposal popup. If auto activation is not enabled, this value is ignored.
     * 
     * @param delay
     *              the number of milliseconds used to delay when auto-activating
     *              the content proposal popup.
     */
    public void setAutoActivationDelay(int delay)
    {
        this.autoActivationDelay = delay;
    }

    /**
     * Get the style that determines whether proposal acceptance simply
     * inserts text or replaces the entire contents of the field.
     * <p>
     * Subclasses may override but must return one of PROPOSAL_INSERT,
     * PROPOSAL_REPLACE, or PROPOSAL_IGNORE.
     * </p>
     * 
     * @return the style constant indicating how proposal acceptance will affect
     *         field content.
     */
    public int getProposalAcceptanceStyle()
    {
        return proposalAcceptanceStyle;
    }

    /**
     * Set the style that determines whether proposal acceptance simply inserts
     * text, replaces the entire contents of the field, or leaves the field
     * unchanged. Subclasses may override this method.
     * 
     * @param acceptance
     *                   a style value indicating how proposals are accepted. One
     *                   of PROPOSAL_INSERT, PROPOSAL_REPLACE, or
     *                   PROPOSAL_IGNORE.
     * 
     */
    public void setProposalAcceptanceStyle(int acceptance)
    {
        proposalAcceptanceStyle = acceptance;
    }

    /**
     * Get the style bits that determine whether content proposals will be
     * filtered. When filtered, the current content of the control is taken into
     * account during the display of proposals. The actual proposals shown depend
     * upon the filtering style specified.
     * 
     * @return the style constant indicating whether proposals are filtered. One of
     *         <code>FILTER_NONE</code>, <code>FILTER_CHARACTER</code>, or
     *         <code>FILTER_CUMULATIVE</code>.
     */
    public int getFilterStyle()
    {
        return filterStyle;
    }

    /**
     * Set the style that determines whether proposals will be filtered when shown.
     * When filtered, only those proposals that begin with the same content as that
     * in the field will be shown.
     * 
     * @param filterStyle
     *                    a style value indicating whether proposals should be
     *                    filtered according to the current field content. This
     *                    value must be one of <code>FILTER_NONE</code>,
     *                    <code>FILTER_CHARACTER</code>, or
     *                    <code>FILTER_CUMULATIVE</code>.
     */
    public void setFilterStyle(int filterStyle)
    {
        this.filterStyle = filterStyle;
    }

    /**
     * Return the size that the popup will attempt to take on. Until the popup is
     * opened this value will be <code>null</code>. When the popup closes it will
     * reset this value to <code>null</code>.
     * 
     * @return the <code>Point</code> specifying the size that the popup will
     *         attempt to take on.
     */
    public Point getPopupSize()
    {
        return popupSize;
    }

    /**
     * Set the size that the popup will attempt to take on. This size is only set
     * for when the popup is next opened. Overriding implementations should call
     * <code>super.setPopupSize</code> when overriding this method.
     * 
     * @param size
     *             the <code>Point</code> specifying the size that the popup should
     *             attempt to take on.
     */
    public void setPopupSize(Point size)
    {
        popupSize = size;
    }

    /**
     * Popup opening is typically triggered by keyboard events (e.g., typing a
     * character or keystroke). Events that trigger the opening of the popup may
     * also contain information that should be applied against the opened popup.
     * For example, if the user hits CTRL-space when the field is empty, then *the*
     * empty-content proposal should be selected when the proposal window opens.
     * Another example occurs when the user enters auto-activation characters such
     * as '.' to open a proposal window. In this case, the keystroke should be
     * forwarded to the proposal window to narrow the contents; it's this
     * information that causes the new field char to show up in the field and be
     * forwarded to the proposal window.
     * 
     * @return <code>true</code> if the adapter should propagate key events to the
     *         controls in the popup to facilitate proposal filtering. Defaults to
     *         <code>true</code>.
     */
    public boolean getPropagateKeys()
    {
        return propagateKeys;
    }

    /**
     * Set the state controlling whether key events should be propagated to
     * controls in the popup.
     * <p>
     * Key events are forwarded to trigger popup proposal filtering.
     * 
     * @param propogate
     *                  <code>true</code> if the adapter should propagate key
     *                  events to the controls in the popup.
     */
    public void setPropagateKeys(boolean propogate)
    {
        propagateKeys = propogate;
    }

    /*
     * Return the IControlContentAdapter used to take and place the proposals
     * generated by the popup.
     * Subclasses may override; otherwise the IControlContentAdapter provided at
     * construction will be used. An IControlContentAdapter should be provided
     * either at construction or by the subclass, so the return value of this
     * method should never be null.
     *
     */
    public IControlContentAdapter getControlContentAdapter()
    {
        return controlContentAdapter;
    }

    /**
     * Prevent proposals from being shown until enabled. Once this adapter has been
     * disabled, it will only be made active again when <code>setEnabled(true)</code>
     * is called.
     * <p>
     * Note that disabling an adapter does not dispose or release the adapter.
     * </p>
     * 
     * @param enabled
     *                A boolean indicating whether the adapter is enabled or not.
     */
    public void setEnabled(boolean enabled)
    {
        // The popup is closed only on a change from enabled to disabled. Enabling again does not
        // reopen it.
        if (isEnabled && !enabled)
        {
            if (popup != null)
            {
                popup.close();
            }
        }
        isEnabled = enabled;
    }

    /**
     * Add the specified proposal lister to the list of proposal listeners
     * notified when the proposal popup is accepted.
     * <p>
     * Subclasses may override.
     * </p>
     * 
     * @param listener
     *                 the <code>IContentProposalListener</code> to be added as an
     *                 listener. Must not be <code>null</code>.
     */
    public void addContentProposalListener(
            IContentProposalListener listener)
    {
        proposalListeners.add(listener);
    }

    /**
     * Remove the specified proposal lister from the list of proposal listeners
     * notified when the proposal popup is accepted.
     * <p>
     * Subclasses may override.
     * </p>
     * 
     * @param listener
     *                 the listener to be removed. May be <code>null</code>.
     */
    public void removeContentProposalListener(
            IContentProposalListener listener)
    {
        proposalListeners.remove(listener);
    }

    /**
     * Add the specified listener to the list of popup listeners.
     * <p>
     * Subclasses may override.
     * </p>
     * 
     * @param listener
     *                 the <code>IContentProposalListener2</code> to be added as an
     *                 listener. Must not be <code>null</code>.
     */
    public void addContentProposalListener(
            IContentProposalListener2 listener)
    {
        proposalListeners2.add(listener);
    }

    /**
     * Remove the specified listener from the list of popup listeners.
     * <p>
     * Subclasses may override.
     * </p>
     * 
     * @param listener
     *                 the listener to be removed. May be <code>null</code>.
     */
    public void removeContentProposalListener(
            IContentProposalListener2 listener)
    {
        proposalListeners2.remove(listener);
    }

    /*
     * Add a control listener to the control.
     * <p>
     * Subclasses may override.
     * </p>
     * @param control
     *               the <code>Control</code>> to be added as a listener. Must
     *               not be <code>null</code>.
     */
    private void addControlListener(final Control control)
    {
        control.getClass().getSimpleName();
        // Currently just have one listener for all controls - if controls
        // require
        // different behaviors in the future, then specific listeners should be
        // added as required.
        if (controlListener != null)
        {
            // Already have a listener installed - return.
            return;
        }
        // A second call returns early above, so each adapter installs exactly one listener for
        // KeyDown, Traverse and Modify.
        controlListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                int eventType = e.type;
                switch (eventType)
                {
                // receivedKeyDown is set before the enabled check. A delayed auto-activation
                // thread therefore sees every key press, even while the adapter is disabled.
                case SWT.KeyDown:
                    if (DEBUG)
                    {
                        doLog(" * SWT.KeyDown    - CONTROL", e);
                    }
                    receivedKeyDown = true;
                    //Disabled
                    if (!isEnabled)
                    {
                        return;
                    }

                    // Invoke KeyStroke: only the trigger keystroke, its key and modifiers those of the event
                    if (triggerKeyStroke != null
                            && (triggerKeyStroke.getModifierKeys() != KeyStroke.NO_KEY)
                            && triggerKeyStroke.getNaturalKey() == e.keyCode
                            && triggerKeyStroke.getModifierKeys() == (e.stateMask & SWT.MODIFIER_MASK))
                    {
                    }
                    else
                    {
                        return;
                    }

                    if (MdUtil.isSWTEventBackspace(e))
                    {
                        return;
                    }

                    // The trigger keystroke opens the popup only on a non-empty field. Clearing e.doit
                    // consumes the trigger so it never reaches the control; every other key does.
                    if (!isControlContentEmpty())
                    {
                        openProposalPopup();
                        e.doit = false;
                        return;
                    }

                    break;
                case SWT.Traverse: // Currently ignored
                    break;
                // watchModify is false right after a programmatic set or insert, so that Modify
                // event only re-arms the flag. A later Modify that empties the field resets the
                // filter text and closes the popup.
                case SWT.Modify:
                    if (DEBUG)
                    {
                        doLog(" * SWT.Modify    - CONTROL", e);
                    }
                    // Restart filtering when the user has cleared the field
                    if (watchModify && isControlContentEmpty())
                    {
                        filterText = EMPTY;
                        closeProposalPopup();
                    }
                    watchModify = true;
                    break;
                default:
                    break;
                }     //Switch
            }         //HANDLE EVENT 
        };            //LISTENER

        // Assumption here is that the control passed in is able to support these 
        // listeners. If not, then those listeners should not be added here.
        control.addListener(SWT.KeyDown, controlListener);
        control.addListener(SWT.Traverse, controlListener);
        control.addListener(SWT.Modify, controlListener);
    }

    /*
     * Open the popup if it is not already open and there are proposals
     * available.
     */
    void openProposalPopup(boolean autoActivated)
    {
        // A popup is created only when none exists; a call while one is open just beeps.
        if (isValid() && popup == null)
        {
            //Record the Control cursor position
            recordCursorPosition();

            //Get the Control proposals
            IContentProposal[] proposals = getProposals();
            // A null or empty proposal list creates no popup. It beeps only when opened by the
            // user, not on auto-activation.
            if ((proposals == null) || (proposals.length <= 0))
            {
                // If autoactivated there is no need to beep.
                if (!autoActivated)
                {
                    getControl().getDisplay().beep();
                }
                // Nothing to show, so no need to create popup
                return;
            }

            //Record the Control cursor position
            recordCursorPosition();

            //Show popup proposals
            popup = new ContentProposalPopup(null, proposals);
            {
                popup.open();
                // The dispose listener is attached after open(), when the shell exists. It reports
                // every way the popup can close.
                popup.getShell().addDisposeListener(new DisposeListener()
                {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        notifyPopupClosed();
                    }
                });
            }
            notifyPopupOpened();
        }
        else if (isValid())
        {
            getControl().getDisplay().beep();
        }
    }

    public void openProposalPopupExtern()
    {
        openProposalPopup(false);
        // Focus moves to the popup shell, so that arrow keys and Enter go to the proposal list.
        if (popup != null)
        {
            popup.getShell().setFocus();
        }
    }

    /*
     * Open the proposal popup window. Subclasses may override, but should call
     * <code>super.openProposalPopup()</code> when overriding this method.
     */
    protected void openProposalPopup()
    {
        openProposalPopup(false);
    }

    /*
     * Close the proposal popup window. Subclasses may override, but should call
     * <code>super.closeProposalPopup()</code> when overriding this method.
     */
    protected void closeProposalPopup()
    {
        if (popup != null)
        {
            popup.close();
        }
    }

    /*
     * The proposal has been accepted by the user. Modify the control contents,
     * and notify listeners. Relevant data from the currently chosen proposal is
     * provided.
     */
    private void proposalAccepted(IContentProposal proposal)
    {
        // Dependent fields and listeners are updated for every acceptance style, including
        // PROPOSAL_IGNORE and unknown values.
        switch (proposalAcceptanceStyle)
        {
        case PROPOSAL_INSERT:
            insertControlContent(proposal.getContent(), proposal.getCursorPosition());
            break;
        case PROPOSAL_REPLACE:
            setControlContent(proposal.getContent(), proposal.getCursorPosition());
            break;
        case PROPOSAL_IGNORE:
            break;
        default:
            break;
        }
        setDependingText(proposal);
        notifyProposalAccepted(proposal);
    }

    /*
     * Modify the text depending on the ProposalAccepted
     */
    private void setDependingText(IContentProposal proposal)
    {
        // "fillTextName" names the proposal field whose value is copied into the Text stored under
        // "fillText". When "fillText" is set, the proposal must be a Model.
        String fillTextName = (String) control.getData("fillTextName");
        Text fillText = (Text) control.getData("fillText");
        if (fillText != null)
        {
            String textValue = ((Model) proposal).getFieldValue(fillTextName);
            fillText.setText(textValue);
        }

        // Any exception while updating the description label is ignored, so acceptance still
        // reaches the listeners.
        try
        {
            Object descriptionLabelControl = control.getData("descriptionLabelControl");
            if (descriptionLabelControl != null)
            {
                Label descriptionLabel = (Label) descriptionLabelControl;
                String fieldId = (String) descriptionLabel.getData("fieldId");
                if (proposal instanceof IModel)
                {
                    IModel proposalObject = (IModel) proposal;
                    String text = "";
                    for (Field field : proposalObject.getFieldCollection())
                    {
                        String id = field.getId();
                        // The first field whose id ends in "DESC" or "DSC", in any case, supplies
                        // the description. Later matches are not used.
                        if (id.toUpperCase().endsWith("DESC") || id.toUpperCase().endsWith("DSC"))
                        {
                            text = proposalObject.getFieldValue(id);
                            MdLog.logInfo(LOG, new StringBuilder().append("set descriptionLabelControl: ").append(fieldId)
                                    .append(" to: ").append(text).toString());
                            descriptionLabel.setText(text);
                            descriptionLabel.getParent().layout(true);
                            break;
                        }
                    }
                }
                if (descriptionLabel != null)
                {
                    Object dialogObject = descriptionLabel.getData("dialog");
                    // A label that belongs to a RequestDialog_A also relayouts that dialog, since
                    // the new text can change its size.
                    if (dialogObject instanceof RequestDialog_A)
                    {
                        RequestDialog_A requestDialog_a = (RequestDialog_A) dialogObject;
                        requestDialog_a.layout();
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /*
     * Set the control's content to the indicated text. Ensure that this change
     * in control contents is not interpreted as a user action.
     */
    private void setControlContent(String text, int cursorPosition)
    {
        if (isValid())
        {
            // Cleared before the content changes, so the Modify event this causes is not taken as
            // the user clearing the field.
            watchModify = false;
            controlContentAdapter.setControlContents(control, text, cursorPosition);
            // The cast assumes the control is a Text whenever PROPOSAL_REPLACE is used. The caret
            // is then placed after the new text, for example at 7 for "ABC-123".
            Text textControl = (Text) control;
            textControl.setSelection(text.length());
        }
    }

    /*
     * Insert the specified text into the control's content. Ensure that the
     * modification is not interpreted as a user action.
     */
    private void insertControlContent(String text, int cursorPosition)
    {
        if (isValid())
        {
            watchModify = false;
            // Restores the selection, or else the caret position, recorded when the popup opened.
            // The proposal is then inserted where the user was, not where focus changes may have
            // left the caret.
            if (controlContentAdapter instanceof IControlContentAdapter2 && (selectionRange.x != -1))
            {
                ((IControlContentAdapter2) controlContentAdapter).setSelection(control, selectionRange);
            }
            else if (insertionPos != -1)
            {
                controlContentAdapter.setCursorPosition(control, insertionPos);
            }
            controlContentAdapter.insertControlContents(control, text, cursorPosition);
            // Records the caret and selection after the insertion, so that a further insert
            // continues from here.
            IControlContentAdapter adapter = getControlContentAdapter();
            insertionPos = adapter.getCursorPosition(control);
            if (adapter instanceof IControlContentAdapter2)
            {
                selectionRange = ((IControlContentAdapter2) adapter).getSelection(control);
            }
            // insertionPos keeps the position after the insertion, and the visible caret is
            // placed there, right after the inserted text.
            adapter.setCursorPosition(control, insertionPos);
        }
    }

    /*
     * Return a boolean indicating whether the adapter is still valid. Returns
     * <code>false</code> if the control is null or disposed, or if the control
     * content adapter is null.
     */
    boolean isValid()
    {
        return !(control == null || control.isDisposed() || controlContentAdapter == null);
    }

    /*
     * Remember the current location of the cursor.
     */
    private void recordCursorPosition()
    {
        if (isValid())
        {
            IControlContentAdapter adapter = getControlContentAdapter();
            insertionPos = adapter.getCursorPosition(control);
            if (adapter instanceof IControlContentAdapter2)
            {
                selectionRange = ((IControlContentAdapter2) adapter).getSelection(control);
            }
        }
    }

    /*
     * Obtain the current list of proposals for the specified control.
     */
    private IContentProposal[] getProposals()
    {
        // Since inserting a proposal may change the caret position 
        // before setting the contents, we must save the insertion now.
        if (proposalProvider != null)
        {
            if (isValid())
            {
                // -1 means no position has been recorded yet, so the live caret position is used.
                int position = insertionPos;
                if (position == -1)
                {
                    position = getControlContentAdapter().getCursorPosition(getControl());
                }
                String contents = getControlContentAdapter().getControlContents(getControl());
                // The provider gets the whole field contents and the caret position, and may
                // return null.
                IContentProposal[] proposals = proposalProvider.getProposals(contents, position);
                if (DEBUG)
                {
                    MdLog.logDebug(LOG, new StringBuilder().append(">>> obtaining proposals from provider: ")
                            .append(proposals != null ? proposals.length : "0").toString());
                }
                return proposals;
            }
        }
        return null;
    }

    /*
    * 
    * Update Content Proposal Async
    * 
    */

    private void asyncUpdateProposals()
    {
        // Runs on the calling thread. The cursor is recorded only while the control is valid.
        // Loading more rows and refiltering with the stored filter text happen in both branches.
        if (isValid())
        {
            recordCursorPosition();
            updateProposals(control);
            recomputeProposals(filterText);
        }
        else
        {
            updateProposals(control);
            recomputeProposals(filterText);
        }
    }

    /*
     * Add the current proposal list for the specified control async load more records from server. 
     */
    private void updateProposals(Control control)
    {
        // The provider must be an MdContentProposalProvider, because the merged list is written
        // back through it. That merged list is what later getProposals calls return.
        IContentProposal[] currentProposals = getProposals();
        ProposalData proposalData = getUpdateProposalDataRen();
        IContentProposal[] newContentProposals = proposalData.getProposals();
        if ((newContentProposals != null) && (newContentProposals.length > 0))
        {
            // Server rows are appended after the current ones with no duplicate removal. For
            // example, 20 current plus 20 new gives 40.
            IContentProposal[] mergedProposals = merge(currentProposals,
                    newContentProposals);
            MdContentProposalProvider contentProposalProvider = (MdContentProposalProvider) getContentProposalProvider();
            contentProposalProvider.setContentProposals(mergedProposals);
        }
    }

    /*
     * Filter and Update content proposals.
     */
    private void recomputeProposals(String filterText)
    {
        // With no proposals, the empty array is stored and the table is left untouched.
        IContentProposal[] allProposals = getProposals();

        // Without proposals there is nothing to filter.
        if (allProposals.length == 0)
        {
            proposals = allProposals;
            return;
        }

        allProposals = filterProposals(allProposals, filterText);
        setProposals(allProposals);
    }

    /*
     * Set the current list of proposals in the popup table.
     */
    private void setProposals(IContentProposal[] newProposals)
    {
        // Null or empty input becomes a zero-length array, so proposals is never null after
        // this method.
        if ((newProposals == null) || (newProposals.length == 0))
        {
            newProposals = getEmptyProposalArray();
        }

        proposals = newProposals;

        if (isValid())
        {
            if (MdPlugin.TEST)
            {
                MdLog.logDebug(LOG, "MdContentProposalAdapter => setProposals => isValid");
            }

            int newSize = newProposals.length;

            // Set the proposals into the table without updating any of the
            // internal state within the popup (index, location, size)
            if (!USE_VIRTUAL)
            {
                // Redraw is suspended while every item is filled, so the table repaints once.
                // setItemCount comes before getItems, so items.length equals newSize and indexing
                // newProposals stays in range.
                proposalTable.setRedraw(false);
                proposalTable.setItemCount(newSize);
                TableItem[] items = proposalTable.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    TableItem item = items[i];
                    IContentProposal proposal = newProposals[i];
                    item.setText(getString(proposal));
                    item.setImage(getImage(proposal));
                    item.setData(proposal);
                }
                proposalTable.setRedraw(true);
            }
            else
            {
                // An SWT.VIRTUAL table supplies item contents on demand. clearAll drops the cached
                // contents so rows are fetched again for the new proposals.
                proposalTable.setItemCount(newSize);
                proposalTable.clearAll();
            }

            // Selecting row 0 scrolls the table back to the top after every refilter.
            if (newProposals.length > 0)
            {
                // Revert to the first item in the list and select it.
                // This prevents the user from having to scroll to the top.
                selectProposal(0);
            }
        }
    }

    /*
     * Return the string that represents this proposal value.
     */
    private String getString(IContentProposal proposal)
    {
        if (proposal == null)
        {
            return EMPTY;
        }
        if (labelProvider == null)
        {
            // Without a label provider the label is shown, falling back to the content when the
            // label is null.
            return proposal.getLabel() == null ? proposal.getContent() : proposal.getLabel();
        }
        return labelProvider.getText(proposal);
    }

    /*
     * Return the Image that represents this proposal's value.
     */
    private Image getImage(IContentProposal proposal)
    {
        // Images come only from a label provider; otherwise rows have no image.
        if ((proposal == null) || (labelProvider == null))
        {
            return null;
        }
        return labelProvider.getImage(proposal);
    }

    /*
     * Select the specified proposal.
     */
    private void selectProposal(int index)
    {
        // A negative index fails the assertion. An index past the end, or a missing proposal
        // array, returns silently.
        Assert.isTrue(index >= 0, "Proposal index should never be negative"); //$NON-NLS-1$

        if (!isValid() || (proposals == null) || (index >= proposals.length))
        {
            return;
        }
        proposalTable.setSelection(index);
        proposalTable.showSelection();

        // Note: the scrolling policy for the table assumes that the
        // bottom of the window is "greedy" when scrolling. It tries
        // to position the selection at the bottom of the window. It also
        // seems to assume that the selection is on the last page if
        // the selection is at the end of the list.
    }

    /*
     * Return an "empty" array used as the default set of proposals in the
    * proposal popup.
     */
    private IContentProposal[] getEmptyProposalArray()
    {
        return new IContentProposal[0];
    }

    /*
     * Filter the specified proposals based on the specified filter text and
     * return a new array.
     */
    private IContentProposal[] filterProposals(
            IContentProposal[] proposals, String filterText)
    {
        // An empty filter returns the same array, without the EmptyProposal marker. Trimming
        // happens after this check, so a filter of only blanks trims to "" and matches every
        // proposal.
        if (filterText.length() == 0)
        {
            return proposals;
        }
        filterText = filterText.trim();
        ArrayList list = new ArrayList();
        for (int i = 0; i < proposals.length; i++)
        {
            String proposal = getString(proposals[i]);
            // The match is a case-insensitive prefix test on the displayed label. For example,
            // "ab" keeps "ABC" and "abd" but not "xab".
            if ((proposal.length() >= filterText.length())
                    && (proposal.toLowerCase().startsWith(filterText.toLowerCase())))
            {
                list.add(proposals[i]);
            }
        }

        MdLog.logInfo(LOG, new StringBuilder().append("proposal ren list size: ").append(list.size()).toString());
        // When nothing matches, a single EmptyProposal is returned, so the table shows one
        // placeholder row instead of none.
        if ((list.size() == 0) || list.isEmpty())
        {
            //Empty Proposal
            list.add(new EmptyProposal());
        }
        return (IContentProposal[]) list.toArray(new IContentProposal[list.size()]);
    }

    /*
     * Merge the two arrays into one.The length of the new array is equal to the
     * combined lengths of the input arrays. Initially the arrays are assumed to
     * be unsorted.
     */
    private IContentProposal[] merge(IContentProposal[] currentProposals,
            IContentProposal[] newProposals)
    {
        // The result length is the sum of both lengths. For example, 3 current and 2 new give 5,
        // with the new entries at indexes 3 and 4.
        IContentProposal[] mergedProposals = new IContentProposal[currentProposals.length
                + newProposals.length];
        for (int i = 0; i < currentProposals.length; i++)
        {
            mergedProposals[i] = currentProposals[i];
        }
        for (int i = 0; i < newProposals.length; i++)
        {
            mergedProposals[i + currentProposals.length] = newProposals[i];
        }
        return mergedProposals;
    }

    /*
     * Loads further proposal rows from the server for the content assist table.
     */
    protected ProposalData getUpdateProposalDataRen()
    {
        // Reads its inputs from data keys on the control. It returns null when the adapter is
        // invalid or no "operation" is set. "MODELFORPROPOSAL", "catype" and "MOREROWS" must be
        // present, because they are dereferenced without a null check.
        if (isValid())
        {
            ProposalData proposalData = new ProposalData();

            Operation outOperation = (Operation) control.getData("operation");
            if (outOperation == null)
            {
                return null;
            }

            IModel modelForProposal = (IModel) control.getData("MODELFORPROPOSAL");
            IModel contentAssistModel = (IModel) control.getData("model");

            modelForProposal.getSessionId();
            String function = (String) control.getData("FUNCTION");
            String assistedFieldName = (String) control.getData("fieldName");
            if (assistedFieldName == null)
            {
                assistedFieldName = (String) control.getData("fieldId");
            }

            String catype = (String) control.getData("catype");

            String prefix = null;

            // Only a "catype" starting with "C" gets a concatenation prefix from the content
            // assist model; for any other type the prefix stays null.
            if (catype.startsWith("C"))
            {
                prefix = contentAssistModel.createContentAssistConcatStart(modelForProposal, assistedFieldName);
            }

            String moreRows = (String) control.getData("MOREROWS");

            MdLog.logDebug(LOG, "load more data start");
            List<Row> accumulatedRows = new ArrayList();

            Operation inOperation = null;

            int counter = 0;
            // The loop runs at most once per call because counter starts at 0 and must stay below
            // 1. Each call therefore sends a single middleware request. When the server reports
            // more rows, the request is switched to "PAGEDOWN" on the returned thread, so the next
            // call fetches the following page.
            while (moreRows.equals("true") && (counter < 1))
            {

                inOperation = ConnectionController.runMiddleware(
                        modelForProposal, Operation.class, outOperation, "getProposalFor_");

                Container screenContainer = inOperation.getContainer("SCREEN");
                if (screenContainer != null)
                {
                    List<Row> containerRows = screenContainer.getRows();
                    accumulatedRows.addAll(containerRows);
                }
                moreRows = inOperation.hasMoreRows() ? "true" : "false";

                if ((moreRows.equals("true")) && (counter == 0))
                {
                    outOperation.setRequestCode("PAGEDOWN");
                    outOperation.setThread(inOperation.getThread());
                }
                counter++;
            }
            // "MOREROWS" is written back so that the next call knows whether to fetch again. Once
            // it holds "false", later calls send no request and return proposal data with null
            // proposals.
            control.setData("MOREROWS", moreRows);
            MdLog.logDebug(LOG, "load more data done");

            List<IModel> models =
                    MdUtil.getContentAssistProposalRows(accumulatedRows, modelForProposal,
                            contentAssistModel, prefix, function);
            if ((models != null) && (!models.isEmpty()))
            {
                // The array type is Model[], so every model returned by MdUtil must be a Model
                // instance. Any other IModel would throw ArrayStoreException here.
                IContentProposal[] contentProposals =
                        models.toArray(new Model[models.size()]);
                proposalData.setProposals(contentProposals);
            }
            else
            {
                MdLog.logDebug(LOG, "No models for content proposals");
                proposalData.setProposals(null);
            }
            return proposalData;
        }
        return null;
    }

    /*
     * Auto-activate the popup.
     */
    private void autoActivate()
    {
        // With a positive delay, a background thread waits and then opens the popup only if no key
        // was pressed meanwhile. An interrupted sleep just ends the wait early.
        if (autoActivationDelay > 0)
        {
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    // Reset at thread start, so only key presses during the delay cancel the
                    // popup.
                    receivedKeyDown = false;
                    try
                    {
                        Thread.sleep(autoActivationDelay);
                    }
                    catch (InterruptedException e)
                    {
                        // ignore
                    }
                    if (isValid() && !receivedKeyDown)
                    {
                        // Note: this is running in the background thread, and
                        // needs to sync with the UI thread.
                        getControl().getDisplay().syncExec(new Runnable()
                        {
                            public void run()
                            {
                                openProposalPopup(true);
                            }
                        });
                    }
                }
            });
            t.start();
        }
        else
        {
            // Note: this is running in the UI thread, and needs to sync with the
            // UI thread.
            getControl().getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    if (isValid())
                    {
                        openProposalPopup(true);
                    }
                }
            });
        }
    }

    private void notifyProposalAccepted(IContentProposal proposal)
    {
        if (DEBUG)
        {
            MdLog.logDebug(LOG, "Notify listeners - proposal accepted.");
        }
        // ListenerList hands out an array snapshot. Listeners added or removed during notification
        // do not affect this loop.
        Object[] listeners = proposalListeners.getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            ((IContentProposalListener) listeners[i]).proposalAccepted(proposal);
        }
    }

    private void notifyPopupOpened()
    {
        // The registered popup listeners are not called.
        Object[] listeners = proposalListeners2.getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            Object listener = listeners[i];
        }
    }

    private void notifyPopupClosed()
    {
        // The registered popup listeners are not called.
        Object[] listeners = proposalListeners2.getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
        }
    }

    /**
     * Test whether the proposal popup shell has focus.
     * 
     * @return <code>true</code> if the popup has focus, and <code>false</code> if
     *         not.
     */
    public boolean hasProposalPopupFocus()
    {
        // False whenever no popup exists.
        return popup != null && popup.hasFocus();
    }

    /**
     * Return a boolean indicating whether the field contents are empty.
     * 
     * @return <code>true</code> if the field is empty, <code>false</code>
     *         otherwise.
     */
    private boolean isControlContentEmpty()
    {
        // Requires the content adapter to return non-null contents, since length() is called
        // directly.
        if (getControlContentAdapter().getControlContents(getControl()).length() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * The multi-line event dump is built only when DEBUG is on, so it costs nothing otherwise.
     */
    public void doLog(String eventLocation, Event e)
    {
        if (DEBUG)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(">>>> LOG EVENT START <<<<");
            sb.append("\n");
            sb.append(eventLocation);
            sb.append("\n");
            sb.append(new StringBuilder().append("KeyCode   : ").append(e.keyCode).toString());
            sb.append(" -> ");
            sb.append(MdUtil.toHex(e.keyCode));
            sb.append("\n");

            sb.append(new StringBuilder().append("Character : ").append(e.character).toString());
            sb.append(" -> ");
            sb.append(MdUtil.toHex(e.character));
            sb.append("\n");

            sb.append(new StringBuilder().append("StateMask : ").append(e.stateMask).toString());
            sb.append(" -> ");
            sb.append(MdUtil.toHex(e.stateMask));
            sb.append("\n");

            sb.append(new StringBuilder().append("Doit      : ").append(e.doit).toString());
            sb.append("\n");

            sb.append(new StringBuilder().append("Widget    : ").append(e.widget).toString());
            sb.append("\n");

            sb.append(new StringBuilder().append("Text      : ").append(e.text).toString());
            sb.append("\n");

            sb.append(new StringBuilder().append("Type      : ").append(e.type).toString());
            sb.append(" -> ");
            sb.append(MdUtil.getSWTEventName(e));
            sb.append("\n");

            sb.append(new StringBuilder().append("Button    : ").append(e.button).toString());
            sb.append("\n");

            sb.append(new StringBuilder().append("Detail    : ").append(e.detail).toString());
            sb.append(" -> ");
            sb.append(MdUtil.toHex(e.detail));
            sb.append("\n");

            sb.append(new StringBuilder().append("Item      : ").append(e.item).toString());
            sb.append("\n");

            sb.append(new StringBuilder().append("Object    : ").append(e.data).toString());
            sb.append("\n");

            sb.append(">>>> LOG EVENT END <<<<");

            MdLog.logDebug(LOG, sb.toString());
        }
    }

    /**
     * The delayed update of the proposal description, started when the selection in the popup
     * changes. Subclasses hand out their own delay class.
     */
    Runnable createDescriptionDelay(ContentProposalPopup proposalPopup)
    {
        return new ProposalPopupOpenDelay(proposalPopup);
    }

    /**
     * The popup that lists the proposals under the control. Its table is the adapter's
     * proposalTable, which the adapter's setProposals, filterProposals and updateProposals fill,
     * filter and extend with further rows from the server. It takes the focus: Enter or a double
     * click accepts the selected proposal, Escape closes it, typed characters filter the list
     * (unless FILTER_NONE), and the PopupCloserListener closes it when the focus leaves both the
     * popup and the control.
     */
    class ContentProposalPopup extends PopupDialog
    {
        private final IContentProposal[] initialProposals;
        private final PopupCloserListener popupCloser = new PopupCloserListener(this);
        private boolean pendingDescriptionUpdate;
        private final Listener targetControlListener = e -> {
            if (e.type != SWT.KeyDown)
            {
                return;
            }
            if (e.character == SWT.ESC)
            {
                close();
            }
            else if (filterStyle != FILTER_NONE && MdContentProposalAdapter.this.isValid()
                    && (e.character == SWT.BS || e.character >= ' '))
            {
                if (e.character != SWT.BS)
                {
                    filterText = filterStyle == FILTER_CHARACTER ? String.valueOf(e.character)
                            : filterText + e.character;
                }
                else if (!filterText.isEmpty())
                {
                    filterText = filterText.substring(0, filterText.length() - 1);
                }
                recomputeProposals(filterText);
            }
        };

        ContentProposalPopup(String infoText, IContentProposal[] proposals)
        {
            super(control.getShell(), SWT.RESIZE | SWT.ON_TOP, true, false, false, false, false, null, infoText);
            initialProposals = proposals;
            filterText = EMPTY;
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            proposalTable = new Table(parent, SWT.SINGLE | SWT.V_SCROLL | (USE_VIRTUAL ? SWT.VIRTUAL : SWT.NONE));
            proposalTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            if (USE_VIRTUAL)
            {
                proposalTable.addListener(SWT.SetData, e -> {
                    TableItem item = (TableItem) e.item;
                    IContentProposal proposal = proposals[e.index];
                    item.setText(getString(proposal));
                    item.setImage(getImage(proposal));
                    item.setData(proposal);
                });
            }
            proposalTable.addListener(SWT.Selection, e -> {
                if (!pendingDescriptionUpdate)
                {
                    new Thread(createDescriptionDelay(this)).start();
                }
            });
            proposalTable.addListener(SWT.DefaultSelection, e -> acceptSelectedProposal());
            proposalTable.addListener(SWT.KeyDown, targetControlListener);
            setProposals(initialProposals);
            return proposalTable;
        }

        @Override
        protected void configureShell(Shell shell)
        {
            super.configureShell(shell);
            shell.addDisposeListener(e -> {
                popupCloser.removeListeners();
                if (popup == this)
                {
                    popup = null;
                }
            });
        }

        @Override
        protected Point getInitialSize()
        {
            if (popupSize != null)
            {
                return popupSize;
            }
            return new Point(Math.max(control.getSize().x, POPUP_MINIMUM_WIDTH),
                    proposalTable.getItemHeight() * POPUP_CHAR_HEIGHT);
        }

        @Override
        protected Point getInitialLocation(Point initialSize)
        {
            return control.toDisplay(0, control.getSize().y + POPUP_OFFSET);
        }

        @Override
        public int open()
        {
            int value = super.open();
            popupCloser.installListeners();
            return value;
        }

        boolean isValid()
        {
            return proposalTable != null && !proposalTable.isDisposed();
        }

        boolean hasFocus()
        {
            return isValid() && (getShell().isFocusControl() || proposalTable.isFocusControl());
        }

        Listener getTargetControlListener()
        {
            return targetControlListener;
        }

        private IContentProposal getSelectedProposal()
        {
            int index = isValid() ? proposalTable.getSelectionIndex() : -1;
            return index >= 0 && index < proposals.length ? proposals[index] : null;
        }

        /** Accepts the selected proposal into the control (or, once the control is gone, just tells the listeners). */
        private void acceptSelectedProposal()
        {
            IContentProposal proposal = getSelectedProposal();
            close();
            if (proposal == null)
            {
                return;
            }
            if (MdContentProposalAdapter.this.isValid())
            {
                proposalAccepted(proposal);
                control.setFocus();
            }
            else
            {
                notifyProposalAccepted(proposal);
            }
        }

        /** Shows the description of the selected proposal (run by the description delay). */
        void showDescription()
        {
            pendingDescriptionUpdate = false;
            IContentProposal proposal = getSelectedProposal();
            if (isValid())
            {
                proposalTable.setToolTipText(proposal == null ? null : proposal.getDescription());
            }
        }

        /** Loads the next rows from the server while there are more, then keeps the row the user scrolled to. */
        private void doAsyncProposalUpdate(int selection)
        {
            if ("true".equals(control.getData(MOREROWS)))
            {
                asyncUpdateProposals();
            }
            if (proposals.length > 0)
            {
                selectProposal(Math.min(Math.max(selection, 0), proposals.length - 1));
            }
        }

        static boolean isPopupValid(ContentProposalPopup popup)
        {
            return popup.isValid();
        }

        static void doAsyncProposalUpdateOn(ContentProposalPopup popup, int selection)
        {
            popup.doAsyncProposalUpdate(selection);
        }

        static void access$10(ContentProposalPopup popup, boolean pending)
        {
            popup.pendingDescriptionUpdate = pending;
        }

        static void access$12(ContentProposalPopup popup, boolean pending)
        {
            popup.pendingDescriptionUpdate = pending;
        }

        static void access$13(ContentProposalPopup popup, boolean pending)
        {
            popup.pendingDescriptionUpdate = pending;
        }

        static MdContentProposalAdapter adapterOf(ContentProposalPopup popup)
        {
            return popup.getAdapter();
        }

        private MdContentProposalAdapter getAdapter()
        {
            return MdContentProposalAdapter.this;
        }
    }
}
