/*
 * Renders a throwable's stack trace to text, splits it into lines and returns only the first
 * unbroken run of frame lines, those where "at" is preceded by nothing but whitespace. Header
 * lines before that run are skipped, and the first non-frame line after it stops the scan.
 */
package com.velmera.adx.hotfix;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class StackTraceUtils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static ArrayList getStackTraceLines(Throwable aThrowable) {
        StringWriter errorMessage = new StringWriter();
        PrintWriter errorPrinter = new PrintWriter(
                errorMessage, true);
        aThrowable.printStackTrace(errorPrinter);
        String stackTrace = errorMessage.toString();
        // StringTokenizer treats each character of the separator as a delimiter and drops empty
        // tokens, so blank lines vanish.
        StringTokenizer tokenizer = new StringTokenizer(
                stackTrace, LINE_SEPARATOR);
        ArrayList<String> lines = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            lines.add(tokenizer.nextToken());
        }

        ArrayList<String> pureLines = new ArrayList<>();
        boolean isBegin = false;
        for (String line : lines) {
            int atIndex = line.indexOf("at");
            if (atIndex != -1) {
                String substring = line.substring(0, atIndex);
                if (substring.trim().isEmpty()) {
                    isBegin = true;
                    pureLines.add(line);
                    continue;
                }
            }
            if (isBegin) {
                break;
            }
        }
        return pureLines;
    }
}
