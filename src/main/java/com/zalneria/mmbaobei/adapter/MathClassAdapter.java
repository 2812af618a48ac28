/*
 * Shows MathClass courses as rows of the item_unit_class layout, with a title, long title,
 * textbook page range, learn count and a "回看" button. The mode given to the constructor and each
 * course's courseType together decide which detail screen the button opens. With mode 1 it opens
 * the chinese-package activities, with mode 2 the math ones, and in each case courseType 2 opens
 * the unit screen while any other value opens the class screen. Only the courseId is passed to the
 * screen it opens.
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
import com.zalneria.mmbaobei.activity.chinese.ChClassInforActivity;
import com.zalneria.mmbaobei.activity.chinese.ChUnitInforActivity;
import com.zalneria.mmbaobei.activity.math.ClassInforActivity;
import com.zalneria.mmbaobei.activity.math.UnitInforActivity;
import com.zalneria.mmbaobei.model.MathClass;

import java.util.ArrayList;

/**
 * 课程适配器
 *
 */
public class MathClassAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private com.bumptech.glide.request.RequestOptions imageOptions;
	
	private ArrayList<MathClass> mathClasses = new ArrayList<MathClass>();
	/**
	 * Read in the click handler: 1 and 2 pick the activity family, and any other value makes the
	 * button do nothing.
	 */
	private int mode;
	
	public MathClassAdapter(Context context, ArrayList<MathClass> mathClasses, int mode){
		this.context = context;
		this.mathClasses = mathClasses;
		this.mode = mode;
		
		inflater = LayoutInflater.from(context);
		imageOptions = new com.bumptech.glide.request.RequestOptions();
		imageOptions.transform(new CircleCrop(context));
	}

	private void bindView(MathClass mathClass, MathClassHolder holder){
		holder.titleText.setText(mathClass.getTitle());
		holder.contentText.setText(mathClass.getLongTitle());
		// For example, start page 12 and end page 15 give "教材页码12-15".
		holder.pageText.setText("教材页码"+mathClass.getStartPage()+"-"+mathClass.getEndPage());
		// Appending "" turns the count into a String, so setText shows it as text.
		holder.numText.setText(mathClass.getLearnCount()+"");
		holder.typeText.setText("回看");
		// The course is kept on the button as its tag so the click handler acts on the course this
		// recycled row shows now.
		holder.typeText.setTag(mathClass);
	}
	
	public MathClass getMathClass(int position){
		return mathClasses.get(position);
	}
	
	@Override
	public int getCount() {
		return mathClasses.size();
	}

	@Override
	public Object getItem(int position) {
		return getMathClass(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated and given a holder only when there is no view to reuse; after that
		// only bindView runs.
		if(view == null){
			view = inflater.inflate(R.layout.item_unit_class, null);
			view.setTag(new MathClassHolder(view));
		}
		bindView(getMathClass(position), (MathClassHolder)view.getTag());
		return view;
	}

	protected class MathClassHolder{
		private TextView titleText;
		private TextView contentText;
		private TextView typeText;
		private TextView pageText;
		private TextView numText;
		private ImageView tagImage;
		
		public MathClassHolder(View view){
			titleText = (TextView)view.findViewById(R.id.item_unit_class_tv_title);
			contentText = (TextView)view.findViewById(R.id.item_unit_class_tv_content);
			typeText = (TextView)view.findViewById(R.id.item_unit_class_tv_type);
			pageText = (TextView)view.findViewById(R.id.item_unit_class_tv_page);
			numText = (TextView)view.findViewById(R.id.item_unit_class_tv_num);
			tagImage = (ImageView)view.findViewById(R.id.item_unit_class_img_tag);
			
			typeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MathClass mathClass = (MathClass)typeText.getTag();
					if(mathClass != null){
						// Example: mode 1 with courseType 2 opens ChUnitInforActivity, and mode 1
						// with courseType 1 opens ChClassInforActivity.
						if(mode == 1){
							if(mathClass.getCourseType() == 2){
								Intent intent = new Intent(context, ChUnitInforActivity.class);
								intent.putExtra("courseId", mathClass.getCourseId());
								context.startActivity(intent);
							}else{
								Intent intent = new Intent(context, ChClassInforActivity.class);
								intent.putExtra("courseId", mathClass.getCourseId());
								context.startActivity(intent);
							}
						}
						// This is a separate if rather than an else, but because mode holds one
						// value, at most one of the two blocks runs.
						if(mode == 2){
							if(mathClass.getCourseType() == 2){
								Intent intent = new Intent(context, UnitInforActivity.class);
								intent.putExtra("courseId", mathClass.getCourseId());
								context.startActivity(intent);
							}else{
								Intent intent = new Intent(context, ClassInforActivity.class);
								intent.putExtra("courseId", mathClass.getCourseId());
								context.startActivity(intent);
							}
						}
					}
				}
			});
		}
	}
}
