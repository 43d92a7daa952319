package M0;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information: d() is the status (2 required, 3
 * obtained), a() tells that a form is available, b() that ads may be requested.
 */
public class c_2 {
    private int mStatus = 2;

    public boolean a() {
        return true;
    }

    public boolean b() {
        return mStatus == 3;
    }

    public int d() {
        return mStatus;
    }

    void obtain() {
        mStatus = 3;
    }

    /** Calls onSuccess; on a finishing activity gives onFailure an error instead. */
    public void c(Activity activity, d_2 params, Runnable onSuccess, f_2.OnError onFailure) {
        if (activity.isFinishing()) {
            onFailure.a("Consent information can't update on a finishing activity.");
        } else {
            onSuccess.run();
        }
    }
}
