package M0;

/** Stand-in for the consent SDK's request parameters, made by its builder; none is used here. */
public class d_2 {
    public static class a_2 {
        public a_2 b(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
