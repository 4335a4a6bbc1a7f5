/*
 * Fills the painted control with a vertical white-to-cyan gradient. It draws into the owning
 * window's painter buffer, then copies that buffer onto the event's graphics context. Each
 * constructor sets only one owner; a table owner is painted by paintTable, otherwise the
 * permission group window's painter is used.
 */
package app.common;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener implements PaintListener {
	private PermissionGroupWindow owner;
	private OperatorTableWindow tableOwner;
	
	// constructor
	GradientPaintListener (PermissionGroupWindow od) {
		owner = od;
	}

	GradientPaintListener(OperatorTableWindow window) {
		this.tableOwner = window;
	}
	
	// paintControl function
	public final void paintControl (PaintEvent e) {
		// Only one constructor runs, so exactly one of owner and tableOwner is non-null.
		if (tableOwner != null) {
			paintTable(e);
			return;
		}
		Point size = ((Control) e.getSource()).getSize();
		GC gc = e.gc;
		owner.painter.clearArea(gc);
		Graphics2D g2d = owner.painter.getGraphics();
		  
		// 设置画刷
	    g2d.setPaint(new GradientPaint
	    (
	    		size.x / 2.0F,
	    		0.0F, 
	    		Color.WHITE,             	//起始颜色
	    		size.x / 2.0F,  	//终点 X 坐标
	    		size.y,  		//终点 Y 坐标
	    		Color.CYAN               	//终点颜色				      
	    ));

	    // Both gradient points share x at half the width, so the colour changes only with y: white
	    // at the top, cyan at the bottom edge.
	    g2d.fillRect(0, 0, size.x, size.y);
	    owner.painter.drawBuffer(gc);	
	}   

	private void paintTable(PaintEvent event) {
		Control table = (Control) event.getSource();
		Point size = table.getSize();
		GC gc = event.gc;
		this.tableOwner.painter.clearArea(gc);
		Graphics2D graphics2d = this.tableOwner.painter.getGraphics();
		GradientPaint gradient = new GradientPaint(size.x / 2.0f, 0.0f, Color.WHITE, size.x / 2.0f, size.y, Color.CYAN);
		graphics2d.setPaint(gradient);
		graphics2d.fillRect(0, 0, size.x, size.y);
		this.tableOwner.painter.drawBuffer(gc);
	}
}
