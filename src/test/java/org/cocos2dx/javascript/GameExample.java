package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the part of the engine and the game's scripts, which are not here. It starts
 * the game's activity and calls the entry points as a script would, printing what is logged:
 * every emitted string and every analytics event. QuitApp is left out, as it ends the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playsTheGame() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();

        DediHelper.UpdateConsentInfo();
        play();
        DediHelper.InitAdmob("interstitial-unit", "rewarded-unit");
        DediHelper.InitFirebaseAnalytics();
        play();
        DediHelper.LoadAdmob();
        play();
        DediHelper.LoadRewarded();
        play();
        DediHelper.ShowAdmob();
        play();
        DediHelper.ShowRewarded();
        play();
        DediHelper.SendAnalyticsSceneShow("menu");
        DediHelper.SendAnalyticsGameState("game_start", "classic", true);
        DediHelper.SendAnalyticsLevelUp(2);
        DediHelper.SendAnalyticsEarnVirtualCurrency("coins", 50);
        DediHelper.SendAnalyticsSpendVirtualCurrency("coins", 30, "hint");
        play();
    }

    private static void play() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
