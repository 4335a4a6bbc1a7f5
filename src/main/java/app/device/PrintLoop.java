/*
 * Loop body of the printer thread. It validates stationConfig.printerPort against hostList and
 * opens the port through SerialPortHandler. It then either prints one label when flagR is set or
 * refreshes printerState through checkStatus. printerState is -1 when the port is unusable or
 * closed, 0 when it is open without a valid status reply, and 1 when the printer answered. A
 * changed port name closes the port so that the next pass reopens it.
 */
package app.device;

import app.common.DatabaseManager;

final class PrintLoop implements Runnable
{

	PrintLoop(PrintThread thread)
	{
		this.thread = thread;
	}

	public final void run()
	{
		String tmpPort = DatabaseManager.stationConfig.printerPort;
		String hosts;
		while (true)
		{
			hosts = DatabaseManager.stationConfig.printerPort;
			if(hosts.length()<4||DatabaseManager.stationConfig.hostList.indexOf(hosts) < 0||hosts.toUpperCase().equals("COMX"))
			{//端口名称过短、在系统中不存在或为COMX
				try
				{
					Thread.sleep(3888);
				}
				catch (Exception e)
				{ }

				DatabaseManager.stationConfig.printerOpen = false;
				DatabaseManager.stationConfig.printerState = -1;
				continue;
			}
			//端口名称长度不小于4，且在系统中存在
			if (!DatabaseManager.stationConfig.printerOpen)
			{
				try
				{
					thread.port = new SerialPortHandler(hosts + ",9600,N,8,1");
				}
				catch (Exception e)
				{ }

				// The SerialPortHandler constructor publishes its result in printerOpen, which is
				// checked here instead of any caught exception.
				if (!DatabaseManager.stationConfig.printerOpen)
				{
					DatabaseManager.stationConfig.printerState = -1;

					try
					{
						Thread.sleep(2888);
					}
					catch (Exception e)
					{ }
					continue;
				}
				else
				{
					DatabaseManager.stationConfig.printerState = 0;
				}
			}
			//端口已经打开，开始检测设备是否连接 	
			if(DatabaseManager.stationConfig.flagR)
			{
				// A label is sent only to a ready printer, but flagR is cleared either way, so a
				// request made while the state is not 1 is dropped; a printing pass skips the
				// status check.
				if(DatabaseManager.stationConfig.printerState==1)
				{
					String command = "CLS\r\nSIZE 2.36,1.57\r\nSPEED 3\r\nDENSITY 10\r\nDIRECTION 1\r\nREFERENCE 0,0\r\nGAP 0.11,0\r\n"+
					"TEXT 5,20,\"TST24.BF2\",0,2,1,\""+DatabaseManager.stationConfig.extraInfo+"\"\r\n"+
					"BARCODE 5,62,\"128\",48,0,0,2,0,\""+DatabaseManager.stationConfig.memo+"\"\r\n"+
					"TEXT 5,118,\"TST24.BF2\",0,2,2,\" \"\r\n";
					
					//备注文字分两行打印
					String s1 = "";
					String s2 = "";
					// Quotes are stripped because the text sits inside a quoted command field.
					// When splitting on "@@" yields exactly two parts, as "AB@@CD" gives "AB" and
					// "CD", these become the two lines. Otherwise, as with "A@@B@@C", s1 keeps the
					// whole text and s2 stays empty. Text without "@@" of 25 or more characters is
					// split after the 24th character.
					s1 = DatabaseManager.stationConfig.noteText.replace("'", "").replace("\"", "");
					if(s1.contains("@@"))
					{
						String result[];
						result = s1.split("@@");
						if(result.length==2)
						{
							s1 = result[0];
							s2 = result[1];
						}
					}
					else if(s1.length()>=25)
					{
						s2 = s1.substring(24);
						s1 = s1.substring(0, 24);
					}
					command += "TEXT 5,180,\"TST24.BF2\",0,1,1,\""+s1+"\"\r\n"+"TEXT 5,210,\"TST24.BF2\",0,1,1,\""+s2+"\"\r\n";
	
					String remark = DatabaseManager.stationConfig.remark;
					remark=remark.replace("'", "").replace("\"", "");
					command += "TEXT 5,240,\"TST24.BF2\",0,1,1,\""+remark+"\"\r\n";
					command += "PRINT "+DatabaseManager.stationConfig.mode+"\r\n";
					
					try
					{
						SerialPortHandler.sendCommand(command.getBytes());
					}
					catch(Exception e){}
				}
				DatabaseManager.stationConfig.flagR = false;
			}
			else
			{
				if(DatabaseManager.stationConfig.printerState>=0)
				{
					if(thread.checkStatus())
					{
						DatabaseManager.stationConfig.printerState=1;
					}
					else
					{
						DatabaseManager.stationConfig.printerState=0;
					}
				}
			}
			if (!tmpPort.equals(hosts))
			{
				DatabaseManager.stationConfig.printerOpen = false;
				DatabaseManager.stationConfig.printerState = -1;
				tmpPort = hosts;
				try
				{
					thread.port.closePort();
				}
				catch (Exception e)
				{ }
			}

			try
			{
				Thread.sleep(1888);
			}
			catch (Exception e)
			{ }
		}

	}
	
	private PrintThread thread;

}
