package M0;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the consent SDK's entry point. It reaches no server: the consent information is
 * kept in memory, one per application and so one per process, and the form is always available.
 */
public class f_2 {
    private static final Map<Context, c_2> sConsentInformation = new WeakHashMap<>();

    public interface OnFormLoaded {
        void a(b_2 consentForm);
    }

    public interface OnError {
        void a(String error);
    }

    public static synchronized c_2 a(Context context) {
        return sConsentInformation.computeIfAbsent(context.getApplicationContext(), app -> new c_2());
    }

    /** Hands a form to onLoaded; on a finishing activity gives onFailure an error instead. */
    public static void b(Context context, OnFormLoaded onLoaded, OnError onFailure) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            onFailure.a("The consent form can't load on a finishing activity.");
        } else {
            onLoaded.a(new b_2(a(context)));
        }
    }
}
