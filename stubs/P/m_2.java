package P;

/** Stand-in for the ads SDK's ad load error: a() is its code, c() its message. */
public class m_2 {
    private final int mCode;
    private final String mMessage;

    public m_2(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int a() {
        return mCode;
    }

    public String c() {
        return mMessage;
    }
}
