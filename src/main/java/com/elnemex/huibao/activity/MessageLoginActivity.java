/*
 * Logs a user in with a phone number and a four-digit verification code. Once the phone field
 * reaches 11 characters, isSubmit asks the server whether the number is registered and stores the
 * answer as "isSubmit" in the shared preferences. The code button checks the number, draws a
 * random code from 1000 to 9999, saves it with the number in the "code" preferences, sends it
 * through sendCode and starts a one-second Timer whose messages drive the 60-second countdown in
 * mHandler. Login compares the typed code and number with that saved pair before it posts the
 * login request. On success, the returned profile goes into Constants and the preferences, and
 * MainActivity opens.
 */
package com.elnemex.huibao.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.MyOkHttpRequestHuang;
import com.elnemex.huibao.utils.Utils;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：验证码登录界面
 * 
 */
public class MessageLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText EdRegistPhone;
	private String TAG = "MessageLoginActivity";
	private Button btn_login_code1;
	/**
	 * state is 1 while a countdown runs and blocks new codes, and s is the number of seconds shown
	 * on the button.
	 */
	private int state = 0, s = 60;
	/**
	 * A new Timer is made for every code sent, because a java.util.Timer cannot schedule again
	 * after cancel.
	 */
	private Timer timer = new Timer();
	private TimerTask mTask;
	private EditText regist_phone;
	/**
	 * The last generated code; Login reads the stored copy from the "code" preferences rather than
	 * this field.
	 */
	private int code = 0;
	private String session, user_id, real_name, nickname, company_telephone,
			pic_url, displayname, xmpp_ip, sex, Idcard;
	private TextView tv_yanzheng;
	private int xmpp_port;
	private LinearLayout lin_login;
	private TextView tv_miss, tv_regist;
	private PopupWindow popWindow;
	private TextView photograph, albums, tv_cancle;
	private String owerPwd, owerPhone;

	/**
	 * The Handler is created on the main thread, so the timer's background ticks reach the button
	 * through it. Each message 1 lowers s: from 60, the immediate first tick shows 59, and the
	 * 61st tick, about 60 seconds later, takes s to -1, resets the button text, sets state back to
	 * 0 and cancels the timer.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				s--;
				btn_login_code1.setText(s + "s后重发");

				if (s == -1) {
					state = 0;
					btn_login_code1.setText("获取验证码");
					btn_login_code1.setFocusable(true);
					timer.cancel();//取消timer
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_equipment);
		initTopbar();
		initData();
	}

	private void initTopbar() {
		liwyTop = (LiwyTop) findViewById(R.id.liwytop);
		configTop = getDefConfigTop();
		configTop.setBackgroundColor(Color.parseColor("#ffffff"));
		configTop.setTitleTextColor(Color.parseColor("#666666"));
		getIntent().getStringExtra("conversion");

		liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				MessageLoginActivity.this.finish();
			}
		});
		initLiwyTop("", "验证码登录", " ");
	}

	private void initData() {
		tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);
		tv_yanzheng.setVisibility(View.INVISIBLE);
		btn_login_code1 = (Button) findViewById(R.id.btn_login_code1);
		btn_login_code1.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		regist_phone = (EditText) findViewById(R.id.regist_phone);// 请输入手机收到的四位验证码
		EdRegistPhone = (EditText) findViewById(R.id.ed_regist_phone);
		// isSubmit runs on each text change while the field holds exactly 11 characters, so every
		// edit at that length sends another registration check.
		EdRegistPhone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (EdRegistPhone.length() == 11) {
					String strPhone = EdRegistPhone.getText().toString().trim();
					isSubmit(strPhone);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// The watcher is already attached, so filling in a stored 11-character number here starts
		// the registration check at once.
		String StrPhone = sharedPreferences.getString("StrPhone", "");
		if (!StrPhone.equals("")) {
			EdRegistPhone.setText(StrPhone);
		}
	}

	/**
	 * Posts the number as loginname. On result code 0 it reads isreg and writes "isSubmit" 2 with
	 * a toast when isreg is 0, or 1 otherwise. Other result codes, HTTP failures and JSON errors
	 * leave the stored value unchanged.
	 */
	private void isSubmit(String strPhone) {
		RequestParams params = new RequestParams();
		params.addFormDataPart("loginname", strPhone);
		MyOkHttpRequestHuang.getOkHttpPost(context,
				"https://server.example:81/user/isreg", params,
				new MyOkHttpRequestHuang.OkHttpRequestCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content, int resultCode) {
						if (resultCode == 0) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								int isreg = jsonObject.getInt("isreg");
								if (isreg == 0) {
									Toast.makeText(context, "该手机号未被注册",
											Toast.LENGTH_SHORT).show();
									editor.putInt("isSubmit", 2);
									editor.commit();
								} else {
									editor.putInt("isSubmit", 1);
									editor.commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onHttpFailure(int errorNo, String strMsg) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_code1: {
			// 获取验证码
			int regState = sharedPreferences.getInt("isSubmit", 0);
			if (regState == 2) {
				Toast.makeText(context, "该手机号未被注册", Toast.LENGTH_SHORT).show();
			}

			if (EdRegistPhone.getText().toString().trim().equals("")) {
				Utils.showCustomToast(context, "手机号不能为空");
			} else {
				// Accepts 11 digits that start with 1 followed by 3 to 9, after trimming and
				// removing spaces; 1, 5 and nine more digits passes, while 1, 2 and nine more
				// digits fails.
				Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
				Matcher m1 = ph.matcher(EdRegistPhone.getText().toString()
						.trim().replace(" ", ""));
				if (!m1.matches()) {
					Utils.showCustomToast(context, "手机格式不正确");
				} else {
					// While a countdown runs, state is 1 and the click does nothing, so a second
					// code cannot be issued before the reset.
					if (state == 0) {
						state = 1;
						// 产生4位随机数
						int result = new SecureRandom().nextInt(9000) + 1000;
						code = result;
						// 获取本地储存数据
						SharedPreferences sp = getSharedPreferences(
								"code", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("code", code);
						edit.putString("phone", EdRegistPhone.getText().toString().trim());
						// commit writes synchronously, so a Login right after this click already
						// sees the new code and number.
						edit.commit();

						sendCode(result);

						btn_login_code1.setText("60s后重发");
						// s is reset before scheduling so that the first, immediate tick shows 59
						// even after an earlier countdown.
						s = 60;
						btn_login_code1.setFocusable(false);
						timer = new Timer();
						mTask = new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						};
						timer.schedule(mTask, 0, 1000);// 立即执行，每1000ms执行一次
					}
				}
			}
		}
			break;
		case R.id.btn_submit:
			Login();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty number, number format, empty code, and then a match of both the
	 * typed code, as text, with the stored code and the trimmed number with the stored phone. Any
	 * failure shows a toast and sends nothing. With no stored pair, the phone default "" never
	 * equals a valid number.
	 */
	private void Login() {
		FinalDb.create(context);
		if (EdRegistPhone.getText().toString().trim().equals("")) {
			Utils.showCustomToast(context, "手机号不能为空");
		} else {
			Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
			Matcher m1 = ph.matcher(EdRegistPhone.getText().toString().trim()
					.replace(" ", ""));
			if (!m1.matches()) {
				Utils.showCustomToast(context, "手机格式不正确");
			} else {
				if (regist_phone.getText().toString().trim().equals("")) {
					Utils.showCustomToast(context, "验证码不能为空");
				} else {
					SharedPreferences sp1 = getSharedPreferences("code",
							MODE_PRIVATE);
					int intCode = sp1.getInt("code", 0);// 获取存储的对象

					if (regist_phone.getText().toString().trim()
							.equals(intCode + "") && EdRegistPhone.getText().toString()
							.trim().equals(sp1.getString("phone", ""))) {
						RequestParams params = new RequestParams();
						final String phone=EdRegistPhone.getText().toString().trim();
						params.addFormDataPart("loginname", phone);
						params.addFormDataPart("imei",AppUtils.getPhoneIMEI(context));
						MyOkHttpRequest.getOkHttpPost(context,
								"https://server.example:81/user/login", params,
								new MyOkHttpRequest.OkHttpRequestCallBack() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(String content,
											int resultCode) {
										try {
											if (resultCode == 0) {
												JSONObject obj1 = new JSONObject(
														content);
												JSONObject obj2 = new JSONObject(
														obj1.getString("obj"));
												// Each profile field falls back to "" when its key
												// is missing or JSON null, and xmpp_port falls back
												// to -1, so the fields copied below are never null.
												if (obj2.isNull("session")) {
													session = "";
												} else {
													session = obj2
															.getString("session");
												}
												if (obj2.isNull("userID")) {
													user_id = "";
												} else {
													user_id = obj2
															.getString("userID");
												}
												if (obj2.isNull("real_name")) {
													real_name = "";
												} else {
													real_name = obj2
															.getString("real_name");
												}

												if (obj2.isNull("pic_url")) {
													pic_url = "";
												} else {
													pic_url = obj2
															.getString("pic_url");
												}
												if (obj2.isNull("idcard")) {
													Idcard = "";
												} else {
													Log.e("==身======",
															""
																	+ obj2.getString("idcard"));
													Idcard = obj2
															.getString("idcard");
												}
												if (obj2.isNull("displayname")) {
													displayname = "";
												} else {
													displayname = obj2
															.getString("displayname");
												}
												if (obj2.isNull("xmpp_ip")) {
													xmpp_ip = "";
												} else {
													xmpp_ip = obj2
															.getString("xmpp_ip");
												}
												if (obj2.isNull("xmpp_port")) {
													xmpp_port = -1;
												} else {
													xmpp_port = Integer
															.valueOf(obj2
																	.getString("xmpp_port"));
												}
												if (obj2.isNull("nickname")) {
													nickname = "";
												} else {
													nickname = obj2
															.getString("nickname");
												}
												if (obj2.isNull("sex")) {
													sex = "";
												} else {
													sex = obj2
															.getString("sex");
												}
												if (obj2.isNull("company_telephone")) {
													company_telephone = "";
												} else {
													company_telephone = obj2
															.getString("company_telephone");
												}
												// Constants holds the in-memory copy for the running
												// process, while the editor calls below keep the
												// same values in the preferences.
												MyApplication.getInstance().startService();
												Constants.SESSION = session;
												Constants.COMPANY_PHONE = company_telephone;
												Constants.PHONE = phone;
												Constants.USER_ID = user_id;
												Constants.PIC_URL = pic_url;
												Constants.XMPP_IP = xmpp_ip;
												Constants.XMPP_PORT = xmpp_port;
												Constants.USER_NAME = real_name;
												Constants.DISPLAYNAME = nickname;
												Constants.IDCARD = Idcard;

												Log.e("Idcard====", "" + Idcard);
												editor.putString("USER_NAME",
														real_name);
												editor.putString("IDCARD",
														Idcard);
												Constants.USER_NAME = real_name;
												// Any sex value other than "0", including the ""
												// fallback, is recorded as 男.
												if (sex.equals("0")) {
													Constants.SEX = "女";
													editor.putString("SEX", "女");
												} else {
													Constants.SEX = "男";
													editor.putString("SEX", "男");
												}
												editor.putString("phone",
														phone);
												editor.putString("session",
														session);
												editor.putString("user_id",
														user_id);
												editor.putString("real_name",
														real_name);
												editor.putString("pic_url",
														pic_url);
												editor.putString("displayname",
														displayname);
												editor.putString("xmpp_ip",
														xmpp_ip);
												editor.putInt("xmpp_port",
														xmpp_port);
												editor.putString("real_name",
														real_name);
												// All the values queued above are written together
												// by this single commit.
												editor.commit();
												Log.e("haha",
														"55onSuccess: "
																+ Constants.XMPP_IP);
												Log.e("haha",
														"66onSuccess: "
																+ Constants.XMPP_PORT);
												// MainActivity opens only for result code 0.
												// Finishing this screen takes it off the back stack;
												// other result codes and failures leave the user
												// here with no message.
												turnToActivity(MainActivity.class);
												MessageLoginActivity.this
														.finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onHttpFailure(int errorNo,
											String strMsg) {

									}
								});
					} else {
						// Also reached when the number was changed after the code was requested,
						// because the stored phone must match as well as the code.
						Utils.showCustomToast(context, "验证码错误");
					}

				}
			}
		}

	}

	/**
	 * 功能：发送验证码
	 */
	private void sendCode(int code) {
		// Posts the trimmed number and the generated code. The response is only logged, so the
		// countdown runs even if sending failed, and a new code can be requested only after it
		// ends.
		RequestParams params = new RequestParams();
		params.addFormDataPart("mobile_number",
				EdRegistPhone.getText().toString().trim());
		params.addFormDataPart("verification_code", code + "");
		params.addFormDataPart("app_code", "YOUR_APP_CODE");

		MyOkHttpRequest.getOkHttpPost(context,
				"https://server.example:81/user/getVer", params,
				new MyOkHttpRequest.OkHttpRequestCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content, int resultCode) {
						Log.e("haha", "55注册返回码onSuccess: " + resultCode);
						Log.e("haha", "66注册返回onSuccess: " + content);
					}

					@Override
					public void onHttpFailure(int errorNo, String strMsg) {
					}
				});
	}

}
