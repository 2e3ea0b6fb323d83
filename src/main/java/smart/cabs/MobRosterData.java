package smart.cabs;

/**
 * Gson model of a roster message: {"msg":{"Roster":[...]}}.
 */
public class MobRosterData {

    private Message msg;

    public Message getMsg() {
        return msg;
    }
}
