/*
 * Drives DediHelper's static entry points, as the game's JavaScript would, against a fresh
 * Cocos2dxActivity under Robolectric. Work for the GL thread is posted to the main looper, so each
 * test makes its calls, idles the looper, then compares, in order, what reached the JavaScript
 * bridge log, the DediHelper log or the analytics log. A finished activity is the lever for every
 * error path: the ad and consent classes it reaches check isFinishing before succeeding.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Each job through the entry points the game's JavaScript calls, on the engine's activity. */
@RunWith(RobolectricTestRunner.class)
public class DediHelperTest {
    /**
     * The init event for the unit ids "interstitial" and "rewarded", which most tests pass.
     */
    private static final String INITIALIZED = "cc.game.emit(\"OnAdmobInitialized\", \"interstitial\", \"rewarded\")";
    private static final String LOADED = "cc.game.emit(\"OnAdmobAdLoaded\")";
    private static final String REWARDED_LOADED = "cc.game.emit(\"OnAdmobRewardedLoaded\")";
    /**
     * Status 3 is what the consent information reports once its form has been shown.
     */
    private static final String CONSENT_OBTAINED = "cc.game.emit(\"OnConsentFinished\", 3)";
    /**
     * Tail of a load-error emit for an empty unit id: code 3, then the message with its quotes
     * escaped, then the closing parenthesis; a test prefixes the event name.
     */
    private static final String NO_FILL = "3, \"No fill for ad unit id \\\"\\\"\")";

    private Cocos2dxActivity activity;

