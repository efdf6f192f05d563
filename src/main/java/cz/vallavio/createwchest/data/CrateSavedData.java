/*
 * Keeps a per-player count of keys for each crate id and saves it with the world as one SavedData
 * instance held in the overworld's data storage. Callers get the instance through get, then read
 * and change counts with getKeys, addKeys, removeKeys and takeKey. Every write path normalizes the
 * crate id and marks the data dirty, so save writes it out later. Counts are kept positive, with
 * additions capped at Integer.MAX_VALUE, and save and load agree on a "players" list of uuid and
 * keys entries.
 */
package cz.vallavio.createwchest.data;

import cz.vallavio.createwchest.CreateWChest;
import cz.vallavio.createwchest.crate.CrateDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CrateSavedData extends SavedData {
    private static final String DATA_NAME = "createw_chest_keys";

    /**
     * Player UUID to a map of normalized crate id and count. Entries with a count of zero are
     * removed rather than stored.
     */
    private final Map<UUID, Map<String, Integer>> keys = new HashMap<>();

    /**
     * computeIfAbsent returns the instance that is already loaded, or else reads it from disk
     * through load, or makes an empty one, so every caller shares one map whatever dimension it is
     * in.
     */
    public static CrateSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(CrateSavedData::new, CrateSavedData::load),
            DATA_NAME
        );
    }

    public static CrateSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CrateSavedData data = new CrateSavedData();
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.getCompound(i);
            if (!playerTag.hasUUID("uuid")) {
                CreateWChest.LOGGER.warn("Ignoring CreateW key data entry without a valid player UUID.");
                continue;
            }
            UUID uuid = playerTag.getUUID("uuid");
            ListTag keyList = playerTag.getList("keys", Tag.TAG_COMPOUND);
            Map<String, Integer> playerKeys = new HashMap<>();
            for (int j = 0; j < keyList.size(); j++) {
                CompoundTag keyTag = keyList.getCompound(j);
                // Ids are normalized on load, so entries saved as "Rare" and "rare" add up to one
                // count.
                String crate = CrateDefinition.normalizeId(keyTag.getString("crate"));
                int amount = keyTag.getInt("amount");
                if (!crate.isBlank() && amount > 0) {
                    // The sum is taken as a long and capped, so 2147483647 plus 5 is stored as
                    // 2147483647 instead of wrapping to a negative number.
                    long merged = (long) playerKeys.getOrDefault(crate, 0).intValue() + amount;
                    playerKeys.put(crate, (int) Math.min(Integer.MAX_VALUE, merged));
                }
            }
            if (!playerKeys.isEmpty()) {
                // A UUID that appears twice in the list has its counts added to those already read
                // instead of replacing them. Players with no usable keys get no map at all.
                Map<String, Integer> existingKeys = data.keys.computeIfAbsent(uuid, ignored -> new HashMap<>());
                playerKeys.forEach((crate, amount) -> {
                    long merged = (long) existingKeys.getOrDefault(crate, 0).intValue() + amount.intValue();
                    existingKeys.put(crate, (int) Math.min(Integer.MAX_VALUE, merged));
                });
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag players = new ListTag();
        keys.forEach((uuid, playerKeys) -> {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("uuid", uuid);
            ListTag keyList = new ListTag();
            playerKeys.forEach((crate, amount) -> {
                // Zero or negative counts are skipped, and a player with nothing left is left out
                // of the list, so the saved data only holds real balances.
                if (amount.intValue() <= 0) {
                    return;
                }
                CompoundTag keyTag = new CompoundTag();
                keyTag.putString("crate", crate);
                keyTag.putInt("amount", amount);
                keyList.add(keyTag);
            });
            if (!keyList.isEmpty()) {
                playerTag.put("keys", keyList);
                players.add(playerTag);
            }
        });
        tag.put("players", players);
        return tag;
    }

    /**
     * A blank or null crate id counts as zero keys; an unknown player or crate also gives 0.
     */
    public int getKeys(UUID playerId, String crateId) {
        String normalizedCrateId = CrateDefinition.normalizeId(crateId);
        if (normalizedCrateId.isBlank()) {
            return 0;
        }
        return keys.getOrDefault(playerId, Map.of()).getOrDefault(normalizedCrateId, 0);
    }

    /**
     * Returns the new total. A blank id or a non-positive amount changes nothing and does not mark
     * the data dirty, so calling add with a negative amount cannot take keys away.
     */
    public int addKeys(UUID playerId, String crateId, int amount) {
        String normalizedCrateId = CrateDefinition.normalizeId(crateId);
        if (normalizedCrateId.isBlank() || amount <= 0) {
            return getKeys(playerId, normalizedCrateId);
        }
        Map<String, Integer> playerKeys = keys.computeIfAbsent(playerId, ignored -> new HashMap<>());
        long merged = (long) playerKeys.getOrDefault(normalizedCrateId, 0).intValue() + amount;
        int total = (int) Math.min(Integer.MAX_VALUE, merged);
        playerKeys.put(normalizedCrateId, total);
        setDirty();
        return total;
    }

    /**
     * Clamps at zero: with 3 keys, removing 5 gives max(0, -2) = 0, so the entry is deleted and
     * the call returns 0. An unknown player returns 0 without marking the data dirty.
     */
    public int removeKeys(UUID playerId, String crateId, int amount) {
        String normalizedCrateId = CrateDefinition.normalizeId(crateId);
        if (normalizedCrateId.isBlank() || amount <= 0) {
            return getKeys(playerId, normalizedCrateId);
        }
        Map<String, Integer> playerKeys = keys.get(playerId);
        if (playerKeys == null) {
            return 0;
        }
        int total = Math.max(0, playerKeys.getOrDefault(normalizedCrateId, 0) - amount);
        if (total == 0) {
            playerKeys.remove(normalizedCrateId);
        } else {
            playerKeys.put(normalizedCrateId, total);
        }
        // Drops the player's map once it is empty, so getKeys and save treat that player as having
        // no keys.
        if (playerKeys.isEmpty()) {
            keys.remove(playerId);
        }
        setDirty();
        return total;
    }

    /**
     * Checks the balance first, so the keys are either taken in full or not at all. A call with
     * too few keys returns false and leaves the count unchanged.
     */
    public boolean takeKey(UUID playerId, String crateId, int amount) {
        if (amount <= 0 || getKeys(playerId, crateId) < amount) {
            return false;
        }
        removeKeys(playerId, crateId, amount);
        return true;
    }
}
