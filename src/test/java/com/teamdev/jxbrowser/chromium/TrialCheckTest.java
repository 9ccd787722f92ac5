package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.StartupTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import static org.junit.Assume.assumeNotNull;

/**
 * Without a licence the start's licence check lets a fresh trial record pass and refuses a record
 * whose end has passed. The record lies in CookieManager's storages: files in the working
 * directory and user preference nodes, so the build must point both into target/.
 */
public class TrialCheckTest {

    /**
     * These are the storages that hold the trial record. Each is removed before and after every
     * test, so no test starts with a record another test left behind.
     */
    private static final String[] FILES = {"ecjgpw1257bg77iav",
            "-5fz9u9b1d9n77sjezuuai80ktm4k8yjirbsplio9m6yt0", "gxqv0e5rgxkveim8eycy"};
    private static final String[] NODES = {"-6bspffqi914xs2ut3d0ieleutxmzj0t4zx",
            "ws9f9lj0luj1n2woe9gkorn"};

    @Before
    public void startWithoutRecord() throws BackingStoreException {
        // The test is skipped unless the build has moved the preferences root away from the user's
        // own. Without that, the removal below would touch the real user preferences.
        assumeNotNull(System.getProperty("java.util.prefs.userRoot"));
        removeRecord();
    }

    @After
    public void removeRecord() throws BackingStoreException {
        // This is the same guard as above. @After also runs when the assumption skipped the test.
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            return;
        }
        for (String file : FILES) {
            new File(file).delete();
        }
        for (String node : NODES) {
            if (Preferences.userRoot().nodeExists(node)) {
                Preferences.userRoot().node(node).removeNode();
            }
        }
    }

    @Test
    public void freshRecordPasses() {
        StartupTask.getInstance().run();
        // A second start must pass as well, finding the record as the first start left it.
        StartupTask.getInstance().run();
    }

    @Test(expected = BrowserException.class)
    public void endedRecordRefusesStart() {
        // This is 86,400,000 ms before now, so the record's end is a day past.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        new CookieManager(new Cookie2(ProductInfo.getName(), ProductInfo.getVersion(), yesterday));
        StartupTask.getInstance().run();
    }
}
