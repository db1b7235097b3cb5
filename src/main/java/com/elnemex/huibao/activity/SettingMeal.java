/*
 * Lists purchasable packages in a grid and sends the user either to payment or to an SMS
 * subscription. On creation it posts the session to the package-list endpoint, parses each
 * returned object into a MealList, and binds the collected list to the grid through a new adapter.
 * Tapping a grid cell passes that entry's name, duration, price and id to PayActivity. A separate
 * row opens a full-screen popup whose confirm button fills in an SMS draft and whose cancel and
 * backdrop views close it.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MealListAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.ResponseState;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.pay.PayActivity;
import com.elnemex.huibao.utils.MealList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingMeal extends BaseActivity implements View.OnClickListener {

    private GridView lv_meal;
    private Context context;
    private String TAG = "SettingMeal";
    private MealListAdapter adapter;
    private ArrayList<MealList> arrMeal;
    /**
     * Scratch fields that are overwritten for each item parsed in getMeal. After parsing they hold
     * only the last item's values, and nothing else reads them.
     */
    private String set_meal_name, time_length, price, valid_time, id;
    /**
     * Created once in init and reused for every show. The focusable flag passed as true lets the
     * popup take touch and back-key input while it is open.
     */
    private PopupWindow VersionPopWindow;
    private View pop_money_phone;
    private TextView tv_subscription;

    /**
     * The position indexes arrMeal directly because the grid has no header row, and the adapter is
     * built over this same list. Position 0 is therefore the first package parsed. valid_time is
     * parsed but not passed on.
     */
    AdapterView.OnItemClickListener gridItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("meal_name",arrMeal.get(position).getMeal_name());
            intent.putExtra("time_length",arrMeal.get(position).getTime_length());
            intent.putExtra("price",arrMeal.get(position).getPrice());
            intent.putExtra("id",arrMeal.get(position).getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_meal);
        initTopbar();
        // context must be set before init, because the grid listener and the adapter built in the
        // response callback both use it.
        context = this;
        init();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "充值中心", "");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                SettingMeal.this.finish();
            }
        });
    }

    private void init() {
        // The list is created before getMeal runs, so the response callback has a list to append
        // to.
        arrMeal = new ArrayList<>();
        lv_meal = (GridView) findViewById(R.id.setting_meal_lv);
        lv_meal.setOnItemClickListener(gridItem);
        getMeal();

        pop_money_phone = getLayoutInflater().inflate(R.layout.pop_money_phone, null);
        // MATCH_PARENT for both width and height makes the popup cover the whole screen. This lets
        // the rl_select_dismiss view inside it act as the area that closes it.
        VersionPopWindow = new PopupWindow(pop_money_phone, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        pop_money_phone.findViewById(R.id.tv_cancel).setOnClickListener(this);
        pop_money_phone.findViewById(R.id.tv_determine).setOnClickListener(this);
        pop_money_phone.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);

        findViewById(R.id.rl_18money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = findViewById(R.id.content_giving);
                // content_giving serves only as the anchor view. The last two arguments are read
                // as x and y offsets, not as a size.
                VersionPopWindow.showAtLocation(parent, Gravity.TOP, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            }
        });

    }

    /**
     * Posts the session token and reads status from the reply. On 0, each element of obj becomes a
     * MealList appended to arrMeal. arrMeal is not cleared here, so each call adds to whatever the
     * list already holds.
     */
    private void getMeal() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        HttpRequest.post("https://api.server.example:81/account/setMealList", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e(TAG, "套餐资费" + o.toString());
                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    state.setState(json.getInt("status"));
                    Log.e(TAG, "套餐资费" + state.getState());
                    // A status of -9 is skipped with no action. Any other non-zero status logs the
                    // result field; if that key is absent, getInt throws into the catch below.
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            MealList meal = new MealList();
                            // The cast expects every array element to be an object. getString
                            // throws if any of the five keys is missing, which ends the loop:
                            // items parsed earlier stay in arrMeal, but no adapter is set, so the
                            // grid shows nothing.
                            JSONObject jo = (JSONObject) array.get(i);
                            set_meal_name = jo.getString("set_meal_name");
                            time_length = jo.getString("time_length");
                            price = jo.getString("price");
                            valid_time = jo.getString("valid_time");
                            id = jo.getString("id");

                            meal.setMeal_name(set_meal_name);
                            meal.setTime_length(time_length);
                            meal.setPrice(price);
                            meal.setValid_time(valid_time);
                            meal.setId(id);
                            arrMeal.add(meal);
                        }
                        Log.e("arrMeal====", "" + arrMeal);
                        // A new adapter is built on each successful reply rather than notifying an
                        // existing one.
                        adapter = new MealListAdapter(arrMeal, context);
                        lv_meal.setAdapter(adapter);

                    } else if (state.getState() == -9) {
                    } else
                        Log.e(TAG, "套餐资费" + json.getInt("result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three popup views registered in init reach this method. Any other id matches no
        // case and has no effect.
        switch (v.getId()) {
            case R.id.tv_cancel:
                VersionPopWindow.dismiss();
                break;
            case R.id.rl_select_dismiss:
                VersionPopWindow.dismiss();
                break;
            case R.id.tv_determine:
                // Confirm opens the SMS draft first and then dismisses the popup, so the popup is
                // gone when the user comes back.
                Uri smsToUri = Uri.parse("smsto:" + "10600000");
                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "M18");
                startActivity(mIntent);
                VersionPopWindow.dismiss();
                break;
        }
    }
}
