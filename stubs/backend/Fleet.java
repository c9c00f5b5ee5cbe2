/*
 * Part of the backend replacement (see Backend): vehicle positions, telematics objects and groups, directions.
 */
package backend;

import backend.Backend.Reply;

class Fleet implements Area {
    private final Backend backend;

    Fleet(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
