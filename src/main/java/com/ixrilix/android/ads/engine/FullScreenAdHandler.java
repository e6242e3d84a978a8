/*
 * Fetches, shows and tracks one full-screen ad at a time. runReceiveLoop polls a shared recvStatus
 * and steps through request, image load, display, impression tracking and a refresh wait;
 * handleMessage receives codes 3, 4 and 5 and moves that state on. runClickTrackLoop polls
 * clkTrackStatus, which onFullScreenClick sets, and sends click tracking. Parsed ad data is also
 * passed to a bound BannerAd. Downloaded images are cached on external storage and listed in a
 * private file of url|||path lines. bindController must come before the first EReceiveAd step, and
 * bindView before any display message, because both loops dereference those fields.
 */
package com.ixrilix.android.ads.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.FullScreenAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

/**
 * 全屏广告处理类。
 */
public final class FullScreenAdHandler extends AdEngineBase
{    
    /**
     * 绑定的控制者，接收全屏广告请求返回的数据。
     *
     * @see BannerAd
     */
    BannerAd controller;
    
    /**
     * 空间号。
     */
    String adspaceId;
    /**
     * 全屏View.
     */
    private FullScreenAdView fullScreenView;
    
    /**
     * 全屏广告的第三方展示监测地址。
     */
    private LinkedList<String> impTrackUrls = new LinkedList<String>();
    /**
     * 全屏广告的第三方点击监测地址。
     */
    private LinkedList<String> clkTrackUrls = new LinkedList<String>();
    /** 
     * 图片URL到本地缓存路径的映射
     */
    private HashMap<String, String> localImgPaths = new HashMap<String, String>();
    public FullScreenAdHandler(Context context)
    {
        super(context);
    }
    
    /**
     * 将页面广告绑定到控制者。
     *
     * @see #controller
     */
    public final void bindController(BannerAd controller)
    {
        // The controller is stopped first, then disabled and reset to EIdle, so it starts again
        // from the idle state. adspaceId comes from getAdspaceId, while requests send the
        // full-screen id that fillAdspaceId puts in adspaceIdBuf.
        controller.stop();
        this.controller = controller;
        controller.setEnabled(false);
        controller.setRecvStatus(ERecvAdStatus.EIdle);
        adspaceId = AdManager.getAdspaceId();
        controller.start();
    }
    
    /**
     * 将全屏广告绑定到全屏View。
     *
     * @see #fullScreenView
     */
    public final void bindView(FullScreenAdView view)
    {
        // View and handler hold references to each other, so one bindView call is enough.
        // handleMessage case 4 calls setImageBitmap on this field.
        fullScreenView = view;
        fullScreenView.setAdHandler(this);
    }
    
    @Override
    protected final void saveFcInfo(String buf) {
    	// readFcInfo reads back the same file name, so the two names must change together.
    	saveFile(buf, "ixrilixFSFC.fc");
    }
    @Override
    protected final void fillAdspaceId() {
    	// adspaceIdBuf is cleared and then holds only the full-screen adspace id, which is sent as the
    	// request parameters.
    	this.adspaceIdBuf.setLength(0);
        this.adspaceIdBuf.append(AdManager.getFullScreenAdspaceId());
    }
    @Override
    protected final void resetTrackQueues() {
    	// The base queues are cleared first, then this class's lists. The click list is cleared
    	// under the same lock runClickTrackLoop takes when it removes from it.
    	super.resetTrackQueues();
    	this.impTrackUrls.clear();
        synchronized (this.clkTrackUrls) {
            this.clkTrackUrls.clear();
        }
    }
    
    @Override
    protected final String readFcInfo() {
    	return loadFile("ixrilixFSFC.fc");
    }
    @Override
    public final void stop()
    {
        // Both loops test stopped at the top of each pass, so each ends within one 50 ms pass
        // after its current step finishes.
        stopped = true;
        if (this.controller != null) {
        	// Runs AdRefreshTask once after 15 s, only if a controller has been bound.
        	new Timer().schedule(new AdRefreshTask(this), 15000L);
        }
    }
    
