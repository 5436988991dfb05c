package com.garronix.pushcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a push channel to a command (register, set alias, ...).
 */
public class PushCommand {
    private String command;
    private long resultCode;
    private String reason;
    private List<String> arguments = new ArrayList<>();

    public PushCommand(String command, long resultCode, String reason, List<String> arguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        if (arguments != null) {
            this.arguments = arguments;
        }
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "PushCommand{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
                + ", arguments=" + arguments + "}";
    }
}
