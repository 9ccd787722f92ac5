// Stand-in for the engine process: paints the page's text into the browser's memory file.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPaintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays the page's text out in plain lines with Java2D and writes the view's pixels to a memory
 * file (raw native-endian 32-bit ARGB, rows of the view's width), then sends OnPaint pointing at
 * it. Paints on SetBounds and after every load.
 */
final class Painter {

    private static final int MARGIN = 8;

    private Painter() {
    }

    static void register() {
        Engine.on(MessageType.SetBounds, new Engine.Handler() {
            public void handle(Browser browser, Message message) throws IOException {
                Rectangle bounds = ((SetBoundsMessage) message).getBounds();
                browser.width = bounds.width;
                browser.height = bounds.height;
                paint(browser);
            }
        });
        Engine.afterLoad.add(new Engine.Hook() {
            public void run(Browser browser) throws IOException {
                paint(browser);
            }
        });
    }

    static void paint(Browser b) throws IOException {
        int width = b.width;
        int height = b.height;
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        Page page = b.page;
        if (page != null && page.document != null && page.document.body() != null) {
            double zoom = Settings.zoomFactor(b);
            g.scale(zoom, zoom);
            g.setColor(Color.BLACK);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            FontMetrics metrics = g.getFontMetrics();
            int y = MARGIN + metrics.getAscent();
            for (String line : lines(page.document.body(), metrics,
                    (int) (width / zoom) - 2 * MARGIN)) {
                if (y - metrics.getAscent() > height / zoom) {
                    break;
                }
                g.drawString(line, MARGIN, y);
                y += metrics.getHeight();
            }
        }
        g.dispose();
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(pixels);
        File dir = new File(b.memoryDir == null || b.memoryDir.isEmpty()
                            ? System.getProperty("java.io.tmpdir") : b.memoryDir);
        File file = new File(dir, "view-" + b.id + ".raw");
        File temp = new File(dir, "view-" + b.id + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(bytes.array());
        } finally {
            out.close();
        }
        // A rename, so the library never reads a half-written file.
        if (!temp.renameTo(file)) {
            throw new IOException("Failed to write " + file);
        }
        b.channel.send(new OnPaintMessage(MessageUIDGenerator.generate(), 0, 0, pixels.length * 4,
                width, height, 0, 0, width, height, file.getAbsolutePath(), 1.0));
    }

    /** The text of the blocks under the root, wrapped to the width. */
    static List<String> lines(Element root, final FontMetrics metrics, final int width) {
        final List<String> lines = new ArrayList<String>();
        final StringBuilder block = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    block.append(((TextNode) node).text());
                } else if (node instanceof Element && (((Element) node).isBlock()
                        || "br".equals(((Element) node).normalName()))) {
                    wrap(block, lines, metrics, width);
                }
            }

            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock()) {
                    wrap(block, lines, metrics, width);
                }
            }
        }, root);
        wrap(block, lines, metrics, width);
        return lines;
    }

    private static void wrap(StringBuilder block, List<String> lines, FontMetrics metrics,
                             int width) {
        String line = "";
        for (String word : block.toString().trim().split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && metrics.stringWidth(longer) > width) {
                lines.add(line);
                longer = word;
            }
            line = longer;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        block.setLength(0);
    }
}
