// Stand-in server: timeline, the lesser post jobs (lessons into sections, finding posts, boosts, PDF lessons, subscribers).
package stubserver;

public class TimelineExtraEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
