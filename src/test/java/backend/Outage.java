package backend;

/** Test step: the stand-in answers one script or file name with a server error (HTTP 500) while the step runs. */
public final class Outage {
    private Outage() {
    }

    public interface Step {
        void run() throws Exception;
    }

    public static void during(String script, Step step) throws Exception {
        BackendServer.Endpoint before = BackendServer.register(script, (req, state) -> {
            throw new IllegalStateException("outage of " + script);
        });
        try {
            step.run();
        } finally {
            BackendServer.register(script, before);
        }
    }
}
