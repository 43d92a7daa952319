/*
 * Connects a Cocos JavaScript game to ad loading and showing, user-consent gathering and Firebase
 * analytics events. The static methods forward to one lazily created instance, whose methods post
 * SDK calls to the activity's UI thread. Results go back to the game as cc.game.emit(...) strings
 * evaluated on the GL thread. The instance holds the unit IDs, the currently loaded interstitial
 * and rewarded ads, the consent information and form, and the analytics handle. Call order
 * matters: InitAdmob before the loads, InitFirebaseAnalytics before any SendAnalytics call, and
 * UpdateConsentInfo before LoadConsentForm.
 */
package org.cocos2dx.javascript;

import M0.f_2;

import P.g_2;
import P.l_2;
import P.m_2;
import P.p_2;

import V.b_2;
import V.c_2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c0.a_2;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import k0.d_2;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class DediHelper {
    /**
     * Each constant is an event name emitted to the game through cc.game.emit, so renaming one
     * changes the event the game receives.
     */
    private static final String OnAdmobInitialized = "OnAdmobInitialized";
    private static final String OnAdmobLoadAdError = "OnAdmobLoadAdError";
    private static final String OnAdmobAdLoaded = "OnAdmobAdLoaded";
    private static final String OnAdmobInterstitialShowed = "OnAdmobInterstitialShowed";
    private static final String OnAdmobInterstitialClosed = "OnAdmobInterstitialClosed";
    private static final String OnAdmobInterstitialImpression = "OnAdmobInterstitialImpression";

    private static final String OnAdmobLoadRewardedError = "OnAdmobLoadRewardedError";
    private static final String OnAdmobRewardedLoaded = "OnAdmobRewardedLoaded";
    private static final String OnAdmobRewardedShowed = "OnAdmobRewardedShowed";
    private static final String OnAdmobRewardedClosed = "OnAdmobRewardedClosed";
    private static final String OnAdmobRewardedImpression = "OnAdmobRewardedImpression";

    private static final String OnAdmobUserEarnedReward = "OnAdmobUserEarnedReward";

    private static final String OnConsentFormCanBeShown = "OnConsentFormCanBeShown";
    private static final String OnConsentFinished = "OnConsentFinished";

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DediHelper _instance;
    /**
     * Non-null only from a successful load until the close callback or the show-error callback
     * clears it, so each show needs a new load.
     */
    private a_2 mInterstitialAd;
    private k0.c_2 mRewardedAd;
    /**
     * Set by initAdmob and read later by the load methods and by the initialization callback, so
     * initAdmob has to run first.
     */
    private String mAdUnitId;
    private String mRewardedUnitId;

    /**
     * Stays null until updateConsentInfo runs; loadConsentForm and canConsentFormBeShown test for
     * that.
     */
    private M0.c_2 mConsentInformation;
    private M0.b_2 mConsentForm;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds a no-argument event, e.g. OnAdmobAdLoaded gives cc.game.emit("OnAdmobAdLoaded").
     */
    private String createEmitAsString(String name) {
        return "cc.game.emit(\"" + name + "\")";
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // String.valueOf turns a null value into the text null. Backslashes are doubled first so
        // the escapes added afterwards are not doubled again, e.g. a"b becomes a\"b.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Each load call builds its own request from a default builder with no options set.
     */
    public g_2 createAdRequest() {
        return new g_2.a_2().g();
    }

    public M0.d_2 createConsentParams() {
        return new M0.d_2.a_2().b(false).a();
    }

    /**
     * The int goes in unquoted, e.g. ("OnConsentFinished", 3) gives
     * cc.game.emit("OnConsentFinished", 3).
     */
    public String createEmitAsString(String name, int p1) {
        return "cc.game.emit(\"" + name + "\", " + p1 + ")";
    }

    /**
     * Only the string argument is quoted and escaped. Callers use this form for ad load errors,
     * show results and rewards.
     */
    public String createEmitAsString(String name, int p1, String p2) {
        return "cc.game.emit(\"" + name + "\", " + p1 + ", \"" + escapeJsString(p2) + "\")";
    }

    /**
     * Both strings are quoted and escaped. The initialization callback uses this form to echo the
     * two unit IDs back.
     */
    public String createEmitAsString(String name, String p1, String p2) {
        return "cc.game.emit(\"" + name + "\", \"" + escapeJsString(p1) + "\", \"" + escapeJsString(p2) + "\")";
    }

    /**
     * The static methods below only forward to the singleton, so callers need no instance.
     */
    public static void InitAdmob(String _adUnitId, String _rewardedUnitId) {
        DediHelper.getInstance().initAdmob(_adUnitId, _rewardedUnitId);
    }

    public static void InitFirebaseAnalytics() {
        DediHelper.getInstance().initFirebaseAnalytics();
    }

    public static boolean IsAdLoaded() {
        return DediHelper.getInstance().isAdLoaded();
    }

    public static boolean IsRewardedLoaded() {
        return DediHelper.getInstance().isRewardedLoaded();
    }

    public static void LoadAdmob() {
        DediHelper.getInstance().loadAdmob();
    }

    public static void LoadConsentForm() {
        DediHelper.getInstance().loadConsentFormOnUiThread();
    }

    public static void LoadRewarded() {
        DediHelper.getInstance().loadRewarded();
    }

    private void LogD(String message) {
        Log.d("DediHelper", message);
    }

    public static void QuitApp() {
        DediHelper.getInstance().quitApp();
    }

    public static void SendAnalyticsEarnVirtualCurrency(String currencyName, int value) {
        DediHelper.getInstance().sendAnalyticsEarnVirtualCurrency(currencyName, value);
    }

    public static void SendAnalyticsGameState(String gameState, String gameMode, boolean isTimeChallenge) {
        DediHelper.getInstance().sendAnalyticsGameState(gameState, gameMode, isTimeChallenge);
    }

    public static void SendAnalyticsLevelUp(int levelUpLevel) {
        DediHelper.getInstance().sendAnalyticsLevelUp(levelUpLevel);
    }

    public static void SendAnalyticsSceneShow(String sceneName) {
        DediHelper.getInstance().sendAnalyticsSceneShow(sceneName);
    }

    public static void SendAnalyticsSpendVirtualCurrency(String currencyName, int value, String itemName) {
        DediHelper.getInstance().sendAnalyticsSpendVirtualCurrency(currencyName, value, itemName);
    }

    public static void ShowAdmob() {
        DediHelper.getInstance().showAdmob();
    }

    public static void ShowRewarded() {
        DediHelper.getInstance().showRewarded();
    }

    public static void UpdateConsentInfo() {
        DediHelper.getInstance().updateConsentInfoOnUiThread();
    }

    /**
     * True only when consent info exists, its a() returns true, its status d() equals 3 and the
     * error code passed in is also 3. The rewarded load-failure callback calls it.
     */
    private boolean canConsentFormBeShown(int errorCode) {
        return mConsentInformation != null
            && mConsentInformation.a()
            && isConsentObtained()
            && (errorCode == 3);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static DediHelper getInstance() {
        if (_instance == null) {
            synchronized (DediHelper.class) {
                if (_instance == null) {
                    _instance = new DediHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Needs mConsentInformation to be non-null. canConsentFormBeShown checks that before calling
     * it.
     */
    private boolean isConsentObtained() {
        return mConsentInformation.d() == 3;
    }

    /**
     * status is the consent status read from d(), or -1 when no consent info exists yet, or -2
     * when no form has been loaded.
     */
    public void emitOnConsentFinished(int status) {
        Cocos2dxHelper.runOnGLThread(() -> {
            Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnConsentFinished, status));
        });
    }

    public void emitOnConsentFormCanBeShown() {
        Cocos2dxHelper.runOnGLThread(() -> {
            Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnConsentFormCanBeShown));
        });
    }

    /**
     * The IDs are stored before the UI-thread post, so they are already set when the
     * initialization callback emits them.
     */
    public void initAdmob(String _adUnitId, String _rewardedUnitId) {
        mAdUnitId = _adUnitId;
        mRewardedUnitId = _rewardedUnitId;
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            MobileAds.a(Cocos2dxHelper.getActivity(), mAdInitCallback);
        });
    }

    public void initFirebaseAnalytics() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity());
        });
    }

    public boolean isAdLoaded() {
        return mInterstitialAd != null;
    }

    public boolean isRewardedLoaded() {
        return mRewardedAd != null;
    }

    /**
     * Returns early while an ad is held, so repeated calls and the 60-second retry never replace a
     * loaded ad. The request is built on the calling thread and captured by the UI-thread lambda.
     */
    public void loadAdmob() {
        if (isAdLoaded()) {
            return;
        }

        g_2 adRequest = createAdRequest();
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            a_2.b(Cocos2dxHelper.getActivity(), mAdUnitId, adRequest, mAdLoadCallback);
        });
    }

    /**
     * Runs on the UI thread through loadConsentFormOnUiThread, or from updateConsentInfo's
     * callback. A loaded form is stored and shown at once. A load error emits the current status
     * instead.
     */
    public void loadConsentForm() {
        if (mConsentInformation == null) {
            LogD("Consent update need to be called.");
            emitOnConsentFinished(-1);
            return;
        }

        f_2.b(Cocos2dxHelper.getActivity(), (consentForm) -> {
            LogD("Consent form loaded. " + mConsentInformation.d());
            mConsentForm = consentForm;
            showConsentForm();
        }, (loadError) -> {
            LogD("Consent form load error. " + mConsentInformation.d());
            emitOnConsentFinished(mConsentInformation.d());
        });
    }

    public void loadConsentFormOnUiThread() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            loadConsentForm();
        });
    }

    /**
     * Same flow as loadAdmob for the rewarded slot, with mRewardedUnitId and the rewarded load
     * callback.
     */
    public void loadRewarded() {
        if (isRewardedLoaded()) {
            return;
        }

        g_2 adRequest = createAdRequest();
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            k0.c_2.b(Cocos2dxHelper.getActivity(), mRewardedUnitId, adRequest, mRewardedAdLoadCallback);
        });
    }

    /**
     * Ends the app by killing its own process, then calls System.exit(0).
     */
    public void quitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void requestFocusForGLSurface() {
        // The cast throws ClassCastException if the current activity is not a Cocos2dxActivity.
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.getGLSurfaceView().requestFocus();
    }

    public void scheduleReloadAdmob() {
        // Retries after 60000 ms, which is 60 s, on the main looper. If an ad loaded in the
        // meantime, loadAdmob's own check makes the retry do nothing.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadAdmob, 60000L);
    }

    public void scheduleReloadAdmobRewarded() {
        new Handler(Looper.getMainLooper()).postDelayed(this::loadRewarded, 60000L);
    }

    public void sendAnalyticsEarnVirtualCurrency(String currencyName, int value) {
        // The Bundle is filled on the calling thread and captured by the lambda.
        // mFirebaseAnalytics stays null until initFirebaseAnalytics's UI-thread task has run.
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", currencyName);
        // putDouble widens the int, so 5 is sent as 5.0.
        params.putDouble("value", value);
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            mFirebaseAnalytics.a("earn_virtual_currency", params);
        });
    }

    public void sendAnalyticsGameState(String gameState, String gameMode, boolean isTimeChallenge) {
        Bundle params = new Bundle();
        params.putString("game_mode", gameMode);
        params.putBoolean("is_time_challenge", isTimeChallenge);
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            // The game-state string is used as the event name itself, with mode and time-challenge
            // flag as parameters.
            mFirebaseAnalytics.a(gameState, params);
        });
    }

    public void sendAnalyticsLevelUp(int levelUpLevel) {
        Bundle params = new Bundle();
        // putLong widens the int level.
        params.putLong("level", levelUpLevel);
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            mFirebaseAnalytics.a("level_up", params);
        });
    }

    public void sendAnalyticsSceneShow(String sceneName) {
        Bundle params = new Bundle();
        params.putString("scene_name", sceneName);
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            mFirebaseAnalytics.a("scene_show", params);
        });
    }

    /**
     * Same event shape as earning currency, plus the item the currency was spent on.
     */
    public void sendAnalyticsSpendVirtualCurrency(String currencyName, int value, String itemName) {
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", currencyName);
        params.putDouble("value", value);
        params.putString("item_name", itemName);
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            mFirebaseAnalytics.a("spend_virtual_currency", params);
        });
    }

    /**
     * When no ad is held, the game is still answered right away with
     * cc.game.emit("OnAdmobInterstitialShowed", 0, "null"). When one is held, the outcome comes
     * later through mInterstitialCallback.
     */
    public void showAdmob() {
        if (isAdLoaded()) {
            Cocos2dxHelper.getActivity().runOnUiThread(() -> {
                mInterstitialAd.e(Cocos2dxHelper.getActivity());
            });
        }
        else {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInterstitialShowed, 0, "null"));
            });
        }
    }

    public void showConsentForm() {
        // Needs a form stored by a successful loadConsentForm; otherwise emits -2.
        if (mConsentForm == null) {
            LogD("Consent form need to be loaded.");
            emitOnConsentFinished(-2);
            return;
        }

        mConsentForm.a(
            Cocos2dxHelper.getActivity(),
            (formError) -> {
                // Whether or not an error came back, the current status is emitted afterwards, so
                // the game always receives an OnConsentFinished from this callback.
                if (formError != null) {
                    LogD("Consent form show error.");
                }
                LogD("Consent form gathered. " + mConsentInformation.d());
                emitOnConsentFinished(mConsentInformation.d());
            }
        );
    }

    /**
     * Mirrors showAdmob for the rewarded slot. The reward itself arrives through
     * mUserEarnedRewardListener, separately from the show callbacks.
     */
    public void showRewarded() {
        if (isRewardedLoaded()) {
            Cocos2dxHelper.getActivity().runOnUiThread(() -> {
                mRewardedAd.d(Cocos2dxHelper.getActivity(), mUserEarnedRewardListener);
            });
        } else {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedShowed, 0, "null"));
            });
        }
    }

    /**
     * Replaces any earlier consent info and requests an update. Every branch of both callbacks
     * ends in an OnConsentFinished emit, either directly or through loadConsentForm and
     * showConsentForm.
     */
    public void updateConsentInfo() {
        mConsentInformation = f_2.a(Cocos2dxHelper.getActivity());
        mConsentInformation.c(
            Cocos2dxHelper.getActivity(),
            createConsentParams(),
            () -> {
                LogD("Consent update success. " + mConsentInformation.d());
                // When b() is true the flow stops here and emits the status, and no form is
                // loaded.
                if (mConsentInformation.b()) {
                    LogD("Consent can request ads.");
                    emitOnConsentFinished(mConsentInformation.d());
                    return;
                }

                // When a() is true the form is loaded, and loadConsentForm shows it and emits.
                // Otherwise the status is emitted straight away.
                if (mConsentInformation.a()) {
                    LogD("Consent form available.");
                    loadConsentForm();
                } else {
                    emitOnConsentFinished(mConsentInformation.d());
                }
            },
            (requestConsentError) -> {
                // On update failure the status is still emitted. b() is checked only for logging.
                LogD("Consent update error. " + mConsentInformation.d());
                if (mConsentInformation.b()) {
                    LogD("Consent can request ads.");
                }
                emitOnConsentFinished(mConsentInformation.d());
            });
    }

    public void updateConsentInfoOnUiThread() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            updateConsentInfo();
        });
    }

    /**
     * Ignores the status argument and emits both stored unit IDs, e.g.
     * cc.game.emit("OnAdmobInitialized", "<ad id>", "<rewarded id>").
     */
    public final c_2 mAdInitCallback = new c_2() {
        @Override
        public void a(b_2 initializationStatus) {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInitialized, mAdUnitId, mRewardedUnitId));
            });
        }
    };

    /**
     * b receives the result as Object and casts it to a_2. a clears the slot, emits loadError.a()
     * as the int and loadError.c() as the text, then schedules a retry.
     */
    public final c0.b_2 mAdLoadCallback = new c0.b_2() {
        @Override
        public void b(Object interstitialAd) {
            handleLoaded((a_2) interstitialAd);
        }

        @Override
        public void a(m_2 loadError) {
            mInterstitialAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobLoadAdError, loadError.a(), loadError.c()));
            });
            scheduleReloadAdmob();
        }

        // Attaches mInterstitialCallback before emitting OnAdmobAdLoaded, so a show the game
        // starts in response already reports to the callbacks.
        public void handleLoaded(a_2 interstitialAd) {
            mInterstitialAd = interstitialAd;
            mInterstitialAd.c(mInterstitialCallback);
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobAdLoaded));
            });
        }
    };

    /**
     * c clears the ad and emits 0 with "failed". e emits 1 with "showed". d emits the impression
     * event. b clears the ad and emits closed. a does nothing.
     */
    public final l_2 mInterstitialCallback = new l_2() {
        @Override
        public void c(P.b_2 showError) {
            mInterstitialAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInterstitialShowed, 0, "failed"));
            });
        }

        @Override
        public void e() {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInterstitialShowed, 1, "showed"));
            });
        }

        @Override
        public void d() {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInterstitialImpression));
            });
        }

        @Override
        public void b() {
            mInterstitialAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobInterstitialClosed));
            });
        }

        @Override
        public void a() {
        }
    };

    /**
     * Same shape as mAdLoadCallback for the rewarded slot, storing into mRewardedAd.
     */
    public final d_2 mRewardedAdLoadCallback = new d_2() {
        @Override
        public void b(Object rewardedAd) {
            handleLoaded((k0.c_2) rewardedAd);
        }

        @Override
        public void a(m_2 loadError) {
            mRewardedAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobLoadRewardedError, loadError.a(), loadError.c()));
            });

            // After the error emit, also tells the game that a consent form can be shown when
            // canConsentFormBeShown holds. The retry is scheduled either way.
            if (canConsentFormBeShown(loadError.a())) {
                emitOnConsentFormCanBeShown();
            }
            scheduleReloadAdmobRewarded();
        }

        public void handleLoaded(k0.c_2 rewardedAd) {
            mRewardedAd = rewardedAd;
            mRewardedAd.c(mRewardedCallback);
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedLoaded));
            });
        }
    };

    /**
     * Same handlers as mInterstitialCallback with rewarded event names: c and b clear mRewardedAd,
     * and e and d only emit.
     */
    public final l_2 mRewardedCallback = new l_2() {
        @Override
        public void c(P.b_2 showError) {
            mRewardedAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedShowed, 0, "failed"));
            });
        }

        @Override
        public void e() {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedShowed, 1, "showed"));
            });
        }

        @Override
        public void d() {
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedImpression));
            });
        }

        @Override
        public void b() {
            mRewardedAd = null;
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobRewardedClosed));
            });
        }

        @Override
        public void a() {
        }
    };

    public final p_2 mUserEarnedRewardListener = new p_2() {
        @Override
        public void a(k0.b_2 rewardItem) {
            // Both values are read before posting to the GL thread. For example, 10 and coins give
            // cc.game.emit("OnAdmobUserEarnedReward", 10, "coins").
            int amount = rewardItem.a();
            String type = rewardItem.getType();
            Cocos2dxHelper.runOnGLThread(() -> {
                Cocos2dxJavascriptJavaBridge.evalString(createEmitAsString(OnAdmobUserEarnedReward, amount, type));
            });
        }
    };

}
