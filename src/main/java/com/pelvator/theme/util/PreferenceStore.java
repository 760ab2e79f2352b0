/*
 * Provides a lazily built singleton around a private shared-preferences file named after the
 * package plus "_preferences". The instance is built on the first getInstance call, using the
 * context passed then. Later calls only overwrite the static context, which the built instance no
 * longer reads.
 */
package com.pelvator.theme.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralerio.aura.cmbase.utils.CompatUtils;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;

public class PreferenceStore {

    private static Context appContext;

    private SharedPreferences preferences = null;

    private String prefName = null;

    private PreferenceStore(Context context) {
        if (isAvailable()) {
            prefName = new String(context.getPackageName() + "_preferences");
            // The file is opened on the holder's application; the given context supplies only the
            // package name.
            preferences = PrivacyRevokerHolder.getApplication().getSharedPreferences(prefName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public static PreferenceStore getInstance(Context context) {
        appContext = context.getApplicationContext();
        return InstanceHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when this holder is first touched, which happens inside getInstance
     * after appContext has been set.
     */
    private static class InstanceHolder {
        private static final PreferenceStore INSTANCE = new PreferenceStore(appContext);
    }

    public void setFirstShowUpdateLauncherDialog(boolean isFirst) {
        putBoolean("key_first_show_update_launcher_dialog",isFirst);
    }

    public void putBoolean(String key, boolean value) {
        if (isAvailable()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, value);
            CompatUtils.apply(editor);
        }
    }

    private SharedPreferences getPrefs() {
        return preferences;
    }

    private boolean isAvailable() {


        return true;
    }

}
