// Stand-in for GCM Network Manager (OneoffTask and its Builder): a task run once, by the named
// GcmTaskService, inside an execution window measured in seconds from when it is scheduled.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask {

    final Class<? extends GcmTaskService> service;
    final String tag;
    final long windowStart;
    final Bundle extras = new Bundle();

    private OneoffTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        windowStart = builder.windowStart;
    }

    public static class Builder {

        private Class<? extends GcmTaskService> service;
        private String tag;
        private long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Task.NETWORK_STATE_*: the stand-in always has a network. */
        public Builder setRequiredNetwork(int state) {
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            // windowEndSeconds is dropped, so the task always runs at the start of its window.
            this.windowStart = windowStartSeconds;
            return this;
        }

        /** The stand-in always replaces a task of the same tag. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        /** The stand-in never waits for a charger. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public OneoffTask build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A task needs a service and a tag");
            }
            return new OneoffTask(this);
        }
    }
}
