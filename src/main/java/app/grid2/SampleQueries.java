/*
 * Looks up customer fields by id and builds a paged sample-notice report as '@@'-delimited
 * commands that ReportWriter writes to a file. The three lookups run one parameterized d_cust
 * query on the POS connection, print failures to stderr and then return their defaults.
 * buildSampleReport resets the shared static printLines, reads the notice header, counts pages in
 * a first pass over detail rows, then emits headers, rows, padding and footers in a second pass;
 * the helpers append to that same list, so report builds must not overlap.
 */
package app.grid2;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

public final class SampleQueries {
	/**
	 * Commands for the report in progress; replaced at the start of each buildSampleReport and
	 * appended to by the helpers.
	 */
	private static Vector printLines = new Vector();

	/**
	 * True when at least one d_cust row has this id; false when none does or the query fails.
	 */
	public static boolean customerExists(final String customerId) {
		boolean result = false;
		Connection connection = DatabaseManager.getPosConnection();
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM d_cust where cust_id=?");
			statement.setString(1, customerId);
			ResultSet resultSet = statement.executeQuery();
			result = resultSet.next();
			resultSet.close();
		} catch (Exception exception) {
			System.err.println(
					SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
							+ exception);
		} finally {
			try {
				statement.close();
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/**
	 * Returns cust_name of the first matching row, or "" when none matches or the query fails; a
	 * SQL NULL column yields null.
	 */
	public static String getCustomerName(final String customerId) {
		String name = "";
		Connection connection = DatabaseManager.getPosConnection();
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM d_cust where cust_id=?");
			statement.setString(1, customerId);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				name = resultSet.getString("cust_name");
			}
			resultSet.close();
		} catch (Exception exception) {
			System.err.println(
					SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
							+ exception);
		} finally {
			try {
				statement.close();
			} catch (Exception ignored) {
			}
		}
		return name;
	}

