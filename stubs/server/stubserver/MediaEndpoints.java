// Stand-in server: quiz game, language lessons, voice, smart lessons, media and offline products.
package stubserver;

public class MediaEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
