/*
 * On application creation, schedules idle work through QUtil.shadowIdle. That work may start a
 * RequestCommandTask and always registers a command interceptor with PublishCommandHandler. The
 * interceptor drops commands whose "deadline" argument has passed, acknowledging those aimed at
 * the current package, and keeps the rest. The static flags must be set before the idle work runs
 * to take effect.
 */
package com.evsafen.sdk.publish;

import android.app.Application;

import com.evsafen.sdk.publish.Interceptor.CommandInterceptor;
import com.evsafen.sdk.publish.bean.CommandInfo;
import com.evsafen.sdk.publish.handler.PublishCommandHandler;
import com.evsafen.sdk.publish.handler.RequestCommandTask;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.udid.UdidUtils;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishCommandHelper {
    private static final String TAG = "PublishCommandHelper";
    /**
     * Both this and enablePublishCommand must be true for the request task to start.
     */
    public static boolean confirmEnable = true;
    public static boolean enablePublishCommand = false;

    @OnApplicationCreate
    public static void onCreate(final Application application) {
        QUtil.shadowIdle(new Runnable() {
            @Override
            public void run() {
                if (enablePublishCommand && confirmEnable) {
                    RequestCommandTask requestCommandTask = new RequestCommandTask();
                    requestCommandTask.init();
                }
                // Registered whatever the flags are, so expired commands are filtered even when
                // the request task is off.
                PublishCommandHandler.getInstance().addCommandInterceptor(new CommandInterceptor() {
                    @Override
                    public boolean interceptor(CommandInfo commandInfo) {
                        if (commandInfo == null) {
                            return false;
                        }

                        CommandInfo.DataBean data = commandInfo.getData();

                        if (data == null) {
                            return false;
                        }

                        List<CommandInfo.DataBean.CommandInfosBean> commandInfos = data.getCommandInfos();

                        if (commandInfos == null || commandInfos.isEmpty()) {
                            return false;
                        }

                        // Kept commands go into a new list, so the original is not changed while
                        // it is iterated.
                        List<CommandInfo.DataBean.CommandInfosBean> commandInfosBeans = new ArrayList<>(commandInfos.size());

                        long current = System.currentTimeMillis();

                        for (CommandInfo.DataBean.CommandInfosBean command : commandInfos) {
                            Map<String, Object> argsMap = command.getArgs();

                            if (argsMap == null) {
                                commandInfosBeans.add(command);
                                continue;
                            }

                            // Compared with currentTimeMillis, so the value is epoch milliseconds.
                            // The cast throws ClassCastException if the map holds another type,
                            // such as an Integer.
                            Long deadline = (Long) argsMap.get("deadline");

                            if (deadline == null) {
                                commandInfosBeans.add(command);
                                continue;
                            }

                            // The comparison is strict. For example, with a deadline of 1000, a
                            // current time of 1500 drops the command, while a current time of
                            // exactly 1000 keeps it.
                            if (current > deadline) {
                                // 指令过期
                                Log.u(TAG, "timeout command: " + command.getCommand());
                                // Only commands aimed at this package are acknowledged; others are
                                // dropped without an ack.
                                if (PublishCommandHandler.getInstance().isContainCurrentPkg(command.getTargetAppPackage())) {
                                    PublishCommandHandler.getInstance().ackCommand(command.getUuid());
                                }
                                continue;
                            }

                            commandInfosBeans.add(command);
                        }

                        // Downstream handling then sees only commands without a deadline or with
                        // one not yet passed.
                        data.setCommandInfos(commandInfosBeans);

                        return false;
                    }
                });
            }
        }, TAG);
    }

    /**
     * The finally block logs whether getUdid returns or throws.
     */
    public static String getUdid() {
        try {
            return UdidUtils.getInstance().getUdid();
        } finally {
            Log.i(TAG, "use udid");
        }
    }
}
