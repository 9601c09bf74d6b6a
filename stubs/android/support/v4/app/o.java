// Stand-in for the support library's FragmentActivity under its obfuscated name o.
package android.support.v4.app;

public class o extends FragmentActivity {
}
