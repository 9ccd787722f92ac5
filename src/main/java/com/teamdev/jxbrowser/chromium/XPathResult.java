package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMFactory;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetXPathRequestResultMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code XPathResult} something like wrapper around XPath query result.
 * It can represent any of the types of data that an {@code XPathResult} can contain,
 * such as
 * <pre>{@code
 *   1) result type;
 *   2) number;
 *   3) string;
 *   4) boolean;
 *   5) a single node;
 *   6) an iterator of nodes;
 *   7) a snapshot of nodes;
 *   8) an error.
 * }</pre>
 */
public class XPathResult {

    /**
     * A negative handle marks an invalid result; every query method checks it before touching the
     * channel.
     */
    private final long handle;
    private final Channel channel;
    private final DOMFactory domFactory;
    private final XPathIterator iterator;
    /**
     * Starts as the constructor's error and is overwritten by each native reply, so it reflects
     * the most recent request only.
     */
    private String errorMessage;
    /**
     * Initially empty; replaced once by getSnapshotNodes with the list built from the native
     * reply.
     */
    private List<DOMNode> snapshotNodes;

    /**
     * Constructs {@code XPathResult}.
     *
     * @param channel message channel between the Java and the native CPP counterpart.
     * @param factory the factory which creates {@code DOMNode}s.
     * @param handle  the handle of native CPP result.
     * @param error   the error message.
     */
    public XPathResult(Channel channel, DOMFactory factory, long handle, String error) {
        this.channel = channel;
        this.domFactory = factory;
        this.handle = handle;
        this.errorMessage = error;
        // Starts empty so that getSnapshotNodes can use emptiness as its "not fetched yet" test
        // and never returns null.
        this.snapshotNodes = new ArrayList<DOMNode>();
        // A single iterator instance is shared; every call to getIterator on a valid iterator
        // result returns this same object.
        this.iterator = new NodeIterator();
    }

    /**
     * Obtains the result type of the query operation.
     *
     * @return the result type enumeration.
     */
    public XPathResultType getResultType() {
        // An invalid result yields null here, so the is-type checks below all return false for it.
        if (!isValid()) {
            return null;
        }
        GetXPathRequestResultMessage result =
                channel.post(createRequest(RequestType.RESULT_TYPE));
        // Each native reply replaces the stored error, so isError reports on the last request made
        // through this object.
        errorMessage = result.getErrorMsg();
        // from returns null for a code outside the known range, which callers then compare like an
        // invalid result.
        return XPathResultType.from(result.getResultType());
    }

    /**
     * Obtains the numeric result value. Returns {@code 0} if the result is not valid.
     *
     * @return the numeric result value.
     */
    public double getNumber() {
        if (!isValid()) {
            return 0.0d;
        }
        GetXPathRequestResultMessage result =
                channel.post(createRequest(RequestType.NUMBER_VALUE));
        errorMessage = result.getErrorMsg();
        return result.getNumberValue();
    }

    /**
     * Determines is that query operation returned a number.
     *
     * @return {@code true} if result type is a number, {@code false} otherwise.
     */
    public boolean isNumber() {
        // This costs one round trip over the channel per call.
        final boolean isNumber = (getResultType() == XPathResultType.NUMBER_TYPE);
        if (isNumber) {
            return true;
        }
        return false;
    }

    /**
     * Obtains textual result value. Returns an empty string if the result is not valid.
     *
     * @return the text result value.
     */
    public String getString() {
        if (!isValid()) {
            return "";
        }
        GetXPathRequestResultMessage result =
                channel.post(createRequest(RequestType.STRING_VALUE));
        errorMessage = result.getErrorMsg();
        return result.getStringValue();
    }

    /**
     * Determines is that query operation returned a string.
     *
     * @return {@code true} if result type is a string, {@code false} otherwise.
     */
    public boolean isString() {
        final boolean isString = (getResultType() == XPathResultType.STRING_TYPE);
        if (isString) {
            return true;
        }
        return false;
    }

    /**
     * Obtains boolean result value. Returns {@code false} if the result is not valid.
     *
     * @return the boolean result value.
     */
    public boolean getBoolean() {
        if (!isValid()) {
            return false;
        }
        GetXPathRequestResultMessage result =
                channel.post(createRequest(RequestType.BOOLEAN_VALUE));
        errorMessage = result.getErrorMsg();
        return result.getBooleanValue();
    }

    /**
     * Determines is that query operation returned a boolean value.
     *
     * @return {@code true} if result type is a boolean, {@code false} otherwise.
     */
    public boolean isBoolean() {
        final boolean isBoolean = (getResultType() == XPathResultType.BOOLEAN_TYPE);
        if (isBoolean) {
            return true;
        }
        return false;
    }

    /**
     * Obtains a single node result value. Returns {@code null} if the result is not valid.
     *
     * @return the single node result value.
     */
    public DOMNode getSingleNode() {
        if (!isValid()) {
            return null;
        }
        GetXPathRequestResultMessage result =
                channel.post(createRequest(RequestType.SINGLE_NODE_VALUE));
        errorMessage = result.getErrorMsg();
        // The node is created from whatever the reply carries, even when the reply also sets an
        // error.
        return domFactory.createElement(result.getSingleNodeValue());
    }

