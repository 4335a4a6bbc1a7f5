/*
 * Draws a dashed line along the bottom edge of each PDF table cell it is attached to, on canvas
 * index 2 of the cell's canvases.
 */
package app.common;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;

final class DashedRuleCellEvent implements PdfPCellEvent {

    DashedRuleCellEvent(ReportWriter reportWriter) {
    }

    public final void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
      PdfContentByte canvas;
      (canvas = canvases[(2)]).saveState();
      canvas.setLineCap(1);
      // Dashes of 3 units with gaps of 5, starting 5 units into the pattern; line cap 1 gives
      // round ends.
      canvas.setLineDash(3.0F, 5.0F, 5.0F);
      canvas.moveTo(position.getLeft(), position.getBottom());
      canvas.lineTo(position.getRight(), position.getBottom());
      canvas.stroke();
      canvas.restoreState();
    }
}
