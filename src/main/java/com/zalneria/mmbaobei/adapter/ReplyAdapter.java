/*
 * Shows comment rows, each with an avatar, nickname, content and creation time, using the
 * item_reply layout. One constructor keeps the empty default list, and the other uses the caller's
 * list. Both constructors set up the same Glide options with the launcher icon, and bindView uses
 * those options when it loads avatars.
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
import com.zalneria.mmbaobei.model.Reply;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 评论适配器
 * 
 *
 */
public class ReplyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	/**
	 * With the single-argument constructor this empty list stays in place, so getCount returns 0.
	 */
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	
	public ReplyAdapter(Context context){
		this.context = context;
		
		inflater = LayoutInflater.from(context);
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		ResponseValidator.setupImageOptions(imageOptions, context, 
				R.mipmap.ic_launcher, 
				R.mipmap.ic_launcher);
	}
	
	public ReplyAdapter(Context context, ArrayList<Reply> replies){
		this.context = context;
		this.replies = replies;
		
		inflater = LayoutInflater.from(context);
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		ResponseValidator.setupImageOptions(imageOptions, context, 
				R.mipmap.ic_launcher, 
				R.mipmap.ic_launcher);
	}

	private void bindView(Reply reply, ReplyHolder holder){
		// Only URLs that start with "http" (which also covers "https") go to Glide. Any other
		// value gets the launcher icon, and setting that icon also clears the image a recycled row
		// was still showing.
		if(reply.getHeadUrl().startsWith("http")){
			// Glide is tied to the application context, so the load does not follow the lifecycle
			// of the screen that shows the list.
			Glide.with(BaseApplication.getInstance()).load(reply.getHeadUrl()).apply(imageOptions).into(holder.avatarImage);
		}else{
			holder.avatarImage.setImageResource(R.mipmap.ic_launcher);
		}
		holder.nameText.setText(reply.getNickname());
		holder.contentText.setText(reply.getContent());
		holder.timeText.setText(reply.getCreateTime());
	}
	
	public Reply getReply(int position){
		return replies.get(position);
	}
	
	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// A row is inflated and given a holder only when there is no view to reuse.
		if(view == null){
			view = inflater.inflate(R.layout.item_reply, null);
			view.setTag(new ReplyHolder(view));
		}
		bindView(getReply(position), (ReplyHolder)view.getTag());
		return view;
	}
	
	protected class ReplyHolder{
		private ImageView avatarImage;
		private TextView nameText;
		private TextView contentText;
		private TextView timeText;
		
		public ReplyHolder(View view){
			avatarImage = (ImageView)view.findViewById(R.id.item_reply_iv);
			nameText = (TextView)view.findViewById(R.id.item_reply_tv_name);
			contentText = (TextView)view.findViewById(R.id.item_reply_tv_content);
			timeText = (TextView)view.findViewById(R.id.item_reply_tv_time);
		}
	}
}
