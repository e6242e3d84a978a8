package com.ixrilix.android.ads.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Common.EAdModel;
import com.ixrilix.android.ads.HttpClientUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The engines' shared base: the ad server's reply, the receive loop (InitThread) and the click
 * track loop (LoadThread), and the messages that those loops hand to the main thread.
 */
public abstract class AdEngineBase implements Handler.Callback {

	/** The reply's fields, by the names that readAdserverInfo gives them and the reply's XML uses. */
	static final String[] REPLY_FIELDS = { "adId", "adType", "clickUrl", "trackBaseUrl", "impUrl",
			"clkTrackUrl", "fcInfo", "refreshInterval", "adKind", "adLabel", "clickFlag", "imgAddr",
			"txtContent", "btnAction", "btnX", "btnY", "btnW", "btnH", "btnThdClkUrls", "btnUrl",
			"smsNumber", "smsBody", "callNumber", "fullScreenImgAddr", "extraInfo1", "extraInfo2",
			"extraInfo3", "extraInfo4", "extraInfo5", "extraInfo6" };

	protected final StringBuffer adId = new StringBuffer(), adType = new StringBuffer(),
			clickUrl = new StringBuffer(), trackBaseUrl = new StringBuffer(), impUrl = new StringBuffer(),
			clkTrackUrl = new StringBuffer(), fcInfo = new StringBuffer(), refreshInterval = new StringBuffer(),
			adKind = new StringBuffer(), adLabel = new StringBuffer(), clickFlag = new StringBuffer(),
			imgAddr = new StringBuffer(), txtContent = new StringBuffer(), btnAction = new StringBuffer(),
			btnX = new StringBuffer(), btnY = new StringBuffer(), btnW = new StringBuffer(), btnH = new StringBuffer(),
			btnThdClkUrls = new StringBuffer(), btnUrl = new StringBuffer(), smsNumber = new StringBuffer(),
			smsBody = new StringBuffer(), callNumber = new StringBuffer(), fullScreenImgAddr = new StringBuffer(),
			extraInfo1 = new StringBuffer(), extraInfo2 = new StringBuffer(), extraInfo3 = new StringBuffer(),
			extraInfo4 = new StringBuffer(), extraInfo5 = new StringBuffer(), extraInfo6 = new StringBuffer();

	/** The same fields, in the order of REPLY_FIELDS. */
	private final StringBuffer[] replyFields = { adId, adType, clickUrl, trackBaseUrl, impUrl, clkTrackUrl, fcInfo,
			refreshInterval, adKind, adLabel, clickFlag, imgAddr, txtContent, btnAction, btnX, btnY, btnW,
			btnH, btnThdClkUrls, btnUrl, smsNumber, smsBody, callNumber, fullScreenImgAddr, extraInfo1,
			extraInfo2, extraInfo3, extraInfo4, extraInfo5, extraInfo6 };

	protected final LinkedList<String> thdImpTrackUrls = new LinkedList<String>();
	protected final LinkedList<String> thdClkTrackUrls = new LinkedList<String>();
	protected final LinkedList<String> btnThdClkTrackUrls = new LinkedList<String>();

	protected final StringBuffer adspaceIdBuf = new StringBuffer();
	protected final AdLogger logger = new AdLogger();
	protected final HttpClientUtil httpClient = new HttpClientUtil();
	protected final Context context;
	protected AdListener adListener;
	protected EAdModel adModel = EAdModel.EAdNONE;
	protected volatile ERecvAdStatus recvStatus = ERecvAdStatus.EReceiveAd;
	protected volatile EClkTrack clkTrackStatus = EClkTrack.EIdle;
	protected volatile boolean stopped;
	protected boolean refreshed;
	protected boolean displayed;

	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private Thread initThread;
	private Thread loadThread;

	protected AdEngineBase(Context context) {
		this.context = context;
		AdEngine.getAdEngine().setContext(context);
	}

	/** Puts this engine's adspace id in adspaceIdBuf. */
	protected abstract void fillAdspaceId();

	protected abstract void saveFcInfo(String fcInfo);

	protected abstract String readFcInfo();

	public abstract void runReceiveLoop();

