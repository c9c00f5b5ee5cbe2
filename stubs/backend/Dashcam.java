/*
 * Part of the backend replacement (see Backend): dashcam event videos.
 */
package backend;

import backend.Backend.Reply;

class Dashcam implements Area {
    private final Backend backend;

    Dashcam(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
