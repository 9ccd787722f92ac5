package com.teamdev.jxbrowser.chromium;

import java.io.File;

/**
 * A file store whose file lies in the directory given by a system property.
 * The file name is passed in encoded form.
 */
final class SystemPropertyFile extends FileEntryStore {

    SystemPropertyFile(String fileName) {
        // Both the property name and the file name are passed through StringCodec.decode before
        // use.
        super(new File(System.getProperty(StringCodec.decode("4edjhtgxnj7kqwlxzq1v1u")), StringCodec.decode(fileName)));
    }

}
