/*
 * Builds and queues HTTP command requests, each carrying the query parameters custom=1 and a
 * numeric cmd, and sometimes a par integer or a str string. Every method gets a request from the
 * CCKit singleton, adds parameters and optional timeouts, then hands it to CCKit.addRequest along
 * with the caller's what value and listener, so results arrive through that listener rather than
 * as a return value. The only shared state read is the preferences: "NowDvrType" equal to 0 sends
 * some commands to an alternate endpoint, while any other value, or a missing one (default 1),
 * uses the default base URL. The methods hold no state of their own and can be called in any
 * order.
 */
package com.alririx.WRSGM.ccadk.util;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers only: no fields, no instances, and nothing stored between calls.
 */
public class SendRequest {
	/**
	 * Only this overload checks NowDvrType; both branches send the same custom and cmd parameters
	 * and differ only in the base URL.
	 */
	public static void sendRequest(int what, int cmd, OnResponseListener listener) {
		if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
			Request request = CCKit.getInstance().createRequest("http://192.168.10.1:8082/api/getdeviceinfo/?");
			request.add("custom", "1")
					.add("cmd", cmd);
			// The what value is handed through unchanged so the listener can tell which queued
			// request a response belongs to.
			CCKit.getInstance().addRequest(what, request, listener);
		} else {
			Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
			request.add("custom", "1")
					.add("cmd", cmd);
			CCKit.getInstance().addRequest(what, request, listener);
		}
	}
	
	/**
	 * Always uses the default base URL, whatever NowDvrType holds; par is added after cmd.
	 */
	public static void sendRequestWithPar(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void sendRequestWithStr(int what, int cmd, String str, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * ctimeout is in seconds and becomes milliseconds here, so 5 gives a 5000 ms connect timeout;
	 * the read timeout is left at whatever the created request already has.
	 */
	public static void sendRequest(int what, int cmd, int ctimeout, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(ctimeout * 1000);
		request.add("custom", "1")
				.add("cmd", cmd);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Fixes the command at 3035, asks for GET explicitly, and takes a String-typed listener; it
	 * connects within 20 s and reads within 10 s.
	 */
	public static void openSession(int what, OnResponseListener<String> listener) {
		Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
		request.setConnectTimeout(20000)
				.setReadTimeout(10000);
		request.add("custom", "1")
				.add("cmd", 3035);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Command 2001 with the caller's par, using the same 20 s connect and 10 s read limits as
	 * openSession.
	 */
	public static void liveViewControl(int what, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(20000)
				.setReadTimeout(10000);
		request.add("custom", "1")
				.add("cmd", 2001)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Command 2019 as an explicit GET with no par or str and no timeout overrides.
	 */
	public static void liveView(int what, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
		request.add("custom", "1")
				.add("cmd", 2019);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * The connect and read timeouts are fixed: 20 s to connect, 10 s to read.
	 */
	public static void changeMode(int par, int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(20000)
				.setReadTimeout(10000);
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Builds str as "0-<end in seconds>-<num>-2". end is in milliseconds and integer division
	 * drops the remainder, so end = 1234567890999 and num = 20 give "0-1234567890-20-2".
	 */
	public static void getPhotos(long start, long end, int num, int what,
								 OnResponseListener listener) {
		String str = "0" +
				"-" +
				end / 1000 +
				"-" +
				num +
				"-2";
		// The command is fixed at 8021 and the built string goes in the str parameter.
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", 8021)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Both branches send only command 3015 with no par or str; like sendRequest, they differ only
	 * in the endpoint NowDvrType selects.
	 */
	public static void getVideos(long start, long end, int num, int what,
								 OnResponseListener listener) {
		
		if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
			Request request = CCKit.getInstance().createRequest("http://192.168.10.1:8082/api/getdeviceinfo/?");
			request.add("custom", "1")
					.add("cmd", 3015);
			CCKit.getInstance().addRequest(what, request, listener);
		} else {
			// Logs the requested count before the request is built.
			CCLog.i("getVideos getNum:" + num);
			
			end /= 1000;
			Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
			request.add("custom", "1")
					.add("cmd", 3015);
			CCKit.getInstance().addRequest(what, request, listener);
		}
	}
	
	/**
	 * Sends the same command-3015 request as getVideos, choosing the endpoint by NowDvrType in the
	 * same way.
	 */
	public static void getRemoteList(int what,
									 OnResponseListener listener) {
		
		if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
			Request request = CCKit.getInstance().createRequest("http://192.168.10.1:8082/api/getdeviceinfo/?");
			
			request.add("custom", "1")
					.add("cmd", 3015);
			CCKit.getInstance().addRequest(what, request, listener);
		} else {
			Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
			
			request.add("custom", "1")
					.add("cmd", 3015);
			CCKit.getInstance().addRequest(what, request, listener);
		}
	}
	
	/**
	 * Both the command and str come from the caller, so any string format is the caller's to
	 * supply.
	 */
	public static void getRemoteFilesByTime(int what, String str, int cmd,
											OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
		
	}
	
	/**
	 * Fixed command 2017 with no extra parameters or timeouts.
	 */
	public static void takePicture(int what, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", 2017);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * The two branches build different requests: NowDvrType 0 posts a fixed command, while other
	 * values send the caller's cmd with url as str.
	 */
	public static void remoteFileControl(int what, String url, int cmd,
			OnResponseListener listener) {
		
		// A true SQ82S preference strips the port-80 form of the host prefix from url; otherwise
		// the 8082 form is stripped. Either way, only a relative path remains when url began with
		// that prefix.
		if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
			if (PreferenceUtil.getBoolean("SQ82S", false)) {
				url = url.replace("http://192.168.10.1:80", "");
			} else {
				url = url.replace("http://192.168.10.1:8082", "");
			}
			
			// In this branch the command is fixed at 4003 and the caller's cmd is not sent. url
			// goes straight into the query string instead of through request.add, and the method
			// is POST.
			Request<String> request = CCKit.getInstance().createRequest("http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=4003&str=" + url, RequestMethod.POST);
			CCKit.getInstance().addRequest(what, request, listener);
		} else {
			Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
			request.add("custom", "1")
					.add("cmd", cmd)
					.add("str", url);
			// Logs both the built URL and the request's string form before it is queued.
			CCLog.i("request=request.url()=" + request.url());
			CCLog.i("request=request.toString()" + request.toString());
			
			CCKit.getInstance().addRequest(what, request, listener);
		}
	}
	
	/**
	 * Sends only the caller's command, with no par, str or timeout changes.
	 */
	public static void settingControl(int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Formats the current instant as yyyy-MM-dd in GMT, not the phone's zone. Locale.US keeps the
	 * digits ASCII whatever the device locale is.
	 */
	public static void settingDate(int what, int cmd, OnResponseListener listener) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		String str = simpledateformat.format(cal.getTime());
		CCLog.i("settingDate date:" + str);
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Formats the current GMT time as 24-hour HH:mm:ss with Locale.US, so an afternoon hour
	 * appears as 13 through 23 rather than with an AM/PM marker.
	 */
	public static void settingTime(int what, int cmd, OnResponseListener listener) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss",
				Locale.US);
		String str = simpledateformat.format(cal.getTime());
		CCLog.i("settingDate time:" + str);
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Maps the boolean to par 1 for true and 0 for false.
	 */
	public static void setAudio(int what, int cmd, boolean par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par ? 1 : 0);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Passes par through unchanged; setGsensor, setVideoRecSize, setVideoCyclic and setPip build
	 * the same request shape.
	 */
	public static void setAllocationSpace(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void setGsensor(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Maps the boolean to par 1 or 0, as setAudio does.
	 */
	public static void setHDR(int what, int cmd, boolean par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par ? 1 : 0);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * The caller's string travels as the str query parameter exactly as given.
	 */
	public static void ModifyPassword(int what, int cmd, String str, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void setVideoRecSize(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void setVideoCyclic(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Maps the boolean to par 1 or 0 and sets no longer timeout.
	 */
	public static void formatSD(int what, int cmd, boolean par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par ? 1 : 0);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Sends only the caller's command; no par or str is attached.
	 */
	public static void restartWifiBlock(int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd);
		
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Always sends str=all, with a 20 s connect and a 15 s read limit.
	 */
	public static void qryCyclic(int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(20 * 1000).setReadTimeout(15 * 1000);
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", "all");
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * par is fixed at 0; startLiveView below sends the same request shape with par 1.
	 */
	public static void stopLiveView(int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", 0);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void startLiveView(int what, int cmd, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", 1);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Allows up to 60 s to connect and 15 s to read, the longest connect limit here; swapTire uses
	 * the same limits.
	 */
	public static void setTirePair(int what, int cmd, String str, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(60 * 1000).setReadTimeout(15 * 1000);
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void swapTire(int what, int cmd, String str, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.setConnectTimeout(60 * 1000).setReadTimeout(15 * 1000);
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("str", str);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	public static void setPip(int what, int cmd, int par, OnResponseListener listener) {
		Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
		request.add("custom", "1")
				.add("cmd", cmd)
				.add("par", par);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
	/**
	 * Fetches a caller-supplied URL with no custom or cmd parameters added, setting only a 20 s
	 * connect timeout.
	 */
	public static void getFwVersionFromServer(int what, String url, OnResponseListener listener) {
		Request<String> request = CCKit.getInstance().createRequest(url);
		request.setConnectTimeout(20 * 1000);
		CCKit.getInstance().addRequest(what, request, listener);
	}
	
}
