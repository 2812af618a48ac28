/*
 * Shows the story list for the current user's grade and opens a story's detail screen on tap.
 * onCreate, pull-to-refresh and bus events 2 and 4 request the list through requestStoryList, or
 * show the login prompt when there is no current user. The reply replaces the stories list, which
 * the StoryReadAdapter shares, in place. Event 7 marks one story as read by its id and refreshes
 * the list.
 */
package com.zalneria.mmbaobei.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.StroyDetailActivity;
import com.zalneria.mmbaobei.adapter.StoryReadAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.Story;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONArray;

public class MainQinZiReadFragment extends BaseFragment {
    private RefreshLoadmoreLayout qinzi_read_rfll;
    private ListView qinzi_read_listview;
    private StoryReadAdapter itemQinziReadAdapter;
    private ArrayList<Story> stories = new ArrayList<>();
    private RequestOptions options;
    /**
     * Creates the adapter over the shared stories list and attaches the click listener once; later
     * calls only notify it that the list changed.
     */
    private void setStorydate() {
        if (itemQinziReadAdapter == null) {
            itemQinziReadAdapter = new StoryReadAdapter(getActivity(), stories);
            qinzi_read_listview.setAdapter(itemQinziReadAdapter);
            qinzi_read_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tap is gated on the network authorization, while loading the list is
                    // gated on the current user; a tap with no authorization shows the login
                    // prompt.
                    if (!ResponseValidator.isEmpty(getNetWorker().authorization)) {
                        if (itemQinziReadAdapter != null && itemQinziReadAdapter.getStory(position) != null) {
                            Intent intent = new Intent(getActivity(), StroyDetailActivity.class);
                            // The whole list goes in with the tapped position, so the detail
                            // screen receives all stories and not just the tapped one.
                            intent.putExtra("stories", stories);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    } else {
                        LoginPromptDialog.showLoginDialog(getActivity());
                    }
                }
            });

        } else {
            itemQinziReadAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
        // Every failure is reported as a failed refresh, because load-more is turned off for this
        // list.
        qinzi_read_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, request);
    }
    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest request, ApiResponse apiResponse) {
        qinzi_read_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, request, apiResponse);
    }
    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse apiResponse) {
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case mmbx_mixture_story_list:
                cancelProgressDialog();
                qinzi_read_rfll.refreshSuccess();
                JSONArray jsonArray = apiResponse.getRawJson().optJSONArray("data");
                stories.clear();
                stories.addAll(JsonListUtil.parseList(jsonArray, Story.class));
                setStorydate();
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
        qinzi_read_rfll = (RefreshLoadmoreLayout) rootView.findViewById(R.id.qinzi_read_rfll);
        qinzi_read_listview = (ListView) rootView.findViewById(R.id.qinzi_read_listview);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_qinziread);
        super.onCreate(savedInstanceState);
        // With no current user only the prompt shows: no progress dialog and no request, so the
        // list stays empty until an event or a pull loads it.
        if (BaseApplication.getInstance().getCurrentUser() == null) {
            LoginPromptDialog.showLoginDialog(getActivity());
        } else {
            showProgressDialog("加载中");
            getNetWorker().requestStoryList(BaseApplication.getInstance().getCurrentUser().getGrade());
        }
    }

    @Override
    protected void setListener() {
        qinzi_read_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshView view) {
                if (BaseApplication.getInstance().getCurrentUser() == null) {
                    LoginPromptDialog.showLoginDialog(getActivity());
                    // When nothing is requested, refreshFailed is called so the pull indicator
                    // does not keep spinning.
                    qinzi_read_rfll.refreshFailed();
                } else {
                    getNetWorker().requestStoryList(BaseApplication.getInstance().getCurrentUser().getGrade());
                }
            }

            @Override
            public void onLoadMore(RefreshView view) {
            }
        });
        qinzi_read_rfll.setLoadmoreable(false);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        super.onEventMainThread(event);
        if (event.getType() == 2) {
            if (BaseApplication.getInstance().getCurrentUser() == null) {
                LoginPromptDialog.showLoginDialog(getActivity());
            } else {
                getNetWorker().requestStoryList(BaseApplication.getInstance().getCurrentUser().getGrade());
            }
        } else if (event.getType() == 3) {
        } else if (event.getType() == 4) {
            if (BaseApplication.getInstance().getCurrentUser() == null) {
                LoginPromptDialog.showLoginDialog(getActivity());
            } else {
                getNetWorker().requestStoryList(BaseApplication.getInstance().getCurrentUser().getGrade());
            }
        } else if (event.getType() == 7) {
            // The event object is cast to a String id. The first story with that id gets isRead
            // set to 1 and the adapter is notified; if no story matches, nothing changes.
            if (event.getObject() != null) {
                String storyId = (String) event.getObject();
                if (!ResponseValidator.isEmpty(storyId)) {
                    for (Story story : stories) {
                        if (storyId.equals(story.getId())) {//设置story为已读
                            story.setIsRead(1);
                            setStorydate();
                            break;
                        }
                    }
                }
            }
        }
    }
}
