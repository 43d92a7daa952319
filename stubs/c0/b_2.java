package c0;

import P.m_2;

/** Stand-in for the ads SDK's interstitial load callback: b(ad) loaded, a(error) failed. */
public abstract class b_2 {
    public abstract void b(Object interstitialAd);

    public abstract void a(m_2 loadError);
}
