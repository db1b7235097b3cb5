/*
 * A button tap runs cameraTask, which opens the QR capture screen at once when the camera
 * permission is held and otherwise asks for it under REQUEST_CAMERA_PERM. Permission results are
 * passed on to EasyPermissions, which runs the AfterPermissionGranted method again after a grant,
 * so the scan starts without a second tap. The scan returns in onActivityResult, where result_type
 * 1 shows the decoded text and 2 shows a failure toast.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 申请相机权限，启动二维码扫描
 */

public class AddNewFriendActivity extends BaseActivity implements
		EasyPermissions.PermissionCallbacks {

	/**
	 * Request code for the capture screen; onActivityResult handles only results carrying this
	 * code.
	 */
	public static final int REQUEST_CODE = 111;
	public static final int REQUEST_CAMERA_PERM = 101;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontact);
		initData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Without this forwarding, neither the EasyPermissions callbacks nor the
		// AfterPermissionGranted rerun would fire.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	@AfterPermissionGranted(REQUEST_CAMERA_PERM)
	public void cameraTask() {
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			// btn is passed so the id switch in onClickEvent matches R.id.btn; any other view
			// would start nothing.
			onClickEvent(btn);
		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this, "需要请求camera权限",
					REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
		}
	}

	private void onClickEvent(View v){
		switch (v.getId()){
			case R.id.btn:
				Intent intent = new Intent (getApplication(), CaptureActivity.class);
				startActivityForResult (intent, REQUEST_CODE);
				break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Toast.makeText(this, "执行onPermissionsGranted()...",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Toast.makeText(this, "执行onPermissionsDenied()...", Toast.LENGTH_SHORT)
				.show();
		// Once the user has permanently denied the permission, the system prompt no longer
		// appears, so the user is offered the app settings page instead.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
					.setTitle("权限申请").setPositiveButton("确认")
					.setNegativeButton("取消", null).setRequestCode(101).build()
					.show();
		}
	}

	private void initData(){
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(lin_click);
	}

	View.OnClickListener lin_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraTask();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 处理二维码扫描结果
		 */
		if (requestCode == REQUEST_CODE){
			//处理扫描结果（在界面上显示）
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// A missing data intent, missing extras or any result_type other than 1 or 2 shows
				// nothing.
				if (bundle.getInt("result_type") == 1) {
					String result = bundle.getString("result_string");
					Toast.makeText(this, "解析结果:" + result, Toast.LENGTH_LONG).show();
				} else if (bundle.getInt("result_type") == 2) {
					Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
