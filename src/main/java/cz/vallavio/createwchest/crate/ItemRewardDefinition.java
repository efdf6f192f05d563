package cz.vallavio.createwchest.crate;

import java.util.ArrayList;
import java.util.List;

/**
 * Config for one item of a reward. Count defaults to 1; stackNbt, when set, is the saved stack in
 * SNBT and wins over the other fields. The boxed fields stay null when unset.
 */
public final class ItemRewardDefinition {
    public String item = "";
    public int count = 1;
    public String displayName = "";
    public String stackNbt = "";
    public List<String> lore = new ArrayList<>();
    public Integer customModelData;
    public Boolean glint;
    public String rarity = "";
}
