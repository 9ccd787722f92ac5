package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserException;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProductDescriptor;
import com.teamdev.jxbrowser.chromium.ProductInfo;

import java.util.List;
import java.util.logging.Logger;

/**
 * The licence check that runs before the engine starts. A licence section for this library in a
 * manifest on the class path lets the start go on; without one the trial record decides, and a
 * trial that has ended refuses the start.
 */
public final class StartupTask implements Runnable {

    private static final Logger logger = LoggerProvider.getBrowserLogger();
    private static final StartupTask instance = new StartupTask();

    private StartupTask() {
    }

    public static StartupTask getInstance() {
        return instance;
    }

    /**
     * @throws BrowserException when the library's jar manifest gives no name or version, or when
     *                          no licence is found and the trial has ended
     */
    public void run() {
        // Each call repeats the whole check; the singleton keeps no result.
        String name = ProductInfo.getName();
        // Both values are needed: the name selects the licence section and both appear in the
        // trial message.
        if (name == null || ProductInfo.getVersion() == null) {
            throw new BrowserException("The library's jar manifest gives no Implementation-Title"
                    + " or Implementation-Version, so its licence cannot be checked.");
        }
        List licences = new ProductManifestFinder(name).getItems();
        // A licence is checked first, so a licensed start never consults the trial record.
        if (!licences.isEmpty()) {
            // Only the first licence found is reported.
            logger.info("Licence found in " + ((ProductDescriptor) licences.get(0)).getSource());
            return;
        }
        if (ProductInfo.isTrialOver()) {
            throw new BrowserException("The trial period of " + name + " "
                    + ProductInfo.getVersion() + " has ended, and no licence was found.");
        }
        logger.info("No licence found; running in the trial period.");
    }
}
