/*
 * Stand-in for GiraffePlayer2's Option: an ijkplayer option (category, name, value). The stand-in player keeps
 * them and plays nothing.
 */
package tcking.github.com.giraffeplayer2;

public class Option {

    public static final int FORMAT = 1;
    public static final int PLAYER = 4;

    private final int category;
    private final String name;
    private final Long value;

    private Option(int category, String name, Long value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, Long value) {
        return new Option(category, name, value);
    }
}
