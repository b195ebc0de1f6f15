// Stand-in server: assignments, exams and question banks.
package stubserver;

public class LearningEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
    }
}
