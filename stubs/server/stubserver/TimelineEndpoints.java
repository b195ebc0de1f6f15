// Stand-in server: timeline, posts, comments, likes, polls, shares, drafts, boosts.
package stubserver;

public class TimelineEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
