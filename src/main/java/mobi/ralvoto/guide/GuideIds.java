package mobi.ralvoto.guide;

public final class GuideIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131230753;
        secondId = 2131230752;
        thirdId = 2131230751;
    }
}
