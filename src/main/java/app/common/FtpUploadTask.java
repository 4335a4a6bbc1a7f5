/*
 * Uploads a list of local files into one remote directory over FTP, advancing the progress bar per
 * file and storing the outcome in FtpProgressDialog.resultCode. It runs on the UI thread through
 * FtpUploadThread's syncExec. After a positive login reply it changes directory and, for each
 * file, checks that it exists, optionally skips names already on the server, and stores it under
 * its bare file name. The first missing file (-1) or failed store (-3) stops the loop. Afterwards
 * it sets the bar to 100, disposes it and closes the shell.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class FtpUploadTask implements Runnable {
	private final ProgressBar progressBar;
	private final String host;
	private final String username;
	private final String password;
	private final String remoteDir;
	private final String[] localFiles;
	private final boolean overwrite;
	private final Shell shell;

	FtpUploadTask(FtpUploadThread ftpUploadThread, ProgressBar progressBar, String host, String username, String password, String remoteDir, String localFiles[], boolean overwrite,
			Shell shell) {
		this.progressBar = progressBar;
		this.host = host;
		this.username = username;
		this.password = password;
		this.remoteDir = remoteDir;
		this.localFiles = localFiles;
		this.overwrite = overwrite;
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
            // Login reply; OPTS UTF8 below does not change this stored value.
            int reply = ftp.getReplyCode();
            
            //判斷ftp是否使用utf8
            if(FTPReply.isPositiveCompletion(ftp.sendCommand("OPTS UTF8", "ON"))) { 
            	encode = "UTF-8"; 
            }
            
            // Unlike the download, the control encoding stays BIG5 or UTF-8, so storeFile sends
            // file names encoded directly with it.
            ftp.setControlEncoding(encode);

            
            

            	
            if(FTPReply.isPositiveCompletion(reply)){
                 // Names stored below are relative to this directory.
                 ftp.changeWorkingDirectory(remoteDir);
                 ftp.enterLocalPassiveMode();
                 ftp.setFileType(FTP.BINARY_FILE_TYPE);
              
	            FileInputStream afis = null;
	            	
	            for(int i = 0; i < localFiles.length; i++) {
	             
	              // Multiplying before dividing keeps whole steps, e.g. 4 files give 10, 31, 52
	              // and 73.
	              progressBar.setSelection(10 + i * 85 / localFiles.length); //update progress bar
	            		
	              File file = new File(localFiles[i]);
			      
				  if(!file.getAbsoluteFile().exists()) {
					// Files already stored earlier in the loop stay on the server.
					FtpProgressDialog.resultCode = -1;
					break;
				  }
	            
	              //若中文檔名無法用則需要轉換
	              String fName = file.getName();
	            	  
	              boolean write = true;
	            	  
	              String temp = fName;
	              fName = temp;
	            	  
	              String full_filename = localFiles[i]; //檔案全名 = 路徑 + 名稱
	            	  
	              // Listed again for each file, so names uploaded earlier in this loop are also
	              // seen.
	              FTPFile[] files = ftp.listFiles();
	            	  
	              if(!overwrite) { //若不可覆蓋時，需查詢目標主機是否有此檔名的檔案，若有則不上傳.
	            	  for(FTPFile fftp : files) {
	            		  // Exact, case-sensitive match against the local file name without its
	            		  // path.
	            		  if(fftp.getName().equals(fName)) { //發現重複名稱 則不上傳
	            			  write = false;
	            			  break;
	            		  }
	            	  }
	              }
	            	  
	              if(write) { 
	            	  afis = new FileInputStream(new File(full_filename));
	            	  // storeFile returns false when the server refuses the transfer.
	            	  boolean stored = ftp.storeFile(fName, afis); //開始上傳檔案
	            	  afis.close();
	            	  if(!stored) {
	            		  FtpProgressDialog.resultCode = -3;  //一般錯誤
	            		  break;
	            	  }
	            	  
	            	  ftp.listFiles(); //上傳後再列出一次遠端檔案清單
	            	  // Set after each stored file, so a later failure or missing file overwrites
	            	  // it; skipped files leave it as it was.
	            	  FtpProgressDialog.resultCode = 0;		 //正常 
	              }
	              
               }
	             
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
        		System.err.println(SqlUtil.getClassName()+ "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "+e);
        	}
			
			progressBar.setSelection(100);
			progressBar.dispose();
			shell.close();

	}
}
