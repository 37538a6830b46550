/*
 * Maps a Wi-Fi frequency, given as a decimal string of megahertz, to a display label of channel
 * number and band; TabFragment2 calls it with the connection's frequency.
 */
package network.andreas.network_info;

public class Frequency {

    /**
     * Matches the whole string exactly, so only plain integer text hits a case. For example,
     * "2437" returns "6 - 2.4 Ghz", while "2437.0", " 2437" or any frequency not listed returns
     * "No channel". A null argument throws NullPointerException, because a switch on a String
     * calls hashCode on it.
     */
    String frequencyToChannel(String frequency)
    {
        switch (frequency)
        {
            // Entries are grouped by range rather than sorted. Order does not matter because each
            // case is a distinct constant, and a duplicate label would not compile.
            case "5170": return"34 - 5.0 Ghz";
            case "5180": return "36 - 5.0 Ghz";
            case "5190": return "38 - 5.0 Ghz";
            case "5200": return "40 - 5.0 Ghz";
            case "5210": return "42 - 5.0 Ghz";
            case "5220": return "44 - 5.0 Ghz";
            case "5230": return "46 - 5.0 Ghz";
            case "5240": return "48 - 5.0 Ghz";
            case "5260": return "52 - 5.0 Ghz";
            case "5280": return "56 - 5.0 Ghz";
            case "5300": return "60 - 5.0 Ghz";
            case "5320": return "64 - 5.0 Ghz";
            case "5500": return"100 - 5.0 Ghz";
            case "5520": return"104 - 5.0 Ghz";
            case "5540": return"108 - 5.0 Ghz";
            case "5560": return"112 - 5.0 Ghz";
            case "5580": return"116 - 5.0 Ghz";
            case "5600": return"120 - 5.0 Ghz";
            case "5620": return"124 - 5.0 Ghz";
            case "5640": return"128 - 5.0 Ghz";
            case "5660": return"132 - 5.0 Ghz";
            case "5680": return"136 - 5.0 Ghz";
            case "5700": return"140 - 5.0 Ghz";
            case "5720": return"144 - 5.0 Ghz";
            case "5745": return"149 - 5.0 Ghz";
            case "5765": return"153 - 5.0 Ghz";
            case "5785": return"157 - 5.0 Ghz";
            case "5805": return"161 - 5.0 Ghz";
            case "5825": return"165 - 5.0 Ghz";
            case "2412":return "1 - 2.4 Ghz";
            case "2417":return "2 - 2.4 Ghz";
            case "2422": return"3 - 2.4 Ghz";
            case "2427": return"4 - 2.4 Ghz";
            case "2432": return"5 - 2.4 Ghz";
            case "2437": return"6 - 2.4 Ghz";
            case "2442": return"7 - 2.4 Ghz";
            case "2447": return"8 - 2.4 Ghz";
            case "2452":return "9 - 2.4 Ghz";
            case "2457":return"10 - 2.4 Ghz";
            case "2462":return"11 - 2.4 Ghz";
            case "2467":return"12 - 2.4 Ghz";
            case "2472":return "13 - 2.4 Ghz";
            case "2484":return "14 - 2.4 Ghz";
            // Frequencies from 4915 to 5080 get the same "5.0 Ghz" band text as the 5170 to 5825
            // entries.
            case "4915": return"183 - 5.0 Ghz";
            case "4920": return"184 - 5.0 Ghz";
            case "4925": return"185 - 5.0 Ghz";
            case "4935": return"187 - 5.0 Ghz";
            case "4940": return"188 - 5.0 Ghz";
            case "4945": return "189 - 5.0 Ghz";
            case "4960":return"192 - 5.0 Ghz";
            case "4980": return"196 - 5.0 Ghz";
            case "5035":return "7 - 5.0 Ghz";
            case "5040":return "8 - 5.0 Ghz";
            case "5045":return "9 - 5.0 Ghz";
            case "5055":return "11 - 5.0 Ghz";
            case "5060":return "12 - 5.0 Ghz";
            case "5080": return"16 - 5.0 Ghz";


            // Callers concatenate this text into their row, so an unmatched frequency shows as
            // "Channel: No channel".
            default: return "No channel";
        }
    }
}