    @Override
    public final boolean handleMessage(Message msg)
    {
    	// Codes come from notifyAdStatus calls in the loops: 3 when third-party impressions are
    	// done, 4 with the Bitmap in msg.obj, and 5 on any failure. Every message, known or not,
    	// returns true.
    	switch (msg.what)
        {
        	case 3: // 刷新广告
        	{
        		// The loop was left in EIdle after the last third-party impression, so this starts
        		// the refresh wait.
        		this.setRecvStatus(ERecvAdStatus.ERefreshAd);
        	}
        	break;
            case 4: // 显示全屏广告
            {
                if (this.adListener != null) {
                	this.adListener.onReceiveFullScreenAd(this.fullScreenView);
                }
                this.logger.writeLog("++ onDisplayFullScreenAd");
                // The listener is told before the image is set. msg.obj must be a Bitmap, which
                // holds because code 4 is only sent with the decoded image.
                this.fullScreenView.setImageBitmap(
                    (Bitmap)msg.obj);
                // Impression tracking starts only once the image has been handed to the view.
                this.setRecvStatus(ERecvAdStatus.ESendFullScreenImpTrack);
                this.logger.writeLog("-- onDisplayFullScreenAd");
            }
            break;
            case 5: // 获取全屏广告失败
            	if (this.adListener != null) {
            		this.adListener.onFailedToReceiveFullScreenAd(this.fullScreenView);
                }
                // Any failure leads to the refresh wait, so the next request is made after
                // refreshInterval seconds rather than at once.
                this.setRecvStatus(ERecvAdStatus.ERefreshAd);
                break;
            default:break;
        }
    	return true;
    }
    @Override
    public final void runReceiveLoop()
    {
        // Every step sets its state to EIdle first and sets a next state only where the flow
        // continues. EIdle has no case, so the loop idles until a step or handleMessage changes
        // recvStatus.
        while (!this.stopped) {
	        switch (this.recvStatus) {
		        case EReceiveAd:
		        {
		            this.logger.writeLog("++ onReceiveAd");
		            this.setRecvStatus(ERecvAdStatus.EIdle);
		            InputStream inputStream = null;
			        try {
			        	String adserverURL = ""; 
			        	if (AdManager.getDebugMode()) {
			        		// When the debug URL is null no request is made, and parseAdserver
			        		// receives a null stream.
			        		adserverURL = getDebugAdserverUrl();
			        		if (adserverURL != null) {
				        		this.logger.writeLog("AdserverUrl:"+adserverURL);
				        		inputStream = this.httpClient.requestGet(adserverURL, this.adspaceIdBuf.toString());
				        	}
			        	} else {
			        		adserverURL = getAdserverUrl();
			        		this.logger.writeLog("AdserverUrl:"+adserverURL);
			        		inputStream = this.httpClient.requestGet(adserverURL, this.adspaceIdBuf.toString());
			        	}
		                
		                // The parsed fields are then passed to the controller. clickUrl, impUrl
		                // and clkTrackUrl appear both in their usual positions and again after
		                // fullScreenImgAddr.
		                parseAdserver(inputStream);
			                //用于兼容banner渠道返回数据。
			            this.controller.readAdserverInfo(this.adId, 
						            		this.adType, 
						            		this.clickUrl, 
						            		this.trackBaseUrl, 
						            		this.impUrl, 
						            		this.clkTrackUrl, 
						            		this.fcInfo, 
						            		this.refreshInterval, 
						            		this.adKind, 
						            		this.adLabel, 
						            		this.clickFlag, 
						            		this.imgAddr, 
						            		this.txtContent, 
						            		this.btnAction, 
						            		this.btnX, 
						            		this.btnY, 
						            		this.btnW, 
						            		this.btnH, 
						            		this.btnThdClkUrls, 
						            		this.btnUrl, 
						            		this.smsNumber, 
						            		this.smsBody, 
						            		this.callNumber, 
						            		this.fullScreenImgAddr, 
						            		this.clickUrl, 
						            		this.impUrl, 
						            		this.clkTrackUrl, 
						            		this.extraInfo4, 
						            		this.extraInfo5, 
						            		this.extraInfo6);
		                // The controller gets fresh track queues and the EGetImgMaterial state, so
		                // it goes on to fetch its own material using the data just given to it.
		                this.controller.resetTrackQueues();
		                this.controller.setRecvStatus(ERecvAdStatus.EGetImgMaterial);
		                // The cache map is reloaded from disk, and stale files are pruned, before
		                // the image step looks up fullScreenImgAddr in it.
		                loadLocalImgList();
	                    	//获取全屏广告图片素材
		                this.setRecvStatus(ERecvAdStatus.EGetFullScreenImgMaterial);
		                // Both lists are filled from the newly parsed strings and later drained
		                // from their last element.
		                Utils.splitTrackUrl(this.impUrl.toString(), this.impTrackUrls);
		                Utils.splitTrackUrl(this.clkTrackUrl.toString(), this.clkTrackUrls);
		                
			        } catch (Exception ex) {
			            // Status is already EIdle, so nothing runs until handleMessage turns code
			            // 5 into the refresh wait.
			            this.notifyAdStatus(5, 
			            				"Exceptions in onReceiveAd, err = " + ex.toString());
			            String msgString = "Exceptions in onReceiveAd, err = " + ex.toString();
			            this.logger.writeLog(msgString);
			            Log.e("IxriLixError", msgString);
			        } finally {
			            // Runs on every path, including when no request was made and inputStream
			            // is still null.
			            this.httpClient.closeStream(inputStream);
			            this.logger.writeLog("-- onReceiveAd");
			        }
		        }
		        break;
		        case EGetFullScreenImgMaterial:
		        {
		            this.logger.writeLog("++ onGetFullScreenImgMaterial");
		            this.setRecvStatus(ERecvAdStatus.EIdle);
		            InputStream inputStream = null;
		            try {
		            	String urlStr = this.fullScreenImgAddr.toString();
		            	// Lookup is by the exact URL string. A hit opens the cached file, and if
		            	// that file has gone since loadLocalImgList, the open throws and code 5 is
		            	// sent. A miss goes through downloadImage, which also caches.
		            	if (!this.localImgPaths.containsKey(urlStr)){
		            		inputStream = downloadImage(urlStr);
                			this.logger.writeLog("++ load remote fullScreen img");
		            	} else {
		            		inputStream = new FileInputStream(this.localImgPaths.get(urlStr));
                			this.logger.writeLog("++ load local fullScreen img");
		            	}
		                // A stream that does not decode gives null here and is reported as code 5,
		                // the same as an exception.
		                Bitmap bitmap = Utils.convertStreamToBitmap(inputStream);
		                if (bitmap != null) {
		                    this.notifyAdStatus(4, 
		                    				 bitmap);
		                } else {
		                	this.notifyAdStatus(5,
		                                     "Full Screen AdMaterial is null");
		                }
		            } catch (Exception ex) {
		                String msgString = 
		                    "Failed to get full-screen ad material, err = " +
		                    ex.toString();
		                this.notifyAdStatus(5, msgString);
		                this.logger.writeLog(msgString);
		                Log.e("IxriLixError", msgString);
		            } finally {
		                this.httpClient.closeStream(inputStream);
		                this.logger.writeLog("-- onGetFullScreenImgMaterial");
		            }
		        }
		        break;
		        case ESendFullScreenImpTrack:
		            this.logger.writeLog("++ onSendFullScreenImpTrack");
		            try {
		                // The request is trackBaseUrl followed by "203,0,0,0" and the suffix. For
		                // a trackBaseUrl of "T?e=" it is "T?e=203,0,0,0" plus the suffix. Click
		                // tracking uses "204" in the same place.
		                String str = this.trackBaseUrl.toString() + 
		                    					"203" + 
		                    					",0,0,0" + 
		                    					getTrackSuffix();
		                this.httpClient.requestSend(str);
		                this.logger.writeLog("send FullScreenImpTrack to " + str);
		            } catch (Exception ex) {
		                String msgString = 
		                    "Exceptions in onSendFullScreenImpTrack, err = " +
		                    ex.toString();
		                this.logger.writeLog(msgString);
		                Log.e("IxriLixError", msgString);
		            } finally {
		                // Set in finally, so third-party impressions are sent even when this
		                // request fails.
		                this.setRecvStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
		                this.logger.writeLog("-- onSendFullScreenImpTrack");
		            }
		        break;
		        case ESendFullScreenThdImpTrack:
		        {    
		            // One URL is sent per pass: EIdle is set here and this state is set again in
		            // finally. With 3 URLs, three passes send them last to first, and the fourth
		            // pass finds 0 and sends code 3.
		            this.setRecvStatus(ERecvAdStatus.EIdle);
		            int count = this.impTrackUrls.size();
		            this.logger.writeLog("++ onSendFullScreenThdImpTrack, Size of list is " + count);
		            if (count > 0) {
		                try {
		                    String str = this.impTrackUrls.get(count-1);
		                    this.impTrackUrls.removeLast();
		                    this.httpClient.requestSend(str);
		                    this.logger.writeLog("send FullScreenThdImpTrack to " + str);
		                } catch (Exception ex) {
		                    String msgString = 
		                        "Failed to onSendFullScreenThdImpTrack, err = " +
		                        ex.toString();
		                    this.logger.writeLog(msgString);
		                    Log.e("IxriLixError", msgString);
		                } finally {
		                    this.setRecvStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
		                    this.logger.writeLog("-- onSendFullScreenThdImpTrack");
		                }
		            } else {
		                // State stays EIdle until handleMessage handles code 3 and sets
		                // ERefreshAd.
		                this.notifyAdStatus(3, 
		                				"RefreshAd");
		                this.logger.writeLog("-- onSendFullScreenThdImpTrack");
		            }
		        }
		        break;           
		        case ERefreshAd:
		            this.logger.writeLog("++ onRefreshAd");
		            // refreshInterval is read as whole seconds. "30" sleeps 30000 ms, and a
		            // non-number or empty value falls back to 15. A negative value makes
		            // Thread.sleep throw, the empty catch swallows it, and the next request
		            // follows without a wait.
		            int delay = 15;
		            try {
		                delay = Integer.valueOf(this.refreshInterval.toString()).intValue();
		            } catch (Exception ex) {
		                //刷新间隔无效时按15秒处理。
		                delay = 15;
		            }
		            try {
		                Thread.sleep(1000 * delay);
		            } catch (Exception ex) {
		             
		            } finally {
		                // Set in finally, so an interrupted or skipped wait still starts the next
		                // request.
		                this.setRecvStatus(ERecvAdStatus.EReceiveAd);
		                this.logger.writeLog("-- onRefreshAd, delay = " + delay);
		            }
		        break;
	        }
	        try {
	            // Poll interval between state checks. It also spaces out one-per-pass sends such
	            // as the third-party tracks.
	            Thread.sleep(50);
	        } catch (InterruptedException ex1) {
	        }
        }
    }
    
