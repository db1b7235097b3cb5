/*
 * Shows a paged list of meeting records loaded from getMeetingList into a DetailsAdapter. initData
 * wires the pull layout and adapter and asks for page 1; each pull-up advances the page counter
 * and asks for the next page. Every successful reply appends its records to note_end and each
 * record's member list to member_end, keyed by the record's overall position, then hands both
 * collections to the adapter. A failed request moves the counter back so the same page is
 * requested again. Pull-down refresh only ends its animation and reloads nothing.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.DetailsAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.MeetingNote;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * One-based page counter, changed by onLoadMore and by a failed request.
     */
    private int page = 1;
    /**
     * Sent as page_size; the member_end key in getData assumes 3 records per page, so both must
     * change together.
     */
    private String dataNumber = "3";//每页请求的条目个数
    private Context context;
    private View view;
    private PullToRefreshLayout ptrl;//下拉刷新、上拉加载
    private PullableListView list_record;//主要的listview
    private DetailsAdapter adapter;
    /**
     * Grows across pages and is never cleared, so the adapter always gets every record loaded so
     * far.
     */
    private ArrayList<MeetingNote> note_end;
    private LocalContact note;
    private HashMap<Integer, ArrayList<LocalContact>> member_end;
    private String meetingType = "3";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = view.getContext();

        initData();

    }

    private void initData() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.father_view);
        ptrl.setOnRefreshListener(this);

        note_end = new ArrayList<MeetingNote>();
        member_end = new HashMap<Integer, ArrayList<LocalContact>>();

        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        adapter = new DetailsAdapter(context);
        list_record.setAdapter(adapter);

        getData(meetingType, page);
    }

    /**
     * The parameter page shadows the field; the callbacks below use this value.
     */
    private void getData(String type, int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("page", String.valueOf(page));
        params.addFormDataPart("page_size", this.dataNumber);
        params.addFormDataPart("mr_type", type);


        MyOkHttpRequest.getOkHttpPost(this.context, "https://api.example:81/meeting/getMeetingList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String body, int status ) {
                JSONObject resultObj;
                try {
                    resultObj = new JSONObject(body.toString());
                        // Only status 0 is parsed; for any other status nothing is appended, but
                        // the adapter still receives the current data.
                        if (status == 0) {
                            JSONArray array = resultObj.getJSONArray("obj");
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    ArrayList<LocalContact> listNote = new ArrayList<LocalContact>();
                                    MeetingNote note1 = new MeetingNote();
                                    JSONObject obj = array.getJSONObject(i);
                                    String mne_id = obj.getString("meeting_recode_id");
                                    String mne_startTime = obj.getString("start_time");
                                    String mne_remark = obj.getString("meeting_remark");
                                    String mne_subject = obj.getString("subject");
                                    String mne_hid = obj.getString("meeting_id");
                                    String mne_endTime = obj.getString("end_time");
                                    note1.setMne_id(mne_id);
                                    note1.setMne_hid(mne_hid);
                                    note1.setMne_startTime(mne_startTime);
                                    note1.setMne_remark(mne_remark);
                                    note1.setMne_subject(mne_subject);
                                    note1.setMne_endTime(mne_endTime);
                                    note_end.add(note1);

                                    JSONArray member = obj.getJSONArray("members");
                                    if (member.length() > 0) {
                                        for (int j = 0; j < member.length(); j++) {
                                            note = new LocalContact();
                                            JSONObject obj_member = member.getJSONObject(j);
                                            String number = obj_member.getString("number");
                                            String name_member = obj_member.getString("name");
                                            note.setContact_name(name_member);
                                            note.setContact_number(number);

                                            listNote.add(note);
                                        }
                                    } else {
                                        // A record with no members gets blank member fields and an
                                        // empty list in member_end.
                                        note1.setMne_member("");
                                        note1.setMne_memberPhone("");
                                    }
                                    // Page 2, record 1 gives key 4, which equals that record's
                                    // index in note_end only when every earlier page returned
                                    // exactly 3 records.
                                    member_end.put((page - 1) * 3 + i, listNote);
                                }

                            } else {
                                Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    // The adapter is handed the whole accumulated lists, not just this page.
                    adapter.setUpdata(context, note_end, member_end, meetingType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // e.g. a failed request for page 3 sets the field to 2, so the next pull-up asks for
            // page 3 again.
            @Override
            public void onHttpFailure(int errorCode, String msg) {
                //请求失败，退回页码，下次上拉重新加载这一页
                MeetingFragment.this.page = page - 1;
            }
        });

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Ends the pull-down animation at once without requesting data.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page = page + 1;
        Log.e("haha", "33onLoadMore: " + page);
        getData(meetingType, page);
        // Finishes the pull-up animation as soon as the request is sent, before its reply arrives.
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
