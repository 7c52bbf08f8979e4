/*
 * Part of the stand-in backend (see Backend).
 */
package standin.backend;

final class CoreApi {
    CoreApi(Backend backend) {
    }
}
