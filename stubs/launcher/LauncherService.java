/*
 * Stand-in for the launcher app's theme-apply service, which lives in another app. Its binder
 * speaks the app's apply protocol (ThemeApplyController / ThemeApplyCallback): applyTheme reads
 * the theme's package from the JSON ({"PACKAGE_NAME": ...}) and answers through the callback, 0
 * when that package is installed (it then becomes the current theme, which getCurrentTheme
 * gives) and 1 when it is not or the JSON can't be read.
 */
package launcher;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerio.aura.themeapply.ipc.ThemeApplyCallback;
import com.dralerio.aura.themeapply.ipc.ThemeApplyController;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherService extends Service {
    private String currentTheme;

    private final ThemeApplyController.Stub binder = new ThemeApplyController.Stub() {
        @Override
        public void applyTheme(String json, ThemeApplyCallback callback) throws RemoteException {
            int result = 1;
            try {
                String theme = new JSONObject(json).getString("PACKAGE_NAME");
                getPackageManager().getPackageInfo(theme, 0);
                currentTheme = theme;
                result = 0;
            } catch (JSONException | PackageManager.NameNotFoundException ignored) {
            }
            callback.onApplyResult(result);
        }

        @Override
        public String getCurrentTheme() {
            return currentTheme;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
