/*
 * Drives MainActivity under Robolectric through its server-list and agent-list screens, and checks
 * what their lists show and what the start and back buttons do. Each test starts from
 * TestHost.reset. It then waits in startAndFinishCheck until the download step reaches FINISH, so
 * the lists are filled from the served files before any assertion. Rows are read from views the
 * adapter builds, and clicks go through performItemClick, so the activity's own item listeners
 * run. Some tests change the served files or the saved recent and agent lists before or after
 * start to reach a different layout or branch.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestHost.dialog;
import static com.zalvidor.shentu.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListScreenTest {
    @Before
    public void setUp() throws Exception {
        // Without this, singletons, the enter-game flag and the served folder left by an earlier
        // test would carry into this one.
        TestHost.reset();
    }

    /** The texts of the row at position, joined by '|'. */
    private static String row(AdapterView<?> list, int position) {
        // Asks the adapter for a fresh view (no convertView) with the list as parent, so the text
        // is what the adapter binds for that position even if the list has laid out no children.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        // Group and agent rows are a single TextView. Server rows hold a name label and a status
        // label, joined here into, for example, "神途二服|维护".
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        return ((TextView) row.findViewById(R.id.LabelServerName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.LabelServerStatus)).getText();
    }

    private static void click(AdapterView<?> list, int position) {
        // Passes no view and uses the position as the id, so the listener gets only position and
        // id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void singleServerListShowsGroupsAndTheChosenGroupsServers() throws Exception {
        // With the unmodified stubs/files, the check ends on layoutSingleServerList.
        MainActivity activity = TestHost.startAndFinishCheck();
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        AdapterView<?> groups = layout.findViewById(R.id.ListViewLeft);
        AdapterView<?> servers = layout.findViewById(R.id.ListViewCenter);

        assertEquals(View.VISIBLE, layout.getVisibility());
        // Two groups come from the served server list, and before any click the center list
        // already holds the first group's three servers.
        assertEquals(2, groups.getCount());
        assertEquals("二区", row(groups, 1));
        assertEquals(3, servers.getCount());
        assertEquals("神途三服|流畅 新 推荐", row(servers, 0));
        assertEquals("神途二服|维护", row(servers, 1));
        assertEquals("神途一服|火爆", row(servers, 2));

        // Clicking the second group replaces the center list's contents, so its count drops from 3
        // to 1.
        click(groups, 1);
        assertEquals(1, servers.getCount());
        assertEquals("二区一服|流畅", row(servers, 0));
    }

    @Test
    public void startWithAServerSavesItFirstAndEntersTheGame() throws Exception {
        // Saves server 201 as a recent login before start, so the recent list already holds one
        // entry.
        RecentLoginServerList.getInstance().add(201);
        RecentLoginServerList.getInstance().save();
        MainActivity activity = TestHost.startAndFinishCheck();
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        // Selects row 0 of the center list. The reread list [103, 201] shows that start put this
        // server, id 103, ahead of 201.
        click((AdapterView<?>) layout.findViewById(R.id.ListViewCenter), 0);
        layout.findViewById(R.id.BtnStartGame).performClick();

        // Entering the game sets the shared flag, starts AppActivity and finishes MainActivity.
        assertTrue(GlobalStatus.sEnterGame);
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Clearing the in-memory list and parsing again proves the new order was written to
        // storage, not only kept in memory.
        RecentLoginServerList.getInstance().getList().clear();
        RecentLoginServerList.getInstance().parseXml();
        assertEquals(Arrays.asList(103, 201), RecentLoginServerList.getInstance().getList());
    }

    @Test
    public void startWithoutAServerOnlyShowsTheToast() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();
        // No server row is clicked first, so start has no selection.
        activity.findViewById(R.id.layoutSingleServerList).findViewById(R.id.BtnStartGame).performClick();

        // The toast uses a custom view whose TextMessage label carries the text, and no activity
        // is started.
        assertTrue(ShadowToast.showedCustomToast("请先选择服务器", R.id.TextMessage));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingSoResetsItsPreferencesAndShowsTheRetryAlert() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();
        // Deleting the so file after the check makes start find it missing. The delete must
        // succeed, or the test would not reach this branch.
        assertTrue(new File(SoInfo.getInstance().getSoPath()).delete());
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        click((AdapterView<?>) layout.findViewById(R.id.ListViewCenter), 0);
        layout.findViewById(R.id.BtnStartGame).performClick();
        // The alert appears only after queued work runs, so the main looper is run until it is
        // shown.
        TestHost.waitFor(() -> dialog(CustomAlertDialog.class) != null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both saved so preferences go back to "0", and the alert text ends with the ordinal of
        // SO_NOT_EXIST as its error code.
        assertEquals("0", SharedPreference.getInstance().getSoVersion(activity));
        assertEquals("0", SharedPreference.getInstance().getSoName(activity));
        assertEquals("文件更新失败， 错误码：" + ErrorCode.SO_NOT_EXIST.ordinal(),
                text(dialog(CustomAlertDialog.class), R.id.TextContent));
    }

    @Test
    public void secondScreenShowsRecentAndAllServers() throws Exception {
        // Serves a copy of stubs/files in which OEMServerList.xml has groupstyle 1 changed to 0,
        // and with that input layoutSingleServerList2 is shown.
        TestHost.serve(TestHost.filesWith("OEMServerList.xml", "<groupstyle>1<", "<groupstyle>0<"));
        RecentLoginServerList.getInstance().add(201);
        RecentLoginServerList.getInstance().save();
        MainActivity activity = TestHost.startAndFinishCheck();
        View layout = activity.findViewById(R.id.layoutSingleServerList2);
        AdapterView<?> recent = layout.findViewById(R.id.GridViewTop);
        AdapterView<?> all = layout.findViewById(R.id.GridViewBottom);

        assertEquals(View.VISIBLE, layout.getVisibility());
        // The top grid holds only the recent server 201. The bottom grid holds all four servers of
        // both groups (3 + 1).
        assertEquals(1, recent.getCount());
        assertEquals("二区一服|流畅", row(recent, 0));
        assertEquals(4, all.getCount());
    }

    @Test
    public void agentListOpensTheMultiServerListAndBackReturns() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();
        // The agent files are written after the check and parsed by hand, so showLayout sees them
        // without a restart.
        String path = MainApplication.getInstance().getWritablePath();
        Files.write(new File(path, "RecentLoginAgentList.xml").toPath(),
                "<agents><agent name=\"代理甲\"/></agents>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(path, "FavoriteAgentList.xml").toPath(),
                "<agents><agent name=\"代理乙\"/><agent name=\"代理丙\"/></agents>".getBytes(StandardCharsets.UTF_8));
        RecentLoginAgentList.getInstance().parseXml();
        FavoriteAgentList.getInstance().parseXml();
        activity.showLayout(LayoutType.AGNET_LIST);
        View agents = activity.findViewById(R.id.layoutAgentList);
        AdapterView<?> favorite = agents.findViewById(R.id.ListViewRight);

        assertEquals(View.VISIBLE, agents.getVisibility());
        assertEquals("代理甲", row((AdapterView<?>) agents.findViewById(R.id.ListViewLeft), 0));
        // The left list holds the one recent agent. The right list holds the two favorites in file
        // order.
        assertEquals("代理丙", row(favorite, 1));

        // Clicking a favorite agent hides the agent layout and shows the multi-server list with
        // that list's two groups.
        click(favorite, 1);
        View multi = activity.findViewById(R.id.layoutMultiServerList);
        ExpandableListView groups = multi.findViewById(R.id.ExpandableListViewServer);
        assertEquals(View.VISIBLE, multi.getVisibility());
        assertEquals(View.INVISIBLE, agents.getVisibility());
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(0));
        // Expanding group 0 first makes flat position 1 its first child, since position 0 is the
        // group header.
        groups.expandGroup(0);
        click(groups, 1);
        multi.findViewById(R.id.BtnStartGame).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back swaps the two layouts' visibility again.
        multi.findViewById(R.id.BtnBack).performClick();
        assertEquals(View.VISIBLE, agents.getVisibility());
        assertEquals(View.INVISIBLE, multi.getVisibility());
    }
}
