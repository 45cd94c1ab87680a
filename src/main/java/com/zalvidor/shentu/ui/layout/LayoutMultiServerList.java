/*
 * Shows server groups as expandable rows whose children are the group's servers. Clicking a child
 * makes it the selected server, and the start button enters the game with it.
 * refreshServerGroupList resets the selection and builds a new adapter from OEMServerList's
 * current groups. initView must run before refreshing, and setActivity before back is pressed,
 * since back goes through the activity field.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;

import java.util.ArrayList;

/**
 * Server groups that expand into their servers; back returns to the agent list.
 */
public class LayoutMultiServerList extends BaseLayout {
    private ExpandableListView listServer;

    public LayoutMultiServerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        inflateView(R.layout.fragment_multi_server_list, R.id.BtnStartGame);
        listServer = findViewById(R.id.ExpandableListViewServer);
        listServer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled, so the list does no default handling.
                selectedServer = (Server) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                return true;
            }
        });
        findViewById(R.id.BtnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLayout(LayoutType.AGNET_LIST);
            }
        });
    }

    public void refreshServerGroupList() {
        // Cleared so a server from an older list cannot be started after a refresh.
        selectedServer = null;
        listServer.setAdapter(new GroupAdapter(OEMServerList.getInstance()));
    }

    private class GroupAdapter extends BaseExpandableListAdapter {
        private final ArrayList<ServerGroup> groups;

        GroupAdapter(OEMServerList serverList) {
            // Copies the group list, so later changes to OEMServerList's groups show only after
            // another refresh.
            this.groups = new ArrayList<ServerGroup>(serverList.getServerGroups());
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Servers are looked up by position each time, so group position n must match
            // OEMServerList's group index n; a group with no servers shows no children.
            return getServersOfGroup(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getServersOfGroup(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows reuse the listview_left layout of the agent lists and show only the group
            // name.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.listview_left, parent, false);
            ((TextView) row.findViewById(R.id.TextChild)).setText(groups.get(groupPosition).getName());
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Drawn by the shared serverRow, so servers look the same here as in serverAdapter
            // lists.
            return serverRow((Server) getChild(groupPosition, childPosition), convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable to receive clicks and become the selected server.
            return true;
        }
    }
}
