/*
 * Reads every row of m_salary_vset in id order over the salary connection and matches each
 * set_name by prefix against known setting labels. Only the designated company code is stored. A
 * value of exactly five characters is kept upper-cased, and any other length resets the code to
 * empty. If several rows match the company-code label, the last one in id order decides the
 * result.
 */
package payroll;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 薪資參數物件
 */
public final class SalarySettings
{
	//彙總方式指定公司代碼
	private String companyCode = "";

	//取得指定公司代碼
	public final String getCompanyCode()
	{
		// Returns an empty string until loadSettings finds a valid five-character value.
		return this.companyCode;
	}

	//載入薪資參數設定
	public final void loadSettings()
	{
		// Declared outside the try so the finally block can close it. If getting the connection
		// fails, closing the still-null statement throws inside the empty catch.
		Statement statement = null;
        try
		{
			statement = DatabaseManager.getSalaryConnection().createStatement();
            //讀取薪資參數
			java.sql.ResultSet resultSet = statement.executeQuery("select * from m_salary_vset order by id");
			while(resultSet.next())
			{
				// A null set_name throws on startsWith, and the outer catch then prints it and
				// skips the remaining rows.
				String setName = resultSet.getString("set_name");
				// Prefixes are tested in order and the first match wins, so a name matching two
				// prefixes takes the earlier branch.
				String setValue = resultSet.getString("set_value");
                //檢查設定 (除公司代碼外，其餘設定僅做格式檢查，結果未保留)
				if(setName.startsWith("薪資計算採用彙總方式[指定公司代碼]"))
				{
					// For example, "ab12c" becomes "AB12C", while "ABC" or "ABCDEF" clear the
					// code.
					if(setValue.length() != 5)
						this.companyCode = "";
					else
						this.companyCode = setValue.toUpperCase();
				}
				else if(setName.startsWith("薪資條熱感機連接埠") && setValue.length() > 0)
				;
				else if(setName.startsWith("薪資時數計算方式[1]直接登錄[2]上下班打卡") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
				else if(setName.startsWith("薪資時數直接登錄計算班次") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
				else if(setName.startsWith("加班時數計算方式[1]直接登錄[2]自動計算") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
				else if(setName.startsWith("加班時數自動計算超過多少小時算加班") && 
				   setValue.length() > 0 && DbUtil.isNumeric(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 2);
				else if(setName.startsWith("加班時數1(前二個小時加班乘數)") && 
				   setValue.length() > 0 && DbUtil.isNumeric(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 2);
				else if(setName.startsWith("加班時數2(後二個小時加班乘數)") && 
				   setValue.length() > 0 && DbUtil.isNumeric(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 2);
				else if(setName.startsWith("加班時數3(天災加班乘數)") && 
				   setValue.length() > 0 && DbUtil.isNumeric(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 2);
				else if(setName.startsWith("遲到扣款計算方式依據[1]設定值[2]勞保局規定") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
				else if(setName.startsWith("未打卡扣款依據[1]設定值[2]勞保局規定不扣款") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
				else if(setName.startsWith("薪資上班時數單位(小時)") && setValue.length() > 0 && DbUtil.isDigits(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 1);
				else if(setName.startsWith("每日工作時數最大值") && setValue.length() > 0 && DbUtil.isDigits(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 1);
				else if(setName.startsWith("每月加班時數最大值") && setValue.length() > 0 && DbUtil.isDigits(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 0);
				else if(setName.startsWith("每日上班休息時間(小時)") && setValue.length() > 0 && DbUtil.isDigits(setValue))
					DbUtil.roundTo(Double.valueOf(setValue).doubleValue(), 1);
				else if(setName.startsWith("加班時數2是否存在") && setValue.length() > 0)
				   setValue.toLowerCase().equals("true");
				else if(setName.startsWith("打卡是否可用讀卡機") && setValue.length() > 0)
				   setValue.toLowerCase().equals("true");
				else if(setName.startsWith("打卡是否可用身份證號") && setValue.length() > 0)
				   setValue.toLowerCase().equals("true");
				else if(setName.startsWith("上下班打卡最少差距時間(分鐘)") && setValue.length() > 0)
					DbUtil.isDigits(setValue);
			}
			resultSet.close();
	    }
        catch (Exception ex)
       	{
           	// Any SQL or parsing failure is only printed to standard error, and a companyCode
           	// already set keeps its value.
           	System.err.println(ex);
        }
		finally
		{
			try {statement.close();} catch (Exception ex) { }
		}		
	}
}
