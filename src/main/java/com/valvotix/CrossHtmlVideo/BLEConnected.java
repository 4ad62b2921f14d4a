/*
 * Declares one no-argument callback, bleConnected, for implementing classes.
 */
package com.valvotix.CrossHtmlVideo;

public interface BLEConnected{
        void bleConnected();
    }
