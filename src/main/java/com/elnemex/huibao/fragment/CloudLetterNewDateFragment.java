/*
 * Shows the user's meeting list as a pull-to-refresh list with a header row of shortcuts, and
 * opens a QR scanner to look up a friend. The list is filled page by page through getData: each
 * server page appends meetings to note_end and their member lists to member_end, and the shared
 * DetailsDateAdapter reads both. Pull-down resets to page 1, pull-up advances the page, and a
 * failed request moves the page back. The camera permission goes through EasyPermissions before
 * the scanner opens. A scanned code whose text contains "yzx" fetches friend details, which open
 * in a new screen.
 */
package com.elnemex.huibao.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.CallDialog;
import com.elnemex.huibao.activity.CodeFriendData;
import com.elnemex.huibao.activity.CompanyContactActivity;
import com.elnemex.huibao.activity.DialingActivity;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MeetingDetailsDate;
import com.elnemex.huibao.activity.MeetingStartActivityTwo;
import com.elnemex.huibao.activity.NowFriendsActivity;
import com.elnemex.huibao.activity.SearchFriendActivity;
import com.elnemex.huibao.adapter.DetailsDateAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.MeetingNote;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives pull-to-refresh events, row taps and permission results itself, so its own methods are
 * the listeners wired up in initData.
 */
