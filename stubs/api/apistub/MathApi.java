/*
 * Stand-in for the app's HTTP API: math units, lessons and summaries.
 * Routes are added by the helper who owns this area.
 */
package apistub;

public class MathApi {

    public static void register(ApiServer s) {
    }
}
