package com.cynerix.justhide.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.cynerix.justhide.adapter.SmrSentSmsObserver;

/**
 * Keeps one SmrSentSmsObserver registered on the phone's SMS store while it runs. Starting it
 * again registers no second observer, as onCreate runs once per service instance.
 */
public class AutoStartService extends Service {

    SmrSentSmsObserver smrSentSmsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        smrSentSmsObserver = new SmrSentSmsObserver(new Handler(), this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smrSentSmsObserver);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(smrSentSmsObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
