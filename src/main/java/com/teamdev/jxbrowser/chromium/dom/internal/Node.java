/*
 * Implements the DOM node operations by posting one message per call through the node's channel
 * and reading the answer from the returned message. Names and values come back as strings;
 * parents, children and element searches come back as pointer strings that the factory turns into
 * node wrappers. Tree changes take other nodes' native pointers by casting them to NodePtr, and
 * only the node type is held locally. Every public method holds this object's lock, the same lock
 * EventTarget uses for listener changes and event lookup, so calls on one node run one at a time.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AppendChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.InsertChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorAllMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNodeValueMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SimulateClickMessage;

import java.util.List;

/**
 * This class implements the DOMNode interface.
 *
 */
public class Node extends EventTarget implements DOMNode {
  /**
   * Fixed at construction; getNodeType returns it without asking the engine.
   */
  private final DOMNodeType nodeType;

  public Node(long ptr, DOMFactory factory, DOMContext context, DOMNodeType nodeType) {
    super(ptr, factory, context);
    this.nodeType = nodeType;
  }

  @Override
  public synchronized String getNodeName() {
    // The empty string fills the result slot of the request; the answer is read from the returned
    // message.
    GetNodeDataMessage message = post(new GetNodeDataMessage(
            MessageUIDGenerator.generate(),
            GetNodeDataMessage.Flag.GetNodeName,
            getPtr(),
            ""
    ));
    return message.getResult();
  }

  @Override
  public synchronized String getNodeValue() {
    GetNodeDataMessage message = post(new GetNodeDataMessage(
            MessageUIDGenerator.generate(),
            GetNodeDataMessage.Flag.GetNodeValue,
            getPtr(),
            ""
    ));
    return message.getResult();
  }

  @Override
  public synchronized DOMNodeType getNodeType() {
    return nodeType;
  }

  @Override
  public synchronized DOMNode getParent() {
    GetNodeDataMessage message = post(new GetNodeDataMessage(
            MessageUIDGenerator.generate(),
            GetNodeDataMessage.Flag.GetParent,
            getPtr(),
            ""
    ));
    // The factory turns the returned pointer string into a node wrapper.
    return getFactory().createNode(message.getResult());
  }

  @Override
  public synchronized List<DOMNode> getChildren() {
    GetNodeDataMessage message = post(new GetNodeDataMessage(
            MessageUIDGenerator.generate(),
            GetNodeDataMessage.Flag.GetChildren,
            getPtr(),
            ""
    ));
    return getFactory().createNodes(message.getResult());
  }

  @Override
  public synchronized List<DOMNode> getElementsByTagName(String tagName) {
    return fetchElements(GetElementsMessage.Flag.GetElementsByTagName, tagName);
  }

  /**
   * Shared by the three getElementsBy methods, which differ only in the flag. The query is sent as
   * given, without a null check, and the trailing empty string is the slot the answer fills.
   */
  private List<DOMNode> fetchElements(GetElementsMessage.Flag flag, String query) {
    GetElementsMessage message = post(new GetElementsMessage(
            MessageUIDGenerator.generate(),
            flag,
            getPtr(),
            query,
            ""
    ));
    String elementsPtr = message.getElementPointers();
    return getFactory().createNodes(elementsPtr);
  }

  @Override
  public synchronized List<DOMNode> getElementsByName(String name) {
    return fetchElements(GetElementsMessage.Flag.GetElementsByName, name);
  }

  @Override
  public synchronized List<DOMNode> getElementsByClassName(String className) {
    return fetchElements(GetElementsMessage.Flag.GetElementsByClassName, className);
  }

  @Override
  public synchronized void click() {
    // Sent rather than posted: no reply is read, so the method returns without any result from the
    // click.
    getChannel().send(new SimulateClickMessage(MessageUIDGenerator.generate(), getPtr()));
  }

