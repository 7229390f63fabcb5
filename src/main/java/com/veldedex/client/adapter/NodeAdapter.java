/*
 * Feeds an expandable list in which each group header is a name from one list and its child rows
 * are the lines held at the same index of a second list. Each child row shows a line's name and a
 * round-trip time looked up by node id in the application's node map. Tapping a row hands the
 * line's host and name back as the OK result of the hosting activity and then finishes it. The
 * context passed in therefore has to be that activity.
 */
package com.veldedex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.veldedex.client.MyApplication;
import com.veldedex.client.R;
import com.veldedex.client.bean.NodeBean;

import java.util.ArrayList;
import java.util.List;

public class NodeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> mGroup;
    /**
     * Holds one list of lines per group, in the same order as mGroup. Both lists must have the
     * same length, or child lookups go out of range.
     */
    private ArrayList<List<NodeBean.DataBean.LineBean>> mItemList;

    public NodeAdapter(Context context, ArrayList<String> group, ArrayList<List<NodeBean.DataBean.LineBean>> itemList) {
        mContext = context;
        mGroup = group;
        mItemList = itemList;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    // Ids are positions, so a selected item's id is its packed position (NodeActivity's DPAD path).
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
        // False because the ids are plain positions, and those change whenever the lists are
        // reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.node_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.node_group_name)).setText(mGroup.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.node_item, parent, false);
        }
        final NodeBean.DataBean.LineBean lineObj = mItemList.get(groupPosition).get(childPosition);
        // A negative time is shown as "timeout" and any other value as milliseconds, so 12 becomes
        // "12ms".
        int rtt = MyApplication.nodeMapGet(false, lineObj.getNodeid());
        ((TextView) convertView.findViewById(R.id.node_name)).setText(lineObj.getName());
        ((TextView) convertView.findViewById(R.id.node_rtt)).setText(rtt < 0 ? "timeout" : rtt + "ms");
        // The listener is set on every bind because a recycled row view would otherwise keep the
        // click target of the line it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent carries only the "host" and "name" extras, which the caller
                // reads once this picker finishes.
                Intent intent = new Intent();
                intent.putExtra("host", lineObj.getHost());
                intent.putExtra("name", lineObj.getName());
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