public class CloudLetterNewDateFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks{
    private PullableListView list_record;
    private  PopupWindow RecordingPopWindow;
    private    CallDialog callDialog;
    private  View view;
    private View parent;
    private String friendId;
   /**
    * One-based number of the last page requested; onRefresh resets it, onLoadMore increments it
    * and a failed request moves it back by one.
    */
   private  int page=1;
    /**
     * Sent as page_size. The member-map key in getData multiplies by a literal 10, so the two
     * values must stay equal.
     */
    private String dataNumber= "10";
    private ArrayList<MeetingNote> note_end;
    /**
     * Sent as mr_type and handed to the adapter; it keeps the value "0" throughout this class.
     */
    private String meetingType="0";
    private  EditText tvPhone;
    private RelativeLayout tv_jianpan,tv_more;
    private LinearLayout lin_qiyecontact;
    private LinearLayout lin_addfriend;
    private LinearLayout lin_newcontact;
    private DetailsDateAdapter  adapter;
    private LocalContact note;
    /**
     * Maps a meeting's index in note_end to its members with non-empty numbers; a meeting with no
     * members gets no entry. The adapter receives this same map.
     */
    private HashMap<Integer, ArrayList<LocalContact>> member_end= new HashMap<>();
    public static final int REQUEST_CAMERA_PERM = 101;//照相
    public static final int REQUEST_CODE = 111;
    private Context context;
    private String[] split;
    private PullToRefreshLayout ptrl;
    private LinearLayout saoyisao;
    private View photoList;
    private String fileName;
    private EditText tv_phone;
    private String  name1;
    private String netType;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in a field because initData looks up its
        // widgets later.
        view = inflater.inflate(R.layout.fragemnt_newmeeting, null);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is taken from the view so that initData and the network calls have one
        // before any request starts.
        this.context=view.getContext();
        initData();
    }
    @Override
    public void onResume() {
        super.onResume();
        //判断是否需要刷新
        SharedPreferences user = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        int updateMeet = user.getInt("updateMeet", 0);
        if(updateMeet==2) {
            // A fresh list and adapter replace the old ones, so rows from before the reload cannot
            // stay visible.
            note_end = new ArrayList<>();
            adapter = new DetailsDateAdapter(context, note_end, member_end, meetingType);
            list_record.setAdapter(adapter);
            page = 1;
            //刷新会议
            getData(meetingType, page);
            // The flag is set back to 0 so that the next resume does not reload again; commit
            // writes it synchronously before onResume returns.
            SharedPreferences.Editor edit = user.edit();
            edit.putInt("updateMeet", 0);
            edit.commit();
        }
    }
    private void initData() {
        SharedPreferences mFileName = context.getSharedPreferences("mFileName", Context.MODE_PRIVATE);
        fileName = mFileName.getString("mFileName","");
        // The ids used below must exist in the inflated layouts, otherwise the casts and
        // setOnClickListener calls fail at startup.
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.father_view));
        saoyisao = ((LinearLayout) view.findViewById(R.id.img_saoyisao));
        //列表
        list_record = ((PullableListView) view.findViewById(R.id.country_lvcountry));
        list_record.setOnItemClickListener(this);
        ptrl.setOnRefreshListener(this);
        // The shortcut row is added as a list header, so it takes position 0 and every meeting row
        // is shifted by one (see onItemClick).
        photoList = getActivity().getLayoutInflater().inflate(R.layout.photo_date_list, null);
        list_record.addHeaderView(photoList);
        tv_more = ((RelativeLayout) photoList.findViewById(R.id.tv_morepeople));
        tv_jianpan = ((RelativeLayout) photoList.findViewById(R.id.tv_jianpan));
        //增加点击跳转
        tv_more.setOnClickListener(tv_click);
        tv_jianpan.setOnClickListener(tv_click);
        saoyisao.setOnClickListener(tv_click);
        lin_newcontact = ((LinearLayout) photoList.findViewById(R.id.lin_newcontact));
        lin_addfriend= ((LinearLayout) photoList.findViewById(R.id.lin_addfriend));
        lin_qiyecontact = ((LinearLayout) photoList.findViewById(R.id.lin_qiyecontact));
        LinearLayout lin_friendhead = (LinearLayout) photoList.findViewById(R.id.lin_now_friend);
        lin_friendhead.setOnClickListener(tv_click);
        lin_newcontact.setOnClickListener(tv_click);
        lin_addfriend.setOnClickListener(tv_click);
        lin_qiyecontact.setOnClickListener(tv_click);
        // The list and the adapter must exist before getData, because getData clears the list and
        // notifies the adapter when it loads page 1.
        note_end = new ArrayList<>();
        adapter = new DetailsDateAdapter(context,note_end,member_end,meetingType);
        list_record.setAdapter(adapter);
        page=1;
        //刷新会议
        getData(meetingType,page);
    }
    //数据
    private void getData(final String s, final int page) {
        // Page 1 means a fresh load, so the old meetings and members are cleared first; other
        // pages append.
        if(page==1){
            note_end.clear();
            member_end.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams();
        params.addFormDataPart("session",  Constants.SESSION);
        params.addFormDataPart("page", String.valueOf(page));
        params.addFormDataPart("page_size",  dataNumber);
        params.addFormDataPart("mr_type",  s);
        // The request is asynchronous; the callbacks below run later and read note_end, member_end
        // and the page captured at call time.
        MyOkHttpRequest.getOkHttpPost(context,"https://meeting.example:81/meeting/getMeetingList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String s, int status) {
                Log.e("exp", "onSuccess: "+s);
                try {
                    JSONObject jo=new JSONObject(s.toString());
                    // Only status 0 is parsed; any other status leaves the list unchanged.
                    if(status==0){
                        JSONArray ja2 = jo.getJSONArray("obj");
                        if(ja2.length()>0) {
                            for (int i=0;i<ja2.length();i++) {
                                //会议在整个列表中的位置，作为组员表的键
                                int pos=(page-1)*10+i;
                                MeetingNote note1 = new MeetingNote();
                                ArrayList<LocalContact> listNote=new ArrayList<>();
                                JSONObject jo2=ja2.getJSONObject(i);
                                String meeting_recode_id=jo2.getString("meeting_recode_id");
                                String start_time=jo2.getString("start_time");
                                String meeting_remark=jo2.getString("meeting_remark");
                                String subject=jo2.getString("subject");
                                String meeting_id=jo2.getString("meeting_id");
                                String length_time=jo2.getString("length_time");
                                String end_time=jo2.getString("end_time");
                                String record_url=jo2.getString("record_url");
                                String is_record=jo2.getString("is_record");
                                String has_record=jo2.getString("has_record");
                                note1.setHas_record(has_record);
                                note1.setIs_record(is_record);
                                note1.setMeeting_record_id(meeting_recode_id);
                                note1.setMne_hid(meeting_id);
                                note1.setMne_startTime(start_time);
                                note1.setMne_remark(meeting_remark);
                                note1.setMne_subject(subject);
                                note1.setMne_lengthTime(length_time);
                                note1.setMne_endTime(end_time);
                                note1.setRecord_url(record_url);
                                note_end.add(note1);
                                // Every meeting must carry a "members" array; if it is missing,
                                // getJSONArray throws and the catch below ends parsing for this
                                // page.
                                JSONArray ja3=jo2.getJSONArray("members");
                                if(ja3.length()>0) {
                                    for (int j=0;j<ja3.length();j++) {
                                        note=new LocalContact();
                                        JSONObject jo3=ja3.getJSONObject(j);
                                        String number=jo3.getString("number");
                                        String name=jo3.getString("name");
                                        String id=jo3.getString("id");
                                        String pic=jo3.getString("pic");
                                        note.setId(id);
                                        note.setPic(pic);
                                        note.setContact_name(name);
                                        note.setContact_number(number);
                                        // Members with an empty number are skipped, so they are
                                        // left out of the map and out of the count.
                                        if((!(number.length()==0))){
                                            listNote.add(note);
                                        }
                                    }
                                    Log.e("组员========"+i,"===pos==="+pos);
                                    // The key is stored only when the array was non-empty, even if
                                    // every member was then skipped, which leaves an empty list.
                                    member_end.put(pos,listNote);
                                }else {
                                    note1.setMne_member("");
                                    note1.setMne_memberPhone("");
                                }
                                ArrayList<LocalContact> localContacts = member_end.get(pos);
                                // The count is one more than the kept members: no map entry gives
                                // "1", and three kept members give "4".
                                note1.setMembers(""+((localContacts == null ? 0 : localContacts.size())+1));
                            }
                            // The adapter is notified once, after the whole page has been added.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A parsing error is only printed; the page number stays advanced.
                    e.printStackTrace();
                }
            }
            @Override
            public void onHttpFailure(int errorCode, String msg) {
                //请求失败，退回页码，下次上拉重新加载这一页
                CloudLetterNewDateFragment.this.page = page - 1;
            }
        });
    }
    //动态权限申请返回的权限
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask(){
        // If the camera is already granted the scanner opens now; otherwise EasyPermissions asks,
        // and the annotation calls this method again after the user grants it.
        String[] perms = {Manifest.permission.CAMERA};
        if(EasyPermissions.hasPermissions(context,perms)){
            onClickEvent(saoyisao);
        }else {
            EasyPermissions.requestPermissions(this,"需要请求camera权限",REQUEST_CAMERA_PERM,perms);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and re-runs cameraTask when it is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    View.OnClickListener tv_click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case starts a different screen; ids not listed here are ignored.
            switch (v.getId()){
                case R.id.tv_morepeople:
                    turnToActivity(MeetingStartActivityTwo.class);
                    break;
                case R.id.tv_jianpan:
                    turnToActivity(DialingActivity.class);
                    break;
                case R.id.img_saoyisao:
                    cameraTask();
                    break;
                case R.id.lin_newcontact:
                    Intent intent=new Intent(getContext(),LocalContactActivity.class);
                    // The boolean extra uses the key "false" and always the value false; the same
                    // is sent to CompanyContactActivity.
                    intent.putExtra("false",false);
                    getContext().startActivity(intent);
                    break;
                case R.id.lin_addfriend:
                    Intent intent1=new Intent(getContext(),SearchFriendActivity.class);
                    getContext().startActivity(intent1);
                    break;
                case R.id.lin_qiyecontact:
                    Intent intent2=new Intent(getContext(),CompanyContactActivity.class);
                    intent2.putExtra("false",false);
                    getContext().startActivity(intent2);
                    break;
                case R.id.lin_now_friend:
                    Intent intent3=new Intent(getContext(),NowFriendsActivity.class);
                    getContext().startActivity(intent3);
                    break;
            }
        }

    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE matches the scanner started in onClickEvent.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if(bundle != null) {
                    // result_type 1 carries the decoded text in result_string; 2 is the
                    // decode-failure case, which is only logged.
                    if(bundle.getInt("result_type") == 1) {
                        //将扫描出的信息显示出来
                        String result= bundle.getString("result_string");
                        Log.e("gaga", "onActivityResult: ==="+result);
                        // Only text containing "yzx" counts as a friend code; the part before the
                        // first underscore is the friend id, so "42_yzx" gives "42".
                        if(result.contains("yzx")){
                            split = result.split("_");
                            friendId = split[0];
                            FriendNote(friendId);
                        }else {
                            Toast.makeText(context, "暂无结果", Toast.LENGTH_SHORT).show();
                        }
                    }else if (bundle.getInt("result_type") == 2){
                        Log.e("gaga","onActivityResult: 解析失败" +
                                "===");
                    }
                }
            }
        }else if(requestCode == 0){
            // Request code 0 is not started anywhere in this class; this branch only logs the
            // returned path.
            Log.i("gagaga","默认content地址11："+data.getData().getPath());
        }
    }
    //好友详情
    private void FriendNote( final String friend_id) {
        RequestParams params = new RequestParams();
        // Asks for the details of the scanned friend id using the current session.
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", friend_id);
        MyOkHttpRequest.getOkHttpPost(context,"https://meeting.example:81/friend/detail", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String s, int status) {
                // Only status 0 opens the detail screen; any other status and any network failure
                // do nothing.
                if(status==0){
                    Log.e("好友详情=====","s==="+s.toString());
                    try {
                        JSONObject jo = new JSONObject(s.toString());
                        JSONObject obj = jo.getJSONObject("obj");
                        Log.e("好友详情=====","jo=333==="+obj.toString());
                        String id=obj.getString("id");
                        String name=obj.getString("name");
                        String phone=obj.getString("phone");
                        String sex=obj.getString("sex");
                        String pic=obj.getString("pic");
                        String true_name=obj.getString("true_name");
                        String is_friend=obj.getString("is_friend");
                        // The server fields go to CodeFriendData as extras: true_name is sent as
                        // "memo" and is_friend as "state".
                        Intent intentfriend=new Intent(context,CodeFriendData.class);
                        intentfriend.putExtra("name",name);
                        intentfriend.putExtra("sex",sex);
                        intentfriend.putExtra("friend_id",friend_id);
                        intentfriend.putExtra("phone",phone);
                        intentfriend.putExtra("pic",pic);
                        intentfriend.putExtra("memo",true_name);
                        intentfriend.putExtra("state",is_friend);
                        intentfriend.putExtra("id",id);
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
    private void onClickEvent(View v) {
        // Only the scan button's id is handled, and cameraTask calls this only after the camera
        // permission is granted.
        switch (v.getId()) {
            //  扫一扫添加好友
            case R.id.img_saoyisao:
                //启动二维码
                Intent intent = new Intent(context, CaptureActivity.class);
                // The scanner's result returns to onActivityResult with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;

        }
    }
    //上拉下拉
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down starts over from page 1, and getData clears the old rows.
        page=1;
        getData(meetingType,page);
        //刷新
        pullToRefreshLayout.refreshFinish(0);
    }
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request; onHttpFailure moves it back so the same page is
        // requested again.
        page++;
        getData(meetingType,page);
        pullToRefreshLayout.loadmoreFinish(0);
    }
    //点击跳转详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so meeting rows are read at position-1.
        if(position>0){
            Intent intent=new Intent(context, MeetingDetailsDate.class);
            intent.putExtra("meeting_recode_id", note_end.get(position-1).getMeeting_record_id());
            startActivity(intent);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //权限被永久拒绝时，提示用户打开设置页面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消",null)
                    .setRequestCode(REQUEST_CAMERA_PERM)
                    .build()
                    .show();
        }
    }

}
