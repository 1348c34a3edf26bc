package eu.chainfire.libsuperuser;

import java.util.List;

/**
 * Stand-in for libsuperuser's Shell (eu.chainfire:libsuperuser, not served). A device with root is
 * not rebuilt here: the superuser shell is never available, so every root-only action is refused.
 */
public class Shell {

    public static class SU {

        /** No root: always false. */
        public static boolean available() {
            return false;
        }

        /** Without root no command runs; null is the "shell failed" result. */
        public static List<String> run(String command) {
            return null;
        }
    }
}
