/*
 * Shows a small progress window centered on the first monitor, starts an FTP upload or download
 * worker, and pumps SWT events until the worker closes the window. It then returns the code the
 * worker left in the shared static resultCode. Because every call resets and then reads that one
 * field, two transfers must not run at the same time.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 上傳檔案進度跟等待畫面
 * 
 */
public final class FtpProgressDialog {
	
	/**
	 * Written by the upload and download tasks; -9 means no task set a result.
	 */
	static int resultCode = -9;

	/**
	 * 開啟上傳檔案進度對話盒
	 * @return
	 *     0, 正常
	 *     -1, 檔案不存在
	 *     -2, ftp連接失敗
	 *     -3, 一般錯誤
	 */
	public static int uploadWithProgress(final Shell shell,final String host,final String username,final String password,final String[] files,final String dir,boolean overwrite) {
		
		// Disables the parent window during the transfer; it is re-enabled after the loop even if
		// an exception occurred.
		shell.setEnabled(false);
		
		//sub dialog
		final Display display = Display.getDefault();
		final Shell subShell = new Shell(shell, SWT.TITLE);
		final Monitor monitors[] = display.getMonitors(); //多螢幕
		
		// Stays -9 if the upload loop stores nothing, e.g. for an empty files array or when
		// overwrite is false and every name already exists.
		resultCode = -9;
		
		try {
			
			//大小位置設定
			final int width = 300;
			final int height = 100;
			subShell.setSize(width, height);
			// Centers on monitor 0, e.g. a 1920-pixel-wide screen gives x + (1920 - 300) / 2 = x +
			// 810; max(0, ...) keeps the offset from going negative on a smaller screen.
			subShell.setBounds(
					monitors[0].getBounds().x+ Math.max(0, (monitors[0].getBounds().width-width)/ 2),
					monitors[0].getBounds().y+ Math.max(0, (monitors[0].getBounds().height-height)/ 2),
					width, height);
			
			subShell.setBackground(new Color(display, new RGB(128, 255, 0)));
			
			//進度條設定
			final ProgressBar progressBar = new ProgressBar(subShell, SWT.HORIZONTAL);
			progressBar.setMinimum(0);
		    progressBar.setMaximum(100);  
		    progressBar.setSelection(0);
		    progressBar.setBounds(7, 20, width-20, 20);		    
			
		    progressBar.addPaintListener(new ProgressPercentPainter(progressBar, subShell));
		    
		    //背景工作
			FtpUploadThread updateThread = new FtpUploadThread(display, progressBar, host, username, password, dir, files, overwrite, subShell);	
			// Started before the loop below; its syncExec task only runs once readAndDispatch
			// processes it.
			updateThread.start();	 
		    
		    subShell.open();
	        // Exits when the task closes and disposes subShell.
	        while(!subShell.isDisposed()){	    
	            if(!display.readAndDispatch()){
	               display.sleep();
	            }
	        }
	        
		} catch (Exception e) {
			subShell.close();
		}
		
        shell.setEnabled(true); //Enable main dialog
		
        return resultCode;
		
	}  
	

	
	/**
	 * 開啟下載檔案進度對話盒
	 * @return
	 *     0, 正常
	 *     -2, ftp連接失敗
	 *     -3, 一般錯誤
	 */
	public static int downloadWithProgress(final String host,final String username,final String password,final String remoteName,final String localPath) {
		
		//只能有單黨案
		//sub dialog
		final Display display = Display.getDefault();
		// Created without a parent shell, so no other window is disabled during the download.
		final Shell subShell = new Shell(SWT.TITLE);
		final Monitor monitors[] = display.getMonitors(); //多螢幕
		
		resultCode = -9;  //起始設定code
		
		try {
			
			//大小位置設定
			final int width = 300;
			final int height = 100;
			subShell.setSize(width, height);
			subShell.setBounds(
					monitors[0].getBounds().x+ Math.max(0, (monitors[0].getBounds().width-width)/ 2),
					monitors[0].getBounds().y+ Math.max(0, (monitors[0].getBounds().height-height)/ 2),
					width, height);
			
			subShell.setBackground(new Color(display, new RGB(128, 255, 0)));
			
			//進度條設定
			final ProgressBar progressBar = new ProgressBar(subShell, SWT.HORIZONTAL);
			progressBar.setMinimum(0);
		    progressBar.setMaximum(100);  
		    progressBar.setSelection(0);
		    progressBar.setBounds(7, 20, width-20, 20);	    
		    
		    // Same text layout as the upload dialog, drawn by the B painter.
		    progressBar.addPaintListener(new ProgressPercentPainterB(progressBar, subShell));
		    
		    //背景工作
		    FtpDownloadThread updateThread = new FtpDownloadThread(display, progressBar, host, username, password, localPath, remoteName, subShell);	
			updateThread.start();	 
		    
		    subShell.open();
	        while(!subShell.isDisposed()){	    
	            if(!display.readAndDispatch()){
	               display.sleep();
	            }
	        }
	        
		} catch (Exception e) {
		}
		
        // Any exception is ignored here, so the value returned is whatever the task last set, or
        // -9.
        return resultCode;
		
	}  
}
