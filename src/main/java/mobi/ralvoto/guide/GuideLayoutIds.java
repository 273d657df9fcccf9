package mobi.ralvoto.guide;

public final class GuideLayoutIds {
    public static final int singleId;

    static {
        singleId = 2131492869;
    }
}
