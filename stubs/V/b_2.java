package V;

/** Stand-in for the ads SDK's initialization status; it carries nothing here. */
public class b_2 {
}
