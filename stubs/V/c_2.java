package V;

/** Stand-in for the ads SDK's listener told when initialization completes. */
public interface c_2 {
    void a(b_2 initializationStatus);
}
