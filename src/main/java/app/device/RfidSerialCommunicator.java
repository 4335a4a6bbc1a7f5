/*
 * Opens a serial port described by a comma-separated setting string, and lets send write a command
 * and then wait up to about two seconds for the event listener to flag a reply. The listener turns
 * received bytes into uppercase two-digit hex text and publishes it as
 * DatabaseManager.stationConfig.cardReaderHost. The port, streams, reply buffer and flags are
 * static, so send and close act on the port opened by the latest constructor call. send needs an
 * earlier constructor call that opened the port.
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
 * 本地端透過 COM port 與讀卡裝置通訊
 */
public final class RfidSerialCommunicator implements SerialPortEventListener {

	/**
	 * constructor
	 */
	public RfidSerialCommunicator() {
		super();
	}

	/**
	 * constructor
	 * 
	 * @param para 參數字串, 內容格式: COM11,19200,N,8,1
	 */
	public RfidSerialCommunicator(final String para) {
		super();

		// These defaults apply unless the string both contains a comma and splits into exactly
		// five parts; for example "COM11,9600,N,8" has four parts, so every value comes from this
		// array, including the empty port name.
		String[] paras = new String[] { "", "19200", "N", "8", "1" };
		if (para.indexOf(",") >= 0) {
			if (para.split(",").length == 5) {
				paras = para.split(",");
			}
		}
		this.portName = paras[0];
		// A non-numeric baud rate throws NumberFormatException here, before the try block below,
		// so the constructor ends without publishing any open state.
		this.baudRate = Integer.valueOf(paras[1]);
		this.parity = SerialPort.PARITY_NONE;
		// Parity falls back to none for an unknown letter, while data bits and stop bits stay 0
		// when their text matches none of the branches below.
		this.dataBits = 0;
		this.stopBits = 0;
		if (paras[2].toUpperCase().equals("N")) {
			this.parity = SerialPort.PARITY_NONE;
		}
		else if (paras[2].toUpperCase().equals("O")) {
			this.parity = SerialPort.PARITY_ODD;
		}
		else if (paras[2].toUpperCase().equals("E")) {
			this.parity = SerialPort.PARITY_EVEN;
		}
		else if (paras[2].toUpperCase().equals("M")) {
			this.parity = SerialPort.PARITY_MARK;
		}
		else if (paras[2].toUpperCase().equals("S")) {
			this.parity = SerialPort.PARITY_SPACE;
		}

		if (paras[3].equals("8")) {
			this.dataBits = SerialPort.DATABITS_8;
		}
		else if (paras[3].equals("7")) {
			this.dataBits = SerialPort.DATABITS_7;
		}
		else if (paras[3].equals("6")) {
			this.dataBits = SerialPort.DATABITS_6;
		}
		else if (paras[3].equals("5")) {
			this.dataBits = SerialPort.DATABITS_5;
		}

		if (paras[4].equals("1")) {
			this.stopBits = SerialPort.STOPBITS_1;
		}
		else if (paras[4].equals("2")) {
			this.stopBits = SerialPort.STOPBITS_2;
		}
		else if (paras[4].equals("3") || paras[4].equals("1.5")) {
			this.stopBits = SerialPort.STOPBITS_1_5;
		}

		connected = false;
		try {
			// Opening waits up to 2000 ms for the port; every step must succeed for connected to
			// become true, and any exception leaves it false.
			portId = CommPortIdentifier.getPortIdentifier(this.portName);
			port = (SerialPort) portId.open(this.portName, 2000);
			inputStream = port.getInputStream();
			port.addEventListener(this);
			port.notifyOnDataAvailable(true);
			port.setSerialPortParams(this.baudRate, this.dataBits, this.stopBits, this.parity);
			outputStream = port.getOutputStream();
			connected = true;
		}
		catch (NoSuchPortException nspe) {
		}
		catch (PortInUseException piue) {
		}
		catch (IOException ioe) {
		}
		catch (Exception ex) {
		}
		DatabaseManager.stationConfig.cardReaderOpen = connected;
		if (connected == false) {
			// Releases the port if it was opened but a later step failed.
			close();
		}
	}

