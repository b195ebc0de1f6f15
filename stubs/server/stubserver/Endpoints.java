// Stand-in server: registers the endpoints of each area.
package stubserver;

public class Endpoints {
    static void registerAll(StandInServer server) {
        AccountEndpoints.register(server);
    }
}
