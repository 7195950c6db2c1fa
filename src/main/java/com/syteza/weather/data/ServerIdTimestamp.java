/*
 * Pairs a server id with a timestamp that setEpochTime can refresh, and tells whether that
 * timestamp is still fresh at a given time.
 */
package com.syteza.weather.data;

public class ServerIdTimestamp {
    private String serverId;
    private long epochTime;

    public ServerIdTimestamp(String serverId, long epochTime) {
        this.serverId = serverId;
        this.epochTime = epochTime;
    }

    public String getServerId() {
        return serverId;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }
    /**
     * 判断当前时间是否在有效期内
     */
    public boolean isFresh(long currentEpochTime) {
        // Fresh means less than 60000 behind, in the stored units. Stored 1000 with current 60999
        // is fresh; with current 61000 it is not.
        return ((currentEpochTime - epochTime) < 60000L);
    }
}
