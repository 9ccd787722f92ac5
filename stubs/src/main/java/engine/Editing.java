// Stand-in for the engine process: focus, selection, editing commands and find text.
package engine;

import com.teamdev.jxbrowser.chromium.StopFindAction;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteCommandMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FindTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsCommandEnabledMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSearchCompleteMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopFindingMessage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * A page's focus (the editable element clicked or autofocused) and selection (a range of a
 * document's body text or of the focused element's value): the editing commands acting on them
 * (SelectAll, Unselect, Copy, Cut, Delete, Paste, InsertText, InsertHTML, Undo, Redo), the
 * selected text, and finding text in the page's documents.
 */
final class Editing implements Engine.Handler {

    /** The stand-in's clipboard, shared by its browsers. */
    private static volatile String clipboard;

    /** An element's value and selection before an edit, to go back to. */
    static final class Edit {
        final Element input;
        final String value;
        final int start;
        final int end;

        Edit(Element input, String value, int start, int end) {
            this.input = input;
            this.value = value;
            this.start = start;
            this.end = end;
        }
    }

    private Editing() {
    }

    static void register() {
        Editing editing = new Editing();
        MessageType[] types = {MessageType.ExecuteCommand, MessageType.IsCommandEnabled,
                MessageType.GetSelectedText, MessageType.FindText, MessageType.StopFinding};
        for (MessageType type : types) {
            Engine.on(type, editing);
        }
    }

    /** Text inputs and text areas that are neither disabled nor read-only. */
    static boolean editable(Node node) {
        if (!(node instanceof Element)) {
            return false;
        }
        Element element = (Element) node;
        // Contenteditable elements are never editable here, unlike in Chromium.
        return !element.hasAttr("disabled") && !element.hasAttr("readonly")
               && ("textarea".equals(element.normalName()) || "input".equals(element.normalName())
                   && element.attr("type").toLowerCase(Locale.ENGLISH)
                           .matches("|text|search|url|tel|email|password|number"));
    }

    /** Focuses the element (null for none) with the caret at its end. */
    static void focus(Dom.State s, Element element) {
        // A focus change fires no focus or blur events here, unlike the DOM.
        s.focus = element;
        int end = element == null ? 0 : element.val().length();
        select(s, element, end, end);
    }

    static void select(Dom.State s, Node scope, int start, int end) {
        s.scope = scope;
        s.start = start;
        s.end = end;
    }

    public void handle(Browser b, Message message) {
        Dom.State s = Dom.state(b);
        int uid = message.getUID();
        switch (message.getType()) {
            case ExecuteCommand:
                ExecuteCommandMessage run = (ExecuteCommandMessage) message;
                b.render.send(new ExecuteCommandMessage(uid, run.getFrameId(), run.getCommand(),
                        run.getValue(), command(s, document(s, run.getFrameId()),
                                run.getCommand(), run.getValue(), true)));
                break;
            case IsCommandEnabled:
                IsCommandEnabledMessage enabled = (IsCommandEnabledMessage) message;
                b.render.send(new IsCommandEnabledMessage(uid, enabled.getCommand(),
                        command(s, document(s, -2), enabled.getCommand(), null, false)));
                break;
            case GetSelectedText:
                GetSelectedTextMessage get = (GetSelectedTextMessage) message;
                Document document = document(s, get.getFrameId());
                b.render.send(new GetSelectedTextMessage(uid, get.getFrameId(),
                        s.scope != null && s.scope.ownerDocument() == document ? selected(s) : ""));
                break;
            case FindText:
                find(b, s, (FindTextMessage) message);
                break;
            default:
                stopFinding(s, ((StopFindingMessage) message).getAction());
                break;
        }
    }

    /** A frame's document; for -2 (the focused frame) the one with the focus or selection. */
    private static Document document(Dom.State s, long frameId) {
        Node focused = s.focus != null ? s.focus : s.scope;
        Document document = frameId == -2 && focused != null ? focused.ownerDocument() : null;
        return document != null ? document : Frames.document(s, frameId);
    }

    /** The text a selection is a range of: a document's body text or an element's value. */
    private static String text(Node scope) {
        if (scope instanceof Document) {
            Element body = ((Document) scope).body();
            return body == null ? "" : body.text();
        }
        return scope == null ? "" : ((Element) scope).val();
    }

    static String selected(Dom.State s) {
        String text = text(s.scope);
        int end = Math.min(s.end, text.length());
        return text.substring(Math.min(s.start, end), end);
    }