    @Override
    public final void runClickTrackLoop()
    {
        // Same polling scheme as runReceiveLoop, but on clkTrackStatus. Its EIdle does nothing.
        while (!this.stopped) {
            switch (this.clkTrackStatus) {
            case ESendFullScreenClkTrack:
                this.logger.writeLog("++ onSendFullScreenClkTrack");
                // Cleared first so a click is tracked once. A later click sets the state again and
                // is tracked again.
                this.setClkTrackStatus(EClkTrack.EIdle);
                try {
                    String str = this.trackBaseUrl.toString() + 
                        					"204" + 
                        					",0,0,0" + 
                        					this.getTrackSuffix();
                    this.httpClient.requestSend(str);
                    this.logger.writeLog("send FullScreenClkTrack to " + str);
                } catch (Exception ex) {
                    String msgString = 
                        "Exceptions in onSendFullScreenClkTrack, err = " +
                        ex.toString();
                    this.logger.writeLog(msgString);
                    Log.e("IxriLixError", msgString);
                } finally {
                    // Third-party click tracks follow even when this request fails.
                    this.setClkTrackStatus(EClkTrack.ESendFullScreenThdClkTrack);
                    this.logger.writeLog("-- onSendFullScreenClkTrack");
                }
            break;
            case ESendFullScreenThdClkTrack:
            {
                // Drains one URL per 50 ms pass, last to first. When the list is empty the state
                // simply stays EIdle; no message is sent, unlike the impression path.
                this.setClkTrackStatus(EClkTrack.EIdle);
                int len = this.clkTrackUrls.size();
                this.logger.writeLog("++ onSendFullScreenThdClkTrack, Size of list is " + len);
                if (len > 0) {
                    try {
                        String str;
                        // Only the removal is locked, matching resetTrackQueues. The size check
                        // above reads the list without the lock.
                        synchronized (this.clkTrackUrls) {
                            str = this.clkTrackUrls.removeLast();
                        }
                        this.httpClient.requestSend(str);
                        this.logger.writeLog("send FullScreenThdClkTrack to " + str);
                    } catch (Exception ex) {
                        String msgString = 
                            "Failed to onSendFullScreenThdClkTrack, err = " +
                            ex.toString();
                        this.logger.writeLog(msgString);
                        Log.e("IxriLixError", msgString);
                    } finally {
                        this.setClkTrackStatus(EClkTrack.ESendFullScreenThdClkTrack);
                        this.logger.writeLog("-- onSendFullScreenThdClkTrack");
                    }
                }
            }
            break;                
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex1) {
            }
        }
    }
    
