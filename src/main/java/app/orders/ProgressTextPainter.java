/*
 * Draws a bold red label over a progress bar during a sort. The label names the sort direction and
 * the percentage done. It is centred using the font's average character width.
 */
package app.orders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
    private SortContext owner;
    private final ProgressBar progressBar;
    private final Display display;

    ProgressTextPainter(SortContext owner, ProgressBar progressBar,
            Display display) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.display = display;
    }

    @Override
    public final void paintControl(PaintEvent event) {
        String sortType;

        // 128 is the value of SWT.UP, which picks the forward label; any other direction,
        // including SWT.DOWN as stored by SortTask, picks the reverse label.
        if (owner.form.dir == 128) {
            sortType = "順向";
        } else {
            sortType = "逆向";
        }

        // The percentage is the selection divided by the bar's range as a double, times 100, so
        // selection 30 on a 0 to 100 bar prints 30.0%.
        String progressText = sortType
                + "排序執行中 "
                + progressBar.getSelection()
                / (double) (progressBar.getMaximum() - progressBar
                .getMinimum()) * 100.0 + "%";

        Point progressSize = progressBar.getSize();
        // A new font is created on each paint and disposed once the text is drawn, so no font
        // outlives the event.
        Font font = new Font(display, 
            "Courier", 
            10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        
        FontMetrics fontMetrics = event.gc.getFontMetrics();
        int charWidth = fontMetrics.getAverageCharWidth();
        int charHeight = fontMetrics.getHeight();
        // The width is estimated as average character width times character count; a label wider
        // than the bar gives a negative x and starts left of the bar's edge.
        int textStartX = (progressSize.x - charWidth * progressText.length()) / 2;
        int textStartY = (progressSize.y - charHeight) / 2;

        event.gc.drawString(progressText, textStartX, textStartY, true);
        font.dispose();
    }
}
