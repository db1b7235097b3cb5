/*
 * Shows one web page in a WebView, chosen by the conversion extra that HelpActivity sends: rl_help
 * loads the help page, tv_service or tv_setvice loads the terms page, and tv_website loads the
 * site page. initTopbar reads the extra and sets a matching title, so it must run before init,
 * which uses the same field to pick the URL. Both the top bar's left button and the hardware back
 * key go back through page history and close the screen only when no history is left.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class HuiBaoAboutActivity extends BaseActivity {

    private WebView web;
    private String url;
    private String conversion;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        context = this;
        initTopbar();
        init();
    }


    private Button back;
   private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        // Callers must always pass this extra, because the equals calls below are made on the
        // value itself.
        conversion = getIntent().getStringExtra("conversion");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    finish();
                }

            }
        });
       if (conversion.equals("rl_help")) {
           initLiwyTop("",  "帮助", " ");
       }else  if (conversion.equals("tv_website")) {
           initLiwyTop("",  "官网", " ");
       }else  if (conversion.equals("tv_setvice")) {
           initLiwyTop("",  "服务条款", " ");
       }else  if (conversion.equals("tv_service")) {
           initLiwyTop("",  "服务条款", " ");
       }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        //如果代表帮助
        if (conversion.equals("rl_help")) {
            url = "https://web.example:81/html/yzx/index.html";
        }
        else   if (conversion.equals("tv_service") || conversion.equals("tv_setvice")) {
            url = "https://web.example:81/html/yzx/terms.html";
        }
        else   if (conversion.equals("tv_website")) {
            url = "https://web.example:9001/Hb/hb.html";
        }

        web = ((WebView) findViewById(R.id.web));
        // File access is turned off in all three forms (plain, from file URLs and universal),
        // while JavaScript and script-opened windows are turned on.
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.setVerticalScrollbarOverlay(true);
        // 先打开空页面，然后再加载指定页面
        web.loadData("", "text/html", null);
        // Loading every clicked link in this same WebView builds up the history that canGoBack and
        // goBack use.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                return true;
            }
        });
        // 加载需要显示的网页
        web.loadUrl(url);
    }

    /**
     * 支持网页回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key in both branches, so the default back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web.canGoBack()) {
                web.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
