/*
 * Sends commands to a network device over a new TCP connection to port 9100, opened for each call
 * and closed at its end. sendAndReceive waits 300 ms after writing, hex-encodes whatever bytes
 * have arrived and publishes them as DatabaseManager.stationConfig.statusReply. It publishes
 * "fail" when nothing came back or the connection failed. sendFrames writes six arrays and reports
 * "succ" without reading. A connection failure also sets deviceState to -4 for an unknown host or
 * -2 for other I/O errors, and portOpen records whether the connection opened.
 */
package app.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import app.common.DatabaseManager;

/**
 * 網路通訊(SocketCommunicator與指定device做網路通訊)
 * 
 */
public final class SocketCommunicator extends Thread
		implements Runnable {

	/**
	 * 傳送資料至裝置接收, 並直接獲取回傳值
	 * 
	 * @param ip IP位址
	 * @param port 通訊埠 (未使用, 固定連接 9100)
	 * @param sendString 傳送字串
	 */
	public static void sendAndReceive(final String ip, final int port, final byte[] sendString) {
		connected = false;
		try {
			socket = new Socket(ip, 9100);

			inputStream = socket.getInputStream();

			outputStream = socket.getOutputStream();
			connected = true;
		}
		catch (UnknownHostException uhe) {
			DatabaseManager.stationConfig.deviceState = -4;
		}
		catch (IOException ioe) {
			DatabaseManager.stationConfig.deviceState = -2;
		}
		DatabaseManager.stationConfig.portOpen = connected;
		if (connected == true) {
			try {
				// Set to empty first, so an IOException while writing or reading leaves
				// statusReply empty rather than "fail".
				DatabaseManager.stationConfig.statusReply = "";

				result.setLength(0);

				outputStream.flush();
				outputStream.write(sendString); // 寫入資料串流
				outputStream.flush();
				try {
					// available only counts bytes already received, so a device that answers after
					// this 300 ms pause yields an empty result and "fail".
					Thread.sleep(300);
				}
				catch (Exception exc) {
				}
				byte[] buffer = new byte[10];
				int availableBytes = 0;
				while (inputStream.available() > 0) { // 讀取資料, 資料的長度不定, 因此用迴圈來讀取, 將資料存在buffer之中
					availableBytes = inputStream.read(buffer);
					// 當返回值為-1表示已經讀到尾端了, 因此停止做工
					for (int i = 0; i < availableBytes; ++i) {
						// Each byte is masked to 0..255 and written as two uppercase hex digits;
						// byte -1 becomes "FF".
						String str = Integer.toString(buffer[i] & 0xff, 16).toUpperCase();
						if (str.length() <= 1)
						{
							result.append("0" + str);
						}
						else
						{
							result.append(str);
						}
					}
				}
				if (result.toString().length() > 0) {
					DatabaseManager.stationConfig.statusReply = result.toString();
				}
				else {
					DatabaseManager.stationConfig.statusReply = "fail";
				}
			}
			catch (IOException ex) {
			}
		}
		else {
			DatabaseManager.stationConfig.statusReply = "fail";
		}

		// Runs after success and failure alike, so no connection stays open between calls.
		closeAll();
	}

	/**
	 * 傳送資料至裝置接收
	 * 
	 * @param ip IP位址
	 * @param port 通訊埠 (未使用, 固定連接 9100)
	 * @param sendString1~6 傳送字串
	 */
	public static void sendFrames(final String ip, final int port, final byte[] sendString1, final byte[] sendString2, final byte[] sendString3, final byte[] sendString4, final byte[] sendString5, final byte[] sendString6) {
		connected = false;
		try {
			socket = new Socket(ip, 9100);

			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			connected = true;
		}
		catch (UnknownHostException uhe) {
			DatabaseManager.stationConfig.deviceState = -4;
		}
		catch (IOException ioe) {
			DatabaseManager.stationConfig.deviceState = -2;
		}
		DatabaseManager.stationConfig.portOpen = connected;
		if (connected == true) {
			try {
				DatabaseManager.stationConfig.statusReply = "";

				result.setLength(0);

				outputStream.flush();
				outputStream.write(sendString1); // 寫入資料串流
				outputStream.write(sendString2);
				outputStream.write(sendString3);
				outputStream.write(sendString4);
				outputStream.write(sendString5);
				outputStream.write(sendString6);
				outputStream.flush();
				try {
					Thread.sleep(300);
				}
				catch (Exception exc) {
				}
				// "succ" only means the bytes were written and 300 ms passed; no reply is read.
				DatabaseManager.stationConfig.statusReply = "succ";
			}
			catch (IOException ex) {
			}
		}
		else {
			DatabaseManager.stationConfig.statusReply = "fail";
		}

		closeAll();
	}

	/**
	 * 關閉 socket 以及其輸入輸出資料流
	 */
	private static void closeAll() {
		// Each close has its own try so that one failure does not skip the rest.
		if (socket != null) {
			try {
				socket.close();
			}
			catch (Exception exc) {
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			}
			catch (Exception exc) {
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			}
			catch (Exception exc) {
			}
		}
	}

	/** network output */
	private static OutputStream outputStream;
	/** network input */
	private static InputStream inputStream;
	/** 網路通訊的 socket */
	private static Socket socket = null;
	/** 可變長度字串 */
	private static StringBuffer result = new StringBuffer();
	/** 是否已連接 */
	private static boolean connected;
}