    /**
     * Determines is that query operation returned a single node.
     *
     * @return {@code true} if result type is a single node, {@code false} otherwise.
     */
    public boolean isSingleNode() {
        // getResultType is called up to twice here, so this can cost two round trips, and each one
        // refreshes the error message.
        return (getResultType() == XPathResultType.FIRST_ORDERED_NODE_TYPE)
                || (getResultType() == XPathResultType.ANY_UNORDERED_NODE_TYPE);
    }

    /**
     * Obtains {@link XPathIterator}. The iterator is returned as long as the result type is
     * {@link XPathResultType#ORDERED_NODE_ITERATOR_TYPE} or
     * {@link XPathResultType#UNORDERED_NODE_ITERATOR_TYPE}, otherwise {@code null} is returned.
     *
     * @return the iterator.
     */
    public XPathIterator getIterator() {
        // isIterator asks the native side for the type again, so this check costs up to three
        // requests on a valid result.
        if (isValid() && isIterator()) {
            return iterator;
        }
        return null;
    }

    /**
     * Determines is that query operation returned an iterator.
     *
     * @return {@code true} if result type is an iterator, {@code false} otherwise.
     */
    public boolean isIterator() {
        return (getResultType() == XPathResultType.ORDERED_NODE_ITERATOR_TYPE)
                || (getResultType() == XPathResultType.UNORDERED_NODE_ITERATOR_TYPE);
    }

    /**
     * Obtains snapshot nodes. The nodes are requested once and then cached; if the result
     * is not valid, the current (initially empty) list is returned.
     *
     * @return the snapshot nodes.
     */
    public List<DOMNode> getSnapshotNodes() {
        // The list is returned directly, so callers share the cached instance.
        if (!isValid()) {
            return snapshotNodes;
        }
        // An empty reply leaves the list empty, so a snapshot with no nodes is fetched again on
        // every call.
        if (snapshotNodes.isEmpty()) {
            GetXPathRequestResultMessage result =
                    channel.post(createRequest(RequestType.SNAPSHOT_NODES));
            errorMessage = result.getErrorMsg();
            snapshotNodes = domFactory.createNodes(result.getSnapshotNodes());
        }
        return snapshotNodes;
    }

    /**
     * Determines is that query operation returned snapshot nodes.
     *
     * @return {@code true} if result type is a snapshot nodes, {@code false} otherwise.
     */
    public boolean isSnapshotNodes() {
        return (getResultType() == XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE)
                || (getResultType() == XPathResultType.UNORDERED_NODE_SNAPSHOT_TYPE);
    }

    /**
     * Determines is that query operation returned an error.
     *
     * @return {@code true} if error is occurred, {@code false} otherwise.
     */
    public boolean isError() {
        // Throws NullPointerException if the constructor was given a null error and no request has
        // replaced it since.
        if (!errorMessage.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Obtains the error message.
     *
     * @return the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Determines is the result valid.
     *
     * @return {@code true} if result is valid, {@code false} otherwise.
     */
    private boolean isValid() {
        // Zero counts as a valid handle; only negative values are rejected.
        if (handle >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Creates the instance of GetXPathRequestResult native command.
     *
     * @param requestType the type of the request to the native XPath result instance.
     * @return the native command.
     */
    private GetXPathRequestResultMessage createRequest(RequestType requestType) {
        // Each request gets a fresh message id from the generator, so repeated requests for the
        // same value are never merged.
        return new GetXPathRequestResultMessage(
                MessageUIDGenerator.generate(),
                handle,
                requestType.getValue()
        );
    }

    /**
     * Models the kind of the requests to the native XPath result instance.
     */
    private enum RequestType {
        /**
         * These integers are the request codes the native side reads; changing them breaks the
         * protocol.
         */
        RESULT_TYPE(0),
        NUMBER_VALUE(1),
        BOOLEAN_VALUE(2),
        STRING_VALUE(3),
        SINGLE_NODE_VALUE(4),
        NEXT_ITEM(5),
        SNAPSHOT_NODES(6);

        private final int value;

        private RequestType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Always tied to the enclosing result: it reuses its channel, handle and factory and writes
     * into its error message.
     */
    private final class NodeIterator implements XPathIterator {

        @Override
        public XPathIteratorItem getNextItem() {
            // A new item is created per call, but no request is made until getNode is invoked.
            return new XPathIteratorItem() {
                @Override
                public DOMNode getNode() {
                    // Every getNode call advances the native iterator by one, so calling it twice
                    // on one item skips a node.
                    GetXPathRequestResultMessage result =
                            channel.post(createRequest(RequestType.NEXT_ITEM));
                    errorMessage = result.getErrorMsg();
                    return domFactory.createElement(result.getNextItem());
                }

                @Override
                public boolean isError() {
                    // Delegates to the enclosing result, so the error reported is from the most
                    // recent request of any kind, not only this item.
                    return XPathResult.this.isError();
                }

                @Override
                public String getErrorMessage() {
                    return XPathResult.this.getErrorMessage();
                }
            };
        }
    }

}
