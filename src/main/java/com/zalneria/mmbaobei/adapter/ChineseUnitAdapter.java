/*
 * Feeds an expandable list from MathUnitWeek groups, each holding its MathClass children, and
 * turns a tap on a child's button into a launch of a unit or class screen. Rows are recycled
 * through holders stored as keyed view tags. Each bind puts the child's current MathClass in its
 * button's plain tag, and the holder's click listener reads that tag back at tap time, so a
 * recycled row opens the class it now shows.
 */
package com.zalneria.mmbaobei.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.chinese.ChClassInforActivity;
import com.zalneria.mmbaobei.activity.chinese.ChUnitInforActivity;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnitWeek;

import java.util.ArrayList;
import java.util.List;

/**
 * The weak units of a Chinese term summary and their weak classes, built on the same MathUnitWeek
 * and MathClass models and row layouts as the math list; "回看" opens the Chinese unit or class
 * screens for the course id.
 */
public class ChineseUnitAdapter extends BaseExpandableListAdapter {
	private BaseFragment fragment;
	/**
	 * Holds the caller's list itself, since the constructor replaces the initializer's empty list;
	 * changes the caller makes show up after notifyDataSetChanged.
	 */
	private List<MathUnitWeek> units = new ArrayList<MathUnitWeek>();

	public ChineseUnitAdapter(BaseFragment fragment, List<MathUnitWeek> units) {
		this.fragment = fragment;
		this.units = units;
	}

	/**
	 * Both arguments are positions, group first and then class; an out-of-range pair throws
	 * IndexOutOfBoundsException from the list lookup.
	 */
	public MathClass getMathClass(int unitPosition, int classPosition) {
		return units.get(unitPosition).getMathClasses().get(classPosition);
	}

	public MathUnitWeek getUnit(int position) {
		return units.get(position);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getMathClass(groupPosition, childPosition);
	}

	/**
	 * Ids are plain positions and repeat across groups, which is why hasStableIds reports false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		// The holder is stored under the layout id as the tag key. A recycled view that lacks this
		// key, such as one from another layout, is replaced by a fresh inflation instead of
		// failing the cast.
		if (view == null
				|| view.getTag(R.layout.item_unit_class_chid) == null) {
			view = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.item_unit_class_chid, null);
			view.setTag(R.layout.item_unit_class_chid, new ChineseClassViewHolder(
					view));
		}
		ChineseClassViewHolder holder = (ChineseClassViewHolder) view
				.getTag(R.layout.item_unit_class_chid);
		holder.titleView.setText(getMathClass(groupPosition, childPosition)
				.getTitle());
		holder.contentView.setText(getMathClass(groupPosition, childPosition)
				.getLongTitle());
		// A class with start page 12 and end page 15 reads "教材页码12-15".
		holder.pageView
				.setText("教材页码"
						+ getMathClass(groupPosition, childPosition)
								.getStartPage()
						+ "-"
						+ getMathClass(groupPosition, childPosition)
								.getEndPage());
		// Joining with an empty string turns the count into text; setText with a bare int would
		// take it as a string resource id.
		holder.numView.setText(""
				+ getMathClass(groupPosition, childPosition).getLearnCount());
		holder.typeView.setText("回看");
		// This tag is reset on every bind, so the listener built in the holder sees the class of
		// the row as it is currently shown.
		holder.typeView
				.setTag(getMathClass(groupPosition, childPosition));

		// Only a group's last child shows its bottom line; INVISIBLE, unlike GONE, keeps the
		// line's space so child rows stay the same height.
		if (isLastChild) {
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return units.get(groupPosition).getMathClasses().size();
	}

	public Object getGroup(int groupPosition) {
		return getUnit(groupPosition);
	}

	public int getGroupCount() {
		return units.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		if (view == null
				|| view.getTag(R.layout.item_final_unit_parent) == null) {
			view = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.item_final_unit_parent, null);
			view.setTag(R.layout.item_final_unit_parent,
					new ChineseUnitViewHolder(view));
		}
		ChineseUnitViewHolder holder = (ChineseUnitViewHolder) view
				.getTag(R.layout.item_final_unit_parent);
		holder.contentView.setText(getUnit(groupPosition).getTitle());

		// Expanded groups show the divider and an up arrow with "收起"; collapsed ones drop the
		// divider from layout and show a down arrow with "展开". Both branches set every field, so a
		// recycled group view keeps no state from its last group.
		if (isExpanded) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.mipmap.expand_up, 0);
			holder.hintView.setText("收起");
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.mipmap.expand_down, 0);
			holder.hintView.setText("展开");
		}
		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's title, hint and divider views so each bind skips findViewById.
	 */
	protected class ChineseUnitViewHolder {
		private TextView contentView;
		private TextView hintView;
		private View divider;

		public ChineseUnitViewHolder(View view) {
			contentView = (TextView) view
					.findViewById(R.id.item_final_unit_parent_tv_cotent);
			hintView = (TextView) view
					.findViewById(R.id.item_final_unit_parent_tv_hit);
			divider = view.findViewById(R.id.item_final_unit_parent_view);
		}
	}

	protected class ChineseClassViewHolder {
		private TextView titleView;
		private TextView contentView;
		private TextView typeView;
		private TextView pageView;
		private TextView numView;
		private ImageView tagImage;
		private View lineView;

		public ChineseClassViewHolder(View view) {
			titleView = (TextView) view
					.findViewById(R.id.item_unit_class_tv_title);
			contentView = (TextView) view
					.findViewById(R.id.item_unit_class_tv_content);
			typeView = (TextView) view
					.findViewById(R.id.item_unit_class_tv_type);
			pageView = (TextView) view
					.findViewById(R.id.item_unit_class_tv_page);
			numView = (TextView) view.findViewById(R.id.item_unit_class_tv_num);
			tagImage = (ImageView) view
					.findViewById(R.id.item_unit_class_img_tag);
			lineView = view.findViewById(R.id.item_unit_class_view);

			// Attached once per inflated row, not once per bind. It reads the button's tag at tap
			// time and does nothing if the row was never bound.
			typeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MathClass mathClass = (MathClass) typeView.getTag();
					if (mathClass != null) {
						// course type 2 is a whole unit, the rest are single classes
						if(mathClass.getCourseType()==2)
						{
							// For course type 2 and course id 57, for example, this starts
							// ChUnitInforActivity with the "courseId" extra set to 57.
							Intent intent = new Intent(
									fragment.getActivity(),
									ChUnitInforActivity.class);
							intent.putExtra("courseId",
									mathClass.getCourseId());
							fragment.startActivity(intent);
						}
						else
						{
							// Any other course type reaches this branch and starts
							// ChClassInforActivity with the same extra.
							Intent intent = new Intent(
									fragment.getActivity(),
									ChClassInforActivity.class);
							intent.putExtra("courseId",
									mathClass.getCourseId());
							fragment.startActivity(intent);
						}
					}

				}
			});
		}
	}
}
