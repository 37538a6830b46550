/*
 * Checks that frequencyToChannel turns a Wi-Fi frequency in MHz, given as a string, into a
 * "channel - band" label, from 2412 up to 5825. It also checks that input not written exactly as a
 * listed frequency gives "No channel".
 */
package network.andreas.network_info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrequencyTest {

    private final Frequency frequency = new Frequency();

    @Test
    public void eachBandGivesItsChannel() {
        assertEquals("1 - 2.4 Ghz", frequency.frequencyToChannel("2412"));
        assertEquals("14 - 2.4 Ghz", frequency.frequencyToChannel("2484"));
        assertEquals("183 - 5.0 Ghz", frequency.frequencyToChannel("4915"));
        assertEquals("7 - 5.0 Ghz", frequency.frequencyToChannel("5035"));
        assertEquals("165 - 5.0 Ghz", frequency.frequencyToChannel("5825"));
    }

    @Test
    public void onlyExactListedKeysMatch() {
        // A decimal point or a leading space is enough to miss, even though 2437 itself is a 2.4
        // GHz channel frequency.
        assertEquals("No channel", frequency.frequencyToChannel("2437.0"));
        assertEquals("No channel", frequency.frequencyToChannel(" 2437"));
        assertEquals("No channel", frequency.frequencyToChannel("-1"));
    }
}
