package com.evsafen.sdk.publish.Interceptor;

import com.evsafen.sdk.publish.bean.CommandInfo;

/**
 * Sees the commands before they are handled and may change them; true stops the handling.
 */
public interface CommandInterceptor {
    boolean interceptor(CommandInfo commandInfo);
}
