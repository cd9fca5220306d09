package e.b.b.x.a;

import android.app.Application;

/**
 * Stand-in for an SDK's global holder that no registry serves (obfuscated as e.b.b.x.a.c_2): the
 * scan camera screen hands it the application.
 */
public class c_2 {

    public Application b;

    public static class b_2 {
        public static final c_2 a = new c_2();
    }
}
