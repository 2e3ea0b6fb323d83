package smart.cabs;

// 1 gives "A", 2 gives "B" and so on
public class getalphabet {

    public String getAlpha(int number) {
        return String.valueOf((char) ('A' + number - 1));
    }
}
