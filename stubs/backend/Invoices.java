/*
 * Part of the backend replacement (see Backend): invoices, their search and PDFs.
 */
package backend;

import backend.Backend.Reply;

class Invoices implements Area {
    private final Backend backend;

    Invoices(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
