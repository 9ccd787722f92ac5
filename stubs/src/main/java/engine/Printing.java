// Stand-in for the engine process: printing a page, to PDF files.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPrintingDoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;
import org.jsoup.nodes.Element;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.teamdev.jxbrowser.chromium.internal.PrintSettingsImpl.PAGE_MARGINS_CUSTOM;
import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Prints the page shown: asks the library for the settings (OnRequestPrintSettings, answered by
 * RequestPrintSettingsReply), then prints and reports OnPrintingDone. The stand-in has no printer
 * drivers; its one printer is the PDF file: a device name ending in ".pdf" is the path of the PDF
 * to write (A4, the page's text in Helvetica 11 pt, landscape and margins obeyed). Printing to
 * any other device fails; a cancelled print does nothing.
 */
final class Printing {

    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final int MARGINS_NONE = 1;
    private static final int DEFAULT_MARGIN = 36;
    private static final int FONT_SIZE = 11;
    private static final int LEADING = 14;
    private static final AtomicInteger requests = new AtomicInteger();

    private Printing() {
    }

    static void register() {
        Engine.on(MessageType.Print, new Engine.Handler() {
            public void handle(Browser browser, Message message) {
                print(browser);
            }
        });
    }

    /** Prints the page shown, as {@code print()} and script's {@code window.print()} ask. */
    static void print(Browser b) {
        int requestId = requests.incrementAndGet();
        RequestPrintSettingsReplyMessage settings = (RequestPrintSettingsReplyMessage) b.channel.post(
                new OnRequestPrintSettingsMessage(generate(), requestId, "", 0, 0, 0, 0, 0, 0, 0,
                                                  false, false, 1, ""),
                MessageType.RequestPrintSettingsReply);
        if (settings == null || settings.isCancel()) {
            Engine.log("Print " + requestId + " cancelled");
            return;
        }
        String device = settings.getDeviceName();
        boolean success = false;
        if (device != null && device.toLowerCase().endsWith(".pdf")) {
            try {
                Resources.write(new File(device), pdf(b.page, settings));
                success = true;
            } catch (IOException e) {
                Engine.log("Print to " + device + " failed: " + e);
            }
        } else {
            Engine.log("No printer '" + device + "' in the stand-in; print " + requestId + " failed");
        }
        b.channel.send(new OnPrintingDoneMessage(generate(), requestId, success));
    }

    private static byte[] pdf(Page page, RequestPrintSettingsReplyMessage settings)
            throws IOException {
        boolean landscape = settings.isLandscape();
        // The sheet is always A4 in points, 595 by 842, swapped for landscape. Chromium uses the
        // paper size from the print settings instead.
        int width = landscape ? 842 : 595;
        int height = landscape ? 595 : 842;
        int type = settings.getMarginType();
        int margin = type == MARGINS_NONE ? 0 : DEFAULT_MARGIN;
        int left = type == PAGE_MARGINS_CUSTOM ? settings.getCustomMarginLeft() : margin;
        int right = type == PAGE_MARGINS_CUSTOM ? settings.getCustomMarginRight() : margin;
        int top = type == PAGE_MARGINS_CUSTOM ? settings.getCustomMarginTop() : margin;
        int bottom = type == PAGE_MARGINS_CUSTOM ? settings.getCustomMarginBottom() : margin;
        Element body = page == null || page.document == null ? null : page.document.body();
        List<String> lines = Collections.emptyList();
        if (body != null) {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            FontMetrics metrics = g.getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE));
            // Only the page's text is printed, as plain wrapped lines with no images, styles or
            // layout. Chromium instead prints the page as it renders it.
            lines = Painter.lines(body, metrics, width - left - right);
            g.dispose();
        }
        int perPage = Math.max(1, (height - top - bottom) / LEADING);
        int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        out.write("%PDF-1.4\n".getBytes(LATIN_1));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        object(out, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica"
                + " /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder("BT /F1 " + FONT_SIZE + " Tf " + LEADING
                    + " TL " + left + " " + (height - top - FONT_SIZE) + " Td\n");
            for (String line : lines.subList(Math.min(lines.size(), i * perPage),
                    Math.min(lines.size(), (i + 1) * perPage))) {
                text.append('(').append(line.replaceAll("([\\\\()])", "\\\\$1")).append(") Tj T*\n");
            }
            text.append("ET");
            object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " "
                    + height + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            object(out, offsets, "<< /Length " + text.toString().getBytes(LATIN_1).length
                    + " >>\nstream\n" + text + "\nendstream");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1)
                + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(LATIN_1));
        return out.toByteArray();
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body)
            throws IOException {
        offsets.add(out.size());
        out.write((offsets.size() + " 0 obj\n" + body + "\nendobj\n").getBytes(LATIN_1));
    }
}
