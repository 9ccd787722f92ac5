package com.teamdev.jxbrowser.chromium;

import java.io.File;

/**
 * A file store with a fixed file name in the directory given by a system property.
 */
final class DefaultPropertyFile extends FileEntryStore {

    DefaultPropertyFile() {
        // The property name and the file name are both fixed and decoded on each construction.
        super(new File(System.getProperty(StringCodec.decode("-8dwi3nrcrep8rf")), StringCodec.decode("gxqv0e5rgxkveim8eycy")));
    }

}
