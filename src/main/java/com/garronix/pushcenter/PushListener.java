package com.garronix.pushcenter;

/**
 * Told of the messages of every push channel; the first argument is the channel's name.
 */
public interface PushListener {
    void onReceiveMessage(String channel, Message message);

    void onNotificationMessageArrived(String channel, Message message);

    void onNotificationMessageClicked(String channel, Message message);

    void onCommandResult(String channel, PushCommand command);
}
