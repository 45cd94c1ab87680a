/*
 * Fills two grids: the recently entered servers on top and every server below. Both grids route
 * taps through selectServerOnClick, so a server can be chosen from either. initView must run
 * before updateUI, which sets the grids' adapters.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.model.Server;

import java.util.ArrayList;

/**
 * The recently entered servers above, all servers below.
 */
public class LayoutSingleServerList2 extends BaseLayout {
    private GridView gridRecent;
    private GridView gridAll;

    public LayoutSingleServerList2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        inflateView(R.layout.fragment_single_server_list2, R.id.BtnStartGame2);
        gridRecent = findViewById(R.id.GridViewTop);
        gridAll = findViewById(R.id.GridViewBottom);
        selectServerOnClick(gridRecent);
        selectServerOnClick(gridAll);
    }

    public void updateUI() {
        OEMServerList serverList = OEMServerList.getInstance();
        ArrayList<Server> recent = new ArrayList<Server>();
        // Each recent area id is looked up in the parsed list; ids it no longer holds give null
        // and are skipped, so e.g. recent ids 101 and 999 with only 101 listed show one tile.
        for (int areaId : RecentLoginServerList.getInstance().getList()) {
            Server server = serverList.getServerById(areaId);
            if (server != null) {
                recent.add(server);
            }
        }
        ArrayList<Server> all = new ArrayList<Server>();
        // Groups are walked by index and their servers appended in group order.
        for (int i = 0; i < serverList.getServerGroups().size(); i++) {
            all.addAll(getServersOfGroup(i));
        }
        gridRecent.setAdapter(serverAdapter(recent));
        gridAll.setAdapter(serverAdapter(all));
    }
}
