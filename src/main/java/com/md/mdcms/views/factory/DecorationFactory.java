/*
 * Attaches a JFace ControlDecoration to the bottom left of a Text, Button or Combo and records it
 * on the widget under the "decoration" data key. Without text it is a hidden error marker. With
 * text it is a visible info marker whose description is that text.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class DecorationFactory implements MdConstants
{

    public DecorationFactory()
    {
    }

    public static void addControlDecoration(Object control)
    {
        addControlDecoration(control, null);
    }
	/**
	 * control must be a Text, Button or Combo. For any other object controlDecoration stays null
	 * and the calls below fail.
	 */
	public static void addControlDecoration(Object control, String text)
	{
		ControlDecoration controlDecoration = null;
	
		
		if (control instanceof Text)
		{
			controlDecoration = new ControlDecoration((Text)control, SWT.LEFT | SWT.BOTTOM);
		}
		else if (control instanceof Button)
		{
			controlDecoration = new ControlDecoration((Button)control, SWT.LEFT | SWT.BOTTOM);
		}	
		else if (control instanceof Combo)
		{
			controlDecoration = new ControlDecoration((Combo)control, SWT.LEFT | SWT.BOTTOM);
		}
		
		if (text != null)
		{
			controlDecoration.setImage(infoDecorationImage);
		}
		else
		{
			controlDecoration.setImage(errorDecorationImage);
		}
		
	
		if (text != null)
		{
			controlDecoration.setDescriptionText(text);
		}
		else
		{
			controlDecoration.hide();
		}
		if (control instanceof Text)
		{
			((Text)control).setData("decoration", controlDecoration);
		}
		else if (control instanceof Button)
		{
			((Button)control).setData("decoration", controlDecoration);
		}		
		else if (control instanceof Combo)
		{
			((Combo)control).setData("decoration", controlDecoration);
		}
	}

}