    /**
     * 用浏览器打开全屏广告点击地址，并发送点击监测。
     */
    public final void onFullScreenClick()
    {
        this.logger.writeLog("++ onFullScreenClick");
        this.logger.writeLog("++ open " + this.clickUrl + " with browser");
        // The browser opens at clickUrl before click tracking is flagged.
        AdEngine.getAdEngine().openBrowser(this.clickUrl.toString());
        this.logger.writeLog("-- open browser");
        // Click tracking is only flagged here; runClickTrackLoop sends it after the browser has been
        // opened.
        this.setClkTrackStatus(EClkTrack.ESendFullScreenClkTrack);
        this.logger.writeLog("-- onFullScreenClick");
    }
	
    /**
     * 下载图片并且缓存到本地
     */
    private InputStream downloadImage(String urlStr) {
    	// loaded records whether any bytes reached the cache file. The outer catch uses it to
    	// choose its fallback.
    	boolean loaded = false;
    	InputStream inputStream = null;
    	try {
    		this.logger.writeLog("++ start to download Img file" + urlStr);
    		// All cached images live in this one directory, which cleanImgCache prunes.
    		File localPath = new File("/sdcard/ad/fsImg");
    		if (!localPath.exists()) {
	            localPath.mkdirs();
	        }
	        inputStream = this.httpClient.requestGet(urlStr);
	    	// The name is a 14-digit timestamp followed by fsImg.tmp. Two downloads in the same
	    	// second give the same name, so any existing file is deleted first and replaced.
	    	File outputFile = new File(localPath, Utils.getNowTime("yyyyMMddHHmmss") + "fsImg.tmp");
	        if (outputFile.exists()) 
	        	outputFile.delete();
	        loaded = false;
	        try (FileOutputStream writer = new FileOutputStream(outputFile)) {
	    		//保存到本地文件
	        	byte[] buffer = new byte[16384];
	        	int bytesRead;
	        	// Copies in 16 KB chunks until read returns 0 or -1. A stream with no data leaves
	        	// loaded false and an empty file.
	        	while((bytesRead = inputStream.read(buffer)) > 0) {
	    			writer.write(buffer, 0, bytesRead);
	    			loaded = true;
	        	}
	        	this.httpClient.closeStream(inputStream);
	        	writer.flush();
	        	writer.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	// A partially written file is removed, and is neither listed nor opened: the
	        	// failure goes on to the fallback.
	        	if (outputFile.exists()) {
	        		outputFile.delete();
	        	}
	        	// Rethrown so the outer catch can choose a fallback using loaded.
	        	throw e;
	        }
        
        	//加入本地图片路径列表，返回本地文件流
    		this.localImgPaths.put(urlStr, outputFile.getAbsolutePath());
    		// The whole map is written out again after each download, so the list on disk keeps up
    		// with memory.
    		saveLocalImgList();
			// Returns a fresh stream on the cached copy, since the network stream was consumed and
			// closed above.
			return new FileInputStream(outputFile.getAbsolutePath());
    	 } catch (Exception e) {
        	String msgString = "Failed to download Img file, err = " + e.toString();
        	this.logger.writeLog(msgString);
            Log.e("IxriLixError", msgString);
            // If nothing was written, for example because the file could not be created, the
            // unread network stream is returned as is. If bytes had been written, it is closed and
            // the URL is requested again, and that second stream is not cached.
            if ((!loaded) && inputStream != null) {
            	return inputStream;
            } else {
            	this.httpClient.closeStream(inputStream);
            	return this.httpClient.requestGet(urlStr);
            }
    	 }
    }
    
