/*
 * Invitation screen: one row opens InputPhoneActivity, and three rows share a fixed title, text,
 * link and logo image through the Umeng share SDK to WeChat chat, WeChat moments or QQ. Every
 * share uses the same umShareListener, which shows a toast naming the platform and the outcome,
 * then closes the screen. onActivityResult hands results back to UMShareAPI so the SDK can report
 * the outcome of a share.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {

        private  String getId;
        private  KProgressHUD hud;
    private EditText edNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_invitation_list);
            // The share listener's toasts use this context, so it is set before any row can be
            // tapped.
            context=InvitationActivity.this;
            initTopbar();

        }
        private void initTopbar()
        {
            liwyTop=(LiwyTop)findViewById(R.id.liwytop);
            configTop=getDefConfigTop();
            configTop.setBackgroundColor(Color.parseColor("#ffffff"));
            configTop.setTitleTextColor(Color.parseColor("#666666"));
            initLiwyTop(  "", "邀请好友", " " );
            // The left button only finishes the activity; the four rows are routed to this
            // activity's onClick.
            liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
         findViewById(R.id.rl_note).setOnClickListener(this);
         findViewById(R.id.rl_noteWeChat).setOnClickListener(this);
         findViewById(R.id.rl_noteWeChat_friend).setOnClickListener(this);
         findViewById(R.id.rl_my_invitation).setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // Rows map to actions by view id: rl_note opens the phone-input screen, rl_noteWeChat
            // shares to WEIXIN, rl_noteWeChat_friend to WEIXIN_CIRCLE and rl_my_invitation to QQ.
            switch (v.getId()){
                case R.id.rl_note:
                    Intent itInformation = new Intent(this, InputPhoneActivity.class);
                    startActivity(itInformation);
                    break;
                case R.id.rl_noteWeChat:
                    share(SHARE_MEDIA.WEIXIN);
                    break;
               case R.id.rl_noteWeChat_friend:
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.rl_my_invitation:
                    share(SHARE_MEDIA.QQ);
                    break;
                default:
                    break;
            }
        }
    private void share(SHARE_MEDIA platform) {
        // The logo bitmap is decoded again on each tap, and the target platform is the only part
        // of the message that changes between rows.
        UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.logo160px));
        new ShareAction(this).setPlatform(platform).setCallback(umShareListener)

                .withTitle("喜迎云之信！可以多人电话会议啦！")
                .withText("点击查看云之信功能，总有适合你的一个！")
                .withTargetUrl("https://share.example:9001/Hb/hb.html")
                .withMedia(image).share();

    }
    /**
     * Each outcome, whether success, error or cancel, ends with finish(), so the user leaves this
     * screen after any share attempt.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // The enum name is compared as a string, so the WEIXIN_FAVORITE platform gets a
            // "saved" toast and every other platform gets a "shared" one.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(InvitationActivity.this.context,platform+" 收藏成功啦",Toast.LENGTH_SHORT).show();
                }else {
                Toast.makeText(InvitationActivity.this.context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InvitationActivity.this.context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error may come without a throwable, so its message is logged only when one is
            // present.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InvitationActivity.this.context,platform+" 分享取消了",Toast.LENGTH_SHORT).show();
            finish();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng SDK takes the result back from the platform app here and passes it on to
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    }
