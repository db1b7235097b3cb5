/*
 * Lets the user edit a meeting's minutes, upload them, copy them and share them. The text and
 * meeting id arrive as intent extras that initTopbar reads, and initTopbar also wires the top bar,
 * the input filter, the context menu, the submit button and the share button. Submit posts the
 * trimmed text with the session and meeting id, and on a zero status returns to MainActivity. The
 * share button opens a board for three platforms, and each choice starts a second share carrying
 * the editor text; umShareListener then reports the outcome in a toast for each platform. The
 * clipboard manager is fetched lazily and kept in a field that the copy and paste helpers share.
 */
package com.elnemex.huibao.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

public class MeetChangeActivity extends BaseActivity {

    private EditText edNote;
    /**
     * Minutes text passed in by the caller. initTopbar calls equals on it directly, so the
     * "MeetChange" extra must be present.
     */
    private String MeetChange;
    /**
     * Meeting id taken from the intent and sent unchanged as the meeting_id form field in submit.
     */
    private String meeting_id;

    /**
     * Context menu item ids counted up from Menu.FIRST, so they start above Menu.NONE;
     * onContextItemSelected switches on these values.
     */
    final int Menu_1 = Menu.FIRST;
    final int Menu_2 = Menu.FIRST + 1;
    final int Menu_3 = Menu.FIRST + 2;

    /**
     * Created on first use by copyFromEditText or pasteToResult, then reused by both.
     */
    private ClipboardManager mClipboard = null;

