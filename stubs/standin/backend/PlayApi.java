/*
 * Part of the stand-in backend (see Backend).
 */
package standin.backend;

final class PlayApi {
    PlayApi(Backend backend) {
    }
}
