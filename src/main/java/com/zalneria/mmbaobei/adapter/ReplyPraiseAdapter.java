/*
 * Shows comment rows that have a like count and a like button, using the item_reply1 layout. The
 * adapter holds a BaseFragment: its activity supplies the inflater and image context, and its
 * network worker sends the like request. bindView stores each Reply on the like button's tag and
 * picks the filled or empty icon from isPraise. A tap sends requestPraiseClick with that reply.
 * The adapter does not change the count or icon itself, so a row only shows new values when it is
 * bound again.
 */
package com.zalneria.mmbaobei.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.Reply;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 评论适配器
 * 
 *
 */
public class ReplyPraiseAdapter extends BaseAdapter {
	private BaseFragment fragment;
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	
	/**
	 * The fragment must already be attached, because getActivity supplies the context for the
	 * inflater and the image options.
	 */
	public ReplyPraiseAdapter(BaseFragment fragment, ArrayList<Reply> replies){
		this.fragment = fragment;
		
		inflater = LayoutInflater.from(fragment.getActivity());
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		ResponseValidator.setupImageOptions(imageOptions, fragment.getActivity(), 
				R.mipmap.ic_launcher, 
				R.mipmap.ic_launcher);
		
		this.replies = replies;
	}

	private void bindView(Reply reply, ReplyPraiseHolder holder){
		if(reply.getHeadUrl().startsWith("http")){
			Glide.with(BaseApplication.getInstance()).load(reply.getHeadUrl()).apply(imageOptions).into(holder.avatarImage);
		}else{
			holder.avatarImage.setImageResource(R.mipmap.ic_launcher);
		}
		holder.nameText.setText(reply.getNickname());
		holder.contentText.setText(reply.getContent());
		holder.timeText.setText(reply.getCreateTime());
		// Appending the number to "" makes a String, so setText shows it as text.
		holder.praiseText.setText(""+reply.getPraiseNum());
		holder.praiseText.setTag(reply);
		
		// Only the exact string "0" counts as not liked; any other value, including null, shows
		// the liked icon.
		if("0".equals(reply.getIsPraise())){
			// The icon goes on the left only; the three zeros clear the other sides.
			holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zan_un, 0, 0, 0);
		}else{
			holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zan, 0, 0, 0);
		}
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
			view = inflater.inflate(R.layout.item_reply1, null);
			view.setTag(new ReplyPraiseHolder(view));
		}
		bindView(getReply(position), (ReplyPraiseHolder)view.getTag());
		return view;
	}
	
	protected class ReplyPraiseHolder{
		private ImageView avatarImage;
		private TextView nameText;
		private TextView contentText;
		private TextView timeText;
		private TextView praiseText;
		
		public ReplyPraiseHolder(View view){
			avatarImage = (ImageView)view.findViewById(R.id.item_reply_iv);
			nameText = (TextView)view.findViewById(R.id.item_reply_tv_name);
			contentText = (TextView)view.findViewById(R.id.item_reply_tv_content);
			timeText = (TextView)view.findViewById(R.id.item_reply_tv_time);
			praiseText = (TextView)view.findViewById(R.id.item_reply_tv_zan);
			
			praiseText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the like button itself, so its tag is the reply bound to this row most
					// recently.
					Reply reply = (Reply)v.getTag();
					if(reply != null){
						// The Reply object is passed along with its id so the fragment's network
						// code can work on that same instance.
						fragment.getNetWorker().requestPraiseClick(1, reply.getId(), reply);
					}
				}
			});
		}
	}
}
