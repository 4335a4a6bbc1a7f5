/*
 * Starts PrintLoop on its own thread, which stores the opened SerialPortHandler in port and calls
 * checkStatus.
 */
package app.device;

import app.common.DatabaseManager;

/**
 * 打印机检测线程.
 */
public final class PrintThread extends Thread implements Runnable
{
	SerialPortHandler port;
	
	public final void run()
	{
		
		Thread thread = new Thread(new PrintLoop(this));
		thread.start();
		
	}
	
	public final boolean checkStatus()
	{
		byte[] tmp = new byte[]{0x1b,0x21,0x3f};
		// Up to three tries, each waiting up to about 2 s inside sendCommand plus 1 s; returns
		// true as soon as the first reply byte is zero.
		for(int i=1;i<=3;i++)
		{
			try
			{
				SerialPortHandler.sendCommand(tmp);
			}
			catch(Exception e){}
			
			if(DatabaseManager.stationConfig.printerHost.startsWith("00"))
			{
				return true;
			}
			
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception e){}
		}
		return false;
	}
	
}
