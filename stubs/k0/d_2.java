package k0;

import P.m_2;

/** Stand-in for the ads SDK's rewarded load callback: b(ad) loaded, a(error) failed. */
public abstract class d_2 {
    public abstract void b(Object rewardedAd);

    public abstract void a(m_2 loadError);
}
