package com.m.buyfujin;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
