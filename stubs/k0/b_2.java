package k0;

/** Stand-in for the ads SDK's reward item: a() is the amount, getType() the type. */
public class b_2 {
    private final int mAmount;
    private final String mType;

    public b_2(int amount, String type) {
        mAmount = amount;
        mType = type;
    }

    public int a() {
        return mAmount;
    }

    public String getType() {
        return mType;
    }
}
