package com.google.android.gms.ads;

import android.content.Context;

import V.b_2;
import V.c_2;

/** Stand-in for the ads SDK's entry point: initialization reaches no server and completes at once. */
public class MobileAds {
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
