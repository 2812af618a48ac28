/*
 * Shows one story's image after checking for a logged-in user. With no user, it shows the login
 * prompt and makes no request. Otherwise it reads storyId from the arguments, creates a media
 * player and requests the story detail if the id is non-empty. The response is parsed as a list,
 * its first entry becomes the current story and an event carrying that story's id is posted.
 * onDestroy releases the player if one was made.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.Story;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class StoryDatailFragment extends BaseFragment {

	private Story story;
	private String storyId;
	private ImageView fm_web_img;
	/**
	 * Released in onDestroy; it stays null when no user is logged in.
	 */
	private ExoMediaPlayer mmPlayer;

	/**
	 * Displays the current story's image through the shared ImageLoader; does nothing while story
	 * is null.
	 */
	private void setInfo(){
		if(story != null){
			ResponseValidator.setupImageOptions(new RequestOptions(), getActivity(), R.mipmap.ic_launcher, R.mipmap.ic_launcher);
			ImageLoader.getInstance().displayImage(story.getImgUrl(),fm_web_img);
		}
	}

	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case mmbx_mixture_story_detail:
				cancelProgressDialog();
				// The "data" field is parsed as an array; an empty array leaves story unchanged,
				// and setInfo still runs afterwards.
				ArrayList<Story> stories = JsonListUtil.parseList(response.getRawJson().optJSONArray("data"), Story.class);
				if(stories.size() > 0){
					story = stories.get(0);
					// The server counted the read: the story list marks it.
					EventBus.getDefault().post(new BaseEvent(7, story.getId()));
				}
				setInfo();
				break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {

	}

	@Override
	protected void findView() {
		fm_web_img = (ImageView)rootView.findViewById(R.id.fm_web_img);
	}


	@Override
	protected void setListener() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_webview_story);
		super.onCreate(savedInstanceState);
		// Without a logged-in user, storyId and mmPlayer stay null and no detail request is sent.
		if(BaseApplication.getInstance().getCurrentUser() == null){
			LoginPromptDialog.showLoginDialog(getActivity());
		}else{
			storyId = getArguments().getString("storyId");
			mmPlayer = new ExoMediaPlayer(getActivity());
			// No request is sent for an empty story id, so the image stays blank.
			if(!ResponseValidator.isEmpty(storyId)){
				getNetWorker().requestStoryDetail(storyId);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The player is made only for a logged-in user.
		if (mmPlayer != null) {
			mmPlayer.destroy();
		}
		super.onDestroy();
	}

	public Story getStory() {
		return story;
	}

	/**
	 * Only stores the story; the image is not redrawn until the next detail response calls
	 * setInfo.
	 */
	public void setStory(Story story) {
		this.story = story;
	}
}
