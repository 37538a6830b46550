/*
 * Runs MainActivity under Robolectric against shadowed telephony and Wi-Fi services and compares
 * the SIM list (R.id.list) and the Wi-Fi list (R.id.list2) row by row. setUp gives both services a
 * full device state before each test. Each test then calls start with the permissions granted up
 * front, which builds the activity and drains the main looper. Shadow changes made afterwards show
 * only once a tab is shown again, through show or refreshSimTab. answer replies to each runtime
 * permission dialog in the order the tabs raise them.
 */
package network.andreas.network_info;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

/** The jobs, run from MainActivity as a user runs them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in setUp for every test; activity is set only by start, so show, answer and rows need
     * start to run first.
     */
    private Application app;
    private TelephonyManager telephony;
    private WifiManager wifi;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The expected rows all come from values set on these service shadows, so a setter here
        // decides what the tabs print.
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM is needed for the full list; simMissingOrAirplaneModeShowsOneRow shows that
        // an absent one collapses the SIM list to one row.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Op");
        // The expected rows split "310260" into MCC 310 and MNC 260.
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setDeviceId("490154203237518");
        shadowOf(telephony).setSubscriberId("310260000000001");
        shadowOf(telephony).setSimSerialNumber("8901260000000000001");
        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setSimCountryIso("us");
        shadowOf(telephony).setDeviceSoftwareVersion("01");
        shadowOf(telephony).setLine1Number("+15555550100");
        shadowOf(telephony).setVoiceMailNumber("+15555550199");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setIsNetworkRoaming(true);
        // An LTE network with one cell at RSRP -95 gives rows 6 and 7: "Signal Strength: -95 dBm"
        // and "Network Type: 4G LTE".
        setNetwork(TelephonyManager.NETWORK_TYPE_LTE, CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
                .build());
        GsmCellLocation cellLocation = new GsmCellLocation();
        // LAC 1234 and CID 5678 become rows 11 and 12; the PSC is left unset, and its row expects
        // -1.
        cellLocation.setLacAndCid(1234, 5678);
        shadowOf(telephony).setCellLocation(cellLocation);

        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("home");
        shadowInfo.setBSSID("02:00:00:00:00:01");
        // 5180 MHz is the frequency the Wi-Fi rows map to "36 - 5.0 Ghz".
        shadowInfo.setFrequency(5180);
        shadowInfo.setRssi(-50);
        shadowInfo.setLinkSpeed(866);
        shadowInfo.setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
        shadowInfo.setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setIs5GHzBandSupported(true);
        DhcpInfo dhcp = new DhcpInfo();
        // Each DhcpInfo address is packed by address(), so the tab prints it back in dotted form,
        // for example 255.255.255.0.
        dhcp.netmask = address(255, 255, 255, 0);
        dhcp.gateway = address(192, 0, 2, 1);
        dhcp.dns1 = address(192, 0, 2, 53);
        dhcp.dns2 = address(198, 51, 100, 53);
        // The lease row prints this number as it stands, with no unit.
        dhcp.leaseDuration = 86400;
        dhcp.serverAddress = address(192, 0, 2, 1);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    // Job 1: two tabs, and a tab shows fresh values each time it is shown again.
    @Test
    public void startShowsSimAndWifiTabsRefreshedWhenShown() {
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("SIM", pager.getAdapter().getPageTitle(0));
        assertEquals("Wi-Fi", pager.getAdapter().getPageTitle(1));
        assertEquals("Operator Name: Op", rows(R.id.list).get(0));

        // Both changes come after start, so the rows built at start still hold the old values
        // until each tab is shown again.
        shadowOf(telephony).setNetworkOperatorName("Other");
        shadowOf(wifi).setIs5GHzBandSupported(false);
        show(1);
        // Row 17 is the last Wi-Fi row, the 5 GHz support flag.
        assertEquals("Device Support 5Ghz: Not Supported", rows(R.id.list2).get(17));
        show(0);
        assertEquals("Operator Name: Other", rows(R.id.list).get(0));
    }

    // Job 2: the SIM tab's rows.
    @Test
    public void simTabListsTelephonyDetails() {
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        // Eighteen rows in this fixed order; tests below index into it by position, so reordering
        // rows means updating those indexes.
        assertEquals(Arrays.asList(
                "Operator Name: Op",
                "IMEI Number: 490154203237518",
                "SubscriberID (IMSI): 310260000000001",
                "Sim Serial Number: 8901260000000000001",
                "Network Country ISO: us",
                "SIM Country ISO: us",
                "Signal Strength: -95 dBm",
                "Network Type: 4G LTE",
                "Phone Network Type: GSM",
                "Mobile Country Codes (MCC): 310",
                "Mobile Network Codes (MNC): 260",
                "Location Area Code (LAC): 1234",
                "Cell ID (CID): 5678",
                "PSC: -1",
                "Phone Number: +15555550100",
                "Voice Mail Number: +15555550199",
                "Software Version: 01",
                "Roaming : Enabled"), rows(R.id.list));
    }

    // Job 3: the Wi-Fi tab's rows, with the channel from Frequency.
    @Test
    public void wifiTabListsConnectionDetails() {
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        // The SSID keeps the quotes WifiInfo puts around a UTF-8 name; the MAC row is built from
        // the same static getMacAddr the tab uses, so the expectation does not depend on the
        // host's interfaces.
        assertEquals(Arrays.asList(
                "Wi-Fi State: Enabled",
                "SSID: \"home\"",
                "BSSID: 02:00:00:00:00:01",
                "Channel: 36 - 5.0 Ghz",
                "RSSI: -50 dBm",
                "Link Speed: 866 Mbps",
                "Mac Address: " + TabFragment2.getMacAddr(),
                "IP Address: 192.0.2.10",
                "Netmask: 255.255.255.0",
                "Gateway: 192.0.2.1",
                "DNS1: 192.0.2.53",
                "DNS2: 198.51.100.53",
                "Lease Time: 86400",
                "DHCP Server Address: 192.0.2.1",
                "Supplicant State: COMPLETED",
                "Network ID: 3",
                "Hidden: No",
                "Device Support 5Ghz: Supported"), rows(R.id.list2));
    }

    // Job 4: READ_PHONE_STATE (1), then ACCESS_COARSE_LOCATION (2), then the SIM rows.
    // ACCESS_WIFI_STATE is a normal permission, which a device grants at install.
    @Test
    public void permissionsAreAskedInOrderThenRowsFill() {
        // Only the Wi-Fi permission is granted, so the SIM tab must ask for phone state first.
        start(ACCESS_WIFI_STATE);
        answer(READ_PHONE_STATE, 1, true);
        // Phone state alone is not enough: the list stays empty until location is granted too.
        assertEquals(0, rows(R.id.list).size());
        answer(ACCESS_COARSE_LOCATION, 2, true);
        assertEquals(18, rows(R.id.list).size());
    }

    // Job 4: the Wi-Fi tab asks ACCESS_WIFI_STATE with code 100 and fills its rows once granted.
    @Test
    public void wifiTabAsksWithCode100AndFillsRowsWhenGranted() {
        // The Wi-Fi permission is withheld so the Wi-Fi tab has to raise its own dialog.
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION);
        assertEquals(0, rows(R.id.list2).size());
        answer(ACCESS_WIFI_STATE, 100, true);
        assertEquals("Channel: 36 - 5.0 Ghz", rows(R.id.list2).get(3));
    }

    @Test
    public void deniedPermissionLeavesSimListEmpty() {
        start(ACCESS_WIFI_STATE);
        answer(READ_PHONE_STATE, 1, false);
        // A denial raises no further dialog and leaves the list with no rows.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, rows(R.id.list).size());

        // Showing the SIM tab again makes it ask again, which lets the second denial be checked
        // from a fresh request.
        refreshSimTab();
        answer(READ_PHONE_STATE, 1, true);
        answer(ACCESS_COARSE_LOCATION, 2, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, rows(R.id.list).size());
    }

    @Test
    public void simMissingOrAirplaneModeShowsOneRow() {
        List<String> message = Collections.singletonList("Sim Card missing or Airplane mode");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        assertEquals(message, rows(R.id.list));

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Airplane mode with a ready SIM gives the same single row as a missing SIM.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        refreshSimTab();
        assertEquals(message, rows(R.id.list));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        refreshSimTab();
        // Clearing both conditions brings back all eighteen rows.
        assertEquals(18, rows(R.id.list).size());
    }

    @Test
    public void networkTypeGivesGenerationAndSignalFromFirstCell() {
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);

        // Each step sets the network type and a single cell together; the signal row reads that
        // cell's strength in dBm.
        setNetwork(TelephonyManager.NETWORK_TYPE_EDGE, CellInfoGsmBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-77).build())
                .build());
        assertNetwork("2G", "-77");

        CellInfoCdma cdma = new CellInfoCdma();
        // The first constructor argument is the CDMA dBm value, and -80 is what the row expects.
        cdma.setCellSignalStrength(new CellSignalStrengthCdma(-80, -7, -80, -7, 8));
        setNetwork(TelephonyManager.NETWORK_TYPE_1xRTT, cdma);
        assertNetwork("2G", "-80");

        setNetwork(TelephonyManager.NETWORK_TYPE_HSPA, CellInfoWcdmaBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).build())
                .build());
        assertNetwork("3G WCDMA", "-90");

        // With no cells the type row still reads HSPA's "3G WCDMA", but the signal row falls back
        // to "Cannot get signal".
        shadowOf(telephony).setAllCellInfo(Collections.<CellInfo>emptyList());
        assertNetwork("3G WCDMA", "Cannot get signal");

        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
        assertNetwork("3G CDMA", "Cannot get signal");

        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertNetwork("Unknown", "null");
    }

    @Test
    public void missingCellLocationOrOperatorGivesCannotGetRows() {
        List<String> cannotGet = Arrays.asList("Location Area Code (LAC): Cannot get LAC",
                "Cell ID (CID): Cannot get CID", "PSC: Cannot get PSC");
        // A null cell location turns LAC, CID and PSC (rows 11 to 13) into "Cannot get" rows.
        shadowOf(telephony).setCellLocation(null);
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        assertEquals(cannotGet, rows(R.id.list).subList(11, 14));

        // A CDMA phone's cell location, and no network registered.
        shadowOf(telephony).setCellLocation(new CdmaCellLocation());
        shadowOf(telephony).setNetworkOperator("");
        refreshSimTab();
        assertEquals(Arrays.asList("Mobile Country Codes (MCC): Cannot get MCC",
                "Mobile Network Codes (MNC): Cannot get MNC"), rows(R.id.list).subList(9, 11));
        assertEquals(cannotGet, rows(R.id.list).subList(11, 14));
    }

    @Test
    public void wifiTabShowsDisabledAndNoChannel() {
        // Set before start so the first build of the Wi-Fi tab already sees Wi-Fi off.
        wifi.setWifiEnabled(false);
        // 5185 MHz matches no listed channel frequency, so the channel row reads "No channel".
        shadowOf(wifi.getConnectionInfo()).setFrequency(5185);
        start(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        List<String> rows = rows(R.id.list2);
        assertEquals("Wi-Fi State: Disabled", rows.get(0));
        assertEquals("Channel: No channel", rows.get(3));
    }

    private void start(String... granted) {
        // Permissions are granted before the activity is built, so the tabs' first permission
        // checks already see them.
        shadowOf(app).grantPermissions(granted);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity through create, start and resume; idling then runs whatever
        // work the tabs posted.
        idle();
    }

    private void show(int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // The new page's work is posted to the main looper, so rows are current only after idling.
        idle();
    }

    /**
     * Moving away from the SIM tab and back counts as showing it again, which the first test
     * proves rebuilds its rows.
     */
    private void refreshSimTab() {
        show(1);
        show(0);
    }

    private void setNetwork(int networkType, CellInfo cell) {
        shadowOf(telephony).setNetworkType(networkType);
        // The single-cell list replaces any earlier one, so only this cell can supply the signal.
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(cell));
    }

    private void assertNetwork(String generation, String signal) {
        // Refreshes first, then checks row 6 (signal) and row 7 (network type).
        refreshSimTab();
        List<String> rows = rows(R.id.list);
        assertEquals("Signal Strength: " + signal + " dBm", rows.get(6));
        assertEquals("Network Type: " + generation, rows.get(7));
    }

    /** Answers the permission dialog that shows, as the system does, after checking what it asks. */
    private void answer(String permission, int requestCode, boolean grant) {
        // Takes the permission dialog the activity started for a result; it fails with a
        // NullPointerException if no dialog is pending.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Collections.singletonList(permission), Arrays.asList(names));
        // FragmentActivity puts the fragment's index into the upper 16 bits of the request code,
        // so only the low 16 bits hold the tab's own code; for example, (1 << 16) + 100 = 65636
        // masks back to 100.
        assertEquals(requestCode, dialog.requestCode & 0xffff);
        if (grant) {
            // Granting at the application level before delivering the result means any later
            // permission check the tab makes also sees it.
            shadowOf(app).grantPermissions(permission);
        }
        // The reply mirrors the system dialog's result: the asked names and one grant or deny
        // value each.
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
                        grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Handing the reply back through the activity's result path is what reaches the asking
        // fragment's permission callback.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, result);
        idle();
    }

    private List<String> rows(int listId) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        // A list with no adapter yet, as before its permissions are granted, gives an empty result
        // instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so views reflect all posted updates before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An IPv4 address as DhcpInfo holds it: the first octet in the lowest byte. */
    private static int address(int a, int b, int c, int d) {
        // Shifts bind tighter than "|", so no parentheses are needed; address(192, 0, 2, 1) is 192
        // + (2 << 16) + (1 << 24) = 16908480.
        return a | b << 8 | c << 16 | d << 24;
    }
}
