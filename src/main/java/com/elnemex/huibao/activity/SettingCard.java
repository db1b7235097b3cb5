/*
 * Runs the clock-in screen, which takes a location fix, shows where the user is, and uploads a
 * sign-in with a note and photos. onCreate builds the views and fragments, then starts a
 * LocationClient. Each fix reaches MyLocationListener, which saves the latitude and longitude to
 * preferences and passes the location description to logMsg for display with the current time.
 * Tapping sign-in reads those saved coordinates and posts them in a multipart form through
 * SetSignTo. Photo paths come back from the picker in onActivityResult and are kept in the static
 * selectPaths list, and the photo fragment is rebuilt whenever that list changes.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.CardNameTimeFragment;
import com.elnemex.huibao.fragment.CardPhotoFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.werb.pickphotoview.PickPhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCard extends BaseActivity implements View.OnClickListener {
    private Context context;
    private KProgressHUD hud;
    private EditText edNote;
    private TextView tvTime;
    private TextView tvAddrstr;
    private CardPhotoFragment PhotoFm;
    private String TAG = "SettingCard";
    //图片的重要前缀
    private String photoSavePath;
    private String photoSaveName;
    //获取当前定位的经纬度
    //声明LocationClient类
    public LocationClient mLocationClient = null;
    /**
     * Created with the activity instance and registered on the client in onCreate, so every fix
     * the client reports is delivered to onReceiveLocation.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * These public static lists live for the whole process and are shared by every instance of
     * this screen. Only selectPaths is emptied by this class: in onDestroy, after a successful
     * upload, and when a new pick arrives.
     */
    public static ArrayList<Bitmap> LostbitmapList = new ArrayList<>();
    public static ArrayList<LinearLayout> linPhotoList = new ArrayList<>();
    /**
     * Holds the absolute paths of the chosen photos. SetSignTo turns each path into a files[i]
     * part, so the order of this list sets the part indexes.
     */
    public static List<String> selectPaths = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        context = this;
        init();
        initTopbar();
        // The client is built with the application context, and the listener is registered before
        // start() so fixes reach MyLocationListener. The options are applied afterwards by
        // initLocation.
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        mLocationClient.start();//发起定位
        initLocation();//初始化定位参数
    }

    //准备照片缓存目录和文件名
    private void HeadPortrait() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Creates the cache folder on external storage if it is missing, then records its path and
        // a name based on the current time, for example 1234 ms gives 1234.png. The path string is
        // built separately and must stay in step with the folder created here.
        File directory = new File(Environment.getExternalStorageDirectory(), "cloudLetter/cache");
        // 判断文件目录是否存在
        if (!directory.exists())
            directory.mkdirs();
        photoSavePath = Environment.getExternalStorageDirectory() + "/cloudLetter/cache/";
        photoSaveName = System.currentTimeMillis() + ".png";
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the fixes when the screen leaves view. Nothing here calls start on return, so
        // fixes resume only when the refresh icon is tapped.
        mLocationClient.stop();//关闭定位
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // selectPaths is static, so it is emptied here to keep a later instance of this screen
        // from uploading photos picked in this one.
        selectPaths.clear();
    }

    //设置定位参数
    private void initLocation() {
        //声明LocationClientOption定位客户端参数类
        LocationClientOption option = new LocationClientOption(); //LocationClientOption类，该类用来设置定位SDK的定位方式。
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        // With a 1000 ms span the client reports repeatedly, and each report rewrites the stored
        // coordinates and the shown address and time.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位SDK的服务进程
        option.SetIgnoreCacheException(false);//设置收集CRASH信息
        option.setEnableSimulateGps(false);//设置过滤GPS仿真结果
        mLocationClient.setLocOption(option); //使LocationClientOption的配置生效
    }


    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "打卡签到", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard through the note field's window token before finishing, so
                // the keyboard does not stay open over the previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(edNote.getWindowToken(), 0);//强制隐藏键盘
                }
                finish();
            }
        });
    }


    private void init() {
        // The name/time fragment is added once here. The photo fragment goes through getPhotoList,
        // which replaces whatever is in its container.
        getCardNameTimeFragment();
        HeadPortrait();
        ImageView ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
        edNote = (EditText) findViewById(R.id.ed_note);
        tvTime = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.tv_sign_to).setOnClickListener(this);
        // Makes the note a multi-line box that wraps its text and starts at the top, instead of
        // one scrolling line.
        edNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edNote.setGravity(Gravity.TOP);
        edNote.setSingleLine(false);
        edNote.setHorizontallyScrolling(false);
        tvAddrstr = (TextView) findViewById(R.id.tv_addrstr);
        getPhotoList();
    }


    //BDLocationListener为结果监听接口，异步获取定位结果
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Collects the fix details into diagnostic text whose fields depend on the location
            // type. Only the location description, passed to logMsg, reaches the screen.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());    //获取定位时间
            sb.append("\nerror code : ");
            sb.append(location.getLocType());    //获取类型类型
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());    //获取纬度信息
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());    //获取经度信息
            // Coordinates are written before the location type is checked, so every callback,
            // failed ones included, overwrites the values that the sign-in button later sends.
            editor.putString("latitude", "" + location.getLatitude());
            editor.putString("lontitude", "" + location.getLongitude());
            editor.commit();

            sb.append("\nradius : ");
            sb.append(location.getRadius());    //获取定位精准度
            Log.e("getLongitude==", "" + location.getTime());

            if (location.getLocType() == BDLocation.TypeGpsLocation) {

                // GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());    // 单位：公里每小时
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());    //获取卫星数
                sb.append("\nheight : ");
                sb.append(location.getAltitude());    //获取海拔高度信息，单位米
                sb.append("\ndirection : ");
                sb.append(location.getDirection());    //获取方向信息，单位度
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());    //获取地址信息
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());    //获取地址信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());    //获取运营商信息
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());    //位置语义化信息
            List<Poi> list = location.getPoiList();    // POI数据
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }

            Log.e("getLocabe==", "" + location.getLocationDescribe());
            logMsg(location.getLocationDescribe());
        }

    }

    public void logMsg(String str) {
        final String s = str;
        try {
            if (tvAddrstr != null) {
                // The worker thread only queues a Runnable on tvAddrstr, so both setText calls run
                // on the UI thread. The null check skips fixes that arrive before init has bound
                // the view.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tvAddrstr.post(new Runnable() {
                            @Override
                            public void run() {
                                tvAddrstr.setText(s);
                                //格式化时间
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                // Stamps the moment the description was shown, in 24-hour form
                                // such as 09:05:07, rather than the time reported in the fix.
                                String time = sdf.format(new Date());
                                tvTime.setText(time);
                            }
                        });
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_to:    //打开签到
                String remark = edNote.getText().toString().trim();
                // Reads the keys written by MyLocationListener. If no fix has arrived yet, both
                // default to empty strings and are sent that way.
                String latitude = sharedPreferences.getString("latitude", "");
                String lontitude = sharedPreferences.getString("lontitude", "");
                SetSignTo(lontitude, latitude, remark);
                break;
            case R.id.iv_refresh:
                // Restarts location after onStop stopped it. The new fixes refresh the preferences
                // and the shown address.
                mLocationClient.start();//发起定位
                break;
            default:
                break;
        }
    }


    //打卡签到
    private void SetSignTo(String longitude, String dimension, String remark) {
        // Builds one multipart form: the session, the coordinates (latitude goes under the
        // dimension key), the trimmed note, one file part per selected path, and a count. Two
        // photos give files[0], files[1] and number 2.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("longitude", longitude);
        params.addFormDataPart("dimension", dimension);
        params.addFormDataPart("remark", remark);
        for (int i = 0; i < selectPaths.size(); i++) {
            File mPhotoFile = new File(selectPaths.get(i));
            params.addFormDataPart("files[" + i + "]", mPhotoFile);
        }
        params.addFormDataPart("number", "" + selectPaths.size());
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setMaxProgress(100)
                .setLabel("正在上传中")
                .show();
        // The spinner style is indeterminate, so the fixed value 90 shows no real progress. The
        // HUD is dismissed on both success and HTTP failure.
        hud.setProgress(90);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/attendance/clock", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                //请求成功返回的数据
                hud.dismiss();
                // Only status 0 is parsed. The reply must hold temp.temp, the number of sign-ins
                // today. Success also clears the note and the selection, then rebuilds the photo
                // fragment from the now-empty list.
                if (statusCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(s.toString());
                        JSONObject object = jsonObject.getJSONObject("temp");
                        int temp = object.getInt("temp");
                        Toast.makeText(SettingCard.this, "签到成功,今天已签到：" + temp + "次", Toast.LENGTH_SHORT).show();
                        edNote.setText("");
                        selectPaths.clear();
                        getPhotoList();
                        Log.e("onSuccess=====", "" + s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
                hud.dismiss();
                Toast.makeText(SettingCard.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

        });
    }


    public void getPhotoList() {
        // Puts a fresh CardPhotoFragment into rl_photo and keeps it in PhotoFm, which
        // clearPhotoList later removes. Called after every change to selectPaths.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        PhotoFm = new CardPhotoFragment();
        ft.replace(R.id.rl_photo, PhotoFm);
        ft.commit();
    }


    public void getCardNameTimeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // This local variable shadows the PhotoFm field, so the field keeps pointing only at the
        // photo fragment.
        CardNameTimeFragment PhotoFm = new CardNameTimeFragment();
        ft.add(R.id.rl_card_fm, PhotoFm);
        ft.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current selection and fragment unchanged.
        if (resultCode == RESULT_CANCELED || data == null) {
            return;
        }
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
            clearPhotoList();
            // The old list is emptied before the field is pointed at the list the picker returned
            // under intent_img_list_select. The photo fragment is then rebuilt from it.
            selectPaths.clear();
            selectPaths = (List<String>) data.getSerializableExtra("intent_img_list_select");
            getPhotoList();
            Log.e("selectPaths", "=====" + selectPaths);
        }
    }


    public void clearPhotoList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removes the fragment last created by getPhotoList. In onActivityResult this runs before
        // getPhotoList adds the replacement.
        ft.remove(PhotoFm);
        ft.commit();
    }


}
