package com.dralerio.aura.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.base.infoc.InfocSdk;
import com.dralerio.base.support.HashUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

import launcher.LauncherService;
import server.ReportServer;

/** Sets the stand-ins going for the app under Robolectric: the report server and the launcher. */
public final class StandIns {
    /** The launcher's package, its apply action, service and main screen, as the app names them. */
    public static final String LAUNCHER = HashUtils.base64Decode("bGl2ZS53YWxscGFwZXIudGhlbWVzLmxhdW5jaGVy");
    static final String ACTION = HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEudGhlbWUuYWN0aW9uLkFwcGx5U2VydmljZQ==");
    static final String SERVICE = HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEudGhlbWVsaWIuc2VydmljZS5UaGVtZUFwcGx5U2VydmljZQ==");
    static final String HOME = HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEuYm94Lm1vZHVsZS5tYWluLk1haW5BY3Rpdml0eQ==");

    private StandIns() {
    }

    /** A report server on loopback, which the reporter then uploads to. */
    public static ReportServer reportServer() throws IOException {
        ReportServer server = new ReportServer();
        InfocSdk.setSessionId(server.url());
        return server;
    }

    /** The stand-in launcher's binder. */
    public static IBinder launcherBinder() {
        return Robolectric.buildService(LauncherService.class).create().get().onBind(null);
    }

    /** Installs the launcher at this version, its apply service answering with the binder. */
    public static void installLauncher(Application app, int versionCode, IBinder binder) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LAUNCHER;
        packages.installPackage(info);
        ComponentName home = new ComponentName(LAUNCHER, HOME);
        packages.addActivityIfNotPresent(home);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(home, launcherFilter);
        ComponentName service = new ComponentName(LAUNCHER, SERVICE);
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setClassName(LAUNCHER, SERVICE), service, binder);
    }
}
