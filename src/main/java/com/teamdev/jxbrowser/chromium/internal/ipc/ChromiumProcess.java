/*
 * Launches the OS-specific Chromium helper executable from a given directory and blocks until it
 * exits. The constructor picks the executable's relative path by OS and checks that it exists as a
 * regular file. start builds the command line from the executable, port, current process id,
 * optional user agent and configured switches. It then adjusts the child's environment, makes sure
 * a libudev.so.0 is reachable on Linux, runs and logs the process, waits for it and passes the
 * exit code to every ChromiumProcessListener. The process field is non-null only while start
 * waits, which is what isStarted reports.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChromiumProcessListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChromiumProcess {

  private final File executable;

  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  /**
   * A CopyOnWriteArrayList lets listeners be added or removed from other threads while start
   * notifies them.
   */
  private final List listeners;

  private Process process;

  public ChromiumProcess(String path) {
    String fileName;
    if (Environment.isWindows())
      fileName = "jxbrowser-chromium.exe";
    else if (Environment.isMac())
      fileName = "jxbrowser.app/Contents/MacOS/jxbrowser";
    else if (Environment.isLinux())
      fileName = "jxbrowser-chromium";
    else throw new RuntimeException("Unsupported operating system.");

    // On macOS the file sits inside the app bundle, so its parent, used later as the working
    // directory, is the bundle's MacOS folder, not path.
    this.executable = new File(path, fileName);
    if (!this.executable.exists())
      throw new IllegalArgumentException("File doesn't exist: " + this.executable);
    if (!this.executable.isFile())
      throw new IllegalArgumentException("File isn't a normal file: " + this.executable);
    this.listeners = new CopyOnWriteArrayList();
  }

  public void addChromiumProcessListener(ChromiumProcessListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  public void removeChromiumProcessListener(ChromiumProcessListener listener) {
    listeners.remove(listener);
  }

  public List getChromiumProcessListeners() {
    return new ArrayList(listeners);
  }

  public int start(int port) {
    logger.info("Start Chromium process...");

    String directory = executable.getParentFile().getAbsolutePath();

    // Command line arguments.
    LinkedHashSet args = new LinkedHashSet();

    args.add(executable.getAbsolutePath());
    args.add(String.valueOf(port));
    args.add(String.valueOf(SharedMemoryLibrary.getInstance().getCurrentProcessId()));

    String userAgent = BrowserPreferences.getUserAgent();
    if (userAgent != null && !userAgent.isEmpty()) {
      args.add("--user-agent=" + userAgent);
    }

    List chromiumSwitches = BrowserPreferences.getChromiumSwitches();
    args.addAll(chromiumSwitches);

    ArrayList command = new ArrayList(args);
    ProcessBuilder processBuilder = new ProcessBuilder(command);

    if (Environment.isLinux()) {
      Map environment = processBuilder.environment();

      String libs = directory;
      // The executable's directory is placed first so its bundled libraries win. For example,
      // directory /opt/x with an existing /usr/lib gives "/opt/x:/usr/lib".
      if (environment.containsKey("LD_LIBRARY_PATH")) {
        libs += ':' + (String) environment.get("LD_LIBRARY_PATH");
      }
      environment.put("LD_LIBRARY_PATH", libs);
    }

    Map environment = processBuilder.environment();
    logger.info("reset CFProcessPath from value:" + environment.get("CFProcessPath"));
    // Removed on every OS, so the child never inherits this JVM's CoreFoundation process path.
    environment.remove("CFProcessPath");
    processBuilder.directory(new File(directory));
    // Error output is merged into standard output, so one stream carries everything the child
    // prints.
    processBuilder.redirectErrorStream(true);

    // Runs before the launch so any symlink it creates already exists when the child loads its
    // libraries.
    ensureUdevLibrary(directory);

    try {
      // Log the startup command.
      StringBuilder buf = new StringBuilder();
      for (Iterator iterator = command.iterator(); iterator.hasNext(); ) {
        String arg = (String) iterator.next();
        buf.append(arg);
        buf.append(' ');
      }
      logger.info("Command line: " + buf);

      process = processBuilder.start();
      new ChromiumProcessLogger().startLogging(process);
      // Blocks the calling thread for the child's whole lifetime; start returns only after the
      // child exits.
      int exitCode = process.waitFor();
      // Cleared before listeners run, so isStarted is already false inside onExit.
      process = null;
      logger.info("Chromium process exit code " + exitCode);

      Iterator iterator = getChromiumProcessListeners().iterator();
      while (iterator.hasNext()) {
        ChromiumProcessListener listener = (ChromiumProcessListener) iterator.next();
        listener.onExit(exitCode);
      }
      return exitCode;
    } catch (InterruptedException e) {
      // The process is not waited for any more, so it is ended.
      process.destroy();
      process = null;
      throw new RuntimeException(e);
    } catch (IOException e) {
      // A launch failure leaves process null and notifies no listener.
      throw new RuntimeException(e);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static void ensureUdevLibrary(String directory) {
    if (!Environment.isLinux()) {
      return;
    }

    // The first check uses only the Debian-style multiarch directory for the current word size.
    String libDir = Environment.is64Bit() ? "/lib/x86_64-linux-gnu" : "/lib/i386-linux-gnu";
    File libFile = new File(libDir + "/libudev.so.0");
    logger.info("The '" + libFile.getAbsolutePath() + "' library exists: " + (libFile.exists() ? "TRUE" : "FALSE"));
    if (libFile.exists()) {
      return;
    }

    // A copy or link in the executable's directory also counts, since LD_LIBRARY_PATH exposes that
    // directory to the child.
    libFile = new File(directory + "/libudev.so.0");
    logger.info("The '" + libFile.getAbsolutePath() + "' library exists: " + (libFile.exists() ? "TRUE" : "FALSE"));
    if (libFile.exists()) {
      return;
    }

    // Searched in this order; the first directory with a match wins because of the break below.
    String[] libraryDirs = Environment.is64Bit() ?
        new String[]{"/lib/x86_64-linux-gnu", "/lib64", "/usr/lib64"} :
        new String[]{"/lib/i386-linux-gnu", "/lib", "/usr/lib"};

    File libudev = null;
    for (String libraryDir : libraryDirs) {
      logger.info("Looking for libudev.so.x.x.x in '" + libraryDir + "'...");
      libudev = FileUtil.findByTemplate(libraryDir, "libudev.so.");
      if (libudev == null) {
        continue;
      }

      logger.info("Found the '" + libudev.getAbsolutePath() + "' library");
      String command = "/bin/ln -s " + libudev.getAbsolutePath() + ' ' +
          directory + "/libudev.so.0";
      logger.info("Create symlink: " + command);
      try {
        // Pass the arguments separately so paths containing spaces stay intact.
        // Waited for, so the link exists before the process is launched.
        Runtime.getRuntime().exec(new String[]{"/bin/ln", "-s", libudev.getAbsolutePath(),
            directory + "/libudev.so.0"}).waitFor();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Failed to execute the '" + command + "' command.", e);
      }
      // Stops after the first library found, even if creating the link failed.
      break;
    }
    // Still null only when none of the three directories yielded a match.
    if (libudev == null) {
      logger.info("Failed to find libudev.so.x.x.x");
    }
  }

  /**
   * True only while start is waiting on the child, between launch and exit.
   */
  public boolean isStarted() {
    return process != null;
  }
}
