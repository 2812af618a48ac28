/*
 * Lists messages held in the public messages field, which callers fill and change directly before
 * notifying the adapter. getView inflates item_msg only when no row is offered for reuse and keeps
 * a holder in the view's tag. bindView then fills the image, title and creation time.
 */
package com.zalneria.mmbaobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.Msg;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public and empty at first, so getCount is 0 until a caller adds messages.
	 */
	public List<Msg> messages=new ArrayList<Msg>();

	public MsgAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	private void bindView(Msg message, MsgViewHolder holder) {
		// The load is scoped to the application rather than to a screen, and no request options
		// are applied here.
		Glide.with(BaseApplication.getInstance()).load(message.getImgUrl()).into(holder.image);
		holder.titleView.setText(message.getTitle());
		holder.dateView.setText(message.getCreateTime());
	}

	public Msg getMsg(int position) {
		return messages.get(position);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return getMsg(position);
	}

	/**
	 * The row id is the position, so ids shift when messages are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup) {
		// Only a null convertView triggers inflation; a recycled view's tag is cast to
		// MsgViewHolder without a check.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);
			convertView.setTag(new MsgViewHolder(convertView));
		}

		MsgViewHolder holder = (MsgViewHolder) convertView.getTag();
		bindView(getMsg(position), holder);
		return convertView;
	}

	protected class MsgViewHolder {
		private ImageView image;
		private ImageView dotImage;
		private TextView titleView;
		private TextView dateView;

		public MsgViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_msg_iv);
			dotImage = (ImageView) view.findViewById(R.id.item_msg_iv_d);
			titleView = (TextView) view.findViewById(R.id.item_msg_tv_context);
			dateView = (TextView) view.findViewById(R.id.item_msg_tv_date);
		}
	}
}
