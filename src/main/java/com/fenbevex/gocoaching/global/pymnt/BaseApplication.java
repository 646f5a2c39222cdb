package com.fenbevex.gocoaching.global.pymnt;

import android.app.Application;
import android.content.Context;

import c.f.d.d_2;

import com.google.firebase.messaging.FirebaseMessaging;

public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        b.p.a_2.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PaymentEnvironment environment = PaymentEnvironment.PRODUCTION;
        FirebaseMessaging.d().j(true);
        d_2.o(this);
    }
}
