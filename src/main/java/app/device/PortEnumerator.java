/*
 * Collects the names of serial ports starting with "COM" into stationConfig.hostList, each
 * followed by a semicolon, e.g. "COM1;COM3;".
 */
package app.device;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

import app.common.DatabaseManager;

/**
 * 串口枚举器.
 */
public final class PortEnumerator extends Thread implements Runnable{
	
	private Enumeration<?> portIds;
	private CommPortIdentifier currentPort;
	
	public final void run()
	{
		String portlist = "";
		try
		{
			portIds = CommPortIdentifier.getPortIdentifiers();
			while(portIds.hasMoreElements())
			{
				currentPort = (CommPortIdentifier)portIds.nextElement();
				if(currentPort.getPortType()==CommPortIdentifier.PORT_SERIAL&&currentPort.getName().startsWith("COM"))
				{
					portlist += currentPort.getName()+";";
				}
			}
			// Assigned only after the whole scan, so on an exception hostList keeps its previous
			// value.
			DatabaseManager.stationConfig.hostList = portlist;
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
	}
}
