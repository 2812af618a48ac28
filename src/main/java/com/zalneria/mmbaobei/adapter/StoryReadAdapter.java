/*
 * Shows weekly parent-child reading stories as rows of the item_qinzi_read layout. Each row shows
 * a cover image loaded with Glide, a week label, a title, a description and a read count. The week
 * label's circle background shows whether the story has been read. Rows are recycled through a
 * StoryReadHolder kept in each view's tag, and bindView fills every field from the story at that
 * position.
 */
package com.zalneria.mmbaobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.Story;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 亲自阅读适配器
 *
 */
public class StoryReadAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this with the caller's list, held by reference.
	 */
	private ArrayList<Story> stories = new ArrayList<Story>();
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	public StoryReadAdapter(Context context, ArrayList<Story> stories){
		this.context = context;
		this.stories = stories;
		
		inflater = LayoutInflater.from(context);
		// The Glide options are built once with the launcher icon and shared by every cover load.
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		ResponseValidator.setupImageOptions(imageOptions, context, 
				R.mipmap.ic_launcher, 
				R.mipmap.ic_launcher);
	}
	
	private void bindView(Story story, StoryReadHolder holder, int position){
		// The cover URL goes straight to Glide, tied to the application context, so the load does
		// not follow the hosting screen's lifecycle.
		Glide.with(BaseApplication.getInstance()).load(story.getImgUrl()).apply(imageOptions).into(holder.coverImage);
		// For example, week number 3 shows "第3周".
		holder.weekText.setText("第"+story.getWeekNo()+"周");
		holder.titleText.setText(story.getTitle());
		holder.contentText.setText(story.getDescription());
		// For example, a read count of 120 shows "阅读:120".
		holder.readCountText.setText("阅读:"+story.getreadCount());
		
		// Only isRead 0 gets the normal circle, and every other value gets the theme circle. The
		// background is set on each bind so a recycled row does not keep the previous story's
		// state.
		if(story.getIsRead() == 0){
			holder.weekText.setBackgroundResource(R.drawable.circle_qinzi_normal);
		}else{
			holder.weekText.setBackgroundResource(R.drawable.circle_qinzi_theme);
		}
	}
	
	public Story getStory(int position){
		return stories.get(position);
	}
	
	@Override
	public int getCount() {
		return stories.size();
	}

	@Override
	public Object getItem(int position) {
		return getStory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// A row is inflated and given a holder only when there is no view to reuse.
		if(view == null){
			view = inflater.inflate(R.layout.item_qinzi_read, null);
			view.setTag(new StoryReadHolder(view));
		}
		bindView(getStory(position), (StoryReadHolder)view.getTag(), position);
		return view;
	}
	
	protected class StoryReadHolder{
		private View topView;
		private TextView weekText;
		private View bottomView;
		private ImageView coverImage;
		private TextView titleText;
		private TextView contentText;
		private TextView readCountText;
		
		public StoryReadHolder(View view){
			topView = view.findViewById(R.id.item_qinzi_read_view_top);
			weekText = (TextView)view.findViewById(R.id.item_qinzi_read_tv_week);
			bottomView = view.findViewById(R.id.item_qinzi_read_view_bottom);
			coverImage = (ImageView)view.findViewById(R.id.item_qinzi_read_iv);
			titleText = (TextView)view.findViewById(R.id.item_qinzi_read_tv_title);
			contentText = (TextView)view.findViewById(R.id.item_qinzi_read_tv_content);
			readCountText = (TextView)view.findViewById(R.id.item_qinzi_read_tv_num);
		}
	}
}
