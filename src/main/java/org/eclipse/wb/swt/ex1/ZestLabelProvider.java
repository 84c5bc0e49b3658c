package org.eclipse.wb.swt.ex1;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.zest.core.viewers.EntityConnectionData;

/** 
* An ILabelProvider generates the appropriate labels for each object in your graph
*/
public class ZestLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// connections are labelled "source -> dest"
		if(element instanceof EntityConnectionData){
			EntityConnectionData s =(EntityConnectionData)element;
			// Both endpoints are joined through string concatenation, so a null endpoint prints as
			// "null".
			return s.source + " -> " + s.dest;
		}
		// Nodes and other elements use the LabelProvider default, which gives toString, or an
		// empty string for null.
		return super.getText(element);
	}

}
