/*
 * Lists ParentsWikipedia items as rows showing an image, title, description and read and comment
 * counts. The constructor keeps the caller's list and prepares one RequestOptions for all image
 * loads. getView recycles item_index_baike rows through a holder kept in the view's tag, and
 * bindView fills them.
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
import com.zalneria.mmbaobei.model.ParentsWikipedia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class WikipediaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ParentsWikipedia> items = new ArrayList<ParentsWikipedia>();
	/**
	 * Built once and applied to every image load, with the launcher icon given to
	 * ResponseValidator.setupImageOptions for both drawables.
	 */
	private RequestOptions options;

	public WikipediaAdapter(Context context,
			ArrayList<ParentsWikipedia> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
		options = new RequestOptions();
		ResponseValidator.setupImageOptions(options,context,
				R.mipmap.ic_launcher,
				R.mipmap.ic_launcher);
	}

	private void bindView(ParentsWikipedia item,
			WikipediaViewHolder holder) {
		
		// Glide is bound to the application instance, so loads are not tied to the hosting
		// screen's lifecycle. Loading into a reused ImageView replaces any earlier request on it.
		Glide.with(BaseApplication.getInstance()).load(item.getImgUrl())
				.apply(options).into(holder.image);
		holder.titleView.setText(item.getTitle());
		holder.contentView.setText(item.getDescription());
		// A read count of 120 and a comment count of 8 show as "阅读:120   评论:8", with three spaces
		// between the parts.
		holder.numView.setText("阅读:" + item.getReadNum() + "   评论:"
				+ item.getCommentNum());
	}

	public ParentsWikipedia getWikipedia(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getWikipedia(position);
	}

	/**
	 * Ids are positions and shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup) {
		// A null convertView gets a fresh row and holder. A recycled row reuses the holder from
		// its tag, and bindView overwrites every field it sets.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_index_baike, null);
			convertView.setTag(new WikipediaViewHolder(convertView));
		}

		WikipediaViewHolder holder = (WikipediaViewHolder) convertView.getTag();
		bindView(getWikipedia(position), holder);
		return convertView;
	}

	protected class WikipediaViewHolder {
		private ImageView image;
		private TextView titleView;
		private TextView contentView;
		private TextView numView;

		public WikipediaViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_index_baike_iv);
			titleView = (TextView) view
					.findViewById(R.id.item_index_baike_tv_title);
			contentView = (TextView) view
					.findViewById(R.id.item_index_baike_tv_content);
			numView = (TextView) view
					.findViewById(R.id.item_index_baike_tv_num);
		}
	}
}
