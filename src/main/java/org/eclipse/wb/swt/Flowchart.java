/*
 * Starts nothing: the class holds only a main method, and that method throws a java.lang.Error as
 * soon as it is called, so running this class ends at once with that error.
 */
package org.eclipse.wb.swt;

public class Flowchart
{
    /**
     * The body is a single throw statement with nothing before or after it, so no window, figure
     * or shape is ever built here. A caller that does not catch java.lang.Error sees the program
     * stop with the message text below.
     */
    public static void main(String[] args)
    {
        // The message is built from fixed string literals only, so it is the same on every call
        // and depends on no argument or state.
        throw new Error(
                "Unresolved compilation problems: \n\tLightweightSystem cannot be resolved to a type\n\tLightweightSystem cannot be resolved to a type\n\tRectangle cannot be resolved to a type\n\tRectangle cannot be resolved to a type\n\tRectangle cannot be resolved to a type\n\tRectangle cannot be resolved to a type\n\tThe method setSourceAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setTargetAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setSourceAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setTargetAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setSourceAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setTargetAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setSourceAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method setTargetAnchor(FixedAnchor) is undefined for the type PathFigure\n\tThe method add(TerminatorFigure) is undefined for the type ChartFigure\n\tThe method add(DecisionFigure) is undefined for the type ChartFigure\n\tThe method add(ProcessFigure) is undefined for the type ChartFigure\n\tThe method add(TerminatorFigure) is undefined for the type ChartFigure\n\tThe method add(PathFigure) is undefined for the type ChartFigure\n\tThe method add(PathFigure) is undefined for the type ChartFigure\n\tThe method add(PathFigure) is undefined for the type ChartFigure\n\tThe method add(PathFigure) is undefined for the type ChartFigure\n\tThe constructor Dnd(IFigure) refers to the missing type IFigure\n\tThe constructor Dnd(IFigure) refers to the missing type IFigure\n\tThe constructor Dnd(IFigure) refers to the missing type IFigure\n\tThe constructor Dnd(IFigure) refers to the missing type IFigure\n");
    }
}
