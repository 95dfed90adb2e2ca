/*
 * Downloads one URL on its own thread into a fixed file name, "WydNotice.xml", inside the given
 * directory, and reports progress to a registered Handler. run() repeats attempts until one
 * succeeds or fails with an exception, or until a check at the top of an attempt finds that 15
 * seconds have passed. While it works it sends message 1 when an attempt starts, 2 with the total
 * size, and 3 with the byte count after each chunk. Once the loop ends it sends message 4 with the
 * final count and the complete flag.
 */
package wyd.android.push.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloadUtil extends Thread {

	
	private static final String TAG = "HttpDownloadUtil";

	/**
	 * A buffer this size is allocated anew on each attempt that gets a response body.
	 */
	private static final int BUFSIZE = 1024 * 1024;  /* 1M */
	
	private HttpClient httpClient;
	private File file;
	private Handler msgHandler = null;
	/**
	 * Reset to 0 only in the constructor, not at the start of run().
	 */
	private int iDownloadSize = 0;
	private int iFileSize = 0;
	private String strUrl = "";
	private boolean isStop = false;
	private boolean isComplete = false;

	
	/**
	 * Creates the directory and any missing parents; the file itself is only created when the
	 * download opens it.
	 */
	public HttpDownloadUtil(File filePath, String strUrl) {
		printLog("FilePath: " + filePath.getPath());
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		file = new File(filePath, "WydNotice.xml");
		this.strUrl = strUrl;
		iFileSize = 0;
		iDownloadSize = 0;
	}
	

	private static final void printLog(String strMsg) {
		if (0 < strMsg.length()) {
			Log.i(TAG, strMsg);
		}
	}
	
	
	/**
	 * Does nothing until a Handler is registered. Every known code puts "size" in the message
	 * data, and only code 4 adds "complete".
	 */
	private void sendMsg(int iWhat, int size) {
		if (msgHandler != null) {
			Message msg = new Message(); 
			msg.what = iWhat;  
		    switch (msg.what) { 
		    	case 1:
		    		msg.getData().putInt("size", size);
		    		break;
		    		
		    	case 2:
		    		msg.getData().putInt("size", size);
		    		break;
		    		
		    	case 3:
		    		msg.getData().putInt("size", size);
		    		break;
		    		
		    	case 4:
		    		msg.getData().putInt("size", size);
		    		msg.getData().putBoolean("complete", isComplete);
		    		break;
		    		
		    	default:
		    		break;
		    }  	  
		    msgHandler.sendMessage(msg); 
		}                
	}  
   
   
	/**
	 * Messages sent before this call are dropped, so register before start().
	 */
	public void registerHandler(Handler msgHandler) {
		this.msgHandler = msgHandler;
	}
	
	
	public void run() {
		isStop = false;
		isComplete = false;
		long startTime = System.currentTimeMillis();
		while (!isStop) {
			// The deadline is checked only before an attempt begins, so a transfer already running
			// is not cut off by it.
			if ((System.currentTimeMillis() - startTime) > 15000L) {	
				isStop = true;
			} else {
				FileOutputStream fileOutputStream = null;
				try {
					sendMsg(1, 0);

					httpClient = new DefaultHttpClient();
					printLog("URL: " + strUrl);
					if (strUrl.length() > 0) {            
						long startMillis = System.currentTimeMillis();      
						HttpGet httpGet = new HttpGet(strUrl);    
						HttpResponse httpResponse = httpClient.execute(httpGet);    
						int iStateCode = httpResponse.getStatusLine().getStatusCode();
						
						printLog("HttpResponseStatus: " + iStateCode);
						// Any other status code sets no stop flag, so the loop tries again with a
						// new client until the deadline.
						if ((iStateCode == HttpStatus.SC_OK) || (iStateCode == HttpStatus.SC_PARTIAL_CONTENT)) {
							long endMillis = System.currentTimeMillis();
							printLog("Ping TimeUsed: " + (endMillis - startMillis));

							HttpEntity httpEntity = httpResponse.getEntity();
							if (httpEntity != null) {
								iFileSize = (int) httpEntity.getContentLength();
								// An unknown (-1) or zero Content-Length throws. The catch below
								// then ends the attempts, and message 4 reports it incomplete.
								if (iFileSize <= 0) {
									throw new RuntimeException("Unkown file size");
								}
								sendMsg(2, iFileSize);

								InputStream inputStream = httpEntity.getContent();
								byte[] buf = new byte[BUFSIZE];
								printLog("Start download from position: " + iDownloadSize);

								// Opening the stream truncates any earlier copy of the file.
								fileOutputStream = new FileOutputStream(file);

								// tryLock returns null when another program holds a lock on the
								// file; the download goes on unlocked in that case.
								FileLock fileLock = fileOutputStream.getChannel().tryLock();
								if (fileLock == null) {
									printLog("The file was locked");
								} else {
									printLog("Locking the file");
									printLog("FileLock is Valid: " + String.valueOf(fileLock.isValid()));
								}

								int iNumRead;
								while (true) {
									iNumRead = inputStream.read(buf, 0, BUFSIZE);
									if ((-1 == iNumRead) || isStop) {
										break;
									}
									fileOutputStream.write(buf, 0, iNumRead);
									iDownloadSize += iNumRead;
									sendMsg(3, iDownloadSize);
								}
								printLog("Download Finish: " + iDownloadSize + "/" + iFileSize);
								// Success means the bytes written exactly equal the
								// Content-Length.
								if (iDownloadSize != iFileSize) {
									printLog("Download fail");
								} else {
									isComplete = true;
								}

								long downloadCost = System.currentTimeMillis() - endMillis;
								printLog("Download TimeUsed: " + downloadCost);
								// Bytes divided by 1024, over the cost in seconds: 2048 bytes in
								// 500 ms gives 2 / 0.5 = 4 KByte/s. A cost of 0 ms gives a float
								// infinity or NaN, not an exception.
								printLog("Download Speed: " + ((float)iDownloadSize / 1024 /((float)downloadCost / 1000)) + " KByte/s");

								if (fileLock != null) {
									fileLock.release();
								}
								fileOutputStream.close();
								inputStream.close();
								isStop = true;
							}
							if (httpEntity != null) {
								httpEntity.consumeContent();
							}
						}
					} else {
						// No URL yet, wait before retrying
						sleep(3500);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends the attempts; message 4 still tells the waiting
					// service that the download is over, incomplete.
					isStop = true;
				} finally {
					// Closes the file that a failed transfer left open, which also releases its
					// lock.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Each attempt creates its own client, and this shuts down that client's
					// connections, with any response stream still open.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		// Sent once, after every attempt has ended.
		sendMsg(4, iDownloadSize);
	}

}
