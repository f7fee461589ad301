package com.github.droidfu;

public class DroidFuApplication extends android.app.Application {
}
