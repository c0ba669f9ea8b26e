/*
 * Streams an audio file from the item's K_MUSIC_URL into the app cache, under livestream, named by
 * the item's K_GUID plus .mp3, on a background-priority thread. The constructor creates the
 * connection and fixes the file path. run copies the stream in 1 KB chunks and posts the callback
 * to the given handler with a one-second delay, once BUFFER_BEFORE_PLAY bytes are written or the
 * file ends sooner. done() sets a volatile flag that both stops the copy loop and marks the thread
 * finished. getPath and getFd let a player read the file while it is still being written.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.blackhole.app_122540.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 
 * Downloads music file to the 'cache' directory
 * 
 */
public class DownloadThread extends Thread {
	public static final String SAVE_DIR = "/livestream";
	
	// bytes to download before the callback is posted
	public static final int BUFFER_BEFORE_PLAY = 160000;
	/**
	 * Running count of bytes written, updated only by the download thread.
	 */
	private long currPos;
	private volatile boolean done = false;
	/**
	 * Ensures the callback is posted at most once per download.
	 */
	private boolean notified = false;
	
	private Runnable callback;
	private File file;
	private File dir;
	private String fileName;
	public final static String TAG = DownloadThread.class.getName();
	
	private URLConnection connection;
	private Context context;
	private DataRow item;
	private Handler handler;
	// Left open, as closing it would invalidate the descriptor that getFd returns.
	private FileInputStream fdStream;
	
	/**
	 * 
	 * @param callback - when buffered, this will get called 
	 */
	public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback ) {
		super(Strings.build(TAG, "->", "constructor"));
		this.callback = callback;
		this.context = context;
		this.item = item;
		this.handler = handler;
		connection = HttpClient.get().makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
		buildFileName();
	}
	
	public void run(){
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		try (FileOutputStream fos = new FileOutputStream(file);
				InputStream is = connection.getInputStream()) {
	        byte[] buf = new byte[1024];
	        int readSize;
	        // The done check comes after each read, so a stop request drops the chunk just read
	        // and ends the loop.
	        while(( readSize = is.read(buf) ) != -1 && !done) {
	        	fos.write(buf, 0, readSize);
	        	currPos += readSize;
	        	
	        	// Example: after 157 reads of 1024 bytes, currPos is 160768, the first value at or
	        	// above 160000, so the callback is posted then.
	        	if(currPos >= BUFFER_BEFORE_PLAY && !notified) {
	        		handler.postDelayed(callback, 1000);
	        		notified = true;
	        	}
	        }
	        // A file shorter than BUFFER_BEFORE_PLAY is posted once it is whole, unless done() stopped it.
	        if(!notified && !done) {
	        	handler.postDelayed(callback, 1000);
	        	notified = true;
	        }
	        is.close();
	        fos.close();  
	        fos.flush();
	        
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		// Marks the thread finished whether the copy ended normally, was stopped or threw.
		done();
	}
	
	public void buildFileName() {
		fileName = item.getValue(R.string.K_GUID) + ".mp3";
		// mkdirs creates the livestream folder under the cache directory when it is missing.
		dir = new File(context.getCacheDir()+SAVE_DIR);
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	public void done() {
		this.done = true;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public URLConnection getConnection() {
		return connection;
	}
	
	public String getPath() {
		return file.getAbsolutePath();
	}
	
	/**
	 * Returns a descriptor on the file as written so far, or null if opening fails. Each call
	 * opens a new stream and replaces the one held in fdStream.
	 */
	public FileDescriptor getFd() {
		FileInputStream is;
		try {
			is = new FileInputStream(file);
			FileDescriptor fd = is.getFD();
			fdStream = is;
			return fd;
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return null;
	}
}
