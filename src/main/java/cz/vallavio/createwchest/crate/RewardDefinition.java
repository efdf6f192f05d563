/*
 * Holds one reward entry's settings as public mutable fields: a weight defaulting to 1, a chance
 * percentage, a message, a preview item, commands and item entries.
 */
package cz.vallavio.createwchest.crate;

import java.util.ArrayList;
import java.util.List;

public final class RewardDefinition {
    public String id = "";
    public String displayName = "";
    public int weight = 1;
    public double chancePercent = 0.0D;
    public String message = "";
    public String previewItem = "";
    public List<String> commands = new ArrayList<>();
    public List<ItemRewardDefinition> items = new ArrayList<>();
}
