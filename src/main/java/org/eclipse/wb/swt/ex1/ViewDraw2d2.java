/*
 * Eclipse view that draws a light-green raised rectangle with draw2d. createPartControl builds a
 * nested tree through doGridLayout: the canvas shows a layered pane, which holds a two-column grid
 * figure, which holds a panel with its own two-column grid of rectangles. doCanvas instead adds
 * rectangles straight to the canvas viewport through the shared viewport field, so makeStructure
 * depends on that field being set first.
 */
package org.eclipse.wb.swt.ex1;

import org.apache.logging.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.SimpleRaisedBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
* View that draws draw2d figures, arranged with the draw2d GridLayout.
*/
public class ViewDraw2d2 extends ViewPart {
	
    public static Logger LOG;

    /**
     * Identifier of the view, equal to the fully qualified class name.
     */
    public static final String ID = "org.eclipse.wb.swt.ex1.ViewDraw2d2";
    private Viewport viewport;

	@Override
	public void createPartControl(Composite parent) {
		
		doGridLayout(parent);

	}

	// GridLayout in draw2d
	private void doGridLayout (Composite parent) {
		FigureCanvas canvas2 = new FigureCanvas(parent);
		LayeredPane layeredPane2 = new LayeredPane();
		Figure parentLayerGrid = new Figure();
		// Two columns whose widths may differ (equal-width flag false).
		parentLayerGrid.setLayoutManager(new GridLayout(2, false));
		layeredPane2.add(parentLayerGrid);
		canvas2.setContents(layeredPane2);
		
		Panel panel1 = new Panel();
		// Two columns forced to equal width, so cells share the row width evenly.
		panel1.setLayoutManager(new GridLayout(2,true));
		fillContents(panel1);

		parentLayerGrid.add(panel1);
	}

	void fillContents(Panel panel) {
		// One rectangle at (10,10), 200 wide.
		makeContentStructure(panel, 10, 10, 200);
	}


	
	void makeContentStructure(Panel panel, int x, int y, int width) {

        // Height is fixed at 40. Inside a GridLayout panel, the layout pass sets child bounds
        // itself.
        Rectangle bounds = new Rectangle(x,y, width, 40);
        org.eclipse.draw2d.RectangleFigure shapeStartStructure  = new org.eclipse.draw2d.RectangleFigure();
        shapeStartStructure.setBounds(bounds);
        shapeStartStructure.setBorder(new SimpleRaisedBorder());
        shapeStartStructure.setBackgroundColor(ColorConstants.lightGreen);
        shapeStartStructure.setVisible(true);
        
        panel.add(shapeStartStructure);
	}

	void fillContents(Panel panel, ConnectionLayer connLayer) {
	}

	
	private void doScrollPane (Composite parent) {
	}
	
	private void doCanvas (Composite parent) {
		FigureCanvas figCanvas = new FigureCanvas(parent);

		// makeStructure adds its figures to the viewport, so it must be set first
		viewport = figCanvas.getViewport();
		// The first rectangle spans x 10 to 210 and y 10 to 50. The second spans x 140 to 260 and
		// y 150 to 190, so the two do not overlap.
		this.makeStructure(10,10, 200);
		this.makeStructure(140,150, 120);
		
		LightweightSystem lws = new LightweightSystem(figCanvas);
		lws.setContents(viewport);
	}

	private void makeStructure(int x, int y, int width) {

        Rectangle bounds = new Rectangle(x,y, width, 40);
        org.eclipse.draw2d.RectangleFigure shapeStartStructure  = new org.eclipse.draw2d.RectangleFigure();
        shapeStartStructure.setBounds(bounds);
        shapeStartStructure.setBorder(new SimpleRaisedBorder());
        shapeStartStructure.setBackgroundColor(ColorConstants.lightGreen);
        shapeStartStructure.setVisible(true);

        // viewport is null until doCanvas assigns it, so this must run after that assignment.
        this.viewport.add(shapeStartStructure);
	}	
    
	@Override
	public void setFocus() {

	}
    
} // class ViewDraw2d2
