// Stand-in for the game's ServerPlayer: a player on the server; messages print as "[Name] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private final boolean creative;
    private final List<String> messages = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();
    private int containerCounter;
    private Screen screen;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel, boolean creative) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.creative = creative;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Records a copy and prints it without spawning an item entity in the level, which the
        // game does.
        dropped.add(stack.copy());
        System.out.println("[" + getGameProfile().getName() + "] dropped " + stack);
    }

    public List<ItemStack> getDropped() {
        return dropped;
    }

    // Closes the open menu first; the client builds its screen for the new one when a screen is registered for its type.
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A null menu from the provider throws here, while the game returns an empty OptionalInt.
        containerMenu = menu;
        int size = menu instanceof ChestMenu chest ? chest.getRowCount() * 9 : menu.slots.size();
        System.out.println("[" + getGameProfile().getName() + "] opened menu '" + provider.getDisplayName().getString() + "' (" + size + " slots)");
        screen = MenuScreens.create(menu.getType(), menu.containerId, getInventory(), provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = inventoryMenu;
        screen = null;
        menu.removed(this);
    }

    public Screen getScreen() {
        return screen;
    }
}
