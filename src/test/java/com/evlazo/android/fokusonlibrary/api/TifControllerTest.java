/*
 * Checks that TifController lists TV channels only for TV inputs that are registered, and maps
 * each channel's fields. Two inputs are installed and three channels added; the channel whose
 * input is not installed is left out, so two remain, in the order they were added. The browsable
 * flag is passed through per channel, and the stored display number "5.1" comes back as "5-1".
 */
package com.evlazo.android.fokusonlibrary.api;

import static com.evlazo.android.fokusonlibrary.api.LibraryTestSupport.addTvChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.model.TifChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TifControllerTest {

    @Test
    public void listsTheChannelsOfEveryTvInput() {
        LibraryTestSupport.installTvInputs("com.example.tuner/.Antenna", "com.example.tuner/.Cable");
        addTvChannel("com.example.tuner/.Antenna", "5.1", "Channel One", true);
        addTvChannel("com.example.tuner/.Unlisted", "9", "Stray", true);
        addTvChannel("com.example.tuner/.Cable", "12", "Channel Two", false);

        List<TifChannel> channels = new ArrayList<>();
        // The assertions follow the call directly with no waiting, so in this setup the callback
        // delivers the channel list before getTifChannels returns.
        new TifController(RuntimeEnvironment.getApplication()).getTifChannels(channels::addAll);

        assertEquals(2, channels.size());
        assertEquals("Channel One", channels.get(0).getDisplayName());
        // The dot in the stored number "5.1" is returned as a dash.
        assertEquals("5-1", channels.get(0).getDisplayNumber());
        assertEquals("com.example.tuner/.Antenna", channels.get(0).getInputId());
        assertTrue(channels.get(0).isBrowsable());
        assertEquals("Channel Two", channels.get(1).getDisplayName());
        assertFalse(channels.get(1).isBrowsable());
    }
}
