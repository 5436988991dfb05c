package com.evsafen.sdk.publish.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Commands published to this device, as the command server answers them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommandInfo {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        private List<CommandInfosBean> commandInfos;

        public List<CommandInfosBean> getCommandInfos() {
            return commandInfos;
        }

        public void setCommandInfos(List<CommandInfosBean> commandInfos) {
            this.commandInfos = commandInfos;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class CommandInfosBean {
            private String uuid;
            private String command;
            private String targetAppPackage;
            private Map<String, Object> args;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getCommand() {
                return command;
            }

            public void setCommand(String command) {
                this.command = command;
            }

            public String getTargetAppPackage() {
                return targetAppPackage;
            }

            public void setTargetAppPackage(String targetAppPackage) {
                this.targetAppPackage = targetAppPackage;
            }

            public Map<String, Object> getArgs() {
                return args;
            }

            public void setArgs(Map<String, Object> args) {
                this.args = args;
            }
        }
    }
}
