/*
 * Hosts a WebView that opens the logistics site's login path (Constants.wuliudone plus the stored
 * phone number as username) and links that page to native features. Page scripts reach the
 * fragment through the object registered as jsObj: they can read the phone number or the last
 * picked contact, dial a number, open a site page in WebFriendActivity, open LocalContactActivity
 * to pick a contact, or start a conference call. The picker's result comes back through
 * onActivityResult, which stores the contact and pushes it into the page by calling
 * getContactInfo. HelloWebViewClient sends links off the site to other apps and keeps same-site
 * links inside the WebView. Starting a call posts the callee to the meetingStart service and, on
 * status 0, fills Constants.marrSortList and opens MeetingOperaActivity.
 */
package com.elnemex.huibao.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.WebFriendActivity;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.ResponseState;
import com.elnemex.huibao.service.XMPPServices;
import com.elnemex.huibao.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticalFragment extends BaseFragment {
    private View view;
    private WebView web;
    private Context context;
    /**
     * url is overwritten by init, exppService and downExcel, so it holds whichever address was
     * built last; contactName and contactPhone stay null until the picker returns a contact.
     */
    private String name, password, url, myPhone, contactName, contactPhone;
    private SharedPreferences preferences;
    private ProgressBar bar;
    private LinearLayout activityRootView;
    //获取键盘的距离
    private int keyHeight;
    private int screenHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied;
        // the view is kept in a field because initData and init look up their children through it.
        view = inflater.inflate(R.layout.fragment_logistical, null);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initData, because init reads shared preferences through this context;
        // intents, toasts and dialogs later use it too.
        this.context = view.getContext();
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData() {
        activityRootView = (LinearLayout) view.findViewById(R.id.root_layout);
        //获取屏幕的高度
        screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的 1/4
        keyHeight = screenHeight / 4;
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("gaga", "onResume: 进来了");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        bar = (ProgressBar) view.findViewById(R.id.pbar_web);
            // With no stored phone this is the empty string, so the login URL ends in "username="
            // and call() compares callees against "".
            preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            myPhone = preferences.getString("phone","");
            url = Constants.wuliudone+"/user/login?username="+myPhone;
            web = (WebView) view.findViewById(R.id.web);
            web.getSettings().setAllowFileAccess(true);
            //允许js自动打开窗口
            web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // File access stays on, but scripts in pages loaded from file URLs cannot read other files
        // or other origins.
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
            web.getSettings().setJavaScriptEnabled(true);

            web.setVerticalScrollbarOverlay(true);
            web.loadData("", "text/html", null);
            // Registered before loadUrl because an added interface only becomes visible to scripts
            // on the next page load, so the login page can already use jsObj.
            web.addJavascriptInterface(getHtmlObject(), "jsObj");//添加js监听 这样html就能调用客户端

            web.setWebViewClient(new HelloWebViewClient());
            web.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress runs 0 to 100; only 100 hides the bar, and every other value shows
                    // it and moves it.
                    if (progress == 100) {
                        bar.setVisibility(View.GONE);//加载完网页进度条消失
                    } else {
                        bar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                        bar.setProgress(progress);//设置进度值
                    }
                    super.onProgressChanged(view, progress);
                }

            });
            web.loadUrl(url);
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public String callJS() {
                // Joins the picked contact with "@", e.g. "Wang@123"; before any contact is picked
                // both fields are null and the page receives "null@null".
                return contactName +"@"+contactPhone;
            }

            @JavascriptInterface
            public void getCall(String call) {
                // callLocal dials the number and then finishes the host activity.
                callLocal(call);
            }

            @JavascriptInterface
            public String getMyPhone() {
                return myPhone;
            }

            @JavascriptInterface
            public void callIntent(String name, String phone) {
                // The first call while Constants.isXMPP is false starts XMPPServices and sets
                // meetstate to 1; the flag is raised after call() returns, so later calls skip the
                // service start.
                if (Constants.isXMPP){
                    call(name, phone);
                }else {
                    Intent intent = new Intent(context, XMPPServices.class);
                    context.startService(intent);
                    Constants.meetstate = 1;
                    call(name, phone);
                    Constants.isXMPP = true;
                }

            }

            @JavascriptInterface
            public void exppService(String url) {
                // Removes every double quote, so a JSON-encoded "\"/a/b\"" becomes /a/b before the
                // site base is prefixed.
                String path=url.replace("\"","");
                LogisticalFragment.this.url = Constants.wuliudone+path;
                Intent itInformation = new Intent(getActivity(), WebFriendActivity.class);
                itInformation.putExtra("url", LogisticalFragment.this.url);
                startActivity(itInformation);
            }

            @JavascriptInterface
            public void callContact() {
                Log.e("gaga", "33exp: 进来了");
                Intent intent = new Intent(context, LocalContactActivity.class);
                intent.putExtra("false", false);
                intent.putExtra("wuliutype", "6x6");
                // The result arrives in onActivityResult, which acts on any non-null returned
                // Intent regardless of request or result code.
                startActivityForResult(intent, 120);
            }
        };
        return insertObj;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no returned data, the previous contact is kept and the page is not told anything.
        if (data != null) {
            contactName = data.getStringExtra("name");
            contactPhone = data.getStringExtra("phone");
            // e.g. name "A" and phone "123" give the script call getContactInfo("A@123").
            String ss = contactName +"@"+contactPhone;
            Log.e("exp", "onActivityResult: "+contactName+"dinahua"+contactPhone );
            // 作为js字符串字面量传入，避免引号破坏脚本
            web.loadUrl("javascript:getContactInfo(" + JSONObject.quote(ss) + ")");
        }
    }

    /**
     * Routes every link the page navigates to: off-site links go to other apps, same-site links
     * load in place.
     */
    private class HelloWebViewClient extends WebViewClient {
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An off-site link is offered to any app that handles ACTION_VIEW; if none exists, the
            // exception is only logged and true is still returned, so the WebView stays on its
            // page.
            if (!isSiteUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // For same-site links these settings are reapplied on every navigation before the view
            // loads the URL itself; returning true tells WebView not to load it a second time.
            WebSettings webSettings = web.getSettings();
            webSettings.setBuiltInZoomControls(true);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);

            webSettings.setLoadWithOverviewMode(true);

            webSettings.setJavaScriptEnabled(true);

            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

            webSettings.setDomStorageEnabled(true);

            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);

            web.requestFocus();

            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            view.loadUrl(url);

            return true;
        }
    }

    public static boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(Constants.wuliudone);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    //下载Excel文档
    private void downExcel(String url) {
        // The argument is a path relative to the site base; the download folder is named after its
        // fourth "/"-separated part.
        this.url = Constants.wuliudone + url;
        Log.e("exp", "downExcel: " + this.url);
        File file1 = new File(Constants.wuliudan);
        if (!file1.exists())
            file1.mkdirs();
        // "/a/b/c/f.xls" splits into "", "a", "b", "c", "f.xls", so this yields "c"; a path with
        // fewer than three slashes throws ArrayIndexOutOfBoundsException.
        String time = url.split("/")[3];
        File file = new File(Constants.wuliudan +"/" + time);
        if (!file.exists())
            file.mkdirs();

        HttpRequest.download(this.url, file, new FileDownloadCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                Log.e("exp", "onFailure: ");
            }

            @Override
            public void onDone() {
                super.onDone();
                Log.e("exp", "onDone: ");
                String content = "报表已导出，请在文件管理->cloudLetter->logistical文件夹下查看";
                final AlertDialog dd = new AlertDialog.Builder(context).create();
                // show() comes first so the dialog's window is set up before its content is
                // replaced with the custom layout.
                dd.show();
                Window window = dd.getWindow();
                window.setContentView(R.layout.dialog_updatacontent);
                TextView title = (TextView) window.findViewById(R.id.tv_dialog_title);
                title.setText("温馨提示");
                TextView tv = (TextView) window.findViewById(R.id.tv_dialog_message);
                tv.setText(content);
            }
        });
    }


    public void callLocal(String phone) {

        // Removes spaces, hyphens and any "+86", e.g. "+86 138-0000-0000" becomes "13800000000".
        String number = phone.replace(" ", "").replace("-", "").replace("+86", "");
        Log.e("tel电话", number + "");
        // ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
        // permission; the host activity is finished right after.
        Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(it);
        getActivity().finish();
    }

    //获取本地联系人
    public ArrayList<LocalContact> getPhone() {
        // Reads the phone-number table sorted by primary sort key and builds one entry per number,
        // so a contact with two numbers appears twice.
        ArrayList<LocalContact> listMembers = new ArrayList<LocalContact>();
        Uri PHONES_YJ_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] PHONES_PROJECTION_YJ = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        ContentResolver resolver = this.context.getContentResolver();
        Cursor phoneCursor = resolver.query(PHONES_YJ_URI, PHONES_PROJECTION_YJ, null,
                null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        int i = 0;
        while (phoneCursor.moveToNext()) {

            i++;

            int contactIdIndex_YJ = phoneCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

            String contactId_YJ = phoneCursor.getString(contactIdIndex_YJ);

            // 得到联系人名称
            int nameFieldColumnIndex_YJ = phoneCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            // 得到联系人的电话号码
            int phoneNumberFieldColumnIndex_YJ = phoneCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            LocalContact con = new LocalContact();
            con.setContact_name(phoneCursor.getString(nameFieldColumnIndex_YJ));
            con.setContact_number(phoneCursor.getString(phoneNumberFieldColumnIndex_YJ));
            listMembers.add(con);


        }

        phoneCursor.close();

        return listMembers;
    }

    /**
     * Produces an array of {"name","phone"} objects in list order; an empty list gives "[]".
     */
    public String getJson(ArrayList<LocalContact> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", list.get(i).getContact_name());
                object.put("phone", list.get(i).getContact_number());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array.toString();
    }

    private void initTopbar() {
    }

    /**
     * Only when a non-empty name is stored does it call the page's temp(name, password), with both
     * values quoted as JavaScript strings.
     */
    public void isNullName() {
        name = preferences.getString("name", "");
        password = preferences.getString("password", "");

        if (name != null && !name.equals("")) {
            // 作为js字符串字面量传入，避免引号破坏脚本
            web.loadUrl("javascript:temp(" + JSONObject.quote(name) + "," + JSONObject.quote(password) + ")");
        }
    }

    public void save(String NameV, String PasswordV) {// 保存账号和密码

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", NameV);
        editor.putString("password", PasswordV);
        // commit writes the values synchronously before returning, so a following isNullName reads
        // them.
        editor.commit();

    }


    public void call(String name, String phone) {
            ArrayList<LocalContact> local = new ArrayList<>();
            // Refuses to call the user's own number and shows a toast instead; a null name is sent
            // as "".
            if (myPhone.equals(phone)) {
                Toast.makeText(this.context, "不能拨打本机电话", Toast.LENGTH_SHORT).show();
            } else {
                if (name == null) {
                    name = "";
                }
                LocalContact memberLocal = new LocalContact();
                memberLocal.setContact_name(name);
                memberLocal.setContact_number(phone);
                local.add(memberLocal);

                // The request carries the session, a one-element array holding {name, number} for
                // the callee, and start_type "1".
                AjaxParams params = new AjaxParams();
                params.put("session", Constants.SESSION);
                JSONArray arraycontacts = new JSONArray();

                JSONObject js = new JSONObject();
                try {
                    js.put("name", name);
                    js.put("number", phone);
                    arraycontacts.put(js);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                params.put("json", arraycontacts.toString());
                params.put("start_type", "1");

                Utils.getFinalHttp().post("https://api.example:81/meeting/meetingStart", params, new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        ResponseState rs = new ResponseState();
                        try {
                            // Any JSON problem in the reply is only logged, so no activity opens
                            // and no message is shown.
                            JSONObject jo = new JSONObject(t.toString());
                            rs.setState(jo.getInt("status"));
                            // On status 0 the meeting id is stored and marrSortList is rebuilt as
                            // two empty LocalContact entries followed by the callee, who sits at
                            // index 2.
                            if (rs.getState() == 0) {
                                JSONObject obj_start = new JSONObject(jo.getString("obj"));
                                Constants.Meeting_Id = obj_start.getString("meeting_id");
                                Constants.marrSortList.clear();
                                Constants.marrSortList.add(new LocalContact());
                                Constants.marrSortList.add(new LocalContact());
                                Constants.marrSortList.addAll(local);
                                turnToActivity(MeetingOperaActivity.class);
                            } else {
                                // Status -9 shows nothing; any other status shows the server's
                                // result text as a toast.
                                if (rs.getState() == -9) {

                                } else {
                                    Toast.makeText(context, jo.getString("result"), Toast.LENGTH_SHORT).show();
                                    if (jo.getString("result").equals("您的个人所剩通话时长不足，请充值后再进行通话!")) {
                                    }
                                }
                            }
                         } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

    }

}
