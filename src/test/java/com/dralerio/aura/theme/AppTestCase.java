package com.dralerio.aura.theme;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.ReportServer;

/** A test of the running app: the manifest's Application, reporting to the stand-in server. */
public abstract class AppTestCase {
    protected Application app;
    protected ReportServer reports;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reports = StandIns.reportServer();
    }

    @After
    public void stopServers() {
        reports.stop();
    }
}