	/**
	 * 傳送資料
	 * 
	 * @param data 資料
	 */
	public static void send(final byte[] data) {
		try {
			// Clearing the published reply first means a caller reading cardReaderHost after a
			// timeout sees an empty string instead of the previous card.
			DatabaseManager.stationConfig.cardReaderHost = "";
			dataReceived = false;

			outputStream.flush();
			// serialEvent appends to this buffer, so it is emptied before each command to keep
			// replies from running together.
			result.setLength(0);

			outputStream.write(data);
			outputStream.flush();

			long startTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			// dataReceived is set by serialEvent on the port's event thread; this loop checks it
			// every 10 ms and returns once more than 2000 ms have passed, with or without a reply.
			while (dataReceived == false) {
				if ((currentTime - startTime) > 2000) {
					return;
				}
				try {
					Thread.sleep(10);
				}
				catch (Exception exc) {
				}
				currentTime = System.currentTimeMillis();
			}
		}
		catch (IOException ioe) {
		}
	}

	// 序列通訊事件的回應
	public final void serialEvent(final SerialPortEvent eve) {
		byte[] readBuffer;
		// Every event type, including line-status events, falls through to dataReceived = true at
		// the end, so any event ends the wait in send.
		switch (eve.getEventType()) {
			case SerialPortEvent.BI:
			case SerialPortEvent.OE:
			case SerialPortEvent.FE:
			case SerialPortEvent.PE:
			case SerialPortEvent.CD:
			case SerialPortEvent.CTS:
			case SerialPortEvent.DSR:
			case SerialPortEvent.RI:
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				break;
			case SerialPortEvent.DATA_AVAILABLE: // DataAvailable表序列埠收到資料
				readBuffer = new byte[32];
				try {
					// The 150 ms pause lets the rest of the reply arrive so it can be drained in
					// one pass.
					Thread.sleep(150);
				}
				catch (Exception exc) {
				}
				try {
					int availableBytes = 0;
					while (inputStream.available() > 0) { // 讀取資料, 資料的長度不定, 因此用迴圈來讀取, 資料會放在readBuffer內
						availableBytes = inputStream.read(readBuffer);
						// 當返回值為-1表示已經讀到尾端了, 因此停止做工
						for (int i = 0; i < availableBytes; ++i) {
							// Masking with 0xff maps the signed byte to 0..255 before hex
							// conversion; for example byte -6 becomes 250 and then "FA", and byte
							// 5 becomes "5", padded to "05".
							String str = Integer.toString(readBuffer[i] & 0xff, 16).toUpperCase();
							if (str.length() <= 1) {
								result.append("0" + str);
							}
							else {
								result.append(str);
							}
						}
					}
					// Publishes everything collected since the last send, so a reply split across
					// several events builds up into one string.
					DatabaseManager.stationConfig.cardReaderHost = result.toString();
				}
				catch (Exception uee) {
					System.err.println("rfidSerial : " + uee.toString());
				}
				break;
		}
		dataReceived = true;
	}

	/**
	 * 關閉連接埠
	 */
	public static void close() {
		// Guarded so that calling it before any port was opened does nothing.
		if (port != null) {
			try {
				port.close();
			}
			catch (Exception exc) {
			}
		}
	}

	/** 連接埠名稱 */
	private String portName;
	/** 每秒傳送速率 */
	private int baudRate;
	/** 同位檢查 */
	private int parity;
	/** 資料處理單位 */
	private int dataBits;
	/** 訊號Stop位元 */
	private int stopBits;
	/** Stream 4 input */
	private static InputStream inputStream;
	/** Stream output */
	private static OutputStream outputStream;
	/** 可允許資料有效傳輸的連接埠名稱 */
	private static CommPortIdentifier portId = null;
	/** 是否有收到資料回應 */
	private static boolean dataReceived;
	/** 是否已連接 */
	private static boolean connected;
	/** 連接埠收發資料 */
	private static SerialPort port;
	/** 可變長度字串 */
	private static StringBuffer result = new StringBuffer();
}	// end public final class RfidSerialCommunicator implements SerialPortEventListener