    /**
     * Deletes every file in the cache directory whose absolute path is not a value in
     * localImgPaths. It does nothing if the directory does not exist.
     */
    private void cleanImgCache() {
    	File localPath = new File("/sdcard/ad/fsImg");
        if (localPath.exists()) {
        	File[] list = localPath.listFiles();
        	for (File file : list) {
	        	if (!this.localImgPaths.containsValue(file.getAbsolutePath())) {
	        		file.delete();
	        	}
		    	 
        	}
        }
    }
    
    /**
     * 载入本地图片列表
     */
    private void loadLocalImgList() {
        this.logger.writeLog("loadLocalFSImgList");
    	FileInputStream fi = null;  
        InputStreamReader ir = null;
    	char[] input;
        try {
        	// The buffer holds one char per byte of the file, and the whole file is read in a
        	// single call.
        	input = new char[(int)this.context.getFileStreamPath("ixrilixFSImgs.fc").length()];
        	fi = this.context.openFileInput("ixrilixFSImgs.fc");
        	ir = new InputStreamReader(fi);
    		ir.read(input);
    		String fcString = new String(input);
    		// The map is cleared only after the read succeeds. If the list file is missing,
    		// openFileInput throws and the in-memory entries stay as they were.
    		this.localImgPaths.clear();
    		
    		// Each record is url|||path. A record without "|||" gives indexOf -1, substring
    		// throws, and the rest of the records are skipped while entries already added remain.
    		for (String record : fcString.split("\n")) {
    			int splitPoint = record.indexOf("|||");
    			String key = record.substring(0, splitPoint);
    			String path = record.substring(splitPoint + 3);
    			File file = new File(path);
    			// Keeps only entries whose file still exists and whose name
    			// Utils.isCachedFileTimeout does not reject. Dropped files are then deleted by
    			// cleanImgCache.
    			if (file.exists() && (!Utils.isCachedFileTimeout(file.getName()))) {
    				localImgPaths.put(key, path);
    			}
    		}		
        } catch (Exception ex) {
            this.logger.writeLog("Exceptions in loadLocalFSImgList , err = " + ex.toString());
        } finally {
        	try {
        		if (ir != null) {
        			ir.close();
        		}
	        	if (fi != null) {
	        		fi.close();
	        	}
	        	// Pruning runs even after a failed read, but is skipped if a close throws, because
	        	// it shares this try block.
	        	cleanImgCache();
        	} catch (IOException ex1) {
        		this.logger.writeLog("Exceptions in loadLocalFSImgList , err = " + ex1.toString());
        	}
        }
    }
    
    /**
     * 保存本地图片列表
     */
    private void saveLocalImgList() {
        this.logger.writeLog("saveLocalFSImgList");
        OutputStreamWriter or = null;
        FileOutputStream fo = null;
        try {
        	// MODE_PRIVATE replaces the previous list, so the file always mirrors the current map.
        	fo = context.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
   			or = new OutputStreamWriter(fo);
        	// One line per entry in the url|||path form that loadLocalImgList splits. Entry order
        	// follows the HashMap.
        	for (String key : this.localImgPaths.keySet()) {
        		or.write(key);
        		or.write("|||");
        		or.write(this.localImgPaths.get(key));
        		or.write("\n");
        	}
        	or.flush();
        } catch (Exception ex) {
            this.logger.writeLog("Exceptions in saveLocalFSImgList, err = " + ex.toString());
        } finally {
            try {
                if ( or != null) {
                	or.close();
                }
                if ( fo != null) {
                	fo.close();
                }
            } catch (IOException ex3) {
            }
        }    	
    }
    
}
