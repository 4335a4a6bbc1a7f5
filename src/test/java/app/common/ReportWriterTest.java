package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

/**
 * Commands split fields with "@@" and cells with "##"; each test writes a PDF and reads it back
 * with iText to check text, order, pages and images.
 */
public class ReportWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyCommandGivesItsTextInOrderAndNextPageStartsAPage() throws Exception {
		File dir = tmp.newFolder("app");
		new File(dir, "image").mkdir();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "image/logo.png"));

		String pdf = new File(dir, "單據.pdf").getPath();
		String savedDir = System.getProperty("user.dir");
		// The image command here finds logo.png under image/ beneath user.dir, so user.dir points
		// at the temporary folder while writing and is restored in finally.
		System.setProperty("user.dir", dir.getPath());
		try {
			ReportWriter.write(pdf, lines(
					"image@@logo@@10@@350@@50",
					"chunk@@10@@20@@9B@@表尾 T-104-05",
					"paragraph@@C@@14@@1@@B@@訂貨單",
					"paragraph@@L@@12@@1@@b@@ ",
					"table_open@@100@@L@@8@@1@@B@@null&1##null&2##null&1",
					"cell5@@9@@1@@B@@產品編號##名稱規格##數量@@C##C##C",
					"cell@@2@@1@@L@@ ## ## @@C##C##C",
					"cell2@@10@@1@@L@@A001##螺絲 M3##1,000@@L##L##R",
					"cell6@@8@@1@@N@@A002 ##null##20@@L##L##R",
					"cell7@@8@@1@@N@@ ##墊片## @@L##L##R",
					"cell8@@10@@1@@L@@A003##彈簧##5@@L##L##R",
					// 開頭多一個空對齊 (ReceiptReport 的寫法): 仍是第 i 段文字配第 i 個對齊
					"cell@@10@@1@@n@@A004##螺帽##7@@##C##R",
					"cell1@@10@@1@@B@@合計##1,032@@L2##R",
					"table_close@@",
					"next_page@@",
					"paragraph@@L@@12@@1@@b@@第二頁",
					"table_open@@97@@C@@8@@1@@B@@null&1##null&1",
					"cell5@@9@@1@@B@@單號##日期@@C##C",
					"next_page@@",
					"cell2@@10@@1@@L@@S-01##2024/01/02@@L##L",
					"table_close@@",
					"next_page@@"), null, 91, 99, "40");
		}
		finally {
			System.setProperty("user.dir", savedDir);
		}

		PdfReader reader = new PdfReader(pdf);
		// 兩個 next_page 各換一頁; 最後的 next_page 之後沒有內容, 不多出空白頁
		assertEquals(3, reader.getNumberOfPages());
		assertInOrder(text(reader, 1), "訂貨單", "產品編號", "名稱規格", "數量",
				"A001", "螺絲 M3", "1,000", "A002", "20", "墊片", "A003", "彈簧", "5",
				"A004", "螺帽", "7", "合計", "1,032", "表尾 T-104-05");
		// Neither the "null" width labels nor the "null" cell text may print as the word.
		assertFalse(text(reader, 1).contains("null"));
		assertEquals(1, images(reader, 1));
		assertInOrder(text(reader, 2), "第二頁", "單號", "日期");
		assertInOrder(text(reader, 3), "S-01", "2024/01/02");
		assertFalse(text(reader, 1).contains("第二頁"));
		reader.close();
	}

	@Test
	public void paperFormats() throws Exception {
		// "H" is A4 landscape, "40" is 684 x 396 pt, that is 9.5 x 5.5 in at 72 pt per inch, and
		// an empty code gives A4 portrait.
		assertEquals("842.0x595.0", pageSize("H"));
		assertEquals("684.0x396.0", pageSize("40"));
		assertEquals("595.0x842.0", pageSize(""));
	}

	@Test
	public void badLinesAreSkippedWithAMessageAndTheRestIsWritten() throws Exception {
		String pdf = tmp.getRoot() + "/bad.pdf";
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream savedErr = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			ReportWriter.write(pdf, lines(
					"paragraph@@L@@12@@1@@b@@報表開頭",
					"barcode_39@@10@@10@@12@@X1",					// 未知指令
					"cell2@@10@@1@@L@@沒有表格##X@@L##L",			// table_open 之前的 cell
					"chunk@@十@@10@@12@@座標不是數字",
					"paragraph@@L@@12@@1@@b",						// 欄位不足
					"table_open@@100@@L@@8@@1@@B@@null&1##null&寬",	// 欄寬不是數字: 表格不開, 下一列也略過
					"cell5@@9@@1@@B@@甲##乙@@C##C",
					"table_open@@100@@L@@8@@1@@B@@null&1##null&1",
					"cell5@@0@@1@@B@@字級零##乙@@C##C",				// 字級須大於 0
					"cell5@@9@@1@@B@@一##二##多出的格@@C##C##C",		// 超出欄數: 多的格略過, 列照印
					"table_close@@",
					"paragraph@@L@@12@@1@@b@@報表結尾"), null, 91, 99, "");
		}
		finally {
			System.setErr(savedErr);
		}
		String messages = new String(err.toByteArray(), StandardCharsets.UTF_8);

		PdfReader reader = new PdfReader(pdf);
		String text = text(reader, 1);
		assertInOrder(text, "報表開頭", "一", "二", "報表結尾");
		for (String skipped : new String[] { "X1", "沒有表格", "座標不是數字", "甲", "字級零", "多出的格" }) {
			assertFalse(skipped, text.contains(skipped));
		}
		reader.close();
		for (int line : new int[] { 2, 3, 4, 5, 6, 7, 9 }) {
			assertTrue(messages, messages.contains("略過第 " + line + " 列"));
		}
		assertTrue(messages, messages.contains("第 10 列超出 2 欄, 略過 1 格"));
	}

	@Test
	public void reportWithoutContentLeavesNoFile() throws Exception {
		File old = tmp.newFile("old.pdf");
		ReportWriter.write(old.getPath(), lines(), null, 91, 99, "");
		assertFalse("沒有報表列: 舊檔刪除", old.exists());

		PrintStream savedErr = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			// An unknown command and a table_close with no open table print nothing, so this
			// report too leaves no file.
			ReportWriter.write(old.getPath(), lines("nothing@@", "table_close@@"), null, 91, 99, "40");
		}
		finally {
			System.setErr(savedErr);
		}
		assertFalse("沒有可印的內容: 不留下檔案", old.exists());
	}

	// ------------------------------------------------------------------

	private static java.util.Vector<String> lines(String... lines) {
		return new java.util.Vector<String>(Arrays.asList(lines));
	}

	private String pageSize(String paper) throws Exception {
		String pdf = tmp.getRoot() + "/paper" + paper + ".pdf";
		// The paper code is part of the file name, so each format writes its own file.
		ReportWriter.write(pdf, lines("paragraph@@L@@12@@1@@b@@紙張 " + paper), null, 91, 99, paper);
		PdfReader reader = new PdfReader(pdf);
		Rectangle size = reader.getPageSize(1);
		reader.close();
		return size.getWidth() + "x" + size.getHeight();
	}

	// iText 讀回不內嵌的 MSung-Light 時, 部分字會讀成康熙部首 (例 ⾏ U+2F8F), NFKC 還原成一般漢字
	private static String text(PdfReader reader, int page) throws Exception {
		return Normalizer.normalize(PdfTextExtractor.getTextFromPage(reader, page), Normalizer.Form.NFKC);
	}

	private static void assertInOrder(String text, String... parts) {
		int from = 0;
		for (String part : parts) {
			// Both sides are NFKC-normalised so radical forms still match; from moves past each
			// match, which makes the order count.
			int at = text.indexOf(Normalizer.normalize(part, Normalizer.Form.NFKC), from);
			assertTrue("\"" + part + "\" 不在 (或順序不對):\n" + text, at >= 0);
			from = at + part.length();
		}
	}

	private static int images(PdfReader reader, int page) throws Exception {
		// A one-element array lets the anonymous listener count, since it may only capture
		// effectively final locals.
		final int[] count = { 0 };
		new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
			public void beginTextBlock() {}
			public void endTextBlock() {}
			public void renderText(TextRenderInfo info) {}
			public void renderImage(ImageRenderInfo info) { count[0]++; }
		});
		return count[0];
	}
}
