package com.garronix.pushcenter;

/**
 * What one push channel reports to the MessageCenter: its token and its messages.
 */
public class Notifier {
    private final String mChannel;
    private final MessageCenter mCenter;

    Notifier(String channel, MessageCenter center) {
        mChannel = channel;
        mCenter = center;
    }

    public String getChannel() {
        return mChannel;
    }

    /** The channel's registration token; null when it has none (registration failed). */
    public void setToken(String token) {
        mCenter.onToken(mChannel, token);
    }

    public void notifyReceiveMessage(Message message) {
        mCenter.dispatch(MessageCenter.TYPE_RECEIVE, mChannel, message);
    }

    public void notifyMessageArrived(Message message) {
        mCenter.dispatch(MessageCenter.TYPE_ARRIVED, mChannel, message);
    }

    public void notifyMessageClicked(Message message) {
        mCenter.dispatch(MessageCenter.TYPE_CLICKED, mChannel, message);
    }

    public void notifyCommandResult(PushCommand command) {
        mCenter.dispatchCommand(mChannel, command);
    }
}
