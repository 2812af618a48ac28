package com.zalneria.mmbaobei;

import apistub.ApiServer;
import com.zalneria.frame.FrameConfig;

/** The app as tests and the launcher run it: a fresh API stand-in on this machine, and the settings pointing at it. */
public class StandInApp extends BaseApplication {
    public static ApiServer server;

    @Override
    public void onCreate() {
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
}
