// Stand-in server: channels.
package stubserver;

public class ChannelEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
