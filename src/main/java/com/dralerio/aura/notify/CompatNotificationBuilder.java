package com.dralerio.aura.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class CompatNotificationBuilder extends Notification.Builder {
    @Override
    @SuppressLint("NewApi")
    public Notification.Builder setExtras(Bundle bundle) {
        return setExtrasIfSupported(bundle);
    }

    @Override
    public Notification.Builder setPriority(int pri) {
        return setPriorityIfSupported(pri);
    }

    @Override
    @SuppressLint("NewApi")
    public Notification.Builder setShowWhen(boolean show) {
        return setShowWhenIfSupported(show);
    }

    @Override
    @SuppressLint("NewApi")
    public Notification.Builder setStyle(Notification.Style style) {
        return setStyleIfSupported(style);
    }

    @Override
    public Notification.Builder setSubText(CharSequence text) {
        return setSubTextIfSupported(text);
    }

    @Override
    public Notification.Builder setUsesChronometer(boolean b) {
        return setUsesChronometerIfSupported(b);
    }

    @Override
    public Notification.Builder addAction(int icon, CharSequence title, PendingIntent pendingIntent) {
        return addActionIfSupported(icon, title, pendingIntent);
    }

    public CompatNotificationBuilder(Context context) {
        super(context);
    }

    public CompatNotificationBuilder addActionIfSupported(int icon, CharSequence title, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.addAction(icon, title, pendingIntent);
        }
        return this;
    }

    @Override
    public Notification build() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.build();
        }
        return super.getNotification();
    }

    @SuppressLint("NewApi")
    public CompatNotificationBuilder setExtrasIfSupported(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            super.setExtras(bundle);
        }
        return this;
    }

    public CompatNotificationBuilder setPriorityIfSupported(int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setPriority(priority);
        }
        return this;
    }

    @SuppressLint("NewApi")
    public CompatNotificationBuilder setShowWhenIfSupported(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.setShowWhen(show);
        return this;
    }

    @SuppressLint("NewApi")
    public CompatNotificationBuilder setStyleIfSupported(Notification.Style style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setStyle(style);
        }
        return this;
    }

    public CompatNotificationBuilder setSubTextIfSupported(CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setSubText(text);
        }
        return this;
    }

    public CompatNotificationBuilder setUsesChronometerIfSupported(boolean b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setUsesChronometer(b);
        }
        return this;
    }
}
