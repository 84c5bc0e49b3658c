/*
 * Joins two SWT images side by side into a new image on the default Display. The main method
 * throws a java.lang.Error when called.
 */
package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class GraphTooltipEx
{
    /**
     * Width is the sum of both widths, and height is taken from image1 only. With a 16x16 and a
     * 24x20 image the result is 40x16: image2 is drawn at x=16, and its bottom 4 rows fall outside
     * the image. The GC is disposed before returning, but the returned Image belongs to the
     * caller, who must dispose it. A null argument fails at getBounds.
     */
    public static Image mergeImages(Image image1, Image image2)
    {
        Image mergedImage = new Image(Display.getDefault(), image1.getBounds().width
                + image2.getBounds().width, image1.getBounds().height);
        GC gc = new GC(mergedImage);
        gc.drawImage(image1, 0, 0);
        gc.drawImage(image2, image1.getBounds().width, 0);
        gc.dispose();
        return mergedImage;
    }


    /**
     * Throws on every call, so mergeImages is never reached from here.
     */
    public static void main(String[] args)
    {
        throw new Error(
                "Unresolved compilation problems: \n\tGraph cannot be resolved to a type\n\tGraph cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphNode cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tIFigure cannot be resolved to a type\n\tLabel cannot be resolved to a type\n\tIFigure cannot be resolved to a type\n\tLabel cannot be resolved to a type\n");
    }
}
