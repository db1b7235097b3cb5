/*
 * Shows a paged list of meetings of type 2 from the meeting list endpoint, three per page, in a
 * pull-to-refresh list. initData binds the views, creates the adapter and requests page 1; each
 * pull-up raises page and requests the next one. Each response appends its meetings to note_end
 * and stores each meeting's members in member_end under its overall index, then hands both to
 * DetailsAdapter.setUpdata. Pulling down only ends the refresh animation and reloads nothing.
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

public class OrderingFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private Context context;
    private View view;
    private PullableListView list_record;
    private PullToRefreshLayout ptrl;
    private DetailsAdapter adapter;
    /**
     * Reassigned for each member parsed; every instance ends up in a per-meeting list.
     */
    private LocalContact note;
    /**
     * Meetings from all loaded pages in load order; never cleared, so each page adds to it.
     */
    private ArrayList<MeetingNote> note_end;
    private HashMap<Integer, ArrayList<LocalContact>> member_end;
    /**
     * Last page requested; starts at 1, rises before each load-more request and drops back by one
     * when that request fails.
     */
    private int page = 1;
    /**
     * Sent as page_size; the key formula in onSuccess uses a literal 3, so the two must change
     * together.
     */
    private String dataNumber = "3";
    private String meetingType = "2";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        initData();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Finishes the refresh at once with code 0; no request is made and the list keeps its
        // data.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the request, so the first pull-up asks for page 2.
        page++;
        Log.e("haha", "22onLoadMore: " + page);
        getData(meetingType, page);
        // The load-more animation is ended as soon as getData returns.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * 获取页面数据
     */
    private void initData() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.father_view);
        ptrl.setOnRefreshListener(this);
        note_end = new ArrayList<>();
        member_end = new HashMap<>();
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        adapter = new DetailsAdapter(context);
        list_record.setAdapter(adapter);
        // Only page 1 is requested here; later pages come from onLoadMore.
        getData(meetingType, page);
    }

    private void getData(String type, int page) {
        Log.e("haha", "getData33:走了 ");

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("page", String.valueOf(page));
        params.addFormDataPart("page_size", dataNumber);
        params.addFormDataPart("mr_type", type);
        String url = "https://hb.example:81/meeting/getMeetingList";
        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, int status) {
                MeetingNote note1;
                JSONObject jsonObject1;
                JSONArray array1;
                try {
                    jsonObject1 = new JSONObject(json.toString());
                    // The body is parsed before status is checked, so malformed JSON is caught
                    // below whatever the status.
                    if (status == 0) {
                        JSONArray object = jsonObject1.getJSONArray("obj");
                        // An empty obj array only shows a toast; page keeps the number just
                        // requested, so the next pull-up asks for the page after it.
                        if (object.length() > 0) {
                            for (int i = 0; i < object.length(); i++) {
                                ArrayList<LocalContact> listNote = new ArrayList<LocalContact>();
                                note1 = new MeetingNote();
                                JSONObject object1 = object.getJSONObject(i);
                                String mne_id = object1.getString("meeting_recode_id");
                                String mne_startTime = object1.getString("start_time");
                                String mne_remark = object1.getString("meeting_remark");
                                String mne_subject = object1.getString("subject");
                                String mne_hid = object1.getString("meeting_id");
                                String mne_endTime = object1.getString("end_time");
                                note1.setMne_id(mne_id);
                                note1.setMne_hid(mne_hid);
                                note1.setMne_startTime(mne_startTime);
                                note1.setMne_remark(mne_remark);
                                note1.setMne_subject(mne_subject);
                                note1.setMne_endTime(mne_endTime);
                                note_end.add(note1);
                                array1 = object1.getJSONArray("members");
                                // A meeting with no members gets empty member fields, and its
                                // empty list is still stored under its key.
                                if (array1.length() > 0) {
                                    for (int j = 0; j < array1.length(); j++) {
                                        note = new LocalContact();
                                        JSONObject object2 = array1.getJSONObject(j);
                                        String mne_phone = object2.getString("number");
                                        String mne_name = object2.getString("name");

                                        note.setContact_name(mne_name);
                                        note.setContact_number(mne_phone);
                                        listNote.add(note);

                                    }
                                } else {
                                    note1.setMne_member("");
                                    note1.setMne_memberPhone("");
                                }
                                // Key equals the meeting's index in note_end while each earlier
                                // page returned exactly three meetings: page 2, i = 1 gives (2 -
                                // 1) * 3 + 1 = 4.
                                member_end.put((page - 1) * 3 + i, listNote);
                            }
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs for any status, so the adapter is refreshed with the current lists even
                    // when nothing was added.
                    adapter.setUpdata(context, note_end, member_end, meetingType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // page here is the getData parameter, which hides the field: if page 3 fails, the
            // field becomes 2 and the next pull-up asks for page 3 again; note_end is not touched.
            @Override
            public void onHttpFailure(int errorCode, String msg) {
                //请求失败，退回页码，下次上拉重新加载这一页
                OrderingFragment.this.page = page - 1;
            }
        });
    }
}
