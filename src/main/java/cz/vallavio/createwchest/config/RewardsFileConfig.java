/*
 * Holds reward lists keyed by crate id, in key insertion order.
 */
package cz.vallavio.createwchest.config;

import cz.vallavio.createwchest.crate.RewardDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RewardsFileConfig {
    public int schemaVersion = 1;
    public Map<String, List<RewardDefinition>> rewards = new LinkedHashMap<>();

    /**
     * For a missing id, stores a new empty list under it and returns it, so additions to the
     * result stay in the map.
     */
    public List<RewardDefinition> rewardsFor(String crateId) {
        return this.rewards.computeIfAbsent(crateId, ignored -> new ArrayList<>());
    }
}
