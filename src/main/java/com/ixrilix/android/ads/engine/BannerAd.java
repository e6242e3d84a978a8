/*
 * Runs a banner ad through two polling state machines and shows it on the bound AdView instances.
 * runReceiveLoop moves recvStatus through request, image fetch, impression tracking and timed
 * refresh, and runClickTrackLoop moves clkTrackStatus through click and button tracking; both
 * loops check their state every 50 ms. The status codes given to notifyAdStatus (1 success, 2
 * failure, 3 refresh) match the cases in handleMessage, which shows the ad, calls the listener and
 * sets the next receive state. Downloaded images are cached under /sdcard/ad/bnImg, and a private
 * file maps each image URL to its cached path.
 */
package com.ixrilix.android.ads.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Common.EAdModel;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

public final class BannerAd extends AdEngineBase {
	
	/**
	 * Views registered through addAdView; handleMessage shows each ad on every one of them and
	 * passes each one to the listener callbacks.
	 */
	private LinkedList<AdView> adViews;
	/**
	 * Image URL to absolute path of its cached copy. It is filled by downloadBannerImg, rebuilt by
	 * loadLocalBannerImgList and written out by saveLocalBannerImgList.
	 */
	private HashMap<String, String> localImgPaths;
    /**
     * Gates the EReceiveAd step. While false the state stays EReceiveAd, so the loop keeps polling
     * and requests an ad as soon as it is set back to true.
     */
    private boolean enabled;

	public BannerAd(Context context) {
		super(context);
		this.adViews = new LinkedList<AdView>();
		this.localImgPaths = new HashMap<String, String>();
		this.enabled = true;
	}

	/**
	 * Uses the same file name that readAdserverInfo writes the parsed FC value to, so either path
	 * replaces what readFcInfo returns.
	 */
	@Override
	protected final void saveFcInfo(String fcInfo){
	    saveFile(fcInfo, "ixrilixFC.fc");
	}
	
	@Override
	protected final String readFcInfo(){
		return loadFile("ixrilixFC.fc");
	}

	final void setEnabled(boolean enabled){
	    this.enabled = enabled;
	}
	
	/**
	 * Null is ignored. The view is also handed this engine through bindAdEngine.
	 */
	public final void addAdView(AdView mAdView){
		if(null != mAdView){
			this.adViews.add(mAdView);
			mAdView.bindAdEngine(this);
		}
	}
	
	/**
	 * Only removes the view from the list, so it gets no more display or listener calls; nothing
	 * is done to its binding.
	 */
	public final void removeAdView(AdView mAdView){
		if(null != mAdView){
		    if (this.adViews.contains(mAdView))
		    {
		        this.adViews.remove(mAdView);
		    }
		}
	}

	// 设置点击地址
	public final void setClickUrl(String url){
		// A non-empty clickFlag is what lets onClick open the URL, so setting it to "2" enables
		// clicks for a URL set here.
		clickUrl.setLength(0);
		clickUrl.append(url);
		clickFlag.setLength(0);
		clickFlag.append("2");
	}

