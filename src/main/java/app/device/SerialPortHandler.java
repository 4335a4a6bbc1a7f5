/*
 * Opens a serial port from a comma-separated setting string and exchanges raw bytes with the
 * device on it, reporting the reply as a hex string. The port, streams, flags and reply buffer are
 * static, so every instance and static call shares one connection. The constructor opens the port
 * and registers the instance as listener. sendCommand then writes bytes and waits for serialEvent,
 * which reads the reply into result and DatabaseManager.stationConfig.printerHost and signals
 * completion through responseReceived.
 */
package app.device;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.DatabaseManager;

/**
 * 串口类.
 */
public final class SerialPortHandler implements SerialPortEventListener
{

	private static CommPortIdentifier portIdentifier;
	private static SerialPort serialPort;
	private static OutputStream outputStream;
	private static InputStream inputStream;
	private static boolean responseReceived;
	private static boolean connected;
	/**
	 * Holds the reply as uppercase two-digit hex per byte; cleared at each sendCommand.
	 */
	private static StringBuffer result = new StringBuffer();
	private String portName;
	private int baudRate;
	private int dataBits;
	private int stopBits;
	private int parity;

	public SerialPortHandler()
	{

	}

	/**
	 * 构造函数.
	 * @param fullSetting 串口设置，格式为"串口名称,波特率,校验位,数据位,停止位"
	 */
	public SerialPortHandler(String fullSetting)
	{
		String[] strArray =
		{"", "9600", "N", "8", "1"};
		// Any string without exactly five fields falls back to the defaults above, so the port
		// name is empty. Example: "COM3,19200,E,7,2" gives baud 19200, parity 2, data bits 7, stop
		// bits 2.
		if (fullSetting.indexOf(",") >= 0 && fullSetting.split(",").length == 5)
		{
			strArray = fullSetting.split(",");
		}

		portName = strArray[0];
		baudRate = Integer.valueOf(strArray[1]);
		parity = 0;
		dataBits = 0;
		stopBits = 0;

		// Unrecognised parity, data-bit or stop-bit values keep the 0 set above.
		if (strArray[2].toUpperCase().equals("N"))
		{
			parity = 0;
		}
		else if (strArray[2].toUpperCase().equals("O"))
		{
			parity = 1;
		}
		else if (strArray[2].toUpperCase().equals("E"))
		{
			parity = 2;
		}
		else if (strArray[2].toUpperCase().equals("M"))
		{
			parity = 3;
		}
		else if (strArray[2].toUpperCase().equals("S"))
		{
			parity = 4;
		}

		if (strArray[3].equals("8"))
		{
			dataBits = 8;
		}
		else if (strArray[3].equals("7"))
		{
			dataBits = 7;
		}
		else if (strArray[3].equals("6"))
		{
			dataBits = 6;
		}
		else if (strArray[3].equals("5"))
		{
			dataBits = 5;
		}

		if (strArray[4].equals("1"))
		{
			stopBits = 1;
		}
		else if (strArray[4].equals("2"))
		{
			stopBits = 2;
		}
		else if (strArray[4].equals("3") || strArray[4].equals("1.5"))
		{
			// "3" and "1.5" both select code 3, used here for one and a half stop bits.
			stopBits = 3;
		}

		//初始化连接
		connected = false;
		try
		{
			portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			// Waits up to 2000 ms for the port to become free.
			serialPort = (SerialPort) portIdentifier.open("com12", 2000);
			inputStream = serialPort.getInputStream();
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
			//设置串口参数
			serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
			//获取输出流
			outputStream = serialPort.getOutputStream();
			// Reached only if every step succeeded; any exception leaves connected false.
			connected = true;
		}
		catch (NoSuchPortException e)
		{ }
		catch (PortInUseException e)
		{ }
		catch (IOException e)
		{ }
		catch (Exception e)
		{ }
		DatabaseManager.stationConfig.printerOpen = connected;
		if (!connected)
		{
			closePort();
		}
	}

	/**
	 * 发送数据.
	 * @param command 传输数据字节，已经转成二进制字节码
	 */
	public static void sendCommand(byte[] command)
	{
		try
		{
			DatabaseManager.stationConfig.printerHost="";
			// Cleared before writing so only an event after this write ends the wait.
			responseReceived = false;
			outputStream.flush();
			result.setLength(0);
			outputStream.write(command);
			outputStream.flush();

			long t1 = System.currentTimeMillis();
			long t2 = System.currentTimeMillis();
			// Polls every 10 ms and returns after about 2 s even if nothing arrived.
			while (!responseReceived)
			{
				if ((t2 - t1) > 2000)
				{
					return;
				}
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{ }
				t2 = System.currentTimeMillis();
			}
		}
		catch (IOException e)
		{
			return;
		}
	}

	/**
	 * 串口事件处理，将收到的数据以十六进制字符串保存.
	 * @param oEvent 串口事件
	 */
	public final void serialEvent(SerialPortEvent oEvent)
	{

		switch (oEvent.getEventType())
		{
		case SerialPortEvent.DATA_AVAILABLE:
			byte[] readBuffer = new byte[12];

			try
			{
				// Pausing lets the rest of the reply arrive so one event collects it whole.
				Thread.sleep(100);
			}
			catch (Exception e)
			{ }

			try
			{
				int numBytes = 0;
				while (inputStream.available() > 0)
				{
					numBytes = inputStream.read(readBuffer);
					String str = "";
					for(int i=0;i<numBytes;i++)
					{
						// Masking turns a negative byte into 0..255. Example: -1 becomes 255,
						// printed "FF"; 10 becomes "A", padded to "0A".
						str = Integer.toString(readBuffer[i] & 0xff, 16).toUpperCase();
						if(str.length()<=1)
						{
							result.append("0"+str);
						}
						else
						{
							result.append(str);
						}
					}
				}
				DatabaseManager.stationConfig.printerHost = result.toString();
			}
			catch (Exception e)
			{

			}

		}

		// Set for every event type, not only data, which ends the wait in sendCommand.
		responseReceived = true;

	}

	/**
	 * 关闭串口.
	 */
	public static void closePort()
	{
		if (serialPort != null)
		{
			try
			{
				serialPort.close();
			}
			catch (Exception e)
			{ }
		}
	}

}
