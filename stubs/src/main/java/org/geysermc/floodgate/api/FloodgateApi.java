// Stand-in for the Floodgate API, not the real Floodgate: a Bedrock player is one whose UUID has
// its 64 most significant bits at zero, the form Floodgate gives Bedrock players.
package org.geysermc.floodgate.api;

import java.util.UUID;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private FloodgateApi() { }

    public static FloodgateApi getInstance() { return INSTANCE; }

    public boolean isFloodgatePlayer(UUID uuid) { return uuid.getMostSignificantBits() == 0L; }
}
