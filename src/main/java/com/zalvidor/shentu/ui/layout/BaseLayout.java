/*
 * Base of the launcher's server screens. Subclasses inflate their layout through inflateView, and
 * a list click sets selectedServer. The start button's startGame records that server's area id as
 * the latest login and enters the game. This class also builds the list adapters, using serverRow
 * to draw a server's name and status text. setActivity must run before startGame, since both the
 * toast and the game entry go through activity.
 */
package com.zalvidor.shentu.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens of activity_main share: their layout, the server rows, the chosen server and
 * the start button.
 */
public class BaseLayout extends FrameLayout {
    protected MainActivity activity;
    /**
     * Shared with subclasses; null means nothing is chosen, and startGame then only shows a toast.
     */
    protected Server selectedServer;

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    // 加载界面；startBtnId 为开始游戏按钮，0 表示没有
    protected void inflateView(int layoutId, int startBtnId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        if (startBtnId != 0) {
            findViewById(startBtnId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGame();
                }
            });
        }
    }

    // 没选服务器时提示；否则记为最近登录并进入游戏
    protected void startGame() {
        if (selectedServer == null) {
            activity.showToast("请先选择服务器");
            return;
        }
        RecentLoginServerList recentList = RecentLoginServerList.getInstance();
        recentList.add(selectedServer.getAreaId());
        // Saved before entering the game, so the choice is on disk even if the process ends there.
        recentList.save();
        // Set first, so enterToGameActivity sees that a server was chosen.
        GlobalStatus.sEnterGame = true;
        activity.enterToGameActivity();
    }

    // 点选的服务器成为开始游戏时的服务器
    protected void selectServerOnClick(AdapterView<?> view) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition returns the adapter's item, which must be a Server, so this
                // suits only lists built with serverAdapter.
                selectedServer = (Server) parent.getItemAtPosition(position);
            }
        });
    }

    // 第 index 组的服务器；没有时为空列表
    protected List<Server> getServersOfGroup(int index) {
        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(index);
        // Null becomes an empty list, so callers can call size() without a check; an index with no
        // group gives 0 servers.
        return servers != null ? servers : new ArrayList<Server>();
    }

    protected ArrayAdapter<String> textAdapter(List<String> items) {
        return new ArrayAdapter<String>(getContext(), R.layout.listview_left, R.id.TextChild, items);
    }

    protected ArrayAdapter<Server> serverAdapter(List<Server> servers) {
        return new ArrayAdapter<Server>(getContext(), R.layout.listview_center, servers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Overridden because the plain ArrayAdapter would show each Server's toString in a
                // TextView.
                return serverRow(getItem(position), convertView, parent);
            }
        };
    }

    // 一行服务器：名字，状态（维护、火爆、流畅），新服，推荐
    protected View serverRow(Server server, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and inflates listview_center only otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.listview_center, parent, false);
        ((TextView) row.findViewById(R.id.LabelServerName)).setText(server.getName());
        // A new, recommended server with status 1 reads "火爆 新 推荐".
        StringBuilder flags = new StringBuilder(server.getStatus() == 2 ? "维护" : server.getStatus() == 1 ? "火爆" : "流畅");
        if (server.isNew()) {
            flags.append(" 新");
        }
        if (server.isRecomend()) {
            flags.append(" 推荐");
        }
        ((TextView) row.findViewById(R.id.LabelServerStatus)).setText(flags);
        return row;
    }
}
