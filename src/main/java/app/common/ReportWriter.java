package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * 報表列 → PDF.
 *
 * 各視窗的列印鈕與報表把內容寫成一串文字列 (Vector), 每列是一個以 "@@" 分隔欄位的指令,
 * 由 write 轉成 PDF 檔, 再以 openFile 交給桌面的檢視程式開啟.
 *
 * 指令 (欄位以 @@ 分隔, 表格各格以 ## 分隔):
 * <pre>
 *   chunk@@x@@y@@字級[B]@@文字
 *       在本頁絕對位置 (x, y) (點, 原點在紙張左下角) 寫一行字; 字級後加 B 為粗體 (例 13B).
 *   paragraph@@對齊@@字級@@字型@@樣式@@文字
 *       依序排入的一段文字 (行距 1.5 倍字級); 對齊 L/C/R/J; 文字為單一空白時即空一行.
 *   image@@名稱@@x@@y@@縮放百分比
 *       把 image/名稱.png (或 .jpg/.gif/.bmp; 工作目錄下, 或 classpath 的 /image/) 依百分比縮放,
 *       左下角放在本頁 (x, y).
 *   table_open@@寬度百分比@@對齊@@字級@@字型@@樣式@@標題&相對寬##標題&相對寬...
 *       開一個表格: 寬度為版面寬的百分比, 對齊 L/C/R; 每個 "標題&相對寬" 是一欄.
 *       標題與其後的字級/字型/樣式只有匯出 Excel (ExcelExporter) 時用來印標題列, PDF 不印.
 *       前一個表格還開著時先把它排入.
 *   cell@@字級@@字型@@樣式@@文字##文字...@@對齊##對齊...  (cell1, cell2, cell5, cell6, cell7, cell8 同)
 *       表格的一列: 第 i 段文字配第 i 個對齊; 對齊為 L/C/R 後接可省略的跨欄數 (例 R5);
 *       缺少或空白的對齊為 L; 文字 "null" 印成空白. 一個 cell 指令就是一整列,
 *       不足欄數時以同格式的空格補滿, 超出欄數的格略過 (System.err 說明).
 *       各種 cell 只差在框線:
 *         cell, cell6, cell8  無框線
 *         cell1               格上方實線 (TopRuleCellEvent; 合計列)
 *         cell2               格下方實線 (明細列)
 *         cell5               四邊框線 (表頭與格線表)
 *         cell7               格下方虛線 (DashedRuleCellEvent; 兩行一筆的明細分隔)
 *   table_close@@
 *       把表格排入文件. 沒有開啟中的表格時不做事.
 *   next_page@@
 *       換頁 (開啟中的表格先排入, 之後的 cell 仍進同一個表格). 本頁空白時不會多出空白頁.
 * </pre>
 * 字型欄: 1 = 明體 (MSung-Light), 2 = 黑體 (MHei-Medium); 樣式欄: "B" 為粗體, 其他 (b, n, N, L) 為一般.
 * 字級為點數, 必須大於 0.
 *
 * 指令名稱不認得, 或欄位數不對、數字欄讀不出來、cell 之前沒有 table_open 的列:
 * 整列略過, 並以 System.err 印出列號與原因, 其餘各列照常輸出.
 * paragraph 會先把開啟中的表格已有的列排入 (內容依各列順序出現), 表格之後的 cell 接著排.
 *
 * 紙張 (paper 參數), 依呼叫端 chunk 座標與欄寬決定:
 * <pre>
 *   "H"   A4 橫印 842 x 595 點 (Horizontal): 呼叫端 chunk 的 y 最高 570, x 到 760.
 *   "40"  9.5 x 5.5 吋連續報表紙 684 x 396 點 (中一刀半張, 單據/通知單): y 最高 380, x 到 600 (文字到約 640).
 *   其他 ("" 等) A4 直印 595 x 842 點: y 最高 800, x 到 470 (文字到約 560).
 * </pre>
 * 左右邊界都是 10 點 (與 chunk 常用的 x=10 對齊), 上下邊界見 margins().
 */
public final class ReportWriter {

	// cell 的框線種類
	private static final int RULE_NONE = 0;
	private static final int RULE_TOP = 1;
	private static final int RULE_BOTTOM = 2;
	private static final int RULE_BOX = 5;
	private static final int RULE_DASHED = 7;

	// 找不到 itext-asian 時改用的中文 TrueType (Debian 套件 fonts-arphic-uming, fonts-wqy-*, fonts-droid-fallback)
	private static final String[] FALLBACK_FONTS = {
		"/usr/share/fonts/truetype/arphic/uming.ttc,0",
		"/usr/share/fonts/truetype/arphic/ukai.ttc,0",
		"/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0",
		"/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0",
		"/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
	};

	private static final BaseFont[] baseFonts = new BaseFont[3];

	/**
	 * A size with an optional fraction, then letters. "13B" is 13 point bold and "10.5" is plain.
	 * Letters before the number do not match.
	 */
	private static final Pattern FONT_SPEC = Pattern.compile("(\\d+(?:\\.\\d+)?)([A-Za-z]*)");

	private final Document document;
	private PdfWriter writer;

	private PdfPTable table;			// 開啟中的表格
	private float[] tableWidths;
	private float tableWidthPercent;
	private int tableAlign;

	private int lineNo;					// 目前處理的列號 (1 起), 供錯誤訊息

	private final TopRuleCellEvent topRule = new TopRuleCellEvent(this);
	private final DashedRuleCellEvent dashedRule = new DashedRuleCellEvent(this);

	private ReportWriter(String paper) {
		float[] m = margins(paper);
		document = new Document(pageSize(paper), m[0], m[1], m[2], m[3]);
	}

	/**
	 * 把報表列寫成 PDF 檔 path.
	 *
	 * @param lines		報表列 (見類別說明)
	 * @param bar		進度列, 可為 null; 隨各列由 startPercent 走到 endPercent
	 *					(與 ExcelExporter.exportToExcel 相同, 呼叫端慣用 91, 99). 可由非 UI 執行緒呼叫.
	 * @param paper		紙張: "H", "40" 或 "" (見類別說明)
	 *
	 * 沒有任何報表列時不產生檔案 (原有的同名檔刪除), 呼叫端據此顯示「查無資料」;
	 * 產生失敗 (例如每列都被略過) 時同樣不留下檔案.
	 */
	public static void write(String path, Vector<?> lines, ProgressBar bar, int startPercent, int endPercent, String paper) {
		if (path == null || path.length() == 0) {
			System.err.println("ReportWriter.write : 沒有檔名");
			return;
		}
		File file = new File(path).getAbsoluteFile();
		// With no lines, an old file of that name is removed, so the caller can tell there was no
		// data.
		if (lines == null || lines.isEmpty()) {
			file.delete();
			return;
		}

		ReportWriter report = new ReportWriter(paper);
		OutputStream out = null;
		boolean done = false;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			out = new FileOutputStream(file);
			// The writer must be attached before open(), or the document has no output.
			report.writer = PdfWriter.getInstance(report.document, out);
			report.document.open();

			int count = lines.size();
			int shown = -1;
			for (int i = 0; i < count; i++) {
				Object line = lines.get(i);
				report.lineNo = i + 1;
				try {
					// One bad line is reported and skipped. The rest of the report is still
					// written.
					report.writeLine(line == null ? "" : line.toString());
				}
				catch (Exception e) {
					System.err.println("ReportWriter.write : 略過第 " + (i + 1) + " 列 (" + e.getMessage() + ") : " + line);
				}
				int percent = startPercent + (endPercent - startPercent) * (i + 1) / count;
				// Only changes are posted, so a long report queues at most one update per percent.
				if (percent != shown) {
					showProgress(bar, percent);
					shown = percent;
				}
			}
			// Rows still in an open table are added before close; otherwise they would not reach
			// the PDF.
			report.flushTable();
			report.table = null;
			report.document.close();
			done = true;
		}
		catch (Exception e) {
			System.err.println("ReportWriter.write : " + path + " : " + e);
		}
		finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignore) {}
			// Any failure removes the partial file, so a file left behind is a finished report.
			if (!done) file.delete();
		}
	}

	/**
	 * 以桌面的檢視程式 (xdg-open) 開啟檔案, 不等它結束. 無法執行時只印出錯誤.
	 */
	public static void openFile(String path) {
		try {
			ProcessBuilder builder = new ProcessBuilder("xdg-open", new File(path).getAbsolutePath());
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			builder.start();
		}
		catch (Exception e) {
			System.err.println("ReportWriter.openFile : " + path + " : " + e);
		}
	}

	// 檢視程式另行啟動, 沒有進度可報, bar 由呼叫端自行設定
	public static void openPdf(String path, ProgressBar bar) {
		openFile(path);
	}

	/**
	 * 另存新檔對話框, 預設為 defaultPath; 傳回選定的路徑 (未給副檔名時補 .pdf), 取消時傳回 "".
	 */
	public static String chooseSavePath(Shell shell, String defaultPath) {
		try {
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			File file = new File(defaultPath == null ? "" : defaultPath);
			if (file.getParent() != null) dialog.setFilterPath(file.getParent());
			dialog.setFileName(file.getName());
			dialog.setFilterExtensions(new String[] { "*.pdf", "*.*" });
			String chosen = dialog.open();
			if (chosen == null || chosen.length() == 0) return "";
			// A name with no dot gets .pdf. Any dot, even in "v1.2 report", counts as an
			// extension.
			if (new File(chosen).getName().indexOf('.') < 0) chosen += ".pdf";
			return chosen;
		}
		catch (Exception e) {
			System.err.println("ReportWriter.chooseSavePath : " + e);
			return "";
		}
	}

	// ------------------------------------------------------------------
	// 紙張

	private static Rectangle pageSize(String paper) {
		if ("H".equalsIgnoreCase(paper)) return new Rectangle(842, 595);
		if ("40".equals(paper)) return new Rectangle(684, 396);
		return new Rectangle(595, 842);
	}

	// 左, 右, 上, 下 (點). "40" 的表頭 chunk 排到 y=288, 表尾 chunk 從 y=110 起, 上下只留 5 點
	private static float[] margins(String paper) {
		if ("40".equals(paper)) return new float[] { 10, 10, 5, 5 };
		return new float[] { 10, 10, 20, 10 };
	}

	// ------------------------------------------------------------------
	// 報表列

	private void writeLine(String line) throws Exception {
		// Limit -1 keeps trailing empty fields. So "table_close@@" has two fields, and field
		// counts do not shrink when the text is empty.
		String[] f = line.split("@@", -1);
		String command = f[0].trim().toLowerCase();

		if (command.equals("chunk")) {
			atLeast(f, 5);
			Matcher m = FONT_SPEC.matcher(f[3].trim());
			if (!m.matches()) throw new IllegalArgumentException("字級 " + f[3]);
			// chunk always uses font family 1. Only the letters of the size field choose bold.
			Font font = font(1, size(m.group(1)), m.group(2).contains("B"));
			// rest() rejoins the fields from 4 on, so the text may itself contain @@.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
					new Phrase(rest(f, 4), font), number(f[1]), number(f[2]), 0);
		}
		else if (command.equals("paragraph")) {
			atLeast(f, 6);
			Paragraph paragraph = new Paragraph(rest(f, 5), font(f[3], f[2], f[4]));
			paragraph.setAlignment(align(f[1]));
			// The table rows so far go in first, so the paragraph lands after them.
			flushTable();
			document.add(paragraph);
		}
		else if (command.equals("image")) {
			exactly(f, 5);
			Image image = image(f[1].trim());
			image.scalePercent(number(f[4]));
			image.setAbsolutePosition(number(f[2]), number(f[3]));
			writer.getDirectContent().addImage(image);
		}
		else if (command.equals("table_open")) {
			exactly(f, 7);
			float percent = number(f[1]);
			// The width must be above 0 and at most 100.
			if (percent <= 0 || percent > 100) throw new IllegalArgumentException("表格寬度 " + f[1]);
			// Each column is "title&width", and the width is read after the first '&'. For
			// example, "Name&30" gives 30. A column without '&' is read whole as a number.
			String[] columns = f[6].split("##");
			float[] widths = new float[columns.length];
			for (int i = 0; i < columns.length; i++) {
				String w = columns[i].substring(columns[i].indexOf('&') + 1);
				widths[i] = number(w);
				if (widths[i] <= 0) throw new IllegalArgumentException("欄寬 " + columns[i]);
			}
			// A still open table is added to the document before the new one replaces it.
			if (table != null) closeTable();
			tableWidths = widths;
			tableWidthPercent = percent;
			tableAlign = align(f[2]);
			table = newTable();
		}
		else if (command.equals("table_close")) {
			closeTable();
		}
		else if (command.equals("next_page")) {
			// Flushed rows stay on this page. The table stays open with the same widths for the
			// rows after the break.
			flushTable();
			document.newPage();
		}
		else if (ruleOf(command) >= 0) {
			exactly(f, 6);
			addRow(ruleOf(command), font(f[2], f[1], f[3]), f[4].split("##"), f[5].split("##"));
		}
		else {
			throw new IllegalArgumentException("未知指令 " + f[0]);
		}
	}

	private static int ruleOf(String command) {
		if (command.equals("cell") || command.equals("cell6") || command.equals("cell8")) return RULE_NONE;
		if (command.equals("cell1")) return RULE_TOP;
		if (command.equals("cell2")) return RULE_BOTTOM;
		if (command.equals("cell5")) return RULE_BOX;
		if (command.equals("cell7")) return RULE_DASHED;
		return -1;
	}

	// 一個 cell 指令 = 表格的一整列
	private void addRow(int rule, Font font, String[] texts, String[] aligns) {
		if (table == null) throw new IllegalArgumentException("沒有 table_open 的表格");
		int columns = tableWidths.length;
		int col = 0;
		for (int i = 0; i < texts.length; i++) {
			if (col >= columns) {
				System.err.println("ReportWriter.write : 第 " + lineNo + " 列超出 " + columns + " 欄, 略過 " + (texts.length - i) + " 格");
				break;
			}
			// A missing or blank alignment means left with a span of 1.
			String a = (i < aligns.length) ? aligns[i].trim() : "";
			int span = 1;
			if (a.length() > 1) {
				try {
					// The span is the number after the letter: "R5" spans 5, while "R" or "Rx"
					// spans 1.
					span = Math.max(1, Integer.parseInt(a.substring(1)));
				} catch (NumberFormatException e) {
					span = 1;
				}
			}
			// Clamped to the columns left. For example, with 4 columns at col 2, "R5" gives a span
			// of 2.
			span = Math.min(span, columns - col);
			String text = texts[i].equals("null") ? "" : texts[i];
			table.addCell(cell(rule, text, font, align(a), span));
			col += span;
		}
		// Pad with empty cells so every cell command ends a full row and the next one starts a
		// fresh row.
		for (; col < columns; col++) {
			table.addCell(cell(rule, "", font, Element.ALIGN_LEFT, 1));
		}
	}

	private PdfPCell cell(int rule, String text, Font font, int align, int span) {
		PdfPCell cell = new PdfPCell(new Phrase(text, font));
		cell.setColspan(span);
		cell.setHorizontalAlignment(align);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// 列高 = 字級 + 3: 單據 ("40") 的 8 筆明細要排在表頭 chunk 與表尾 chunk 之間
		cell.setPaddingTop(1);
		cell.setPaddingBottom(2);
		cell.setBorderWidth(0.5f);
		// The 0.5 border width applies to BOX and BOTTOM. The TOP and DASHED rules are drawn by
		// the cell events instead.
		cell.setBorder(Rectangle.NO_BORDER);
		if (rule == RULE_BOX) cell.setBorder(Rectangle.BOX);
		else if (rule == RULE_BOTTOM) cell.setBorder(Rectangle.BOTTOM);
		else if (rule == RULE_TOP) cell.setCellEvent(topRule);
		else if (rule == RULE_DASHED) cell.setCellEvent(dashedRule);
		return cell;
	}

	private PdfPTable newTable() {
		PdfPTable t = new PdfPTable(tableWidths);
		t.setWidthPercentage(tableWidthPercent);
		t.setHorizontalAlignment(tableAlign);
		t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		return t;
	}

	// 把表格已有的列排入文件, 表格仍開啟 (之後的列排在後面)
	private void flushTable() throws Exception {
		// An empty table is not added. The replacement keeps the widths, percent and alignment, so
		// later rows line up.
		if (table != null && table.size() > 0) {
			document.add(table);
			table = newTable();
		}
	}

	private void closeTable() throws Exception {
		flushTable();
		table = null;
	}

	private static Image image(String name) throws Exception {
		// The working directory wins over the classpath, and .png wins over the other types.
		String dir = System.getProperty("user.dir") + File.separator + "image" + File.separator;
		String[] types = { ".png", ".jpg", ".gif", ".bmp" };
		for (String type : types) {
			File file = new File(dir + name + type);
			if (file.isFile()) return Image.getInstance(file.getPath());
		}
		for (String type : types) {
			URL url = ReportWriter.class.getResource("/image/" + name + type);
			if (url != null) return Image.getInstance(url);
		}
		throw new IllegalArgumentException("找不到圖檔 " + dir + name + ".png");
	}

	// ------------------------------------------------------------------
	// 欄位

	private static void atLeast(String[] f, int n) {
		if (f.length < n) throw new IllegalArgumentException("欄位不足, 應有 " + n + " 欄");
	}

	private static void exactly(String[] f, int n) {
		if (f.length != n) throw new IllegalArgumentException("欄位數 " + f.length + ", 應為 " + n);
	}

	// 第 from 欄起的文字 (文字本身含 @@ 時接回)
	private static String rest(String[] f, int from) {
		StringBuilder text = new StringBuilder(f[from]);
		for (int i = from + 1; i < f.length; i++) text.append("@@").append(f[i]);
		return text.toString();
	}

	private static float number(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("數字欄 \"" + s + "\"");
		}
	}

	private static float size(String s) {
		float size = number(s);
		if (size <= 0) throw new IllegalArgumentException("字級 " + s);
		return size;
	}

	// L/C/R/J, 其餘 (含空白) 為靠左
	private static int align(String s) {
		String a = s.trim().toUpperCase();
		if (a.startsWith("C")) return Element.ALIGN_CENTER;
		if (a.startsWith("R")) return Element.ALIGN_RIGHT;
		if (a.startsWith("J")) return Element.ALIGN_JUSTIFIED;
		return Element.ALIGN_LEFT;
	}

	private static Font font(String family, String size, String style) {
		int f;
		try {
			f = Integer.parseInt(family.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("字型 " + family);
		}
		return font(f, size(size), style.trim().equals("B"));
	}

	private static Font font(int family, float size, boolean bold) {
		return new Font(baseFont(family), size, bold ? Font.BOLD : Font.NORMAL);
	}

	// 1 = 明體, 2 = 黑體 (itext-asian 的繁體中文字型, 不內嵌); 取不到時用系統的中文 TrueType (內嵌)
	private static synchronized BaseFont baseFont(int family) {
		// Any family other than 2 maps to 1; slot 0 is unused.
		int index = (family == 2) ? 2 : 1;
		// Fonts are cached per family for the whole process. The method is synchronized because
		// write may run off the UI thread.
		if (baseFonts[index] != null) return baseFonts[index];
		try {
			baseFonts[index] = BaseFont.createFont(index == 2 ? "MHei-Medium" : "MSung-Light",
					"UniCNS-UCS2-H", BaseFont.NOT_EMBEDDED);
			return baseFonts[index];
		} catch (Exception e) {
			System.err.println("ReportWriter : 無法載入 itext-asian 中文字型 : " + e);
		}
		for (String name : FALLBACK_FONTS) {
			// Strip the TTC face index (",0") before testing that the file exists.
			if (!new File(name.replaceFirst(",\\d+$", "")).isFile()) continue;
			try {
				baseFonts[index] = BaseFont.createFont(name, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
				return baseFonts[index];
			} catch (Exception e) {
				System.err.println("ReportWriter : " + name + " : " + e);
			}
		}
		try {
			System.err.println("ReportWriter : 找不到中文字型, 中文將無法顯示");
			// Last resort: Helvetica keeps the PDF valid but cannot draw Chinese.
			baseFonts[index] = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return baseFonts[index];
	}

	// ------------------------------------------------------------------
	// 進度列: UI 執行緒直接設定, 其他執行緒交給 display.asyncExec

	private static void showProgress(final ProgressBar bar, final int percent) {
		if (bar == null) return;
		try {
			if (bar.isDisposed()) return;
			Display display = bar.getDisplay();
			// SWT widgets may only be touched from their display thread, so other threads go
			// through asyncExec.
			if (display.getThread() == Thread.currentThread()) {
				bar.setSelection(percent);
			}
			else {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!bar.isDisposed()) bar.setSelection(percent);
					}
				});
			}
		}
		catch (Exception e) {
			// 進度列或 display 已關閉: 報表照樣產生
		}
	}
}