	/**
	 * A touch inside the button rectangle runs the button action; any other touch falls through to
	 * onClick.
	 */
	public final void handleTouch(AdView mAdView,MotionEvent event) {
		float x,y;
		x = event.getX();
		y = event.getY();
		try
		{
		    // With no button action, every touch is a plain click.
		    if(this.btnAction.length() > 0)
		    {
		        int ix = Integer.valueOf(btnX.toString());
		        int iy = Integer.valueOf(btnY.toString());
		        int iw = Integer.valueOf(btnW.toString());
		        int ih = Integer.valueOf(btnH.toString());
		        // Rect is built from position plus size. For example btnX=10, btnY=20, btnW=100,
		        // btnH=40 gives (10,20,110,60), so a touch at (50,30) is inside; the right and
		        // bottom edges are excluded. Non-numeric values throw here and the catch only
		        // logs, so no click happens.
		        Rect rect = new Rect(ix, iy, ix + iw, iy + ih);
		        if(rect.contains((int)x, (int)y))
		        {
		            // Button tracking is queued before the action runs, so it is sent even when
		            // the action text matches none of the three cases.
		            setClkTrackStatus(EClkTrack.ESendBtnClkTrack);
		            if(btnAction.toString().equalsIgnoreCase("down"))
	                {
	                    logger.writeLog("++ open " + btnUrl + " with browser");
	                    AdEngine.getAdEngine().openBrowser(btnUrl.toString());
	                    logger.writeLog("-- open browser");
	                }
		            else if(btnAction.toString().equalsIgnoreCase("sms")){
		                // With no listener the SMS is always sent; a listener returning false
		                // stops it.
		                if(adListener == null || adListener.OnRecvSms(mAdView, "SMS:" + smsBody + " To:" + smsNumber))
		                {
		                    logger.writeLog("++ send sms to number " + smsNumber.toString());
		                    AdEngine.getAdEngine().sendSms(smsNumber.toString(), smsBody.toString());
		                    logger.writeLog("-- send sms");
		                }
		            }
		            else if(btnAction.toString().equalsIgnoreCase("call")){
		                logger.writeLog("++ make call to number " + callNumber.toString());
		                AdEngine.getAdEngine().makeCall(callNumber.toString());
		                logger.writeLog("-- make call");
		            }
		        }
		        else
		        {
		            onClick();
		        }
		    }
		    else
		    {
		        onClick();
		    }
		}
		catch(Exception e)
		{
		    String msg = "Failed to AdView.onTouchEvent, err = " + e.toString();
		    logger.writeLog(msg);
		}
	}
	
	/**
	 * Does nothing unless clickFlag is non-empty; otherwise opens clickUrl and starts the
	 * click-tracking chain in runClickTrackLoop.
	 */
	public final void onClick(){
		logger.writeLog("++ onClick");
		if(clickFlag.length() > 0){
			logger.writeLog("++ open " + clickUrl + " with browser");
		    AdEngine.getAdEngine().openBrowser(clickUrl.toString());
		    logger.writeLog("-- open browser");
		    setClkTrackStatus(EClkTrack.ESendClkTrack);
		    logger.writeLog("-- onClick");
		}
	}
	
	/**
	 * Copies each parsed value into the inherited buffer of the same name, sets the ad model from
	 * it and saves the FC value. resetBuffers runs before the appends.
	 */
	final void readAdserverInfo(
			StringBuffer adId,
			StringBuffer adType, 
			StringBuffer clickUrl, 
			StringBuffer trackBaseUrl,
			StringBuffer impUrl, 
			StringBuffer clkTrackUrl, 
			StringBuffer fcInfo,
			StringBuffer refreshInterval,
			StringBuffer adKind,
			StringBuffer adLabel,
			StringBuffer clickFlag,
			StringBuffer imgAddr,
			StringBuffer txtContent,
			StringBuffer btnAction,
			StringBuffer btnX,
			StringBuffer btnY,
			StringBuffer btnW,
			StringBuffer btnH,
			StringBuffer btnThdClkUrls,
			StringBuffer btnUrl,
			StringBuffer smsNumber,
			StringBuffer smsBody,
			StringBuffer callNumber,
			StringBuffer fullScreenImgAddr,
			StringBuffer extraInfo1,
			StringBuffer extraInfo2,
			StringBuffer extraInfo3,
			StringBuffer extraInfo4,
			StringBuffer extraInfo5,
			StringBuffer extraInfo6)
	{
		resetBuffers();
		
		this.adId.append(adId);
		this.adType.append(adType);
		this.clickUrl.append(clickUrl);
		this.trackBaseUrl.append(trackBaseUrl);
		this.impUrl.append(impUrl);
		this.clkTrackUrl.append(clkTrackUrl);
		this.fcInfo.append(fcInfo);
		this.refreshInterval.append(refreshInterval);
		this.adKind.append(adKind);
		this.adLabel.append(adLabel);
		this.clickFlag.append(clickFlag);
		this.imgAddr.append(imgAddr);
		this.txtContent.append(txtContent);
		this.btnAction.append(btnAction);
		this.btnX.append(btnX);
		this.btnY.append(btnY);
		this.btnW.append(btnW);
		this.btnH.append(btnH);
		this.btnThdClkUrls.append(btnThdClkUrls);
		this.btnUrl.append(btnUrl);
		this.smsNumber.append(smsNumber);
		this.smsBody.append(smsBody);
		this.callNumber.append(callNumber);
		this.fullScreenImgAddr.append(fullScreenImgAddr);
		this.extraInfo1.append(extraInfo1);
		this.extraInfo2.append(extraInfo2);
		this.extraInfo3.append(extraInfo3);
		this.extraInfo4.append(extraInfo4);
		this.extraInfo5.append(extraInfo5);
		this.extraInfo6.append(extraInfo6);
		
		// 赋值广告类型
        readAdModel();
        
        // 保存FC信息
        saveFile(this.fcInfo.toString(), "ixrilixFC.fc");
        
        logger.writeLog(this.adType + " : ");
        logger.writeLog("ImpUrl:" + this.impUrl.toString());
        logger.writeLog("ClkUrl:" + this.clickUrl.toString());
        logger.writeLog("FC:" + this.fcInfo.toString());
        logger.writeLog("FullScreenImgAddr:" + this.fullScreenImgAddr.toString());
        // 如果是图片广告
        if (EAdModel.EAdTXT != this.adModel && EAdModel.EAdNONE != this.adModel)
            logger.writeLog("ImgAddr:" + this.imgAddr.toString());
        logger.writeLog("-- readAdserverInfo");
	}
	
