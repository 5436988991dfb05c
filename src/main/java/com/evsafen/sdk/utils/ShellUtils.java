package com.evsafen.sdk.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs a shell command (as root through su when asked) and collects its output.
 */
public class ShellUtils {

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * result is the exit code (-1 when the shell could not run).
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes(StandardCharsets.UTF_8));
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            final java.io.InputStream errStream = process.getErrorStream();
            FutureTask<String> errorTask = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return read(errStream);
                }
            });
            new Thread(errorTask).start();
            String success = read(process.getInputStream());
            String error = errorTask.get();
            int result = process.waitFor();
            return new CommandResult(result, success, error);
        } catch (Exception e) {
            return new CommandResult(-1, null, e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static String read(java.io.InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
