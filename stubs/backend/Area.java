/*
 * Part of the backend replacement (see Backend): one area of the REST API, answering the requests
 * whose paths it knows and leaving the rest (null) to the other areas.
 */
package backend;

interface Area {
    Backend.Reply handle(Backend.Request request);
}
