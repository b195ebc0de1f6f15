// Stand-in server: institutions and school portal, the rest of the school jobs.
package stubserver;

public class SchoolExtraEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
