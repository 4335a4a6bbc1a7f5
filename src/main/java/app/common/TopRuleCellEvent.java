/*
 * Draws a solid 0.5-unit line along the top edge of each PDF table cell it is attached to, on
 * canvas index 2, saving and restoring the graphics state so the width does not carry over.
 */
package app.common;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;

final class TopRuleCellEvent implements PdfPCellEvent {

    TopRuleCellEvent(ReportWriter reportWriter) {
    }

    public final void cellLayout(PdfPCell pdfpcell, Rectangle position, PdfContentByte[] canvases) {
      PdfContentByte cb;
      (cb = canvases[2]).saveState();
      cb.setLineWidth(0.5F);
      cb.moveTo(position.getLeft(), position.getTop());
      cb.lineTo(position.getRight(), position.getTop());
      cb.stroke();
      cb.restoreState();
    }
  }
