// Stand-in server: institutions, school portal and school management.
package stubserver;

public class SchoolEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
