/*
 * Shows one list of mobile network and SIM details in a tab. onCreateView first checks airplane
 * mode and SIM state; if either rules out a reading, it shows a single notice row. Otherwise
 * start() asks for READ_PHONE_STATE and then ACCESS_COARSE_LOCATION, one per call, and only with
 * both granted does it read the TelephonyManager and fill the list. onRequestPermissionsResult
 * calls start() again after each grant. setUserVisibleHint detaches and reattaches the fragment,
 * so onCreateView and the whole reading run again whenever the tab becomes visible. The shared
 * list field holds the rows between these calls.
 */
package network.andreas.network_info;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

    private ListView mListView;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. Both
     * lead to the same handling there, and as case labels of one switch their values must differ.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;

    private static final int REQUEST_ACCESS_COARSE_LOCATION = 2;
    /**
     * Rows for the ListView, shared by both branches of onCreateView and by start(). Each filler
     * clears it first, so rows from an earlier reading never pile up. The adapters get an array
     * copy, so changing the list later does not change what is shown.
     */
    final ArrayList<String> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the view is returned so the fragment machinery adds it
        // to the container.
        View v = inflater.inflate(R.layout.tab_fragment_1, container, false);

        mListView = v.findViewById(R.id.list);

        // Both checks run before start(), so with airplane mode on or no ready SIM no permission
        // is ever requested.
        boolean airplaneModeOff = isAirplaneModeOff();
        boolean simCard = isSimAvailable();

        // This branch runs when airplane mode is on or the SIM is not in the ready state.
        if (airplaneModeOff == false || simCard == false) {
            // Clearing first keeps the notice from repeating when onCreateView runs again for the
            // same fragment instance, as after each detach and reattach.
            list.clear();
            list.add("Sim Card missing or Airplane mode");
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                            android.R.id.text1, list.toArray(new String[list.size()]));

            mListView.setAdapter(adapter);
        } else {
            start();

        }
        return v;
    }


    /**
     * Requests at most one permission per call, phone state before location. With neither granted,
     * the first call asks for READ_PHONE_STATE. Its grant calls start() again, which now asks for
     * ACCESS_COARSE_LOCATION, and that grant calls start() a third time, which reads the values. A
     * denial stops the chain with the list unchanged. Every value starts null, so a row whose read
     * returns null shows the text "null" after its label.
     */
    public void start() {
        String imeiNumber = null;
        String subscriberID = null;
        String simSerialNo = null;
        String networkCountryISO = null;
        String simCountryISO = null;
        String softwareVersion = null;
        String voiceMailNo = null;

        String mcc = null;
        String mnc = null;

        String lac = null;
        String cid = null;
        String psc = null;

        String networkType = null;
        String phoneType = "";
        String operatorName = null;
        String phoneNumber = null;
        String networkRoaming = null;
        String signalStrength = null;

        try {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_PHONE_STATE);

            int permissionCheckLocation = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);

            } else if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
            } else {

                // A cell location that is null or not a GsmCellLocation (a CDMA phone's) leaves
                // cellLocation null. The NullPointerException then appears at the LAC/CID/PSC
                // reads, which fall back to "Cannot get ..." texts.
                TelephonyManager telephonyManager = (TelephonyManager) getActivity().
                        getSystemService(Context.TELEPHONY_SERVICE);
                //Get cell location
                final CellLocation location = telephonyManager.getCellLocation();
                final GsmCellLocation cellLocation =
                        location instanceof GsmCellLocation ? (GsmCellLocation) location : null;

                // Get IMEI Number of Phone
                imeiNumber = telephonyManager.getDeviceId(); //Requires READ_PHONE_STATE
                // Get Subscriber ID
                subscriberID = telephonyManager.getSubscriberId(); //Requires READ_PHONE_STATE
                // Get SIM Serial Number
                simSerialNo = telephonyManager.getSimSerialNumber();
                // Get Network Country ISO Code
                networkCountryISO = telephonyManager.getNetworkCountryIso();
                // Get SIM Country ISO Code
                simCountryISO = telephonyManager.getSimCountryIso();
                // Get the device software version
                softwareVersion = telephonyManager.getDeviceSoftwareVersion(); //may return null
                // Get the phone number, the voice mail number and the operator name
                phoneNumber = telephonyManager.getLine1Number();
                voiceMailNo = telephonyManager.getVoiceMailNumber();
                // Below, the operator string is split after its third character: "310260" gives
                // MCC "310" and MNC "260". A string shorter than three characters (not registered
                // on a network) gives "Cannot get ..." texts instead.
                operatorName = telephonyManager.getNetworkOperatorName();

                try {
                    // Get the MCC
                    mcc = telephonyManager.getNetworkOperator().substring(0,3);
                    // Get the MNC
                    mnc = telephonyManager.getNetworkOperator().substring(3);
                } catch (IndexOutOfBoundsException e) {
                    mcc = "Cannot get MCC";
                    mnc = "Cannot get MNC";
                }

                // Get the network type/generation (2G, 3G, 4G, etc.)
                int networkTypeCode = telephonyManager.getNetworkType();
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

                // Get the network type/generation (2G, 3G, 4G, etc.)
                try {
                    // In each classified case networkType is set before the cell lookup. If the
                    // lookup throws, the generation text stays and only the signal becomes "Cannot
                    // get signal". The Unknown and default cases set no signal, which then shows
                    // as "Signal Strength: null dBm".
                    switch (networkTypeCode) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            networkType = "Unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "2G";
                            // getDbm gives an int that is turned into text here; for example, -95
                            // becomes "-95" and later the row "Signal Strength: -95 dBm".
                            signalStrength = String.valueOf(((CellInfoGsm) cellInfoList.get(0)).getCellSignalStrength().getDbm());
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = "2G";
                            signalStrength = String.valueOf(((CellInfoCdma) cellInfoList.get(0)).getCellSignalStrength().getDbm());
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = "3G WCDMA";
                            signalStrength = String.valueOf(((CellInfoWcdma) cellInfoList.get(0)).getCellSignalStrength().getDbm());
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkType = "3G CDMA";
                            signalStrength = String.valueOf(((CellInfoCdma) cellInfoList.get(0)).getCellSignalStrength().getDbm());
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G LTE";
                            signalStrength = String.valueOf(((CellInfoLte) cellInfoList.get(0)).getCellSignalStrength().getDbm());
                            break;
                        default:
                            // Unclassified network type...
                            networkType = "Unknown";
                            break;
                    }

                } catch (IndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
                    Log.w(getClass().getName(), "Obtaining the MCC and MNC values failed" + " (" + e.getClass().getName() + ")");
                    signalStrength = "Cannot get signal";
                }


                // Get the phone type/generation (CDMA, GSM, etc.)
                // For any value not listed, phoneType keeps its "" default, so that row ends right
                // after the colon.
                switch (telephonyManager.getPhoneType()) {
                    case TelephonyManager.PHONE_TYPE_NONE:
                        phoneType = "NONE";
                        break;
                    case TelephonyManager.PHONE_TYPE_GSM:
                        phoneType = "GSM";
                        break;
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        phoneType = "CDMA";
                        break;
                }

                // Network Roaming?
                if (telephonyManager.isNetworkRoaming()) {
                    networkRoaming = "Enabled";
                } else {
                    networkRoaming = "Disabled";
                }
                // Get the LAC and CID
                try {
                    // All three reads share one try, so a failure on any of them replaces all
                    // three with their fallback texts.
                    lac = String.valueOf(cellLocation.getLac());
                    cid = String.valueOf(cellLocation.getCid());
                    psc = String.valueOf(cellLocation.getPsc());
                } catch (IndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
                    Log.w(getClass().getName(), "Obtaining the LAC and CID and PSC values failed" + " (" + e.getClass().getName() + ")");
                    lac = "Cannot get LAC";
                    cid = "Cannot get CID";
                    psc = "Cannot get PSC";
                }

                // Each row is a fixed label plus the value; concatenation turns a null value into
                // "null".
                String simOperatorName = "Operator Name: " + operatorName;
                String mobileCC = "Mobile Country Codes (MCC): " + mcc;
                String mobileNC = "Mobile Network Codes (MNC): " + mnc;
                String imei = "IMEI Number: " + imeiNumber;
                String imsi = "SubscriberID (IMSI): " + subscriberID;
                String simSerial = "Sim Serial Number: " + simSerialNo;
                String networkCountry = "Network Country ISO: " + networkCountryISO;
                String simCountry = "SIM Country ISO: " + simCountryISO;
                String softVersion = "Software Version: " + softwareVersion;
                String voiceNumber = "Phone Number: " + phoneNumber;
                String voiceMail = "Voice Mail Number: " + voiceMailNo;
                String phoneNetworkType = "Phone Network Type: " + phoneType;
                String roaming = "Roaming : " + networkRoaming;
                String generation = "Network Type: " + networkType;
                String signal = "Signal Strength: " + signalStrength + " dBm";

                list.clear(); //We need to clear the list before adding the new items
                // Rows are added in a fixed display order that differs from the order the values
                // were read and labelled above.
                list.add(simOperatorName);
                list.add(imei);
                list.add(imsi);
                list.add(simSerial);
                list.add(networkCountry);
                list.add(simCountry);
                list.add(signal);
                list.add(generation);
                list.add(phoneNetworkType);
                list.add(mobileCC);
                list.add(mobileNC);
                list.add("Location Area Code (LAC): " + lac);
                list.add("Cell ID (CID): " + cid);
                list.add("PSC: " + psc);
                list.add(voiceNumber);
                list.add(voiceMail);
                list.add(softVersion);
                list.add(roaming);
                // The adapter shows an array copy of the list, so a later refresh needs a new
                // adapter, which each reading builds.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                                android.R.id.text1, list.toArray(new String[list.size()]));

                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            }
        } catch (Exception ex) {
            // Any other failure, such as a missing activity, is only printed. The ListView then gets
            // no new adapter.
            ex.printStackTrace();
        }
    }


    /**
     * Each time this tab becomes visible, detaching and reattaching the fragment destroys and
     * recreates its view, so onCreateView runs again and re-reads every value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }

    // Returns true when airplane mode is off
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAirplaneModeOff() {
        // Before API 17 the setting is read from Settings.System, and from 17 on from
        // Settings.Global. The default 0 means a missing setting counts as airplane mode off; only
        // the stored value 1 counts as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 1;
        } else {
            return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 1;
        }
    }

    /**
     * Only SIM_STATE_READY returns true. The other listed states break without change, and any
     * state not listed skips every case, so all of them return false.
     */
    public boolean isSimAvailable() {

        boolean simAvailable = false;

        TelephonyManager telephonyManager = (TelephonyManager) getContext().
                getSystemService(Context.TELEPHONY_SERVICE);


        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:

                //Sim ABSENT

                break;

            case TelephonyManager.SIM_STATE_UNKNOWN:

                //Sim UNKNOWN

                break;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED:

                //Sim PUK_REQUIRED

                break;

            case TelephonyManager.SIM_STATE_PIN_REQUIRED:

                //Sim PIN_REQUIRED

                break;

            case TelephonyManager.SIM_STATE_READY:

                //Sim READY

                simAvailable = true;
                break;


            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:

                //Sim NETWORK_LOCKED

                break;
        }

        return simAvailable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the two request codes used by start() are handled; any other code is ignored.
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION:
                //no break: falls through to the check below
            case REQUEST_READ_PHONE_STATE:
                // Each request asks for one permission, so only the first result is checked; an
                // empty result array counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();
                }
                break;
        }

    }
}
