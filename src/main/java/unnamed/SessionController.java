/*
 * Session contract: attach a client, deliver objects, track handles, stop and release.
 */
package unnamed;

public interface SessionController extends BaseController {
    void attach(SessionClient client);

    void deliver(Object obj);

    SessionHandle current();

    void detach(SessionHandle handle);

    void release();

    void stop();
}
