/*
 * Stand-in for the app's HTTP API: home tab, wiki, ranking, banners and reading (stories).
 * Routes are added by the helper who owns this area.
 */
package apistub;

public class HomeApi {

    public static void register(ApiServer s) {
    }
}
