package com.Valsavan.AirlinesManager2Override;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
