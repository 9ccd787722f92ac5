package com.teamdev.jxbrowser.chromium.internal;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The RenderProcessRegistrar allows to map Browser channel id to corresponding RenderProcess. There
 * can be many Render channels for particular Browser channel, so the collection of RenderProcess is
 * remembered for each Browser channel id, and the RenderProcess with the greatest Render channel id
 * is returned for it.
 */
public class RenderProcessRegistrar {

  /**
   * Maps browser id to (render channel id -> process). The inner maps are TreeMaps, so channel ids
   * stay in ascending order.
   */
  private final Map<Long, Map<Long, RenderProcess>> renderProcesses =
      new HashMap<Long, Map<Long, RenderProcess>>();

  public synchronized void registerRenderProcess(final long channelID, final long browserId,
      final RenderProcess renderProcess) {
    if (!renderProcesses.containsKey(browserId)) {
      renderProcesses.put(browserId, new TreeMap<Long, RenderProcess>());
    }
    final Map<Long, RenderProcess> map = renderProcesses.get(browserId);
    // Registering the same channel id again replaces the earlier process.
    map.put(channelID, renderProcess);
  }

  public synchronized RenderProcess unregisterRenderProcess(long channelID, long browserId) {
    if (renderProcesses.containsKey(browserId)) {
      final Map<Long, RenderProcess> map = renderProcesses.get(browserId);
      final RenderProcess process = map.remove(channelID);
      // Empty inner maps are dropped, so every browser id present has at least one process.
      if (map.isEmpty()) {
        renderProcesses.remove(browserId);
      }
      return process;
    }
    return null;
  }

  public synchronized RenderProcess getRenderProcess(long browserId) {
    if (renderProcesses.containsKey(browserId)) {
      Map<Long, RenderProcess> map = renderProcesses.get(browserId);
      // The last key of the sorted map is the greatest channel id, e.g. channels {4, 9} return the
      // process for 9.
      final Deque<Long> deque = new LinkedList<Long>(map.keySet());
      if (!deque.isEmpty()) {
        final Long lastId = deque.getLast();
        return map.get(lastId);
      }
    }
    return null;
  }
}
