/*
 * Lets the user either open the friend-adding screen or scan a QR code to look up a friend, with
 * scanning gated on the camera permission through EasyPermissions. A tap goes through the shared
 * click listener to cameraTask, which either starts the scanner for a result or asks for the
 * permission; a grant re-enters cameraTask through its annotation. onActivityResult reads the
 * scanner's extras and takes the text before the first underscore as the friend id. FriendNote
 * posts that id with the session, parses the reply and opens CodeFriendData with the friend's
 * fields.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SearchFriendActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private LinearLayout lin_sao;
    private LinearLayout tiaojian;
    /**
     * Parsed pieces of the last accepted scan and the id taken from the first piece; for a scan of
     * "42_yzx", split is ["42", "yzx"] and friendId is "42".
     */
    private String[] split;
    private String friendId;
    public static final int REQUEST_CAMERA_PERM = 101;
    public static final int REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchfriend);
        initData();
        initTopbar();
    }

    private void initTopbar() {//设置头部
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {

            @Override
            public void onClick(View v) {
                SearchFriendActivity.this.finish();

            }
        });
        initLiwyTop("", "查找好友", " ");
    }

    /**
     * 点击
     */
    private void initData() {
        tiaojian = (LinearLayout) findViewById(R.id.lin_tianjian);
        lin_sao = (LinearLayout) findViewById(R.id.lin_sao);
        lin_sao.setOnClickListener(lin_click);
        tiaojian.setOnClickListener(lin_click);


    }

    /**
     * When a request made with REQUEST_CAMERA_PERM is granted, EasyPermissions calls this method
     * again, so the scanner opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // Have permission, do the thing!
            onClickEvent(lin_sao);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "需要请求camera权限",
                    REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    /**
     * Shared by both rows and dispatched on view id; the scan row goes through the permission
     * check rather than starting the scanner directly.
     */
    View.OnClickListener lin_click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.lin_tianjian:
                    Intent intentAddfriend=new Intent(context,FriendsActivity.class);
                    startActivity(intentAddfriend);
                    break;
                case R.id.lin_sao:
                    cameraTask();
                    break;
            }

        }

    };

    /**
     * Only the scan row's id is handled; any other view falls through and does nothing.
     */
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.lin_sao:
                //二维码扫描
                Intent intent = new Intent(getApplication(), CaptureActivity.class);

                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this, "执行onPermissionsGranted()...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "执行onPermissionsDenied()...", Toast.LENGTH_SHORT).show();

        // Once a permission is permanently denied the system stops showing its prompt, so the
        // dialog offers to open the app's settings page instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消", null)
                    .setRequestCode(REQUEST_CAMERA_PERM)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the granted and denied callbacks and the
        // annotated method; without it none of them run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果
        if (requestCode == REQUEST_CODE && data!=null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Type 1 carries decoded text in "result_string"; type 2 only reports a decode
                // failure, and any other type is silently ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    // Text without the "yzx" substring is treated as no match and never reaches
                    // the server.
                    if (result.contains("yzx")) {
                        split = result.split("_");
                        friendId = split[0];
                        FriendNote(friendId);
                    }else{
                        Toast.makeText(context,"暂无结果",Toast.LENGTH_SHORT).show();
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this,"解析二维码失败",Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Posts the session and friend id as form fields. Only status 0 is handled: the "obj" object
     * must hold every key read below, or getString throws JSONException, which is printed and the
     * screen is not opened. Other statuses and HTTP failures do nothing.
     */
    private void FriendNote(String friend_id) {
        RequestParams par = new RequestParams();
        par.addFormDataPart("session", Constants.SESSION);
        par.addFormDataPart("friend_id", friend_id);
        MyOkHttpRequest.getOkHttpPost(context, "https://huibao.example:81/friend/detail", par, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                if (status == 0) {

                    Log.e("好友详情=====", "s===" + s.toString());
                    try {
                        JSONObject obj = new JSONObject(s.toString());
                        JSONObject jo = obj.getJSONObject("obj");
                        Log.e("好友详情=====", "jo=333===" + jo.toString());
                        String id=jo.getString("id");
                        String name = jo.getString("name");
                        String phone = jo.getString("phone");
                        String sex = jo.getString("sex");
                        String pic = jo.getString("pic");
                        String true_name = jo.getString("true_name");
                        String is_friend = jo.getString("is_friend");
                        Intent intentfriend = new Intent(SearchFriendActivity.this, CodeFriendData.class);
                        intentfriend.putExtra("name", name);
                        intentfriend.putExtra("sex", sex);
                        // "friend_id" carries the scanned id, while "id" carries the id returned
                        // by the server. "memo" is filled from true_name and "state" from
                        // is_friend.
                        intentfriend.putExtra("friend_id", friend_id);
                        intentfriend.putExtra("phone", phone);
                        intentfriend.putExtra("pic", pic);
                        intentfriend.putExtra("memo", true_name);
                        intentfriend.putExtra("state", is_friend);
                        intentfriend.putExtra("id", id);
                        startActivity(intentfriend);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

}
