package com.velmera.adx.hotfix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a shell command for the environment checks.
 */
public final class ShellUtils {

    /**
     * Standard output of the command, each line ending in "\n"; "" when it cannot be run.
     */
    public static String execShell(String command) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            // exec(String) splits the command on whitespace and no shell interprets it, so pipes,
            // redirects and quotes have no special meaning.
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Throwable t) {
            // Only standard output is read. On failure, the output read so far is returned.
            System.err.println(t.getMessage());
        } finally {
            if (process != null) {
                // destroy ends the process even if it is still running.
                process.destroy();
            }
        }
        return sb.toString();
    }
}
