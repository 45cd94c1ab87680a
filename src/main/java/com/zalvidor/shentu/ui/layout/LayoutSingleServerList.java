/*
 * Lists the groups of the parsed server list in one list view and the servers of the chosen group
 * in the other. initView must run before updateUI, which reads listGroup. updateUI and a tap on a
 * group row both go through showGroup, which drops the previous choice and rebuilds the server
 * list. Taps on server rows are handed to selectServerOnClick.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.model.ServerGroup;

import java.util.ArrayList;

/**
 * Groups on the left; the servers of the chosen group in the centre.
 */
public class LayoutSingleServerList extends BaseLayout {
    private ListView listGroup;
    private ListView listServer;

    public LayoutSingleServerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        inflateView(R.layout.fragment_single_server_list, R.id.BtnStartGame);
        listGroup = findViewById(R.id.ListViewLeft);
        listServer = findViewById(R.id.ListViewCenter);
        // The row position is used directly as the group index, so group rows must stay in the
        // order getServerGroups returns them, as updateUI builds them.
        listGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showGroup(position);
            }
        });
        selectServerOnClick(listServer);
    }

    public void updateUI() {
        ArrayList<String> names = new ArrayList<String>();
        for (ServerGroup serverGroup : OEMServerList.getInstance().getServerGroups()) {
            names.add(serverGroup.getName());
        }
        listGroup.setAdapter(textAdapter(names));
        // Row 0 is checked and group 0 shown together, so the highlighted group and the centre
        // list agree after each refresh.
        listGroup.setItemChecked(0, true);
        showGroup(0);
    }

    private void showGroup(int index) {
        // A server chosen in the previous group is cleared with its checked row, so a stale choice
        // never survives a group switch.
        selectedServer = null;
        listServer.clearChoices();
        listServer.setAdapter(serverAdapter(getServersOfGroup(index)));
    }
}
