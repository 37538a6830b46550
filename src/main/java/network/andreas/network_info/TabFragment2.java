/*
 * Shows the current Wi-Fi connection and DHCP details of the device as a list in a tab. onCreate
 * asks for ACCESS_WIFI_STATE when it is missing. onCreateView calls start(), which asks again if
 * still needed, or else reads WifiManager, maps the frequency to a channel label through
 * Frequency, formats the addresses and sets a new adapter. A grant in onRequestPermissionsResult
 * calls start() again, and becoming the visible tab recreates the view, so the values are read
 * anew.
 */
package network.andreas.network_info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabFragment2 extends Fragment {

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start(), called from onCreateView, checks again, so while the permission is missing two
        // requests can be made for one fragment.
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_WIFI_STATE);


        // Asks with REQUEST_WIFI_STATE, the code that onRequestPermissionsResult handles.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_WIFI_STATE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_fragment_2, container, false);

        mListView = v.findViewById(R.id.list2);

       start();


        return v;

    }


    /**
     * Builds a fresh local list on every call, unlike TabFragment's shared field, so nothing needs
     * clearing. Any exception in the reading, such as a missing activity, is printed and leaves
     * the ListView's current adapter in place.
     */
    public void start() {

        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_WIFI_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_WIFI_STATE);

        } else {
            try {
                String macAddr = getMacAddr();
                // Connection and DHCP info are fetched again for each field below rather than held
                // once.
                WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                String ssId = wm.getConnectionInfo().getSSID();
                SupplicantState suppState = wm.getConnectionInfo().getSupplicantState();
                String bssId = wm.getConnectionInfo().getBSSID();
                int netId = wm.getConnectionInfo().getNetworkId();
                int fr = wm.getConnectionInfo().getFrequency();
                int link = wm.getConnectionInfo().getLinkSpeed();
                int rssi = wm.getConnectionInfo().getRssi();
                boolean band5ghz = wm.is5GHzBandSupported();
                boolean wifiState = wm.isWifiEnabled();
                boolean hidden = wm.getConnectionInfo().getHiddenSSID();


                Frequency fre = new Frequency();
                // The frequency in megahertz is passed as decimal text: 5180 gives "36 - 5.0 Ghz",
                // and a frequency not in the table gives "No channel".
                String freToChannel = fre.frequencyToChannel(String.valueOf(fr));

                int gat = wm.getDhcpInfo().gateway;
                int netM = wm.getDhcpInfo().netmask;
                int dns1 = wm.getDhcpInfo().dns1;
                int dns2 = wm.getDhcpInfo().dns2;
                int lease = wm.getDhcpInfo().leaseDuration;
                int server = wm.getDhcpInfo().serverAddress;


                // The three booleans become fixed words before labelling.
                String band5ghzString;
                if (band5ghz == true) {
                    band5ghzString = "Supported";
                } else {
                    band5ghzString = "Not Supported";
                }

                String hiddenSsID;
                if (hidden == true) {
                    hiddenSsID = "Yes";
                } else {
                    hiddenSsID = "No";
                }

                String wsState;
                if (wifiState == true) {
                    wsState = "Enabled";
                } else {
                    wsState = "Disabled";
                }

                final String wifiSsId = "SSID: " + ssId;
                final String wifiSuppState = "Supplicant State: " + suppState;
                final String wifiIp = "IP Address: " + ip;
                final String wifiMac = "Mac Address: " + macAddr;
                final String wifiNetM = "Netmask: " + Formatter.formatIpAddress(netM);
                final String wifiGat = "Gateway: " + Formatter.formatIpAddress(gat);
                final String wifidns1 = "DNS1: " + Formatter.formatIpAddress(dns1);
                final String wifidns2 = "DNS2: " + Formatter.formatIpAddress(dns2);
                // The lease is shown as the raw number with no unit.
                final String wifiLease = "Lease Time: " + lease;
                final String wifiDhcpServer = "DHCP Server Address: " + Formatter.formatIpAddress(server);
                final String wifiRssi = "RSSI: " + rssi + " dBm";
                final String wifiBssId = "BSSID: " + bssId;
                final String wifiNetId = "Network ID: " + netId;
                final String wifiChannel = "Channel: " + freToChannel;
                final String wifiLinkSpeed = "Link Speed: " + link + " Mbps";
                final String wifiSupport5ghz = "Device Support 5Ghz: " + band5ghzString;
                final String wifiStat = "Wi-Fi State: " + wsState;
                final String wifiHide = "Hidden: " + hiddenSsID;


                final ArrayList<String> list = new ArrayList<>();
                list.add(wifiStat);
                list.add(wifiSsId);
                list.add(wifiBssId);
                list.add(wifiChannel);
                list.add(wifiRssi);
                list.add(wifiLinkSpeed);
                list.add(wifiMac);
                list.add(wifiIp);
                list.add(wifiNetM);
                list.add(wifiGat);
                list.add(wifidns1);
                list.add(wifidns2);
                list.add(wifiLease);
                list.add(wifiDhcpServer);
                list.add(wifiSuppState);
                list.add(wifiNetId);
                list.add(wifiHide);
                list.add(wifiSupport5ghz);

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                                android.R.id.text1, list.toArray(new String[list.size()]));

                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns the hardware address of the first interface named wlan0, matched ignoring case, as
     * lowercase hex bytes joined by colons. Bytes are not zero-padded, so 0x0A prints as "a". No
     * such interface, a null address or any exception all give an empty string.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interfaces with any other name are skipped; the first wlan0 returns at once,
                // even with a null address.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macString = new StringBuilder();
                for (byte b : macBytes) {

                    macString.append(Integer.toHexString(b & 0xFF) + ":"); // unsigned value of the byte

                }

                // Removes the trailing colon; the length check covers a zero-length address, which
                // returns an empty string.
                if (macString.length() > 0) {
                    macString.deleteCharAt(macString.length() - 1);
                }
                return macString.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Same refresh as in TabFragment: detaching and reattaching recreate the view, so onCreateView
     * calls start() and the values are read again each time the tab is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }

    /**
     * Request code shared by both requestPermissions calls and the result handler.
     */
    public static final int REQUEST_WIFI_STATE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only REQUEST_WIFI_STATE reaches start(); a denial or an empty grantResults does nothing.
            case REQUEST_WIFI_STATE: {
                // Only the first result is checked, since each request carries a single
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();
                }
            }
        }

    }

}
