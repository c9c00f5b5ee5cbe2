/*
 * Part of the backend replacement (see Backend): vehicle fuel economy.
 */
package backend;

import backend.Backend.Reply;

class Fuel implements Area {
    private final Backend backend;

    Fuel(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
