/*
 * Part of the backend replacement (see Backend): notifications: unread totals, lists, mark read.
 */
package backend;

import backend.Backend.Reply;

class Notifications implements Area {
    private final Backend backend;

    Notifications(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
