/*
 * Part of the stand-in backend (see Backend).
 */
package standin.backend;

final class SocialApi {
    SocialApi(Backend backend) {
    }
}
