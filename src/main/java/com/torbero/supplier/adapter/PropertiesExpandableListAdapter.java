/*
 * Shows supplier properties as an expandable list: each group row is one property with a
 * red-starred title and an open or closed icon, and its single child row is a RecyclerView of
 * checkboxes, one per value of that property. The outer adapter owns the list of properties, and
 * the inner ChildAdapter reads and writes the checked flags on that same list, so a tap changes
 * the model directly and a posted refresh redraws the checkboxes. Control type 0 lets several
 * values be checked and type 1 keeps exactly one, and in both at least one value stays checked
 * once a tap has been handled.
 */
package com.torbero.supplier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torbero.supplier.R;
import com.torbero.supplier.bean.GetPropertiesBean;

import java.util.List;

public class PropertiesExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Property list every view is built from; it is kept as given, not copied, and must be
     * non-null because getGroupCount calls size() on it.
     */
    private List<GetPropertiesBean.Property> groupData;
    private Context mContext;
    /**
     * Holds only the ChildAdapter built by the latest getChildView call; each child row's
     * RecyclerView keeps its own adapter through bindToRecyclerView.
     */
    private ChildAdapter adapter;

    public PropertiesExpandableListAdapter(List<GetPropertiesBean.Property> groupData, Context mContext) {
        this.groupData = groupData;
        this.mContext = mContext;
    }

    /**
     * Replaces the list reference and redraws; child adapters look groups up in groupData on every
     * read, so they see whatever list this field holds at that moment.
     */
    public void setNewData(List<GetPropertiesBean.Property> data) {
        this.groupData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child row, the RecyclerView holding all of the group's
        // values, so an expanded group with ten values still reports a child count of 1.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes the group's value list directly, so position 0, the only child
        // position, yields the group's first value.
        return groupData.get(groupPosition).getValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the same id can name different data after setNewData;
        // reporting unstable ids keeps the list from assuming otherwise.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup groupHolder;
        // Inflate the row and cache its two views in a tag holder once, then reuse that holder
        // whenever the list hands back an old row.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_properties_group,parent,false);
            groupHolder = new ViewHolderGroup();
            groupHolder.tvGroupName = convertView.findViewById(R.id.tv_name);
            groupHolder.imgStatus = convertView.findViewById(R.id.img_status);
            convertView.setTag(groupHolder);
        }else {
            groupHolder = (ViewHolderGroup) convertView.getTag();
        }
        String name ;
        // Control type 0 is the multi-select kind handled in the child listener, so its title gets
        // the multiple-choice marker before the asterisk; both branches end with the asterisk.
        if (groupData.get(groupPosition).getControlType() == 0){
            name = groupData.get(groupPosition).getName()+"(多选)*";
        }else {
            name = groupData.get(groupPosition).getName()+"*";
        }
        SpannableStringBuilder style=new SpannableStringBuilder(name);
        // Colors only the last character red, which is always the asterisk: for a name "Size" the
        // text is "Size*", length 5, and the span covers index 4 to 5. EXCLUSIVE_INCLUSIVE lets
        // text appended at the end take the same color.
        style.setSpan(new ForegroundColorSpan(Color.RED),name.length()-1,name.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        groupHolder.tvGroupName.setText(style);
        // The icon follows the expanded flag passed in on each bind, so the holder needs no state
        // of its own.
        if (isExpanded){
            groupHolder.imgStatus.setImageResource(R.mipmap.ic_expand);
        }else {
             groupHolder.imgStatus.setImageResource(R.mipmap.ic_close);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild childHolder ;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_properties_child,parent,false);
            childHolder = new ViewHolderChild();
            childHolder.rvChild = convertView.findViewById(R.id.rv_data);
            convertView.setTag(childHolder);
        }else {
            childHolder = (ViewHolderChild) convertView.getTag();
        }
        // The group whose name equals this literal lists its values in a single column, and every
        // other group uses a three-column grid. Either way a new ChildAdapter over the group's own
        // value list is built and bound on every call, replacing whatever adapter the recycled
        // RecyclerView had.
        if (groupData.get(groupPosition).getName().equals("加工优势")){
            childHolder.rvChild.setLayoutManager(new LinearLayoutManager(mContext));
           adapter = new ChildAdapter(R.layout.item_view_properties_child_item,groupData.get(groupPosition).getValues(),groupData.get(groupPosition).getControlType(),groupPosition);
            adapter.bindToRecyclerView(childHolder.rvChild);
        }else {
            childHolder.rvChild.setLayoutManager(new GridLayoutManager(mContext,3));
            adapter = new ChildAdapter(R.layout.item_view_properties_child_item,groupData.get(groupPosition).getValues(),groupData.get(groupPosition).getControlType(),groupPosition);
            adapter.bindToRecyclerView(childHolder.rvChild);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself never takes clicks; values are chosen only through the checkboxes
        // inside its RecyclerView.
        return false;
    }
    private static class ViewHolderGroup {
        private TextView tvGroupName;
        private ImageView imgStatus;
    }

    private class ViewHolderChild {
        private RecyclerView rvChild;
    }

    /**
     * Binds one group's values as checkboxes. type is the group's control type and groupPosition
     * its index in the outer groupData, both fixed at construction. The list passed to super is
     * the group's own value list, so the checkboxes and the model share the same Value objects.
     */
    private class ChildAdapter extends BaseQuickAdapter<GetPropertiesBean.Value,BaseViewHolder> {
        private int type;
        private int groupPosition;

        public ChildAdapter(@LayoutRes int layoutResId, @Nullable List<GetPropertiesBean.Value> data, int type, int groupPosition) {
            super(layoutResId, data);
            this.type = type;
            this.groupPosition = groupPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, GetPropertiesBean.Value item) {
            // Marking the holder not recyclable keeps RecyclerView from returning it to the pool
            // for reuse by another value.
            helper.setIsRecyclable(false);
            helper.setText(R.id.cb_value,item.getName());
            // The checked state is read from the model by adapter position and applied before this
            // bind's listener is attached, so setting it does not fire that listener.
            helper.setChecked(R.id.cb_value,groupData.get(groupPosition).getValues().get(helper.getPosition()).isChecked());
            helper.setOnCheckedChangeListener(R.id.cb_value, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Cases follow the control type; any other type leaves the model untouched.
                    switch (type){
                        case 0:
                            // Multi-select: store the new state, but if that unchecked the last
                            // checked value, check it again so the group keeps at least one. With
                            // only B checked, unchecking B leaves B checked in the model and the
                            // refresh shows it checked again.
                            groupData.get(groupPosition).getValues().get(helper.getPosition()).setChecked(isChecked);
                            if (!groupData.get(groupPosition).hasSelected()){
                                groupData.get(groupPosition).getValues().get(helper.getPosition()).setChecked(true);
                            }
                            refresh();
                            break;
                        case 1:
                            // Single-select: clear every value, then store the tapped one; a tap
                            // that unchecks the only checked value is undone below, so after each
                            // tap exactly one value is checked. With A checked, tapping C clears A
                            // and sets C; tapping C again clears it, finds none checked and sets
                            // it back.
                            for (GetPropertiesBean.Value v:groupData.get(groupPosition).getValues()) {
                                v.setChecked(false);
                            }
                            groupData.get(groupPosition).getValues().get(helper.getPosition()).setChecked(isChecked);
                            if (!groupData.get(groupPosition).hasSelected()){
                                groupData.get(groupPosition).getValues().get(helper.getPosition()).setChecked(true);
                            }
                            refresh();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Redraws all checkboxes from the model so values re-checked or cleared by the listener
         * show up. The notify is posted instead of called directly because this runs inside a
         * checkbox callback; posting defers it until that callback and any layout pass in progress
         * have finished, on the looper of the thread that delivered the tap.
         */
        private void refresh() {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            };
            handler.post(r);
        }
    }

}
