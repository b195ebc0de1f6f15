// Stand-in server: home, dashboard, side bar, saved posts, study plans, memory card.
package stubserver;

public class DashboardEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
