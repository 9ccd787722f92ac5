import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserFactory;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Shows the page given as the first argument in a window; closing the window disposes the browser.
 */
public class BrowserExample {
    public static void main(final String[] args) {
        // The library accepts Java 1.6-1.8 only; JDK 17 ignores this property on the command line.
        System.setProperty("java.specification.version", "1.8");
        // The engine is unpacked into the working directory, so a fresh one gets a rebuilt engine.
        BrowserPreferences.setChromiumDir(new File("chromium").getAbsolutePath());
        // The browser is created before the event-thread task, so the window code below can
        // capture it; the close listener is the only place that disposes it.
        final Browser browser = BrowserFactory.create();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Browser");
                frame.add(browser.getView().getComponent());
                frame.setSize(800, 600);
                // DISPOSE_ON_CLOSE lets windowClosed fire; EXIT_ON_CLOSE would end the JVM first,
                // and the browser would never be disposed.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        // Dispose first, because System.exit never returns.
                        browser.dispose();
                        System.exit(0);
                    }
                });
                frame.setVisible(true);
                // With no argument, the window opens on an empty page.
                browser.loadURL(args.length > 0 ? args[0] : "about:blank");
            }
        });
    }
}
