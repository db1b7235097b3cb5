/*
 * Offers two entry points for adding friends: a button that opens FriendsActivity and a QR scan. A
 * scan tap goes through cameraTask, which checks the camera permission with EasyPermissions and
 * then starts the capture screen for a result. onActivityResult takes the friend id from the
 * scanned text and calls FriendNote, which loads that friend's details from the server and opens
 * CodeFriendData with them. Permission results reach the library through
 * onRequestPermissionsResult, which is what lets the annotated cameraTask run again after a grant.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.CodeFriendData;
import com.elnemex.huibao.activity.FriendsActivity;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FrientFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks{
        private View view;
        private Context context;
        private RelativeLayout tiaojian;
        private LinearLayout lin_sao;
        /**
         * Pieces and id from the most recent accepted scan; only set in onActivityResult.
         */
        private String[] split;
        private String friendId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_frient, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the request and toasts made after the scan returns.
        context=getActivity();
        initData();
    }

    private void initData() {
        tiaojian = (RelativeLayout) view.findViewById(R.id.lin_tianjian);
        lin_sao = (LinearLayout) view.findViewById(R.id.lin_sao);
        // Both views share lin_click, which tells them apart by id.
        lin_sao.setOnClickListener(lin_click);
        tiaojian.setOnClickListener(lin_click);

    }

    /**
     * 相机权限的请求码
     */
    public static final int REQUEST_CAMERA_PERM = 101;
    /**
     * 调起二维码扫描页面
     * 申请相机权限
     *
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask() {
        // Because of @AfterPermissionGranted and the forwarding in onRequestPermissionsResult, the
        // library calls this method again once the user grants the camera, so the scanner opens
        // without a second tap.
        if (EasyPermissions.hasPermissions(getActivity(), "android.permission.CAMERA")) {
            // 已经申请过权限，做想做的事
            onClickEvent(lin_sao);//实际处理点击事件的方法
        } else {
            // 没有申请过权限，现在去申请
            EasyPermissions.requestPermissions(this, "需要请求camera权限",
                    REQUEST_CAMERA_PERM, "android.permission.CAMERA");
        }
    }

    /**
     * 实际处理点击事件的方法
     *
     * @param v 点击事件View
     */
    private void onClickEvent(View v) {
        // Only lin_sao is handled; cameraTask always passes that view.
        switch (v.getId()) {
            case R.id.lin_sao:
                Intent intent=new Intent(getActivity().getApplication(), CaptureActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Only a toast here; opening the scanner after a grant is done by the annotated cameraTask.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //权限申请成功的回调处理
        Toast.makeText(getActivity(), "执行onPermissionsGranted()...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //权限申请失败的回调处理
        Toast.makeText(getActivity(), "执行onPermissionsDenied()...", Toast.LENGTH_SHORT).show();

        //设置对话框
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // When the user has chosen never to be asked again, this dialog offers the app
            // settings page instead of another request.
            new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消",null /* click listener */)
                    .setRequestCode(REQUEST_CAMERA_PERM)
                    .build()
                    .show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //在上面的回调方法中加入权限申请结果的回调处理
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the library would receive no result and neither the callbacks
        // nor cameraTask would run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Kept different from REQUEST_CAMERA_PERM (101) so scan results and permission requests are
     * not confused.
     */
    public static final int REQUEST_CODE = 111;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //扫描结果回调
        if (requestCode == REQUEST_CODE && data != null) {
            // resultCode is not checked; any result carrying extras is examined.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // result_type 1 carries the decoded text and 2 means decoding failed; other values
                // are ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    // Only text containing "yzx" is accepted, and the part before the first "_" is
                    // taken as the id. Example: "123_yzx" splits into ["123", "yzx"], giving
                    // friend id "123".
                    if(result.contains("yzx")){
                        split = result.split("_");
                         friendId = split[0];
                        FriendNote(friendId);
                    }else{
                        Toast.makeText(context, "暂无结果", Toast.LENGTH_SHORT).show();
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }


    }
    /**
     * Posts the scanned id and, on status 0, reads obj and opens CodeFriendData. Both the scanned
     * friend_id and the id from the response are passed, true_name is sent under the "memo" key,
     * and is_friend under "state". A missing key throws JSONException, and then no screen opens.
     */
    private void FriendNote(final String friend_id) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", friend_id);
        MyOkHttpRequest.getOkHttpPost(context, "https://server.example:81/friend/detail", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                if (status==0){
                    Log.e("好友详情=====","s==="+s.toString());
                    try {
                        JSONObject json=new JSONObject(s.toString());
                        JSONObject jo=json.getJSONObject("obj");
                        Log.e("好友详情=====","jo=333==="+jo.toString());
                            String id=jo.getString("id");
                            String name=jo.getString("name");
                            String phone=jo.getString("phone");
                            String sex=jo.getString("sex");
                            String pic=jo.getString("pic");
                            String true_name=jo.getString("true_name");
                            String is_friend=jo.getString("is_friend");
                        Intent intentfriend=new Intent(getActivity(), CodeFriendData.class);
                        intentfriend.putExtra("name",name);
                        intentfriend.putExtra("sex",sex);
                        intentfriend.putExtra("friend_id",friend_id);
                        intentfriend.putExtra("phone",phone);
                        intentfriend.putExtra("pic",pic);
                        intentfriend.putExtra("memo",true_name);
                        intentfriend.putExtra("state",is_friend);
                        intentfriend.putExtra("id",id);
                        startActivity(intentfriend);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }
    /**
     * Shared click handler for the add-friend row and the scan row.
     */
    View.OnClickListener lin_click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_tianjian:
                    Intent intentAddfriend=new Intent(context,FriendsActivity.class);
                    startActivity(intentAddfriend);
                    break;
                case R.id.lin_sao:
                    // Goes through the permission check rather than opening the scanner directly.
                    cameraTask();//相机
                    break;
                default:
                    break;
            }
        }
    };
}
