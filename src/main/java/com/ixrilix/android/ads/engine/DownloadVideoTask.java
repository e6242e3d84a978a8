/*
 * Background thread that downloads a video through the engine's HTTP client into a timestamped
 * temporary file under /sdcard/ad/video, then reports the URL and local path to the engine as
 * status 6. Failures are logged instead of thrown, and a partly written file is deleted.
 */
package com.ixrilix.android.ads.engine;

import android.util.Log;

import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final class DownloadVideoTask extends Thread {
	
	private VideoAdEngine engine;
	
	private String videoUrl;
	
	public DownloadVideoTask(VideoAdEngine engine, String videoUrl) {
		
		this.engine = engine;
		this.videoUrl = videoUrl;
	}
	
	@Override
	public final void run() {

		if (videoUrl == null || videoUrl.length() == 0) {
			return;
		}
		
		InputStream is = null;
		
		try {
			
			engine.logger.writeLog("++ start to download video file" + videoUrl);
			is = engine.httpClient.requestGet(videoUrl);
			
			File adDir = new File("/sdcard/ad/video");
			if (!adDir.exists()) {
				
				adDir.mkdirs();
			}
			
			// The name is built from the current time to the second, so a download started in the
			// same second reuses the name, and any earlier file with it is deleted.
			File videoFile = new File(adDir, Utils.getNowTime("yyyyMMddHHmmss") + "video.tmp");
			if (videoFile.exists()) {
				videoFile.delete();
			}
			
			try (FileOutputStream fos = new FileOutputStream(videoFile)) {
				
				byte[] buf = new byte[16 * 1024];
				int len = 0;
				
				// Copies in 16 KB chunks until read returns -1 at end of stream.
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				
				fos.flush();
				fos.close();
			} catch (Exception e) {
				
				e.printStackTrace();
				
				if (videoFile.exists()) {
					videoFile.delete();
				}
				throw e;
			}
			
			// message 6: video download finished, carries the url and the local file path
			engine.notifyAdStatus(6, new String[]{videoUrl, videoFile.getAbsolutePath()});
			
		} catch (Exception e) {
			String msg = "Failed to download video file, err = " + e.toString();
			engine.logger.writeLog(msg);
			Log.e("IxriLixError", msg);
		} finally {
			
			// Runs after success and failure alike, so the response stream is passed to
			// closeStream even when it is still null.
			engine.httpClient.closeStream(is);
		}
	}
	
}
