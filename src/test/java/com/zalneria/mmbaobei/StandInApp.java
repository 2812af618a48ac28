package com.zalneria.mmbaobei;

import apistub.ApiServer;
import com.zalneria.frame.ActivityStack;
import com.zalneria.frame.FrameConfig;
import com.zalneria.frame.net.NoHttpWorker;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The app as tests and the launcher run it: a fresh API stand-in on this machine, and the settings
 * pointing at it. Statics live as long as the test JVM, so what a former app left in them is cleared.
 */
public class StandInApp extends BaseApplication {
    public static ApiServer server;

    @Override
    public void onCreate() {
        ActivityStack.finishAll();
        NoHttpWorker.authorization = "";
        clear(EventBus.class, "defaultInstance");
        clear(LoginPromptDialog.class, "dialog");
        if (server != null) server.stop();
        try {
            server = ApiServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FrameConfig.baseUrl = "http://127.0.0.1:" + server.port() + "/";
        FrameConfig.uploadUrl = "http://127.0.0.1:" + server.port();
        super.onCreate();
    }

    private static void clear(Class<?> owner, String staticField) {
        try {
            Field f = owner.getDeclaredField(staticField);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
