/*
 * Exercises the data parsers directly, without starting the activity, on the fixture files in
 * TestHost.FILES and on small XML files written to temp files. It checks AppInfo's version file
 * fields, the upgrade decision and the signed agent list URL, OEMServerList's groups, addresses,
 * flags, sorting, test server switch and the rule that a failed parse keeps the previous data. It
 * also checks PingUtil's log lines against real local sockets and how PayPlatformType compares
 * numbers.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.util.PingUtil;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    /**
     * Path of the fixture server list, parsed by several tests.
     */
    private static final String SERVER_LIST = new File(TestHost.FILES, "OEMServerList.xml").getPath();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void appInfoParsesTheVersionFileComparesVersionsAndSignsTheAgentListUrl() throws Exception {
        AppInfo appInfo = AppInfo.getInstance();
        appInfo.parseXML(new File(TestHost.FILES, "version.xml"));

        assertEquals(1, appInfo.getVersion());
        assertEquals("shentu.apk", appInfo.getAppUrl());
        assertEquals("so_version.xml", appInfo.getSoVersionURL());
        assertEquals(2, appInfo.getOemNum());
        assertEquals("OEMServerList.xml", appInfo.getOemSvrLstUrl(1));
        // Only one list address is set in the fixture; the second index gives an empty string, not
        // null.
        assertEquals("", appInfo.getOemSvrLstUrl(2));
        // Before setClientVersion the file's version 1 counts as an upgrade; once the app's
        // version, 1, is read, it does not.
        assertTrue(appInfo.isNeedUpgrade());
        appInfo.setClientVersion(Robolectric.buildActivity(Activity.class).get());
        assertFalse(appInfo.isNeedUpgrade());

        // The URL carries the time in unix seconds and a sign of 32 uppercase hex digits; the sign
        // is recomputed below as the MD5 of that time string followed by "agentkey".
        Matcher url = Pattern.compile("agentlist\\.do\\?platform=android&unixtime=(\\d+)&sign=([0-9A-F]{32})")
                .matcher(appInfo.getAgentListUrl());
        assertTrue(url.matches());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((url.group(1) + "agentkey").getBytes(StandardCharsets.UTF_8));
        // %032X keeps leading zero digits that BigInteger would drop, so the digest always prints
        // as 32 characters.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), url.group(2));
    }

    @Test
    public void serverListParsesGroupsIpsServersFlagsAndConfig() throws Exception {
        OEMServerList list = OEMServerList.getInstance();
        assertTrue(list.parseXML(SERVER_LIST));

        assertEquals(2, list.getServerGroups().size());
        assertEquals("二区", list.getServerGroupById(2).getName());
        assertEquals("localhost:7002;localhost:7003", list.getServerIpById(2).getIpPorts());
        assertEquals("1", list.getMapInfo("groupstyle"));
        assertEquals("欢迎来到神途", list.getMapInfo("notice"));
        assertEquals("", list.getMapInfo("QQ"));
        assertEquals("wx0123456789", GlobalStatus.WechatAPPID);
        Server recommended = list.getServerById(103);
        // Server 103 carries the new and recommended flags with status 0; 101 and 102 have status
        // 1 and 2.
        assertTrue(recommended.isNew() && recommended.isRecomend() && recommended.getStatus() == 0);
        assertEquals(1, list.getServerById(101).getStatus());
        assertEquals(2, list.getServerById(102).getStatus());
        // Area id 0 and the test server 901 are not in the normal list and give null.
        assertNull(list.getServerById(0));
        assertNull(list.getServerById(901));

        List<Server> first = list.getSereverListByGroupIndex(0);
        assertEquals(3, first.size());
        // first is read after sorting, so the check expects the sort to reorder the same list the
        // parser handed out: 103 first, 101 last.
        list.sortServersDescByIDInGroupMap();
        assertEquals(103, first.get(0).getAreaId());
        assertEquals(101, first.get(2).getAreaId());
        // An index past the last group gives null rather than throwing.
        assertNull(list.getSereverListByGroupIndex(2));

        // Thirty-two servers of one group alternate area ids 0 and 1; sorted descending, the
        // sixteen 1s fill indexes 0 to 15 and the 0s start at 16, which the two checks below test
        // at the boundary.
        StringBuilder xml = new StringBuilder("<list><group id=\"1\"/><serverlistv2>");
        for (int i = 0; i < 32; i++) {
            xml.append("<server realareaid=\"").append(i % 2)
                    .append("\" ip=\"1\" groupid=\"1\" clientverno=\"1\" res=\"a\">s</server>");
        }
        File file = File.createTempFile("servers", ".xml");
        Files.write(file.toPath(), xml.append("</serverlistv2></list>").toString().getBytes(StandardCharsets.US_ASCII));
        // A successful parse replaces the earlier list, so only these 32 servers remain.
        assertTrue(list.parseXML(file.getPath()));
        list.sortServersDescByIDInGroupMap();
        assertEquals(1, list.getSereverListByGroupIndex(0).get(15).getAreaId());
        assertEquals(0, list.getSereverListByGroupIndex(0).get(16).getAreaId());
    }

    @Test
    public void testServersKeepTheirFlagAndASecondParseReplacesThem() throws Exception {
        OEMServerList list = OEMServerList.getInstance();
        assertTrue(list.parseXML(SERVER_LIST));
        // With test servers shown, group 0 holds the single test server, 901 keeps its new flag
        // and the normal server 101 is gone.
        list.setShowTestSerever(true);

        assertEquals(1, list.getSereverListByGroupIndex(0).size());
        assertTrue(list.getServerById(901).isNew());
        assertNull(list.getServerById(101));

        File empty = File.createTempFile("empty", ".xml");
        // An empty file and a missing path both return false and keep the previous data, still two
        // groups.
        assertFalse(list.parseXML(empty.getPath()));
        assertFalse(list.parseXML(new File(empty, "missing").getPath()));
        assertEquals(2, list.getServerGroups().size());
        Files.write(empty.toPath(), "<list/>".getBytes(StandardCharsets.US_ASCII));
        // A valid but empty list parses and replaces everything, so 901 is gone.
        assertTrue(list.parseXML(empty.getPath()));
        assertNull(list.getServerById(901));
    }

    @Test
    public void pingTimesEachAddressOfTheParsedList() throws Exception {
        String address;
        // Port 0 asks for a free port; the listening socket accepts the connect without an accept
        // call and stays open until ping returns.
        try (ServerSocket socket = new ServerSocket(0)) {
            address = "localhost:" + socket.getLocalPort();
            File file = File.createTempFile("servers", ".xml");
            // One entry holds two addresses split by ';'; localhost:1 is expected to refuse the
            // connect.
            Files.write(file.toPath(), ("<list><ip id=\"1\">" + address + ";localhost:1</ip></list>")
                    .getBytes(StandardCharsets.US_ASCII));
            OEMServerList.getInstance().parseXML(file.getPath());
            PingUtil.ping();
        }
        // Tools.log writes under the tag "shentu", so both results are read from that tag.
        String logs = ShadowLog.getLogsForTag("shentu").toString();
        assertTrue(logs, logs.matches("(?s).*ping " + address + " \\d+ms.*"));
        assertTrue(logs, logs.contains("ping localhost:1 failed"));
    }

    @Test
    public void payPlatformTypeComparesItsNumber() {
        assertEquals(3, PayPlatformType.WECHAT_MINI.value());
        // value() returns the declared number and equals(int) compares against it.
        assertTrue(PayPlatformType.ALIPAY.equals(2));
        // For WECHAT the ordinal differs from its number, so this false result shows equals does
        // not use the ordinal.
        assertFalse(PayPlatformType.WECHAT.equals(PayPlatformType.WECHAT.ordinal()));
    }
}
