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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays the page's text out in plain lines with Java2D and writes the view's pixels to a memory
 * file (raw native-endian 32-bit ARGB, rows of the view's width), then sends OnPaint pointing at
 * it. Paints on SetBounds, after every load and after DOM changes. Hit tests use the same
 * layout: {@link #layout} and {@link #boxAt}.
 */
final class Painter {

    static final int MARGIN = 8;
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
    private static final Pattern WORD = Pattern.compile("\\S+");
    /** Elements painted as a box in the text: form fields and images. */
    private static final Pattern FIELD = Pattern.compile("input|select|textarea|img");
    private static final int FIELD_WIDTH = 16;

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
        // The device scale factor: the view's pixels are painted this many times larger.
        String forced = Engine.switchValue("--force-device-scale-factor");
        double scale = forced == null ? 1 : Double.parseDouble(forced);
        width = (int) (width * scale);
        height = (int) (height * scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        double zoom = Settings.zoomFactor(b);
        g.scale(scale, scale);
        g.translate(0, -scroll(b));
        g.scale(zoom, zoom);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(FONT);
        int ascent = g.getFontMetrics().getAscent();
        // Unlike Chromium, this stub applies no CSS. Elements hidden by style or by the hidden
        // attribute are still painted, and all text uses one font.
        for (Box box : flow(b, zoom)) {
            if (box.text != null && box.bounds.y * zoom <= b.height + scroll(b)) {
                g.drawString(box.text, box.bounds.x, box.bounds.y + ascent);
                if (FIELD.matcher(box.node.normalName()).matches()) {
                    g.draw(box.bounds);
                }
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
                width, height, 0, 0, width, height, file.getAbsolutePath(), scale));
    }

    /**
     * The page as painted: a box for each run of words of one element on a line (with its text)
     * and for each block element around its lines, in view pixels and layout order.
     */
    static List<Box> layout(Browser b) {
        double zoom = Settings.zoomFactor(b);
        List<Box> boxes = flow(b, zoom);
        int scroll = scroll(b);
        for (Box box : boxes) {
            Rectangle r = box.bounds;
            r.setBounds((int) (r.x * zoom), (int) (r.y * zoom) - scroll,
                    (int) Math.ceil(r.width * zoom), (int) Math.ceil(r.height * zoom));
        }
        return boxes;
    }

    private static int scroll(Browser b) {
        Page page = b.page;
        return page == null ? 0 : page.scrollY;
    }

    /** The page's boxes in page pixels, its lines wrapped to the view's width at the zoom. */
    private static List<Box> flow(Browser b, double zoom) {
        List<Box> boxes = new ArrayList<Box>();
        Page page = b.page;
        if (page != null && page.document != null && page.document.body() != null) {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            g.setFont(FONT);
            NodeTraversor.traverse(new Flow(boxes, g.getFontMetrics(),
                    (int) (b.width / zoom) - 2 * MARGIN), page.document.body());
            g.dispose();
        }
        return boxes;
    }

    /** The text of the blocks under the root, wrapped to the width: a string a line. */
    static List<String> lines(Element root, FontMetrics metrics, int width) {
        List<Box> boxes = new ArrayList<Box>();
        NodeTraversor.traverse(new Flow(boxes, metrics, width), root);
        List<String> lines = new ArrayList<String>();
        int y = -1;
        for (Box box : boxes) {
            if (box.text != null && box.bounds.y == y) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + box.text);
            } else if (box.text != null) {
                lines.add(box.text);
                y = box.bounds.y;
            }
        }
        return lines;
    }

    /** The innermost (smallest) laid-out box at the point, or null. */
    static Box boxAt(Browser b, int x, int y) {
        Box found = null;
        for (Box box : layout(b)) {
            Rectangle r = box.bounds;
            if (r.contains(x, y) && (found == null
                    || r.width * r.height < found.bounds.width * found.bounds.height)) {
                found = box;
            }
        }
        return found;
    }

    /** A laid-out element and its box; text is the run's words, null for a block's box. */
    static final class Box {
        final Element node;
        final Rectangle bounds;
        String text;

        Box(Element node, Rectangle bounds, String text) {
            this.node = node;
            this.bounds = bounds;
            this.text = text;
        }
    }

    /** Lays the text of the blocks under the root out in lines wrapped to the width. */
    private static final class Flow implements NodeVisitor {
        private final List<Box> boxes;
        private final FontMetrics metrics;
        private final int width;
        private final StringBuilder block = new StringBuilder();
        /** Where each text node's text starts in the block, and the element holding it. */
        private final List<Integer> starts = new ArrayList<Integer>();
        private final List<Element> owners = new ArrayList<Element>();
        private final List<Integer> blockTops = new ArrayList<Integer>();
        private int y = MARGIN;

        Flow(List<Box> boxes, FontMetrics metrics, int width) {
            this.boxes = boxes;
            this.metrics = metrics;
            this.width = width;
        }

        public void head(Node node, int depth) {
            if (node instanceof TextNode
                    && ((Element) node.parentNode()).closest("select, textarea") == null) {
                starts.add(block.length());
                owners.add((Element) node.parentNode());
                block.append(((TextNode) node).text());
            } else if (node instanceof Element && field((Element) node) != null) {
                starts.add(block.length());
                owners.add((Element) node);
                block.append(' ').append(field((Element) node)).append(' ');
            } else if (node instanceof Element && (((Element) node).isBlock()
                    || "br".equals(((Element) node).normalName()))) {
                wrap();
                blockTops.add(y);
            }
        }

        public void tail(Node node, int depth) {
            if (node instanceof Element && (((Element) node).isBlock()
                    || "br".equals(((Element) node).normalName()))) {
                wrap();
                int top = blockTops.remove(blockTops.size() - 1);
                if (y > top && ((Element) node).isBlock()) {
                    boxes.add(new Box((Element) node, new Rectangle(MARGIN, top, width, y - top),
                            null));
                }
            }
        }

        /** Places the block's words: a line ends where the next word would pass the width. */
        private void wrap() {
            String line = "";
            Box run = null;
            Matcher word = WORD.matcher(block);
            while (word.find()) {
                String longer = line.isEmpty() ? word.group() : line + " " + word.group();
                if (!line.isEmpty() && metrics.stringWidth(longer) > width) {
                    y += metrics.getHeight();
                    line = "";
                    longer = word.group();
                    run = null;
                }
                Element owner = owners.get(owner(word.start()));
                if (run != null && run.node == owner) {
                    run.text += " " + word.group();
                    run.bounds.width = metrics.stringWidth(longer) + MARGIN - run.bounds.x;
                } else {
                    int x = MARGIN + (line.isEmpty() ? 0 : metrics.stringWidth(line + " "));
                    run = new Box(owner, new Rectangle(x, y, metrics.stringWidth(word.group()),
                            metrics.getHeight()), word.group());
                    boxes.add(run);
                }
                line = longer;
            }
            if (!line.isEmpty()) {
                y += metrics.getHeight();
            }
            block.setLength(0);
            starts.clear();
            owners.clear();
        }

        /**
         * What a form field or image shows in the text: its value, selected option or alt text as
         * one word, padded with no-break spaces to a field's width; null for other elements.
         */
        private static String field(Element e) {
            String name = e.normalName();
            String type = e.attr("type").toLowerCase();
            if (!FIELD.matcher(name).matches() || "hidden".equals(type)) {
                return null;
            }
            Element option = e.selectFirst("option[selected]");
            option = option != null ? option : e.selectFirst("option");
            // Unlike Chromium, which draws the picture, an img shows only its alt text in a box.
            String shown = "img".equals(name) ? e.attr("alt") : "select".equals(name)
                           ? (option == null ? "" : option.text())
                           : "password".equals(type) ? e.val().replaceAll(".", "*") : e.val();
            StringBuilder text = new StringBuilder(shown.replaceAll("\\s", "\u00A0"));
            while (text.length() < FIELD_WIDTH) {
                text.append('\u00A0');
            }
            return text.toString();
        }

        private int owner(int offset) {
            int i = starts.size() - 1;
            while (starts.get(i) > offset) {
                i--;
            }
            return i;
        }
    }
}
