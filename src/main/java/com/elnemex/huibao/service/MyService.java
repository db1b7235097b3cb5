/*
 * Keeps the user's server session alive by checking it every ten minutes and logging in again with
 * saved credentials when the server rejects it. onStartCommand loads the phone and password from
 * the "user" preferences and posts the runnable at once; the runnable sends the current
 * Constants.SESSION to the server. A status of 0 or a network failure sends message 1, which makes
 * the handler schedule the next check. Any other status triggers getLogin, which copies the
 * returned profile fields into the static Constants fields and, on the first login in the process,
 * starts the XMPP service.
 */
package com.elnemex.huibao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个服务是为了当用户登陆状态，session突然被他处登录失效时。每10分钟保持一次自己的登录状态。
 */

public class MyService extends Service {
	private static String TAG = "MyService";
	private SharedPreferences userInfo_preferences;
	private String phone, password;
	private Context context;
	public static String ACTION_STOPSERVICE = "STOPSERVICE";
	/** 获取服务 */
	private static String ACTION_getSeesionId = "getSeesionId";
	private String displayname;
	
	/**
	 * Only message what == 1 is handled; it is the single signal used to queue the next session
	 * check.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理message
			// 在此处就可以改UI啦
			if (msg.what == 1){
				// 1000 * 60 * 10 = 600000 ms, so the next getSeesionId call runs ten minutes after
				// this message.
				handler.postDelayed(runnable, 1000 * 60 * 10);
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getSeesionId();
		}
	};


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("MyService", "START");
	}

	/**
	 * Must run before the first check, because getLogin reads phone and password and uses context
	 * for the request and the IMEI.
	 */
	public void init() {
		context = this;
		userInfo_preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		phone = userInfo_preferences.getString("phone", "");// 账号
		password = userInfo_preferences.getString("password", "");// 密码
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init();
		// Posting without delay makes the first session check happen right after start, on the
		// handler's thread.
		handler.post(runnable);
		return super.onStartCommand(intent, flags, startId);// 保持Service不被系统杀死
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "服务被停止了");
	}

	private void getSeesionId() {
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);

		MyOkHttpRequest.getOkHttpPost(context,
				"https://hb.example:81/version/postLink", params,
				new MyOkHttpRequest.OkHttpRequestCallBack() {

					@Override
					public void onSuccess(String data, int status) {
						// A status of 0 is taken as a still-valid session, so no login is done and
						// the loop just continues.
						if (status == 0) {
							Log.e(TAG, "--------------已经登录");
							handler.sendEmptyMessage(1);
						} else{
							Log.e(TAG, "------------已经重新登录");
							getLogin();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onHttpFailure(int errorNo, String strMsg) {
						// A network failure does not force a new login; it only retries the
						// session check ten minutes later.
						handler.sendEmptyMessage(1);
					}
				});
	}

	private void getLogin() {
		RequestParams params = new RequestParams();
		params.addFormDataPart("loginname", phone);
		params.addFormDataPart("password", password);
		// The device IMEI is sent with the credentials on every automatic login.
		params.addFormDataPart("imei", AppUtils.getPhoneIMEI(context));//手机识别码

		MyOkHttpRequest.getOkHttpPost(context,
				"https://hb.example:81/user/login", params,
				new MyOkHttpRequest.OkHttpRequestCallBack() {

					@Override
					public void onSuccess(String data, int status) {
						Log.e("haha", "666onSuccess: " + status);
						try {
							if (status == 0) {
								JSONObject jsonobject = new JSONObject(data);
								// The "obj" value is read as a string and parsed again, so the
								// profile fields come from this nested object.
								JSONObject object = new JSONObject(jsonobject.getString("obj"));

								//将返回的session值保存起来
								if (object.isNull("session")) {
									// Null fields become empty strings, so later readers of these
									// Constants get a non-null value.
									Constants.SESSION = "";
								} else {
									Constants.SESSION = object.getString("session");
								}

								//将返回的公司电话保存起来
								if (object.isNull("company_telephone")) {
									Constants.COMPANY_PHONE = "";
								} else {
									Constants.COMPANY_PHONE = object.getString("company_telephone");
								}

								//将返回的用户ID保存起来
								if (object.isNull("userID")) {
									Constants.USER_ID = "";
								} else {
									Constants.USER_ID = object.getString("userID");
								}

								//将返回的用户名保存起来
								if (object.isNull("real_name")) {
									Constants.USER_NAME = "";
								} else {
									Constants.USER_NAME = object.getString("real_name");
								}

								//将返回的照片路径保存起来
								if (object.isNull("pic_url")) {
									Constants.PIC_URL = "";
								} else {
									Constants.PIC_URL = object.getString("pic_url");
								}

								//将返回的昵称保存起来
								if (object.isNull("displayname")) {
									// The display name is kept only in this service instance, not
									// in Constants.
									displayname = "";
								} else {
									displayname = object.getString("displayname");
								}

								//将返回的IDCARD保存起来
								if (object.isNull("idcard")) {
									Constants.IDCARD = "";
								} else {
									Constants.IDCARD = object.getString("idcard");
								}
								if (object.isNull("xmpp_ip")) {
									Constants.XMPP_IP = "";
								} else {
									Constants.XMPP_IP = object.getString("xmpp_ip");
								}
								if (object.isNull("xmpp_port")) {
									// -1 marks a missing port for code that later builds the XMPP
									// connection from these values.
									Constants.XMPP_PORT = -1;
								} else {
									Constants.XMPP_PORT = Integer.valueOf(object.getString("xmpp_port"));
								}
								// The isXMPP flag lets the XMPP service be started once per
								// process; later logins reschedule the session check instead.
								if(!Constants.isXMPP){
									/* 开启服务 连接到XMPP服务器 */
									MyApplication.getInstance().startService();
									Constants.isXMPP = true;
								} else {
									handler.sendEmptyMessage(1);
								}
					            
							} else {
								// A non-zero login status does not retry at once; the session is
								// checked again after ten minutes.
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onHttpFailure(int errorNo, String strMsg) {
						handler.sendEmptyMessage(1);
					}
				});
	}

}
