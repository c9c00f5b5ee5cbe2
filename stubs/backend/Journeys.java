/*
 * Part of the backend replacement (see Backend): journey history: summaries, journeys by day, map and telemetry data.
 */
package backend;

import backend.Backend.Reply;

class Journeys implements Area {
    private final Backend backend;

    Journeys(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
