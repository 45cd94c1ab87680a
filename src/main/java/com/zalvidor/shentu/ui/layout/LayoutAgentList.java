/*
 * Shows two text lists, recent agents and favourite agents, and sends a click on any row to the
 * multi-server screen. initView must run first, since it inflates the layout and finds the lists.
 * updateUI then binds each list to the agent names held at that moment.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.ui.activity.MainActivity;

/**
 * Recent agents on the left, favourite agents on the right; choosing one shows its servers.
 */
public class LayoutAgentList extends BaseLayout {
    private ListView listRecent;
    private ListView listFavorite;

    public LayoutAgentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        // 0 because this screen has no start button.
        inflateView(R.layout.fragment_agent_list, 0);
        listRecent = findViewById(R.id.ListViewLeft);
        listFavorite = findViewById(R.id.ListViewRight);
        // One listener serves both lists, and the clicked row's position is not used, so every row
        // opens the same screen.
        AdapterView.OnItemClickListener showServers = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // MainActivity hands this screen no activity; it is the view's context.
                ((MainActivity) getContext()).showLayout(LayoutType.MULTI_SERVER_LIST);
            }
        };
        listRecent.setOnItemClickListener(showServers);
        listFavorite.setOnItemClickListener(showServers);
    }

    public void updateUI() {
        // getList returns the live list, but parseXml replaces it with a new one, so updateUI must
        // run again after a reload.
        listRecent.setAdapter(textAdapter(RecentLoginAgentList.getInstance().getList()));
        listFavorite.setAdapter(textAdapter(FavoriteAgentList.getInstance().getList()));
    }
}
