/*
 * Loads a single image from a resource beside this class once, when the class is first
 * initialized.
 */
package org.eclipse.wb.swt.ex1;

import org.eclipse.swt.graphics.Image;

public class ExampleImages {
    public static Image GEORGE = new Image(null, ExampleImages.class.getResourceAsStream("images/george.gif"));
}
