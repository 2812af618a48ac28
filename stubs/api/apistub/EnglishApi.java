/*
 * Stand-in for the app's HTTP API: English units, lessons, words, scenes and summaries.
 * Routes are added by the helper who owns this area.
 */
package apistub;

public class EnglishApi {

    public static void register(ApiServer s) {
    }
}