    /**
     * Platforms shown on the share board, in this order. The click callback in initTopbar has a
     * branch for each of the three.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_note);
        // context is inherited from BaseActivity and is read by submit and its callbacks, so it is
        // set before any listener that uses it is wired.
        context = this;
        initTopbar();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);

        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "修改纪要", " ");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras are read after the top bar is set up and before the editor is filled, so the
        // editor can be seeded from MeetChange below.
        Intent intent = getIntent();
        MeetChange = intent.getStringExtra("MeetChange");
        meeting_id = intent.getStringExtra("meeting_id");

        edNote = (EditText) findViewById(R.id.ed_note);


        // Multi-line input with top gravity, single-line mode off and horizontal scrolling off
        // makes the field wrap and fill from the top like a notes pad.
        edNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        //让光标定位最上方
        edNote.setGravity(Gravity.TOP);

        edNote.setSingleLine(false);
        edNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text, not just the changed range, and passes it through
                // Edinpute.stringFilter. When the filter changes the text, setText fires this
                // watcher again with the filtered text, so the loop stops only once the filter
                // returns its input unchanged. After that, the cursor is placed at the end of the
                // filtered text.
                String editable = edNote.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    edNote.setText(str);
                    //设置新的光标所在位置
                    edNote.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edNote.setHorizontallyScrolling(false);
        // Long-pressing the editor opens the menu built in onCreateContextMenu.
        registerForContextMenu(edNote);

        // The text "暂无纪要" is not loaded into the editor, so in that case the editor starts empty
        // instead of holding it as editable minutes.
        if (!MeetChange.equals("暂无纪要")) {
            edNote.setText(MeetChange);
        }

        findViewById(R.id.tv_sign_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed before upload, so text made only of spaces is sent as an
                // empty remark.
                String StrEdNote = edNote.getText().toString().trim();

                submit(StrEdNote);
            }
        });


        //分享---------------------------------------------------------------------------------

        findViewById(R.id.iv_dianhua_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UMImage image = new UMImage(MeetChangeActivity.this, BitmapFactory.decodeResource(MeetChangeActivity.this.getResources(), R.mipmap.logo160px));

                // The text to share is read once, when the board opens. Every platform branch
                // below shares this captured value.
                String withText = edNote.getText().toString().trim();


                final ProgressDialog dialog = new ProgressDialog(MeetChangeActivity.this);
                dialog.setTitle("云之信分享");
                new ShareAction(MeetChangeActivity.this).setDisplayList(displaylist)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                // Config.IsToastTip and Config.dialog are static settings of the
                                // share library, so each branch sets the shared progress dialog
                                // before starting its share.
                                Config.IsToastTip = false;
                                // Branches match on the board item's mShowWord key. A platform
                                // whose key matches none of the three does nothing.
                                if (snsPlatform.mShowWord.equals("umeng_socialize_text_weixin_key")) {

                                    dialog.setMessage(getResources().getText(R.string.umeng_socialize_text_waitting_weixin));
                                    Config.dialog = dialog;
                                    // A second ShareAction performs the actual share for the
                                    // chosen platform, and umShareListener receives the result.
                                    new ShareAction(MeetChangeActivity.this).withText(withText)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .withTargetUrl("https://share.example:81/html/yunzhixin/download.html")
                                            .share();

                                } else if (snsPlatform.mShowWord.equals("umeng_socialize_text_weixin_circle_key")) {

                                    dialog.setMessage(getResources().getText(R.string.umeng_socialize_text_waitting_weixin_circle));
                                    Config.dialog = dialog;
                                    new ShareAction(MeetChangeActivity.this).withText(withText)
                                            .setPlatform(share_media)
                                            .withTargetUrl("https://share.example:81/html/yunzhixin/download.html")
                                            .setCallback(umShareListener).share();
                                } else if (snsPlatform.mShowWord.equals("umeng_socialize_text_qq_key")) {

                                    dialog.setMessage(getResources().getText(R.string.umeng_socialize_text_waitting_qq));
                                    Config.dialog = dialog;
                                    new ShareAction(MeetChangeActivity.this).withText(withText)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .withTargetUrl("https://share.example:81/html/yunzhixin/download.html")
                                            .share();
                                }

                            }
                        })
                        .open();
            }
        });


    }


    /**
     * Posts the minutes as form data with session, meeting_id, remark and type fixed at "2".
     */
    private void submit(String miteng_note) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        android.util.Log.e("Meeting_Id====", "=====" + meeting_id);
        params.addFormDataPart("meeting_id", meeting_id);
        params.addFormDataPart("remark", miteng_note);
        params.addFormDataPart("type", "2");
        MyOkHttpRequest.getOkHttpPost(MeetChangeActivity.this.context, "https://api.example:81/meeting/upLoadMeetingRemark", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final String response, int statusCode) {
                // Only statusCode 0 counts as success: it shows a toast, opens MainActivity and
                // finishes this screen. Any other status leaves the screen open with no message,
                // while onHttpFailure only shows a toast.
                if (statusCode == 0) {
                    Toast.makeText(MeetChangeActivity.this.context, "提交成功", Toast.LENGTH_SHORT).show();
                    turnToActivity(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onHttpFailure(final int errorCode, String msg) {
                Toast.makeText(MeetChangeActivity.this.context, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Added in group 0 with Menu.NONE order under id Menu_1, which onContextItemSelected
        // handles as the copy action.
        menu.add(0, Menu_1, Menu.NONE, "复制文字");
    }

    //复制编辑框的内容
    private void copyFromEditText() {
        /* 如果事先没有获取到ClipboardManager实例，则获取之 */
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // 新建一个ClipData, ClipData的mime type是纯文本, label是"simple text", 内容是获取到的内容
        ClipData clip = ClipData.newPlainText("simple text",
                edNote.getText());
        // 把clip对象放在剪贴板中
        mClipboard.setPrimaryClip(clip);

    }

    //粘贴剪贴板的内容到结果的编辑框
    private void pasteToResult() {
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Starts empty, so an empty clipboard clears the editor: the toast shows and setText("")
        // still runs below.
        String resultString = "";
        if (!mClipboard.hasPrimaryClip()) {
            Toast.makeText(this, "Clipboard is empty",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Gets the ClipData from the ClipBoard
            ClipData clipData = mClipboard.getPrimaryClip();
            // 获取Item数量
            int count = clipData.getItemCount();
            // 从剪贴板中依次获取Item——CharSequence
            for (int i = 0; i < count; i++) {
                // Each item is coerced to text and appended, so a clip with items "ab" and "cd"
                // puts "abcd" in the editor, replacing all of its content.
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence str = item.coerceToText(this);
                android.util.Log.i("pasteLog", "item : " + i + ": " + str);
                resultString += str;
            }
        }
        // 把获取到的String显示到文本框中
        edNote.setText(resultString);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each case selects all text first. For Menu_1 the whole content is copied either way,
        // because copyFromEditText reads getText rather than the selection.
        switch (item.getItemId()) {
            case Menu_1:
                edNote.selectAll();
                copyFromEditText();
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                break;
            case Menu_2:
                edNote.selectAll();
                pasteToResult();
                Toast.makeText(this, "已粘贴", Toast.LENGTH_SHORT).show();
                break;
            case Menu_3:
                edNote.selectAll();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared callback for all three platform shares. It tells platforms apart by the enum's
     * toString name and stays silent for any other platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.toString().equals("WEIXIN")) {
                Toast.makeText(MeetChangeActivity.this, "微信分享成功啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(MeetChangeActivity.this, "微信朋友圈分享成功啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("QQ")) {
                Toast.makeText(MeetChangeActivity.this, "QQ分享成功啦", Toast.LENGTH_SHORT).show();
            }

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            if (platform.toString().equals("WEIXIN")) {
                Toast.makeText(MeetChangeActivity.this, "微信分享失败啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(MeetChangeActivity.this, "微信朋友圈分享失败啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("QQ")) {
                Toast.makeText(MeetChangeActivity.this, "QQ分享失败啦", Toast.LENGTH_SHORT).show();
            }
            // The throwable may be null, so its message is logged only when one is present.
            if (throwable != null) {
                Log.d("throw", "throw:" + throwable.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (platform.toString().equals("WEIXIN")) {
                Toast.makeText(MeetChangeActivity.this, "微信分享取消啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(MeetChangeActivity.this, "微信朋友圈分享取消啦", Toast.LENGTH_SHORT).show();
            } else if (platform.toString().equals("QQ")) {
                Toast.makeText(MeetChangeActivity.this, "QQ分享取消啦", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
