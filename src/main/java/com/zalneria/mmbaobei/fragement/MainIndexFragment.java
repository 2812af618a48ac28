/*
 * Builds the home tab: a banner pager with radio-button dots, a parent-info header, subject
 * shortcut panels, and a one-entry wiki list, all filled from network replies. onCreate shows a
 * progress dialog and calls initDate, which requests the banner list and the wiki index. Each
 * reply reaches callBackForGetDataSuccess, which switches on the ApiEndpoint stored as the
 * request's source, refills a shared list in place and hands it to setBkdate or setTopImgdate.
 * Pull-to-refresh and bus events re-run initDate and, in some cases, the coach-info request.
 * Failures end either the refresh or the load-more state of index_rfll, chosen by the request's
 * page parameter.
 */
package com.zalneria.mmbaobei.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.BaiKeDetailActivity;
import com.zalneria.mmbaobei.activity.BaiKeListActivity;
import com.zalneria.mmbaobei.activity.PatriarchOrderActivity;
import com.zalneria.mmbaobei.activity.chinese.ChUnitListActivity;
import com.zalneria.mmbaobei.activity.english.EngUnitListActivity;
import com.zalneria.mmbaobei.activity.math.UnitListActivity;
import com.zalneria.mmbaobei.activity.percenter.ShowInternetPageActivity;
import com.zalneria.mmbaobei.activity.percenter.TextActivity;
import com.zalneria.mmbaobei.adapter.IndexAdverAdapter;
import com.zalneria.mmbaobei.adapter.WikipediaAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.IndexAdver;
import com.zalneria.mmbaobei.model.ParentNumber;
import com.zalneria.mmbaobei.model.ParentsWikipedia;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainIndexFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mIndex_viewpager;
    private RadioGroup mIndex_radiogroup;
    private TextView index_tv_parentname, index_tv_parentday, mIndex_tv_order, mIndex_tv_num;
    private LinearLayout index_ll_medal, mIndex_ll_math, mIndex_ll_chinese, mIndex_ll_english, mIndex_ll_baike;
    private CNListview mIndex_listview_baike;
    private RefreshLoadmoreLayout index_rfll;
    private IndexAdverAdapter indexAdverAdapter;
    private WikipediaAdapter itemIndexBaikeAdapter;
    /**
     * The wiki adapter is built on this same list, so replies clear and refill it in place rather
     * than replacing it; a new list object would leave the adapter showing the old one.
     */
    private ArrayList<ParentsWikipedia> parentsWikipedias = new ArrayList<>();
    /**
     * Backs indexAdverAdapter the same way; its size also decides in setTopImgdate whether the
     * pager adapter and dots are rebuilt.
     */
    private ArrayList<IndexAdver> indexAdvers = new ArrayList<>();
    /**
     * Sends two independent requests; their replies arrive separately, and each one calls
     * refreshSuccess and cancelProgressDialog on its own, so whichever returns first ends the
     * spinner.
     */
    private void initDate() {
        getNetWorker().requestBannerList();
        getNetWorker().requestWikiIndex();
    }
    /**
     * Builds the wiki adapter and its click listener only on the first call; every later call just
     * notifies the adapter that parentsWikipedias changed.
     */
    private void setBkdate() {
        if (itemIndexBaikeAdapter == null) {
            itemIndexBaikeAdapter = new WikipediaAdapter(getActivity(), parentsWikipedias);
            mIndex_listview_baike.setAdapter(itemIndexBaikeAdapter);
            mIndex_listview_baike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // A missing item is ignored; an item with an empty id shows a text dialog
                    // instead of opening a detail screen with no id.
                    if (itemIndexBaikeAdapter.getWikipedia(position) != null) {
                        if (ResponseValidator.isEmpty(itemIndexBaikeAdapter.getWikipedia(position).getId())) {
                            showTextDialog("百科信息错误");
                        } else {
                            Intent intent = new Intent(getActivity(), BaiKeDetailActivity.class);
                            // The detail screen receives only the id under the key "id", not the
                            // whole item.
                            intent.putExtra("id", itemIndexBaikeAdapter.getWikipedia(position).getId());
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            itemIndexBaikeAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Same create-once, then-notify pattern as setBkdate, for the banner pager; the adapter and its
     * dots are built again when the number of banners changes.
     */
    private void setTopImgdate() {
        if (indexAdverAdapter == null || mIndex_radiogroup.getChildCount() != indexAdvers.size()) {
            // The old dots are removed before a new adapter is made from the same radio group.
            mIndex_radiogroup.removeAllViews();
            indexAdverAdapter = new IndexAdverAdapter(this, mIndex_radiogroup, indexAdvers);
            mIndex_viewpager.setAdapter(indexAdverAdapter);
            mIndex_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) indexAdverAdapter.getIndicatorGroup().getChildAt(position)).setChecked(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            indexAdverAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void callAfterDataBack(BaseRequest request) {

    }
    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
        cancelProgressDialog();
        // An empty or "0" page counts as a first-page load and ends the pull-to-refresh; any other
        // value, such as "2", ends a load-more instead.
        String page = request.getParams().get("page");
        if (ResponseValidator.isEmpty(page) || "0".equals(page)) {
            index_rfll.refreshFailed();
        } else {
            index_rfll.loadmoreFailed();
        }
        super.callBackForGetDataFailed(errorCode, request);
    }
    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest request, ApiResponse apiResponse) {
        // Same page-based choice as the two-argument overload, for failures that also carry the
        // server's response.
        cancelProgressDialog();
        String page = request.getParams().get("page");
        if (ResponseValidator.isEmpty(page) || "0".equals(page)) {
            index_rfll.refreshFailed();
        } else {
            index_rfll.loadmoreFailed();
        }
        super.callBackForGetDataFailed(errorCode, request, apiResponse);
    }
    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse apiResponse) {
        // The endpoint carried as the request's source picks which part of the screen this reply
        // fills; endpoints not listed fall through to default and change nothing.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case mixture_wiki_index:
                cancelProgressDialog();
                index_rfll.refreshSuccess();
                // The wiki index reply is a single "data" object. It is wrapped as a one-element
                // list so the list adapter can show it, and clearing first keeps it at one entry
                // across refreshes.
                ParentsWikipedia parentsWikipedia = new ParentsWikipedia();
                parentsWikipedia.setJsonObject(
                        apiResponse.getRawJson().optJSONObject("data"));
                parentsWikipedias.clear();
                parentsWikipedias.add(parentsWikipedia);
                setBkdate();
                break;
            case mixture_banner_list:
                cancelProgressDialog();
                index_rfll.refreshSuccess();
                // The banner array replaces the previous banners wholesale; if the count differs
                // from the current dots, setTopImgdate rebuilds the pager.
                JSONArray jsonArray = apiResponse.getRawJson().optJSONArray("data");
                indexAdvers.clear();
                indexAdvers.addAll(JsonListUtil.parseList(jsonArray, IndexAdver.class));
                setTopImgdate();
                break;
            case user_coach_info:
                cancelProgressDialog();
                index_rfll.refreshSuccess();
                // The coach-info reply fills the header: the nickname, the online-day count inside
                // a fixed text, the ranking, and a fixed total label.
                ParentNumber parentNumber = new ParentNumber();
                parentNumber.setJsonObject(
                        apiResponse.getRawJson().optJSONObject("data"));
                if (parentNumber != null) {
                    index_tv_parentname.setText(parentNumber.getNickname());
                    index_tv_parentday.setText("累计辅导" + parentNumber.getOnlineDays() + "天");
                    mIndex_tv_order.setText(parentNumber.getRanking());
                    mIndex_tv_num.setText("/10w+");
                }
                break;
            case mixture_banner_detail:
                cancelProgressDialog();
                index_rfll.refreshSuccess();
                // The banner-detail reply decides where to go by jumpType. "1" passes jumpContent
                // as a "path" to ShowInternetPageActivity, "2" passes it as "strContent" to
                // TextActivity, and any other value opens nothing.
                JSONObject jsonObject = apiResponse.getRawJson().optJSONObject("data");
                if ("1".equals(jsonObject.optString("jumpType"))) {
                    Intent intent = new Intent(getActivity(), ShowInternetPageActivity.class);
                    intent.putExtra("name", "详情");
                    intent.putExtra("path", jsonObject.optString("jumpContent"));
                    startActivity(intent);
                } else if ("2".equals(jsonObject.optString("jumpType"))) {
                    Intent intent = new Intent(getActivity(), TextActivity.class);
                    intent.putExtra("name", "详情");
                    intent.putExtra("strContent", jsonObject.optString("jumpContent"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
    }

    @Override
    protected void findView() {
        // Every view wired in setListener must be found here first, or its setOnClickListener call
        // would run on a null field.
        mIndex_viewpager = (ViewPager) rootView.findViewById(R.id.index_viewpager);
        mIndex_radiogroup = (RadioGroup) rootView.findViewById(R.id.index_radiogroup);

        index_tv_parentname = (TextView) rootView.findViewById(R.id.index_tv_parentname);
        index_tv_parentday = (TextView) rootView.findViewById(R.id.index_tv_parentday);
        mIndex_tv_order = (TextView) rootView.findViewById(R.id.index_tv_order);
        mIndex_tv_num = (TextView) rootView.findViewById(R.id.index_tv_num);

        index_ll_medal = (LinearLayout) rootView.findViewById(R.id.index_ll_medal);
        mIndex_ll_math = (LinearLayout) rootView.findViewById(R.id.index_ll_math);
        mIndex_ll_chinese = (LinearLayout) rootView.findViewById(R.id.index_ll_chinese);
        mIndex_ll_english = (LinearLayout) rootView.findViewById(R.id.index_ll_english);
        mIndex_ll_baike = (LinearLayout) rootView.findViewById(R.id.index_ll_baike);

        mIndex_listview_baike = (CNListview) rootView.findViewById(R.id.index_listview_baike);
        index_rfll = (RefreshLoadmoreLayout) rootView.findViewById(R.id.index_rfll);

    }

    @Override
    public void onClick(View view) {
        // The medal and wiki panels need login: an empty authorization shows the login prompt
        // instead of opening the screen. The three subject panels open without this check.
        if (view == index_ll_medal) {
            if (ResponseValidator.isEmpty(getNetWorker().authorization)) {
                LoginPromptDialog.showLoginDialog(getActivity());
            } else {
                startActivity(new Intent(getActivity(), PatriarchOrderActivity.class));
            }
        } else if (view == mIndex_ll_math) {
            startActivity(new Intent(getActivity(), UnitListActivity.class));
        } else if (view == mIndex_ll_chinese) {
            startActivity(new Intent(getActivity(), ChUnitListActivity.class));
        } else if (view == mIndex_ll_english) {
            startActivity(new Intent(getActivity(), EngUnitListActivity.class));
        } else if (view == mIndex_ll_baike) {
            if (ResponseValidator.isEmpty(getNetWorker().authorization)) {
                LoginPromptDialog.showLoginDialog(getActivity());
            } else {
                startActivity(new Intent(getActivity(), BaiKeListActivity.class));
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress dialog shown here stays up until a success or failure callback cancels it.
        setContentView(R.layout.fragment_index);
        super.onCreate(savedInstanceState);
        showProgressDialog("加载中");
        initDate();
    }


    @Override
    protected void setListener() {
        index_ll_medal.setOnClickListener(this);
        mIndex_ll_math.setOnClickListener(this);
        mIndex_ll_chinese.setOnClickListener(this);
        mIndex_ll_english.setOnClickListener(this);
        mIndex_ll_baike.setOnClickListener(this);

        // A pull always reloads the banners and wiki, and loads coach info only when an
        // authorization is present. Load-more is turned off below, so onLoadMore stays empty.
        index_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshView view) {
                initDate();
                //登录用户
                if(!ResponseValidator.isEmpty(getNetWorker().authorization)) {
                    getNetWorker().requestCoachInfo();
                }
            }
            @Override
            public void onLoadMore(RefreshView view) {
            }
        });
        index_rfll.setLoadmoreable(false);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        super.onEventMainThread(event);
        // Type 1 reloads the banners and wiki and requests coach info without checking
        // authorization. Type 2 requests only coach info, type 3 does nothing, type 4 reloads only
        // the banners and wiki, and other types are ignored here.
        if (event.getType() == 1) {
            initDate();
            getNetWorker().requestCoachInfo();
        } else if (event.getType() == 2) {
            getNetWorker().requestCoachInfo();
        } else if (event.getType() == 3) {
        } else if (event.getType() == 4) {
            initDate();
        }
    }
}
