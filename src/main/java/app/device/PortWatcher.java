/*
 * Runs forever, keeping the card reader port open and tracking cardReaderState: -1 when the port
 * is unusable or closed, 0 when it is open but no device answered, and 1 when a device replied.
 * Each pass validates the configured port, opens it if needed, probes with detectDevice, and
 * closes the port when the configured name changed.
 */
package app.device;

import app.common.DatabaseManager;

/**
 * 刷卡器通讯监控线程.
 */
public final class PortWatcher extends Thread implements Runnable{

	private RfidSerialCommunicator port;
	
	public final void run()
	{
		String tmpPort = DatabaseManager.stationConfig.cardReaderPort;
		String hosts;
		while (true)
		{
			hosts = DatabaseManager.stationConfig.cardReaderPort;
			// Names under four characters, names absent from hostList, and "COMX" in any case mark
			// the reader closed after a pause.
			if(hosts.length()<4||DatabaseManager.stationConfig.hostList.indexOf(hosts) < 0||hosts.toUpperCase().equals("COMX"))
			{
				try
				{
					Thread.sleep(3888);
				}
				catch (Exception e)
				{ }

				DatabaseManager.stationConfig.cardReaderOpen = false;
				DatabaseManager.stationConfig.cardReaderState = -1;
				continue;
			}

			if (!DatabaseManager.stationConfig.cardReaderOpen)
			{
				try
				{
					port = new RfidSerialCommunicator(hosts + ",9600,N,8,1");
				}
				catch (Exception e)
				{ }

				// Success is read back from cardReaderOpen, not from the constructor, so a failed
				// open keeps state -1 and retries later.
				if (!DatabaseManager.stationConfig.cardReaderOpen)
				{
					DatabaseManager.stationConfig.cardReaderState = -1;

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
					DatabaseManager.stationConfig.cardReaderState = 0;
				}
			}
			//端口已经打开，开始检测设备是否连接 				
			if (DatabaseManager.stationConfig.cardReaderState >= 0)
			{
				if (detectDevice())
				{
					DatabaseManager.stationConfig.cardReaderState = 1;
				}
				else
				{
					DatabaseManager.stationConfig.cardReaderState = 0;
				}
			}

			// Runs after detection, so one pass still probes the old port; clearing cardReaderOpen
			// makes the next pass open the new name.
			if (!tmpPort.equals(hosts))
			{
				DatabaseManager.stationConfig.cardReaderOpen = false;
				DatabaseManager.stationConfig.cardReaderState = -1;
				tmpPort = hosts;
				try
				{
					RfidSerialCommunicator.close();
				}
				catch (Exception e)
				{ }
			}

			try
			{
				Thread.sleep(1666);
			}
			catch (Exception e)
			{ }
		}

	}

	/**
	 * 进行3次设备检测，若未成功检测到则返回false.
	 * @return 检测成功返回true
	 */
	private boolean detectDevice()
	{
		String barcode="";
		byte[] tmp = new byte[1];
		for(int i=1;i<=3;i++)
		{
			try
			{
				RfidSerialCommunicator.send(tmp);
			}
			catch(Exception e){}
			
			barcode =DatabaseManager.stationConfig.cardReaderHost;
			
			if(DatabaseManager.stationConfig.cardReaderState!=1)
			DatabaseManager.stationConfig.cardReaderState=1;
			
			if(barcode.length()==0)//未读到任何数据
			{
				try
				{
					Thread.sleep(200);
				}
				catch(Exception e){}
			}
			else
			{//有数据上传
				if(barcode.length()>=24&&barcode.startsWith("02")&&barcode.endsWith("0D0A03"))
				{//且以02开头、以0D0A03结尾
					DatabaseManager.stationConfig.cardReaderState=1;
					// A reply of 24 or more characters gives 16 hex digits here, which decode two
					// at a time to 8 characters, so the length check below passes whenever this
					// check does.
					barcode = barcode.substring(2, 18).toUpperCase();
					String msg = "";
					for(int j=0;j<barcode.length();j+=2)
					{
						msg +=(char)Integer.valueOf(barcode.substring(j,j+2),16).intValue();
					}
					msg = msg.toUpperCase();
					if(msg.length()==8)
					{
						return true;
					}
				}
			}
			
			try
			{
				Thread.sleep(1500);
			}
			catch(Exception e){}
		}
		return false;
	}
	
}
