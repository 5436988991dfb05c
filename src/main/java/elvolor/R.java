package elvolor;

public final class R {
  public static final class string {
    public static final int aar_name = 2131820547;

    private string() {}
  }

  private R() {}
}
