/*
 * Connects to the XMPP server whose host and port the HTTP login stored in Constants, registers
 * the saved phone number as an XMPP account, and logs in with it. onStartCommand reads the phone,
 * then connect builds and opens the connection on a new thread, publishes it in
 * Constants.connection and calls regist on that same thread. regist sends a registration request
 * and waits for the reply; on success or on a 409 conflict it starts xmppLogin on another thread.
 * After login, setConnection attaches a chat listener that turns JSON messages of type "meeting"
 * into broadcasts with the MEETING_OPER action. The connection field is the state shared by these
 * steps.
 */
package com.elnemex.huibao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.ResponseState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.json.JSONException;
import org.json.JSONObject;

public class XMPPServices extends Service {
	/**
	 * Every account registered and logged in here uses this same constant password, with the phone
	 * number as the username.
	 */
	public static final String PASSWORD = "YOUR_XMPP_PASSWORD";// 这个好像是默认的密码
	/**
	 * Passed as the service name of the connection configuration.
	 */
	public static final String SERVICE = "gmail.com";// 这里是关键的地方，域名这个好像是目前的xmpp登陆都需要
	private XMPPConnection connection;
	private String TAG = "XMPPServices";
	private SharedPreferences userInfo_preferences;
	private String user;

	/** 会议操作 */
	private String ACTION_MEETINGOPER = "MEETING_OPER";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		init();
		// 连接
		connect();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void init() {
		userInfo_preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		user = userInfo_preferences.getString("phone", "");// 账号
		Log.e(TAG, "user" + user);
	}

	public void connect() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						Constants.XMPP_IP, Constants.XMPP_PORT, SERVICE);

				// With SASL off, Smack uses its non-SASL authentication when login is called.
				connConfig.setSASLAuthenticationEnabled(false);
				// Security mode enabled means TLS is used when the server offers it, without
				// requiring it.
				connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				try {
					// Loading the class with initialize set to true runs its static initializer
					// before the connection is created.
					Class.forName(
							"org.jivesoftware.smackx.ServiceDiscoveryManager",
							true, XMPPServices.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				connConfig.setReconnectionAllowed(true);
				connConfig.setSendPresence(true);

				try {
					connection = new XMPPConnection(connConfig);
					connection.connect();
					Log.e("XMPPServices", "Connected to "
							+ connection.getHost());
					// Other code reads the live connection from Constants rather than from this
					// service.
					Constants.connection = connection;
				} catch (Exception ex) {
					Log.e("XMPPChatDemoActivity1", ex.toString());
					// Clearing the field makes regist below return "0" without sending anything.
					setConnection(null);
				}
				try {
					// Runs on the connect thread and blocks it until the server replies or the
					// reply timeout passes; the returned flag is not used.
					regist(user, PASSWORD);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
	}

	private void xmppLogin() {
		new Thread() {
			public void run() {
				try {
					connection.login(user, PASSWORD);
					Log.e("XMPPServices",
							"Logged in as " + connection.getUser());

					// 登陆后开启xmppConnec 监听connection是否掉线
					XMPPConnec xmppConnec = new XMPPConnec();
					connection.addConnectionListener(xmppConnec);

					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
					// setConnection runs here and in the catch below, so the chat listener is
					// attached even when login or the roster steps throw.
					setConnection(connection);

					Roster roster = connection.getRoster();
					Collection<RosterEntry> entries = roster.getEntries();

					// The roster loop only logs which contacts are available; it changes no state.
					for (RosterEntry entry : entries) {
						Presence entryPresence = roster.getPresence(entry
								.getUser());
						Presence.Type type = entryPresence.getType();
						if (type == Presence.Type.available)
							Log.e("XMPPServices", "Presence AVIALABLE");

					}
				} catch (Exception ex) {
					Log.e("XMPPServices", ex.toString());
					setConnection(connection);
				}
			}
		}.start();
	}

	/**
	 * @param username
	 *            注册的用户名
	 * @param password
	 *            注册的密码
	 * @return "0"：无服务器连接或服务器无响应
	 *         "1"：新注册用户
	 *         "2"：用户名已存在，直接登录
	 *         "3"：注册失败
	 */
	public String regist(String username, String password) {
		Log.e("RegistActivity", "RegistActivity");
		String flag = "";
		if (connection == null) {
			flag = "0";
		} else {
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setTo(connection.getServiceName());
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", username);
			attributes.put("password", password);
			// An extra attribute is sent with the username and password in the registration
			// request.
			attributes.put("android", "geolo_createUser_android");
			reg.setAttributes(attributes);
			// Matching on the packet ID as well as the IQ type makes the collector pick up only
			// the reply to this registration.
			PacketFilter filter = new AndFilter(new PacketIDFilter(
					reg.getPacketID()), new PacketTypeFilter(IQ.class));
			PacketCollector collector = connection
					.createPacketCollector(filter);
			connection.sendPacket(reg);
			// nextResult waits at most the configured reply timeout and returns null if nothing
			// arrives, which leads to flag "0".
			IQ result = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Stop queuing results
			collector.cancel();// 停止请求results（是否成功的结果）
			if (result == null) {
				Log.e("RegistActivity", "No response from server.");
				flag = "0";
			} else if (result.getType() == IQ.Type.RESULT) {
				Log.e("RegistActivity", "ok.");
				xmppLogin();
				flag = "1";
			} else if ((result.getError().toString())
					.equalsIgnoreCase("conflict(409)")) {
				xmppLogin();
				Log.e("RegistActivity",
						"IQ.Type.ERROR: " + result.getError().toString());
				flag = "2";
			} else {
				Log.e("RegistActivity",
						"IQ.Type.ERROR: " + result.getError().toString());
				flag = "3";
			}
		}
		return flag;
	}

	/**
	 * Stores the connection and, if it is not null, registers a listener so every new chat gets a
	 * message listener; each call adds another listener.
	 */
	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
		if (connection != null) {
			Log.e(TAG, "Text Recieved111 222");
			// 添加消息监听者，对中转过来的消息进行检索
			ChatManager chatManager = connection.getChatManager();

			chatManager.addChatListener(new ChatManagerListener() {

				@Override
				public void chatCreated(Chat chat,
						boolean arg1) {

					chat.addMessageListener(new MessageListener() {

						@Override
						public void processMessage(
								Chat arg0,
								final Message msg) {
							Log.e(TAG, "Text Recieved111 " + msg.getBody());

							// Messages without a body are skipped.
							if (msg.getBody() != null) {
								Log.e(TAG, "Text Recieved " + msg.getBody());
								new ResponseState();
								Log.e(TAG, "会议发起后的接收 " + msg.getBody());
								try {
									// The body must be a JSON object with a "type" key; for
									// example {"type":"meeting"} is broadcast, {"type":"chat"} is
									// ignored, and a body that is not JSON or lacks "type" throws
									// JSONException and is only logged.
									if (new JSONObject(msg.getBody())
											.getString("type").equals("meeting")) {
										Intent intent = new Intent(
												ACTION_MEETINGOPER);
										intent.putExtra("message",
												msg.getBody());
										Log.e("zjn网络", msg.getBody());
										// Receivers registered for the MEETING_OPER action get the
										// raw message body under the "message" extra.
										XMPPServices.this.sendBroadcast(intent);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			});
		}
	}
}
