/*
 * Part of the backend replacement (see Backend): contact forms, NPS, dashcam enquiry and the marketing CMS.
 */
package backend;

import backend.Backend.Reply;

class Contact implements Area {
    private final Backend backend;

    Contact(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        return null;
    }
}
