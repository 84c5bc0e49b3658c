/*
 * Builds the SWT text widgets that show and edit model fields in dialogs, editors and view
 * filters. Each creator reads a Field's id, type, length, decimals, value and its edit and
 * visibility flags, and picks a widget shape: a plain or multi-line text, a password text with an
 * eye button, a URL text with an open button, a date text with a calendar picker, a user text with
 * a "Me" button, or a text with a content assist tool item. The general entry points
 * createDialogText and createEditorText send each field to the right helper, then apply text
 * limits, the starting value, grid layout data, content assist and an error decoration to whatever
 * text comes back. Most creators return the inner Text even when it sits inside a holder
 * composite, so layout data set on it applies inside that holder. Keys such as "fieldName",
 * "fieldType", "maxlength", "toolItemCa", "toolItemUser" and "decoration" are stored on the
 * returned widget with setData.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.listener.ButtonMouseListener;
import com.md.mdcms.dialogs.listener.CalendarSelectionAdapter;
import com.md.mdcms.dialogs.listener.EyeMouseListener;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.CAProposal;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPCommand;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.ReusableObjectCommand;
import com.md.mdcms.model.ReusableObjectScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The Class TextFactory is used to create and configure SWT Text objects
 */
public class TextFactory extends LabelFactory implements MdConstants {

	/** The LOG. */
	public static Logger LOG = LogManager.getLogger(TextFactory.class);

	/**
	 * Style masks used only by createText2: editable texts are single-line and bordered, the
	 * password form adds masking, read-only texts are multi-line and wrapping with no border, and
	 * read-only password texts are masked with no border.
	 */
	private static int TEXT_EDITABLE_STYLE = SWT.SINGLE | SWT.BORDER | SWT.LEFT | SWT.SHADOW_ETCHED_IN;
	private static int TEXT_EDITABLE_PASSWORD_STYLE = TEXT_EDITABLE_STYLE | SWT.PASSWORD;
	private static int TEXT_READ_ONLY_STYLE = SWT.MULTI | SWT.WRAP | SWT.LEFT;
	private static int TEXT_READ_ONLY_PASSWORD_STYLE = SWT.PASSWORD | SWT.LEFT;

