/*
 * Builds SWT input widgets for model fields and small date-picker toolbars. The create...Field
 * methods dispatch on the field's one-letter type code, handing each kind to ButtonFactory,
 * ControlFactory, ComboFactory or TextFactory: B makes a checkbox, L a drop-down or combo, D a
 * date text with picker, and T, where handled, a time text. Any other code gets a plain text. The
 * toolbar helpers add a calendar tool item that writes into a given Text using the session's date
 * format, and getImage maps a severity number to a decoration image.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.dialogs.listener.CalendarSelectionAdapter;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.internal.texteditor.SWTUtil;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class WidgetFactory extends DecorationFactory {

    public static Widget createEditorField( Composite form, IModel viewObject, Field field, boolean setFocus ) {
        String fieldType = field.getType();
        String fieldValue = field.getValue();
        // A stored "0" is treated as no value, so a plain text field holding "0" is created empty.
        if ( "0".equals( fieldValue ) ) {
            fieldValue = "";
        }
        Widget widgetObject = null;
        // Type codes are tested before the password flag, so a password field typed B, L, D or T
        // still gets that type's widget; only the final text branch is passed the blanked
        // fieldValue.
        if ( "B".equals( fieldType ) ) {
            widgetObject = ButtonFactory.createEditorCheckbox( form, field, setFocus );
        } else if ( "L".equals( fieldType ) ) {
            widgetObject = ControlFactory.createEditorDropDownNew( form, field, viewObject.getSessionId(), setFocus );
        } else if ( "D".equals( fieldType ) ) {
            widgetObject = TextFactory.createEditorDateTextAndDatePicker( form, field, viewObject.getSessionId(), setFocus );
        } else if ( "T".equals( fieldType ) ) {
            widgetObject = TextFactory.createEditorTimeText( form, field, viewObject.getSessionId(), setFocus );
        } else if ( field.isPassword() ) {
            widgetObject = TextFactory.createEditorPasswordField( form, viewObject, field );
        } else {
            widgetObject = TextFactory.createEditorText( form, viewObject, field, fieldValue );
        }
        return widgetObject;
    }

    /**
     * Unlike the editor version there is no password branch, the checkbox always spans one column,
     * and only the combo and date branches receive colspanIn.
     */
    public static Widget createDialogField( Composite form, IModel viewObject, Field field, IDialog dialog, int colspanIn, boolean setFocus ) {
        String fieldType = field.getType();
        String fieldValue = field.getValue();
        if ( "0".equals( fieldValue ) ) {
            fieldValue = "";
        }
        Widget widgetObject = null;
        if ( "B".equals( fieldType ) ) {
            widgetObject = ButtonFactory.createDialogCheckbox( form, field, setFocus, 1 );
        } else if ( "L".equals( fieldType ) ) {
            widgetObject = ComboFactory.createDialogCombo( form, viewObject, field, fieldValue, dialog, colspanIn, setFocus );
        } else if ( "D".equals( fieldType ) ) {
            widgetObject = TextFactory.createDialogDateTextAndDatePicker( form, field, viewObject.getSessionId(), fieldValue, colspanIn );
        } else if ( "T".equals( fieldType ) ) {
            widgetObject = TextFactory.createDialogTimeText( form, field, viewObject.getSessionId() );
        } else {
            widgetObject = TextFactory.createDialogText( form, viewObject, field, fieldValue );
        }
        return widgetObject;
    }

    public static Widget createViewFilterField(ScrolledForm form, Field field, Integer sessionId, Control moveBelowThisControl ) {
        String fieldType = field.getType();
        String fieldValue = field.getValue();
    	// Custom, drop-down, number and text filter fields keep "0" as a real filter value, such
    	// as a number filter of 0; only other kinds have it blanked.
    	if ( field.isCustom() || field.isDropDownType() || field.isNumberType() || field.isTextType() ) {
    		// leave as is
    	} else if ( "0".equals( fieldValue ) ) {
            fieldValue = "";
        }
        Widget widgetObject = null;
        if ( "B".equals( fieldType ) ) {
            widgetObject = ButtonFactory.createViewFilterCheckbox( form, field );
        } else if ( "L".equals( fieldType ) ) {
            widgetObject = ComboFactory.createViewFilterCombo( form, sessionId, field, fieldValue );
        } else if ( "D".equals( fieldType ) ) {
            widgetObject = TextFactory.createViewFilterDateTextAndDatePicker( form, field, sessionId, fieldValue, moveBelowThisControl );
        } else if ( "T".equals( fieldType ) ) {
            widgetObject = TextFactory.createViewFilterTimeText( form, field, fieldValue, sessionId, moveBelowThisControl );
        } else {
        	widgetObject = TextFactory.createViewFilterText( form, field, fieldValue, sessionId, moveBelowThisControl );
        }
        return widgetObject;
    }

    /**
     * Always blanks "0" and has no T branch, so time fields fall through to createViewFilterTextCa
     * like any other text.
     */
    public static Widget createViewFilterFieldCa(ScrolledForm form, Field field, Integer sessionId, Control moveBelowThisControl ) {
        String fieldType = field.getType();
        String fieldValue = field.getValue();
        if ( "0".equals( fieldValue ) ) {
            fieldValue = "";
        }
        Widget widgetObject = null;
        if ( "B".equals( fieldType ) ) {
            widgetObject = ButtonFactory.createViewFilterCheckbox( form, field );
        } else if ( "L".equals( fieldType ) ) {
            widgetObject = ComboFactory.createViewFilterCombo( form, sessionId, field, fieldValue );
        } else if ( "D".equals( fieldType ) ) {
            widgetObject = TextFactory.createViewFilterDateTextAndDatePicker( form, field, sessionId, fieldValue, moveBelowThisControl );
        } else {
        	widgetObject = TextFactory.createViewFilterTextCa( form, field, fieldValue, sessionId, moveBelowThisControl );
        }
        return widgetObject;
    }

    /**
     * Values above 29 give the error image, 20 to 29 the warning image, and anything lower,
     * including zero or negatives, the info image; for example, 25 fails the first test, passes
     * the second and returns the warning image.
     */
    public static Image getImage(int highestSeverity) {
        if ( highestSeverity > 29 ) {
            return errorDecorationImage;
        }
        if ( highestSeverity > 19 ) {
            return warningDecorationImage;
        }
        return infoDecorationImage;
    }
    
    @SuppressWarnings( "unused" )
	public static Text createTextWithDateToolbar( IModel viewObject, ScrolledForm form, String fieldName ) {
    	// The Text and calendar button get their own two-column composite so they sit side by
    	// side, while the composite spans two columns of the form body's layout and the -6 indent
    	// shifts it left.
    	Composite datePickerComposite = new Composite( form.getBody(), SWT.NONE );
    	datePickerComposite.setBackground( SWTResourceManager.getColor( SWT.COLOR_WHITE ) );
    	datePickerComposite.setLayout( new GridLayout( 2, false ) );
    	GridData layoutData = new GridData( SWT.LEFT, SWT.TOP, false, false );
    	layoutData.horizontalIndent = -6;
    	layoutData.horizontalSpan = 2;
    	datePickerComposite.setLayoutData( layoutData );

    	final Text text = new Text( datePickerComposite, SWT.BORDER | SWT.SINGLE | SWT.LEFT );
    	GridData layoutData2 = new GridData();
        layoutData2.grabExcessHorizontalSpace = true;
        layoutData2.horizontalAlignment = SWT.LEFT;
    	text.setLayoutData( layoutData2 );

    	ToolBar toolbar = new ToolBar( datePickerComposite, SWT.FLAT );
        toolbar.setBackground( SWTResourceManager.getColor( SWT.COLOR_WHITE ) );
    	
    	ToolItem item = new ToolItem( toolbar, SWT.PUSH );
    	item.setText( "" );
    	// The calendar icon is the shared image of MdConstants, so no new image is made per call.
    	item.setImage( calculatorImage );
    	// Dates picked from the calendar are written into the returned Text in this model's
    	// session date format.
    	item.addSelectionListener( new CalendarSelectionAdapter( text, MdStore.getDateFormat( viewObject.getSessionId() ) ) );
    	GridData layoutData_1 = new GridData( SWT.LEFT, SWT.TOP, true, false );
    	toolbar.setLayoutData( layoutData_1 );
    	return text;
    }

	/**
	 * Adds only the calendar toolbar, directly to the form body, for a Text the caller already
	 * created; unlike createDateToolbar, it does not grab extra horizontal space.
	 */
	public static void createDateToolbar22( IModel viewObject, ScrolledForm form, Text text ) {
    	ToolBar toolbar = new ToolBar( form.getBody(), SWT.FLAT );
        toolbar.setBackground( SWTResourceManager.getColor( SWT.COLOR_WHITE ) );
    	
    	ToolItem item = new ToolItem( toolbar, SWT.PUSH );
    	item.setText( "" );
    	item.setImage( calculatorImage );
    	item.addSelectionListener( new CalendarSelectionAdapter( text, MdStore.getDateFormat( viewObject.getSessionId() ) ) );
    	GridData layoutData = new GridData( SWT.LEFT, SWT.TOP, false, false );
    	toolbar.setLayoutData( layoutData );
	}

	public static void createDateToolbar( Integer sessionId, Composite datePickerComposite, final Text text ) {
    	ToolBar toolbar = new ToolBar( datePickerComposite, SWT.FLAT );
        toolbar.setBackground( SWTResourceManager.getColor( SWT.COLOR_WHITE ) );
    	
    	ToolItem item = new ToolItem( toolbar, SWT.PUSH );
    	item.setText( "" );
    	// Unlike the two methods above, this creates a new Image from calendarDescriptor on every
    	// call instead of using calculatorImage.
    	item.setImage( calendarDescriptor.createImage() );
    	item.addSelectionListener( new CalendarSelectionAdapter( text, MdStore.getDateFormat( sessionId ) ) );
    	GridData layoutData = new GridData( SWT.LEFT, SWT.TOP, true, false );
    	toolbar.setLayoutData( layoutData );
	}

    /**
     * For push buttons, the button's existing layout data is read back as GridData, so such a
     * button must already have GridData set, and the horizontal arguments are ignored. Other
     * controls get a fresh GridData that replaces their layout data.
     */
    protected static void setGridData( Control component, int horizontalAlignment, boolean grabExcessHorizontalSpace, int verticalAlignment, boolean grabExcessVerticalSpace) {
        GridData gd;
        if ( ( component instanceof Button ) && ( ( ( Button ) component ).getStyle() & SWT.PUSH ) != 0 ) {
            // force minimum size for push buttons
            SWTUtil.setButtonDimensionHint( (Button) component );
            gd = (GridData) component.getLayoutData();
        } else {
            gd = new GridData( );
            component.setLayoutData(gd);
            gd.horizontalAlignment = horizontalAlignment;
            gd.grabExcessHorizontalSpace= grabExcessHorizontalSpace;
        }
        gd.verticalAlignment = verticalAlignment;
        gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
    }
    
}
