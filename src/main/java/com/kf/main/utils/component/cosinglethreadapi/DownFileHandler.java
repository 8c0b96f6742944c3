/*
 * Downloads one file on a shared cached thread pool, resuming from the byte count its
 * DownInterface reports and writing into path plus name with a ranged HTTP GET. The volatile type
 * field is the only control: down() starts a run or resumes a paused one, while the copy loop
 * reads pause() and stop() between chunks. runThread fetches the total length when it is unknown
 * and prepares the target, then calls downFile, which reports progress through DowningListenter.
 * On an exception the pool thread waits, then hands the download back to DownHandler.
 */
package com.kf.main.utils.component.cosinglethreadapi;

import android.util.Log;

import com.kf.main.domain.DownState;
import com.kf.main.handler.DownHandler;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.component.log.COLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DownFileHandler  {

	public static final String TAG = "DownFileThread";
	/**
	 * Shared by every handler; each run holds one pool thread, including while paused or waiting
	 * to retry.
	 */
	public static final ExecutorService threadPool =Executors.newCachedThreadPool();
	/**
	 * Live progress: downLength is updated after every chunk, and the next run resumes from it.
	 */
	private FileDomain fileDomain;
	private Runnable downRunnable = new Runnable() {
		@Override
		public void run() {
			runThread();
		}
	};
	
	private File saveFile;
	/**
	 * type: 0：停止 1：下载 2：暂停
	 */
	private volatile int type;
	private DownInterface downInterface;
	private DowningListenter downingListenter;
	public DownFileHandler(DownInterface downInterface,DowningListenter downingListenter){
		this.downInterface=downInterface;
		this.downingListenter=downingListenter;
		fileDomain=new FileDomain();
		fileDomain.setDownUrl(downInterface.getDownUrl());
		fileDomain.setName(downInterface.getFileName());
		fileDomain.setPath(downInterface.getPath());
		fileDomain.setDownLength(downInterface.getDownLength());
		type=0;
	}
	
	/**
	 * 开始下载
	 */
	public void down(){
		// Only the stopped state submits a run; from paused, the loop already running resumes. A
		// run that ended keeps type 1, and pause() on an idle handler leaves 2, so in both cases
		// down() starts nothing.
		if(type==0){
			type=1;
			threadPool.execute(downRunnable);
		}else if(type==2){
			type=1;
		}
	}
	
	public void stop(){
		// Takes effect after the next chunk is read, and that chunk is not written.
		type=0;
	}
	
	public void pause(){
		// The loop notices this after its next read and holds that chunk until resumed or stopped.
		type=2;
	}
	public void runThread(){
		// Skips everything when a known total is reached, e.g. 5000 of 5000 bytes; an unknown
		// total of 0 always downloads.
		if (fileDomain.getAllLength()==0||fileDomain.getDownLength()<fileDomain.getAllLength()) {
			String urlPath =fileDomain.getDownUrl();
			// The returned length is ignored; fetchFileLength stores it into fileDomain only when
			// it exceeds 1024.
			if(fileDomain.getPath()==null||"".equals(fileDomain.getPath())||fileDomain.getAllLength()==0)
			fetchFileLength(fileDomain);
			
			saveFile = new File(fileDomain.getPath(), fileDomain.getName());
			if (saveFile.isDirectory()) {
			    COLog.d("这是一个文件夹,path=" + fileDomain.getPath() + ":" + fileDomain.getName());
			}
			// Directories are made only here, for a missing file whose last segment has a '.';
			// RandomAccessFile in downFile creates a missing file but not its directories.
			if (!saveFile.exists() && isFile(fileDomain.getPath()+fileDomain.getName())) {
			    COLog.d("文件不存在,path=" + fileDomain.getPath() + ":" + fileDomain.getName());
			    File tempFile = new File(fileDomain.getPath());
			    tempFile.mkdirs();
				try {
					saveFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			downFile(urlPath,fileDomain.getDownLength(), fileDomain.getAllLength());
		}
	}
	
	// 路径最后一段是否带扩展名
	private static boolean isFile(String pathAndName){
		boolean isFile=false;
		if(pathAndName!=null){
			
			// The segment keeps its leading '/', e.g. "/dl/a.apk" gives "/a.apk".
			int index=pathAndName.lastIndexOf("/");
			
			if(index!=pathAndName.length()){
				String pathTemp=pathAndName.substring(index);
				if(pathTemp!=null&&pathTemp.contains(".")){				
					isFile=true;
				}
			}
			
		}
		return isFile;
	}
	
	
	// 从startlength处续传下载到saveFile，出错时等待后在wifi下重新开始
	private void downFile(String urlPath,int startlength, int endLength) {
		Log.d(TAG, "开始下载,开始长度为:"+startlength+",结束为:"+endLength+",url="+urlPath);
		InputStream inStream = null;
		RandomAccessFile threadfile = null;
		try{
			
			URL url = new URL(urlPath);
			// The request is sent in getInputStream below, where an error status of 400 or more
			// throws and takes the retry path.
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(5 * 1000);
			http.setReadTimeout(5000);
			http.setRequestMethod("GET");
			http.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			http.setRequestProperty("Accept-Language", "zh-CN");
			http.setRequestProperty("Referer", urlPath);
			http.setRequestProperty("Charset", "UTF-8");
			// E.g. 1000 of 5000 bytes done sends "bytes=1000-5000"; an unknown total sends
			// "bytes=1000-", the rest of the file.
			http.setRequestProperty("Range", "bytes=" + startlength + "-"+ (endLength > 0 ? endLength : ""));
			http.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			http.setRequestProperty("Connection", "Keep-Alive");
			inStream = http.getInputStream();
			// A server that ignores Range answers 200 with the whole file, which is written from 0.
			if (http.getResponseCode() == 200) {
				startlength = 0;
			}
			byte[] buffer = new byte[1024];
			int offset = 0;
			// "rwd" makes every write reach storage synchronously; seek places the first chunk at
			// startlength.
			threadfile = new RandomAccessFile(saveFile, "rwd");
			threadfile.seek(startlength);
			int downLength=startlength;
			long time=System.currentTimeMillis();
			long endTime;
			long costTime=0;
			while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
				// Waits in 500 ms steps while paused, telling the listener each time; stop() or
				// down() ends the wait.
				while(type==2){
					downingListenter.pause(downInterface, fileDomain.getAllLength(), fileDomain.getDownLength());
					Thread.sleep(500); 
					Log.d(""+type,"12133aaa");
				}
				
				if(type==0){
					downingListenter.stop(downInterface, fileDomain.getAllLength(), fileDomain.getDownLength());
					break;
				}
				threadfile.write(buffer, 0, offset);//写入文件
				downLength+=offset;
				fileDomain.setDownLength(downLength);
				endTime=System.currentTimeMillis();
				costTime=endTime-time;
				// Reports about every 500 ms at most: with one chunk per 100 ms, the sixth write
				// reports and adds about 600 ms to the cost time. setCount(0) clears the retry
				// count once data flows.
				if(costTime>500){
					time=endTime;
					fileDomain.setCostTime(fileDomain.getCostTime()+costTime);
					
					downInterface.setCount(0);
					downingListenter.dowing(downInterface, fileDomain.getAllLength(), fileDomain.getDownLength());
				}
			}
			// Runs after end of stream or a stop, giving the listener a final count.
			downingListenter.dowing(downInterface, fileDomain.getAllLength(), fileDomain.getDownLength());
			Log.d(TAG, "下载完成");
		}catch (Exception e) {
			e.printStackTrace();
			
			// Blocks this pool thread 30 s, then pauses the download and restarts it only on wifi.
			// downInterface must be a DownState, or the cast throws out of this handler.
			try {
				Thread.sleep(1000*30);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			 boolean isWifi=PhoneUtil.isWifiConnected();
	            // A handler stopped meanwhile leaves the id to the download that may have replaced it.
	            if(type!=0){
	            	DownHandler.stopDownAuto((DownState)downInterface);
	            }
	            if(isWifi){
	                DownHandler.startDown((DownState)downInterface);
	                // The count grows by one per wifi restart and is cleared at the next progress
	                // report.
	                downInterface.setCount(downInterface.getCount()+1);
	            }
		} finally {
			if (threadfile != null) {
				try {
					threadfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns Content-Length, or -1 when the server sends none; only values over 1024 reach
	 * allLength, so smaller or unknown sizes leave it 0 and downFile asks for an open-ended range.
	 */
	private long fetchFileLength(FileDomain fileDomain){
		int length=0;
		HttpURLConnection conn=null;
		try {
			 conn = (HttpURLConnection) new URL(fileDomain.getDownUrl()).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", fileDomain.getDownUrl());
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			if (conn.getResponseCode() == 200) {
				length = conn.getContentLength();
				if(length>1024){
					fileDomain.setAllLength(length);
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
		}
		Log.d(TAG, "获取到的总长度为"+length);
		return length;
	}

}
