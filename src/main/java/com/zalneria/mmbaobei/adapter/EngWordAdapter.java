/*
 * Shows a list of EngSection.Word items as rows of the item_unit_class layout, one row per word.
 * getView inflates a row only when no recycled view is passed in, keeps an EngWordHolder in the
 * row's tag, and bindView fills that holder from the word at the given position. Each row's "回看"
 * button reads the word that bindView stored in its tag, then opens EngWeakNessWordActivity with
 * the whole word list and that word's index in it.
 */
package com.zalneria.mmbaobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.transform.CircleCrop;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.english.EngWeakNessWordActivity;
import com.zalneria.mmbaobei.model.EngSection;
import com.zalneria.mmbaobei.model.EngWord;

import java.util.ArrayList;

/**
 * 英语课程适配器
 *
 */
public class EngWordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	/**
	 * The constructor replaces this empty list with the caller's list, held by reference, so
	 * changes the caller makes appear after notifyDataSetChanged.
	 */
	private ArrayList<EngSection.Word> words = new ArrayList<EngSection.Word>();
	
	public EngWordAdapter(Context context, ArrayList<EngSection.Word> words){
		this.context = context;
		this.words = words;
		
		inflater = LayoutInflater.from(context);
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		imageOptions.transform(new CircleCrop(context));
	}

	/**
	 * The word is stored on the button as its tag so the click handler knows which word the row
	 * holds now, even after the row has been recycled for another position.
	 */
	private void bindView(EngSection.Word word, EngWordHolder holder){
		holder.titleText.setText(word.getWord());
		holder.contentText.setText(word.getTranslation());
		holder.pageText.setText(word.getPronounce());
		holder.typeText.setText("回看");
		holder.typeText.setTag(word);
	}
	
	public EngSection.Word getWord(int position){
		return words.get(position);
	}
	
	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return getWord(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// A new row and holder are made only when there is no view to reuse, so findViewById and
		// the click listener run once per inflated row, not on every bind.
		if(view == null){
			view = inflater.inflate(R.layout.item_unit_class, null);
			view.setTag(new EngWordHolder(view));
		}
		bindView(getWord(position), (EngWordHolder)view.getTag());
		return view;
	}

	protected class EngWordHolder{
		private TextView titleText;
		private TextView contentText;
		private TextView typeText;
		private TextView pageText;
		private TextView numText;
		private ImageView tagImage;
		
		public EngWordHolder(View view){
			titleText = (TextView)view.findViewById(R.id.item_unit_class_tv_title);
			contentText = (TextView)view.findViewById(R.id.item_unit_class_tv_content);
			typeText = (TextView)view.findViewById(R.id.item_unit_class_tv_type);
			pageText = (TextView)view.findViewById(R.id.item_unit_class_tv_page);
			numText = (TextView)view.findViewById(R.id.item_unit_class_tv_num);
			tagImage = (ImageView)view.findViewById(R.id.item_unit_class_img_tag);
			
			typeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EngWord word = (EngWord)typeText.getTag();
					if(word != null){
						Intent intent = new Intent(context, EngWeakNessWordActivity.class);
						intent.putExtra("engWords", words);
						// indexOf compares with equals; for example, tapping the button on the
						// third row of five sends position 2, and a word not found in the list
						// sends -1.
						intent.putExtra("position", words.indexOf(word));
						context.startActivity(intent);
					}
				}
			});
		}
	}
}
