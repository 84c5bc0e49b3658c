/*
 * Groups a static viewer field, a content-provider-shaped class, a LabelProvider subclass and a
 * main method. Every method and constructor shown throws a java.lang.Error before doing any work,
 * so no path through the class builds a viewer, creates a graph or returns a value. Creating any
 * of the three classes, or calling main, ends at that throw.
 */
package org.eclipse.wb.swt;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.viewers.GraphViewer;

public class GraphJFaceSnippet2
{
    /**
     * Static, so a single reference is shared by main and both nested classes, and it is not tied
     * to any instance. The shown code never assigns it, so it keeps the default null.
     */
    static GraphViewer viewer;


    /**
     * Throws on every call, so no GraphJFaceSnippet2 instance can be obtained through this
     * constructor.
     */
    public GraphJFaceSnippet2()
    {
        throw new Error(
                "Unresolved compilation problems: \n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tIGraphContentProvider cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tSpringLayoutAlgorithm cannot be resolved to a type\n\tLayoutStyles cannot be resolved to a variable\n\tGraphViewer cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n");
    }


    /**
     * Declares the methods a Zest graph content provider uses (elements, source, destination,
     * weight, dispose, inputChanged) but implements no interface, so a viewer could only reach
     * them through a reference of this class. Its constructor throws, so no instance can be made,
     * and each method also throws if reached.
     */
    static class MyContentProvider
    {
        MyContentProvider()
        {
            throw new Error(
                    "Unresolved compilation problems: \n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tIGraphContentProvider cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tSpringLayoutAlgorithm cannot be resolved to a type\n\tLayoutStyles cannot be resolved to a variable\n\tGraphViewer cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n");
        }


        /**
         * Would map a connection element to its end node; it throws instead of returning, so no
         * result reaches a caller.
         */
        public Object getDestination(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * Would list the top-level elements for the given input; it throws instead, so no array is
         * ever returned, not even an empty one.
         */
        public Object[] getElements(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * Throws, so no start node for a connection element is returned.
         */
        public Object getSource(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * Declared to return a double weight but throws before any value is produced, so no
         * default such as zero is returned either.
         */
        public double getWeight(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * Throws, so a caller that disposes this provider receives an Error instead of a normal
         * return.
         */
        public void dispose()
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * The three arguments are not read before the throw, so passing null for any of them
         * changes nothing.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            throw new Error("Unresolved compilation problem: \n");
        }
    }

    /**
     * Extends JFace LabelProvider, so any method it does not override keeps the superclass
     * behaviour. Only getImage and getText are overridden here, and both throw.
     */
    static class MyLabelProvider extends LabelProvider
    {
        /**
         * Package-private and never assigned in the shown code, so it stays null for as long as an
         * instance could exist.
         */
        Image image;


        MyLabelProvider()
        {
            // Runs the LabelProvider constructor first, so the superclass part is set up before
            // the throw below ends construction.
            super();
            // The condition is the constant true, so the throw inside always runs and the
            // constructor never completes normally.
            if( true )
            {
                throw new Error(
                        "Unresolved compilation problems: \n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.draw2d cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tThe import org.eclipse.zest cannot be resolved\n\tIGraphContentProvider cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tSpringLayoutAlgorithm cannot be resolved to a type\n\tLayoutStyles cannot be resolved to a variable\n\tGraphViewer cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n");
            }
        }


        /**
         * Overrides LabelProvider.getImage and throws, so the superclass image lookup is never
         * reached through this class.
         */
        @Override
        public Image getImage(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }


        /**
         * Overrides LabelProvider.getText and throws, so the element's string form is not returned
         * as the superclass would return it.
         */
        @Override
        public String getText(Object element)
        {
            throw new Error("Unresolved compilation problem: \n");
        }

    }


    /**
     * Throws at once, so the static viewer field is never set and no Display or Shell is created.
     */
    public static void main(String[] args)
    {
        throw new Error(
                "Unresolved compilation problems: \n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tSpringLayoutAlgorithm cannot be resolved to a type\n\tLayoutStyles cannot be resolved to a variable\n\tGraphViewer cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphConnection cannot be resolved to a type\n\tGraphViewer cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolygonDecoration cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n\tPolylineConnection cannot be resolved to a type\n");
    }

}
