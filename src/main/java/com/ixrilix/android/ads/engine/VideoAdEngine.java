/*
 * Fetches one video ad at a time from the ad server, keeps downloaded videos in a local cache
 * indexed by remote url, and launches the player activity for the current ad. Two polling loops
 * share the engine's state: runReceiveLoop fetches ads and sends start and end impression tracks,
 * and runClickTrackLoop sends click and close tracks. Player callbacks (onVideoDisplayed,
 * onVideoPlayEnded, onVideoClosed, onVideoClicked) and handleMessage only set a status field. The
 * loops pick that status up on their next 50 ms pass. adInfo, localVideos and the three track
 * lists are shared across these paths, and obtain must be called before getInstance returns
 * anything but null.
 */
package com.ixrilix.android.ads.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdVideoFinishListener;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoAdEngine extends AdEngineBase {

	/**
	 * Filled by Utils.splitTrackUrl from impUrl, extraInfo1 and extraInfo2 after each ad is
	 * received. Each list is drained from its tail, one url per loop pass, and all three are
	 * emptied by resetTrackQueues.
	 */
	private LinkedList<String> startedThdTracks = new LinkedList<String>();
	private LinkedList<String> endedThdTracks = new LinkedList<String>();
	private LinkedList<String> closeThdTracks = new LinkedList<String>();
	
	/**
	 * Holds the current ad's remote video url. It is null until the first ad with a non-empty
	 * imgAddr is parsed. It is expired after a play failure or once the ended or close track lists
	 * are drained, and an expired ad makes EReceiveAd fetch a new one.
	 */
	private AdTextBuffer adInfo;
	private AdVideoFinishListener finishListener;
	
	// remote video url -> local cached file path, written by the status loop and the main thread
	private ConcurrentHashMap<String, String> localVideos = new ConcurrentHashMap<String, String>();
	
	/**
	 * Created lazily by obtain. Later obtain calls ignore their context and return the first
	 * instance.
	 */
	private static VideoAdEngine instance;
	
	/** Set while the player activity is open, and while it plays. */
	private boolean activityOpened;
	private boolean videoPlaying;
	
	private VideoAdEngine(Context context) {
		super(context);
	}
	
	public static VideoAdEngine obtain(Context context) {
		if (instance == null) {
			instance = new VideoAdEngine(context);
		}
		return instance;
	}
	
	public static VideoAdEngine getInstance() {
		return instance;
	}
	
	/**
	 * Deletes every file in the cache directory whose absolute path is not a value in localVideos.
	 * It therefore relies on the map having just been rebuilt, or kept videos would be removed.
	 */
	private void deleteUnusedVideos() {
		File path = new File("/sdcard/ad/video");
		if (!path.exists()) {
			return;
		}
		for (File item : path.listFiles()) {
			if (!localVideos.containsValue(item.getAbsolutePath())) {
				item.delete();
			}
		}
	}
	
	/**
	 * Synchronized on the engine, like handleMessage, so the index rewrite in case 6 cannot
	 * interleave with this reload. If the index file cannot be opened, the exception comes before
	 * clear, so the map keeps its previous entries. The cache cleanup in finally runs either way.
	 */
	private synchronized void loadLocalVideoList() {
		this.logger.writeLog("loadLocalVideoList");
		InputStreamReader isr = null;
		FileInputStream fis = null;
		try {
			File file = context.getFileStreamPath("ixrilixVideos.fc");
			char[] buffer = new char[(int)file.length()];
			fis = context.openFileInput("ixrilixVideos.fc");
			isr = new InputStreamReader(fis);
			isr.read(buffer);
		    String fileContent = new String(buffer);
		    localVideos.clear();
		    // each line is "<url>|||<local path>"
		    for (String item : fileContent.split("\n")) {
		    	final String splitTag = "|||";
		    	int slen = splitTag.length();
		    	// For a line "u|||p", pos is 1, so key is "u" and value starts at 1 + 3 = 4,
		    	// giving "p".
		    	int pos = item.indexOf(splitTag);
		    	String key = item.substring(0, pos);
		    	String value = item.substring(pos + slen);
		    	File videoFile = new File(value);
		    	// An entry survives only if its file still exists and Utils.isCachedFileTimeout
		    	// rejects its file name. Dropped entries are then deleted from disk by
		    	// deleteUnusedVideos.
		    	if (videoFile.exists() && !Utils.isCachedFileTimeout(videoFile.getName())) {
		    		localVideos.put(key, value);
		    	}
		    }
		} catch (Exception e) {
			this.logger.writeLog("Exceptions in loadLocalVideoList 1, err = " + e.toString());
		} finally {
		    try {
				if (isr != null) isr.close();
				if (fis != null) fis.close();
				deleteUnusedVideos();
			} catch (IOException e) {
				this.logger.writeLog("Exceptions in loadLocalVideoList 2, err = " + e.toString());
			}
		}
	}
	
	@Override
	protected final void resetTrackQueues() {
		super.resetTrackQueues();
		startedThdTracks.clear();
		endedThdTracks.clear();
		closeThdTracks.clear();
	}
	
	public final void notifyVideoFinished(Context ctx, Object data) {
		if (finishListener != null) {
			finishListener.finished(ctx, data);
		}
	}
	
	@Override
	public final void setAdListener(AdListener listener) {
		adListener = listener;
	}
	
	public final void setVideoFinishListener(AdVideoFinishListener listener) {
		finishListener = listener;
	}
	
	@Override
	protected final void saveFcInfo(String str) {
		this.saveFile(str, "ixrilixFSFC.fc");
	}

	@Override
	protected final void fillAdspaceId() {
		this.adspaceIdBuf.setLength(0);
		this.adspaceIdBuf.append(AdManager.getVideoAdspaceId());
	}
	
	@Override
	protected final String readFcInfo() {
		// Same file name as saveFcInfo, so this reads back what was saved there.
		return this.loadFile("ixrilixFSFC.fc");
	}
	
	/**
	 * Plays the cached file when the index holds the ad's url and that file still exists;
	 * otherwise it plays the remote url. With no ad or an empty url, the player activity is not
	 * started and the finish listener gets clkTrackDistUrl at once. The activity receives the
	 * video location as "ADUrl" and clkTrackDistUrl as "Url".
	 */
	public final void playVideo(String clkTrackDistUrl) {
		String url = "";
		if (adInfo != null && adInfo.getBuffer().length() > 0) {
			url = adInfo.getBuffer().toString();
			if (localVideos.containsKey(url)) {
				String filePath = localVideos.get(url);
				if (new File(filePath).exists()) {
					url = filePath;
				}
			}
		}
		if (url == null || url.length() == 0) {
			notifyVideoFinished(context, clkTrackDistUrl);
		}
		else {
			activityOpened = true;
			videoPlaying = true;
			Intent intent = new Intent();
			intent.putExtra("ADUrl", url);
			intent.putExtra("Url", clkTrackDistUrl);
			intent.setClass(context, AdVideoPlayerActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	public final synchronized boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 3:
			this.setRecvStatus(ERecvAdStatus.ERefreshAd);
			break;
		case 7:
			if (adListener != null) {
				adListener.onPlayVideoAd();
			}
			break;
		case 8:
			if (adListener != null) {
				adListener.onFailedToPlayVideoAd();
			}
			this.videoPlaying = false;
			// Expiring the ad here makes the next EReceiveAd pass fetch a replacement instead of
			// reusing the one that failed.
			adInfo.expire();
			this.setRecvStatus(ERecvAdStatus.ERefreshAd);
			break;
		case 9:
			this.setRecvStatus(ERecvAdStatus.ESendVideoEndedImpTrack);
			break;
		case 16:
			if (adListener != null) {
				adListener.onFailedToReceiveVideoAd();
			}
			this.setRecvStatus(ERecvAdStatus.ERefreshAd);
			break;
		case 6:
			// msg.obj must be a two-element String array of remote url then local file path. An
			// already-indexed url is ignored, so the index file is rewritten only when a new video
			// is added.
			String[] item = (String[]) msg.obj;
			if (!localVideos.containsKey(item[0])) {
				localVideos.put(item[0], item[1]);
				this.logger.writeLog("saveLocalVideoList");
				FileOutputStream fos = null;
				OutputStreamWriter osw = null;
				try {
					// MODE_PRIVATE replaces the whole index, so every map entry is written back,
					// one per line. If writing fails the error is only logged, and the entry stays
					// in memory but is missing from the file.
					fos = context.openFileOutput("ixrilixVideos.fc", Context.MODE_PRIVATE);
					osw = new OutputStreamWriter(fos);
					for (String key : localVideos.keySet()) {
						osw.write(key);
						osw.write("|||");
						osw.write(localVideos.get(key));
						osw.write("\n");
					}
					osw.flush();
				} catch (Exception e) {
					this.logger.writeLog("Exceptions in saveLocalVideoList, err = " + e.toString());
				} finally {
				    try {
						if (osw != null) osw.close();
						if (fos != null) fos.close();
					} catch (IOException e) {}
				}
			}
			break;
		}
		return true;
	}
	
	@Override
	public final void runReceiveLoop() {
		String errMsg;
		String tempStr;
		while (!stopped) {
			switch (this.recvStatus) {
			case EReceiveAd:
				// While a valid unexpired ad is held, this state does nothing each pass and stays
				// EReceiveAd.
				if (adInfo == null || adInfo.isExpired() || adInfo.getBuffer().length() <= 0) {
					this.logger.writeLog("++ onReceiveAd");
					this.setRecvStatus(ERecvAdStatus.EIdle);
					InputStream resp = null;
					try {
						if (AdManager.getDebugMode()) {
							tempStr = getDebugAdserverUrl();
							if (tempStr != null) {
								this.logger.writeLog("AdserverUrl:" + tempStr);
								resp = httpClient.requestGet(tempStr, this.adspaceIdBuf.toString());
							}
						} else {
							tempStr = getAdserverUrl();
							this.logger.writeLog("AdserverUrl:" + tempStr);
							resp = httpClient.requestGet(tempStr, this.adspaceIdBuf.toString());
						}
						// In debug mode with no debug url, resp stays null and is still passed to
						// parseAdserver. Any exception posts code 16, the code whose handleMessage
						// case calls onFailedToReceiveVideoAd and schedules a refresh.
						this.parseAdserver(resp);
						if (imgAddr.length() > 0) {
							adInfo = new AdTextBuffer();
							adInfo.setBuffer(imgAddr);
							// The index is reloaded from disk before the cache check, so a video
							// cached in an earlier session is found without downloading again.
							loadLocalVideoList();
							if (!localVideos.containsKey(imgAddr.toString())) {
								String nettype = Utils.getNetworkTypes(this.context).toUpperCase();
								// The download starts only when the network type contains WIFI or
								// UMTS. On other networks playVideo falls back to the remote url.
								if (nettype.contains("WIFI") || nettype.contains("UMTS")) {
									new DownloadVideoTask(this, adInfo.getBuffer().toString()).start();
								}
							}
							Utils.splitTrackUrl(clkTrackUrl.toString(), thdClkTrackUrls);
							Utils.splitTrackUrl(impUrl.toString(), startedThdTracks);
							Utils.splitTrackUrl(extraInfo1.toString(), endedThdTracks);
							Utils.splitTrackUrl(extraInfo2.toString(), closeThdTracks);
						}
						else {
							// An empty imgAddr means no ad was parsed, so the loop waits one
							// refresh interval and asks again.
							this.setRecvStatus(ERecvAdStatus.ERefreshAd);
						}
			        } catch (Exception e) {
			        	errMsg = "Exceptions in onReceiveAd, err = " + e.toString();
			        	this.notifyAdStatus(16, errMsg);
						this.logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						httpClient.closeStream(resp);
						this.logger.writeLog("-- onReceiveAd");
					}
				}
				break;
			case ERefreshAd:
				this.logger.writeLog("++ onRefreshAd");
				int time;
				try {
					// refreshInterval is in seconds, e.g. "30" sleeps 30000 ms; an unparseable
					// value falls back to 15 s. Either way the next state is EReceiveAd, unless
					// another was set meanwhile.
					time = Integer.valueOf(this.refreshInterval.toString());
				} catch (Exception e) {
					// fall back to a 15 second delay when the interval can't be parsed
					try {
						Thread.sleep(15000);
					} catch (Exception e1) {
					} finally {
						// A status set while sleeping, such as the video's end, is kept.
						if (this.recvStatus == ERecvAdStatus.ERefreshAd) {
							this.setRecvStatus(ERecvAdStatus.EReceiveAd);
						}
						this.logger.writeLog("-- onRefreshAd, delay = " + 15);
					}
					break;
				}
				try {
					Thread.sleep(time * 1000);
				} catch (Exception e) {
				} finally {
					if (this.recvStatus == ERecvAdStatus.ERefreshAd) {
						this.setRecvStatus(ERecvAdStatus.EReceiveAd);
					}
					this.logger.writeLog("-- onRefreshAd, delay = " + time);
				}
				break;
			// Builds the start impression url from trackBaseUrl, the code "207,0,0,0", the track
			// suffix and a yyyyMMddHHmmss timestamp. The finally block moves on to the third-party
			// start tracks even if this send fails.
			case ESendVideoStartedImpTrack:
				this.logger.writeLog("++ onSendVideoStartedImpTrack");
				try {
					tempStr = this.trackBaseUrl.toString();
					tempStr += ("207" + ",0,0,0");
					tempStr += this.getTrackSuffix();
					tempStr += "&tm=" + Utils.getNowTime("yyyyMMddHHmmss");
					this.httpClient.requestSend(tempStr);
					this.logger.writeLog("send VideoStartedImpTrack to " + tempStr);
				} catch (Exception e) {
					errMsg = "Exceptions in onSendVideoStartedImpTrack, err = " + e.toString();
					this.logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					this.setRecvStatus(ERecvAdStatus.ESendVideoStartedThdImpTrack);
					this.logger.writeLog("-- onSendVideoStartedImpTrack");
				}
				break;
			// Sends one url per pass from the tail and re-enters this state, so a list of 2 urls
			// takes two sending passes. The third pass finds it empty and posts code 3, whose
			// handleMessage case sets ERefreshAd. A failed send is logged and not retried.
			case ESendVideoStartedThdImpTrack:
				this.setRecvStatus(ERecvAdStatus.EIdle);
				int size = startedThdTracks.size();
				this.logger.writeLog("++ onSendVideoStartedThdImpTrack, Size of list is " + size);
				if (size > 0) {
					try {
						String thdStartedTrack = startedThdTracks.get(size - 1);
						startedThdTracks.removeLast();
						this.httpClient.requestSend(thdStartedTrack);
						this.logger.writeLog("send VideoStartedThdImpTrack to " + thdStartedTrack);
					} catch (Exception e) {
						errMsg = "Failed to onSendVideoStartedThdImpTrack, err = " + e.toString();
						this.logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						this.setRecvStatus(ERecvAdStatus.ESendVideoStartedThdImpTrack);
					}
				} else {
					this.notifyAdStatus(3, "RefreshAd");
				}
				this.logger.writeLog("-- onSendVideoStartedThdImpTrack");
				break;
			// Reached through handleMessage code 9, posted by onVideoPlayEnded. It sends the end
			// impression with code "208,0,0,0" and then moves to the third-party end tracks.
			case ESendVideoEndedImpTrack:
				this.logger.writeLog("++ onSendVideoEndedImpTrack");
				try {
					tempStr = this.trackBaseUrl.toString();
					tempStr += ("208" + ",0,0,0");
					tempStr += this.getTrackSuffix();
					tempStr += "&tm=" + Utils.getNowTime("yyyyMMddHHmmss");
					this.httpClient.requestSend(tempStr);
					this.logger.writeLog("send VideoEndedImpTrack to " + tempStr);
				} catch (Exception e) {
					errMsg = "Exceptions in onSendVideoEndedImpTrack, err = " + e.toString();
					this.logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					this.setRecvStatus(ERecvAdStatus.ESendVideoEndedThdImpTrack);
					this.logger.writeLog("-- onSendVideoEndedImpTrack");
				}
				break;
			case ESendVideoEndedThdImpTrack:
				this.setRecvStatus(ERecvAdStatus.EIdle);
				size = endedThdTracks.size();
				this.logger.writeLog("++ onSendVideoEndedThdImpTrack, Size of list is " + size);
				if (size > 0) {
					try {
						String thdEndedTrack = endedThdTracks.get(size - 1);
						endedThdTracks.removeLast();
						this.httpClient.requestSend(thdEndedTrack);
						this.logger.writeLog("send VideoEndedThdImpTrack to " + thdEndedTrack);
					} catch (Exception e) {
						errMsg = "Failed to onSendVideoEndedThdImpTrack, err = " + e.toString();
						this.logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						this.setRecvStatus(ERecvAdStatus.ESendVideoEndedThdImpTrack);
					}
				} else {
					this.notifyAdStatus(3, "RefreshAd");
				}
				// Once the end tracks are used up, the ad is expired so the next EReceiveAd pass
				// fetches a new one.
				if (size == 0) {
					adInfo.expire();
				}
				this.logger.writeLog("-- onSendVideoEndedThdImpTrack");
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public final void runClickTrackLoop() {
		String errMsg;
		String tempStr;
		while (!stopped) {
			switch (this.clkTrackStatus) {
			case ESendClkTrack:
				this.logger.writeLog("++ onSendClkTrack");
				this.setClkTrackStatus(EClkTrack.EIdle);
				try {
					tempStr = this.trackBaseUrl.toString();
					tempStr += ("1" + ",0,0,0");
					tempStr += this.getTrackSuffix();
					this.httpClient.requestSend(tempStr);
					this.logger.writeLog("send ClkTrack to " + tempStr);
				} catch (Exception e) {
					errMsg = "Exceptions in onSendClkTrack, err = " + e.toString();
					this.logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					this.setClkTrackStatus(EClkTrack.ESendThdClkTrack);
					this.logger.writeLog("-- onSendClkTrack");
				}
				break;
			case ESendThdClkTrack:
				this.setClkTrackStatus(EClkTrack.EIdle);
				int size = this.thdClkTrackUrls.size();
				this.logger.writeLog("++ onSendThdClkTrack, Size of list is " + size);
				if (size > 0) {
					try {
						String thdClkTrack;
						// removeLast is done while holding the list's monitor. size was read
						// earlier without it.
						synchronized (this.thdClkTrackUrls) {
							thdClkTrack = this.thdClkTrackUrls.removeLast();
						}
						this.httpClient.requestSend(thdClkTrack);
						this.logger.writeLog("send ThdClkTrack to " + thdClkTrack);
					} catch (Exception e) {
						errMsg = "Failed to onSendThdClkTrack, err = " + e.toString();
						this.logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						this.setClkTrackStatus(EClkTrack.ESendThdClkTrack);
						this.logger.writeLog("-- onSendThdClkTrack");
					}
				}
				break;
			// Reached from onVideoClosed. It sends the close track with code "209,0,0,0", then
			// drains closeThdTracks the same tail-first way.
			case ESendVideoCloseClkTrack:
				this.logger.writeLog("++ onSendVideoCloseClkTrack");
				this.setClkTrackStatus(EClkTrack.EIdle);
				try {
					tempStr = this.trackBaseUrl.toString();
					tempStr += ("209" + ",0,0,0");
					tempStr += this.getTrackSuffix();
					this.httpClient.requestSend(tempStr);
					this.logger.writeLog("send VideoCloseClkTrack to " + tempStr);
				} catch (Exception e) {
					errMsg = "Exceptions in onSendVideoCloseClkTrack, err = " + e.toString();
					this.logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					this.setClkTrackStatus(EClkTrack.ESendVideoCloseThdClkTrack);
					this.logger.writeLog("-- onSendVideoCloseClkTrack");
				}
				break;
			case ESendVideoCloseThdClkTrack:
				this.setClkTrackStatus(EClkTrack.EIdle);
				size = closeThdTracks.size();
				this.logger.writeLog("++ onSendVideoCloseThdClkTrack, Size of list is " + size);
				if (size > 0) {
					try {
						String thdCloseTrack = closeThdTracks.get(size - 1);
						closeThdTracks.removeLast();
						this.httpClient.requestSend(thdCloseTrack);
						this.logger.writeLog("send VideoCloseThdClkTrack to " + thdCloseTrack);
					} catch (Exception e) {
						errMsg = "Failed to SendVideoCloseThdClkTrack, err = " + e.toString();
						this.logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						this.setClkTrackStatus(EClkTrack.ESendVideoCloseThdClkTrack);
						this.logger.writeLog("-- onSendVideoCloseThdClkTrack");
					}
				}
				// Expires the ad after the close tracks are used up, just as the end-track path
				// does in the receive loop.
				if (size == 0) {
					adInfo.expire();
				}
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Posts code 7, whose handleMessage case calls onPlayVideoAd, then starts the start-impression
	 * chain in the receive loop.
	 */
	public final void onVideoDisplayed() {
		this.logger.writeLog("++ onDisplayAd, mAdModel = " + this.adModel);		
		this.notifyAdStatus(7, "PlayVideo");
		this.setRecvStatus(ERecvAdStatus.ESendVideoStartedImpTrack);
		this.logger.writeLog("-- onDisplayAd");
	}
	
	public final void onVideoFailedToPlay() {
		// Code 8's handleMessage case reports the failure, clears videoPlaying, expires the ad and
		// schedules a refresh.
		this.notifyAdStatus(8, "FailedToPlayVideo");
	}
	
	public final void onVideoPlayEnded() {
		// Goes through the handler rather than setting the status directly. handleMessage code 9
		// then starts the end-impression tracks.
		this.notifyAdStatus(9, "VideoPlayEnded");
	}
	
	public final void onVideoClosed() {
		this.logger.writeLog("++ onClosedVideo");
		// Sets the click-loop status directly, so the close tracks go out on that loop's next
		// pass.
		this.setClkTrackStatus(EClkTrack.ESendVideoCloseClkTrack);
		this.logger.writeLog("-- onClosedVideo");
	}
	
	public final void onVideoClicked() {
		this.logger.writeLog("++ onVideoClick");
		this.logger.writeLog("++ open " + this.clickUrl + " with browser");
		// The browser is opened before the click track is queued. The track is sent on the click
		// loop's next pass, followed by the third-party click urls.
		AdEngine.getAdEngine().openBrowser(this.clickUrl.toString());
		this.logger.writeLog("-- open browser");
		this.setClkTrackStatus(EClkTrack.ESendClkTrack);
		this.logger.writeLog("-- onVideoClick");
	}
}
