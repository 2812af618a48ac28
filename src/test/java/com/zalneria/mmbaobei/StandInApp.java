package com.zalneria.mmbaobei;

import apistub.ApiServer;
import com.zalneria.frame.ActivityStack;
import com.zalneria.frame.FrameConfig;
import com.zalneria.frame.net.NoHttpWorker;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as tests and the launcher run it: a fresh API stand-in on this machine, and the settings
 * pointing at it. Statics live as long as the test JVM, so what a former app left in them is cleared.
 */
public class StandInApp extends BaseApplication implements TestLifecycleApplication {
    public static ApiServer server;

    @Override
    public void onCreate() {
        ActivityStack.finishAll();
        NoHttpWorker.authorization = "";
        clear(EventBus.class, "defaultInstance");
        clear(LoginPromptDialog.class, "dialog");
        try {
            server = ApiServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FrameConfig.baseUrl = "http://127.0.0.1:" + server.port() + "/";
        FrameConfig.uploadUrl = "http://127.0.0.1:" + server.port();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Stops the stand-in and waits until no request is still on the wire, so that no reply of this
     * test reaches the next one: what arrives now is dropped with this test's main looper.
     */
    @Override
    public void afterTest(Method method) {
        server.stop();
        for (int i = 0; i < 300 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("NoHttp-worker") && t.getState() == Thread.State.RUNNABLE); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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
