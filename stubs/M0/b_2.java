package M0;

import android.app.Activity;

/** Stand-in for the consent SDK's consent form: showing it is taken as the user's consent. */
public class b_2 {
    private final c_2 mConsentInformation;

    b_2(c_2 consentInformation) {
        mConsentInformation = consentInformation;
    }

    /** Records consent and calls onDismissed(null); on a finishing activity records nothing. */
    public void a(Activity activity, f_2.OnError onDismissed) {
        if (activity.isFinishing()) {
            onDismissed.a("The consent form can't show on a finishing activity.");
            return;
        }
        mConsentInformation.obtain();
        onDismissed.a(null);
    }
}
