// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage), which no registry serves:
// the result of a command (register, set alias...), result code 0 meaning success.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + commandArguments + "}";
    }
}
