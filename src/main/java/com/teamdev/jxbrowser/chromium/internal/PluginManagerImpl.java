/*
 * Answers plugin permission requests and fetches the installed plugin list over the channel.
 * handleMessage marks each request available by default. When a PluginFilter is set, it parses the
 * plugin description and lets the filter decide before sending the message back. getPluginsInfo
 * posts a GetPluginsMessage and parses the reply's plugin string with PluginInfoParser.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PluginFilter;
import com.teamdev.jxbrowser.chromium.PluginInfo;
import com.teamdev.jxbrowser.chromium.PluginManager;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetPluginsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPluginStateMessage;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginManagerImpl implements PluginManager {
  private static final Logger logger = LoggerProvider.getBrowserLogger();

  private final Channel channel;
  private PluginFilter pluginFilter;

  public PluginManagerImpl(Channel channel) {
    this.channel = channel;
  }

  public void handleMessage(OnRequestPluginStateMessage message) {
    // Available stays in place when no filter is set, when the description parses to null, or when
    // the filter throws before the result is stored.
    message.setAvailable(true);
    if (pluginFilter == null) {
      sendMessage(message);
      return;
    }

    String plugin = message.getPluginRepresentation();
    PluginInfo pluginInfo = PluginInfoParser.parsePluginInfo(plugin);
    try {
      if (pluginInfo != null) {
        boolean allowed = pluginFilter.isPluginAllowed(pluginInfo);
        message.setAvailable(allowed);
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "The PluginManager.isPluginAllowed() method has thrown exception: ",
                 e);
    } finally {
      // The message is sent back in every case, so each request gets an answer.
      sendMessage(message);
    }
  }

  @Override
  public void setPluginFilter(PluginFilter pluginFilter) {
    // Passing null restores the allow-all path in handleMessage.
    this.pluginFilter = pluginFilter;
  }

  @Override
  public List<PluginInfo> getPluginsInfo() {
    GetPluginsMessage request = new GetPluginsMessage(MessageUIDGenerator.generate());
    // post returns the reply to this request, and its plugin string is split into records and
    // fields by PluginInfoParser.
    GetPluginsMessage reply = channel.<GetPluginsMessage>post(request);
    String allPlugins = reply.getPluginsInfo();
    return PluginInfoParser.parsePluginsInfo(allPlugins);
  }

  private void sendMessage(Message message) {
    channel.send(message);
  }
}
