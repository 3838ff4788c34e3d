package standin;

/** Starts the XMPP server stand-in (Debian's prosody, stubs/xmpp/start.sh) once; it stays up for later tests. */
public class Xmpp {

    public static void start() {
        try {
            Process p = new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("stubs/xmpp/start.sh failed");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
