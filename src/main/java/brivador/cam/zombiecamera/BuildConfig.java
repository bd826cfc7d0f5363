package brivador.cam.zombiecamera;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
