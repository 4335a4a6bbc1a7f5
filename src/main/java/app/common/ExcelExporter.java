/*
 * Turns a vector of report lines, each a string of "@@"-separated fields, into a one-sheet legacy
 * Excel file at the given path, with one sheet row per vector element. exportToExcel reads each
 * line's record kind and field count, writes the cell text, and gets each cell's style from
 * findOrCreateStyle, keyed by font size in points and alignment letter. Styles are cached in the
 * static cellStyles vector, which every call to exportToExcel shares and resets before filling a
 * new workbook. The method returns false if an IOException is thrown and true otherwise.
 */
package app.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 輸出報表到excel
 */
public final class ExcelExporter {

	/* cellStyle */
	private static Vector cellStyles = new Vector();
	
	@SuppressWarnings("unchecked")
	public static final boolean exportToExcel(String filePath, Vector reportData, ProgressBar progressBar, int startPercentage, int endPercentage) {

		FileOutputStream fileout;
		
		try {
			fileout = new FileOutputStream(filePath);

			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet("WorkSheet");
			// Cached styles belong to the previous workbook, so the cache is emptied before any
			// style is looked up for this one.
			cellStyles = new Vector();

			for (int row=0; row < reportData.size(); row++) {

				if (progressBar != null) {
					// The progress value is interpolated per row, multiplying before dividing so
					// integer division does not round it to zero; for example, start 20, end 80,
					// 10 lines and row 5 give 20 + 60*5/10 = 50.
					progressBar.setSelection(startPercentage + (endPercentage - startPercentage) * row / reportData.size());					
				}
				
				// The row is created before the line is parsed, so sheet row numbers always match
				// vector indices, even for lines that produce no cells.
				HSSFRow r = sheet.createRow((short)row);
				
				// 取得該列字串
				String s = (String)reportData.get(row);
				
				// A line without "@@" leaves its row empty.
				if (s.indexOf("@@") >= 0) {
				
					// Field positions differ per record kind, so each branch checks both the kind
					// in field 0 and the exact field count.
					String[] s2 = s.split("@@");
				
					// chunk
					if (s2.length == 5 && s2[0].toLowerCase().equals("chunk")) {
						// A chunk is always styled "C", which matches neither "L" nor "R" and so
						// is centered.
						int fontHeight = Integer.valueOf(s2[3]);	// 文字倍數
						String t = s2[4];						// 文字內容
						HSSFCell cell = r.createCell(0);
						cell.setCellValue(t);
						cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, "C"));
					}
					// paragraph
					else if (s2.length == 6 && s2[0].toLowerCase().equals("paragraph")) {
						// Paragraph alignment comes from field 1 and font size from field 2, while
						// the text is in field 5.
						String align = s2[1].toUpperCase();	// 對齊方式
						int fontHeight = Integer.valueOf(s2[2]);	// 文字倍數
						String t = s2[5];						// 文字內容
						HSSFCell cell = r.createCell((short)0);
						cell.setCellValue(t);
						cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, align));
					}
					// table_open
					else if (s2.length == 7 && s2[0].toLowerCase().equals("table_open")) {
						String align = s2[2];							// 對齊方式
						int fontHeight = Integer.valueOf(s2[3]);		// 文字倍數
						
						// Table cells are separated by "##" and placed left to right from column
						// 0.
						String[] words = s2[6].split("##");
						
						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							// The literal text "null" is written as an empty cell.
							if (words[j].equals("null")) {
								words[j] = "";
							}
							// 真字串&隱藏碼		
							else if (words[j].contains("&")) {
								// A cell of the form text&code keeps only the visible text; for
								// example, "Apple&A01" becomes ["Apple", "A01"] and the cell shows
								// "Apple". If the split does not give exactly two parts, the raw
								// word is written unchanged.
								String[] ss = words[j].replace("&", "@").split("@");
								if (ss.length == 2) {
									if (ss[0].equals("null")) {
										ss[0] = "";
									}
									words[j] = ss[0];
								}
							}

							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, align));
						}
					}
					else if (s2.length == 7 && s2[0].toLowerCase().equals("table_open_close")) {
						String align = s2[2];							// 對齊方式
						int fontHeight = Integer.valueOf(s2[3]);		// 文字倍數
						String[] words = s2[6].split("##");
						
						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							if (words[j].equals("null")) {
								words[j] = "";
							}
							// 真字串&隱藏碼		
							else if (words[j].contains("&")) {
								String[] ss = words[j].replace("&", "@").split("@");
								if (ss.length == 2) {
									if (ss[0].equals("null")) {
										ss[0] = "";
									}
									words[j] = ss[0];
								}
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, align));
						}
					}
					// 8 欄版本, 對齊方式在最後一欄
					else if (s2.length == 8 && s2[0].toLowerCase().equals("table_open_close")) {
						int fontHeight = Integer.valueOf(s2[3]);		// 文字倍數
						String[] words = s2[6].split("##");
						String align = s2[7];							// 對齊方式
						
						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							if (words[j].equals("null")) {
								words[j] = "";
							}
							// 真字串&隱藏碼		
							else if (words[j].contains("&")) {
								String[] ss = words[j].replace("&", "@").split("@");
								if (ss.length == 2) {
									if (ss[0].equals("null")) {
										ss[0] = "";
									}
									words[j] = ss[0];
								}
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, align));
						}
					}
					// cell
					else if (s2.length == 6 && s2[0].toLowerCase().startsWith("cell")) {
						// Each cell's alignment is taken from field 5 by the same index as its
						// text in field 4.
						int fontHeight = Integer.valueOf(s2[1]);	// 文字倍數
						String[] words = s2[4].split("##");			// 資料陣列
						String[] aligns = s2[5].split("##");		// 對齊方式
						
						for (int j=0; j < words.length; j++) {
							// 每一格
							
							HSSFCell cell = r.createCell((short)j);

							if (words[j].equals("null")) {
								words[j] = "";
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, aligns[j]));
						}
					}
					// cell_nowrap
					else if (s2.length == 6 && s2[0].toLowerCase().equals("cell_nowrap")) {
						int fontHeight = Integer.valueOf(s2[1]);	// 文字倍數
						String[] words = s2[4].split("##");			// 資料陣列
						String[] aligns = s2[5].split("##");		// 對齊方式
						
						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							if (words[j].equals("null")) {
								words[j] = "";
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, aligns[j]));
						}
					}
					// cell_top
					else if (s2.length == 6 && s2[0].toLowerCase().equals("cell_top")) {
						int fontHeight = Integer.valueOf(s2[1]);	// 文字倍數
						String[] words = s2[4].split("##");			// 資料陣列
						String[] aligns = s2[5].split("##");		// 對齊方式
						
						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							if (words[j].equals("null")) {
								words[j] = "";
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, aligns[j]));
						}
					}
					else if (s2[0].toLowerCase().equals("table_close")  ||
							s2[0].toLowerCase().equals("next_page")) {
						// Structural markers add no cells, and their row stays empty.
						continue;
					}
					// image
					else if (s2.length == 5 && s2[0].toLowerCase().equals("image")) {
						// Images, barcodes and QR codes have no spreadsheet form, so these rows
						// stay empty.
						continue;
					}
					// barcode_*
					else if (s2.length == 5 && s2[0].toLowerCase().startsWith("barcode_")) {
						continue;
					}
					// qrcode
					else if (s2.length == 5 && s2[0].toLowerCase().equals("qrcode")) {
						continue;
					}
					// table_work
					else if (s2.length == 7 && s2[0].toLowerCase().equals("table_work")) {
						String align = s2[2];							// 對齊方式
						int fontHeight = Integer.valueOf(s2[3]);		// 文字倍數
						String[] words = s2[6].split("##");

						for (int j=0; j < words.length; j++) {
							// 每一格

							HSSFCell cell = r.createCell((short)j);
							
							if (words[j].equals("null")) {
								words[j] = "";
							}
							// 真字串&隱藏碼		
							else if (words[j].contains("&")) {
								// Unlike the table_open branches, a visible part equal to "null"
								// is kept as that text here.
								String[] ss = words[j].replace("&", "@").split("@");
								if (ss.length == 2) {
									words[j] = ss[0];
								}
							}
							cell.setCellValue(words[j]);
							cell.setCellStyle(findOrCreateStyle(workbook, fontHeight, align));
						}
					}
					else {
						// Unknown kinds are reported on the error stream and leave an empty row.
						System.err.println("xls無定義 :" + s2[0]);
					}
				}
			}

			// The whole workbook is written to the stream only after every row has been filled.
			workbook.write(fileout);
			fileout.flush();
			fileout.close();
		}
		catch (IOException e) {
			// Logs the exception, prefixed with a class name and the current method's name, and
			// reports failure to the caller.
			System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e));
			return false;
		}
		return true;
	}

	/**
	 * Looks for a cached style with the same alignment and font height and returns the first
	 * match. Otherwise it creates a new font and style in the workbook and caches them, which
	 * keeps the workbook's style count down. Any alignment other than "L" or "R", in any case,
	 * means centered.
	 */
	private static final HSSFCellStyle findOrCreateStyle(HSSFWorkbook workbook, int fontHeight, String align) {

		// 尋找已建立的 cellStyles, 如果有找到就直接使用, 不建檔, 減低RAM消耗
		for (int i=0; i < cellStyles.size(); i++) {
		
			// The style stores only a font index, so the workbook is needed to get the font and
			// compare its size.
			HSSFFont font = ((HSSFCellStyle)cellStyles.get(i)).getFont(workbook);
			short align_in_excel = ((HSSFCellStyle)cellStyles.get(i)).getAlignment();
			
			boolean alignOk = false, fontOk = false;
			
			if (align.toUpperCase().equals("L") && (align_in_excel == HSSFCellStyle.ALIGN_LEFT)) {
				alignOk = true;
			}
			else if (align.toUpperCase().equals("R") && (align_in_excel == HSSFCellStyle.ALIGN_RIGHT)) {
				alignOk = true;
			}
			else if (!align.toUpperCase().equals("L") && !align.toUpperCase().equals("R")
					&& (align_in_excel == HSSFCellStyle.ALIGN_CENTER)) {
				alignOk = true;
			}

			// Sizes are compared in points, the same unit used when the font is created.
			if (font.getFontHeightInPoints() == fontHeight) {
				fontOk = true;
			}
			
			if (alignOk && fontOk) {
				return (HSSFCellStyle) cellStyles.get(i);
			}
		}
		
		// 沒找到, 只好建檔
		Font font = workbook.createFont();
		font.setFontHeightInPoints((short) fontHeight);
		// Every created font uses this fixed face, so only size and alignment tell cached styles
		// apart.
		font.setFontName("新細明體");
		font.setItalic(false);
		font.setStrikeout(false);

		HSSFCellStyle cellStyle = workbook.createCellStyle();
		if (align.toUpperCase().equals("L")) {
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		}
		else if (align.toUpperCase().equals("R")) {
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		}
		else {
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		}

		cellStyle.setFont(font);
		
		// 加到, 下次使用
		cellStyles.addElement(cellStyle);
		
		return cellStyle;
	}
}
