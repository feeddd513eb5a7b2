/*
 * Empty subclass of the platform Application class that adds no behavior.
 */
package com.ixvelia;

public class Application extends android.app.Application {

}