	/**
	 * Returns only when stopped is set. Each step sets the next state itself, and EIdle waits
	 * until handleMessage sets a new one.
	 */
	@Override
	public final void runReceiveLoop(){
		while(true){
		    if(this.stopped) return;
		    
			switch(recvStatus){
				case EReceiveAd:
				    if (enabled){
				    	// 获取广告数据
				    	logger.writeLog("++ onReceiveAd");
				    	// Switching to EIdle first means the next pass does not send a second
				    	// request while this one is handled.
				    	setRecvStatus(ERecvAdStatus.EIdle);
				    	InputStream stream = null;
				    	try{
				    	    String requestUrl;
				    	    if (AdManager.getDebugMode()) {
				    	        requestUrl = getDebugAdserverUrl();
				    	        if (requestUrl != null) {
				    	            logger.writeLog("AdserverUrl:" + requestUrl);
				    	            stream = httpClient.requestGet(requestUrl, adspaceIdBuf.toString());
				    	        }
				    	    } else {
				    	        requestUrl = getAdserverUrl();
				    	        logger.writeLog("AdserverUrl:" + requestUrl);
				    	        stream = httpClient.requestGet(requestUrl, adspaceIdBuf.toString());
				    	    }
				    		// In debug mode with no debug URL, stream is still null when it is
				    		// passed to parseAdserver.
				    		parseAdserver(stream);
				    		// 判断广告模式是文字广告还是图片广告
				    		if(EAdModel.EAdTXT == adModel){
				    			// Text ads need no download and are reported right away; image
				    			// models go on to EGetImgMaterial, which loads the cached-image
				    			// map first so cache hits can be found.
				    			notifyAdStatus(1, this.txtContent.toString());
				    		}
				    		else if(EAdModel.EAdJPG == adModel ||
				    				EAdModel.EAdPNG == adModel ||
				    				EAdModel.EAdGIF ==adModel){
				    			// 获取图片素材缓存列表
				    			loadLocalBannerImgList();
							    setRecvStatus(ERecvAdStatus.EGetImgMaterial);
				    		}
				    		else{
				    			// Any other model is reported through the catch as failure code 2,
				    			// which also skips splitTrackUrls.
				    			throw new XmlPullParserException("Invalidate mAdModel");
				    		}
				    		// The third-party lists are filled on this thread after the success
				    		// notice for text ads, and before the image step runs for image ads.
				    		splitTrackUrls();
				    	}catch(Exception e){
				    		String msg = "Exceptions in onReceiveAd, err = " + e.toString();
				    		notifyAdStatus(2, msg);
				    		logger.writeLog(msg);
				    		Log.e("IxriLixError", msg);
				    	}finally{
				    		httpClient.closeStream(stream);
				    	    logger.writeLog("-- onReceiveAd");
				    	}
				    }
					break;
				case EGetImgMaterial:
					loadImgMaterial();
					break;
				case ESendImpTrack:
					// 发送曝光跟踪
					logger.writeLog("++ onSendImpTrack");
					try
					{
						// Impression, click and button URLs differ only in the code after
						// trackBaseUrl: "2" here, "1" for clicks and "200" for button clicks, each
						// followed by ",0,0,0" and getTrackSuffix().
						String impTrackUrl = trackBaseUrl.toString() + "2" + ",0,0,0" + getTrackSuffix();
						httpClient.requestSend(impTrackUrl);
						logger.writeLog("send ImpTrack to " + impTrackUrl);
					}
					catch(Exception e)
					{
					    String msg = "Exceptions in onSendImpTrack, err = " + e.toString();
					    logger.writeLog(msg);
					    Log.e("IxriLixError", msg);
					}
					finally
					{
					    // Set in finally so third-party impressions are still sent when this
					    // request fails.
					    setRecvStatus(ERecvAdStatus.ESendThdImpTrack);
					    logger.writeLog("-- onSendImpTrack");
					}
					break;
				case ESendThdImpTrack:
					// 发送第三方曝光监测
					setRecvStatus(ERecvAdStatus.EIdle);
					// Sends one URL per pass and sets this state again, so the list drains one URL
					// about every 50 ms. With three URLs there are three sends, and a fourth pass
					// finds the list empty and asks for a refresh.
					int thdImpCount = thdImpTrackUrls.size();
					logger.writeLog("++ onSendThdImpTrack, Size of list is " + thdImpCount);
					if(thdImpCount > 0){
						try
						{
							// The tail is removed before sending, so URLs go out from last to
							// first and a failed send is not retried.
							String url = thdImpTrackUrls.get(thdImpCount - 1);
							thdImpTrackUrls.removeLast();
							httpClient.requestSend(url);
							logger.writeLog("send ThdImpTrack to " + url);
						}
						catch(Exception e)
						{
						    String msg = "Failed to onSendThdImpTrack, err = " + e.toString();
						    logger.writeLog(msg);
						    Log.e("IxriLixError", msg);
						}
						finally
						{
						    setRecvStatus(ERecvAdStatus.ESendThdImpTrack);
						}
					}
					else{
					    notifyAdStatus(3, "RefreshAd");
					}
					logger.writeLog("-- onSendThdImpTrack");
					break;
				case ERefreshAd:
					// 广告刷新：sleep(delay)
					logger.writeLog("++ onRefreshAd");
					// Fallback when refreshInterval is empty or not a number; for example "30"
					// gives a 30000 ms sleep and "0" gives none.
					int delay = 15;
					try
					{
						delay = Integer.valueOf(refreshInterval.toString());
					}
					catch(Exception e){
					    // 解析失败时使用默认的15秒
					}
					finally{
					    try
					    {
					        // The loop thread is blocked for the whole interval, so stopped is
					        // only checked again after it ends; an interrupted sleep still goes on
					        // to EReceiveAd.
					        Thread.sleep(delay * 1000);
					    }
					    catch(Exception e){
					    }
					    finally{
					        setRecvStatus(ERecvAdStatus.EReceiveAd);
					        logger.writeLog("-- onRefreshAd, delay = " + delay);
					    }
					}
					break;
					default:
						break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
	    }
	}

	/**
	 * Same polling pattern as runReceiveLoop, but it loops while stopped is false and has no
	 * refresh step: when a third-party list is empty the state stays EIdle.
	 */
	@Override
	public final void runClickTrackLoop(){
		while(!stopped){
			switch(clkTrackStatus){
				case ESendClkTrack:
					// 向广告机发送点击监测
					logger.writeLog("++ onSendClkTrack");
					// Cleared first so the click is not sent again on the next pass while it is
					// handled.
					setClkTrackStatus(EClkTrack.EIdle);
					try
					{
						String clickTrackUrl = trackBaseUrl.toString() + "1" + ",0,0,0" + getTrackSuffix();
						httpClient.requestSend(clickTrackUrl);
						logger.writeLog("send ClkTrack to " + clickTrackUrl);
					}
					catch(Exception e)
					{
						String msg = "Exceptions in onSendClkTrack, err = " + e.toString();
						logger.writeLog(msg);
						Log.e("IxriLixError", msg);
					}
					finally
					{
					    setClkTrackStatus(EClkTrack.ESendThdClkTrack);
					    logger.writeLog("-- onSendClkTrack");
					}
					break;
				case ESendThdClkTrack:
					// 向第三方发送点击监测
					setClkTrackStatus(EClkTrack.EIdle);
					int thdClkCount = thdClkTrackUrls.size();
					logger.writeLog("++ onSendThdClkTrack, Size of list is " + thdClkCount);
					// Removal is done under the list's lock, and it happens before the send, so
					// each URL is sent at most once whether the request works or not.
					if(thdClkCount > 0){
						try
						{
							String url;
							synchronized (thdClkTrackUrls) {
								url = thdClkTrackUrls.removeLast();
							}
							httpClient.requestSend(url);
							logger.writeLog("send ThdClkTrack to " + url);
						}
						catch(Exception e)
						{
						    String msg = "Failed to onSendThdClkTrack, err = " + e.toString();
						    logger.writeLog(msg);
						    Log.e("IxriLixError", msg);
						}
						finally
						{
						    setClkTrackStatus(EClkTrack.ESendThdClkTrack);
						    logger.writeLog("-- onSendThdClkTrack");
						}
					}
					break;
				case ESendBtnClkTrack:
					logger.writeLog("++ onSendBtnClkTrack");
					setClkTrackStatus(EClkTrack.EIdle);
					try
					{
						String clickBtnTrackUrl = trackBaseUrl.toString() + "200" + ",0,0,0" + getTrackSuffix();
						httpClient.requestSend(clickBtnTrackUrl);
						logger.writeLog("send BtnClkTrack to " + clickBtnTrackUrl);
					}
					catch(Exception e)
					{
						String msg = "Exceptions in onSendBtnClkTrack, err = " + e.toString();
					    logger.writeLog(msg);
					    Log.e("IxriLixError", msg);
					}
					finally
					{
					    // As with normal clicks, the third-party button URLs are sent after the
					    // button track URL whether or not it succeeded.
					    setClkTrackStatus(EClkTrack.ESendBtnThdClkTrack);
					    logger.writeLog("-- onSendBtnClkTrack");
					}
					break;
				case ESendBtnThdClkTrack:
					// 向第三方发送按钮点击监测
					setClkTrackStatus(EClkTrack.EIdle);
					int btnThdClkCount = btnThdClkTrackUrls.size();
					logger.writeLog("++ onSendBtnThdClkTrack, Size of list is " + btnThdClkCount);
					if(btnThdClkCount > 0){
						try
						{
							String url;
							synchronized (btnThdClkTrackUrls) {
								url = btnThdClkTrackUrls.removeLast();
							}
							httpClient.requestSend(url);
							logger.writeLog("send btnthdclktrack to " + url);
						}
						catch(Exception e)
						{
						    String msg = "Failed to onSendBtnThdClkTrack, err = " + e.toString();
						    logger.writeLog(msg);
						    Log.e("IxriLixError", msg);
						}
						finally
						{
						    setClkTrackStatus(EClkTrack.ESendBtnThdClkTrack);
						    logger.writeLog("-- onSendBtnThdClkTrack");
						}
					}
					break;
				default:
					break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 下载远程图片到相应的路径，如果下载失败，返回流对象
	 * 如果下载成功，读取文件流返回
	 */
    private InputStream downloadBannerImg(String url)
    {
        // A non-null stream here with downloadSuccess false means the request gave a stream but
        // nothing was written from it.
        InputStream is = null;
        
        boolean downloadSuccess = false;
        
        try
        {
            logger.writeLog("++ start to download Banner Img file" + url);
            
            // 下载旗帜图，首先确保下载文件夹存在
            File fileDir = new File("/sdcard/ad/bnImg");
            // The cache folder is created when missing; the file name starts with the current time
            // in yyyyMMddHHmmss form, which the cache list later checks for expiry.
            if(!fileDir.exists())
                fileDir.mkdirs();
            
            // 网络请求结果流
            is = httpClient.requestGet(url);
            
            // 创建文件
            File file = new File(fileDir, Utils.getNowTime("yyyyMMddHHmmss") + "bnImg.tmp");
            // A name clash can only come from two downloads in the same second; the old file is
            // removed first.
            if(file.exists())
                file.delete();
            
            try (FileOutputStream fos = new FileOutputStream(file))
            {
                int len = 0;
                byte[] buf = new byte[16*1024];
                // Copies in 16 KB chunks. downloadSuccess turns true after the first chunk that
                // has bytes, so a stream that gives no bytes leaves it false.
                while((len = is.read(buf)) > 0)
                {
                    fos.write(buf, 0, len);
                    downloadSuccess = true;
                }
                
                httpClient.closeStream(is);  // 释放网络请求结果流
                fos.flush();
                fos.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // 写入失败时删除不完整的文件
                if(file.exists())
                    file.delete();
                // Rethrown to the outer catch, which logs it and goes on to the fallback below.
                throw ex;
            }
            
            // The map is saved only after a full write, so the list file never points at a partial
            // download.
            this.localImgPaths.put(url, file.getAbsolutePath());
            saveLocalBannerImgList();
            
            // On success the caller reads the image back from the saved file.
            return (new FileInputStream(file.getAbsolutePath()));
        }
        catch (Exception ex) {
            String msg = "Failed to download Banner Img file, err = " + ex.toString();
            logger.writeLog(msg);
            Log.e("IxriLixError", msg);
        }
        catch (Throwable t) {
            if(downloadSuccess || is == null)
                httpClient.requestGet(url);
            throw t;
        }
        // Reached only after a failure. An unused network stream is returned as it is; otherwise
        // the old stream is closed and a fresh request's stream is returned.
        if(is != null && !downloadSuccess)
            return is;
        httpClient.closeStream(is);
        return httpClient.requestGet(url);
    }
		
	/**
	 * Sets the state to EIdle, gets an image stream from the cache or the network, decodes it for
	 * the ad model and reports code 1 with the decoded material, or code 2 on failure. The stream
	 * is closed in every case.
	 */
	private void loadImgMaterial(){
		logger.writeLog("++ onGetImgMaterial");
		setRecvStatus(ERecvAdStatus.EIdle);
		InputStream stream = null;
		try{
			String url = imgAddr.toString();
			if(EAdModel.EAdNONE == adModel || EAdModel.EAdTXT == adModel){
				stream = null;
			}
			else{
			    // The lookup key is the exact image URL, so any change in the URL text means a new
			    // download.
			    if(!this.localImgPaths.containsKey(url))
                {
                    stream = this.downloadBannerImg(url);
                    logger.writeLog("++ load remote banner img");
                }
                else
                {
                    stream = new FileInputStream(this.localImgPaths.get(url));
                    logger.writeLog("++ load local banner img");
                }
			}
			if(EAdModel.EAdJPG == adModel){
				Bitmap bitmap = Utils.convertStreamToBitmap(stream);
				if(null != bitmap)
					notifyAdStatus(1, bitmap);
				else
				    notifyAdStatus(2, "JPG AdMaterial is null");
			}
			else if(EAdModel.EAdPNG == adModel){
				Bitmap bitmap = Utils.convertStreamToBitmap(stream);
				if(null != bitmap)
					notifyAdStatus(1, bitmap);
				else
				    notifyAdStatus(2, "PNG AdMaterial is null");
			}
			else if(EAdModel.EAdGIF == adModel){
				// GIF data is passed on as raw bytes for showGif instead of being decoded, so it
				// is read one byte at a time into memory.
				OutputStream os = new ByteArrayOutputStream();
				int c;
				while((c = stream.read()) != -1){
					os.write(c);
				}
				byte[] data = ((ByteArrayOutputStream)os).toByteArray();
				if(null != data){
					notifyAdStatus(1, data);
				}
				os.close();
			}
		}catch(Exception e){
		    String msg = "Failed to get ad material, err = " + e.toString();
		    notifyAdStatus(2, msg);
		    logger.writeLog(msg);
		    Log.e("IxriLixError", msg);
		}finally{
			httpClient.closeStream(stream);
			logger.writeLog("-- onGetImgMaterial, AdModel = " + adModel);
		}
	}

	/**
	 * Fills the buffer that runReceiveLoop sends with every ad request, from the value AdManager
	 * holds at call time.
	 */
	@Override
	protected final void fillAdspaceId()
	{
		adspaceIdBuf.setLength(0);
		adspaceIdBuf.append(AdManager.getAdspaceId());
	}

	/**
     * 删除cache目录里面所有不需要的文件
     */
    private void cleanBannerImgCache()
    {
        // Deletes every file in the cache folder whose path is not a value in localImgPaths,
        // including expired entries just dropped from the map.
        File fileDir = new File("/sdcard/ad/bnImg");
        if (!fileDir.exists()) return;
        File[] files = fileDir.listFiles();
        for (File file : files)
        {
            if (!this.localImgPaths.containsValue(file.getAbsolutePath()))
                file.delete();
        }
    }
    
    /**
     * 读取本地缓存图片地址列表
     */
    private void loadLocalBannerImgList()
    {
        logger.writeLog("loadLocalBannerImgList");
        InputStreamReader reader = null;
        FileInputStream fin = null;
        try
        {
            // The char array is sized by the file's byte length, and one read call is used to fill
            // it.
            char[] tempchars = new char[(int)context.getFileStreamPath("ixrilixBNImgs.fc").length()];
            fin = context.openFileInput("ixrilixBNImgs.fc");
            reader = new InputStreamReader(fin);
            reader.read(tempchars);
            String temp = new String(tempchars);
            // The map is cleared only after the file has opened; a missing file throws first and
            // keeps the current entries.
            this.localImgPaths.clear();
            
            // Each line is "url|||path". A line without the separator makes substring throw, which
            // ends the loop; entries read before it stay and the rest are lost. An empty file
            // gives one empty line and an empty map.
            String[] items = temp.split("\n");
            String urlKey, imgPath;
            int splitPos = 0;
            for (String item : items)
            {
                splitPos = item.indexOf("|||");
                urlKey = item.substring(0, splitPos);
                imgPath = item.substring(splitPos + "|||".length());
                File imgFile = new File(imgPath);
                // 如果文件存在并且文件名没有超时
                if(imgFile.exists() && !Utils.isCachedFileTimeout(imgFile.getName()))
                	this.localImgPaths.put(urlKey, imgPath);
            }
        }
        catch (Exception e)
        {
            logger.writeLog("Exceptions in loadLocalBannerImgList , err = " + e.toString());
        }
        finally
        {
            try
            {
            	if(reader != null)
            		reader.close();
            	if(fin != null)
            		fin.close();
                // Runs in finally so the cache folder is trimmed to the map even when reading
                // failed.
                cleanBannerImgCache();
            }
            catch (IOException e)
            {
                logger.writeLog("Exceptions in loadLocalBannerImgList , err = " + e.toString());
            }
        }
    }
    
    /**
     * 保存本地缓存的图片地址列表
     */
    private void saveLocalBannerImgList()
    {
        logger.writeLog("saveLocalBannerImgList");
        FileOutputStream fout = null;
        OutputStreamWriter writer = null;
        try
        {
            // MODE_PRIVATE replaces the whole file, so it always mirrors the current map.
            fout = context.openFileOutput("ixrilixBNImgs.fc", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fout);
            String urlKey, imgPath;
            for (Iterator<String> itr = this.localImgPaths.keySet().iterator(); itr.hasNext();)
            {
                urlKey = itr.next();
                imgPath = this.localImgPaths.get(urlKey);
                writer.write(urlKey);
                writer.write("|||");
                writer.write(imgPath);
                // The trailing newline adds no empty entry when loading, because split drops
                // trailing empty strings.
                writer.write("\n");
            }
            writer.flush();
        }
        catch (Exception e)
        {
            logger.writeLog("Exceptions in saveLocalBannerImgList, err = " + e.toString());
        }
        finally
        {
            try
            {
            	if(writer != null)
            		writer.close();
               	if(fout != null)
            		fout.close();
            }
            catch (IOException e)
            {
            }
        }
	}
	
	/**
	 * Runs the step for each status code and returns true for every message, including unknown
	 * codes.
	 */
	@Override
	public final boolean handleMessage(Message msg)
	{
		switch (msg.what) {  
			case 3:
				// 刷新广告
				setRecvStatus(ERecvAdStatus.ERefreshAd);
				break;
			case 1:
		        // 广告请求成功通知
		        if(null != adListener){
		        	for(AdView adView : adViews){
		        		// The first success reports onReceiveAd and later ones onRefreshAd,
		        		// because refreshed is set to true below and is not reset in this class.
		        		if(refreshed){
		        			adListener.onRefreshAd(adView);
		        		}
		        		else{
		        			adListener.onReceiveAd(adView);
		        		}
		        	}
		        }
		        logger.writeLog("++ onDisplayAd, mAdModel = " + adModel);
				refreshed = true;
				for(AdView mAdView : adViews){
					try{
					    if(EAdModel.EAdTXT == adModel){
					    	mAdView.showText(txtContent.toString());
					    }
					    else if(EAdModel.EAdJPG == adModel || EAdModel.EAdPNG == adModel){
					    	// msg.obj must match the model: a Bitmap for JPG or PNG and a byte
					    	// array for GIF. A bad cast is caught for each view, so the other
					    	// views still show the ad.
					    	mAdView.showBitmap((Bitmap)msg.obj);
					    }
					    else if(EAdModel.EAdGIF == adModel){
					    	mAdView.showGif((byte[])msg.obj);
					    }
					}catch(Exception e){
					    String m = "Failed to DisplayAd, err = " + e.toString();
					    Log.e("IxriLixError", m);
					}
				}
				// Impression tracking starts only after at least one display attempt, then leads
				// through third-party impressions to a refresh.
				displayed = true;
				// 设置曝光监测状态
			    setRecvStatus(ERecvAdStatus.ESendImpTrack);
				logger.writeLog("-- onDisplayAd");
				break;
			case 2:
				// 广告请求失败通知
		        if(null != adListener){
		        	for(AdView mAdView:adViews){
		        		if(refreshed){
		        			adListener.onFailedToRefreshAd(mAdView);
		        		}
		        		else{
		        			adListener.onFailedToReceiveAd(mAdView);
		        		}	
		        	}
		        }
		        // A failure skips impression tracking and goes straight to the timed refresh, so
		        // requests repeat every refreshInterval seconds while they keep failing.
		        displayed = false;
		        // 失败后进入刷新流程
		        setRecvStatus(ERecvAdStatus.ERefreshAd);
		        break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Passes each source string with its target list to Utils.splitTrackUrl: click track URLs,
	 * impression URLs and button third-party click URLs; the tracking steps of the two loops send
	 * these lists.
	 */
	final void splitTrackUrls()
	{
		// 解析第三方点击监测
	    Utils.splitTrackUrl(this.clkTrackUrl.toString(), this.thdClkTrackUrls);
	    // 解析第三方展现监测
	    Utils.splitTrackUrl(this.impUrl.toString(), this.thdImpTrackUrls);
	    // 解析按钮第三方点击监测
	    Utils.splitTrackUrl(this.btnThdClkUrls.toString(), this.btnThdClkTrackUrls);
	}
}
