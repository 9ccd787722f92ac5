// Stand-in for the engine process: XPath on the page's documents.
package engine;

import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EvaluateXPathMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetXPathRequestResultMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.w3c.dom.NodeList;

import java.util.Collections;
import java.util.List;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Evaluates XPath against a context node with jsoup's W3C DOM view of its document and the JDK's
 * XPath, keeps the result under an id and answers the library's reads of it.
 */
final class XPaths implements Engine.Handler {

    /** The reads of a result, in the library's request numbers (0 = its type). */
    private static final int NUMBER = 1;
    private static final int BOOLEAN = 2;
    private static final int STRING = 3;
    private static final int SINGLE_NODE = 4;
    private static final int NEXT_ITEM = 5;
    private static final int SNAPSHOT = 6;

    /** An evaluated expression: its result type and value, and the iterator's position. */
    static final class Result {
        int type;
        double number;
        boolean bool;
        String string = "";
        List<Node> nodes = Collections.emptyList();
        int next;
    }

    private XPaths() {
    }

    static void register() {
        XPaths xpaths = new XPaths();
        Engine.on(MessageType.EvaluateXPath, xpaths);
        Engine.on(MessageType.GetXPathRequestResult, xpaths);
    }

    public void handle(Browser b, Message message) {
        Dom.State s = Dom.state(b);
        if (message instanceof EvaluateXPathMessage) {
            EvaluateXPathMessage evaluate = (EvaluateXPathMessage) message;
            long id = -1;
            String error = "";
            Result result = null;
            try {
                result = evaluate(s.node(evaluate.getContextNodePtr()), evaluate.getExpression(),
                        evaluate.getResultType());
                id = Dom.newId();
                s.results.put(id, result);
            } catch (Exception e) {
                error = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
                error = error == null ? e.toString() : error;
            }
            b.render.send(new EvaluateXPathMessage(message.getUID(), evaluate.getExpression(),
                    evaluate.getContextNodePtr(), id,
                    result == null ? evaluate.getResultType() : result.type, error));
            return;
        }
        GetXPathRequestResultMessage request = (GetXPathRequestResultMessage) message;
        Result r = s.results.get(request.getHandle());
        int read = request.getRequestType();
        String error = r == null ? "No such XPath result." : !readable(r.type, read)
                       ? "The result is not of the type read." : "";
        if (r == null) {
            r = new Result();
        }
        boolean ok = error.isEmpty();
        // A browser's iterator fails on its next read once the document changes. Here the stored
        // node list is never invalidated, so later reads keep stepping through the old nodes.
        long next = ok && read == NEXT_ITEM && r.next < r.nodes.size()
                    ? s.id(r.nodes.get(r.next++)) : 0;
        b.render.send(new GetXPathRequestResultMessage(message.getUID(), request.getHandle(),
                read, error, r.type, r.number, r.bool, r.string,
                ok && !r.nodes.isEmpty() ? s.id(r.nodes.get(0)) : 0, next,
                ok && read == SNAPSHOT ? s.refs(r.nodes) : ""));
    }

    private static boolean readable(int type, int read) {
        XPathResultType t = XPathResultType.from(type);
        switch (read) {
            case NUMBER:
                return t == XPathResultType.NUMBER_TYPE;
            case BOOLEAN:
                return t == XPathResultType.BOOLEAN_TYPE;
            case STRING:
                return t == XPathResultType.STRING_TYPE;
            case SINGLE_NODE:
                return t == XPathResultType.ANY_UNORDERED_NODE_TYPE
                       || t == XPathResultType.FIRST_ORDERED_NODE_TYPE;
            case NEXT_ITEM:
                return t == XPathResultType.UNORDERED_NODE_ITERATOR_TYPE
                       || t == XPathResultType.ORDERED_NODE_ITERATOR_TYPE;
            case SNAPSHOT:
                return t == XPathResultType.UNORDERED_NODE_SNAPSHOT_TYPE
                       || t == XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE;
            default:
                return true;
        }
    }

    /**
     * Evaluates as the type asked for; for any type, a node-set gives an unordered iterator and
     * other values their type from the expression's form.
     */
    private static Result evaluate(Node context, String expression, int type)
            throws XPathExpressionException {
        if (context == null) {
            throw new XPathExpressionException("No such context node.");
        }
        W3CDom w3c = new W3CDom().namespaceAware(false);
        Element element = (Element) (context instanceof Element ? context : context.parent());
        // Only the subtree of this element goes into the W3C copy. For any context other than the
        // document itself, / and // and the ancestor axes therefore see that subtree as the whole
        // document. A browser evaluates them against the full live document.
        org.w3c.dom.Document document = w3c.fromJsoup(element);
        org.w3c.dom.Node node = context instanceof Document ? document : w3c.contextNode(document);
        XPath xpath = XPathFactory.newInstance().newXPath();
        Result result = new Result();
        result.type = type;
        if (type == XPathResultType.ANY_TYPE.getValue()) {
            try {
                result.nodes = w3c.sourceNodes((NodeList) xpath.evaluate(expression, node,
                        XPathConstants.NODESET), Node.class);
                result.type = XPathResultType.UNORDERED_NODE_ITERATOR_TYPE.getValue();
                return result;
            } catch (XPathExpressionException e) {
                // A browser gives a non-node-set ANY_TYPE result the type of the value it actually
                // computed. This stub guesses the type from the expression's text instead, so an
                // expression naturalType misreads is converted to the wrong type.
                result.type = naturalType(expression).getValue();
            }
        }
        QName as = result.type == XPathResultType.NUMBER_TYPE.getValue() ? XPathConstants.NUMBER
                   : result.type == XPathResultType.STRING_TYPE.getValue() ? XPathConstants.STRING
                   : result.type == XPathResultType.BOOLEAN_TYPE.getValue() ? XPathConstants.BOOLEAN
                   : XPathConstants.NODESET;
        Object value = xpath.evaluate(expression, node, as);
        if (value instanceof Double) {
            result.number = (Double) value;
        } else if (value instanceof String) {
            result.string = (String) value;
        } else if (value instanceof Boolean) {
            result.bool = (Boolean) value;
        } else {
            result.nodes = w3c.sourceNodes((NodeList) value, Node.class);
        }
        return result;
    }

    /**
     * The type of an expression that gives no node-set: boolean for a comparison or a boolean
     * function, number for arithmetic, a number or a number function, else string.
     */
    private static XPathResultType naturalType(String expression) {
        StringBuilder top = new StringBuilder(" ");
        int depth = 0;
        for (char c : expression.replaceAll("'[^']*'|\"[^\"]*\"", "''").toCharArray()) {
            depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
            if (depth == 0 && c != ')' && c != ']') {
                top.append(c);
            }
        }
        String text = top.append(' ').toString();
        String function = text.trim();
        if (text.matches("(?s).*([=<>]|\\sor\\s|\\sand\\s).*")
                || function.matches("not|true|false|boolean|contains|starts-with|lang")) {
            return XPathResultType.BOOLEAN_TYPE;
        }
        if (text.matches("(?s).*([+*]|\\s-|-\\s|\\sdiv\\s|\\smod\\s).*") || function.matches(
                "-?[0-9.]+|count|sum|number|string-length|position|last|floor|ceiling|round")) {
            return XPathResultType.NUMBER_TYPE;
        }
        return XPathResultType.STRING_TYPE;
    }
}
