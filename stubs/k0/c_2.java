package k0;

import android.app.Activity;
import android.content.Context;

import P.g_2;
import P.l_2;
import P.m_2;
import P.p_2;

/**
 * Stand-in for the ads SDK's rewarded ad. Loading reaches no server: a unit id fills, an empty
 * or missing one gives load error 3 (no fill). Showing plays the whole ad at once and earns
 * REWARD.
 */
public class c_2 {
    public static final b_2 REWARD = new b_2(10, "coins");

    private l_2 mCallback;

    public static void b(Context context, String unitId, g_2 request, d_2 loadCallback) {
        if (unitId == null || unitId.isEmpty()) {
            loadCallback.a(new m_2(3, "No fill for ad unit id \"" + unitId + "\""));
        } else {
            loadCallback.b(new c_2());
        }
    }

    public void c(l_2 callback) {
        mCallback = callback;
    }

    /** Shown, impression, reward, dismissed; on a finishing activity only the show error. */
    public void d(Activity activity, p_2 rewardListener) {
        if (activity.isFinishing()) {
            mCallback.c(new P.b_2());
            return;
        }
        mCallback.e();
        mCallback.d();
        rewardListener.a(REWARD);
        mCallback.b();
    }
}
