/*
 * Polls the smart-card terminals every two seconds and publishes the reader state plus any card's
 * name and id into the shared DatabaseManager.cardInfo fields. Each pass first sets the status
 * from whether any terminal is listed. It then connects to each terminal, sends the select command
 * followed by the get-data command, and decodes a 57-byte reply. A missing card or a read error
 * clears id and name and sets a status message; a reply of any other length changes only the
 * status.
 */
package app.common;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * 
 * 讀卡機資訊(背景工作)
 * 
 * 
 */
public final class CardReaderThread extends Thread implements Runnable {

	@Override
	public void run() {
		 
		 TerminalFactory factory = TerminalFactory.getDefault();

		 String string = "無安裝晶片讀卡機";
		 DatabaseManager.cardInfo.status = string;
		 
		 while (true){
			 try {

				 //讀卡機裝置是否存在
				 if(factory.terminals().list().size() == 0){   //無讀卡機
					 DatabaseManager.cardInfo.status = "無安裝晶片讀卡機";
				 }else{
					 DatabaseManager.cardInfo.status = "晶片讀卡機已經準備好";
				 }
				 
				 //使用中的讀卡機
				 for (CardTerminal cardTerminal : factory.terminals().list()) {

					 //有插入卡時，讀取資料
					 try {
						// Throws CardNotPresentException when no card is inserted, which leads to
						// the branch that resets the fields.
						Card card = cardTerminal.connect("T=1");
						CardChannel channel = card.getBasicChannel();
						channel.transmit(new CommandAPDU(SELECT_COMMAND));

						ResponseAPDU response = channel.transmit(new CommandAPDU(GET_DATA_COMMAND));
						byte[] card_data = response.getData();
						// Example: a 57-byte reply gives bytes 12 to 31 (20 bytes) as the name and
						// bytes 32 to 41 (10 bytes) as the id.
						if(card_data.length == 57) { //長度為57的資料才是合法健保卡資訊
							// Decoded as Big5, then trimmed so that surrounding spaces in the
							// fixed 20-byte field are dropped.
							DatabaseManager.cardInfo.name = new String(Arrays.copyOfRange(card_data, 12, 32), "Big5").trim();
							DatabaseManager.cardInfo.id = new String(Arrays.copyOfRange(card_data, 32, 42));
						}else {
							// id and name keep the values from the previous read.
							DatabaseManager.cardInfo.status = "非健保卡請勿插入";							
						}
					} catch (CardNotPresentException ce){ //未插卡只顯示讀卡機已經準備好
						DatabaseManager.cardInfo.status = "晶片讀卡機已經準備好";
						DatabaseManager.cardInfo.id = "";
						DatabaseManager.cardInfo.name = "";
						// continue moves on to the next terminal, so with several terminals the
						// last one processed decides the values shown.
						continue;
					} catch (CardException cde) { //讀卡錯誤
						DatabaseManager.cardInfo.status = "晶片讀卡機讀卡錯誤";
						DatabaseManager.cardInfo.id = "";
						DatabaseManager.cardInfo.name = "";
						continue;
					}  catch (UnsupportedEncodingException e) { //讀卡錯誤
						DatabaseManager.cardInfo.status = "晶片讀卡機讀卡錯誤";
						DatabaseManager.cardInfo.id = "";
						DatabaseManager.cardInfo.name = "";
						continue;
					}
				 
				 }
				 
				

			} catch (NumberFormatException de) { //讀卡機錯誤
				DatabaseManager.cardInfo.id = "";
				DatabaseManager.cardInfo.name = "";				 
				DatabaseManager.cardInfo.status = "卡機錯誤";				 
			} catch (CardException e) { //讀卡機連接錯誤
				DatabaseManager.cardInfo.id = "";
				DatabaseManager.cardInfo.name = "";				 
				DatabaseManager.cardInfo.status = "卡機錯誤";
			}

			 try {
				 // An interrupt during the sleep is swallowed, so polling carries on.
				 Thread.sleep(2000); //每2秒自動徹查一次
			 } catch (Exception ee) {}

		 }
	}

	/**
	 * Instance initializers run during construction, so this array is set before start() can reach
	 * run().
	 */
	private byte[] SELECT_COMMAND = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x10, (byte) 0xD1, 0x58, 0x00, 0x00, 0x01, 0x00, 0x00, 
		 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x11, 0x00};

	private byte[] GET_DATA_COMMAND = { 0x00, (byte) 0xCA, 0x11, 0x00, 0x02, 0x00, 0x00 };

};