    @Before
    public void startGame() throws Exception {
        // The singleton outlives a test in Robolectric's JVM: each test starts with none.
        Field instance = DediHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Building the activity makes it the one Cocos2dxHelper.getActivity() returns for the
        // entry points.
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    /** What the game's JavaScript was asked to run, once the pending GL-thread work has run. */
    private static List<String> emitted() {
        // Without the idle, emits still queued on the looper would be missing from the list.
        idle();
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The log keeps its entries for the whole test, so each call returns the full history in
     * order, not only what is new.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void initAdmobEmitsBothUnitIdsEscaped() {
        // A quote, a backslash and a newline, expected back as \", \\ and \n so the emitted script
        // still parses.
        DediHelper.InitAdmob("unit\"a\\b\nc", "rewarded");
        assertEquals(List.of("cc.game.emit(\"OnAdmobInitialized\", \"unit\\\"a\\\\b\\nc\", \"rewarded\")"), emitted());
    }

    @Test
    public void loadAdmobReportsLoadErrorOrLoadsOnceAndKeepsTheAd() {
        // An empty interstitial unit id gives the no-fill load error, so nothing is loaded.
        DediHelper.InitAdmob("", "rewarded");
        DediHelper.LoadAdmob();
        assertFalse(DediHelper.IsAdLoaded());
        // The init event reads the unit ids when it runs, so it runs before they change.
        idle();
        DediHelper.InitAdmob("interstitial", "rewarded");
        DediHelper.LoadAdmob();
        // The second load, with an ad already held, emits nothing: LOADED appears once.
        DediHelper.LoadAdmob();
        assertTrue(DediHelper.IsAdLoaded());
        assertEquals(Arrays.asList(
            "cc.game.emit(\"OnAdmobInitialized\", \"\", \"rewarded\")",
            "cc.game.emit(\"OnAdmobLoadAdError\", " + NO_FILL,
            INITIALIZED,
            LOADED), emitted());
    }

    @Test
    public void showAdmobPlaysTheAdOrReportsWhyNot() {
        // Before init, showing reports status 0 with the text "null".
        DediHelper.ShowAdmob();
        DediHelper.InitAdmob("interstitial", "rewarded");
        DediHelper.LoadAdmob();
        // A shown ad emits shown, impression and closed in that order and is used up, so
        // IsAdLoaded turns false.
        DediHelper.ShowAdmob();
        assertFalse(DediHelper.IsAdLoaded());
        DediHelper.LoadAdmob();
        activity.finish();
        // On a finished activity only the show error arrives, status 0 with "failed", and the ad
        // is still dropped.
        DediHelper.ShowAdmob();
        assertFalse(DediHelper.IsAdLoaded());
        assertEquals(Arrays.asList(
            "cc.game.emit(\"OnAdmobInterstitialShowed\", 0, \"null\")",
            INITIALIZED,
            LOADED,
            "cc.game.emit(\"OnAdmobInterstitialShowed\", 1, \"showed\")",
            "cc.game.emit(\"OnAdmobInterstitialImpression\")",
            "cc.game.emit(\"OnAdmobInterstitialClosed\")",
            LOADED,
            "cc.game.emit(\"OnAdmobInterstitialShowed\", 0, \"failed\")"), emitted());
    }

    @Test
    public void loadRewardedErrorOffersTheConsentFormOnlyOnceConsentIsObtained() {
        DediHelper.InitAdmob("interstitial", "");
        activity.finish();
        // The update fails on the finished activity and reports status 2, and the following load
        // error offers no form, as consent is not yet obtained.
        DediHelper.UpdateConsentInfo();
        DediHelper.LoadRewarded();
        // A new activity replaces the finished one; the consent information is kept per
        // application, so the status carries over.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        DediHelper.UpdateConsentInfo();
        // With consent now at 3, the same load error is followed by OnConsentFormCanBeShown.
        DediHelper.LoadRewarded();
        assertFalse(DediHelper.IsRewardedLoaded());
        idle();
        DediHelper.InitAdmob("interstitial", "rewarded");
        DediHelper.LoadRewarded();
        DediHelper.LoadRewarded();
        assertTrue(DediHelper.IsRewardedLoaded());
        String error = "cc.game.emit(\"OnAdmobLoadRewardedError\", " + NO_FILL;
        assertEquals(Arrays.asList(
            "cc.game.emit(\"OnAdmobInitialized\", \"interstitial\", \"\")",
            "cc.game.emit(\"OnConsentFinished\", 2)",
            error,
            CONSENT_OBTAINED,
            error,
            "cc.game.emit(\"OnConsentFormCanBeShown\")",
            INITIALIZED,
            REWARDED_LOADED), emitted());
    }

    @Test
    public void showRewardedPlaysTheAdWithItsRewardOrReportsWhyNot() {
        DediHelper.ShowRewarded();
        DediHelper.InitAdmob("interstitial", "rewarded");
        DediHelper.LoadRewarded();
        // Beyond the interstitial's events, the rewarded ad emits the reward of 10 "coins" before
        // closing.
        DediHelper.ShowRewarded();
        assertFalse(DediHelper.IsRewardedLoaded());
        DediHelper.LoadRewarded();
        activity.finish();
        DediHelper.ShowRewarded();
        assertFalse(DediHelper.IsRewardedLoaded());
        assertEquals(Arrays.asList(
            "cc.game.emit(\"OnAdmobRewardedShowed\", 0, \"null\")",
            INITIALIZED,
            REWARDED_LOADED,
            "cc.game.emit(\"OnAdmobRewardedShowed\", 1, \"showed\")",
            "cc.game.emit(\"OnAdmobRewardedImpression\")",
            "cc.game.emit(\"OnAdmobUserEarnedReward\", 10, \"coins\")",
            "cc.game.emit(\"OnAdmobRewardedClosed\")",
            REWARDED_LOADED,
            "cc.game.emit(\"OnAdmobRewardedShowed\", 0, \"failed\")"), emitted());
    }

    @Test
    public void updateConsentInfoShowsTheFormUntilAdsAreAllowed() {
        // The first update finds status 2, loads the form and gathers consent (3); the second
        // finds 3 and skips the form.
        DediHelper.UpdateConsentInfo();
        DediHelper.UpdateConsentInfo();
        activity.finish();
        // Even when the update fails on a finished activity, status 3 still allows ads and is
        // emitted.
        DediHelper.UpdateConsentInfo();
        assertEquals(List.of(CONSENT_OBTAINED, CONSENT_OBTAINED, CONSENT_OBTAINED), emitted());
        assertEquals(Arrays.asList(
            "Consent update success. 2",
            "Consent form available.",
            "Consent form loaded. 2",
            "Consent form gathered. 3",
            "Consent update success. 3",
            "Consent can request ads.",
            "Consent update error. 3",
            "Consent can request ads."), logs("DediHelper"));
    }

    @Test
    public void loadConsentFormNeedsAnUpdateAndEndsInTheStatus() {
        // Showing before any form was loaded emits -2.
        DediHelper.getInstance().showConsentForm();
        // Loading the form before any consent update emits -1.
        DediHelper.LoadConsentForm();
        DediHelper.UpdateConsentInfo();
        DediHelper.LoadConsentForm();
        activity.finish();
        // Here the form load fails on the finished activity, yet the emit still carries the
        // current status, 3.
        DediHelper.LoadConsentForm();
        assertEquals(Arrays.asList(
            "cc.game.emit(\"OnConsentFinished\", -2)",
            "cc.game.emit(\"OnConsentFinished\", -1)",
            CONSENT_OBTAINED,
            CONSENT_OBTAINED,
            CONSENT_OBTAINED), emitted());
        List<String> log = logs("DediHelper");
        assertEquals(List.of("Consent form gathered. 3", "Consent form load error. 3"), log.subList(log.size() - 2, log.size()));
    }

    @Test
    public void analyticsEventsCarryTheirParameters() {
        // The expected lines show the level's int arriving as a Long and each currency amount as a
        // Double, e.g. 50 as 50.0.
        DediHelper.InitFirebaseAnalytics();
        DediHelper.SendAnalyticsSceneShow("menu");
        DediHelper.SendAnalyticsGameState("game_over", "classic", true);
        DediHelper.SendAnalyticsLevelUp(7);
        DediHelper.SendAnalyticsEarnVirtualCurrency("coins", 50);
        DediHelper.SendAnalyticsSpendVirtualCurrency("gems", 5, "hint");
        assertEquals(Arrays.asList(
            "scene_show scene_name=menu (String)",
            "game_over is_time_challenge=true (Boolean) game_mode=classic (String)",
            "level_up level=7 (Long)",
            "earn_virtual_currency virtual_currency_name=coins (String) value=50.0 (Double)",
            "spend_virtual_currency item_name=hint (String) virtual_currency_name=gems (String) value=5.0 (Double)"),
            logs("FirebaseAnalytics"));
    }

    @Test
    @SuppressWarnings("removal")
    public void quitAppKillsTheProcessAndExits() {
        int[] exitStatus = {-1};
        // Allows every permission but turns System.exit into a SecurityException and records its
        // status, so the test's JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            DediHelper.QuitApp();
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // Both the process kill and an exit with status 0 must have happened.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(0, exitStatus[0]);
        } finally {
            // Removed in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void requestFocusForGLSurfaceFocusesTheGameView() {
        // The only focusable view takes focus at start, so another takes it first.
        View other = new View(activity);
        other.setFocusable(true);
        activity.addContentView(other, new ViewGroup.LayoutParams(1, 1));
        other.requestFocus();
        assertFalse(activity.getGLSurfaceView().isFocused());
        // The entry point must move focus back from the other view to the GL surface.
        DediHelper.getInstance().requestFocusForGLSurface();
        assertTrue(activity.getGLSurfaceView().isFocused());
    }

    @Test
    public void failedLoadsRetryAfterAMinute() {
        // Both loads fail on the empty ids; the valid ids are set only after the failures.
        DediHelper.InitAdmob("", "");
        DediHelper.LoadAdmob();
        DediHelper.LoadRewarded();
        DediHelper.InitAdmob("interstitial", "rewarded");
        // At 59 seconds neither retry has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(emitted().contains(LOADED));
        // At 60 seconds both retries run and load, so they read the unit ids current at retry
        // time, not those of the failed load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> emitted = emitted();
        assertEquals(List.of(LOADED, REWARDED_LOADED), emitted.subList(emitted.size() - 2, emitted.size()));
    }
}
