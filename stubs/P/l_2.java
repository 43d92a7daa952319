package P;

/**
 * Stand-in for the ads SDK's full-screen content callback: a() clicked, b() dismissed,
 * c(error) failed to show, d() impression, e() shown. Each does nothing unless overridden.
 */
public abstract class l_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
