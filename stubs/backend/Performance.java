/*
 * Part of the backend replacement (see Backend): driver performance and speeding scores and events.
 */
package backend;

import backend.Backend.Reply;

class Performance implements Area {
    private final Backend backend;

    Performance(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
