package P;

/** Stand-in for the ads SDK's listener told of the reward a rewarded ad earns. */
public interface p_2 {
    void a(k0.b_2 rewardItem);
}
