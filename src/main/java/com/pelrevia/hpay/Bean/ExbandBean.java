/*
 * Parses a two-level list: each event has a name and its child events, and each child carries only
 * a name.
 */
package com.pelrevia.hpay.Bean;

import java.util.List;

/**
 * Fee events and their child events, as ExbandFeeDialog lists them.
 */
public class ExbandBean {
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private String eventName;
        private List<EventChildListBean> eventChildList;

        public String getEventName() {
            return eventName;
        }

        /**
         * Returns null when an event has no child list in the reply, so callers must check before
         * iterating.
         */
        public List<EventChildListBean> getEventChildList() {
            return eventChildList;
        }

        public static class EventChildListBean {
            private String childEventName;

            public String getChildEventName() {
                return childEventName;
            }
        }
    }
}