	/**
	 * Returns {currency_id, taxname_id} of the first matching row, each "" when none matches or
	 * the query fails.
	 */
	public static String[] getCustomerCurrencyAndTax(final String customerId) {
		String[] values = {"", ""};
		Connection connection = DatabaseManager.getPosConnection();
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM d_cust where cust_id=?");
			statement.setString(1, customerId);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				values[0] = resultSet.getString("currency_id");
				values[1] = resultSet.getString("taxname_id");
			}
			resultSet.close();
		} catch (Exception exception) {
			System.err.println(
					SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
							+ exception);
		} finally {
			try {
				statement.close();
			} catch (Exception ignored) {
			}
		}
		return values;
	}

	public static void buildSampleReport(final String outputFile, final String notice) {
		// An existing output file is deleted first; if it still exists afterwards the method
		// returns without building or writing anything.
		if (new File(outputFile).getAbsoluteFile().exists()) {
			new File(outputFile).delete();
		}
		if (new File(outputFile).getAbsoluteFile().exists()) {
			return;
		}
		printLines = new Vector();
		Statement statement = null;
		Statement statement2 = null;
		PreparedStatement query = null;
		try {
			statement = DatabaseManager.getPosConnection().createStatement();
			statement2 = DatabaseManager.getPosConnection().createStatement();
			String date, customerId, customerName, customerSampleNo, recipient, currencyId, sampleId;
			date = customerId = customerName = customerSampleNo = recipient = currencyId = sampleId = "";
			String joinLeft = SqlUtil.buildSingleLeftJoin("d_sample_detl", "sample_id", "d_sample", "sample_id");
			String column = SqlUtil.buildColumnList("d_sample",
					new String[]{"date", "cust_id", "cust_name", "cust_sample_no", "recipient", "currency_id",
							"sample_id"}
			);
			query = statement.getConnection().prepareStatement(
					"select " + column + " from d_sample_detl " + joinLeft + " where notice=?");
			query.setString(1, notice);
			ResultSet resultSet = query.executeQuery();
			// Only the first joined row supplies the header values; with no match they all stay
			// "".
			if (resultSet.next()) {
				date = resultSet.getString(1);
				customerId = resultSet.getString(2);
				customerName = resultSet.getString(3);
				customerSampleNo = resultSet.getString(4);
				recipient = resultSet.getString(5);
				currencyId = resultSet.getString(6);
				sampleId = resultSet.getString(7);
			}
			resultSet.close();
			query.close();
			// itemCount is the line budget per page, currentCount the wrapped lines on the current
			// page, and count the full pages so far.
			boolean first = true;
			int page = 1;
			int itemCount = 10;
			int currentCount = 0;
			int count = 0;
			query = statement.getConnection().prepareStatement(
					"select mark1 from d_sample_detl where sample_id=? and (length(date_adv)>0 or length(prd_cust_id)>0) order by seq");
			query.setString(1, sampleId);
			resultSet = query.executeQuery();
			while (resultSet.next()) {
				String mark1 = resultSet.getString(1);
				// a remark wraps every 58 bytes; each extra line takes a row from the page
				int length = mark1.getBytes().length;
				int lines = length / 58 + (length % 58 > 0 ? 1 : 0);
				currentCount += (lines > 0 ? lines : 1);
				if (currentCount >= itemCount) {
					count++;
					currentCount = 0;
				}
			}
			resultSet.close();
			query.close();
			// A leftover partial page adds one: count 2 and currentCount 3 give totalPages 3.
			int totalPages = count + (currentCount > 0 ? 1 : 0);
			currentCount = 0;
			column = SqlUtil.buildColumnList("d_sample_detl",
					new String[]{"prd_cust_id", "qty", "price", "date_adv", "mark1"}
			);
			query = statement.getConnection().prepareStatement(
					"select " + column + " from d_sample_detl " + "  where sample_id=?"
							+ " and (length(date_adv)>0 or length(prd_cust_id)>0) order by seq");
			query.setString(1, sampleId);
			resultSet = query.executeQuery();
			while (resultSet.next()) {
				// first is true at the start and after every page break, so each page opens with
				// its own header before its first row.
				if (first) {
					addReportHeader(notice, date, customerId, customerName, customerSampleNo, recipient, currencyId);
					first = false;
				}
				String prdCustId = resultSet.getString(1);
				// The quantity is read as a double and truncated toward zero, so 2.9 prints as 2.
				int qty = (int) resultSet.getDouble(2);
				double price = resultSet.getDouble(3);
				String dateAdv = resultSet.getString(4);
				String mark1 = resultSet.getString(5);
				// The scale passed to formatAmount is 3 when the currency text contains JPY or PH,
				// 2 when it contains TWD, otherwise 4; contains matches any id holding those
				// letters.
				int amountScale = 4;
				if (currencyId.contains("JPY") || currencyId.contains("PH")) {
					amountScale = 3;
				} else if (currencyId.contains("TWD")) {
					amountScale = 2;
				}
				String amount = DbUtil.formatAmount(Double.valueOf(price), amountScale);
				String prefix = "cell2@@11@@1@@L@@";
				String content = prdCustId + "##" + qty + "##" + amount + "##" + dateAdv + " ##" + mark1 + " ";
				String suffix = "@@L##C##C##C##L";
				// Each detail row adds two commands: a blank spacer cell, then the data cell with
				// five '##'-separated fields and their alignments.
				printLines.addElement(
						"cell@@3@@1@@L@@ ## ## ## ##  @@C##C##C##C##C");
				printLines.addElement(prefix + content + suffix);
				int length = mark1.getBytes().length;
				int lines = length / 58 + (length % 58 > 0 ? 1 : 0);
				currentCount += (lines > 0 ? lines : 1);
				// Uses the same line arithmetic as the counting pass, so page breaks fall where
				// totalPages expects them.
				if (currentCount >= itemCount) {
					addReportFooter(totalPages, page);
					page++;
					printLines.addElement("table_close@@");
					printLines.addElement("next_page@@");
					currentCount = 0;
					first = true;
				}
			}
			resultSet.close();
			// Pads a partial last page with blank row pairs from currentCount+1 to 10;
			// currentCount 7 adds 3 pairs.
			if (currentCount > 0 && currentCount < itemCount) {
				for (int i = currentCount + 1; i <= itemCount; i++) {
					printLines.addElement(
							"cell@@3@@1@@L@@ ## ## ## ##  @@C##C##C##C##C");
					printLines.addElement(
							"cell2@@11@@1@@L@@  ## ## ## ## @@C##C##C##C##C");
				}
			}
			// A page that ended exactly at a break already has its footer, so only a partial page
			// gets one here; with no detail rows printLines stays empty.
			if (currentCount > 0) {
				addReportFooter(totalPages, page);
				printLines.addElement("table_close@@");
			}
		} catch (Exception exception) {
			System.err.println(
					SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
							+ "  : " + exception);
		} finally {
			try {
				statement.close();
				statement2.close();
			} catch (Exception ignored) {
			}
			try {
				query.close();
			} catch (Exception ignored) {
			}
		}
		// Runs even after a caught exception, writing whatever commands were collected.
		ReportWriter.write(outputFile, printLines, null, 91, 99, "40");
	}

	/**
	 * Appends the title and six header fields as chunk commands, five blank paragraphs, then opens
	 * a five-column table with its bold header row.
	 */
	private static void addReportHeader(final String notice, final String date, final String customerId,
			final String customerName, final String customerSampleNo, final String recipient,
			final String currencyId) {
		printLines.addElement("chunk@@260@@380@@14B@@樣品製造通知單");
		printLines.addElement("chunk@@10@@355@@13@@製表日期 ： " + date);
		printLines.addElement("chunk@@450@@355@@13@@通知單號 ： " + notice);
		printLines.addElement("chunk@@10@@335@@13@@客戶編號 ： " + customerId + " [" + customerName + "]");
		printLines.addElement("chunk@@475@@335@@13@@幣別 ： " + currencyId);
		printLines.addElement("chunk@@10@@315@@13@@客戶樣品單號 ： " + customerSampleNo);
		printLines.addElement("chunk@@370@@315@@13@@收件人 ： " + recipient);
		for (int i = 0; i < 5; i++) {
			printLines.addElement("paragraph@@L@@12@@1@@b@@ ");
		}
		printLines.addElement("table_open@@100@@L@@8@@1@@B@@null&1.8##null&1##null&1##null&1##null&5");
		printLines.addElement(
				"cell5@@9@@1@@B@@客戶產品編號##數量##單價##預交日期##內容@@C##C##C##C##L");
	}

	/**
	 * Appends four signature lines with labels, the first numeric field growing by 150 for each,
	 * then a line showing page out of totalPages.
	 */
	private static void addReportFooter(final int totalPages, final int page) {
		printLines.addElement("chunk@@590@@63@@10@@T-019-02");
		String[] footerText = {"總經理", "廠長", "工程", "業務"};
		for (int i = 0; i < 4; i++) {
			printLines.addElement(
					"chunk@@" + (35 + i * 150) + "@@35@@10@@______________");
			printLines.addElement(
					"chunk@@" + (55 + i * 150) + "@@23@@10@@" + footerText[i]);
		}
		printLines.addElement("chunk@@280@@10@@8@@列印頁次 : 第" + page + "頁/共" + totalPages + "頁");
	}
}
