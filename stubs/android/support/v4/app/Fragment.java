package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Glide 3's with(..) overloads name; the
 * app uses no support library, and nothing creates this class.
 */
public class Fragment {
}