    /** Whether the command can act on the document now; runs it too when asked to. */
    private static boolean command(Dom.State s, Document document, String command, String value,
                                   boolean run) {
        if (document == null) {
            return false;
        }
        Element input = s.focus != null && s.focus.ownerDocument() == document ? s.focus : null;
        boolean inInput = input != null && s.scope == input;
        String selected = s.scope != null && s.scope.ownerDocument() == document ? selected(s) : "";
        int caret = inInput ? Math.min(s.start, input.val().length()) : 0;
        boolean enabled;
        if ("SelectAll".equals(command)) {
            enabled = true;
            Node scope = input != null ? input : document;
            if (run) {
                select(s, scope, 0, text(scope).length());
            }
        } else if ("Unselect".equals(command)) {
            enabled = !selected.isEmpty();
            if (run && enabled) {
                select(s, input, caret, caret);
            }
        } else if ("Copy".equals(command) || "Cut".equals(command)) {
            enabled = !selected.isEmpty() && ("Copy".equals(command) || inInput);
            if (run && enabled) {
                // Copy and Cut leave the system clipboard as it was, unlike Chromium.
                clipboard = selected;
                if ("Cut".equals(command)) {
                    replace(s, input, "");
                }
            }
        } else if ("Delete".equals(command)) {
            enabled = inInput && (!selected.isEmpty() || caret > 0);
            if (run && enabled) {
                if (selected.isEmpty()) {
                    // One char goes, so half of a surrogate pair can stay behind, where Chromium
                    // deletes a whole character.
                    select(s, input, caret - 1, caret);
                }
                replace(s, input, "");
            }
        } else if ("Paste".equals(command) || "InsertText".equals(command)
                || "InsertHTML".equals(command)) {
            String text = "Paste".equals(command) ? clipboard : value == null ? null
                          : "InsertHTML".equals(command) ? Jsoup.parseBodyFragment(value).text()
                          : value;
            enabled = inInput && (text != null || !run && !"Paste".equals(command));
            if (run && enabled) {
                // A maxlength attribute is not applied, unlike Chromium, which cuts the inserted
                // text to fit.
                replace(s, input, text);
            }
        } else if ("Undo".equals(command) || "Redo".equals(command)) {
            List<Edit> from = "Undo".equals(command) ? s.undo : s.redo;
            enabled = !from.isEmpty();
            if (run && enabled) {
                Edit edit = from.remove(from.size() - 1);
                ("Undo".equals(command) ? s.redo : s.undo).add(new Edit(edit.input,
                        edit.input.val(), s.start, s.end));
                edit.input.val(edit.value);
                s.focus = edit.input;
                select(s, edit.input, edit.start, edit.end);
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    /** Puts the text in place of the selection in the element, which can be undone. */
    static void replace(Dom.State s, Element input, String text) {
        String value = input.val();
        int end = Math.min(s.end, value.length());
        int start = Math.min(s.start, end);
        s.undo.add(new Edit(input, value, start, end));
        s.redo.clear();
        input.val(value.substring(0, start) + text + value.substring(end));
        select(s, input, start + text.length(), start + text.length());
    }

    private static List<Document> documents(Dom.State s) {
        List<Document> documents = new ArrayList<Document>();
        if (s.document != null) {
            documents.add(s.document);
        }
        documents.addAll(s.frames.values());
        return documents;
    }

    /** The matches of the text in the documents' body text: {document index, offset}. */
    private static List<int[]> matches(List<Document> documents, String query, boolean matchCase) {
        List<int[]> found = new ArrayList<int[]>();
        String what = matchCase ? query : query.toLowerCase(Locale.ENGLISH);
        for (int d = 0; d < documents.size() && !what.isEmpty(); d++) {
            String text = matchCase ? text(documents.get(d))
                          : text(documents.get(d)).toLowerCase(Locale.ENGLISH);
            for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + what.length())) {
                found.add(new int[]{d, i});
            }
        }
        return found;
    }

    /**
     * Counts the matches; the first (the last going backward) is current, or, when the same
     * search is repeated, the next one in its direction, wrapping around.
     */
    private static void find(Browser b, Dom.State s, FindTextMessage find) {
        String query = find.getSearchText() == null ? "" : find.getSearchText();
        int count = matches(documents(s), query, find.isMatchCase()).size();
        int step = find.isForward() ? 1 : -1;
        boolean again = query.equals(s.findText) && find.isMatchCase() == s.findCase;
        s.findIndex = count == 0 ? -1 : !again ? (find.isForward() ? 0 : count - 1)
                      : ((s.findIndex + step) % count + count) % count;
        s.findText = query;
        s.findCase = find.isMatchCase();
        b.channel.send(new OnSearchCompleteMessage(generate(), find.getRequestId(),
                s.findIndex + 1, count));
    }

    /** Ends the find session, selecting the current match or clearing the selection. */
    private static void stopFinding(Dom.State s, int action) {
        if (action == StopFindAction.KEEP_SELECTION.getValue() && s.findIndex >= 0) {
            List<Document> documents = documents(s);
            List<int[]> found = matches(documents, s.findText, s.findCase);
            if (s.findIndex < found.size()) {
                int[] match = found.get(s.findIndex);
                select(s, documents.get(match[0]), match[1], match[1] + s.findText.length());
            }
        } else if (action == StopFindAction.CLEAR_SELECTION.getValue()) {
            focus(s, s.focus);
        }
        s.findText = null;
        s.findIndex = -1;
    }
}
