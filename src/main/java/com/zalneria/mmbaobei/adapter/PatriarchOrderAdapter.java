/*
 * Shows a parents' ranking list using the item_patriarch_order layout. bindView changes each row
 * by position: the first three rows show a gold, silver or bronze medal image in place of the rank
 * text, and all other rows show the rank text that comes from the item. Every row also gets an
 * avatar loaded through Universal Image Loader, a nickname, and the total number of days coached.
 */
package com.zalneria.mmbaobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.ParentNumber;

import java.util.ArrayList;

/**
 * 家长排行榜适配器
 *
 */
public class PatriarchOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	/**
	 * The constructor replaces this with the caller's list, held by reference.
	 */
	private ArrayList<ParentNumber> items = new ArrayList<ParentNumber>();
	
	public PatriarchOrderAdapter(Context context, ArrayList<ParentNumber> items){
		this.context = context;
		
		inflater = LayoutInflater.from(context);
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		ResponseValidator.setupImageOptions(imageOptions, context, 
				R.mipmap.ic_launcher, 
				R.mipmap.ic_launcher);
		
		this.items = items;
	}
	
	private void bindView(ParentNumber item, PatriarchOrderHolder holder, int position){
		// Both views have their visibility set on every bind because rows are recycled; a row that
		// showed a medal at position 1 may later be reused for position 10 and must hide the image
		// again.
		if(position < 3){
			holder.orderText.setVisibility(View.GONE);
			holder.orderImage.setVisibility(View.VISIBLE);
			
			// Only positions 0, 1 and 2 reach these branches, one medal resource each.
			if(position == 0){
				holder.orderImage.setImageResource(R.mipmap.madel_first);
			}else if(position == 1){
				holder.orderImage.setImageResource(R.mipmap.madel_second);
			}else if(position == 2){
				holder.orderImage.setImageResource(R.mipmap.madel_third);
			}
		}else{
			holder.orderImage.setVisibility(View.GONE);
			holder.orderText.setVisibility(View.VISIBLE);
			
			// The rank text comes from the item's own ranking, not from the position, so it
			// follows whatever order the server's data gives.
			holder.orderText.setText(item.getRanking());
		}
		// The avatar is loaded from the head URL, with the launcher icon resource passed to the
		// options helper.
		ImageLoader.getInstance().displayImage(item.getHeadUrl(), holder.avatarImage, ResponseValidator.getDisplayOptions(R.mipmap.ic_launcher));
		holder.nameText.setText(item.getNickname());
		// For example, 30 online days shows "累计辅导30天".
		holder.numText.setText("累计辅导"+item.getOnlineDays()+"天");
	}
	
	public ParentNumber getNumber(int position){
		return items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getNumber(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// A row and its holder are created only when there is no view to reuse.
		if(view == null){
			view = inflater.inflate(R.layout.item_patriarch_order, null);
			view.setTag(new PatriarchOrderHolder(view));
		}
		bindView(getNumber(position), (PatriarchOrderHolder)view.getTag(), position);
		return view;
	}

	protected class PatriarchOrderHolder{
		private ImageView orderImage;
		private ImageView avatarImage;
		private TextView orderText;
		private TextView nameText;
		private TextView numText;
		
		public PatriarchOrderHolder(View view){
			orderImage = (ImageView)view.findViewById(R.id.item_patriarch_order_iv_order);
			avatarImage = (ImageView)view.findViewById(R.id.item_patriarch_order_iv_avator);
			orderText = (TextView)view.findViewById(R.id.item_patriarch_order_tv_order);
			nameText = (TextView)view.findViewById(R.id.item_patriarch_order_tv_name);
			numText = (TextView)view.findViewById(R.id.item_patriarch_order_tv_num);
		}
	}
}
