/*
 * Downloads one remote file over FTP into a local path. It moves the shared progress bar through
 * 10, 85, 95 and 100, and records the outcome in FtpProgressDialog.resultCode: 0 on success, -2
 * when the login reply is not positive, -3 on any exception. It runs on the SWT UI thread through
 * FtpDownloadThread's syncExec, so it touches widgets directly. At the end it disposes the bar and
 * closes the dialog shell, which ends the dialog's event loop.
 */
package app.common;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class FtpDownloadTask implements Runnable {
	private final ProgressBar progressBar;
	private final String localPath;
	private final String host;
	private final String username;
	private final String password;
	private final String remoteName;
	private final Shell shell;

	FtpDownloadTask(FtpDownloadThread ftpDownloadThread, ProgressBar progressBar, String host, String username, String password, String localPath, String remoteName, Shell shell) {
		this.progressBar = progressBar;
		this.host = host;
		this.username = username;
		this.password = password;		
		this.localPath = localPath;
		this.remoteName = remoteName;
		this.shell = shell;
	}

	public void run() {
		
		progressBar.setSelection(10);
		
		/**
		 * 
		 * 1. 預設使用 BIG5 編碼
		 * 2. 若發現 FTP Server 回復 UTF-8, 即使用 UTF-8
		 * 3. ISO-8859-1 轉換'處理即將被 setControlEncoding() 的方法進行編碼
		 * 
		 */  
		
		String encode = "BIG5"; 
    	String defaultEncode = "ISO-8859-1"; 
		
		try{
            
            FTPClient ftp = new FTPClient();
            ftp.setDefaultTimeout(1000 * 30);
            ftp.setDefaultPort(21);     	                 	
            ftp.connect(host);	                    
            ftp.login(username, password);
            // Read right after login, so this is the login reply, not the reply to the OPTS
            // command that follows.
            int reply = ftp.getReplyCode();
            
            //判斷ftp是否使用utf8
            if(FTPReply.isPositiveCompletion(ftp.sendCommand("OPTS UTF8", "ON"))) { 
            	// The server accepted OPTS UTF8 ON, so file names are encoded as UTF-8 instead of
            	// BIG5.
            	encode = "UTF-8"; 
            }
            
            ftp.setControlEncoding(encode);
            

            if(FTPReply.isPositiveCompletion(reply)){
            	    // ISO-8859-1 maps each char 0 to 255 to a single byte. A name first turned
            	    // into BIG5 or UTF-8 bytes and then read back as a Latin-1 string therefore
            	    // reaches the server as exactly those bytes.
            	    ftp.setControlEncoding(defaultEncode);
                	ftp.enterLocalPassiveMode();
                	ftp.setFileType(FTP.BINARY_FILE_TYPE); 
              
            		progressBar.setSelection(85);
	            	
	            	// localPath is the complete target file path, not a directory.
	            	String full_filename = localPath; //檔案全名 = 路徑 + 名稱
	            	
	            	FileOutputStream afos = new FileOutputStream(full_filename);
	            	//開始下載檔案，遠端檔名需轉換編碼
	            	ftp.retrieveFile(new String(remoteName.getBytes(encode), defaultEncode), afos); 
	            	afos.close();
	            	  
	            	FtpProgressDialog.resultCode = 0;		 //正常
           }else{ //connect is fail
        	  FtpProgressDialog.resultCode = -2;		 //ftp連接失敗    	  
	       }
	            
	       progressBar.setSelection(95);
	            
           try {
               ftp.logout();
           } catch(IOException e) {}
           try {
               ftp.disconnect();
           } catch(IOException e) {}
                
           }catch (Exception e) {
            	FtpProgressDialog.resultCode = -3;  //一般錯誤
        		// Stack trace element 1 is normally the current method, so the log line reads
        		// class name, ".run" and the exception.
        		System.err.println(SqlUtil.getClassName()+ "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "+e);
           }
			
		progressBar.setSelection(100);
		progressBar.dispose();
		// Closing the shell disposes it, which lets the event loop in downloadWithProgress return.
		shell.close();
	}
}
