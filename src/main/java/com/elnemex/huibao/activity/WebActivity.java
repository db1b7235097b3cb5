/*
 * Hosts a WebView that logs in to the logistics site with the stored phone number, and links the
 * page's JavaScript to native actions. The page calls methods on the object registered as "jsObj"
 * to dial a number, start a conference call through the meeting API, open the mail-export screen,
 * or pick a local contact. A picked contact returns through onActivityResult and is passed into
 * the page by calling getContactInfo. Links that isSiteUrl rejects open in an external viewer,
 * while site links stay in the WebView. The back key and the top bar's left button step back
 * through WebView history before they finish the activity.
 */
package com.elnemex.huibao.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.ResponseState;
import com.elnemex.huibao.fragment.LogisticalFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.service.XMPPServices;
import com.elnemex.huibao.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private String url;
    private WebView web;
    private ProgressBar bar;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Set only in onActivityResult and read by callJS; both stay null until a contact has been
     * picked.
     */
    private String contactName;
    private String contactPhone;
    private LinearLayout activityRootView;
    private int screenHeight;
    private int keyHeight; //软件盘弹起后所占高度阀值
    /**
     * Phone number from the "user" preferences, or "" when none is stored; used as the login
     * username, returned to the page by getMyPhone, and compared in call to block dialing this
     * device's own number.
     */
    private String myPhone;
    /**
     * Filled by isNullName from the same preferences file that save writes to.
     */
    private String name ,password;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving_into);
        context=this;
        initTopbar();
        // initData creates the WebView that the top bar's left-click handler later calls canGoBack
        // on.
        initData();
    }

    /**
     * Only derives the keyboard threshold before handing off to init; for example, a display 1920
     * pixels tall gives keyHeight 480.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData() {
        //键盘弹出去屏幕1/4(KeyboardLayout)
        activityRootView = (LinearLayout) findViewById(R.id.root_layout);
        //获取屏幕的高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的1/4
        keyHeight = screenHeight / 4;
        init();
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.e("gaga","onResume: 进来了");
    }
    /**
     * Sets up the WebView in this order: settings, JavaScript bridge, clients, then the login URL
     * last, so every callback and the bridge are in place for the first real page.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init(){

        bar=(ProgressBar)findViewById(R.id.pbar_web);
        preferences=context.getSharedPreferences("user",Context.MODE_PRIVATE);
        myPhone=preferences.getString("phone","");
        // Appends the stored phone to the login path; with no stored phone, the query ends in
        // "username=" with no value.
        url= Constants.wuliudone+"/user/login?username="+myPhone;
        web=(WebView)findViewById(R.id.web);
        web.getSettings().setAllowFileAccess(true); //设置可以访问文件
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        web.getSettings().setAllowFileAccessFromFileURLs(false); //是否允许通过file url加载的Js代码读取其他的本地文件
        web.getSettings().setAllowUniversalAccessFromFileURLs(false); //是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https),也包括跨域的
        web.getSettings().setJavaScriptEnabled(true); //启用支持Javascript
        web.setVerticalScrollbarOverlay(true); //指定垂直滚动条是否覆盖

        web.loadData("", "text/html", null);

        // The bridge is added before loadUrl so that it is present on the login page; page scripts
        // reach it as window.jsObj.
        web.addJavascriptInterface(getHtmlObject(), "jsObj"); //添加供Js调用的JavaScript接口

        web.setWebViewClient(new HelloWebViewClient());

        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Only a value of exactly 100 hides the bar; any lower value shows it and moves it
                // to that value.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    bar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    bar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);

            }
        });
        web.loadUrl(url);

    }

    /**
     * Builds the anonymous bridge object; Android calls its annotated methods on a WebView
     * background thread rather than the UI thread.
     */
    private Object getHtmlObject() {
        //Obj对象为暴露给准备加载Javascript代码的Html
        Object insertObj = new Object() {
            //只有标记了@JavascriptInterface注释的方法才能被JavaScript调用
            @JavascriptInterface
            public String callJS() {
                // Uses the same name@phone form that onActivityResult sends; before any pick,
                // string concatenation gives "null@null".
                return contactName+"@"+contactPhone;
            }

            @JavascriptInterface
            public void getCall(String phone) {
                // callLocal starts the call and then finishes this activity, so the page closes.
                callLocal(phone);
            }
            @JavascriptInterface
            public String getMyPhone(){
                return myPhone;
            }

            @JavascriptInterface
            public void callIntent(final String name, final String phone) {
                // Constants.isXMPP records whether XMPPServices was started; on the first call the
                // service starts, meetstate becomes 1, and the flag is set so later calls go
                // straight to call.
                if (Constants.isXMPP){
                    call(name,phone);
                }else {

                    Intent intent = new Intent(context, XMPPServices.class);
                    context.startService(intent);
                    Constants.meetstate=1;
                    call(name,phone);
                    Constants.isXMPP=true;
                }

            }

            @JavascriptInterface
            public void exppService(String path) {
                // Strips double quotes the page may leave around the path; for example, "\"/x/y\""
                // becomes "/x/y" before it is appended to the site root.
                String replace = path.replace("\"", "");
                 // Overwrites the login URL field; the new value goes to WebFriendActivity, which
                 // mails it as download_url.
                 url = Constants.wuliudone+replace;
                Intent itInformation=new Intent(WebActivity.this,WebFriendActivity.class);
                itInformation.putExtra("url",url);
                startActivity(itInformation);
            }
            @JavascriptInterface
            public void callContact() {
                Log.e("gaga", "33exp: 进来了");
                Intent intent=new Intent(context,LocalContactActivity.class);
                intent.putExtra("false",false);
                intent.putExtra("wuliutype","6x6");
                // The result arrives in onActivityResult, which checks neither the request code
                // 120 nor the result code; any non-null data intent is used.
                startActivityForResult(intent,120);
            }
        };
        return insertObj;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
          
            contactName = data.getStringExtra("name");
            contactPhone = data.getStringExtra("phone");
            String ss=contactName+"@"+contactPhone;
            Log.e("exp", "onActivityResult: "+contactName+"dinahua"+contactPhone );
           
            // JSONObject.quote wraps and escapes the text so that quotes or backslashes in a name
            // still form a valid JS string; for example, Ann and 138 give
            // getContactInfo("Ann@138").
            web.loadUrl("javascript:getContactInfo(" + JSONObject.quote(ss) + ")");
        }
    }
    /**
     * Downloads a report from the site into a folder under Constants.wuliudan, named after one
     * segment of the path, and shows a notice dialog when done.
     */
    private void downExcel(String path) {
         url = Constants.wuliudone+path;
        Log.e("exp", "downExcel: "+url);
        File file=new File(Constants.wuliudan);
        if (!file.exists()){
            file.mkdirs();
        }
        String[] split = path.split("/");
        // Splitting "/a/b/c/f" gives ["", "a", "b", "c", "f"], so index 3 picks "c"; a path with
        // fewer than four segments throws ArrayIndexOutOfBoundsException.
        String s = split[3];

        File filecar=new File(Constants.wuliudan+"/"+s);
        if (!filecar.exists()){
            filecar.mkdirs();
        }

        HttpRequest.download(url, filecar, new FileDownloadCallback() {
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

                String content="报表已导出，请在文件管理->cloudLetter->logistical文件夹下查看";
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                // show() runs first because AlertDialog installs its own content when it is first
                // shown, which would replace a layout set earlier.
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_updatacontent);
                TextView tvDialogTitle=(TextView)window.findViewById(R.id.tv_dialog_title);
                tvDialogTitle.setText("温馨提示");
                TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message);
                tv_message.setText(content);


            }
        });
    }

    /**
     * Strips formatting before dialing; for example, "+86 138-0000-0000" becomes "13800000000".
     * ACTION_CALL dials straight away, with no dialer step, and needs the CALL_PHONE permission.
     */
    public void callLocal(String phone) {
        // 去掉电话号码中的空格、横线和+86
        String number = phone.replace(" ", "").replace("-", "").replace("+86", "");
        Log.e("tel电话", "" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
        finish();
    }



    /**
     * Keeps site navigation inside this WebView and sends every other URL to the system with
     * ACTION_VIEW.
     */
    private class HelloWebViewClient extends WebViewClient {
        @SuppressLint("NewApi") // 载入URI之前的回调方法
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For an off-site URL with no app to handle it, the exception is only logged, and true
            // is still returned, so the WebView never loads it.
            if (!LogisticalFragment.isSiteUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // These settings are applied again on each in-site navigation, before the new URL is
            // loaded.
            WebSettings webSettings = web.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
            // Enable DOM storage
            webSettings.setDomStorageEnabled(true);
            webSettings.setSavePassword(false);
            // Don't save any form data.
            webSettings.setSaveFormData(false);

            // Force the site's links and redirects to open in the WebView instead of in a browser
            web.requestFocus();
            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


            // Loading the URL here and returning true keeps the navigation in this WebView instead
            // of handing it to the system.
            view.loadUrl(url);
            return true;
        }
    }
    /**
     * 读取通讯录联系人
     */
    public ArrayList<LocalContact> getPhone() {
        // Each row of the phone data table becomes one LocalContact, so a contact with two numbers
        // appears twice; rows are ordered by sort_key.
        ArrayList<LocalContact> listMembers=new ArrayList<LocalContact>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String phoneProjection[] = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(uri, phoneProjection, null, null, "sort_key");
        int number = 0;
        while (phones.moveToNext()) {
            number++;
            //得到手机号码的contact+_id
            int idc = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            phones.getString(idc);
           // 得到联系人名称
            int namec = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phonec = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            LocalContact con = new LocalContact();
            con.setContact_name(phones.getString(namec));
            con.setContact_number(phones.getString(phonec));
            listMembers.add(con);
        }
        phones.close();
        return listMembers;
    }

    /**
     * 数据转Json数组
     */
    public String getJson(ArrayList<LocalContact> list) {
        // Each contact becomes {"name":...,"phone":...}, and an empty list gives "[]". org.json's
        // put drops a key whose value is null, so a contact with no name yields an object without
        // "name".
        JSONArray array=new JSONArray();
        for (int i=0;i<list.size();i++){
            JSONObject object=new JSONObject();
            try {
                object.put("name",list.get(i).getContact_name());
                object.put("phone",list.get(i).getContact_number());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }

        return array.toString();
    }

    /**
     * Fills in the page's login form by calling its temp(name, password) function, but only when a
     * non-empty name is stored; the password defaults to "" and is then passed as "".
     */
    public void isNullName(){
        name=preferences.getString("name","");
        password=preferences.getString("password","");
        if(name!=null&&!name.equals("")){
            web.loadUrl("javascript:temp("+JSONObject.quote(name)+","+JSONObject.quote(password)+")");
        }
    }
    public void save(String name,String password){
        SharedPreferences.Editor sp=preferences.edit();
        sp.putString("name",name);
        sp.putString("password",password);
        // commit writes the values synchronously on the calling thread; its boolean result is not
        // checked.
        sp.commit();
    }

    /**
     * Starts a conference call to one number through the meeting API, then opens
     * MeetingOperaActivity with that callee.
     */
    public void call(String name, final String phone) {

        Log.e("phone===----"+phone,"==myPhone="+myPhone);
        final ArrayList<LocalContact> local=new ArrayList<>();

        // This is an exact string match, so "138..." and "+86 138..." are treated as different
        // numbers.
        if (myPhone.equals(phone) ) {
          Toast.makeText(context,"不能拨打本机电话",Toast.LENGTH_SHORT).show();
            return;
        }

         if (name==null){
            name="";
        }
                LocalContact localContact=new LocalContact();
                localContact.setContact_name(name);
                localContact.setContact_number(phone);
                local.add(localContact);

                AjaxParams params=new AjaxParams();
                params.put("session",Constants.SESSION);
                 JSONArray arraycontacts=new JSONArray();

                // The request body is a one-element array such as [{"name":"Ann","number":"138"}];
                // it uses the key "number", whereas getJson uses "phone".
                JSONObject js=new JSONObject();
                try {
                    js.put("name",name);
                    js.put("number",phone);
                    arraycontacts.put(js);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json",arraycontacts.toString());
                params.put("start_type","1");
                params.put("is_record","1");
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
                        Log.e("phone====Object","==="+t.toString());
                        ResponseState state=new ResponseState();
                        try {
                            JSONObject jo=new JSONObject(t.toString());
                            state.setState(jo.getInt("status"));
                            Log.e("phone====state","==="+state.getState());
                            // Status 0 means the meeting started: the "obj" string is parsed for
                            // meeting_id, and the shared list is rebuilt as two blank LocalContact
                            // entries followed by the callee. Status -9 does nothing, and any
                            // other status shows the server's "result" text.
                            if (state.getState()==0){
                                JSONObject jsonObject=new JSONObject(jo.getString("obj"));
                                Constants.Meeting_Id=jsonObject.getString("meeting_id");
                                Constants.marrSortList.clear();
                                Constants.marrSortList.add(new LocalContact());
                                Constants.marrSortList.add(new LocalContact());
                                Constants.marrSortList.addAll(local);
                                turnToActivity(MeetingOperaActivity.class);
                            }else if (state.getState()==-9){
                            }else {
                                Toast.makeText(context,jo.getString("result"),Toast.LENGTH_SHORT).show();
                                if (jo.getString("result").equals("您的个人所剩通话时长不足，请充值后再进行通话!")){
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if((keyCode==KeyEvent.KEYCODE_BACK)&&web.canGoBack()){
            web.goBack();
        }else if (keyCode==KeyEvent.KEYCODE_BACK){

            finish();
        }

        // Every back press is consumed and returns true, whether it went back a page or finished;
        // super sees only the other keys, because || stops at the first true.
        return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * liwyTop and configTop are inherited from BaseActivity; the left button follows the same
     * back-then-finish rule as onKeyDown.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "销售物流", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                if(web.canGoBack()){
                    web.goBack();
                }else {

                    finish();
                }
            }
        });
    }
}
