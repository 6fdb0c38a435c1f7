/*
 * Plain holder for a request ID and callback events, each with an ID, name and value.
 */
package com.obraren.overseas;

public class CallbackEventsData {

    public String requestId;
    public CallbackEvent[] events;

    public static class CallbackEvent {
        public String eventId;
        public String event;
        public String eventValue;
    }
}
