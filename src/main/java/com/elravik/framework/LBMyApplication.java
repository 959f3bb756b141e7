/*
 * An empty Application subclass that adds nothing to Application's behaviour.
 */
package com.elravik.framework;

import android.app.Application;

public class LBMyApplication extends Application {
}
