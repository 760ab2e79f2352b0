/*
 * AdController loads each source, polls isReady, shows it, and receives load, failure and click
 * events through AdSourceListener.
 */
package com.dralerio.aura.theme.adsdk;

public interface AdSource {

    void load();

    void show();

    boolean isReady();

    void setListener(AdSourceListener listener);

    String getAdType();

    public interface AdSourceListener {

        void onLoaded();

        void onFailed();

        void onClicked();
    }
}
