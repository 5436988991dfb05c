package com.garronix.im.btalk.start;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.btalk.BtalkApplication;

import java.lang.reflect.Field;

/**
 * The program's Application as each test gets it. On a device onCreate runs once in a new process;
 * Robolectric creates the Application again for every test in the same JVM, where the static state
 * of the last test is still there. This clears the process-wide state that onCreate sets up
 * (the default event buses and the application holder) and puts the message presenter on the new
 * bus, as its class loading does in a new process, before the program's own onCreate runs.
 */
public class FreshProcessBtalkApplication extends BtalkApplication {
    @Override
    public void onCreate() {
        clearDefault(de.greenrobot.event.EventBus.class);
        clearDefault(org.greenrobot.eventbus.EventBus.class);
        // The message presenter registers on the default bus when its class loads, which a new
        // process does again; here the class stays loaded, so it goes on the new bus now.
        ConversationManagePresenter presenter = ConversationManagePresenter.getInstance();
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(presenter)) {
            de.greenrobot.event.EventBus.getDefault().register(presenter);
        }
        ApplicationUtil.init(this);
        super.onCreate();
        // The crash reporter that onCreate starts ends the process after a crash of any thread;
        // here the process is the JVM that runs every later test, so a crash is printed instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
            System.err.println("uncaught in thread " + thread.getName() + ":");
            crash.printStackTrace();
        });
    }

    private static void clearDefault(Class<?> bus) {
        try {
            Field field = bus.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