	/**
	 * Creates an editor text with a content assist tool item.
	 *
	 * @param composite         the composite
	 * @param viewObject        the model to render
	 * @param field             the field
	 * @param screenValue       the screen value
	 * @param horizontalSpan    the horizontal span
	 * @param textModifyAdapter the text modify adapter
	 * @param buttonAdapter     the button adapter
	 * @return the control
	 */
	public static Text createEditorTextCa(Composite composite, IModel viewObject, Field field, String screenValue,
			int horizontalSpan, TextModifyAdapterDialog textModifyAdapter, ButtonMouseListener buttonAdapter) {
		// Wraps the text in a holder composite whose grid has one column for each child it will
		// get, so the text, its tool bar, an optional sample-format label and an optional dialog
		// button sit on one row. The Text is returned, not the holder.
		final String fieldId = field.getId();
		Composite compositeText = new Composite(composite, SWT.NONE);
		compositeText.setData("fieldId", fieldId);
		// Two columns cover the text and the tool bar. For example, a number field with id MDNTASK
		// and a non-null buttonAdapter gets 2 + 1 + 1 = 4 columns.
		int n = 2;
		n = buttonAdapter != null && BUTTON_FIELD_ID.contains(fieldId) ? n + 1 : n;
		n = field.isNumberType() ? n + 1 : n;
		compositeText.setLayout(new GridLayout(n, false));
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
		// A span of zero or less leaves the GridData default span of 1.
		if (horizontalSpan > 0) {
			gridData.horizontalSpan = horizontalSpan;
		}
		gridData.horizontalIndent = -4;
		compositeText.setLayoutData(gridData);

		// GridLayout fills cells in creation order, so the text must be created before the tool
		// bar, the label and the button to stay in the first cell.
		final Text text = new Text(compositeText, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		ToolBar toolBar = new ToolBar(compositeText, SWT.FLAT);
		toolBar.setData("fieldId", "toolBar" + fieldId);
		// The tool bar gets a second column when it will hold the "Me" item as well as the content
		// assist item.
		toolBar.setLayout(new GridLayout(REQUESTER_FIELD_ID.contains(fieldId) ? 2 : 1, false));
		GridData gridData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gridData2);

		// No selection listener is attached to the content assist item here. It is reachable from
		// the text under the "toolItemCa" key.
		final ToolItem toolItemCa = new ToolItem(toolBar, SWT.PUSH);
		toolItemCa.setData("fieldName", fieldId + "CA");
		toolItemCa.setText("");
		toolItemCa.setImage(dots3Descriptor.createImage());
		toolItemCa.setToolTipText("Content Assist");
		toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
		text.setData("toolItemCa", toolItemCa);

		// Requester fields get a "Me" button that inserts the current user
		if (REQUESTER_FIELD_ID.contains(fieldId)) {
			final ToolItem toolItemReq = new ToolItem(toolBar, SWT.PUSH);
			toolItemReq.setData("fieldName", fieldId);
			toolItemReq.setText("");
			toolItemReq.setImage(userDescriptor.createImage());
			toolItemReq.setToolTipText("Me");
			toolItemReq.setData("fieldId", "toolItem" + fieldId);
			text.setData("toolItemUser", toolItemReq);
			// The session id is read once, when the widget is built, so the "Me" item always uses
			// the session of the model that was rendered.
			final Integer sessionId = viewObject.getSessionId();
			toolItemReq.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ToolItem ti = (ToolItem) e.getSource();
					// Replaces whatever the user typed with the user id of the session's
					// repository.
					text.setText(ConnectionController.getRepository(sessionId).getUserId());
				}
			});
		}

		if (field.isNumberType()) {
			LabelFactory.createDialogSampleFormatLabel(compositeText, field, null);
		}

		// When buttonAdapter is non-null and the id is MDNTASK or MDNSTSK, textModifyAdapter must
		// be non-null, because the new button is handed to it.
		if (buttonAdapter != null && BUTTON_FIELD_ID.contains(fieldId)) {
			Button button = ButtonFactory.createDialogButton(compositeText, fieldId);
			button.addMouseListener(buttonAdapter);
			if (fieldId.equals("MDNTASK")) {
				textModifyAdapter.setBtnTask(button);
				// Hide Task Window Button if no Project has been selected
				if ("".equals(viewObject.getFieldValue("MDNPROJ"))) {
					button.setVisible(false);
				}
			} else if (fieldId.equals("MDNSTSK")) {
				textModifyAdapter.setBtnSubtask(button);
				// Hide Subtask Window Button if no Project or Task has been selected
				if ("".equals(viewObject.getFieldValue("MDNPROJ"))
						|| MdUtil.isEmptyNumberField(viewObject.getFieldValue("MDNTASK"))) {
					button.setVisible(false);
				}
			}
		}
		// The caller sets the layout data on this text, and that data acts inside the holder
		// composite rather than in the outer grid.
		return text;
	}
	
	/**
	 * Creates a dialog text with a content assist tool item.
	 *
	 * @param composite         the composite
	 * @param viewObject        the model to render
	 * @param field             the field
	 * @param screenValue       the screen value
	 * @param horizontalSpan    the horizontal span
	 * @param textModifyAdapter the text modify adapter
	 * @param buttonAdapter     the button adapter
	 * @return the control
	 */
	public static Text createDialogTextCa(Composite composite, IModel viewObject, Field field, String screenValue,
			int horizontalSpan, TextModifyAdapterDialog textModifyAdapter, ButtonMouseListener buttonAdapter) {
		// Builds exactly the same holder, text, tool bar, "Me" item, sample label and task buttons
		// as createEditorTextCa. Only the call sites differ.
		final String fieldId = field.getId();
		Composite compositeText = new Composite(composite, SWT.NONE);
		compositeText.setData("fieldId", fieldId);
		int n = 2;
		n = buttonAdapter != null && BUTTON_FIELD_ID.contains(fieldId) ? n + 1 : n;
		n = field.isNumberType() ? n + 1 : n;
		compositeText.setLayout(new GridLayout(n, false));
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
		if (horizontalSpan > 0) {
			gridData.horizontalSpan = horizontalSpan;
		}
		gridData.horizontalIndent = -4;
		compositeText.setLayoutData(gridData);

		final Text text = new Text(compositeText, SWT.SINGLE | SWT.BORDER | SWT.LEFT);

		// Content Assist
		ToolBar toolBar = new ToolBar(compositeText, SWT.FLAT);
		toolBar.setData("fieldId", "toolBar" + fieldId);
		toolBar.setLayout(new GridLayout(REQUESTER_FIELD_ID.contains(fieldId) ? 2 : 1, false));
		GridData gridData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gridData2);

		final ToolItem toolItemCa = new ToolItem(toolBar, SWT.PUSH);
		toolItemCa.setData("fieldName", fieldId + "CA");
		toolItemCa.setText("");
		toolItemCa.setImage(dots3Descriptor.createImage());
		toolItemCa.setToolTipText("Content Assist");
		toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
		text.setData("toolItemCa", toolItemCa);

		// Requester fields get a "Me" button that inserts the current user
		if (REQUESTER_FIELD_ID.contains(fieldId)) {
			final ToolItem toolItemReq = new ToolItem(toolBar, SWT.PUSH);
			toolItemReq.setData("fieldName", fieldId);
			toolItemReq.setText("");
			toolItemReq.setImage(userDescriptor.createImage());
			toolItemReq.setToolTipText("Me");
			toolItemReq.setData("fieldId", "toolItem" + fieldId);
			text.setData("toolItemUser", toolItemReq);
			final Integer sessionId = viewObject.getSessionId();
			toolItemReq.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ToolItem ti = (ToolItem) e.getSource();
					text.setText(ConnectionController.getRepository(sessionId).getUserId());
				}
			});
		}

		if (field.isNumberType()) {
			LabelFactory.createDialogSampleFormatLabel(compositeText, field, null);
		}

		if (buttonAdapter != null && BUTTON_FIELD_ID.contains(fieldId)) {
			Button button = ButtonFactory.createDialogButton(compositeText, fieldId);
			button.addMouseListener(buttonAdapter);
			if (fieldId.equals("MDNTASK")) {
				textModifyAdapter.setBtnTask(button);
				// Hide Task Window Button if no Project has been selected
				if ("".equals(viewObject.getFieldValue("MDNPROJ"))) {
					button.setVisible(false);
				}
			} else if (fieldId.equals("MDNSTSK")) {
				textModifyAdapter.setBtnSubtask(button);
				// Hide Subtask Window Button if no Project or Task has been selected
				if ("".equals(viewObject.getFieldValue("MDNPROJ"))
						|| MdUtil.isEmptyNumberField(viewObject.getFieldValue("MDNTASK"))) {
					button.setVisible(false);
				}
			}
		}
		return text;
	}

	/**
	 * Information message; allows a http link in the message with a mouse listener.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @return the control, or null if there is no link
	 */
	private static Control createEntmsg(Composite composite, IModel viewObject, Field field, String fieldValue,
			int colspan) {
		// Renders the entry message as a single-line StyledText whose link part opens the URL held
		// in the model's ENTLNK value.
		final String fieldId = field.getId();
		final String fieldType = field.getType();
		final String urlValue = viewObject.getFieldValue("ENTLNK");
		// Returns before any widget is created, so a null result leaves the composite untouched
		// and the caller builds an ordinary text for the field.
		if (urlValue == null || urlValue.trim().equals("")) {
			return null;
		}
		final StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText(fieldValue);
		// The widget background colour makes the message read as a label rather than as an input
		// box.
		styledText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		styledText.setEditable(field.canEdit());
		styledText.setVisible(field.canVisible());
		styledText.setData("fieldName", field.getId());
		styledText.setData("fieldType", fieldType);
		StyleRange style = new StyleRange();
		style.underline = true;
		style.underlineStyle = SWT.UNDERLINE_LINK;
		StyleRange[] styleRanges = new StyleRange[] { style };
		// SWT reads the ranges as start and length pairs matched by position to the styles array,
		// so with one link style here MdUtil.getUrlRange needs to supply a single pair.
		int[] ranges = MdUtil.getUrlRange(fieldValue, urlValue.length());
		styledText.setStyleRanges(ranges, styleRanges);
		styledText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				try {
					// Get the character under the mouse
					int offset = styledText.getOffsetAtLocation(new Point(e.x, e.y));
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					// Only a click on the underlined link part opens the browser. A click on the
					// plain part of the message does nothing.
					if (style != null && style.underline && style.underlineStyle == SWT.UNDERLINE_LINK) {
						// Opens the ENTLNK value captured when the widget was built, not the text
						// that is shown.
						MdUtil.openWebBrowser(urlValue);
					}
				} catch (IllegalArgumentException ex) {
					// no character under event.x, event.y
				}
			}
		});
		GridData gridData0 = new GridData();
		gridData0.grabExcessHorizontalSpace = true;
		// The span is applied only when positive, so callers that pass 0 or -1 get the default
		// span of 1.
		if (colspan > 0) {
			gridData0.horizontalSpan = colspan;
		}
		gridData0.horizontalAlignment = SWT.FILL;
		gridData0.horizontalIndent = 12;
		styledText.setLayoutData(gridData0);
		styledText.setToolTipText(field.getLabel() + " / " + fieldId);
		return styledText;
	}

	//////// EDITOR CONTROLS //////

	/**
	 * Creates the password field.
	 *
	 * @param composite  the composite
	 * @param viewObject the model to render
	 * @param field      the field
	 * @return the control
	 */
	public static Text createEditorPasswordField(Composite composite, IModel viewObject, Field field) {
		// Editable password fields get a two-column holder with the masked text and an eye button.
		// Read-only ones are a masked text placed straight in the parent.
		final String fieldId = field.getId();
		final String fieldType = field.getType();
		final int fieldLength = field.getLength();
		Text text = null;

		if (field.canEdit()) {
			// Composite
			Composite compositePassword = new Composite(composite, SWT.NONE);
			compositePassword.setData("fieldId", fieldId);
			compositePassword.setLayout(new GridLayout(2, false));
			GridData gd0 = new GridData(SWT.LEFT, SWT.FILL, false, false);
			gd0.horizontalIndent = 5;
			compositePassword.setLayoutData(gd0);
		
			// Text editable
			text = new Text(compositePassword, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			// Inside this branch the field is editable, so setEditable always receives true here.
			text.setEditable(field.canEdit());
			text.setVisible(field.canVisible());
			text.setData("fieldId", field.getId());
			text.setData("fieldName", field.getId());
			text.setData("fieldType", fieldType);
			// The length is stored under "maxlength" even when it is zero. The SWT limit is set
			// only for a positive length, because Text.setTextLimit rejects zero.
			text.setData("maxlength", fieldLength);
			if (fieldLength > 0) {
				text.setTextLimit(fieldLength);
			}
			// Repository models never get a stored password copied into this field, so the user
			// must type it again.
			if (viewObject instanceof Repository) {
				text.setText("");
			}
			// Button eye
			Button button = new Button(compositePassword, SWT.PUSH | SWT.LEFT);
			Image eyeImage;
			eyeImage = MdUtil.createImage("icons/eye.gif");
			button.setToolTipText("Show new password");
			button.setImage(eyeImage);
			// EyeMouseListener is given the text so the button can act on the masked field it sits
			// next to.
			button.addMouseListener(new EyeMouseListener(text));
			// The button carries the same "fieldName" as its text, so anything that looks controls
			// up by field name finds both.
			button.setData("fieldName", text.getData("fieldName"));
			GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			button.setLayoutData(gd1);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
		}

		// The layout data goes on the text. For editable fields it therefore sizes the text inside
		// the holder, while the holder keeps its own data gd0.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		// Either value of the flag leads to the same sizing. Editable texts take fieldLength * 11
		// pixels capped at 640, for example 20 gives 220 and 60 gives 640, and the earlier length
		// * 7 hint is overwritten. Read-only texts fill the cell instead.
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			if (field.canEdit()) {
				gridData.widthHint = field.getLength() * 7;
				gridData.minimumWidth = fieldLength * 11;
				if (gridData.minimumWidth > 640) {
					gridData.minimumWidth = 640;
				}
				gridData.widthHint = gridData.minimumWidth;
			} else {
				gridData.horizontalAlignment = SWT.FILL;
			}
		} else {
			if (field.canEdit()) {
				gridData.widthHint = field.getLength() * 7;
				gridData.minimumWidth = fieldLength * 11;
				if (gridData.minimumWidth > 640) {
					gridData.minimumWidth = 640;
				}
				gridData.widthHint = gridData.minimumWidth;
			} else {
				gridData.horizontalAlignment = SWT.FILL;
			}
		}
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Creates the dialog password field.
	 *
	 * @param composite      the composite
	 * @param viewObject     the model to render
	 * @param field          the field
	 * @param horizontalSpan the horizontal span
	 * @return the text
	 */
	public static Text createDialogPasswordField(Composite composite, IModel viewObject, Field field,
			int horizontalSpan) {
		// Works like createEditorPasswordField, except that the holder is indented -5 instead of 5
		// and takes the caller's horizontal span.
		final String fieldId = field.getId();
		final String fieldType = field.getType();
		final int fieldLength = field.getLength();
		Text text = null;

		if (field.canEdit()) {
			// Composite
			Composite compositePassword = new Composite(composite, SWT.NONE);
			compositePassword.setData("fieldId", fieldId);
			compositePassword.setLayout(new GridLayout(2, false));
			GridData gd0 = new GridData(SWT.LEFT, SWT.FILL, false, false);
			gd0.horizontalIndent = -5;
			// GridLayout treats a span below 1 as 1, so a zero or negative horizontalSpan still
			// lays out as a single column.
			gd0.horizontalSpan = horizontalSpan;
			compositePassword.setLayoutData(gd0);
			// Text editable
			text = new Text(compositePassword, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			text.setEditable(field.canEdit());
			text.setVisible(field.canVisible());
			text.setData("fieldId", field.getId());
			text.setData("fieldName", field.getId());
			text.setData("fieldType", fieldType);
			text.setData("maxlength", fieldLength);
			if (fieldLength > 0) {
				text.setTextLimit(fieldLength);
			}
			if (viewObject instanceof Repository) {
				text.setText("");
			}
			// Button eye
			Button button = new Button(compositePassword, SWT.PUSH | SWT.LEFT);
			Image eyeImage;
			eyeImage = MdUtil.createImage("icons/eye.gif");
			button.setToolTipText("Show new password");
			button.setImage(eyeImage);
			button.addMouseListener(new EyeMouseListener(text));
			button.setData("fieldName", text.getData("fieldName"));
			GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			button.setLayoutData(gd1);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			if (field.canEdit()) {
				gridData.widthHint = field.getLength() * 7;
				gridData.minimumWidth = fieldLength * 11;
				if (gridData.minimumWidth > 640) {
					gridData.minimumWidth = 640;
				}
				gridData.widthHint = gridData.minimumWidth;
			} else {
				gridData.horizontalAlignment = SWT.FILL;
			}
		} else {
			if (field.canEdit()) {
				gridData.widthHint = field.getLength() * 7;
				gridData.minimumWidth = fieldLength * 11;
				if (gridData.minimumWidth > 640) {
					gridData.minimumWidth = 640;
				}
				gridData.widthHint = gridData.minimumWidth;
			} else {
				gridData.horizontalAlignment = SWT.FILL;
			}
		}
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Creates the Editor URL field.
	 *
	 * @param composite   the composite
	 * @param viewObject  the model to render
	 * @param field       the field
	 * @param fieldValue  the field value
	 * @param colspan     the horizontal span
	 * @return the text
	 */
	private static Text createEditorUrlField(Composite composite, IModel viewObject, Field field,
			String fieldValue, int colspan) {
		// Places the text and an "Open Url" tool bar side by side in a two-column holder. The same
		// shape is used whether or not the field can be edited.
		final String fieldId = field.getId();
		final Text text;

		// Composite
		Composite compositeUrl = new Composite(composite, SWT.NONE);
		compositeUrl.setData("fieldId", fieldId);
		compositeUrl.setLayout(new GridLayout(2, false));
		GridData gridData0 = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The negative indent shifts the holder 5 pixels to the left.
		gridData0.horizontalIndent = -5;
		compositeUrl.setLayoutData(gridData0);

		// Text
		text = new Text(compositeUrl, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		ToolBar toolBar = new ToolBar(compositeUrl, SWT.FLAT);
		toolBar.setData("fieldId", "toolBar" + fieldId);
		final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldId);
		toolItem.setText("");
		toolItem.setImage(urlImage);
		toolItem.setToolTipText("Open Url");
		toolItem.setData("fieldId", "toolItem" + fieldId);
		// The listener reads the text when it is clicked, so it opens whatever URL the user has
		// typed, not the value the field was built with.
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String urlString = text.getText();
				MdUtil.openWebBrowser(urlString);
			}
		});

		// The tool item is kept on the text under "toolItemUrl" so code that holds only the text
		// can reach the button.
		text.setData("toolItemUrl", toolItem);
		GridData gridData1 = new GridData(SWT.LEFT, SWT.FILL, false, false);
		toolBar.setLayoutData(gridData1);
		return text;
	}

	/**
	 * Creates the Dialog URL field.
	 *
	 * @param composite   the composite
	 * @param viewObject  the model to render
	 * @param field       the field
	 * @param fieldValue  the field value
	 * @param colspan     the horizontal span
	 * @return the text
	 */
	private static Text createDialogUrlField(Composite composite, IModel viewObject, Field field,
			String fieldValue, int colspan) {
		// Same structure as createEditorUrlField, except that the holder also takes the caller's
		// colspan.
		final String fieldId = field.getId();
		final Text text;

		// Composite
		Composite compositeUrl = new Composite(composite, SWT.NONE);
		compositeUrl.setData("fieldId", fieldId);
		compositeUrl.setLayout(new GridLayout(2, false));
		GridData gridData0 = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData0.horizontalIndent = -5;
		// GridLayout clamps the span to at least 1 and to at most the parent's column count.
		gridData0.horizontalSpan = colspan;
		compositeUrl.setLayoutData(gridData0);

		// Text
		text = new Text(compositeUrl, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		ToolBar toolBar = new ToolBar(compositeUrl, SWT.FLAT);
		toolBar.setData("fieldId", "toolBar" + fieldId);
		final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldId);
		toolItem.setText("");
		toolItem.setImage(urlImage);
		toolItem.setToolTipText("Open Url");
		toolItem.setData("fieldId", "toolItem" + fieldId);
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String urlString = text.getText();
				MdUtil.openWebBrowser(urlString);
			}
		});

		text.setData("toolItemUrl", toolItem);
		GridData gridData1 = new GridData(SWT.LEFT, SWT.FILL, false, false);
		toolBar.setLayoutData(gridData1);
		return text;
	}
	
	/**
	 * Creates the number field.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @return the text
	 */
	private static Text createEditorNumberField(Composite composite, Field field) {
		// Builds a holder through CompositeFactory with the text first and, for editable fields, a
		// sample-format label after it. The editor variant passes 1 where the dialog variant
		// passes the caller's span.
		final Composite numberComposite = CompositeFactory.createComposite(composite, 2, -5, 1);
		numberComposite.setData("fieldId", field.getId());
		final Text text;
		final boolean editable = field.canEdit();
		if (editable) {
			text = new Text(numberComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(numberComposite, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		// Two extra characters are allowed beyond the field length. For example, a length of 7
		// gives a limit of 9.
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		// Only editable number fields show the sample-format label beside the text.
		if(editable) {
			LabelFactory.createDialogSampleFormatLabel(numberComposite, field, null);
		}
		// addControlDecoration attaches the decoration that createDialogText and createEditorText
		// build themselves.
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates the dialog number field.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @return the text
	 */
	private static Text createDialogNumberField(Composite composite, Field field, int horizontalSpan) {
		// Identical to createEditorNumberField except that the holder takes the caller's span.
		final Composite numberComposite = CompositeFactory.createComposite(composite, 2, -5, horizontalSpan);
		numberComposite.setData("fieldId", field.getId());
		final Text text;
		final boolean editable = field.canEdit();
		if (editable) {
			text = new Text(numberComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(numberComposite, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		if(editable) {
			LabelFactory.createDialogSampleFormatLabel(numberComposite, field, null);
		}
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates the time text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Text createDialogTimeText(Composite composite, Field field, Integer sessionId, int horizontalSpan) {
		// Editable time texts sit in a holder with a sample-format label for the session.
		// Read-only ones are placed straight in the parent.
		Text text = null;
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		if (field.canEdit()) {
			Composite composite2 = CompositeFactory.createComposite(composite, 2, -2, horizontalSpan);
			text = new Text(composite2, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			LabelFactory.createDialogSampleFormatLabel(composite2, field, sessionId);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		// The shown value is the field's time converted to the session's external form by
		// DateTimeUtil.
		text.setText(DateTimeUtil.convertTimeToExtern(field, sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		// The span is set on the text only when it is read-only and sits directly in the parent.
		// An editable text lives in composite2, which already received horizontalSpan.
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			if (!field.canEdit()) {
				gridData.horizontalSpan = horizontalSpan;
			}
		}
		gridData.horizontalIndent = 8;
		text.setLayoutData(gridData);
		addControlDecoration(text);
		return text;
	}

	
	/**
	 * Creates the time text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Text createEditorTimeText(Composite composite, Field field, Integer sessionId, boolean setFocus) {
		// The simplest time text: one widget in the parent, bordered only when editable, aligned
		// to the top-left without grabbing space.
		Text text = null;
		if (field.canEdit()) {
			text = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(DateTimeUtil.convertTimeToExtern(field, sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldId", field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		text.setLayoutData(gridData);
		addControlDecoration(text);
		return text;
	}
	
	/**
	 * Creates the dialog time text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Text createDialogTimeText(Composite composite, Field field, Integer sessionId) {
		// Like createEditorTimeText, but indented 10 pixels with a 60-pixel minimum width, and
		// without the "fieldId" key.
		Text text = null;
		if (field.canEdit()) {
			text = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(DateTimeUtil.convertTimeToExtern(field, sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.horizontalIndent = 10;
		gridData.minimumWidth = 60;
		text.setLayoutData(gridData);
		addControlDecoration(text);
		return text;
	}
	
	/**
	 * Creates the date text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Widget createDialogDateTextAndDatePicker(Composite composite, Field field, Integer sessionId,
			int horizontalSpan) {
		// The holder has two columns when editable and one when read-only. The editable case adds
		// three children (text, calendar tool bar, sample label), so the label wraps onto a second
		// row.
		Composite composite2 = CompositeFactory.createComposite(composite, field.canEdit() ? 2 : 1, -2, horizontalSpan);
		GridData gridData3 = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData3.horizontalIndent = 6;
		Text text = null;
		if (field.canEdit()) {
			text = new Text(composite2, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(composite2, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		// The stored date is shown in the session's external date format.
		text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		text.setLayoutData(gridData3);
		if (field.canEdit()) {
			ToolBar toolBar = new ToolBar(composite2, SWT.FLAT | SWT.LEFT);
			ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH | SWT.LEFT);
			toolItem.setText("");
			toolItem.setImage(calendarDescriptor.createImage());
			// The calendar adapter gets the text and the session's date format, which it needs to
			// write a picked date back into the field.
			toolItem.addSelectionListener(
					new CalendarSelectionAdapter(text, MdStore.getDateFormat(sessionId)));
			toolBar.setVisible(field.canEdit());
			GridData gridData4 = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			toolBar.setLayoutData(gridData4);
			LabelFactory.createDialogSampleFormatLabel(composite2, field, sessionId);
		}
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates the date text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Widget createEditorDateTextAndDatePicker(Composite composite, Field field, Integer sessionId,
			boolean setFocus) {
		// Editable dates get a two-column holder with the text and a calendar tool item plus an
		// error decoration. Read-only dates are a borderless text in the parent with no
		// decoration.
		Text text = null;
		if (field.canEdit()) {
			Composite composite2 = new Composite(composite, SWT.NONE);
			composite2.setLayout(new GridLayout(2, false));
			GridData gridData3 = new GridData(SWT.LEFT, SWT.TOP, false, false);
			composite2.setLayoutData(gridData3);
			text = new Text(composite2, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			ToolBar toolBar = new ToolBar(composite2, SWT.FLAT);
			ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
			toolItem.setText("");
			toolItem.setImage(calendarDescriptor.createImage());
			toolItem.addSelectionListener(
					new CalendarSelectionAdapter(text, MdStore.getDateFormat(sessionId)));
			toolBar.setVisible(field.canEdit());
			GridData gridData4 = new GridData(SWT.LEFT, SWT.TOP, true, false);
			toolBar.setLayoutData(gridData4);
			addControlDecoration(text);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT);
			GridData gridData2 = new GridData();
			gridData2.grabExcessHorizontalSpace = true;
			gridData2.horizontalAlignment = SWT.LEFT;
			text.setLayoutData(gridData2);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldId", field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		// The focus is requested only after the value and the data keys are set, so a focus
		// listener sees a fully built text.
		if (setFocus) {
			text.setFocus();
		}
		return text;
	}
	
	/**
	 * Creates the date text.
	 *
	 * @param composite the composite
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Widget createDialogDateTextAndDatePicker(Composite composite, Field field, Integer sessionId,
			String screenValue, int horizontalSpan) {
		// Same shape as createEditorDateTextAndDatePicker, but the caller's span goes on the
		// holder when editable or on the text when read-only, and the read-only text is indented
		// 10 pixels.
		final Text text;
		if (field.canEdit()) {
			Composite composite2 = new Composite(composite, SWT.NONE);
			composite2.setLayout(new GridLayout(2, false));
			GridData gridData3 = new GridData(SWT.LEFT, SWT.TOP, false, false);
			gridData3.horizontalIndent = 5;
			gridData3.horizontalSpan = horizontalSpan;
			composite2.setLayoutData(gridData3);
			text = new Text(composite2, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			ToolBar toolBar = new ToolBar(composite2, SWT.FLAT);
			ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
			toolItem.setText("");
			toolItem.setImage(calendarDescriptor.createImage());
			toolItem.addSelectionListener(
					new CalendarSelectionAdapter(text, MdStore.getDateFormat(sessionId)));
			toolBar.setVisible(field.canEdit());
			GridData gridData4 = new GridData(SWT.LEFT, SWT.TOP, true, false);
			toolBar.setLayoutData(gridData4);
			addControlDecoration(text);
		} else {
			text = new Text(composite, SWT.SINGLE | SWT.LEFT);
			GridData gridData2 = new GridData();
			gridData2.grabExcessHorizontalSpace = true;
			gridData2.horizontalAlignment = SWT.LEFT;
			gridData2.horizontalIndent = 10;
			gridData2.horizontalSpan = horizontalSpan;
			text.setLayoutData(gridData2);
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		return text;
	}

	/**
	 * Creates the view filter date text.
	 *
	 * @param scrolledForm           the scrolled form
	 * @param field                  the field
	 * @param sessionId              the session id
	 * @param screenValue            the screen value
	 * @param moveBelowThisControl   the move below this control
	 * @return the text
	 */
	public static Widget createViewFilterDateTextAndDatePicker(ScrolledForm scrolledForm, Field field,
			Integer sessionId, String screenValue, Control moveBelowThisControl) {
		// The holder is placed in the scrolled form's body with a white background to match the
		// filter page. Its "fieldId" has a "COMPOSITE" prefix so it is not confused with the text.
		final Composite compositeDate = new Composite(scrolledForm.getBody(), SWT.NONE);
		compositeDate.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeDate.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		compositeDate.setLayoutData(gridData);
		compositeDate.setData("fieldId", "COMPOSITE" + field.getId());

		// The filter date text is always bordered and paired with a calendar button. Only
		// setEditable follows the field's edit flag.
		final Text text = new Text(compositeDate, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		text.setEditable(field.canEdit());
		text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), sessionId));
		text.setTextLimit(field.getLength() + 2);
		// Custom fields show their sample format as the tooltip so the user sees the expected
		// input. Other fields show the usual label and id.
		if (field.isCustom()) {
			text.setToolTipText(field.getSampleFormat(sessionId));
		} else {
			text.setToolTipText(field.getLabel() + " / " + field.getId());
		}
		text.setData("fieldName", field.getId());
		text.setData("fieldId", field.getId());
		text.setData("fieldType", field.getType());
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment = SWT.LEFT;
		text.setLayoutData(gridData2);
		ToolBar toolBar = new ToolBar(compositeDate, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		toolBar.setData("fieldId", "toolBar" + field.getId());
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(calendarDescriptor.createImage());
		toolItem.addSelectionListener(
				new CalendarSelectionAdapter(text, MdStore.getDateFormat(sessionId)));
		toolItem.setData("fieldId", "toolItem" + field.getId());
		GridData gridData3 = new GridData(SWT.LEFT, SWT.TOP, true, false);
		toolBar.setLayoutData(gridData3);
		// New controls are appended at the end of the body. moveBelow puts this one right after
		// the given control so filter rows keep their order.
		if(moveBelowThisControl != null) {
			compositeDate.moveBelow(moveBelowThisControl);
		}
		// Only the FCVAL field gets a decoration here, carrying the sample format.
		if (field.getId().equals("FCVAL")) {
			addControlDecoration(text, field.getSampleFormat(sessionId));
		}
		return text;
	}

	/**
	 * Creates the view filter time text.
	 *
	 * @param scrolledForm          the scrolled form
	 * @param field                 the field
	 * @param screenValue           the screen value
	 * @param sessionId             the session id
	 * @param moveBelowThisControl  the move below this control
	 * @return the text
	 */
	public static Widget createViewFilterTimeText(ScrolledForm scrolledForm, Field field, String screenValue,
			Integer sessionId, Control moveBelowThisControl) {
		// screenValue must be non-null, because its length is read before anything else.
		final String fieldId = field.getId();
		Text text = null;
		GridData gridData = new GridData();
		text = new Text(scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
		gridData.horizontalIndent = 5;
		text.setData("fieldType", field.getType());
		text.setData("fieldId", fieldId);
		// A value of exactly six characters is treated as a stored time and converted to the
		// session's external form. Any other length is shown as it is.
		if (screenValue.length() == 6)
			screenValue = DateTimeUtil.convertTimeToExtern(screenValue, sessionId);
		text.setText(screenValue);
		// For type "T", a length of 6 gives a limit of 8, a size of 56 by 10 pixels and a width
		// hint of 42. Other types get no limit in this method.
		if (field.getType().equals("T")) {
			text.setTextLimit(field.getLength() + 2);
			text.setSize((field.getLength() + 2) * 7, 10);
		}
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = field.getLength() * 7;
		text.setLayoutData(gridData);
		if (field.getId().equals("FCVAL")) {
			text.setToolTipText(field.getSampleFormat(sessionId, field.getLength()));
			addControlDecoration(text, field.getSampleFormat(sessionId, field.getLength()));
		}
		return text;
	}

	/**
	 * Creates a dialog text, or a text area for the condition field.
	 *
	 * @param viewObject the model to render
	 * @param field      the field
	 * @param fieldValue the field value
	 * @return the control
	 */
	public static Widget createDialogText(Composite composite, IModel viewObject, Field field, String fieldValue) {
		// MDCOND becomes a one-column text area. Every other field goes to the general overload
		// with no dialog name, no screen value, a span of -1 and no adapters, so the field's own
		// value is shown.
		if (field.getId().equals("MDCOND")) {
			return createTextArea(composite, field, viewObject, 1);
		}
		return createDialogText(composite, null, field, null, viewObject, -1, null, null);
	}

	/**
	 * Creates an editor text, or a text area for the condition field.
	 *
	 * @param viewObject  the model to render
	 * @param field       the field
	 * @param fieldValue  the field value
	 * @return the control
	 */
	public static Widget createEditorText(Composite composite, IModel viewObject, Field field, String fieldValue) {
		// The editor counterpart of the overload above: MDCOND goes to createEditorTextArea, and
		// anything else is built by the general createEditorText.
		if (field.getId().equals("MDCOND")) {
			return createEditorTextArea(composite, field, viewObject, 1);
		}
		return createEditorText(composite, null, field, null, viewObject, -1, null, null);
	}
	
	/**
	 * Creates the view filter text.
	 *
	 * @param scrolledForm           the scrolled form
	 * @param field                  the field
	 * @param screenValue            the screen value
	 * @param sessionId              the session id
	 * @param moveBelowThisControl   the move below this control
	 * @return the text
	 */
	public static Widget createViewFilterText(ScrolledForm scrolledForm, Field field, String screenValue,
			Integer sessionId, Control moveBelowThisControl) {
		// Requester fields become a user text with a "Me" item and no content assist. Other fields
		// become a plain bordered text in the form body, indented 5 pixels.
		final String fieldId = field.getId();
		Text text = null;
		GridData gridData = new GridData();
		if (REQUESTER_FIELD_ID.contains(fieldId)) {
			text = createViewFilterUserTextAndIcon(scrolledForm, fieldId, moveBelowThisControl, false);
		} else {
			text = new Text(scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
			gridData.horizontalIndent = 5;
		}
		// These settings go on the returned text whichever branch created it. For requester fields
		// that text sits inside the user holder.
		text.setData("fieldType", field.getType());
		text.setData("fieldId", fieldId);
		text.setText(screenValue);
		// For example, a type "T" field of length 6 gets a limit of 8. A non-time field of length
		// 0 gets a limit of 10, a size of 0 by 10 and a width hint of 0.
		if (field.getType().equals("T")) {
			text.setTextLimit(field.getLength() + 2);
			text.setSize((field.getLength() + 2) * 7, 10);
		} else {
			text.setTextLimit(field.getLength() > 0 ? field.getLength() : 10);
			text.setSize(field.getLength() * 7, 10);
		}
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = field.getLength() * 7;
		text.setLayoutData(gridData);
		if (field.getId().equals("FCVAL")) {
			text.setToolTipText(field.getSampleFormat(sessionId, field.getLength()));
			addControlDecoration(text, field.getSampleFormat(sessionId, field.getLength()));
		}
		return text;
	}

	/**
	 * Creates the view filter text Ca.
	 *
	 * @param scrolledForm           the scrolled form
	 * @param field                  the field
	 * @param screenValue            the screen value
	 * @param sessionId              the session id
	 * @param moveBelowThisControl   the move below this control
	 * @return the text
	 */
	public static Widget createViewFilterTextCa(ScrolledForm scrolledForm, Field field, String screenValue,
			Integer sessionId, Control moveBelowThisControl) {
		// Like createViewFilterText, but requester fields get the content assist item too, and
		// other fields go to createViewFilterCAText instead of a plain text.
		final String fieldId = field.getId();
		Text text = null;
		GridData gridData = new GridData();
		if (REQUESTER_FIELD_ID.contains(fieldId)) {
			text = createViewFilterUserTextAndIcon(scrolledForm, fieldId, moveBelowThisControl, true);
		} else {
			text = createViewFilterCAText(scrolledForm, fieldId, moveBelowThisControl);
		}
		text.setData("fieldType", field.getType());
		text.setData("fieldId", fieldId);
		text.setText(screenValue);
		if (field.getType().equals("T")) {
			text.setTextLimit(field.getLength() + 2);
			text.setSize((field.getLength() + 2) * 7, 10);
		} else {
			// As in createViewFilterText, fields with no positive length fall back to a
			// 10-character limit.
			text.setTextLimit(field.getLength() > 0 ? field.getLength() : 10);
			text.setSize(field.getLength() * 7, 10);
		}
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = field.getLength() * 7;
		text.setLayoutData(gridData);
		if (field.getId().equals("FCVAL")) {
			text.setToolTipText(field.getSampleFormat(sessionId, field.getLength()));
			addControlDecoration(text, field.getSampleFormat(sessionId, field.getLength()));
		}
		return text;
	}

	/**
	 * Creates a view filter text with a content assist tool item.
	 *
	 * @param scrolledForm         the scrolled form
	 * @param fieldId              the field id
	 * @param moveBelowThisControl the move below this control
	 * @return the text
	 */
	public static Text createViewFilterCAText(ScrolledForm scrolledForm, final String fieldId,
			Control moveBelowThisControl) {
		// Composite
		final Composite caComposite = new Composite(scrolledForm.getBody(), SWT.NONE);
		// Builds a two-column white holder in the form body with a bordered text and a tool bar
		// that holds one content assist item.
		caComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		caComposite.setData("fieldId", fieldId);
		caComposite.setLayout(new GridLayout(2, false));
		GridData gridData0 = new GridData(SWT.LEFT, SWT.TOP, false, false);
		caComposite.setLayoutData(gridData0);

		// Text
		final Text text = new Text(caComposite, SWT.SINGLE | SWT.BORDER);

		// Content Assist
		ToolBar toolBar = new ToolBar(caComposite, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		toolBar.setData("fieldId", "toolBar" + fieldId);
		// No selection listener is attached to the item here. It is reachable from the text under
		// "toolItemCa".
		final ToolItem toolItemCa = new ToolItem(toolBar, SWT.FLAT);
		toolItemCa.setData("fieldName", fieldId + "CA");
		toolItemCa.setText("");
		toolItemCa.setImage(dots3Descriptor.createImage());
		toolItemCa.setToolTipText("Content Assist");
		toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
		text.setData("toolItemCa", toolItemCa);

		GridData gridData1 = new GridData(SWT.LEFT, SWT.TOP, false, false);
		toolBar.setLayoutData(gridData1);
		// Without a reference control the holder stays where it was created, at the end of the
		// body.
		if(moveBelowThisControl != null) {
			caComposite.moveBelow(moveBelowThisControl);
		}
		return text;
	}

	/**
	 * The caller's style bits are combined with read-only and border, and the info background and
	 * 9-point label font make the text look like a status line that fills the width.
	 */
	public static Text createTableStatusText(Composite parent, int withStyle) {
		Text tableLabel = new Text(parent, withStyle | SWT.READ_ONLY | SWT.BORDER);
		tableLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		tableLabel.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableLabel.setLayoutData(gridData);
		return tableLabel;
	}

	/**
	 * Creates the hidden error text.
	 *
	 * @param parent  the parent
	 * @param colspan the horizontal span
	 * @return the text
	 */
	public static Text createErrorText(Composite parent, int colspan) {
		// The error text stays hidden until something shows it. The "ERROR" field name lets it be
		// found among the tagged controls.
		Text errorText = new Text(parent, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
		errorText.setData("fieldName", "ERROR");
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData1.horizontalSpan = colspan;
		errorText.setLayoutData(gridData1);
		errorText.setFont(Font.getFontRegistry().get(Font.EXCEPTION_9));
		errorText.setVisible(false);
		return errorText;
	}

	/**
	 * Uses a span of one column.
	 */
	public static Text createDateText(Composite parent, Field field, Integer sessionId) {
		return createDateText(parent, field, sessionId, 1);
	}

	/**
	 * Creates the date text.
	 *
	 * @param parent    the parent
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Text createDateText(Composite parent, Field field, Integer sessionId, int colspan) {
		// The date text has no border whether or not it is editable. The value is converted to the
		// session's external date format, and the limit is the length plus 2.
		Text text = new Text(parent, SWT.SINGLE | SWT.WRAP);
		text.setEditable(field.canEdit());
		text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = colspan;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = SWT.LEFT;
		gridData1.horizontalIndent = 10;
		// The 80-pixel minimum width keeps a short date readable when the row is squeezed.
		gridData1.minimumWidth = 80;
		text.setLayoutData(gridData1);
		addControlDecoration(text);
		return text;
	}

	/**
	 * Uses a span of one column.
	 */
	public static Text createTimeText(Composite parent, Field field, Integer sessionId) {
		return createTimeText(parent, field, sessionId, 1);
	}

	/**
	 * Creates the time text.
	 *
	 * @param parent    the parent
	 * @param field     the field
	 * @param sessionId the session id
	 * @return the text
	 */
	public static Text createTimeText(Composite parent, Field field, Integer sessionId, int columns) {
		// The text is bordered only when editable, indented 10 pixels, and spans the given number
		// of columns.
		Text text = null;
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData.horizontalIndent = 10;
		gridData.horizontalSpan = columns;
		if (field.canEdit()) {
			text = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		} else {
			text = new Text(parent, SWT.SINGLE | SWT.LEFT);
		}
		text.setEditable(field.canEdit());
		text.setText(DateTimeUtil.convertTimeToExtern(field, sessionId));
		text.setTextLimit(field.getLength() + 2);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", field.getType());
		text.setLayoutData(gridData);
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates the text.
	 *
	 * @param composite   the composite
	 * @param field       the field
	 * @param screenValue the screen value
	 * @param viewObject    the model to render
	 * @return the control
	 */
	public static Control createText(Composite composite, String dialogName, Field field, String screenValue,
			IModel viewObject) {
		// A span of 0 lays out as one column, and with no adapters the task and subtask buttons
		// are never built.
		return createDialogText(composite, dialogName, field, screenValue, viewObject, 0, null, null);
	}

	/**
	 * Creates the dialog text.
	 * 
	 * @param composite           composite
	 * @param dialogName          the dialog name
	 * @param field               the field
	 * @param screenValue         the screen value
	 * @param viewObject          the model to render
	 * @param colspan             the horizontal span
	 * @param textModifyAdapter   the text modify adapter
	 * @param buttonMouseListener the button mouse listener
	 * @return the control
	 */
	public static Control createDialogText(Composite composite, String dialogName, Field field, String screenValue,
			IModel viewObject, int colspan, TextModifyAdapterDialog textModifyAdapter, ButtonMouseListener buttonMouseListener) {
		// The general dialog builder. It decides whether content assist applies, builds the right
		// widget shape, sets the limit and the value, sizes the text, attaches assist and adds an
		// error decoration.
		MdLog.logDebug(LOG, "createDialogText 1 entered");
		Text text = null;
		final String fieldId = field.getId();
		final String fieldType = field.getType();
		final int fieldLength = field.getLength();
		final int fieldDecimals = field.getDecimals();
		String fieldValue = field.getValue();
		final boolean editable = field.canEdit();
		boolean isContentAssistAvailable = false;
		String contentAssistModelString = null;
		// Content assist is treated as available only when the field is editable and the lookup
		// returned a non-null model string.
		contentAssistModelString = MdUtil.getContentAssistModelString(fieldId, viewObject, dialogName, field.getType(), viewObject, true);
		if(editable && contentAssistModelString != null) {
			isContentAssistAvailable = true;
		}
		// Information message with link
		if (fieldId.equals("ENTMSG")) {
			// ENTMSG is rendered as a link only when ENTLNK is set. Otherwise it falls through and
			// is built like any other field.
			Control entmsg = createEntmsg(composite, viewObject, field, fieldValue, colspan);
			if (entmsg != null) {
				return entmsg;
			}
		}
		// Editable
		if (editable) {
			// The checks run in a fixed order: password first, then URL, then requester or custom
			// user fields, and only then content assist, number and plain texts. A password field
			// that is also a URL is therefore built as a password.
			if (field.isPassword()) {
				text = createDialogPasswordField(composite, viewObject, field, colspan);
			} else if (field.isUrlType()) {
				text = createDialogUrlField(composite, viewObject, field, fieldValue, colspan);
			} else if (REQUESTER_FIELD_ID.contains(fieldId) || (field.isCustom() && FieldType.isUser(fieldType))) {
				// Requester or custom user field
				text = createDialogUserTextAndIcon(composite, viewObject, fieldId, 2);
			} else {
				if(isContentAssistAvailable) {
					// With the three-dot flag on, a field with content assist gets the tool-item
					// holder. With it off, assist is attached straight to a number holder or a
					// plain text.
					if(MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
						text = createDialogTextCa(composite, viewObject, field, fieldValue, colspan, textModifyAdapter, buttonMouseListener);
					} else {
						if (field.isNumberType()) {
							// A colspan of zero or less becomes 1 before it is handed to the
							// number holder.
							int columns = colspan > 0 ? colspan : 1;
							text = createDialogNumberField(composite, field, columns);
						} else {
							text = new Text(composite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
						}
					}
				} else {
					if (field.isNumberType()) {
						int columns = colspan > 0 ? colspan : 1;
						text = createDialogNumberField(composite, field, columns);
					} else {
						text = new Text(composite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
					}
				}
			}
		} else { // Not editable
			if (field.isPassword()) {
				text = new Text(composite, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
			} else if (field.isUrlType()) {
				text = createDialogUrlField(composite, viewObject, field, fieldValue, colspan);
			} else {
				// Read-only plain fields are multi-line and wrapping so long values stay fully
				// visible.
				text = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.LEFT);
			}
		}
		// From here on every branch is handled the same way, on the inner text even when it sits
		// inside a holder.
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", fieldType);
		// For numbers, a custom field of length 7 gets a limit of 8 without decimals and 9 with
		// them. A non-custom field gets 7 without decimals and 9 with them.
		if ("N".equals(fieldType)) {
			// Only number fields replace a null value with an empty string here. A non-number
			// field whose value is null needs a screen value, because Text.setText rejects null.
			if (fieldValue == null) {
				fieldValue = "";
			}
			text.setData("maxlength", fieldLength);
			text.setData("decimals", fieldDecimals);
			if (field.isCustom()) {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 2);
				} else {
					text.setTextLimit(fieldLength + 1);
				}
			} else {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 2);
				} else {
					text.setTextLimit(fieldLength);
				}
			}
		} else if ("D".equals(fieldType) || "T".equals(fieldType)) {
			// Date and time fields allow the length plus 2, for example 8 becomes 10.
			text.setTextLimit(fieldLength + 2);
		} else {
			// Other types are limited only when the length is positive, since SWT rejects a limit
			// of zero.
			if (fieldLength > 0) {
				text.setTextLimit(fieldLength);
			}
		}

		// The shown value is chosen in this order: the Repository "password" field is blanked,
		// then a supplied screen value wins, and otherwise the field's value is used.
		if (viewObject instanceof Repository && "password".equals(fieldId)) {
			text.setText("");
		} else if (screenValue != null) {
			text.setText(screenValue);
		} else {
			text.setText(fieldValue);
		}
		GridData gdText = new GridData();
		gdText.grabExcessHorizontalSpace = true;
		// With the flag on, read-only passwords and numbers take colspan. User fields take it only
		// when read-only and colspan is positive. Other fields take it only when they have neither
		// content assist nor a URL type.
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			if (field.isPassword()) {
				if (!editable) {
					gdText.horizontalSpan = colspan;
				}
			} else if ("N".equals(fieldType)) {
				if (!editable) {
					gdText.horizontalSpan = colspan;
				}
			} else if (MdStore.REQUESTER_FIELD_ID.contains(fieldId) || (field.isCustom() && FieldType.isUser(fieldType))) {
				if (!editable) {
					if (colspan > 0) {
						gdText.horizontalSpan = colspan;
					}
				}
			} else if (!isContentAssistAvailable && !FieldType.isUrl(fieldType)) {
				// A content-assist or URL field skips this span because its holder composite
				// already received colspan.
				gdText.horizontalSpan = colspan;
			}
			if (field.canEdit()) {
				// The width is the length times 11, capped at 640: a length of 30 gives 330
				// pixels, while 80 would give 880 and is capped. User fields get no extra indent
				// because their holder already carries one.
				gdText.widthHint = field.getLength() * 7;
				if (!MdStore.REQUESTER_FIELD_ID.contains(fieldId) && !(field.isCustom() && FieldType.isUser(fieldType))) {
					gdText.horizontalIndent = 10;
				}
				gdText.minimumWidth = fieldLength * 11;
				if (gdText.minimumWidth > 640) {
					gdText.minimumWidth = 640;
				}
				gdText.widthHint = gdText.minimumWidth;
			} else {
				// Read-only texts fill their cell. The indent is 10 here and 8 in the branch
				// without the flag.
				gdText.horizontalAlignment = SWT.FILL;
				gdText.horizontalIndent = 10;
			}
		} else {
			// Without the flag, passwords get no span here. Numbers and user fields follow the
			// same rules as above, and any other field takes colspan whenever it is positive.
			if (field.isPassword()) {

			} else if ("N".equals(fieldType)) {
				if (!editable) {
					gdText.horizontalSpan = colspan;
				}
			} else if (MdStore.REQUESTER_FIELD_ID.contains(fieldId) || (field.isCustom() && FieldType.isUser(fieldType))) {
				if (!editable) {
					if (colspan > 0) {
						gdText.horizontalSpan = colspan;
					}
				}
			} else if (colspan > 0) {
				gdText.horizontalSpan = colspan;
			}
			if (field.canEdit()) {
				gdText.widthHint = field.getLength() * 7;
				if (!MdStore.REQUESTER_FIELD_ID.contains(fieldId) && !(field.isCustom() && FieldType.isUser(fieldType))) {
					gdText.horizontalIndent = 10;
				}
				gdText.minimumWidth = fieldLength * 11;
				if (gdText.minimumWidth > 640) {
					gdText.minimumWidth = 640;
				}
				gdText.widthHint = gdText.minimumWidth;
			} else {
				gdText.horizontalAlignment = SWT.FILL;
				gdText.horizontalIndent = 8;
			}
		}
		text.setLayoutData(gdText);
		text.setToolTipText(field.getLabel() + " / " + fieldId);
		// Attach Adapter if field is editable
		if (editable) {
			// Assist is attached only to fields that can be browsed or are custom, and only when
			// the model string was found earlier.
			if (field.canBrowse() || field.isCustom()) {
				if (isContentAssistAvailable) {
					// When the first ';'-separated part of the model string names CAProposal,
					// IBMHelper's proposals are attached first.
					if(contentAssistModelString.split(";")[0].equals(CAProposal.class.getSimpleName())) {
				 		IBMHelper.attachProposals(text, fieldId);
					}
					// The tooltip hint and the "contentAssist" = "J" mark are set whenever
					// attaching is attempted, whatever the attach call returns.
					isContentAssistAvailable = ContentAssistController.attachContentAssistAdapterCa(text, fieldId, null, viewObject, viewObject, null, false, dialogName, field.getType(), contentAssistModelString);
					text.setToolTipText(field.getLabel() + " / " + fieldId + " / " + "press CTRL + SPACE for content assist");
					text.setData("contentAssist", "J");
				}
			}
		}
		// Every text gets a decoration at its lower left, built with the default error image and
		// stored under "decoration" so it can be shown later.
		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.BOTTOM);
		controlDecoration.setImage(errorDecorationImage);
		// A field already in error shows the image for the model's highest severity right away.
		// Otherwise the decoration stays hidden.
		if (field.isHasError()) {
			controlDecoration.setImage(WidgetFactory.getImage(viewObject.getHighestSeverity()));
			controlDecoration.show();
		} else {
			controlDecoration.hide();
		}
		text.setData("decoration", controlDecoration);
		return text;
	}

	/**
	 * Creates the editor text.
	 *
	 * @param composite           the composite
	 * @param dialogName          the dialog name
	 * @param field               the field
	 * @param screenValue         the screen value
	 * @param viewObject          the model to render
	 * @param colspan             the horizontal span
	 * @param textModifyAdapter   the text modify adapter
	 * @param buttonMouseListener the button mouse listener
	 * @return the control
	 */
	public static Control createEditorText(Composite composite, String dialogName, Field field, String screenValue,
			IModel viewObject, int colspan, TextModifyAdapterDialog textModifyAdapter, ButtonMouseListener buttonMouseListener) {
		// The editor counterpart of createDialogText. It has no password branch, checks only
		// REQUESTER_FIELD_ID for user fields, and gives date and time fields no special limit.
		MdLog.logDebug(LOG, "createDialogText 1 entered");
		Text text = null;
		final String fieldId = field.getId();
		final String fieldType = field.getType();
		final int fieldLength = field.getLength();
		final int fieldDecimals = field.getDecimals();
		String fieldValue = field.getValue();
		final boolean editable = field.canEdit();
		boolean isContentAssistAvailable = false;
		String contentAssistModelString = null;
		contentAssistModelString = MdUtil.getContentAssistModelString(fieldId, viewObject, dialogName, field.getType(), viewObject, true);
		if(editable && contentAssistModelString != null) {
			isContentAssistAvailable = true;
		}
		// Information message with link
		if (fieldId.equals("ENTMSG")) {
			Control entmsg = createEntmsg(composite, viewObject, field, fieldValue, colspan);
			if (entmsg != null) {
				return entmsg;
			}
		}
		// Editable
		if (editable) {
			// An editable password field takes the same path as any other field here, since this
			// method has no password check.
			if (field.isUrlType()) {
				text = createEditorUrlField(composite, viewObject, field, fieldValue, colspan);
			} else if (REQUESTER_FIELD_ID.contains(fieldId)) {
				// Custom user fields are not routed here, unlike in the dialog builder. Only ids
				// in REQUESTER_FIELD_ID get the "Me" text.
				text = createDialogUserTextAndIcon(composite, viewObject, fieldId, 2);
			} else {
				if(isContentAssistAvailable) {
					if(MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
						// Only the three-dot flag decides whether content-assist fields use the
						// tool-item holder. Number fields otherwise get the editor number holder,
						// which has a fixed span of 1.
						text = createEditorTextCa(composite, viewObject, field, fieldValue, colspan, textModifyAdapter, buttonMouseListener);
					} else {
						if (field.isNumberType()) {
							text = createEditorNumberField(composite, field);
						} else {
							text = new Text(composite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
						}
					}
				} else {
					if (field.isNumberType()) {
						text = createEditorNumberField(composite, field);
					} else {
						text = new Text(composite, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
					}
				}
			}
		} else { // Not editable
			if (field.isUrlType()) {
				text = createEditorUrlField(composite, viewObject, field, fieldValue, colspan);
			} else {
				// Read-only plain values wrap over several lines.
				text = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.LEFT);
			}
		}
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setData("fieldId", field.getId());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", fieldType);
		// Number limits follow the same rules as the dialog builder: a length of 7 with 2 decimals
		// allows 9 characters.
		if ("N".equals(fieldType)) {
			if (fieldValue == null) {
				fieldValue = "";
			}
			text.setData("maxlength", fieldLength);
			text.setData("decimals", fieldDecimals);
			if (field.isCustom()) {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 2);
				} else {
					text.setTextLimit(fieldLength + 1);
				}
			} else {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 2);
				} else {
					text.setTextLimit(fieldLength);
				}
			}
		} else {
			// Date and time fields land here, so they are limited to their bare length rather than
			// the length plus 2.
			if (fieldLength > 0) {
				text.setTextLimit(fieldLength);
			}
		}
		if (viewObject instanceof Repository && "password".equals(fieldId)) {
			text.setText("");
		} else if (screenValue != null) {
			text.setText(screenValue);
		} else {
			text.setText(fieldValue);
		}
		// Either value of the flag gives the same sizing: editable texts are fieldLength * 11
		// pixels wide, capped at 640, and read-only texts fill the cell.
		GridData gdText = new GridData();
		gdText.grabExcessHorizontalSpace = true;
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			if (field.isPassword()) {

			} else if ("N".equals(fieldType)) {

			} else if (MdStore.REQUESTER_FIELD_ID.contains(fieldId)) {
			}
			if (editable) {
				gdText.widthHint = field.getLength() * 7;
				if (MdStore.REQUESTER_FIELD_ID.contains(fieldId)) {
				}
				gdText.minimumWidth = fieldLength * 11;
				if (gdText.minimumWidth > 640) {
					gdText.minimumWidth = 640;
				}
				gdText.widthHint = gdText.minimumWidth;
			} else {
				gdText.horizontalAlignment = SWT.FILL;
			}
		} else {
			if (field.isPassword()) {

			} else if ("N".equals(fieldType)) {

			} else if (MdStore.REQUESTER_FIELD_ID.contains(fieldId)) {
			}
			if (editable) {
				gdText.widthHint = field.getLength() * 7;
				if (MdStore.REQUESTER_FIELD_ID.contains(fieldId)) {
				}
				gdText.minimumWidth = fieldLength * 11;
				if (gdText.minimumWidth > 640) {
					gdText.minimumWidth = 640;
				}
				gdText.widthHint = gdText.minimumWidth;
			} else {
				gdText.horizontalAlignment = SWT.FILL;
			}
		}
		// Every editor text gets a 10-pixel indent, including user fields inside their holder.
		gdText.horizontalIndent = 10;
		text.setLayoutData(gdText);
		text.setToolTipText(field.getLabel() + " / " + fieldId);
		// Attach Adapter if field is editable
		if (editable) {
			// Unlike the dialog builder, only browsable fields get assist, with no custom-field
			// case and no CAProposal step.
			if (field.canBrowse()) {
				if (isContentAssistAvailable) {
					isContentAssistAvailable = ContentAssistController.attachContentAssistAdapterCa(text, fieldId, null, viewObject, viewObject, null, false, dialogName, field.getType(), contentAssistModelString);
					text.setToolTipText(field.getLabel() + " / " + fieldId + " / " + "press CTRL + SPACE for content assist");
					text.setData("contentAssist", "J");
				}
			}
		}
		// The decoration is built the same way as in createDialogText.
		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.BOTTOM);
		controlDecoration.setImage(errorDecorationImage);
		if (field.isHasError()) {
			controlDecoration.setImage(WidgetFactory.getImage(viewObject.getHighestSeverity()));
			controlDecoration.show();
		} else {
			controlDecoration.hide();
		}
		text.setData("decoration", controlDecoration);
		return text;
	}

	/**
	 * Creates the text.
	 * 
	 * @param parent      the parent
	 * @param dialogName  the dialog name
	 * @param field       the field
	 * @param screenValue the screen value
	 * @param model       the model to render
	 * @param numColumns  the horizontal span
	 * @return the control
	 */
	public static Text createText2(Composite parent, String dialogName, Field field, String screenValue, IModel model,
			final int numColumns) {
		// An older builder that takes its style from the class constants and attaches assist
		// through the field-name form of ContentAssistController.
		final String fieldName = field.getId();
		final String fieldType = field.getType();
		final int fieldLength = field.getLength();
		final int fieldDecimals = field.getDecimals();
		final String fieldValue = field.getValue();
		Text text;
		// * Editable
		if (field.canEdit()) {
			if (field.isPassword()) {
				text = new Text(parent, TEXT_EDITABLE_PASSWORD_STYLE);
			} else {
				text = new Text(parent, TEXT_EDITABLE_STYLE);
			}
			// * Read Only
		} else {
			if (field.isPassword()) {
				text = new Text(parent, TEXT_READ_ONLY_PASSWORD_STYLE);
			} else {
				text = new Text(parent, TEXT_READ_ONLY_STYLE);
			}
		}
		text.setEditable(field.canEdit());
		text.setData("fieldName", field.getId());
		text.setData("fieldType", fieldType);
		// Non-custom fields with decimals allow only the length plus 1 here. For example, a length
		// of 7 with 2 decimals gives 8, where createDialogText would give 9.
		if ("N".equals(fieldType)) {
			text.setData("maxlength", fieldLength);
			text.setData("decimals", fieldDecimals);
			if (field.isCustom()) {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 2);
				} else {
					text.setTextLimit(fieldLength + 1);
				}
			} else {
				if (fieldDecimals > 0) {
					text.setTextLimit(fieldLength + 1);
				} else {
					text.setTextLimit(fieldLength);
				}
			}
		} else if ("D".equals(fieldType)) {
			text.setTextLimit(field.getLength() + 2);
		} else if ("T".equals(fieldType)) {
			text.setTextLimit(field.getLength() + 2);
		} else {
			// No positive-length check applies here, so fields of other types need a non-zero
			// length, because SWT rejects a text limit of zero.
			text.setTextLimit(field.getLength());
		}
		
		// Unlike createDialogText, the Repository password field is filled with the stored
		// password rather than blanked.
		if (model instanceof Repository && "password".equals(fieldName)) {
			text.setText(((Repository) model).getPassword());
		} else if (screenValue != null) {
			text.setText(screenValue);
		} else {
			text.setText(fieldValue);
		}
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_FILL;
		gridData.horizontalIndent = 10;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.verticalIndent = 2;

		// Very long fields are drawn narrower per character. A length of 250 gives a 1000-pixel
		// hint, while a length of 150 gives 1050.
		if (fieldLength > 200) {
			gridData.widthHint = fieldLength * 4;
		} else {
			gridData.widthHint = fieldLength * 7;
		}
		gridData.horizontalSpan = numColumns;
		text.setLayoutData(gridData);

		text.setToolTipText(field.getLabel() + "/" + fieldName);
		if (field.canEdit()) {
			if (field.canBrowse()) {
				String contentAssistFieldName = fieldName;
				// On RequestDialog_A, MDOBJA uses the "ForRequestDialog" assist name. dialogName
				// must be non-null whenever a browsable MDOBJA field is built.
				if (fieldName.equals("MDOBJA")) {
					if (dialogName.equals(RequestDialog_A.class.getSimpleName())) {
						contentAssistFieldName = contentAssistFieldName + "ForRequestDialog";
					}
				}
				// The tooltip hint and the "J" mark are added only if the adapter was attached.
				if (ContentAssistController.attachContentAssistAdapter(text, fieldName, contentAssistFieldName,
						model, model, true)) {
					text.setToolTipText(
							field.getLabel() + "/" + fieldName + " / " + "press CTRL + SPACE for content assist");
					text.setData("contentAssist", "J");
				}
			}
		}

		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.BOTTOM);
		controlDecoration.setImage(errorDecorationImage);
		if (field.isHasError()) {
			controlDecoration.setImage(WidgetFactory.getImage(model.getHighestSeverity()));
			controlDecoration.show();
		} else {
			controlDecoration.hide();
		}
		text.setData("decoration", controlDecoration);
		return text;
	}

	/**
	 * Creates the text on the parent's shell.
	 * 
	 * @param parent         the parent
	 * @param field          the field
	 * @param screenValue    the screen value
	 * @param model          the model to render
	 * @return the control
	 */
	public static Text createTextNew(Composite parent, Field field, String screenValue, IModel model) {
		// The text is created on the parent's shell rather than on the parent itself, so it sits
		// among the shell's own children with a fixed starting size of 300 by 16.
		String fieldName = field.getId();
		String fieldType = field.getType();
		int fieldLength = field.getLength();
		int fieldDecimals = field.getDecimals();
		Text text;
		if (field.isPassword()) {
			text = new Text(parent.getShell(), SWT.PASSWORD | SWT.BORDER | SWT.WRAP);
		} else {
			text = new Text(parent.getShell(), SWT.BORDER | SWT.WRAP);
		}
		text.setEditable(field.canEdit());
		text.setSize(300, 16);
		text.setData("fieldName", field.getId());
		text.setData("fieldType", fieldType);
		if ("N".equals(fieldType)) {
			text.setData("maxlength", fieldLength);
			text.setData("decimals", fieldDecimals);
			// Number fields always get the custom-style limits here: a length of 5 gives 6 without
			// decimals and 7 with them.
			if (fieldDecimals > 0) {
				text.setTextLimit(fieldLength + 2);
			} else {
				text.setTextLimit(fieldLength + 1);
			}
		} else if ("D".equals(fieldType)) {
			text.setTextLimit(field.getLength() + 2);
		} else if ("T".equals(fieldType)) {
			text.setTextLimit(field.getLength() + 2);
		} else {
			text.setTextLimit(field.getLength());
		}
		if (model instanceof Repository && "password".equals(fieldName)) {
			text.setText(((Repository) model).getPassword());
		} else if (screenValue != null) {
			text.setText(screenValue);
		} else {
			text.setText(field.getValue());
		}
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		text.setLayoutData(layoutData);
		text.setToolTipText(field.getLabel() + "/" + fieldName);
		// Attach Adapter if field is editable
		if (field.canEdit()) {
			if (field.canBrowse()) {
				if (ContentAssistController.attachContentAssistAdapter(text, fieldName, model, model, true)) {
					text.setToolTipText(
							field.getLabel() + "/" + fieldName + " / " + "press CTRL + SPACE for content assist");
				}
			}
		}
		// The decoration is always created hidden, even if the field is in error.
		ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.BOTTOM);
		controlDecoration.setImage(errorDecorationImage);
		controlDecoration.hide();
		text.setData("decoration", controlDecoration);
		return text;
	}

	/**
	 * Creates the text area.
	 *
	 * @param parent    the parent
	 * @param field     the field
	 * @param model     the model to render
	 * @return the text
	 */
	public static Text createTextArea(Composite parent, Field field, IModel model, int colspan) {
		// A bordered, wrapping, vertically scrolling area 150 pixels high. Its limit is the raw
		// field length, so that length must be non-zero, and its value must be non-null.
		final String fieldName = field.getId();
		final Text text = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(field.getValue());
		text.setTextLimit(field.getLength());
		text.setData("fieldName", field.getId());
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData1.heightHint = 150;
		gridData1.widthHint = 200;
		gridData1.horizontalIndent = 10;
		gridData1.horizontalSpan = colspan;
		text.setLayoutData(gridData1);

		// Content Assist
		if (field.canEdit()) {
			String contentAssistFieldName = fieldName;
			// Assist is attached only to editable fields that MdUtil reports as eligible for the
			// model.
			if (MdUtil.isContentAssistEligible(fieldName, model)) {
				// Reusable object scripts map MDOBJA to the "ForRequestDialog" assist name and
				// MDPATH or MDOBJN to "ForReusableObjectScript". Any other pairing keeps the plain
				// field id.
				if (fieldName.equals("MDOBJA") && model instanceof ReusableObjectScript) {
					contentAssistFieldName = contentAssistFieldName + "ForRequestDialog";
				} else if ((fieldName.equals("MDPATH") || fieldName.equals("MDOBJN"))
						&& model instanceof ReusableObjectScript) {
					contentAssistFieldName = contentAssistFieldName + "ForReusableObjectScript";
				}
				if (ContentAssistController.attachContentAssistAdapter(text, fieldName, contentAssistFieldName, model,
						model, true)) {
					text.setToolTipText(
							field.getLabel() + " / " + fieldName + " / " + "press CTRL + SPACE for content assist");
					text.setData("contentAssist", "J");
				}
			}
		}
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates Editor the text area.
	 *
	 * @param parent    the parent
	 * @param field     the field
	 * @param model     the model to render
	 * @return the text
	 */
	public static Text createEditorTextArea(Composite parent, Field field, IModel model, int colspan) {
		// Same construction and assist rules as createTextArea, used by the editor path for
		// MDCOND.
		final String fieldName = field.getId();
		final Text text = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		text.setToolTipText(field.getLabel() + " / " + field.getId());
		text.setEditable(field.canEdit());
		text.setVisible(field.canVisible());
		text.setText(field.getValue());
		text.setTextLimit(field.getLength());
		text.setData("fieldName", field.getId());
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData1.heightHint = 150;
		gridData1.widthHint = 200;
		gridData1.horizontalIndent = 10;
		gridData1.horizontalSpan = colspan;
		text.setLayoutData(gridData1);

		// Content Assist
		if (field.canEdit()) {
			String contentAssistFieldName = fieldName;
			if (MdUtil.isContentAssistEligible(fieldName, model)) {
				if (fieldName.equals("MDOBJA") && model instanceof ReusableObjectScript) {
					contentAssistFieldName = contentAssistFieldName + "ForRequestDialog";
				} else if ((fieldName.equals("MDPATH") || fieldName.equals("MDOBJN"))
						&& model instanceof ReusableObjectScript) {
					contentAssistFieldName = contentAssistFieldName + "ForReusableObjectScript";
				}
				if (ContentAssistController.attachContentAssistAdapter(text, fieldName, contentAssistFieldName, model,
						model, true)) {
					text.setToolTipText(
							field.getLabel() + " / " + fieldName + " / " + "press CTRL + SPACE for content assist");
					text.setData("contentAssist", "J");
				}
			}
		}
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates the normal text.
	 *
	 * @param parent     the parent
	 * @param textValue  the text value
	 * @param isPassword whether the text hides its input
	 * @return the text
	 */
	public static Text createTextNormal(Composite parent, String textValue, int colspan, boolean isPassword) {
		// Password texts are masked and bordered, while others wrap. Either kind fills the row
		// with a 2-pixel indent and gets a decoration.
		Text text;
		if (isPassword) {
			text = new Text(parent, SWT.PASSWORD | SWT.BORDER);
		} else {
			text = new Text(parent, SWT.BORDER | SWT.WRAP);
		}
		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = SWT.FILL;
		gridData1.horizontalIndent = 2;
		gridData1.verticalIndent = 2;
		text.setLayoutData(gridData1);
		addControlDecoration(text);
		return text;
	}

	/**
	 * Creates a read-only text area.
	 *
	 * @param parent    the parent
	 * @param textValue the text value
	 * @return the text
	 */
	public static Text createTextArea(Composite parent, String textValue, int colspan) {
		// A read-only area that grabs space in both directions, with a 150-pixel minimum height.
		// textValue must be non-null.
		Text text = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.BORDER);
		text.setEditable(false);
		text.setText(textValue);
		GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData3.minimumHeight = 150;
		gridData3.horizontalSpan = colspan;
		text.setLayoutData(gridData3);
		return text;
	}

	/**
	 * Builds a read-only text used as a label or as a value display. isFilterLabel is checked
	 * before the null check, so field must be non-null when isFilterLabel is true.
	 */
	public static Text createTextLabel(Composite composite, Field field, String screenValue, boolean isText,
			Color backgroundColor, int colspan, boolean isFilterLabel) {
		Text text = null;
		GridData gd0 = null;
		// Filter labels show the field label in the 9-point font, fill the row, and carry
		// "fieldId" so they can be matched to their filter.
		if (isFilterLabel) {
			text = new Text(composite, SWT.WRAP | SWT.SHADOW_ETCHED_IN | SWT.BEGINNING);
			text.setFont(Font.getFontRegistry().get(Font.LABEL_9));
			text.setText(field.getLabel());
			gd0 = new GridData();
			gd0.grabExcessHorizontalSpace = true;
			gd0.horizontalAlignment = SWT.FILL;
			String fieldValue = field.getValue();
			if ("0".equals(fieldValue)) {
				fieldValue = "";
			}
			text.setData("fieldId", field.getId());
		} else if (field == null) {
			// With no field, an empty wrapping placeholder fills its cell so the grid row still
			// lines up.
			text = new Text(composite, SWT.WRAP);
			gd0 = new GridData(SWT.FILL, SWT.FILL, true, false);
			text.setText("");
		} else {
			// When isText is false only the label is shown. When it is true the label text is
			// replaced by the value further down.
			if (!isText) {
				text = new Text(composite, SWT.LEFT | SWT.WRAP | SWT.SINGLE | SWT.BEGINNING);
				text.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				text.setText(field.getLabel());
				gd0 = new GridData();
				gd0.grabExcessHorizontalSpace = false;
				gd0.horizontalAlignment = SWT.LEFT;
				gd0.horizontalSpan = colspan;
			} else {
				text = new Text(composite, SWT.LEFT | SWT.WRAP | SWT.BEGINNING);
				text.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				text.setText(field.getLabel());
				gd0 = new GridData(SWT.LEFT, SWT.TOP, false, false);
				gd0.horizontalIndent = 10;

				// The value shown is chosen in this order: the screen value, then a fixed run of
				// 20 asterisks for any id containing "password" whatever its length, then the
				// field value.
				if (screenValue != null) {
					text.setText(screenValue);
				} else if (field.getId().contains("password")) {
					text.setText("********************");
				} else {
					text.setText(field.getValue());
				}
			}
		}
		text.setLayoutData(gd0);
		if (backgroundColor != null) {
			text.setBackground(backgroundColor);
		}
		if (field != null) {
			text.setVisible(field.canVisible());
		}
		// Whatever branch ran, the result is read-only.
		text.setEditable(false);
		return text;
	}

	/**
	 * The text has no border, and the "Me" item runs the caller's adapter.
	 */
	public static Text createDialogUserTextAndIcon(Composite composite, String fieldName,
			SelectionAdapter selectionAdapter, int columns) {
		Composite compositeIconText = new Composite(composite, SWT.NONE);
		compositeIconText.setLayout(new GridLayout(2, false));
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd1.horizontalIndent = 10;
		gd1.horizontalSpan = columns;
		compositeIconText.setLayoutData(gd1);
		Text text = new Text(compositeIconText, SWT.SINGLE | SWT.LEFT);
		ToolBar toolBar = new ToolBar(compositeIconText, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldName);
		// The text is stored on the tool item under "Text", so a listener that receives the item
		// can reach the field it belongs to.
		toolItem.setData("Text", text);
		toolItem.setText("");
		toolItem.setImage(userDescriptor.createImage());
		toolItem.setToolTipText("Me");
		toolItem.addSelectionListener(selectionAdapter);
		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gd2);
		return text;
	}

	/**
	 * Creates a user text with a "Me" tool item and, optionally, a content assist tool item.
	 *
	 * @param composite  the composite
	 * @param viewObject the model to render
	 * @param fieldId    the field id
	 * @param columns    the horizontal span
	 * @return the text
	 */
	public static Text createDialogUserTextAndIcon(Composite composite, IModel viewObject, String fieldId, int columns) {
		// Builds the requester text used by createDialogText and createEditorText: a bordered
		// text, an optional content assist item when the three-dot flag is on, then a "Me" item.
		Composite compositeIconText = new Composite(composite, SWT.NONE);
		compositeIconText.setLayout(new GridLayout(2, false));
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd1.horizontalIndent = 5;
		gd1.horizontalSpan = columns;
		compositeIconText.setLayoutData(gd1);
		compositeIconText.setData("fieldId", fieldId);
		Text text = new Text(compositeIconText, SWT.SINGLE | SWT.BORDER | SWT.SHADOW_IN);
		ToolBar toolBar = new ToolBar(compositeIconText, SWT.FLAT);
		// The tool bar gets two columns only when it will hold the content assist item as well.
		toolBar.setLayout(new GridLayout(MdPlugin.USE_CA_3DOT_ICON_DIALOG_1 ? 2 : 1, false));
		GridData gd2 = new GridData(SWT.LEFT, SWT.TOP, false, false);
		toolBar.setLayoutData(gd2);
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			final ToolItem toolItemCa = new ToolItem(toolBar, SWT.PUSH);
			toolItemCa.setData("fieldName", fieldId + "CA");
			toolItemCa.setText("");
			toolItemCa.setImage(dots3Descriptor.createImage());
			toolItemCa.setToolTipText("Content Assist");
			toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
			text.setData("toolItemCa", toolItemCa);
		}
		final ToolItem toolItemReq = new ToolItem(toolBar, SWT.PUSH);
		toolItemReq.setData("fieldName", fieldId);
		toolItemReq.setText("");
		toolItemReq.setImage(userDescriptor.createImage());
		toolItemReq.setToolTipText("Me");
		text.setData("toolItemUser", toolItemReq);
		// The session is captured when the widget is built. Clicking "Me" writes that session
		// repository's user id into the text.
		final Integer sessionId = viewObject.getSessionId();
		toolItemReq.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ToolItem ti = (ToolItem) e.getSource();
				text.setText(ConnectionController.getRepository(sessionId).getUserId());
			}
		});
		return text;
	}

	/**
	 * The view filter version puts its holder in the form body and tags the holder, the tool bar
	 * and the items with "fieldId" values prefixed as in the other filter widgets.
	 */
	public static Text createViewFilterUserTextAndIcon(ScrolledForm scrolledForm, String fieldId,
			Control moveBelowThisControl, boolean hasContentAssist) {
		Composite compositeIconText = new Composite(scrolledForm.getBody(), SWT.NONE);
		compositeIconText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeIconText.setData("fieldId", fieldId);
		// The holder asks for a third column when content assist is on, though it gets only the
		// text and the tool bar as children.
		int cols = hasContentAssist ? 3 : 2;
		compositeIconText.setLayout(new GridLayout(cols, false));
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		compositeIconText.setLayoutData(gd1);
		Text text = new Text(compositeIconText, SWT.SINGLE | SWT.BORDER | SWT.SHADOW_IN);
		ToolBar toolBar = new ToolBar(compositeIconText, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		toolBar.setData("fieldId", "toolBar" + fieldId);
		if (hasContentAssist) {
			final ToolItem toolItemCa = new ToolItem(toolBar, SWT.PUSH);
			toolItemCa.setData("fieldName", fieldId + "CA");
			toolItemCa.setText("");
			toolItemCa.setImage(dots3Descriptor.createImage());
			toolItemCa.setToolTipText("Content Assist");
			toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
			text.setData("toolItemCa", toolItemCa);
		}
		// The "Me" item has no listener here. It is kept on the text under "toolItemUser".
		final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldId);
		toolItem.setText("");
		toolItem.setImage(userDescriptor.createImage());
		toolItem.setToolTipText("Me");
		toolItem.setData("fieldId", "toolItem" + fieldId);
		text.setData("toolItemUser", toolItem);

		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gd2);
		// Without a reference control the holder stays at the end of the form body.
		if(moveBelowThisControl != null) {
			compositeIconText.moveBelow(moveBelowThisControl);
		}
		return text;
	}

	/**
	 * Creates a view filter user text with a "Me" tool item.
	 * 
	 * @param scrolledForm     the scrolled form
	 * @param fieldName        the field name
	 * @param selectionAdapter the adapter of the "Me" tool item
	 * @return the text
	 */
	public static Text createUserTextAndIcon22(ScrolledForm scrolledForm, String fieldName,
			SelectionAdapter selectionAdapter) {
		// A white two-column holder in the form body, shifted 6 pixels left, with a bordered text
		// and a "Me" item that runs the caller's adapter.
		Composite compositeIconText = new Composite(scrolledForm.getBody(), SWT.NONE);
		compositeIconText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeIconText.setLayout(new GridLayout(2, false));
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd1.horizontalIndent = -6;
		compositeIconText.setLayoutData(gd1);
		Text text = new Text(compositeIconText, SWT.SINGLE | SWT.BORDER | SWT.SHADOW_IN);
		ToolBar toolBar = new ToolBar(compositeIconText, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldName);
		toolItem.setText("");
		toolItem.setImage(userDescriptor.createImage());
		toolItem.setToolTipText("Me");
		toolItem.addSelectionListener(selectionAdapter);
		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gd2);
		return text;
	}

	/**
	 * Creates a user text with a "Me" tool item and, optionally, a content assist tool item.
	 * 
	 * @param composite the composite
	 * @return the text
	 */
	public static Text createUserTextAndIconCa(Composite composite, String fieldId,
			SelectionAdapter userSelectionAdapter, int colspan, boolean hasContentAssist) {
		// The text has no border. The content assist item comes first in the tool bar when it is
		// requested, and the "Me" item follows it.
		Composite compositeIconText = new Composite(composite, SWT.NONE);
		compositeIconText.setLayout(new GridLayout(2, false));
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd1.horizontalIndent = 10;
		gd1.horizontalSpan = colspan;
		compositeIconText.setLayoutData(gd1);
		Text text = new Text(compositeIconText, SWT.SINGLE | SWT.LEFT);
		ToolBar toolBar = new ToolBar(compositeIconText, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		if (hasContentAssist) {
			final ToolItem toolItemCa = new ToolItem(toolBar, SWT.PUSH);
			toolItemCa.setData("fieldName", fieldId + "CA");
			toolItemCa.setText("");
			toolItemCa.setImage(dots3Descriptor.createImage());
			toolItemCa.setToolTipText("Content Assist");
			toolItemCa.setData("fieldId", "toolItem" + fieldId + "CA");
			text.setData("toolItemCa", toolItemCa);
		}
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setData("fieldName", fieldId);
		// The "Me" item carries the text under "Text" for use by the caller's adapter.
		toolItem.setData("Text", text);
		toolItem.setText("");
		toolItem.setImage(userDescriptor.createImage());
		toolItem.setToolTipText("Me");
		toolItem.addSelectionListener(userSelectionAdapter);
		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gd2);
		return text;
	}
	
	/**
	 * Returns true when a field should be shown as a multi-line area. fieldId must be non-null,
	 * because equals is called on it in the last check.
	 */
	public static boolean isTextArea(IModel viewObject, String fieldId) {
		// For an RFP model, MHDSC is shown as an area.
		if (viewObject instanceof RFP && "MHDSC".equals(fieldId)) {
			return true;
		}
		// For the four command model types, any id in MdStore.commandPrompterFields is shown as an
		// area.
		if (viewObject instanceof AttributeCommand || viewObject instanceof ReusableObjectCommand
				|| viewObject instanceof RFPCommand || viewObject instanceof ObjectCommand) {
			if (MdStore.commandPrompterFields.contains(fieldId)) {
				return true;
			}
		}
		// MDCOND is shown as an area for any model.
		if (fieldId.equals("MDCOND")) {
			return true;
		}
		return false;
	}
}
