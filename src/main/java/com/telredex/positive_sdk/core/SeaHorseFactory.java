/*
 * Each call builds a new SeaHorseImpl from the application and its settings.
 */
package com.telredex.positive_sdk.core;

import android.app.Application;

public class SeaHorseFactory {

    public static SeaHorse create(Application app, SeaHorseParams params) {
        return new SeaHorseImpl(app, params);
    }
}
