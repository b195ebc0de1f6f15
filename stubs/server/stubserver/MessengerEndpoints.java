// Stand-in server: messenger and notes.
package stubserver;

public class MessengerEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
