package P;

/** Stand-in for the ads SDK's error given when a full-screen ad can't be shown. */
public class b_2 {
}
