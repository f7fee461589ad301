/*
 * Static logging facade. logDebug forwards to logDebugWithTag with a fixed tag, and every other
 * method body is empty, so nothing reaches any log. Callers still evaluate their arguments, so
 * string concatenation at call sites still runs.
 */
package com.obmemex.bizproductivitytool.util;

// All log output is discarded.
public class Logger
{
    public static void logDebug(final String message)
    {
        logDebugWithTag("BizProductivityTools", message);
    }

    public static void logDebugWithTag(final String tag, final String message)
    {
    }

    public static void logWarning(final String message)
    {
    }

    public static void logWarningWithTag(final String tag, final String message)
    {
    }

    public static void logInfo(final String message)
    {
    }

    public static void logInfoWithTag(final String tag, final String message)
    {
    }

    public static void logError(final String tag, final String message)
    {
    }
}