	public abstract void runClickTrackLoop();

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public final void setRecvStatus(ERecvAdStatus status) {
		recvStatus = status;
	}

	public final void setClkTrackStatus(EClkTrack status) {
		clkTrackStatus = status;
	}

	/** Starts both loops, after the last ones have ended. */
	public void start() {
		try {
			if (initThread != null) initThread.join();
			if (loadThread != null) loadThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		stopped = false;
		initThread = new InitThread(this);
		loadThread = new LoadThread(this);
		initThread.start();
		loadThread.start();
	}

	/** Ends both loops, waking them where they sleep. */
	public void stop() {
		stopped = true;
		if (initThread != null) initThread.interrupt();
		if (loadThread != null) loadThread.interrupt();
	}

	final void runInit() {
		fillAdspaceId();
		runReceiveLoop();
	}

	final void runLoad() {
		runClickTrackLoop();
	}

	/** Hands what and obj to handleMessage on the main thread. */
	protected final void notifyAdStatus(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	/** The ad request's address, carrying the saved frequency information; null with no address set. */
	protected final String getAdserverUrl() {
		String url = AdManager.getAdserverUrl();
		if (url == null) {
			return null;
		}
		try {
			return url + (url.contains("?") ? "&" : "?") + "fc=" + URLEncoder.encode(readFcInfo(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ad request's address in debug mode: the same, marked debug=1; null with no address set. */
	protected final String getDebugAdserverUrl() {
		String url = getAdserverUrl();
		return url == null ? null : url + "&debug=1";
	}

	/** What each track request carries after its event codes. */
	protected final String getTrackSuffix() {
		return "&aid=" + adspaceIdBuf + "&adid=" + adId;
	}

	protected final void resetBuffers() {
		for (StringBuffer field : replyFields) {
			field.setLength(0);
		}
	}

	protected void resetTrackQueues() {
		thdImpTrackUrls.clear();
		// The click loop takes from these two while the status loop refills them.
		synchronized (thdClkTrackUrls) {
			thdClkTrackUrls.clear();
		}
		synchronized (btnThdClkTrackUrls) {
			btnThdClkTrackUrls.clear();
		}
	}

	/**
	 * Reads the ad server's reply, &lt;ad&gt; holding one element for each name of REPLY_FIELDS
	 * that the ad has, into those fields, after clearing the last ad's fields and track lists.
	 */
	protected final void parseAdserver(InputStream stream) throws Exception {
		resetBuffers();
		resetTrackQueues();
		if (stream == null) {
			throw new XmlPullParserException("No reply from the ad server");
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		StringBuffer field = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				int i = Arrays.asList(REPLY_FIELDS).indexOf(parser.getName());
				field = i < 0 ? null : replyFields[i];
			} else if (event == XmlPullParser.TEXT && field != null) {
				field.append(parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				field = null;
			}
		}
		readAdModel();
		saveFcInfo(fcInfo.toString());
	}

	/** Sets adModel from adType. */
	protected final void readAdModel() {
		if (adType.toString().compareToIgnoreCase("txt") == 0)
			adModel = EAdModel.EAdTXT;
		else if (adType.toString().compareToIgnoreCase("jpg") == 0)
			adModel = EAdModel.EAdJPG;
		else if (adType.toString().compareToIgnoreCase("png") == 0)
			adModel = EAdModel.EAdPNG;
		else if (adType.toString().compareToIgnoreCase("gif") == 0)
			adModel = EAdModel.EAdGIF;
		else
			adModel = EAdModel.EAdNONE;
	}

	protected final void saveFile(String content, String fileName) {
		try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
			writer.write(content);
		} catch (Exception e) {
			logger.writeLog("Failed to save " + fileName + ", err = " + e);
		}
	}

	/** The file's content, or "" where there is none. */
	protected final String loadFile(String fileName) {
		StringBuilder content = new StringBuilder();
		try (Reader reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8")) {
			char[] buf = new char[1024];
			for (int n; (n = reader.read(buf)) > 0;) {
				content.append(buf, 0, n);
			}
		} catch (Exception e) {
			logger.writeLog("No " + fileName + ", err = " + e);
		}
		return content.toString();
	}
}
