// Stand-in server: registers the endpoints of each area.
package stubserver;

public class Endpoints {
    static void registerAll(StandInServer server) {
        AccountEndpoints.register(server);
        DashboardEndpoints.register(server);
        TimelineEndpoints.register(server);
        MessengerEndpoints.register(server);
        ChannelEndpoints.register(server);
        SchoolEndpoints.register(server);
        PaymentEndpoints.register(server);
        LearningEndpoints.register(server);
        MediaEndpoints.register(server);
        TimelineExtraEndpoints.register(server);
        SchoolExtraEndpoints.register(server);
    }
}
