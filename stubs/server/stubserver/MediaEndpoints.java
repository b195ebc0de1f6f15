// Stand-in server: quiz game, language lessons, voice, smart lessons, media and offline products.
package stubserver;

public class MediaEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // The licence server: products are activated by the vendor only, so every activation is refused.
        server.on("initializer.php", "activate", r -> "This activation code could not be verified. Please contact customer care.");
        server.on("activation.php", "ref", r -> "Activation codes are issued by the vendor only.");
    }
}
