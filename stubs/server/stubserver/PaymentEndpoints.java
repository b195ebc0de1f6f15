// Stand-in server: payments, wallet and adverts.
package stubserver;

public class PaymentEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
