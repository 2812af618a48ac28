/*
 * Stand-in for the app's HTTP API: Chinese units, lessons and summaries.
 * Routes are added by the helper who owns this area.
 */
package apistub;

public class ChineseApi {

    public static void register(ApiServer s) {
    }
}
