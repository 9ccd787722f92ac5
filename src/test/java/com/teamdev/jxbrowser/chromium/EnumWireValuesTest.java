/*
 * Pins the integer codes exchanged with the engine to their enum constants, and fixes what each
 * valueOf(int) does with a code it doesn't know. ConsoleEvent.Level falls back to LOG and
 * MediaType falls back to NONE. LoadType and LoadPolicy return null, while FileChooserMode and
 * NetError throw IllegalArgumentException. SavePageType goes the other way and gives the int that
 * Java sends.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.NetError;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The ints the engine sends map to the enum constants, and an unknown int gives what the message's
 * receiver expects.
 */
public class EnumWireValuesTest {
    @Test
    public void consoleLevelFallsBackToLog() {
        assertEquals(ConsoleEvent.Level.DEBUG, ConsoleEvent.Level.valueOf(0));
        assertEquals(ConsoleEvent.Level.ERROR, ConsoleEvent.Level.valueOf(3));
        // 42 is just a code outside the known ones; the expected result is the LOG fallback.
        assertEquals(ConsoleEvent.Level.LOG, ConsoleEvent.Level.valueOf(42));
    }

    @Test
    public void loadTypeAndPolicyGiveNullWhenUnknown() {
        assertEquals(LoadParams.LoadType.LINK_CLICKED, LoadParams.LoadType.valueOf(0));
        assertEquals(LoadParams.LoadType.OTHER, LoadParams.LoadType.valueOf(5));
        // 5 maps to OTHER and 6 is unknown, so the known LoadType codes end at 5.
        assertNull(LoadParams.LoadType.valueOf(6));
        assertEquals(LoadParams.LoadPolicy.CURRENT_TAB, LoadParams.LoadPolicy.valueOf(2));
        assertEquals(LoadParams.LoadPolicy.NEW_POPUP, LoadParams.LoadPolicy.valueOf(6));
        // A negative code gives null in the same way as one above the range.
        assertNull(LoadParams.LoadPolicy.valueOf(-1));
    }

    @Test
    public void mediaTypeFallsBackToNone() {
        assertEquals(MediaType.IMAGE, MediaType.valueOf(1));
        assertEquals(MediaType.PLUGIN, MediaType.valueOf(6));
        assertEquals(MediaType.NONE, MediaType.valueOf(7));
    }

    @Test
    public void fileChooserModeMapsKnownValues() {
        assertEquals(FileChooserMode.OPEN, FileChooserMode.valueOf(0));
        assertEquals(FileChooserMode.SAVE, FileChooserMode.valueOf(3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fileChooserModeRejectsUnknown() {
        FileChooserMode.valueOf(4);
    }

    @Test
    public void netErrorMapsEngineCodes() {
        assertEquals(NetError.OK, NetError.valueOf(0));
        // NetError codes are negative, as the engine reports them, and 0 is OK.
        assertEquals(NetError.NAME_NOT_RESOLVED, NetError.valueOf(-105));
        assertEquals(NetError.CERT_AUTHORITY_INVALID, NetError.valueOf(-202));
    }

    @Test(expected = IllegalArgumentException.class)
    public void netErrorRejectsUnknown() {
        NetError.valueOf(-99999);
    }

    @Test
    public void savePageTypeSendsEngineValues() {
        assertEquals(1, SavePageType.HTML_COMPLETE.getValue());
        assertEquals(2, SavePageType.MHTML.getValue());
    }
}
