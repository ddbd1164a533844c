// Stand-in for Vampirism: the entry point to Vampirism's API, here its faction registry.
package de.teamlapen.vampirism.api;

import de.teamlapen.vampirism.api.entity.factions.IFactionRegistry;
import de.teamlapen.vampirism.entity.factions.FactionRegistry;

public final class VampirismAPI {
    private static final IFactionRegistry FACTION_REGISTRY = new FactionRegistry();

    private VampirismAPI() {
    }

    public static IFactionRegistry factionRegistry() {
        return FACTION_REGISTRY;
    }
}
