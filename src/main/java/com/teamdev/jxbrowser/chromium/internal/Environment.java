/*
 * Answers questions about the running JVM and operating system by prefix-matching the standard
 * java.specification.version, os.name and os.arch system properties. It combines those answers
 * into a startup check and a log trace. checkEnvironment rejects any OS name that matches none of
 * the listed Windows, Mac or Linux prefixes, then any Java specification version outside 1.6, 1.7
 * and 1.8, throwing EnvironmentException with the current value. traceEnvironment only logs. The
 * class holds no state besides its logger, so the methods can be called in any order.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProductInfo;

import java.util.logging.Logger;

public final class Environment {

    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * A prefix match, so "1.8" passes; a specification version such as "9" or "11" matches none of
     * the three JRE checks.
     */
    public static boolean isJRE8() {
        return System.getProperty("java.specification.version").startsWith("1.8");
    }

    public static boolean isJRE7() {
        return System.getProperty("java.specification.version").startsWith("1.7");
    }

    public static boolean isJRE6() {
        return System.getProperty("java.specification.version").startsWith("1.6");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Each release check is a prefix test on os.name, so "Windows 7" does not match "Windows 10",
     * while the broader isWindows matches both.
     */
    public static boolean isWindows7() {
        return System.getProperty("os.name").startsWith("Windows 7");
    }

    public static boolean isWindowsXP() {
        return System.getProperty("os.name").startsWith("Windows XP");
    }

    public static boolean isWindows8() {
        return System.getProperty("os.name").startsWith("Windows 8");
    }

    public static boolean isWindows10() {
        return System.getProperty("os.name").startsWith("Windows 10");
    }

    public static boolean isWindowsServer2003() {
        return System.getProperty("os.name").startsWith("Windows 2003");
    }

    public static boolean isWindowsServer2008() {
        return System.getProperty("os.name").startsWith("Windows Server 2008");
    }

    public static boolean isWindowsServer2012() {
        return System.getProperty("os.name").startsWith("Windows Server 2012");
    }

    public static boolean isWindowsVista() {
        return System.getProperty("os.name").startsWith("Windows Vista");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }

    /**
     * Only the exact value "amd64" counts as 64-bit; any other architecture string returns false.
     */
    public static boolean is64Bit() {
        return "amd64".equals(System.getProperty("os.arch"));
    }

    /**
     * is32Bit and is64Bit are not complements: an architecture other than amd64, x86 or i386 makes
     * both false.
     */
    public static boolean is32Bit() {
        String arch = System.getProperty("os.arch");
        return "x86".equals(arch) || "i386".equals(arch);
    }

    public static void checkEnvironment() {
        // The generic isWindows is not used here, so a Windows name outside the listed releases
        // fails this check.
        if (!isWindows7() &&
            !isWindows8() &&
            !isWindows10() &&
            !isWindowsXP() &&
            !isWindowsServer2008() &&
            !isWindowsServer2003() &&
            !isWindowsServer2012() &&
            !isWindowsVista() &&
            !isMac() &&
            !isLinux()) {
            throw new EnvironmentException(
                    "Unsupported operating system. Supported OS: " +
                    "Windows XP (SP2), 7, 8, 10, Vista, 2003 (SP1), 2008, 2012, Mac OS X & " +
                    "Linux. Current OS: " + System.getProperty("os.name"));
        }

        // Runs only after the OS check passes, so an unsupported OS is reported even when the Java
        // version is also unsupported.
        if (!isJRE6() && !isJRE7() && !isJRE8()) {
            throw new EnvironmentException(
                    "Unsupported Java version. Supported versions: JRE 1.6.x-1.8.x. Current version: " +
                    System.getProperty("java.specification.version"));
        }
    }

    public static void traceEnvironment() {
        logger.info("OS name: " + System.getProperty("os.name"));
        // The bitness label comes from is64Bit alone, so any architecture other than amd64 is
        // logged as 32-bit.
        logger.info("JRE version: " + System.getProperty("java.specification.version") + (is64Bit() ? " 64-bit" : " 32-bit"));
        logger.info("JxBrowser version: " + ProductInfo.getVersion());
    }

}
