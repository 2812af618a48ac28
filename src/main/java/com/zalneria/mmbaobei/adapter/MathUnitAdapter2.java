/*
 * Shows units as expandable groups with their classes as children for the math unit list, building
 * each row from the model object at that position. Row views are reused through holders kept as
 * keyed tags on the inflated view, so every bind resets the styles it changes. The caller sets
 * selectedGroup to highlight the collapsed group just after it; the close button on a group's last
 * child clears it to -1 and hands that group's position to UnitListActivity's closeList.
 */
package com.zalneria.mmbaobei.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.math.UnitListActivity;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnit;

import java.util.ArrayList;
import java.util.List;

public class MathUnitAdapter2 extends BaseExpandableListAdapter {

    /**
     * The constructor swaps this empty list for the caller's own list, which positions then index
     * directly.
     */
    private List<MathUnit> units = new ArrayList<>();
    private UnitListActivity activity;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * -1 means nothing selected. Written by setSelectedGroup and the close button; read when
     * drawing collapsed groups.
     */
    private int selectedGroup = -1;

    public int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Both image arguments to ResponseValidator.setupImageOptions are the launcher icon.
     */
    public MathUnitAdapter2(UnitListActivity activity, List<MathUnit> units) {
        this.activity = activity;
        this.units = units;
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        ResponseValidator.setupImageOptions(requestOptions, activity, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
    }

    /**
     * Null when the unit's class list is null; otherwise the class at childPosition.
     */
    public MathClass getChildClass(int groupPosition, int childPosition) {
        MathClass mathClass = null;
        if (units.get(groupPosition).getMathClasses() != null) {
            mathClass = units.get(groupPosition).getMathClasses().get(childPosition);
        }
        return mathClass;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public MathUnit getGroupUnit(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildClass(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based ids, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // A reused view lacking a holder under this layout key is inflated fresh rather than cast.
        if (convertView == null || convertView.getTag(R.layout.item_unit_child) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_unit_child, null);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(R.layout.item_unit_child, childHolder);
        }
        childHolder = (ChildHolder) convertView.getTag(R.layout.item_unit_child);
        // Rewritten on each bind since this row's holder may now show a different group than when
        // its listener was attached.
        childHolder.closeButton.setTag(groupPosition);
        // Only the last child of a group shows the close button.
        if (isLastChild) {
            childHolder.closeButton.setVisibility(View.VISIBLE);
        } else {
            childHolder.closeButton.setVisibility(View.GONE);
        }
        childHolder.titleView.setText(getChildClass(groupPosition, childPosition).getTitle());
        childHolder.contentView.setText(getChildClass(groupPosition, childPosition).getLongTitle());
        // e.g. pages 3 to 9 render as "教材页码3-9".
        childHolder.pageView.setText("教材页码" + getChildClass(groupPosition, childPosition).getStartPage() + "-" + getChildClass(groupPosition, childPosition).getEndPage());
        childHolder.numView.setText(getChildClass(groupPosition, childPosition).getLearnCount() + "");
        childHolder.typeView.setText(getChildClass(groupPosition, childPosition).getStudyStrStatus());
        //设置child item状态
        childHolder.container.setBackgroundResource(R.drawable.bg_pop_hui_lefttop);
        childHolder.typeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // When hasDetail is 0 and courseType is 2, the status text is overwritten with a fixed
        // placeholder on grey and the status is not used.
        if (getChildClass(groupPosition, childPosition).getHasDetail() == 0 && 2 == getChildClass
                (groupPosition, childPosition).getCourseType()) {
            childHolder.typeView.setText("敬请期待");
            childHolder.typeView.setBackgroundResource(R.drawable.coner_hui);
        } else {
            // 1 grey badge; 2 green badge with tick on the left; 3 red badge plus red container;
            // others no badge background.
            switch (getChildClass(groupPosition, childPosition).getStudyStatus()) {
                case 1:
                    childHolder.typeView.setBackgroundResource(R.drawable.coner_hui);
                    break;
                case 2:
                    childHolder.typeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.duigou, 0, 0, 0);
                    childHolder.typeView.setBackgroundResource(R.drawable.coner_green);
                    break;
                case 3:
                    childHolder.typeView.setBackgroundResource(R.drawable.coner_red);
                    childHolder.container.setBackgroundResource(R.drawable.bg_pop_red_lefttop);
                    break;
                default:
                    childHolder.typeView.setBackgroundResource(0);
                    break;
            }
        }
        // Master tags 1 to 3 each select one of three unit icons; any other shows none.
        switch (getChildClass(groupPosition, childPosition).getMasterTag()) {
            case 1:
                childHolder.imageView.setImageResource(R.mipmap.unit_week);
                break;
            case 2:
                childHolder.imageView.setImageResource(R.mipmap.unit_good);
                break;
            case 3:
                childHolder.imageView.setImageResource(R.mipmap.unit_perfict);
                break;
            default:
                childHolder.imageView.setImageResource(0);
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null class list counts as no children.
        if (units.get(groupPosition).getMathClasses() != null)
            return units.get(groupPosition).getMathClasses().size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupUnit(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return units.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        // Recycling check keyed by the parent layout, mirroring child rows.
        if (convertView == null || convertView.getTag(R.layout.item_unit_parent) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_unit_parent, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(R.layout.item_unit_parent, groupHolder);
        }
        groupHolder = (GroupHolder) convertView.getTag(R.layout.item_unit_parent);
        // Same logo for every group.
        groupHolder.imageView.setImageResource(R.mipmap.math_logo);
        groupHolder.titleView.setText(getGroupUnit(groupPosition).getLongTitle());
        groupHolder.imageTextView.setText(getGroupUnit(groupPosition).getTitle());
        groupHolder.typeView.setText(getGroupUnit(groupPosition).getStudyStrStatus());
        groupHolder.numView.setText(getGroupUnit(groupPosition).getLearnCount() + "");
        // e.g. start 10, end 18, course count 6 give "P10-18页（共6课时）".
        groupHolder.pageView.setText("P" + getGroupUnit(groupPosition).getStartPage() + "-" + getGroupUnit(groupPosition).getEndPage() + "页（共" + getGroupUnit(groupPosition).getCourseCount

                () + "课时）");
        // Left icon cleared because only status 2 sets one.
        groupHolder.typeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Every branch sets background and text color together so recycled rows carry nothing
        // over.
        switch (getGroupUnit(groupPosition).getStudyStatus()) {
            case 1:
                groupHolder.typeView.setBackgroundResource(R.drawable.coner_qred_hui_stroke);
                groupHolder.typeView.setTextColor(activity.getResources().getColor(R.color.hui2));
                break;
            case 2:
                groupHolder.typeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.duigou_them, 0, 0, 0);
                groupHolder.typeView.setBackgroundResource(R.drawable.coner_white_green_stroke);
                groupHolder.typeView.setTextColor(activity.getResources().getColor(R.color.them_color));
                break;
            case 3:
                groupHolder.typeView.setBackgroundResource(R.drawable.coner_white_green_stroke);
                groupHolder.typeView.setTextColor(activity.getResources().getColor(R.color.them_color));
                break;
            default:
                // The layout's look: no background, grey text.
                groupHolder.typeView.setBackgroundResource(0);
                groupHolder.typeView.setTextColor(0xFF999999);
                break;
        }
        // Expanded: gradient background. Collapsed: gradient only when selectedGroup is set and
        // this position equals selectedGroup + 1, e.g. selectedGroup 0 highlights group 1;
        // otherwise background cleared.
        if (isExpanded) {
            groupHolder.rootView.setBackgroundResource(R.drawable.bg_jianbian_hui);
        } else {
            if (selectedGroup != -1) {
                if (selectedGroup + 1 == groupPosition) {
                    groupHolder.rootView.setBackgroundResource(R.drawable.bg_jianbian_hui);
                } else {
                    groupHolder.rootView.setBackgroundResource(0);
                }
            } else {
                groupHolder.rootView.setBackgroundResource(0);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children selectable so child clicks reach the list.
        return true;
    }

    /**
     * Holds the group row's sub-views, looked up once when the row is inflated.
     */
    protected class GroupHolder {
        private View rootView;
        private ImageView imageView;
        private TextView titleView;
        private TextView typeView;
        private TextView pageView;
        private TextView numView;
        private TextView imageTextView;

        public GroupHolder(View convertView) {
            rootView = convertView.findViewById(R.id.item_unit_parent_view);
            imageView = (ImageView) convertView.findViewById(R.id.item_unit_parent_img);
            titleView = (TextView) convertView.findViewById(R.id.item_unit_parent_tv_title);
            typeView = (TextView) convertView.findViewById(R.id.item_unit_parent_tv_type);
            pageView = (TextView) convertView.findViewById(R.id.item_unit_parent_tv_page);
            numView = (TextView) convertView.findViewById(R.id.item_unit_parent_tv_num);
            imageTextView = (TextView) convertView.findViewById(R.id.item_unit_parent_img_tv);
        }
    }

    /**
     * Holds the child row's sub-views and attaches the close listener once per inflated row.
     */
    protected class ChildHolder {
        private LinearLayout container;
        private TextView closeButton;
        private ImageView imageView;
        private TextView titleView;
        private TextView contentView;
        private TextView typeView;
        private TextView pageView;
        private TextView numView;

        public ChildHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.ln);
            titleView = (TextView) convertView.findViewById(R.id.item_unit_child_tv_title);
            contentView = (TextView) convertView.findViewById(R.id.item_unit_child_tv_content);
            typeView = (TextView) convertView.findViewById(R.id.item_unit_child_tv_type);
            pageView = (TextView) convertView.findViewById(R.id.item_unit_child_tv_page);
            numView = (TextView) convertView.findViewById(R.id.item_unit_child_tv_num);
            imageView = (ImageView) convertView.findViewById(R.id.item_unit_child_img_type);
            closeButton = (TextView) convertView.findViewById(R.id.item_unit_child_btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset before calling the activity so group rows redrawn after this no longer
                    // get the selection highlight.
                    selectedGroup = -1;
                    // Reads the group position stored on the button during the most recent bind.
                    int groupPosition = (int) closeButton.getTag();
                    activity.closeList(groupPosition);
                }
            });
        }
    }
}
