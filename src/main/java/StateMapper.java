/**
 * Maps states 0 and 5 to 1, states 2 and 6 to 2, states 3 and 4 to 0, and anything else, including
 * 1, to -1.
 */
public final class StateMapper {
    public static int mapState(int state) {
        switch (state) {
            case 0:
                return 1;
            case 2:
                return 2;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return -1;
        }
    }
}