  @Override
  public synchronized boolean insertChild(DOMNode node, DOMNode beforeNode) {
    if (node == null) {
      throw new IllegalArgumentException("The node parameter cannot be null.");
    }
    if (beforeNode == null) {
      throw new IllegalArgumentException("The beforeNode parameter cannot be null.");
    }
    long parentPtr = getPtr();
    // A DOMNode that is not a NodePtr subclass fails this cast with ClassCastException; only
    // pointers, never wrappers, travel in the message.
    long nodePtr = ((NodePtr) node).getPtr();
    long beforeNodePtr = ((NodePtr) beforeNode).getPtr();
    // The last argument false is the initial value of the result slot; the boolean returned is the
    // one in the message that post gives back.
    InsertChildNodeMessage message = post(new InsertChildNodeMessage(
            MessageUIDGenerator.generate(),
            parentPtr,
            nodePtr,
            beforeNodePtr,
            false
    ));
    return message.getResult();
  }

  @Override
  public synchronized boolean replaceChild(DOMNode newNode, DOMNode oldNode) {
    if (newNode == null) {
      throw new IllegalArgumentException("The newNode parameter cannot be null.");
    }
    if (oldNode == null) {
      throw new IllegalArgumentException("The oldNode parameter cannot be null.");
    }
    long parentPtr = getPtr();
    long nodePtr = ((NodePtr) newNode).getPtr();
    long oldNodePtr = ((NodePtr) oldNode).getPtr();
    ReplaceChildNodeMessage message = post(new ReplaceChildNodeMessage(
            MessageUIDGenerator.generate(),
            parentPtr,
            nodePtr,
            oldNodePtr,
            false
    ));
    return message.getResult();
  }

  @Override
  public synchronized boolean removeChild(DOMNode childNode) {
    if (childNode == null) {
      throw new IllegalArgumentException("The childNode parameter cannot be null.");
    }
    long parentPtr = getPtr();
    long nodePtr = ((NodePtr) childNode).getPtr();
    RemoveChildNodeMessage message = post(new RemoveChildNodeMessage(
            MessageUIDGenerator.generate(),
            parentPtr,
            nodePtr,
            false
    ));
    return message.getResult();
  }

  @Override
  public synchronized boolean appendChild(DOMNode childNode) {
    if (childNode == null) {
      throw new IllegalArgumentException("The childNode parameter cannot be null.");
    }
    long parentPtr = getPtr();
    long nodePtr = ((NodePtr) childNode).getPtr();
    AppendChildNodeMessage message = post(new AppendChildNodeMessage(
            MessageUIDGenerator.generate(),
            parentPtr,
            nodePtr,
            false
    ));
    return message.getResult();
  }

  @Override
  public synchronized DOMNode querySelector(String selectors) {
    // Empty selectors are rejected here instead of being sent to the engine.
    if (selectors == null || selectors.isEmpty()) {
      throw new IllegalArgumentException("The selectors parameter cannot be null or empty");
    }
    QuerySelectorMessage querySelectorMessage = post(new QuerySelectorMessage(
            MessageUIDGenerator.generate(),
            getPtr(),
            selectors,
            0L
    ));
    // A result pointer of 0 means no element matched, for example a selector with no hits, and
    // maps to null; any other pointer is wrapped as an element.
    long resultPtr = querySelectorMessage.getResultNodePtr();
    if (resultPtr != 0) {
      return getFactory().createElement(resultPtr);
    }
    return null;
  }

  @Override
  public synchronized List<DOMNode> querySelectorAll(String selectors) {
    if (selectors == null || selectors.isEmpty()) {
      throw new IllegalArgumentException("The selectors parameter cannot be null or empty");
    }
    // Unlike querySelector, the result slot starts as null, and the matches come back as one
    // pointer string for the factory to turn into a list of nodes.
    QuerySelectorAllMessage  querySelectorMessage = post(new QuerySelectorAllMessage(
            MessageUIDGenerator.generate(),
            getPtr(),
            selectors,
            null
    ));
    String nodePtrs = querySelectorMessage.getResultNodes();
    return getFactory().createNodes(nodePtrs);
  }

  @Override
  public synchronized void setNodeValue(String data) {
    // Sent without reading a reply, and data is passed on without a null check.
    getChannel().send(new SetNodeValueMessage(
            MessageUIDGenerator.generate(),
            data,
            getPtr()
    ));
  }
}
