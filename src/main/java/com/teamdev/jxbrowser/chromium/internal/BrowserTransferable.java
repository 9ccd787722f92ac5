/*
 * Packages either a text string or a URL for AWT data transfer such as clipboard or drag and drop.
 * Each constructor fills a map from DataFlavor to data once, and the three Transferable methods
 * only read that map. The text constructor registers two text flavors. The URL constructor adds a
 * flavor holding the URL object, plus the same two text flavors holding url.toString().
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map keys are matched with DataFlavor.equals, so a requested flavor must equal a registered one
 * by MIME type and representation class.
 */
public class BrowserTransferable implements Transferable {
    /**
     * Holds map of data chunks by supported flavors.
     */
    private final Map<DataFlavor, Object> dataByFlavor = new HashMap<>();

    /**
     * Creates Transferable with a string content.
     *
     * @param textData the string content which will be transferred
     */
    public BrowserTransferable(String textData) {
        // Null is rejected before anything is stored, so the map never holds a null value.
        if (textData == null) {
            throw new IllegalArgumentException("The urlData parameter cannot be null");
        }

        try {
            // Building a DataFlavor from a MIME string can throw ClassNotFoundException if the
            // named class cannot be loaded. That checked exception is rethrown unchecked. Both
            // flavors are registered so a receiver asking for either one gets the text.
            DataFlavor plain = new DataFlavor("text/plain; class=java.lang.String; charset=Unicode");
            dataByFlavor.put(plain, textData);
            dataByFlavor.put(DataFlavor.stringFlavor, textData);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Transferable construction failed.", e);
        }
    }

    /**
     * Creates Transferable with a URL content.
     *
     * @param url the url which will be transferred
     */
    public BrowserTransferable(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("The urlData parameter cannot be null");
        }

        try {
            // The URL flavor keeps the URL object itself, while the text flavors get its string
            // form, so a target that accepts only text still receives the address.
            DataFlavor dataFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
            dataByFlavor.put(dataFlavor, url);

            DataFlavor plain = new DataFlavor("text/plain; class=java.lang.String; charset=Unicode");
            dataByFlavor.put(plain, url.toString());
            dataByFlavor.put(DataFlavor.stringFlavor, url.toString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Transferable construction failed.", e);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        final Set<DataFlavor> flavorSet = dataByFlavor.keySet();
        // The order follows HashMap iteration, so the array carries no preference order among
        // flavors.
        return flavorSet.toArray(new DataFlavor[flavorSet.size()]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return dataByFlavor.keySet().contains(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // An unsupported flavor throws UnsupportedFlavorException instead of returning null.
        if (!dataByFlavor.keySet().contains(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        } else {
            return dataByFlavor.get(flavor);
        }
    }
}
